/*
 * Wraps an InMobi banner for client-side bidding and shows it inside a fixed 320x50 dp centred
 * container. preLoadBid builds the banner and its container on the UI thread, attaches a listener
 * and starts a preload. The preload callbacks report a bid price, and preLoadBid itself returns an
 * empty BidResult at once. startRequestAd then loads the preloaded banner, and startShowAd moves
 * the container into rootView. The expected order is preLoadBid, then startRequestAd, then
 * startShowAd. Two volatile flags let the impression callback and startShowAd report the show
 * whichever of them runs first.
 */
package com.jaltavik.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.Map;

import bid.BidResult;
import config.AdEventListener;
import config.AdPlatSettings;
import logging.AdLogger;
import params.AdBannerParams;
import util.DensityUtil;

/**
 * inmobi banner
 */
public class InMobiC2SBannerAdapter extends BaseBannerAdapter {

    // 广告源 ID
    public static final int JALTAVIK_C2S_ID = 850;

    /**
     * Holds the banner view; startShowAd adds this container, not the banner itself, to rootView,
     * and returns early while it is null.
     */
    private RelativeLayout adContainer;
    private InMobiBanner bannerAd;
    /**
     * Set when the SDK reports an impression before startShowAd has run, so startShowAd can report
     * the show later.
     */
    private volatile boolean isNotifyShow = false;
    /**
     * Set on the caller's thread in startShowAd and read in the SDK impression callback, hence
     * volatile.
     */
    private volatile boolean startShowBannerAd = false;

    public InMobiC2SBannerAdapter(ViewGroup rootContainer, Context context, AdPlatSettings jaltaVikConfig, AdEventListener adListener, AdBannerParams bannerParams) {
        super(rootContainer, context, jaltaVikConfig, adListener, bannerParams);
    }

    private void log(String msg) {
        AdLogger.LogDByDebug(jaltaVikConfig.platId + "------Inmobi C2S Banner " + msg);
    }

    /**
     * Destroys the SDK banner and drops the container, so a later startShowAd does nothing until
     * preLoadBid builds new ones.
     */
    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (adContainer != null) {
            adContainer = null;
        }
    }

    /**
     * Forwards host lifecycle pauses and resumes to the banner, if one has been built.
     */
    @Override
    public void onPause() {
        log("onPause");
        if (bannerAd != null) {
            bannerAd.pause();
        }
    }

    @Override
    public void onResume() {
        log("onResume");
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }

    @Override
    public BidResult preLoadBid() {
        log(" preLoadBid");

        // ctx must be an Activity, because it is cast for isFinishing and runOnUiThread; a null
        // return means no bid this round.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }

        // adIdVals is expected as "appId,placementId"; for "abc,1234" the appId is "abc" and the
        // placement is 1234, and any further entries are ignored.
        String[] adIdArr = jaltaVikConfig.adIdVals.split(",");

        if (adIdArr.length < 2) {
            return null;
        }

        String appId = adIdArr[0];

        // Long.parseLong throws NumberFormatException if the second entry is not a whole number.
        Long mPid = Long.parseLong(adIdArr[1]);

        // When the SDK is not yet initialised, this call only starts initialisation and returns
        // null, so bidding can succeed only on a later call.
        if (!InMobiSdkManager.getInstance().isInit()) {
            InMobiSdkManager.getInstance().initSDK(ctx, appId, null);
            return null;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each preload replaces the previous banner and container with new ones.
                adContainer = null;

                bannerAd = new InMobiBanner(ctx, mPid);
                // With auto refresh off, the banner changes only through the explicit preload,
                // load and show calls.
                bannerAd.setEnableAutoRefresh(false);
                bannerAd.setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF);

                adContainer = new RelativeLayout(ctx);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DensityUtil.dip2px(ctx, 320), DensityUtil.dip2px(ctx, 50));
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);

                adContainer.addView(bannerAd, lp);

                bannerAd.setListener(new BannerAdEventListener() {
                    @Override
                    public void onAdDismissed(InMobiBanner inMobiBanner) {
                        log(" onAdDismissed ");
                        notifyCloseAd();
                    }

                    @Override
                    public void onAdDisplayed(InMobiBanner inMobiBanner) {
                        log(" onAdDisplayed ");
                    }

                    @Override
                    public void onAdFetchFailed(@NonNull InMobiBanner inMobiBanner, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
                        log(" onAdFetchFailed inMobiAdRequestStatus " + inMobiAdRequestStatus.getMessage());
                        // A failed fetch is reported as price 0, so the auction still gets an
                        // answer.
                        notifyBidPrice(0);
                    }

                    @Override
                    public void onAdClicked(@NonNull InMobiBanner inMobiBanner, Map<Object, Object> map) {
                        log(" onAdClicked ");
                        notifyClickAd();
                    }

                    @Override
                    public void onAdFetchSuccessful(@NonNull InMobiBanner inMobiBanner, @NonNull AdMetaInfo adMetaInfo) {
                        log(" onAdFetchSuccessful ");
                        // The SDK bid is divided by 1000 before it is passed to the auction as the
                        // price.
                        double price = adMetaInfo.getBid() / 1000;
                        log("inmobi auction success price " + price);
                        notifyBidPrice(price);
                    }

                    @Override
                    public void onAdImpression(@NonNull InMobiBanner inMobiBanner) {
                        log(" onAdImpression ");
                        // Reports the show now if startShowAd has already run; otherwise it leaves
                        // the report for startShowAd.
                        if (startShowBannerAd) {
                            notifyShowAd();
                        } else {
                            isNotifyShow = true;
                        }
                    }

                    @Override
                    public void onAdLoadFailed(@NonNull InMobiBanner inMobiBanner, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
                        log(" onAdLoadFailed ");
                        notifyRequestAdFail("");
                    }

                    @Override
                    public void onAdLoadSucceeded(@NonNull InMobiBanner inMobiBanner, @NonNull AdMetaInfo adMetaInfo) {
                        log(" onAdLoadSucceeded ");
                        String creativeId = adMetaInfo.getCreativeID();
                        log("creativeId:" + creativeId);
                        // The creative id is stored before the success notice, so it is set by the
                        // time listeners react to the success.
                        setCreativeId(creativeId);
                        notifyRequestAdSuccess();
                    }
                });

                log("banner preload ");

                if (bannerAd != null) {
                    bannerAd.getPreloadManager().preload();
                }
            }
        });
        // The price arrives later through notifyBidPrice from the fetch callbacks, not through
        // this returned object.
        return new BidResult();
    }

    /**
     * Needs bannerAd to have been created by the runnable that preLoadBid posts, because load()
     * completes that preload.
     */
    @Override
    public boolean startRequestAd() {
        log("广告开始");

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerAd.getPreloadManager().load();
            }
        });

        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        // Set before the ctx check, so impression callbacks from this point on report the show
        // directly.
        startShowBannerAd = true;
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams lp;
                lp = new RelativeLayout.LayoutParams(DensityUtil.dip2px(ctx, 320), DensityUtil.dip2px(ctx, 50));
                lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                if (rootView == null || adContainer == null) {
                    return;
                }
                // Clears whatever rootView held before, so only this container is shown.
                rootView.removeAllViews();
                rootView.addView(adContainer, lp);
                // Covers an impression that arrived before the container was attached.
                if (isNotifyShow) {
                    notifyShowAd();
                }
            }
        });
    }

    /**
     * Returns true, marking this adapter as one that gets its bid through preLoadBid.
     */
    @Override
    public boolean isPreLoadBid() {
        return true;
    }
}
