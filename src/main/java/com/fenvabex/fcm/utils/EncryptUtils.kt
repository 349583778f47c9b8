/*
 * Signs request parameters, AES-GCM encrypts text and produces hex MD5 or SHA-256 digests; signing
 * and both hashes go through hashDigest, and the encrypt and digest paths catch any exception and
 * return an empty string.
 */
package com.fenvabex.fcm.utils

import android.text.TextUtils
import android.util.Base64
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.TreeMap
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object EncryptUtils {

    private const val ALGORITHM = "AES/GCM/NoPadding"

    /**
     * Merges both maps into a key-sorted TreeMap, where a URL key overrides a header key of the
     * same name. It then appends each non-empty key and value in order, then the body, and
     * prefixes the secret. Example: headers {b=2, a=1}, url {c=""}, body "x" and key "k" hash the
     * string "ka1b2x".
     */
    fun paramSign(
        headerMap: Map<String, String>? = null,
        urlParamMap: Map<String, String>? = null,
        bodyParam: String = "",
        secretKey: String,
    ): String {
        val builder = StringBuilder()
        val map: MutableMap<String, String> = TreeMap() // 这里使用tree根据key进行排序
        if (headerMap != null) {
            map.putAll(headerMap)
        }
        if (urlParamMap != null) {
            map.putAll(urlParamMap)
        }
        for (key in map.keys) {
            if (!TextUtils.isEmpty(map[key])) {
                builder.append(key).append(map[key])
            }
        }
        builder.append(bodyParam)
        builder.insert(0, secretKey)

        return sha256Hash(builder.toString())
    }

    fun aesEncrypt(content: String, secretKey: String): String {
        try {
            val cipher = Cipher.getInstance(ALGORITHM)
            // The hex key is decoded two characters per byte, so 32 hex characters give a 16-byte
            // key; no IV is supplied, so the cipher generates one for each call.
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(secretKey.hexToByteArray(), "AES"))
            val encrypted = cipher.doFinal(content.toByteArray())

            // Concatenate cipher.iv and encrypted text
            // then encode entire buffer into a string
            val cipherMessage =
                ByteBuffer.allocate(cipher.iv.size + encrypted.size).put(cipher.iv).put(encrypted)
            // Output is Base64, with no line breaks, of the IV followed by the ciphertext and GCM
            // tag.
            return Base64.encodeToString(cipherMessage.array(), Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    fun md5Hash(content: String): String {
        return hashDigest(content, "MD5")
    }

    fun sha256Hash(content: String): String {
        return hashDigest(content, "SHA-256")
    }

    private fun hashDigest(content: String, algorithm: String): String {
        try {
            val messageDigest = MessageDigest.getInstance(algorithm)
            val digest = messageDigest.digest(content.toByteArray())
            val sb = StringBuilder()
            for (b in digest) {
                // Masking maps the signed byte to 0..255, and single digits get a leading zero
                // (0x0a gives "0a"), so SHA-256 yields 64 lowercase hex characters.
                val hexString = Integer.toHexString(b.toInt() and 0xff)
                if (hexString.length == 1) sb.append(0)
                sb.append(hexString)
            }
            return sb.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    private fun String.hexToByteArray(): ByteArray =
        this.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
}
