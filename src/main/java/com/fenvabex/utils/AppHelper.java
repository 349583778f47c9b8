/*
 * Tracks living activities and applies the navigation-bar rule. init() registers lifecycle
 * callbacks that add each activity on creation and drop it on destruction. On resume, they hide
 * the navigation bar for activities whose class name was registered. Activities created before
 * init() runs are never tracked.
 */
package com.fenvabex.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 记录应用中存活的 Activity：可一次全部关闭；指定类名的 Activity（如广告页）恢复时隐藏导航栏
 */
public final class AppHelper {

    private static final List<Activity> sActivities = new ArrayList<>();
    private static final Set<String> sNeedHideNavigationBarClasses = new HashSet<>();

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                sActivities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Matches the exact fully qualified class name, so subclasses of a registered
                // class are not included; a name registered later takes effect at the next resume.
                if (sNeedHideNavigationBarClasses.contains(activity.getClass().getName())) {
                    GameUtils.hideWindowNavigationBar(activity.getWindow());
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                sActivities.remove(activity);
            }
        });
    }

    public static void addNeedHideNavigationBarClass(String... classNames) {
        sNeedHideNavigationBarClasses.addAll(Arrays.asList(classNames));
    }

    public static void finishAll() {
        // Iterates over a copy, so removals made by onActivityDestroyed cannot disturb the loop.
        for (Activity activity : new ArrayList<>(sActivities)) {
            activity.finish();
        }
    }
}
