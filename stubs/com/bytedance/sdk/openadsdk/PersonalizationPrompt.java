// Stand-in for the ad network SDK (not served; it is outside this project): the entry that leads to the
// ad personalization setting.
package com.bytedance.sdk.openadsdk;

public class PersonalizationPrompt {
    private final String name;

    public PersonalizationPrompt(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
