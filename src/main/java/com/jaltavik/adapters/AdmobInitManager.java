/*
 * Starts the Google Mobile Ads SDK through a lazily created singleton and sets the child-directed
 * request tag. initPlatforSDK checks a stored "admobInit" flag. When the flag is true, it reports
 * success at once. Otherwise it sets the flag, turns off mediation adapter start-up unless every
 * ad-zone config allows it, and reports success from the SDK's completion callback.
 * updatePrivacyStates maps the age-restricted user check onto the child-directed tag.
 */
package com.jaltavik.adapters;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import common.AdsSettings;
import config.AdzConfigItem;
import manager.AdzConfigManager;
import util.UserAgeConfig;

public class AdmobInitManager extends BaseSdkInitManager {

    public static AdmobInitManager instance;

    private AdmobInitManager(){ TAG="AdmobInitManager ";}

    public static AdmobInitManager getInstance()
    {
        if(instance == null)
        {
            synchronized(AdmobInitManager.class)
            {
                if(instance == null){
                    instance = new AdmobInitManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(Context context) {

        //已缓存初始化标记时直接回调成功
        if(AdsSettings.getInstance().getBoolean("admobInit",false)) {
            OnInitSuccess("");
            return;
        }
        // The flag is set before initialization reports back, so while it stays true any later
        // call takes the early-return path above and reports success with an empty string instead
        // of a status.
        AdsSettings.getInstance().setBoolean("admobInit",true);
        if(!admobMediationAutoInit()){
            MobileAds.disableMediationAdapterInitialization(context);
        }

        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                OnInitSuccess(initializationStatus);
            }
        });

    }

    /**
     * Returns false as soon as one config item has admobMediationAutoInit equal to 0, so values 1
     * and 0 give false; an empty config map gives true.
     */
    private boolean admobMediationAutoInit(){
        for (AdzConfigItem adzConfigItem : AdzConfigManager.getInstance().adzConfigs.values()) {
            if (0 == adzConfigItem.admobMediationAutoInit) {
                return false;
            }
        }
        return true;
    }

    public void setChildDirected(boolean state)
    {
        // Builds from the current request configuration, so other settings already on it are kept
        // and only the child-directed tag changes.
        RequestConfiguration.Builder builder=MobileAds.getRequestConfiguration().toBuilder();
        builder.setTagForChildDirectedTreatment(state?RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE:RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE);
        MobileAds.setRequestConfiguration(builder.build());
    }

    @Override
    public void updatePrivacyStates(){
        setChildDirected(UserAgeConfig.isAgeRestrictedUser());
    }

}
