/*
 * Declares a fast-app SDK adapter that serves three platform ids and routes initialisation and
 * privacy updates to PlatformSdkManagerA.
 */
package com.jaltavik.adapters;

import android.app.Application;

public class MultiIdFastAdsAdapterA extends AdsSdkAdapterBase {
    public final static int[] PLAT_IDS = {664, 737, 854};

    @Override
    public boolean isFastApp(){
        return true;
    }

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }


    @Override
    public void initAdsSdk(Application application, String appId) {
        PlatformSdkManagerA.getInstance().initSDK(application,appId,null);
    }

    @Override
    public void updatePrivacyStates() {
        // Privacy states are forwarded only after SDK init; before that the call does nothing.
        if(PlatformSdkManagerA.getInstance().isInit()){
            PlatformSdkManagerA.getInstance().updatePrivacyStates();
        }
    }
}
