/*
 * Routes integer-coded action messages between the game engine and Java-side modules. Inbound
 * calls arrive through cpp_actionvoid and cpp_actionvoid_callback. These post to the main thread
 * and hand the action to every module from ModuleProvider. Calls can also arrive through
 * cpp_action_retstring, which asks the modules in turn, on the caller's thread, for a string
 * answer. Outbound replies leave through sendMessageToCpp, which picks the Unity bridge, the H5
 * bridge or the native cppcallback by game type. The static tag field links the two directions: it
 * records the latest callback tag so that replies sent without one reuse it.
 */
package wj.utils;

import android.os.Handler;

import com.fenvabex.modules.IModule;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.utils.GameUtils;

public final class WJUtils {
    /**
     * Resolved once when the class loads, so ModuleProvider must already hold an application by
     * the first use of WJUtils. Every void dispatch is posted to this handler, which runs the
     * modules on the main thread.
     */
    private static Handler handler = ModuleProvider.get().getApplication().getMainHandler();

    /**
     * Negative values keep these two codes apart from every positive action code below. Only the
     * int value passes through the dispatch methods, never the constant's name. Renumbering a code
     * therefore changes what modules and the native side receive, while renaming one does not.
     */
    public static final int _UNITY_ACTION_VOID_APP_ENTER_BACKGROUND = -1000;
    public static final int _UNITY_ACTION_VOID_APP_ENTER_FOREGROUND = -1001;

    /**
     * The VOID and RETSTR parts of the names are not checked anywhere in this class; which
     * dispatcher a code goes through depends only on the caller. The list is not in numeric order,
     * so scan all of it before choosing a new value.
     */
    public static final int ACTION_RETSTR_TEMPORARY_PATH = 40;
    public static final int ACTION_VOID_OPEN_URL = 1;
    public static final int ACTION_VOID_SENDMAIL = 2;
    public static final int ACTION_VOID_CALLBACK_DIALOG_YESNO = 3;
    public static final int ACTION_VOID_SHOWINFO = 4;
    public static final int ACTION_RETSTR_GET_ALBUM_PATH = 5;
    public static final int ACTION_VOID_RESCAN_ALBUM = 6;
    public static final int ACTION_VOID_CALLBACK_DIALOG_OK = 7;
    public static final int ACTION_VOID_UPLOAD_PHOTO_FACEBOOK = 8;
    public static final int ACTION_VOID_DIALOG_SHOW_WAITING = 9;
    public static final int ACTION_VOID_DIALOG_HIDE_WAITING = 10;
    public static final int _ACTION_VOID_CALLBACK_INAPP_PURCHASE = 11;
    public static final int _ACTION_VOID_SHOW_ADS = 12;
    public static final int _ACTION_VOID_HIDE_ADS = 13;
    public static final int ACTION_VOID_GAME_INIT_COMPLETE = 14;
    public static final int _ACTION_VOID_REMOVE_UNUSED_TEXTURES = 15;
    public static final int ACTION_VOID_CONFIRM_QUIT = 16;
    public static final int ACTION_VOID_RESCAN_MEDIA_FILE = 17;
    public static final int ACTION_RETSTR_GET_THISAPP_VERSION_NAME = 18;
    public static final int _ACTION_VOID_MOREGAME_SHOW_BUTTON = 19;
    public static final int _ACTION_VOID_MOREGAME_HIDE_BUTTON = 20;
    public static final int _ACTION_VOID_RATE_CHECK_ONSTARTUP = 22;
    public static final int _ACTION_VOID_RATE_PROMPT = 23;
    public static final int _ACTION_VOID_MOREGAME_SET_FOLDER = 24;
    public static final int _ACTION_VOID_MOREGAME_SHOW_DIALOG = 25;
    public static final int ACTION_RETSTR_GET_DEVICE_MODEL = 26;
    public static final int ACTION_VOID_CALLBACK_DIALOG_3BUTTONS = 27;
    public static final int _ACTION_RETSTR_GET_ASSETS_FOLDER_FILES = 28;
    public static final int ACTION_VOID_AWARD_SHOW_DIALOG = 29;
    public static final int _ACTION_VOID_CALLBACK_ARCAMERA = 30;
    public static final int ACTION_VOID_CHARTBOOST = 31;
    public static final int _ACTION_RETSTR_BACK_PRESSED = 32;
    public static final int ACTION_RETSTR_GET_DEVICE_TYPE = 33;
    public static final int ACTION_IOS_SAVEPHOTO_TO_ALBUM = 34;
    public static final int _ACTION_VOID_REMOVE_ADS = 35;
    public static final int _ACTION_RETSTR_ADS_VISIBLE = 36;

