/*
 * Registers platform id 709 and forwards SDK setup and privacy updates to AdsSdkManager. Privacy
 * states are pushed only after that manager reports init, and init starts with no completion
 * listener.
 */
package com.jaltavik.adapters;

import android.app.Application;

public class PlatformAdsAdapter extends AdsSdkAdapterBase {
    public static final int[] PLAT_IDS = new int[]{
            709

    };

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public void updatePrivacyStates() {
        if (AdsSdkManager.getInstance().isInit()) {
            AdsSdkManager.getInstance().updatePrivacyStates();
        }
    }

    @Override
    public void initAdsSdk(Application application, String ids) {
        AdsSdkManager.getInstance().initSDK(application, ids, null);
    }
}
