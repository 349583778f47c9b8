/*
 * Wraps the HTTP calls for a status sync, real-name authentication and its result query, and user
 * behavior reporting. Each server reply becomes one of the CODE_* results delivered to an
 * ApiCallback. init must run first with a non-empty bizId, because every request except
 * syncFcmStatus runs checkCommonHeaders and sends the shared bizId field as a header. Requests go
 * through the HttpUtils singleton under TAG_* values, so cancelAll can drop them by tag. Real-name
 * replies share RealNameCallback and fromJson, which read an errcode/errmsg/data envelope, while
 * the status sync parses its own code/message/data envelope inline.
 */
package com.fenvabex.fcm.data

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils

import com.fenvabex.fcm.data.model.UserBehavior
import com.fenvabex.fcm.data.model.UserFcmStatus
import com.fenvabex.fcm.utils.FcmLog
import com.fenvabex.fcm.utils.JSONUtils
import com.fenvabex.network.callback.StringCallback
import com.fenvabex.network.http.HttpRequest
import com.fenvabex.network.http.HttpUtils

import okhttp3.logging.HttpLoggingInterceptor

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Suppress("unused")
object FcmRepository {

    private const val URL_USER_FCM_STATUS = "https://status.game.example/get_online_time"

    private const val URL_REAL_NAME = "https://api.game.example/ad_management/indulge/authentication/check"

    private const val URL_REAL_NAME_QUERY = "https://api.game.example/ad_management/indulge/authentication/query"

    private const val URL_USER_BEHAVIOR_REPORT = "https://api.game.example/ad_management/indulge/collection/loginout"

    /**
     * Tags group in-flight requests inside HttpUtils; auth and realName both post under
     * TAG_REAL_NAME, so they are cancelled together.
     */
    private const val TAG_REAL_NAME = 1
    private const val TAG_REAL_NAME_QUERY = 2
    private const val TAG_USER_BEHAVIOR_REPORT = 3
    private const val TAG_USER_FCM_STATUS = 4

    /**
     * These are passed as the first argument of ApiCallback.onResult. With CODE_SUCCESS the second
     * argument is the payload, with CODE_FAILED_SERVER_ERROR_CODE it is the server's numeric code,
     * and the other failures pass no second argument.
     */
    const val CODE_SUCCESS = 1000
    const val CODE_FAILED_HTTP = 1001
    const val CODE_FAILED_NULL = 1002
    const val CODE_FAILED_JSON_EXCEPTION = 1003
    const val CODE_FAILED_SERVER_ERROR_CODE = 1004

    /**
     * Empty until init sets it; checkCommonHeaders rejects the empty value, so requests that need
     * it throw RuntimeException if init has not run.
     */
    private var bizId = ""

    /**
     * Receives one result per request; param defaults to null, so failures that carry no detail
     * call onResult(code) alone.
     */
    interface ApiCallback {
        fun onResult(code: Int, param: Any? = null)
    }

    /**
     * Parsed form of the errcode/errmsg/data envelope built by fromJson; data is null when the
     * reply has no "data" key.
     */
    data class Response(
            var errorCode: Int,
            var errorMsg: String,
            var data: JSONObject?
    )

    /**
     * 初始化
     * @param bizId 唯一识别码 和文档中的biz_id对应
     */
    fun init(bizId: String, debuggable: Boolean) {
        FcmRepository.bizId = bizId
        if (debuggable) {
            FcmLog.d("调试模式已开启")
            // Only in debug mode is the shared client rebuilt with an interceptor that logs full
            // request and response bodies; otherwise initClient is not called here.
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
            HttpUtils.initClient(HttpUtils.ClientBuilder().addInterceptor(loggingInterceptor))
        }
    }

