/*
 * Loads and shows one InMobi banner through the shared banner adapter base. startRequestAd reads
 * an app id and a numeric placement id from the comma-separated config value. On the first call it
 * only starts SDK init. Once the SDK is ready, it builds the banner and a 320x50 dp container on
 * the UI thread and loads once, with auto refresh off. Listener callbacks turn SDK events into the
 * base class's success, failure, click, close and show notices. startShowAd attaches the container
 * later, and an impression that arrives before it is parked in a flag so the show notice is still
 * sent.
 */
package com.jaltavik.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.Map;

import config.AdPlatSettings;
import config.AdzConfigEntry;
import listener.AdBannerParams;
import utils.AdLogger;

/**
 * InMobi横幅广告
 */

public class InMobiBannerAdapter extends BannerAdapterBase {

    public final static int JALTAVIK_ID = 106;

    private Long mPid;
    private InMobiBanner mBanner;
    private RelativeLayout adContainer;
    /**
     * Set when an impression arrives before startShowAd, so startShowAd sends the show notice
     * itself; volatile so SDK callbacks and UI runnables see each other's writes.
     */
    private volatile boolean isNotifyShow = false;
    /**
     * Set by startShowAd; onAdImpression uses it to decide between notifying now and deferring to
     * startShowAd.
     */
    private volatile boolean startShowBannerAd = false;

    public InMobiBannerAdapter(ViewGroup viewGroup, Context context, AdPlatSettings jaltaVikSettings, AdzConfigEntry adzConfigEntry, AdBannerParams bannerParams) {
        super(viewGroup, context, jaltaVikSettings, adzConfigEntry, bannerParams);
    }

    /**
     * Cleared in onFinishClearCache, so any banner built after that gets no listener.
     */
    private BannerAdEventListener bannerAdListener = new BannerAdEventListener() {
        @Override
        public void onAdLoadSucceeded(InMobiBanner inMobiBanner, AdMetaInfo adMetaInfo) {
            // The creative id is recorded only when meta info is present, but success is reported
            // either way.
            if(adMetaInfo != null){
                String creativeID = adMetaInfo.getCreativeID();
                log("creativeId:"+creativeID);
                setCreativeId(creativeID);
            }
            log("onAdLoadSucceeded");
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
            log("onAdLoadFailed: " + inMobiAdRequestStatus.getMessage());
            notifyRequestAdFail(inMobiAdRequestStatus.getMessage());
        }

        @Override
        public void onAdDisplayed(InMobiBanner inMobiBanner) {
            log("onAdDisplayed");
        }


        @Override
        public void onAdDismissed(InMobiBanner inMobiBanner) {
            log("onAdDismissed");
            notifyCloseAd();
        }

        @Override
        public void onAdClicked(@NonNull InMobiBanner inMobiBanner, Map<Object, Object> map) {
            log("onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onAdImpression(@NonNull InMobiBanner inMobiBanner) {
            log("onAdImpression startShowBannerAd "+startShowBannerAd);
            // Example: if the impression comes before startShowAd, isNotifyShow becomes true and
            // startShowAd's runnable sends the show notice after attaching the container.
            if (startShowBannerAd){
                notifyShowAd();
            } else {
                isNotifyShow = true;
            }
        }


        @Override
        public void onUserLeftApplication(InMobiBanner inMobiBanner) {
            log("onUserLeftApplication");
        }

    };


    @Override
    public void onFinishClearCache() {
        // With the listener dropped, a later startRequestAd skips setListener, so that banner
        // reports nothing.
        if (bannerAdListener != null) {
            bannerAdListener = null;
        }
        if (adContainer != null) {
            // The banner is detached from its parent before it is destroyed.
            adContainer.removeAllViews();
            adContainer = null;
        }
        if (mBanner != null) {
            mBanner.destroy();
            mBanner = null;
        }
    }

    @Override
    public void onPause() {
        if (mBanner != null) {
            mBanner.pause();
        }
    }

    @Override
    public void onResume() {
        if (mBanner != null) {
            mBanner.resume();
        }
    }

    @Override
    public boolean startRequestAd() {
        // Expects "appId,placementId"; fewer than two parts falls through to false, and a
        // non-numeric second part makes Long.parseLong throw NumberFormatException.
        String pidStrings[] = jaltaVikConfig.adIdVals.split(",");
        if (pidStrings.length >= 2) {
            String strAppId = pidStrings[0];
            mPid = Long.parseLong(pidStrings[1]);
            log("pid : " + mPid);
            // parseLong either returns a value or throws, so in practice only the app id check can
            // fail here.
            if (!TextUtils.isEmpty(strAppId) && mPid != null) {
                // ctx must be an Activity; the cast would throw for any other Context.
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return false;
                }
                // The first request only starts SDK init and reports false; a later request after
                // init completes builds the banner.
                if (!InMobiSdkManager.getInstance().isInit()) {
                    InMobiSdkManager.getInstance().initSDK(ctx, strAppId, null);
                    return false;
                }
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBanner = new InMobiBanner(ctx, mPid);
                        // With auto refresh off, each request loads exactly one ad.
                        mBanner.setEnableAutoRefresh(false);
                        mBanner.setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF);
                        if (bannerAdListener != null) {
                            mBanner.setListener(bannerAdListener);
                        }

                        adContainer = new RelativeLayout(ctx);
                        // Fixed 320x50 dp size in pixels, e.g. density 2.0 gives 640x100 px.
                        final RelativeLayout.LayoutParams adLp = new RelativeLayout.LayoutParams(
                                dp2px(320), dp2px(50));
                        adLp.addRule(RelativeLayout.CENTER_IN_PARENT);
                        adContainer.setLayoutParams(adLp);
                        if (mBanner != null) {
                            adContainer.addView(mBanner, adLp);
                            if (mBanner != null) {
                                mBanner.load();
                            }
                        }
                    }
                });

                return true;
            }
        }
        return false;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd startShowBannerAd "+startShowBannerAd);
        // The flag is set before posting, so an impression arriving meanwhile is reported directly
        // by the listener.
        startShowBannerAd = true;
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //展示广告
                    if (adContainer != null) {
                        addAdView(adContainer);
                        if (isNotifyShow){
                            notifyShowAd();
                        }
                    }
                }
            });
        }
    }

    private int dp2px(int dp) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel, e.g. 50 dp at density 2.625 is 131.25 + 0.5 =
        // 131.75, which becomes 131.
        return (int) (dp * scale + 0.5f);
    }

    private void log(String message) {
        // Log lines are prefixed with the platform id from config.
        String logHead = jaltaVikConfig.platId+"------Inmobi Banner ";
        AdLogger.LogDByDebug(logHead +message);
    }

}
