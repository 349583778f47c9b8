/*
 * Connects a Unity game to the native WJUtils actions in both directions. Calls from C# go through
 * unchanged to WJUtils. Results come back through android_callback: the background and foreground
 * action types go to their own Unity methods with a millisecond timestamp, and every other type is
 * packed as tag#$#parameter#$#actionType for Native_Callback. UnitySendMessage is looked up once,
 * by reflection, when the class loads.
 */
package wj.utils;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Unity3D 封装的里 Native 提供给 C# 调用的函数
 */
public class LBLibraryAndroidUnity {

    /**
     * Stays null when UnityPlayer or its method cannot be found, so every later send ends in the
     * NullPointerException branch and only logs.
     */
    private static Method sUnitySendMessage;

    static {
        try {
            Class<?> clazz = Class.forName("com.unity3d.player.UnityPlayer");
            // Looked up by reflection, so this class compiles and loads without the Unity player
            // library.
            sUnitySendMessage = clazz.getMethod("UnitySendMessage", String.class, String.class, String.class);
        } catch (ClassNotFoundException | NoSuchMethodException ignored) {
        }
    }

    // 游戏调用的不需要返回结果的接口
    public static void android_callaction_void(int actionId, String params) {
        WJUtils.cpp_actionvoid(actionId, params);
    }

    // 游戏调用的带回调的接口，参数同上
    public static void android_callaction_void_callback(int actionId, int tag, String params) {
        WJUtils.cpp_actionvoid_callback(actionId, tag, params);
    }

    public static String android_callaction_retstring(int actionId, String params) {
        // The string WJUtils returns goes straight back to the C# caller rather than through a
        // callback.
        return WJUtils.cpp_action_retstring(actionId, params);
    }

    // 将数据返回给 Unity 展示或处理
    public static void android_callback(int tag, String parameter, int actionType) {
        switch (actionType) {
            case WJUtils._UNITY_ACTION_VOID_APP_ENTER_BACKGROUND:
                // 进入后台
                sendMessageToUnity("ApplicationDidEnterBackground", System.currentTimeMillis() + "");
                break;
            case WJUtils._UNITY_ACTION_VOID_APP_ENTER_FOREGROUND:
                // 进入前台
                sendMessageToUnity("ApplicationWillEnterForeground", System.currentTimeMillis() + "");
                break;
            default:
                // 其他回调交给 Unity 的 Native_Callback 处理
                sendMessageToUnity(actionType, tag, parameter);
        }
    }

    // -----------------------------------------------------------------------------------
    // [Private help function]

    // 发送事件给 Unity 层游戏，格式：tag#$#参数#$#actionType
    private static void sendMessageToUnity(int actionType, int tag, String parameter) {
        // For example, tag 5, parameter "ok" and actionType 12 give "5#$#ok#$#12".
        String message = tag + "#$#" + parameter + "#$#" + actionType;
        sendMessageToUnity("Native_Callback", message);
    }

    // 发送事件给 Unity 层游戏
    private static void sendMessageToUnity(String methodName, String parameter) {
        // UnitySendMessage(string goName,string functionName,string parameter)
        try {
            // The target is static, so the receiver is null; the Unity scene must contain a
            // GameObject with exactly this name to receive the message.
            sUnitySendMessage.invoke(null, "_LBLibraryUnity_", methodName, parameter);  // unity 层面写死的代码
        } catch (IllegalAccessException e) {
            Log.e("WJUtilsAndroid", "Failed to send a message to Unity, method invoke error1.");
        } catch (InvocationTargetException e) {
            Log.e("WJUtilsAndroid", "Failed to send a message to Unity, method invoke error2.");
        } catch (NullPointerException e) {
            Log.e("WJUtilsAndroid", "Failed to send a message to Unity, method is null.");
        }
    }
}
