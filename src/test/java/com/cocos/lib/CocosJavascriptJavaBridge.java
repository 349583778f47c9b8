package com.cocos.lib;

import java.util.ArrayList;
import java.util.List;

/** The Cocos engine's JS bridge, as AndroidH5Game looks it up; keeps the scripts it is given. */
public class CocosJavascriptJavaBridge {

    /**
     * Static and shared across tests, and only ever appended to. Clear it in any test that checks
     * its contents.
     */
    public static final List<String> scripts = new ArrayList<>();

    public static void evalString(String script) {
        scripts.add(script);
    }
}
