/*
 * Looks up a resource id at run time from a name and type, for example "icon" and "drawable", in
 * the application's own package.
 */
package com.fenvabex.utils;

import com.fenvabex.MyApplication;
import com.fenvabex.modules.ModuleProvider;

public final class ResourcesUtils {

    /**
     * @return 资源 id，不存在时为 0
     */
    public static int findIdByResName(String name, String type) {
        MyApplication application = ModuleProvider.get().getApplication();
        return application.getResources().getIdentifier(name, type, application.getPackageName());
    }
}
