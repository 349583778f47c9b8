/*
 * Supplies a fixed list of eighteen User records by parsing an embedded JSON array with Moshi. The
 * companion object holds both the JSON text and the parser, so callers use
 * PresetData.getPresetUser() without creating an instance. Each entry sets userName, password,
 * gameInfo.level and realNameInfo.idNum, and leaves uid and realNameInfo.name empty. Because pi
 * and unfinished are absent, they keep their defaults, so each parsed user's RealNameInfo.classify
 * depends only on FcmUtils.isAdult(idNum).
 */
package com.fenvabex.fcm.data

import com.fenvabex.fcm.data.model.User
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

class PresetData {

    companion object {
        /**
         * Keys must match the Kotlin property names of User, UserGameInfo and RealNameInfo,
         * because KotlinJsonAdapterFactory maps JSON names to those properties. Missing keys fall
         * back to constructor defaults. The entries form two blocks of nine, and each block holds
         * three entries at level 3, three at 2 and three at 1. Concatenating literals with + still
         * yields a compile-time constant, so const val is allowed.
         */
        private const val PRESET_DATA =
                "[" +
                "{\"uid\":\"\",\"userName\":\"Demo001\",\"password\":\"YOUR_PASSWORD\",\"gameInfo\":{\"level\":3},\"realNameInfo\":{\"name\":\"\",\"idNum\":\"000000199001010000\"}}," +
                "{\"uid\":\"\",\"userName\":\"Demo002\",\"password\":\"YOUR_PASSWORD\",\"gameInfo\":{\"level\":3},\"realNameInfo\":{\"name\":\"\",\"idNum\":\"000000199001010000\"}}," +
                "{\"uid\":\"\",\"userName\":\"Demo003\",\"password\":\"YOUR_PASSWORD\",\"gameInfo\":{\"level\":3},\"realNameInfo\":{\"name\":\"\",\"idNum\":\"000000199001010000\"}}," +
                "{\"uid\":\"\",\"userName\":\"Demo011\",\"password\":\"YOUR_PASSWORD\",\"gameInfo\":{\"level\":2},\"realNameInfo\":{\"name\":\"\",\"idNum\":\"000000199001010000\"}}," +
                "{\"uid\":\"\",\"userName\":\"Demo012\",\"password\":\"YOUR_PASSWORD\",\"gameInfo\":{\"level\":2},\"realNameInfo\":{\"name\":\"\",\"idNum\":\"000000199001010000\"}}," +
                "{\"uid\":\"\",\"userName\":\"Demo013\",\"password\":\"YOUR_PASSWORD\",\"gameInfo\":{\"level\":2},\"realNameInfo\":{\"name\":\"\",\"idNum\":\"000000199001010000\"}}," +
                "{\"uid\":\"\",\"userName\":\"Demo111\",\"password\":\"YOUR_PASSWORD\",\"gameInfo\":{\"level\":1},\"realNameInfo\":{\"name\":\"\",\"idNum\":\"000000199001010000\"}}," +
                "{\"uid\":\"\",\"userName\":\"Demo112\",\"password\":\"YOUR_PASSWORD\",\"gameInfo\":{\"level\":1},\"realNameInfo\":{\"name\":\"\",\"idNum\":\"000000199001010000\"}}," +
                "{\"uid\":\"\",\"userName\":\"Demo113\",\"password\":\"YOUR_PASSWORD\",\"gameInfo\":{\"level\":1},\"realNameInfo\":{\"name\":\"\",\"idNum\":\"000000199001010000\"}}," +
                "{\"uid\":\"\",\"userName\":\"Kid001\",\"password\":\"YOUR_PASSWORD\",\"gameInfo\":{\"level\":3},\"realNameInfo\":{\"name\":\"\",\"idNum\":\"000000201201010000\"}}," +
                "{\"uid\":\"\",\"userName\":\"Kid002\",\"password\":\"YOUR_PASSWORD\",\"gameInfo\":{\"level\":3},\"realNameInfo\":{\"name\":\"\",\"idNum\":\"000000201201010000\"}}," +
                "{\"uid\":\"\",\"userName\":\"Kid003\",\"password\":\"YOUR_PASSWORD\",\"gameInfo\":{\"level\":3},\"realNameInfo\":{\"name\":\"\",\"idNum\":\"000000201201010000\"}}," +
                "{\"uid\":\"\",\"userName\":\"Kid011\",\"password\":\"YOUR_PASSWORD\",\"gameInfo\":{\"level\":2},\"realNameInfo\":{\"name\":\"\",\"idNum\":\"000000201201010000\"}}," +
                "{\"uid\":\"\",\"userName\":\"Kid012\",\"password\":\"YOUR_PASSWORD\",\"gameInfo\":{\"level\":2},\"realNameInfo\":{\"name\":\"\",\"idNum\":\"000000201201010000\"}}," +
                "{\"uid\":\"\",\"userName\":\"Kid013\",\"password\":\"YOUR_PASSWORD\",\"gameInfo\":{\"level\":2},\"realNameInfo\":{\"name\":\"\",\"idNum\":\"000000201201010000\"}}," +
                "{\"uid\":\"\",\"userName\":\"Kid021\",\"password\":\"YOUR_PASSWORD\",\"gameInfo\":{\"level\":1},\"realNameInfo\":{\"name\":\"\",\"idNum\":\"000000201201010000\"}}," +
                "{\"uid\":\"\",\"userName\":\"Kid022\",\"password\":\"YOUR_PASSWORD\",\"gameInfo\":{\"level\":1},\"realNameInfo\":{\"name\":\"\",\"idNum\":\"000000201201010000\"}}," +
                "{\"uid\":\"\",\"userName\":\"Kid023\",\"password\":\"YOUR_PASSWORD\",\"gameInfo\":{\"level\":1},\"realNameInfo\":{\"name\":\"\",\"idNum\":\"000000201201010000\"}}" +
                "]"
        /**
         * The nullable return type comes from Moshi's fromJson, which yields null only for JSON
         * null. Malformed text or a mismatched field type throws instead of returning null.
         */
        fun getPresetUser(): List<User>? {
            // Moshi and its adapter are rebuilt on every call, so each call returns fresh User
            // objects that callers may mutate freely. Types.newParameterizedType supplies the
            // List<User> element type that erasure would otherwise hide. addLast keeps Moshi's
            // built-in adapters ahead of the reflective Kotlin factory.
            return  Moshi.Builder().addLast(KotlinJsonAdapterFactory())
                    .build()
                    .adapter<List<User>>(Types.newParameterizedType(List::class.java, User::class.java))
                    .fromJson(PRESET_DATA)
        }
    }
}
