/*
 * Sends three requests built from the package name, channel and version, which are read from
 * ModuleProvider once at construction. One is a JSON POST that checks for an app update and may
 * start an APK download. The other two are GETs whose results land asynchronously in the public
 * fields praiseRewardedParam and reviewStatus. Callers that read those fields only see new values
 * after the matching callback has run. getSign turns a string into the Base64 of its lowercase MD5
 * hex digest.
 */
package com.fenvabex.api;

import android.util.Base64;
import android.util.Log;

import com.fenvabex.libpromo.utils.DownloadUtils;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

public final class InitializeApi {

    /**
     * These four values are captured when the instance is created, so later changes to the
     * application object are not seen by requests.
     */
    private String packageName = ModuleProvider.get().application.getPackageName();
    private String currentChannel = ModuleProvider.get().application.getCurrentChannel();
    private String versionName = ModuleProvider.get().application.getVersionName();
    private String versionCode = ModuleProvider.get().application.getVersionCode() + "";
    /**
     * Holds "-1" until requestReviewStatus succeeds, then "1" when the server's act is 0 and "0"
     * for any other act; failures leave it unchanged.
     */
    public String reviewStatus = "-1";
    /**
     * Stays empty until a response with act == 1 stores its data string.
     */
    public String praiseRewardedParam = "";

    //---------------check update-------------
    public void checkUpdate() {
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("bundle_id", packageName);
            jsonParam.put("channel", currentChannel);
            jsonParam.put("version_code", versionCode);
        } catch (JSONException e) {
            // The request is still sent after this, with whichever fields were put before the
            // failure.
            Log.w("WJUtils", "Check update failed. Generate param error.", e);
        }

        Log.d("WJUtils", "Check update start. Request params: \n      " + jsonParam.toString());
        HttpRequest httpRequest = new  HttpRequest.ClientBuilder()
                .addBodyParams(jsonParam.toString())
                .build();
        HttpUtils.getInstance().post("", "https://version-upgrade.example/upgrade_info", httpRequest, new StringCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                // Logs the HTTP status for an HttpException and 0 for any other error, such as a
                // network failure.
                Log.w("WJUtils", "Check update error. Request error. " + ((throwable instanceof HttpException) ? ((HttpException) throwable).code() : 0));
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    int rt = jsonResult.getInt("rt");
                    // The rt codes are handled this way: 0 means an update exists, 1 means already
                    // latest, and anything else is logged as a server error.
                    if (rt == 0) {
                        Log.d("WJUtils", "Check update success. Need update.");
                        // upgrade_info arrives as a JSON-encoded string, so it is parsed a second
                        // time.
                        JSONObject jsonUpgradeInfo = new JSONObject(jsonResult.getString("upgrade_info"));
                        // The result is not kept, but a missing or non-integer version_code throws
                        // JSONException here, which lands in the catch and skips the download.
                        jsonUpgradeInfo.getInt("version_code");
                        String url = jsonUpgradeInfo.getString("url");
                        Log.d("WJUtils", "Check update start download new apk.");
                        DownloadUtils.startDownload(url, true);
                    } else if (rt == 1) {
                        Log.d("WJUtils", "Check update success. Currently the latest version.");
                    } else {
                        Log.d("WJUtils", "Check update failed. Server error code " + rt);
                    }
                } catch (JSONException e) {
                    Log.w("WJUtils", "Check update failed. Parse result error.", e);
                }
            }
        });
    }
    //----------------------------------------
    //---------------request praise rewarded params------------------
    public void requestPraiseRewardedParam() {
        HttpRequest httpRequest = new  HttpRequest.ClientBuilder()
                .addUrlParams("appId", packageName)
                .addUrlParams("channel", currentChannel)
                .build();
        HttpUtils.getInstance().get("", "https://mgapi.example/ad_management/app/five_star_info", httpRequest, new StringCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.W("Get Praise rewarded params failed.");
            }

            @Override
            public void onSuccess(String result) {
                try {

                    JSONObject jsonResult = new JSONObject(result);
                    int act = jsonResult.getInt("act");
                    if (act == 1) {
                        // Stored as the raw string; nothing here parses it.
                        praiseRewardedParam = jsonResult.getString("data");
                    } else {
                        LogUtils.W("Get Praise rewarded params failed. ");
                    }
                } catch (JSONException e) {
                    LogUtils.W("Get Praise rewarded params failed. ");
                }
            }
        });
    }
    //-------------------------------------------------

    //---------------request ad review status------------------
    public void requestReviewStatus() {
        HttpRequest httpRequest = new  HttpRequest.ClientBuilder()
                .addUrlParams("appId", packageName)
                .addUrlParams("channel", currentChannel)
                .addUrlParams("appVersion", versionName)
                .build();
        HttpUtils.getInstance().get("", "https://austatus.example/review_app/app/review/status/v1", httpRequest, new StringCallback() {
            @Override
            public void onFailure(Throwable throwable) {
            }

            @Override
            public void onSuccess(String result) {
                try {

                    JSONObject jsonResult = new JSONObject(result);
                    int act = jsonResult.getInt("act");
                    // act 0 maps to "1" and every other act maps to "0"; a body without an integer
                    // act throws and leaves reviewStatus as it was.
                    if(act == 0){
                        reviewStatus = "1";
                    } else {
                        reviewStatus = "0";
                    }
                } catch (JSONException e) {
                }
            }
        });
    }
    //-------------------------------------------------
    private String getSign(String originalStr) {
        String str;
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(originalStr.getBytes("UTF-8"));
            byte[] digest = messageDigest.digest();
            StringBuilder strBuf = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes the byte unsigned, so a byte of -1 becomes "ff" rather
                // than "ffffffff".
                str = Integer.toHexString(b & 0xff);
                // toHexString drops the leading zero, so for example 0x0a gives "a"; the padding
                // turns it into "0a", keeping each byte at exactly two characters.
                if (str.length() == 1) {
                    strBuf.append(0);
                }
                strBuf.append(str);
            }
            // The 32-character hex string is Base64-encoded; trim removes the line break that
            // Base64.DEFAULT appends.
            return Base64.encodeToString(strBuf.toString().getBytes(), Base64.DEFAULT).trim();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // On failure null is returned, so callers must handle a missing signature.
            return null;
        }
    }
}