    /**
     * 从服务端同步用户防沉迷状态
     */
    fun syncFcmStatus(apiCallback: ApiCallback) {
        // Sends no bizId header and skips checkCommonHeaders, so this call does not depend on
        // init.
        HttpUtils.getInstance().get(TAG_USER_FCM_STATUS, URL_USER_FCM_STATUS, HttpRequest.ClientBuilder().build(), object : StringCallback() {
            override fun onFailure(e: Throwable) {
                apiCallback.onResult(CODE_FAILED_HTTP)
            }

            override fun onSuccess(result: String?) {
                if (result == null) {
                    apiCallback.onResult(CODE_FAILED_NULL)
                    return
                }
                try {

                    val json = JSONObject(result)
                    val errorCode = json.getInt("code")

                    // This endpoint signals success with code 0. A non-zero code is logged with
                    // its message and passed on as the param; if "message" is missing, getString
                    // throws and the catch reports CODE_FAILED_JSON_EXCEPTION instead.
                    if (errorCode != 0) {
                        FcmLog.e("Fcm status server error.[$errorCode][${json.getString("message")}]")
                        apiCallback.onResult(CODE_FAILED_SERVER_ERROR_CODE, errorCode)
                        return
                    }

                    val data = json.getJSONObject("data")
                    // Both fields are required: a missing allow_online or current_time_stamp
                    // throws JSONException, which becomes CODE_FAILED_JSON_EXCEPTION.
                    val fcmStatus = UserFcmStatus(data.getBoolean("allow_online"), data.getLong("current_time_stamp"))
                    apiCallback.onResult(CODE_SUCCESS, fcmStatus)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    apiCallback.onResult(CODE_FAILED_JSON_EXCEPTION)
                }
            }
        })
    }

    /**
     * 统一以后实名认证接口
     * @param query 是否使用查询结果接口
     */
    @Throws(JSONException::class)
    fun auth(query: Boolean = false, userId: String = "", name: String = "", num: String = "", apiCallback: ApiCallback) {
        FcmLog.d("Request real name api query = $query.")
        // Throws RuntimeException before any request is built when init has not set a non-empty
        // bizId.
        checkCommonHeaders()
        val request: HttpRequest
        val builder = HttpRequest.ClientBuilder()
        // Query mode sends only the user id as a URL parameter, while check mode sends ai, name
        // and idNum as a JSON body. Either way the request is a POST under TAG_REAL_NAME, unlike
        // realNameResultQuery, which GETs the same query URL.
        if (query) {
            builder.addUrlParams("ai", userId)
        } else {
            val realNameParams = JSONObject().put("ai", userId).put("name", name).put("idNum", num).toString()
            builder.addBodyParams(realNameParams)
        }
        builder.addHeaderParams("bizId", bizId)
        request = builder.build()
        val url = if (query) URL_REAL_NAME_QUERY else URL_REAL_NAME
        HttpUtils.getInstance().post(TAG_REAL_NAME, url, request, RealNameCallback(apiCallback))
    }

    /**
     * 实名认证
     */
    fun realName(userId: String, name: String, num: String, apiCallback: ApiCallback) {
        FcmLog.d("Request real name api.")
        checkCommonHeaders()
        val builder = HttpRequest.ClientBuilder()
        // Same body as auth with query = false, of the form {"ai":..., "name":..., "idNum":...}.
        val realNameParams = JSONObject().put("ai", userId).put("name", name).put("idNum", num).toString()
        builder.addHeaderParams("bizId", bizId)
        builder.addBodyParams(realNameParams)
        val request = builder.build()
        HttpUtils.getInstance().post(TAG_REAL_NAME, URL_REAL_NAME, request, RealNameCallback(apiCallback))
    }

    /**
     * 实名认证结果查询
     */
    fun realNameResultQuery(userId: String, apiCallback: ApiCallback) {
        FcmLog.d("Request real name result query api.")
        checkCommonHeaders()
        val builder = HttpRequest.ClientBuilder()
        builder.addHeaderParams("bizId", bizId)
        builder.addUrlParams("ai", userId)
        val request = builder.build()
        // Uses its own tag, so cancelAll cancels it separately from the check request.
        HttpUtils.getInstance().get(TAG_REAL_NAME_QUERY, URL_REAL_NAME_QUERY, request, RealNameCallback(apiCallback))
    }

