/*
 * Converts between objects and JSON with Moshi, building a fresh Moshi with the Kotlin reflection
 * adapter on every call. toJson is inline and reified, so the type at the call site selects the
 * adapter.
 */
package com.fenvabex.fcm.utils

import android.text.TextUtils
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

object JSONUtils {

    /**
     * 对象转 json 字符串
     *
     * @param obj 需要转换的对象
     */
    inline fun <reified T> toJson(obj: T): String {
        val moshi = Moshi.Builder()
            .addLast(KotlinJsonAdapterFactory())
            .build()
        val adapter: JsonAdapter<T> = moshi.adapter(T::class.java)
        return adapter.toJson(obj)
    }

    /**
     * json 字符串转对象
     *
     * @param json  json 字符串
     * @param clazz 转换结果的class对象
     */
    fun <T> fromJson(json: String?, clazz: Class<T>): T? {
        // Null or empty input returns null without parsing; malformed JSON still throws from
        // Moshi.
        if (TextUtils.isEmpty(json)) return null

        val moshi = Moshi.Builder()
            .addLast(KotlinJsonAdapterFactory())
            .build()
        val adapter: JsonAdapter<T> = moshi.adapter(clazz)
        return adapter.fromJson(json!!)
    }
}
