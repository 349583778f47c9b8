/*
 * Keeps one lazily created registry of IModule instances, keyed by each class's simple name, so
 * each module class is built once through its no-argument constructor and then reused. Lookups by
 * fully qualified class name load the class and defer to the lookup by Class object. The provider
 * also holds the current Activity and MyApplication, which modules read through the getters.
 * sortModulesMap rebuilds the store as an insertion-ordered map, so that getGameModules lists
 * modules from highest to lowest ModulePriority value.
 */
package com.fenvabex.modules;

import android.app.Activity;
import android.util.Log;

import com.fenvabex.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏模块提供者
 */
public class ModuleProvider {

    /**
     * Starts as a HashMap with no defined iteration order; sortModulesMap replaces it with a
     * LinkedHashMap whose order follows priority.
     */
    private Map<String, IModule> mGameModuleStore = new HashMap<>();

    private static ModuleProvider sInstance;

    public Activity activity;

    public MyApplication application;

    private ModuleProvider() {

    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static ModuleProvider get() {

        if (sInstance == null) {
            sInstance = new ModuleProvider();
        }

        return sInstance;
    }

    public IModule getGameModule(String gameModuleClassStr) {

        try {
            Class<? extends IModule> gameModuleClass = (Class<? extends IModule>) Class.forName(gameModuleClassStr);
            return getGameModule(gameModuleClass);
        } catch (ClassNotFoundException e) {
            // Only a missing class is wrapped here; failures while building the instance are
            // wrapped by the Class overload.
            throw new RuntimeException("Generate game module instance failed.", e);
        }
    }

    /**
     * Returns the cached instance if one is stored under the simple name; otherwise it builds one
     * with newInstance, caches it and returns it, so a failed construction leaves nothing cached.
     */
    public <T extends IModule> T getGameModule(Class<T> gameModuleClass) {

        String className = gameModuleClass.getSimpleName();

        IModule module = mGameModuleStore.get(className);
        if (module != null) {
            return (T) module;
        }

        try {
            IModule newModule = gameModuleClass.newInstance();
            mGameModuleStore.put(className, newModule);
            return (T) newModule;
        } catch (Exception e) {
            throw new RuntimeException("Generate game module instance failed.", e);
        }
    }

    public List<IModule> getGameModules() {

        // Returns a copy whose order is the map's current order, which is priority order only
        // after sortModulesMap has run.
        return new ArrayList<>(mGameModuleStore.values());
    }

    public void recycle() {

        // Drops every cached module, so the next lookup builds fresh instances; application is
        // left as it is.
        mGameModuleStore.clear();

        activity = null;
    }

    public Activity getActivity() {

        return activity;
    }

    public MyApplication getApplication() {

        return application;
    }

    public void sortModulesMap() {

        if (mGameModuleStore.isEmpty()) {
            return;
        }

        List<Map.Entry<String, IModule>> modules = new ArrayList<>(mGameModuleStore.entrySet());
        // Sorts by ModulePriority value, highest first, and treats unannotated classes as 0;
        // MoreGameModule at 999 therefore comes before an unannotated module at 0, and the stable
        // sort keeps ties in their previous order.
        Collections.sort(modules, (o1, o2) -> {

            int priority1 = 0;
            ModulePriority priorityAnnotation = o1.getValue().getClass().getAnnotation(ModulePriority.class);
            if (priorityAnnotation != null) {
                priority1 = priorityAnnotation.value();
            }

            int priority2 = 0;
            priorityAnnotation = o2.getValue().getClass().getAnnotation(ModulePriority.class);
            if (priorityAnnotation != null) {
                priority2 = priorityAnnotation.value();
            }
            return priority2 - priority1;
        });

        // Putting the sorted entries into a LinkedHashMap in sequence makes later iteration follow
        // that sequence.
        mGameModuleStore = new LinkedHashMap<>();

        Log.d("WJUtilsAndroid", "Print modules order. ");

        for (Map.Entry<String, IModule> module : modules) {
            Log.d("WJUtilsAndroid", "modules[" + modules.indexOf(module) + "][" + module.getKey() + "]");
            mGameModuleStore.put(module.getKey(), module.getValue());
        }
    }
}
