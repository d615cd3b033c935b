/*
 * Requests and shows a Unity Ads interstitial. startRequestAd splits the config into an app id and
 * a placement id. It initialises the SDK through UnitySdkManager and loads the placement only once
 * init succeeds. Load and show callbacks are forwarded as the base adapter's notices. adLoaded is
 * the readiness flag: it is set by the first load success and cleared on a new load, on timeout,
 * on cache clearing while the Activity lives, and as soon as a show is posted.
 */
package com.jaltavik.adapters;

import android.app.Activity;
import android.content.Context;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import config.AdPlatConfig;
import config.AdzConfigEntry;
import listener.AdPlatformListener;
import settings.AdsSettings;
import utils.AdLogger;

public class UnityInterstitialAdapter extends BaseAdapter{
    public final static int JALTAVIK_ID = 642;
    /**
     * isLoaded reads this flag; it is true only between a load success and the next clear.
     */
    private boolean adLoaded = false;
    private String placementId = null;

    private IUnityAdsLoadListener mUnityLoadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String s) {
            log("onUnityAdsAdLoaded s "+s);
            // The guard makes repeated loaded callbacks report success only once until the flag is
            // cleared.
            if (!adLoaded){
                adLoaded = true;
                notifyRequestAdSuccess();
            }
        }

        @Override
        public void onUnityAdsFailedToLoad(String s, UnityAds.UnityAdsLoadError unityAdsLoadError, String message) {
            // The log shows the error enum name, but the failure reason passed on is the SDK
            // message.
            log("onUnityAdsFailedToLoad 广告 error :"+unityAdsLoadError.name());
            notifyRequestAdFail(message);
        }
    };
    private IUnityAdsShowListener mUnityShowListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String message) {
            log("onUnityAdsShowFailure error: "+message);
            // A show failure is reported with code 0 and then as a close, so the flow ends the
            // same way as after a normal dismissal.
            notifyShowAdError(0,message);
            notifyCloseAd();
        }

        @Override
        public void onUnityAdsShowStart(String s) {
            log("onUnityAdsShowStart  ");
            notifyShowAd();
        }

        @Override
        public void onUnityAdsShowClick(String s) {
            log("onUnityAdsShowClick  ");
            notifyClickAd();
        }

        @Override
        public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
            log("onUnityAdsShowComplete  ");
            // Every completion state is reported as a close.
            notifyCloseAd();
        }
    };

    public UnityInterstitialAdapter(Context ctx, AdPlatConfig platConfig, AdzConfigEntry adzConfigEntry, AdPlatformListener listener) {
        super(ctx, platConfig, adzConfigEntry, listener);

    }

    private void log(String message) {
        String logHead = jaltaVikConfig.platId+"------Unity Interstitial ";
        AdLogger.LogDByDebug(logHead +message);
    }

    @Override
    public int getShowOutTime(){
        // When UNITY_IS_SHOW_FLAG is false or unset, the show timeout is fixed at 60000 ms (60 s);
        // otherwise the base value applies.
        if (!AdsSettings.getInstance().getBoolean("UNITY_IS_SHOW_FLAG", false)) {
            log("getShowOutTime unity set 60 s");
            return 60000;
        }

        return super.getShowOutTime();
    }

    @Override
    public boolean isLoaded() {
        log("isLoaded "+adLoaded);
        return adLoaded;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // The flag is cleared only while the Activity is not finishing; ctx must be an Activity.
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            adLoaded = false;
        }
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut 请求超时");
        // A timeout drops readiness before finish() ends the request.
        adLoaded = false;
        finish();
    }

    @Override
    public boolean startRequestAd() {
        String[] pidstr = jaltaVikConfig.adIdVals.split(",");
        // needs both the app id and the placement id
        if (pidstr.length < 2) return false;
        // Parts after the second are ignored.
        String strAppId = pidstr[0];
        placementId = pidstr[1];
        // true is returned at once, while the load starts only inside onInitSucceed; onInitFail
        // has no body, so a failed init sends no notice from here.
        UnitySdkManager.getInstance().initSDK(ctx, strAppId, new AdsInitHelper.SdkInitListener() {
            @Override
            public void onInitSucceed(Object initData) {
                log("广告开始请求 placementId:"+placementId);

                // Reset before loading so isLoaded stays false until this load's callback arrives.
                adLoaded = false;
                UnityAds.load(placementId, mUnityLoadListener);
            }

            @Override
            public void onInitFail(Object errorMsg) {

            }
        });
        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd 展示广告");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    log("startShowAd:"+placementId);
                    // Shows on the UI thread, reporting through mUnityShowListener.
                    UnityAds.show((Activity)ctx, placementId, mUnityShowListener);
                }
            });
            // Cleared right after posting the show, so isLoaded is false from that moment on and
            // the same load is not shown twice.
            adLoaded = false;
        }
    }
}