    /**
     * 用户行为上报
     */
    fun userBehaviorReport(userBehavior: UserBehavior) {
        FcmLog.d("Request user behavior report api.")
        checkCommonHeaders()
        val builder = HttpRequest.ClientBuilder()
        // The behavior is serialized by JSONUtils and wrapped as a one-element array, giving a
        // body of the form {"collections":[{...}]}.
        val collectionsStr = JSONUtils.toJson(userBehavior)
        // If the serialized text is not a JSON object, this constructor throws JSONException out
        // of userBehaviorReport.
        val array = JSONArray().put(JSONObject(collectionsStr))
        val params = JSONObject().put("collections", array).toString()
        builder.addHeaderParams("bizId", bizId)
        builder.addBodyParams(params)
        val request = builder.build()
        // No result reaches the caller: HTTP failures are only logged and the reply body is
        // ignored.
        HttpUtils.getInstance().post(TAG_USER_BEHAVIOR_REPORT, URL_USER_BEHAVIOR_REPORT, request, object : StringCallback() {
            override fun onFailure(e: Throwable) {
                FcmLog.w("Report user behavior http error.")
            }

            override fun onSuccess(result: String?) {}
        })
    }

    private fun checkCommonHeaders() {
        // bizId is never null, so only an empty id fails this check.
        if (TextUtils.isEmpty(bizId)) {
            throw RuntimeException("Game biz id is null.")
        }
    }

    /**
     * Shared by auth, realName and realNameResultQuery; turns the errcode envelope into exactly
     * one onResult call.
     */
    class RealNameCallback(private val apiCallback: ApiCallback) : StringCallback() {

        override fun onFailure(e: Throwable) {
            FcmLog.w("Real name http error.")
            apiCallback.onResult(CODE_FAILED_HTTP)
        }

        /**
         * Every parse path reports a code: errorCode 0 with no "data" key gives CODE_FAILED_NULL,
         * and a missing "result", "status" or "pi" gives CODE_FAILED_JSON_EXCEPTION.
         */
        override fun onSuccess(result: String?) {
            val response = fromJson(result)
            if (response != null) {
                // errcode 0 means the envelope is good, and the outcome then depends on
                // data.result.status. Status 0 yields CODE_SUCCESS with the "pi" string, while any
                // other status, e.g. 1, yields CODE_FAILED_SERVER_ERROR_CODE with that status.
                if (response.errorCode == 0) {
                    try {
                        response.data?.apply {
                            val resultObj = getJSONObject("result")
                            if (resultObj != null) {
                                val status = resultObj.getInt("status")
                                if (status == 0) {
                                    apiCallback.onResult(CODE_SUCCESS, resultObj.getString("pi"))
                                } else {
                                    apiCallback.onResult(CODE_FAILED_SERVER_ERROR_CODE, status)
                                }
                            }
                        } ?: apiCallback.onResult(CODE_FAILED_NULL)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        apiCallback.onResult(CODE_FAILED_JSON_EXCEPTION)
                    }
                } else {
                    FcmLog.w("Real name server callback error code(${response.errorCode})")
                    apiCallback.onResult(CODE_FAILED_SERVER_ERROR_CODE, response.errorCode)
                }
            }
            // fromJson returns null for a null body, for malformed JSON and for a missing errcode
            // or errmsg, so all of these report CODE_FAILED_JSON_EXCEPTION.
            if (response == null) {
                apiCallback.onResult(CODE_FAILED_JSON_EXCEPTION)
            }
        }
    }

    /**
     * Cancels pending requests under the status and real-name tags; TAG_REAL_NAME covers both the
     * auth and realName posts.
     */
    fun cancelAll() {
        val httpUtils = HttpUtils.getInstance()
        httpUtils.cancelRequestByTag(TAG_REAL_NAME)
        httpUtils.cancelRequestByTag(TAG_REAL_NAME_QUERY)
        httpUtils.cancelRequestByTag(TAG_USER_FCM_STATUS)
    }

    /**
     * Requires errcode as an int and errmsg as a string. data is optional, but when present it
     * must be an object, or the whole parse fails and null is returned.
     */
    private fun fromJson(json: String?): Response? {
        if (json == null) {
            return null
        }
        try {
            val jsonObject = JSONObject(json)
            val errorCode = jsonObject.getInt("errcode")
            val errorMsg = jsonObject.getString("errmsg")
            var data: JSONObject? = null
            if (jsonObject.has("data")) {
                data = jsonObject.getJSONObject("data")
            }
            return Response(errorCode, errorMsg, data)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Reads the biz_id entry from the application's manifest meta-data; the package lookup can
     * throw NameNotFoundException.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    private fun getBizId(context: Context): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        val bundle = info.metaData
        // Returns "" when the meta-data key or the application's meta-data bundle is absent.
        return bundle?.getString("biz_id", "") ?: ""
    }
}
