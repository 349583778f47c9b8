package com.fenvabex.changsjads;

import android.text.TextUtils;

/**
 * 广告位 id 校验：未配置的 id 为空或 "****"
 */
public final class Validator {

    public static boolean idIsValid(String id) {
        // False for null, "" and the placeholder "****". Any other string passes, blanks included.
        return !TextUtils.isEmpty(id) && !"****".equals(id);
    }
}