    private static final int _ACTION_VOID_CALLBACK_INAPP_RESTORE = 37;
    public static final int ACTION_RETSTR_GET_DEVICE_ORIENTATION = 38;
    protected static final int _ACTION_RETSTR_ISADSREMOVED = 39;
    protected static final int _ACTION_VOID_PREPARE_ADS_FULLSCREEN = 41;
    protected static final int _ACTION_VOID_SHOW_ADS_FULLSCREEN = 42;
    public static final int ACTION_VOID_UMENG = 43;
    private static final int ACTION_RETSTR_IOS_CACHE_PATH = 44;
    public static final int ACTION_VOID_CALLBACK_TALKING_START_RECORD = 45;
    public static final int ACTION_VOID_TALKING_STOP_RECORD = 46;
    public static final int ACTION_VOID_CALLBACK_TALKING_START_PLAY = 47;
    public static final int ACTION_VOID_TALKING_STOP_PLAYING = 48;
    private static final int _ACTION_VOID_LOCAL_NOTIFI_CLEARALL = 49;
    private static final int _ACTION_VOID_LOCAL_NOTIFI_ADD = 50;
    public static final int ACTION_VOID_ADCOLONY_PLAY_VIDEO = 51;
    public static final int ACTION_RETSTR_ADCOLONY_IS_READY = 52;
    public static final int _ACTION_VOID_CALLBACK_ADCOLONY_REWARD = 53;
    public static final int _ACTION_VOID_CALLBACK_ADCOLONY_VIDEO_START = 54;
    public static final int _ACTION_VOID_CALLBACK_ADCOLONY_VIDEO_STOP = 55;
    private static final int _ACTION_BACK_WITH_NOTIFICATION = 56;
    public static final int _ACTION_RETSTR_ADS_REALLY_VISIBLE = 57;

    public static final int ACTION_RETSTR_GET_DEVICE_OS_VERSION = 72;
    private static final int ACTION_VOID_IOS_SHARE_PHOTO = 71;

    public static final int _ACTION_VOID_CANDY_STORY = 75;
    public static final int _ACTION_VOID_CALLBACK_CANDY_STORY_CLOSED = 76;
    public static final int _ACTION_RETSTR_GET_APK_SIGNATURES = 77;
    public static final int _ACTION_RETSTR_GET_PLATFORM_STORE_NAME = 78;
    public static final int _ACTION_RETSTR_GET_MOREGAME_ENABLED = 79;
    public static final int _ACTION_RETSTR_SYSTEM_UPTIME = 80;

    public static final int ACTION_RETSTR_GET_IFA = 65;
    public static final int ACTION_RETSTR_GET_MAC = 66;
    public static final int ACTION_RETSTR_GET_UDID = 67;

    public static final int _ACTION_VOID_CALLBACK_MOREGAME_SHOW = 68;
    public static final int _ACTION_VOID_CALLBACK_MOREGAME_CLOSE = 69;
    public static final int _ACTION_VOID_CALLBACK_MOREGAME_SELECTED = 70;

    public static final int _ACTION_VOID_CALLBACK_PLAY_VIDEO = 90;
    public static final int _ACTION_VOID_CALLBACK_OFFERWALL = 91;
    public static final int _ACTION_VOID_SHOW_OFFERWALL = 92;
    public static final int _ACTION_RETSTR_IS_OFFERWALL_READY = 93;
    public static final int _ACTION_VOID_CALLBACK_PAUSE_SOUND = 94;
    public static final int _ACTION_VOID_CALLBACK_RESUME_SOUND = 95;
    public static final int _ACTION_VOID_CHECK_OFFERWALL_REWARD = 96;
    public static final int ACTION_RETSTR_GET_DEVICE_OS_FULLNAME = 106;
    public static final int ACTION_RETSTR_GET_COMPASSBI_STYLE_DEVICE = 107;
    public static final int _ACTION_RETSTR_GET_ADS_REAL_SIZE = 102;
    public static final int _ACTION_RETSTR_CHECK_WIFI_AVAILABLE = 104;

    public static final int _ACTION_VOID_GIFT_CODE_SHOW_DIALOG = 108;
    protected static final int _ACTION_VOID_HUAWEI_SYNC_IAP = 110;
    public static final int ACTION_RETSTR_GET_IDFA_ORIGINAL = 105;

