/*
 * Builds and initializes one shared AppLovin SDK instance, and routes interstitial dialog events
 * to per-zone listeners. Ad unit ids are collected first, through addAdUnitId and from union-type
 * configs. They are read into the SDK settings only the first time getApplovinSdk runs, so ids
 * added after that never reach the SDK. initPlatforSDK reports start and success events, applies
 * EEA consent and the family-project age flag once init completes, and then signals OnInitSuccess.
 * canInit decides whether init may happen at startup or at first request, from the age value and a
 * config value read once.
 */
package com.jaltavik.adapters;

import android.content.Context;
import android.text.TextUtils;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.common.common.utils.DevicesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import appbase.AppContextHolder;
import appbase.ConfigReader;
import configs.AdzConfigItem;
import constants.AdsTypeConstants;
import helpers.PrivacyConsentManager;
import helpers.UserAgeConfig;
import managers.AdzConfigManager;
import stats.EventReporter;

public class ApplovinInitManager extends AdsInitHelper {
    public static ApplovinInitManager instance;
    /**
     * Callbacks for one interstitial zone; the shared dialog's listeners look them up by the ad's
     * zone id.
     */
    public static interface ShowListener{
        void adClicked(AppLovinAd appLovinAd);
        void adDisplayed(AppLovinAd appLovinAd);
        void adHidden(AppLovinAd appLovinAd);
    }
    private ApplovinInitManager(){
        TAG = "ApplovinInitManager ";
    }
    /**
     * Unit ids handed to AppLovinSdkSettings when the SDK is first built; a contains check before
     * each add keeps entries unique.
     */
    public List<String> maxAdUnitIds = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Ids joined into the disable_b2b_ad_unit_ids extra parameter; filled only for plat id 760
     * video or interstitial configs that carry the max_self_cache custom param.
     */
    public List<String> disableUnitIds = Collections.synchronizedList(new ArrayList<String>());
    private int intersConfig;
    private int videoConfig;
    public static ApplovinInitManager getInstance(){
        if(instance == null){
            synchronized (ApplovinInitManager.class){
                if(instance==null){
                    instance = new ApplovinInitManager();
                }
            }
        }
        return instance;
    }
    public AppLovinSdk appLovinSdk = null;
    private AppLovinInterstitialAdDialog interstitialAdDialog;
    /**
     * Zone id to listener; addShowListener overwrites any earlier listener for the same zone.
     */
    private Map<String,ShowListener> mShowIntersMap = new HashMap<>();
    private static final String EVENT_INIT = "max_init_event";
    private static final String ATTRIBUTE_INIT_STATE = "action";
    private static final String ATTRIBUTE_INIT_TIME = "duration";
    /**
     * -1 means not yet read; canInit loads the value from UserAgeConfig on first use and keeps it
     * afterwards.
     */
    private int initTime = -1;
    private static final String CACHE_PARAM_KEY = "max_self_cache";
    /**
     * pos 1 is startup and pos 2 is request. Only initTime 1 or 2 restricts anything: age "0"
     * blocks startup but allows request, age "2" blocks both, and ages "3"/"4" are allowed under 1
     * but blocked under 2. Any other age or initTime allows init; e.g. initTime 2 with age "3"
     * returns false for both positions.
     */
    private boolean canInit(int pos){
        if(initTime == -1){
            initTime = UserAgeConfig.getMaxInitConfig();
        }
        String age = UserAgeConfig.getAgeValue();
        if(initTime == 1 || initTime == 2){
            switch (age){
                case "0":
                    return pos != 1;
                case "2":
                    return false;
                case "3":
                case "4":
                    return initTime != 2;
            }
        }
        return true;
    }
    public boolean InitAtRequest(){
        return canInit(2);
    }

    public boolean initAtStart() {
        return canInit(1);
    }

