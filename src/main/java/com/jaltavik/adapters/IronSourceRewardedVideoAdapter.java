/*
 * Loads and shows an IronSource demand-only rewarded video for a single instance id.
 * startRequestAd reads the app key and the instance id from adIdVals. It initialises the SDK
 * through IronSourceManager and, once initialisation succeeds, starts a load with the listener
 * field. The listener maps each SDK callback onto the base class notify methods. isLoaded and
 * startShowAd both use the instance id that startRequestAd stores, so a request must come before
 * them.
 */
package com.jaltavik.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;

import config.AdEventListener;
import config.AdPlatConfig;
import logging.AdLogger;
import params.AdRequestParams;

/**
 * 激励视频广告
 */
public class IronSourceRewardedVideoAdapter extends BaseRewardVideoAdapter{

    /*
     *该广告源的id
     */
    public static final int JALTAVIK_ID = 647;
    /**
     * Set by startRequestAd; until then it is null for isLoaded and startShowAd.
     */
    private String mInstanceID;

    public IronSourceRewardedVideoAdapter(Context ctx, AdPlatConfig platConfig, AdEventListener adEventListener, AdRequestParams requestParams) {
        super(ctx, platConfig, adEventListener, requestParams);
    }

    private void log(String msg) {
        AdLogger.LogDByDebug(jaltaVikConfig.platId + "------Ironsource Video " + msg);
    }

    /**
     * Asks the SDK directly whether this instance has a video ready, rather than tracking load
     * callbacks.
     */
    @Override
    public boolean isLoaded() {
        return IronSource.isISDemandOnlyRewardedVideoAvailable(mInstanceID);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }

    /**
     * Forwards the host lifecycle to IronSource; ctx must be an Activity for the cast.
     */
    @Override
    public void onPause() {
        IronSource.onPause((Activity) ctx);
    }

    @Override
    public void onResume() {
        IronSource.onResume((Activity) ctx);
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
    }

    @Override
    public boolean startRequestAd() {

        // adIdVals is expected as "appKey,instanceId"; for "k1,inst7" the app key is "k1" and the
        // instance is "inst7".
        String[] adIdArr = jaltaVikConfig.adIdVals.split(",");

        if (adIdArr.length < 2) {
            return false;
        }

        String appId = adIdArr[0];
        // Stored before validation, so the field changes even when this call then returns false.
        mInstanceID = adIdArr[1];

        log("广告开始 pid : " + mInstanceID);

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(mInstanceID) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // In mediation mode this adapter declines the request and starts no load.
        if (IronSourceManager.getInstance().isMediationMode()) {
            return false;
        }

        // The load starts only from the init-success callback, so it never runs before the SDK is
        // ready.
        IronSourceManager.getInstance().initSDK(ctx, appId, new AdsInitHelper.SdkInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                IronSourceManager.getInstance().loadRewardedVideo(mInstanceID, listener);
            }

            @Override
            public void onInitFail(Object msg) {
            }
        });

        // true only means the request was started; success or failure arrives through the
        // listener.
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Availability is checked again on the UI thread; when no video is ready, nothing
                // is shown and nothing is reported.
                if (IronSource.isISDemandOnlyRewardedVideoAvailable(mInstanceID)) {
                    try {
                        IronSource.showISDemandOnlyRewardedVideo(mInstanceID);
                    } catch (Exception e) {
                        // Exceptions thrown by show are logged and not rethrown or reported.
                        log("show error:" + e.toString());
                    }
                }
            }
        });
    }


    /**
     * Passed to loadRewardedVideo; it turns IronSource callbacks into base class notifications.
     */
    public IronSourceManager.RewardedVideoListener listener = new IronSourceManager.RewardedVideoListener() {
        @Override
        public void onRewardedVideoAdOpened(String instanceId) {
            log("onRewardedVideoAdOpened:" + instanceId);
            notifyVideoStarted();
        }

        @Override
        public void onRewardedVideoAdClosed(String instanceId) {
            log("onRewardedVideoAdClosed:" + instanceId);
            notifyCloseVideoAd();
        }

        @Override
        public void onRewardedVideoAdLoadSuccess(String instanceId) {
            log("onRewardedVideoAdLoadSuccess:" + instanceId);
            notifyRequestAdSuccess();
        }

        @Override
        public void onRewardedVideoAdLoadFailed(String instanceId, IronSourceError ironSourceError) {
            log("onRewardedVideoAdLoadFailed:" + instanceId + " error:" + ironSourceError.getErrorMessage());
            notifyRequestAdFail(ironSourceError.getErrorMessage());

        }

        @Override
        public void onRewardedVideoAdShowFailed(String instanceId, IronSourceError ironSourceError) {
            log("onRewardedVideoAdShowFailed：:" + instanceId + " error:" + ironSourceError.getErrorMessage());
            // A show failure reports the error and then a close, so the caller sees the video
            // session end either way.
            notifyShowAdError(ironSourceError.getErrorCode(), ironSourceError.getErrorMessage());
            notifyCloseVideoAd();
        }

        @Override
        public void onRewardedVideoAdClicked(String instanceId) {
            log("onRewardedVideoAdClicked:" + instanceId);
            notifyClickAd();
        }

        // These two callbacks take no action here.
        @Override
        public void onAdFailedToLoad(int code, String message) {

        }

        @Override
        public void onAdFailedToShow(int code, String message) {

        }

        @Override
        public void onRewardedVideoAdRewarded(String instanceId) {
            log("onRewardedVideoAdRewarded:" + instanceId);
            // A reward reports completion first and then the reward, with an empty string as its
            // argument.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }
    };

}
