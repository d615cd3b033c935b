/*
 * Declares a fast-app SDK adapter that serves four platform ids and initialises through
 * PlatformSdkManagerB, keeping the base privacy behaviour.
 */
package com.jaltavik.adapters;

import android.app.Application;

public class MultiIdFastAdsAdapterB extends AdsSdkAdapterBase{
    public final static int[] PLAT_IDS = {154, 224, 238, 239};

    @Override
    public boolean isFastApp(){
        return true;
    }
    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public void initAdsSdk(Application application, String appId)  {
        PlatformSdkManagerB.getInstance().initSDK(application, appId,null);
    }

}
