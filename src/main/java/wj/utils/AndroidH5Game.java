package wj.utils;

import android.util.Log;

import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/*
* 安卓快游戏上发送事件通信接口，用来把回调结果返回给 h5
* 通过 CocosJavascriptJavaBridge.evalString 调用 LB.NativeAction.nativeCallback
* 消息格式：tag#$#返回的回调参数#$#action
* h5 需要自行解析 tag、返回的回调参数以及 action
*/
public class AndroidH5Game {
    /**
     * Stays null when the Cocos bridge class or its method is absent; evalString then hits the
     * NullPointerException branch and only logs.
     */
    private static Method evalString;

    static {
        try {
            Class<?> clazz = Class.forName("com.cocos.lib.CocosJavascriptJavaBridge");
            evalString = clazz.getMethod("evalString", String.class);
        } catch (ClassNotFoundException | NoSuchMethodException ignored) {
        }
    }

    public static void evalString(int tag, String params, int action) {
        try {
            String message = tag + "#$#" + params + "#$#" + action;
            // Quoted as a JSON string, which is also a JS string literal, so quotes and backslashes
            // in params reach the game as they are.
            String script = "LB.NativeAction.nativeCallback(" + JSONObject.quote(message) + ");";
            // Null receiver because evalString is static on the bridge class.
            evalString.invoke(null, script);
        } catch (IllegalAccessException e) {
            Log.e("WJUtilsAndroid", "Failed to send a message to H5, method invoke error1.");
        } catch (InvocationTargetException e) {
            Log.e("WJUtilsAndroid", "Failed to send a message to H5, method invoke error2.");
        } catch (NullPointerException e) {
            Log.e("WJUtilsAndroid", "Failed to send a message to H5, method is null.");
        }
    }
}
