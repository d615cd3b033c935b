/*
 * Initializes the Fyber Marketplace SDK through a lazily created singleton and applies privacy
 * flags. When the SDK reports initialization, GDPR consent is set only for EEA users, from their
 * personal-ads consent. The status object is then passed to OnInitSuccess whatever its value.
 * updatePrivacyStates marks the audience as COPPA-applicable when the user is age-restricted.
 */
package com.jaltavik.adapters;

import android.content.Context;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener;

import helpers.PrivacyConsentManager;
import helpers.UserAgeConfig;

public class FyberInitManager extends AdsInitHelper {
    public static volatile FyberInitManager instance;
    private FyberInitManager(){
        TAG = "FyberInitManager ";
    }
    public static FyberInitManager getInstance(){
        if(instance == null){
            synchronized (FyberInitManager.class){
                if(instance==null){
                    instance = new FyberInitManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(final  Context ctx) {

        InneractiveAdManager.initialize(ctx,FIRSTID, new OnFyberMarketplaceInitializedListener() {
            @Override
            public void onFyberMarketplaceInitialized(FyberInitStatus fyberInitStatus) {

                boolean isEEA = PrivacyConsentManager.getInstance().isLocationEea(ctx);
                boolean isAllowGrantPI = PrivacyConsentManager.getInstance().isAllowPersonalAds(ctx);
                if(isEEA){
                    if(isAllowGrantPI){
                        InneractiveAdManager.setGdprConsent(true);
                    } else{
                        InneractiveAdManager.setGdprConsent(false);
                    }
                }

                OnInitSuccess(fyberInitStatus);
            }
        });
    }

    /**
     * Only true calls the SDK; false makes no call, so it does not clear a marking set earlier.
     */
    public void setChildDirected(boolean isChild){
        if(isChild){//当前流量包含可识别为儿童的受众
            InneractiveAdManager.currentAudienceAppliesToCoppa();
        }
    }

    @Override
    public void updatePrivacyStates() {
        setChildDirected(UserAgeConfig.isAgeRestrictedUser());
    }
}
