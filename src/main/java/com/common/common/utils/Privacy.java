package com.common.common.utils;

import app.core.ConstantReader;

/**
 * 隐私保护
 */
public class Privacy {

    /**
     * While the app's AdsConstant PRIVACY_RESTRICTED is true, device identifiers are not read.
     */
    public static class PrivacyGuard {
        /**
         * This is false until init runs, so reads made before init are not restricted.
         */
        private static volatile boolean restricted = false;

        public static void init() {
            // The setting is read once here. A later change to it needs another init.
            restricted = ConstantReader.getAdsBoolean("PRIVACY_RESTRICTED", false);
        }

        public static boolean isRestricted() {
            return restricted;
        }
    }
}