    public static final int _ACTION_RETSTR_GET_TIME_ZONE = 111;
    public static final int _ACTION_RETSTR_GET_SYSTEM_LANGUAGE = 113;
    public static final int _ACTION_RETSTR_GET_LOCALIZED_STR = 114;
    public static final int _ACTION_VOID_SHOW_HUAWEI_SIGNIN_BUTTON = 115;
    public static final int _ACTION_VOID_HIDE_HUAWEI_SIGNIN_BUTTON = 116;
    public static final int ACTION_RETSTR_GET_IDFV_ORIGINAL = 112;
    public static final int _ACTION_VOID_VIBRATE = 117;
    public static final int _ACTION_RETSTR_INTERSTITIAL_READY = 118;
    public static final int _ACTION_VOID_CALLBACK_INTERSTITIAL_START = 119;
    public static final int _ACTION_VOID_CALLBACK_INTERSTITIAL_STOP = 120;
    public static final int _ACTION_VOID_CALLBACK_INTERSTITIAL_FAIL = 121;
    public static final int _ACTION_VOID_CALLBACK_ADS_CLICK = 122;
    /**
     * Purchase and login callbacks use the 10001 to 10009 range, well apart from the small codes,
     * so they cannot clash with them.
     */
    public static final int _ACTION_VOID_CALLBACK_INAPP_PURCHASE_ONLINE = 10001;
    public static final int _ACTION_VOID_CALLBACK_GIFT_CODE_SUCCESS = 109;
    public static final int _ACTION_VOID_CALLBACK_INAPP_PURCHASE_ONLINE_SUCCESS = 10002;
    public static final int _ACTION_VOID_CALLBACK_INAPP_PURCHASE_ONLINE_FAILED = 10003;
    public static final int _ACTION_VOID_CALLBACK_INAPP_PURCHASE_FAIL = 129;
    public static final int _ACTION_VOID_SHOW_SHOW_SUBSCRIPTION_INFO = 130;
    public static final int _ACTION_RETSTR_GET_SYSTEM_LOCALE = 131;
    public static final int _ACTION_VOID_CALLBACK_LOGIN = 10004;
    public static final int _ACTION_VOID_CALLBACK_LOGIN_FAILED = 10006;

    public static final int _ACTION_RETSTR_LOCALE_COUNTRY_CODE = 134;
    public static final int _ACTION_VOID_FENVABEX_CROSS_INTERSTITIAL = 135;
    public static final int _ACTION_RETSTR_FENVABEX_ANDROID_NATIVE_VERSION = 136;

    public static final int _ACTION_VOID_CHECK_IAP_PURCHASE_FINISH = 137;
    public static final int _ACTION_VOID_UI_IMPACT_FEEDBACK = 133;
    public static final int _ACTION_VOID_FORPARENTS_SHOW_DIALOG = 63;
    public static final int _ACTION_RETSTR_CHECK_NETWORK_AVAILABLE = 64;
    /**
     * The permission codes are grouped at 6000 to 6002, apart from the other action codes.
     */
    public static final int _ACTION_VOID_REQUEST_PERMISSION = 6001;
    public static final int _ACTION_VOID_CALLBACK_REQUEST_PERMISSION = 6002;
    public static final int _ACTION_RETSTR_HAS_PERMISSION = 6000;
    public static final int _ACTION_VOID_CALLBACK_SUBSCRIPTION = 127;
    public static final int _ACTION_VOID_CHECK_SUBSRIPTION = 128;

    public static final int _ACTION_RETSTR_LAUNCHED_WITH_GAME_CENTER = 152;
    public static final int _ACTION_VOID_CALLBACK_BANNER_START = 153;
    public static final int _ACTION_VOID_CALLBACK_BANNER_STOP = 154;
    public static final int _ACTION_RETSTR_USER_INFO = 155;

    public static final int _ACTION_RETSTR_GET_FENVABEX_CHANNEL = 126;
    /**
     * Shares 126 with the constant above, so both names denote one message and a receiver cannot
     * tell them apart.
     */
    public static final int ACTION_RETSTR_GET_FENVABEX_CHANNEL_NAME = 126;
    public static final int _ACTION_RETSTR_REVIEW_STATUS = 151;
    protected static final int _ACTION_VOID_MOREGAME_UPDATE = 21;
    public static final int _ACTION_RETSTR_GET_SP_ALL_KEY = 147;
    public static final int ACTION_GET_PRAISE_REWARD_PARAMS = 148;
    public static final int _ACTION_VOID_CALLBACK_MOREGAME_DATA_READY = 144;
    public static final int _ACTION_VOID_MOREGAME_BUTTON_SHOW = 145;
    public static final int _ACTION_VOID_MOREGAME_BUTTON_CLICK = 146;
    protected static final int _ACTION_VOID_SET_MOREGAME_EVENT_CALLBACK_ON = 89;
    public static final int _ACTION_VOID_PLATFORM_GAME_PROMO = 7000;
    public static final int _ACTION_VOID_USE_REPLACEMENT_INTERSTITIAL = 143;
    public static final int _ACTION_VOID_SHOW_FEEDLIST = 139;
    public static final int _ACTION_VOID_HIDE_FEEDLIST = 140;

