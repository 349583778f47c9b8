/*
 * Asks a remote service whether special content may be shown for this app and keeps the answer in
 * static fields for later reads. getControlParam sends a GET with the package name, the
 * FENVABEX_CHANNEL meta-data and the version name. Both callbacks mark the request finished and
 * notify the single listener. Content counts as shielded unless a parsed response has a non-zero
 * "act".
 */
package wj.utils;

import android.content.Context;

import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.utils.AppInfoUtils;
import com.fenvabex.utils.MetaDataUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewFeatureControl {
    private static final String URL = "https://review-status.example/review_app/app/review/status/v1";
    /**
     * Keeps "-1" until a response with an integer "act" field is parsed.
     */
    private static String reviewStatus = "-1";  // 1 不展示特殊内容, 非1 展示特殊内容
    private static boolean requestFinish = false;
    /**
     * Both callbacks first set this to true, so a failure or an unreadable response leaves the
     * content hidden.
     */
    private static boolean alreadyShied = false;
    private static RequestListener sListener;

    public static String getReviewStatus() {
        return reviewStatus;
    }

    public static boolean isRequestFinish() {
        return requestFinish;
    }

    public static boolean isAlreadyShied() {
        return alreadyShied;
    }

    /**
     * Only one listener is kept, and a later call replaces it. It must be set before the response
     * arrives to be told of it.
     */
    public static void setRequestListener(RequestListener listener) {
        sListener = listener;
    }

    public static void getControlParam(Context context) {
        HttpRequest request = new HttpRequest.ClientBuilder()
                .addUrlParams("appId", context.getPackageName())
                .addUrlParams("channel", MetaDataUtils.getStringValue("FENVABEX_CHANNEL"))
                .addUrlParams("appVersion", AppInfoUtils.getVersionName())
                .build();
        HttpUtils.getInstance().get("", URL, request, new StringCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                requestFinish = true;
                alreadyShied = true;
                if (sListener != null) {
                    sListener.onFinish(true);
                }
            }

            @Override
            public void onSuccess(String s) {
                try {
                    requestFinish = true;
                    // Set before parsing, so a JSONException, such as a missing "act", leaves the
                    // shield on and the status unchanged.
                    alreadyShied = true;
                    JSONObject object = new JSONObject(s);
                    int act = object.getInt("act");
                    // For example, {"act":0} gives status "1" and onFinish(true), while {"act":2}
                    // gives "0" and onFinish(false).
                    if (act == 0) {
                        reviewStatus = "1";
                        alreadyShied = true;
                    } else {
                        reviewStatus = "0";
                        alreadyShied = false;
                    }
                } catch (JSONException ignored) { }
                // Runs even after a parse failure, and then reports true.
                if (sListener != null) {
                    sListener.onFinish(alreadyShied);
                }
            }
        });
    }

    public interface RequestListener {
        void onFinish(boolean alreadyShied);
    }
}
