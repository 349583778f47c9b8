/*
 * Reports whether the privacy policy was accepted, by asking PPManager.
 */
package com.fenvabex.statistics;

import com.fenvabex.privacypolicy.PPManager;

public class FenvabexTracking {

    /**
     * 用户是否已同意隐私政策
     */
    public static boolean privacyPolicyGranted() {
        return PPManager.alreadyAuthorized();
    }
}
