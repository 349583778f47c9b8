// Stand-in for the ad network SDK (not served; it is outside this project): what a "dislike" choice on
// an ad offers.
package com.bytedance.sdk.openadsdk;

import java.util.List;

public class DislikeInfo {
    private final List<FilterWord> filterWords;
    private final PersonalizationPrompt personalizationPrompt;

    public DislikeInfo(List<FilterWord> filterWords, PersonalizationPrompt personalizationPrompt) {
        this.filterWords = filterWords;
        this.personalizationPrompt = personalizationPrompt;
    }

    public List<FilterWord> getFilterWords() {
        return filterWords;
    }

    public PersonalizationPrompt getPersonalizationPrompt() {
        return personalizationPrompt;
    }
}