    public static final int _ACTION_VOID_HIDE_FEED_LIST_AD = 7001;
    public static final int _ACTION_VOID_CALLBACK_FEEDLIST_SHOW = 141;
    public static final int _ACTION_VOID_CALLBACK_FEEDLIST_HIDE = 142;
    /**
     * Has the same value, 7000, as _ACTION_VOID_PLATFORM_GAME_PROMO, so a receiver matching on
     * 7000 handles both names the same way.
     */
    public static final int _ACTION_VOID_SHOW_FEED_LIST_AD = 7000;
    public static final int _ACTION_VOID_CALLBACK_GETUSERINFO_SUCCESS = 10008;
    public static final int _ACTION_VOID_CALLBACK_GETUSERINFO_FAILED = 10009;

    public static final int _ACTION_VOID_CALLBACK_LOGIN_SUCCESS = 10005;
    public static final int _ACTION_VOID_CALLBACK_GETUSERINFO = 10007;
    public static final int _ACTION_RETSTR_GET_ANDROID_PACKAGENAME = 73;
    /**
     * Last callback tag received from the game. The overloads that take no tag reuse it, so a
     * reply without an explicit tag goes to the call being handled, or else to the latest one.
     */
    public static int tag;

    /**
     * These request codes in the 3000s form a separate set from the action codes and are not used
     * by the dispatch methods here.
     */
    public static final int REQUEST_CODE_GOOGLEPLAY_IAB = 3002;
    public static final int REQUEST_CODE_SELECT_PHOTO_FROM_ALBUM = 3003;
    public static final int REQUEST_CODE_SELECT_PHOTO_FROM_CAMERA = 3004;
    public static final int REQUEST_CODE_SHARE_PHOTO = 3005;

    /**
     * Returns before any module sees the message, since the work is posted. The reply tag is
     * whatever tag held at call time, which is the last one the game supplied.
     */
    public static void cpp_actionvoid(int action, String content) {
        cpp_actionvoid_callback(action, tag, content);
    }

    /**
     * The tag is stored at once on the calling thread, for cpp_actionvoid, and again on the main
     * thread when modules are notified, so two quick calls each dispatch with their own tag.
     */
    public static void cpp_actionvoid_callback(final int action, int cpptag, final String content) {
        tag = cpptag;
        // The lambda runs later on the main thread, so module code may touch the UI. The loop
        // ignores any result, so each module receives the message in provider order unless an
        // earlier one throws.
        handler.post(() -> {
            tag = cpptag;
            // The module list is fetched when the post runs, not when the call was made, so
            // modules added in between also receive the message.
            for (IModule gameModule : ModuleProvider.get().getGameModules()) {
                gameModule.onReceiveCppMessage(action, content);
            }
        });
    }

    /**
     * Unlike the void path, this runs synchronously on the caller's thread and stops at the first
     * module that returns non-null. For modules A, B and C, where A gives null and B gives "3",
     * the result is "3" and C is never asked. With no answer, or no modules at all, the result is
     * the empty string, never null.
     */
    public static String cpp_action_retstring(int action, String content) {
        for (IModule gameModule : ModuleProvider.get().getGameModules()) {
            String s = gameModule.onReceiveCppMessageAndReturn(action, content);
            if (s != null) {
                return s;
            }
        }
        return "";
    }

    /**
     * Reuses the current tag, read at call time on the calling thread.
     */
    public static void sendMessageToCppOnlyUnity(int action, String data) {
        sendMessageToCppOnlyUnity(action, tag, data);
    }

    public static void sendMessageToCppOnlyUnity(int action, int callBack, String data) {
        // For H5 or native games the message is dropped without any signal.
        if (GameUtils.isUnityGame()) {
            LBLibraryAndroidUnity.android_callback(callBack, data, action);
        }
    }

    public static void sendMessageToCpp(int action, String data) {
        sendMessageToCpp(action, tag, data);
    }

    /**
     * Runs on the calling thread and is not posted. Unity is tested first, so a game reporting
     * both Unity and H5 goes through the Unity bridge. The message reaches the native cppcallback
     * only when neither flag is set.
     */
    public static void sendMessageToCpp(int action, int callBack, String data) {
        if (GameUtils.isUnityGame()) {
            LBLibraryAndroidUnity.android_callback(callBack, data, action);
        } else if (GameUtils.isH5Game()) {
            AndroidH5Game.evalString(callBack, data, action);
        } else {
            cppcallback(callBack, data, action);
        }
    }

    /**
     * Implemented in the native library through JNI, with arguments ordered tag, data, action
     * rather than the action, callBack, data order of sendMessageToCpp. The library must be loaded
     * before a native game sends anything, or the call throws UnsatisfiedLinkError.
     */
    public static native void cppcallback(int tag, String data, int action);

    /**
     * Native entry point declared for string queries; nothing in this class calls it.
     */
    public native static String javaActionRetString(int action, String iParam);
}
