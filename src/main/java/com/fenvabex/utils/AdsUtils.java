/*
 * Static helpers used around ad display: forwarding to the game Activity launch, pinning a banner
 * to the top or bottom of a RelativeLayout parent, resolving resources by name, and building a
 * 9-patch drawable with its padding. It also locates the Activity's and the SDK's container views
 * and tests whether the current time or date falls inside configured ranges. The only state is the
 * two shared date formats, so calls can come in any order.
 */
package com.fenvabex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvabex.R;
import com.fenvabex.modules.ModuleProvider;

import java.lang.reflect.Array;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @apiNote 广告
 */
public final class AdsUtils {

    private AdsUtils() {
    }

    /**
     * 启动游戏的 Activity
     *
     * @param activity 当前 Activity
     * @deprecated 方法已弃用，请使用 {@link GameUtils#startAppActivity(Activity)} 代替
     */
    @Deprecated
    public static void startGameAppActivity(Activity activity) {
        GameUtils.startAppActivity(activity);
    }

    /**
     * 启动游戏的 Activity
     *
     * @param activity 当前 Activity
     * @param intent   未使用
     * @deprecated 方法已弃用，请使用 {@link GameUtils#startAppActivity(Activity)} 代替
     */
    @Deprecated
    public static void startGameAppActivity(Activity activity, Intent intent) {
        GameUtils.startAppActivity(activity);
    }

    /**
     * banner有参数(由策略来控制,数组类型, "x,y,lg")
     * @param args      参数
     * @param rootView  banner广告的view
     */
    public static void changeBannerTopOrBottomAlign(String args, View rootView) {
        // Only the third comma-separated field matters. For "0,0,-1" it is "-1", so the banner
        // goes to the bottom; with fewer than three fields or any other third value it goes to the
        // top.
        String[] groups = args.split(",");
        boolean isBottom = groups.length >= 3 && "-1".equals(groups[2]);
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Rules set by an earlier call stay on the same LayoutParams object, so each branch
            // clears the opposite rule with 0. Without this, a banner moved from top to bottom
            // would carry both alignments.
            if (!isBottom) {
                ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_PARENT_TOP);
                ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            } else {
                ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            }
        }
        // This also runs when the params are not RelativeLayout params; then nothing changed and
        // only a relayout is requested.
        rootView.requestLayout();
    }

    //    ==================== @RootContainerUtils START =======================

    /**
     * 根据resName查找资源标识
     */
    public static int findResIDByName(@NonNull Context context, @NonNull String resName, @NonNull String type) {
        // getIdentifier returns 0 when no resource of that name and type exists in this app's
        // package.
        return context.getResources().getIdentifier(resName, type, context.getPackageName());
    }

    /**
     * Name-based overload: it resolves the id in this app's package, then delegates, so an unknown
     * name ends in a null result.
     */
    @Nullable
    public static NinePatchDrawable res2NinePatchDrawable(Context context, String resName, String type) {
        return res2NinePatchDrawable(context, context.getResources().getIdentifier(resName, type, context.getPackageName()));
    }

    /**
     * 根据9.png得到NinePatchDrawable
     */
    @Nullable
    public static NinePatchDrawable res2NinePatchDrawable(Context context, int drawableId) {
        // decodeResource returns null for an id it cannot decode, such as 0 from a failed name
        // lookup; then there is no drawable.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
        if (bitmap == null) {
            return null;
        }
        byte[] chunk = bitmap.getNinePatchChunk();
        // Bitmaps decoded from ordinary images carry no 9-patch chunk, so this check fails, a
        // warning is logged and null is returned.
        if (NinePatch.isNinePatchChunk(chunk)) {
            Rect rect = new Rect();
            // The Rect is filled in place and then handed to the drawable as its padding.
            readPaddingFromChunk(chunk, rect);
            return new NinePatchDrawable(context.getResources(), bitmap, chunk, rect, null);
        } else {
            LogUtils.W("is not 9.png");
        }
        return null;
    }

    private static void readPaddingFromChunk(final byte[] chunk, final Rect padding) {
        padding.left = Array.getInt(chunk, 12);
        padding.right = Array.getInt(chunk, 16);
        padding.top = Array.getInt(chunk, 20);
        padding.bottom = Array.getInt(chunk, 24);
    }

    /**
     * 内容区域FrameLayout
     */
    public static FrameLayout getActivityRootViewGroup(Activity activity) {
        // Takes the first child of the window content view. The cast throws ClassCastException if
        // that child is not a FrameLayout, and getChildAt returns null when content has no
        // children.
        return (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content))
                                                        .getChildAt(0);
    }

    /**
     * 取得SDK的View容器框架
     * @return View容器框架
     */
    public static RelativeLayout getSDKViewFrame() {
        // Resolves against whatever Activity ModuleProvider returns at call time, so it gives null
        // when that Activity's layout has no sdk_frame view.
        return ModuleProvider.get().getActivity().findViewById(R.id.sdk_frame);
    }

//    ==================== @RootContainerUtils END =======================

    private static final DateFormat PERIOD_FORMAT = new SimpleDateFormat("HH:mm", Locale.ROOT);

    /**
     * 时间段判定
     *
     * @param period 例：1:00-6:00
     * @return 当前时间是否处于该时间段内
     */
    public static boolean matchPeriod(String period) {
        if (period == null) {
            return false;
        }
        // Ranges can be joined with '|', as in "1:00-6:00|20:00-22:00"; the first range that
        // contains the current time returns true.
        final String[] periodList = period.split("\\|");
        for (String next : periodList) {
            try {
                String[] duration = next.split("\\-");
                if (duration.length == 2) {
                    // Formatting now and parsing it back keeps only hours and minutes on the same
                    // base day as the parsed bounds, so the comparison ignores the date.
                    String now = PERIOD_FORMAT.format(new Date());
                    final Date nowDate = PERIOD_FORMAT.parse(now);
                    Date beginDate = PERIOD_FORMAT.parse(duration[0]);
                    Date endDate = PERIOD_FORMAT.parse(duration[1]);
                    // Both bounds are exclusive: at exactly 1:00, "1:00-6:00" does not match,
                    // while 1:01 does. A range whose end is earlier than its start, such as
                    // "22:00-2:00", never matches.
                    if (nowDate.after(beginDate) && nowDate.before(endDate)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                // A range that fails to parse is skipped and the loop goes on to the next one.
                e.printStackTrace();
            }
        }
        return false;
    }

    private static final DateFormat DAY_FORMAT = new SimpleDateFormat("yyyy/MM/dd", Locale.ROOT);

    /**
     * Tests whether today lies in a range written as "yyyy/MM/dd-yyyy/MM/dd", with both end days
     * included.
     */
    public static boolean matchDay(String dayTime) {
        if (dayTime == null) {
            return false;
        }
        // The split must give exactly two parts. A single day, or extra '-' characters, returns
        // false.
        String[] day = dayTime.split("\\-");
        if (day.length != 2) {
            return false;
        }
        try {
            // The format-and-parse round trip cuts today to midnight, so equals can match a bound
            // day exactly.
            String now = DAY_FORMAT.format(new Date());
            Date today = DAY_FORMAT.parse(now);
            Date beginDay = DAY_FORMAT.parse(day[0]);
            Date endDay = DAY_FORMAT.parse(day[1]);
            boolean onOrAfterBegin = today.equals(beginDay) || today.after(beginDay);
            boolean onOrBeforeEnd = today.equals(endDay) || today.before(endDay);

            return onOrAfterBegin && onOrBeforeEnd;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }
}
