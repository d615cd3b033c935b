/*
 * Adapter for platform id 141 that reports itself as a fast app and passes SDK start-up, with its
 * ad id and no callback, to the fast-app init manager.
 */
package com.jaltavik.adapters;

import android.app.Application;

public class FastAppAdsAdapter141 extends AdsSdkAdapterBase {

    public static final int[] PLAT_IDS = new int[]{141};

    @Override
    public int[] getPLAT_IDS(){
        return PLAT_IDS;
    }
    @Override
    public boolean isFastApp(){return true;}
    @Override
    public void initAdsSdk(Application app, String adIdVal) {
        FastAppSdkInitManager.getInstance().initSDK(app, adIdVal, null);
    }

}