    /**
     * Only the four listed platform ids contribute. adIds must contain a comma and only its first
     * segment is kept, e.g. "abc,xyz" yields "abc"; a value with no comma adds nothing.
     */
    public void addAdUnitId(int platId, String adIds, AdzConfigItem aCfg){
        if(platId != 760 && platId != 859 && platId != 145 && platId != 242){
            return;
        }
        if(!TextUtils.isEmpty(adIds) && adIds.contains(",")){
            String adId = adIds.split(",")[0];
            if(!maxAdUnitIds.contains(adId)){
                maxAdUnitIds.add(adId);
            }
            boolean hasCache = aCfg.customParams.containsKey(CACHE_PARAM_KEY);
            if(platId == 760 && hasCache){
                int type = aCfg.adzType;
                if((type == AdsTypeConstants.ADS_TYPE_VIDEO || type == AdsTypeConstants.ADS_TYPE_INTERS)&& !disableUnitIds.contains(adId)){
                    disableUnitIds.add(adId);
                }
            }
        }
    }
    /**
     * Adds the whole adzUnionIdVals string of every config whose adzUnionType is 3, without
     * splitting on commas.
     */
    private void addMaxAdUnitId(){
        for(AdzConfigItem aCfg: AdzConfigManager.getInstance().adzConfigs.values()){
            if(aCfg.adzUnionType == 3){
                String ids = aCfg.adzUnionIdVals;
                if(!TextUtils.isEmpty(ids) && !maxAdUnitIds.contains(ids)){
                    maxAdUnitIds.add(ids);
                }
            }
        }
    }
    /**
     * Joins ids with commas, e.g. [a, b] becomes "a,b"; because the list holds no duplicates,
     * indexOf gives each id's position, so only the first id gets no leading comma.
     */
    private void disableAutoCache(AppLovinSdkSettings settings){
        StringBuilder idsBuilder = new StringBuilder("");
        for(String id : disableUnitIds){
            if(disableUnitIds.indexOf(id)!=0){
                idsBuilder.append(",");
            }
            idsBuilder.append(id);
        }
        String joinedIds = idsBuilder.toString();
        if(!TextUtils.isEmpty(joinedIds)){
            settings.setExtraParameter("disable_b2b_ad_unit_ids",joinedIds);
        }
    }
    /**
     * Built lazily once: the unit-id lists are read only on this first call, and the user
     * identifier from DevicesUtils is set at the same time.
     */
    public AppLovinSdk getApplovinSdk(Context ctx){
        if(appLovinSdk == null){
            AppLovinSdkSettings settings = new AppLovinSdkSettings(ctx);
            addMaxAdUnitId();
            if(maxAdUnitIds != null && maxAdUnitIds.size()>0){
                settings.setInitializationAdUnitIds(maxAdUnitIds);
            }
            if(disableUnitIds!=null && !disableUnitIds.isEmpty()){
              disableAutoCache(settings);
            }
            appLovinSdk = AppLovinSdk.getInstance(settings,ctx);
            String uid = DevicesUtils.getAppUserId(false);
            appLovinSdk.setUserIdentifier(uid);
        }
        return appLovinSdk;
    }
    /**
     * One dialog serves all zones; its callbacks find the ShowListener by the ad's zone id and
     * only log when none is registered.
     */
    public AppLovinInterstitialAdDialog getDialog(Context ctx){
        if(interstitialAdDialog == null){
            interstitialAdDialog = AppLovinInterstitialAd.create(getApplovinSdk(ctx),ctx);
            interstitialAdDialog.setAdClickListener(new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd ad) {
                    String adId = ad.getZoneId();
                    log("adClicked s : " + adId);
                    if (mShowIntersMap.containsKey(adId)&& mShowIntersMap.get(adId) != null) {
                        mShowIntersMap.get(adId).adClicked(ad);
                    }
                }
            });
            interstitialAdDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd ad) {
                    String adId = ad.getZoneId();
                    log("adDisplayed s : " + adId);
                    if (mShowIntersMap.containsKey(adId)&&mShowIntersMap.get(adId) != null) {
                        mShowIntersMap.get(adId).adDisplayed(ad);
                    }
                }

                @Override
                public void adHidden(AppLovinAd ad) {
                    String adId = ad.getZoneId();
                    log("adHidden s : " + adId);
                    if (mShowIntersMap.containsKey(adId)&&mShowIntersMap.get(adId)!= null) {
                        mShowIntersMap.get(adId).adHidden(ad);
                    }
                }
            });
        }
        return interstitialAdDialog;
    }

    public void addShowListener(String adId, ShowListener showListener){
        mShowIntersMap.put(adId,showListener);
    }

    @Override
    public void initPlatforSDK(final Context ctx) {
        // Ensures appLovinSdk is non-null before initializeSdk is called on it.
        getApplovinSdk(ctx);
        final long startTime = System.currentTimeMillis();
        // reportInitEvent leaves out a duration of 0, so the start event carries only the action.
        reportInitEvent("start", 0);
        appLovinSdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
                 @Override
                 public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {

                     long endTime = System.currentTimeMillis();
                     long duration = endTime - startTime;
                     reportInitEvent("success", duration);

                     // Consent is set only for EEA users; outside the EEA this callback does not
                     // touch the consent flag.
                     boolean isEEA = PrivacyConsentManager.getInstance().isLocationEea(ctx);
                     boolean isAllowGrantPI = PrivacyConsentManager.getInstance().isAllowPersonalAds(ctx);
                     if(isEEA){
                         if(isAllowGrantPI){
                             AppLovinPrivacySettings.setHasUserConsent(true, ctx);
                         }else {
                             AppLovinPrivacySettings.setHasUserConsent(false, ctx);
                         }
                     }
                     //儿童标记
                     if(ConfigReader.getBoolean("AdsFamilyProject", false)){//满足家庭项目需求，必须告知Applovin用户为儿童
                         AppLovinPrivacySettings.setIsAgeRestrictedUser(true,ctx);
                     }

                     OnInitSuccess(configuration);
                 }
             });
    }
    /**
     * Sends the action, plus the duration in milliseconds only when it is positive.
     */
    private void reportInitEvent(String initState, long duration) {
        HashMap<String,Object> hashMap = new HashMap<>(2);
        hashMap.put(ATTRIBUTE_INIT_STATE,initState);
        if(duration>0){
            hashMap.put(ATTRIBUTE_INIT_TIME,duration);
        }
        EventReporter.reportEvent(EVENT_INIT,hashMap,1);
    }

    public void setChildDirected(boolean childDirected, Context ctx) {
        // A null context skips the privacy call entirely.
        if (ctx != null) {
            AppLovinPrivacySettings.setIsAgeRestrictedUser(childDirected, ctx);
        }
    }

    @Override
    public void updatePrivacyStates() {
        // Uses the application context, so it can run without any activity.
        setChildDirected(UserAgeConfig.isAgeRestrictedUser(),AppContextHolder.getApplication());
    }

}
