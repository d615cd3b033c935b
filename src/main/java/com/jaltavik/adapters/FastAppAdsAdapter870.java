/*
 * Adapter for platform id 870, reported as a fast app, that starts its SDK through the
 * privacy-aware init manager. Privacy updates are forwarded only after that manager reports it is
 * initialized; earlier calls are dropped.
 */
package com.jaltavik.adapters;

import android.app.Application;

public class FastAppAdsAdapter870 extends AdsSdkAdapterBase {
    public static final int[] PLAT_IDS = new int[]{870};

    @Override
    public int[] getPLAT_IDS(){
        return PLAT_IDS;
    }
    @Override
    public boolean isFastApp(){return  true;}
    @Override
    public void initAdsSdk(Application app, String adIdVal) {
        PrivacyAwareSdkInitManager.getInstance().initSDK(app, adIdVal, null);
    }

    @Override
    public void updatePrivacyStates(){
        PrivacyAwareSdkInitManager instance = PrivacyAwareSdkInitManager.getInstance();
        if( instance.isInit()) instance.updatePrivacyStates();
    }

}
