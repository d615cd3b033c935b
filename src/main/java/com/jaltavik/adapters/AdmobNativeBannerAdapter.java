/*
 * Loads one AdMob native ad and turns it into a banner view. startRequestAd builds an AdLoader
 * from the configured ids and registers nativeAdLoadedListener for the ad content and adListener
 * for load errors, impressions and clicks. The loaded-ad callback rejects ads without a headline,
 * without a call-to-action text, with video content or without images. Otherwise it wires the ad
 * into a NativeAdView, builds a BannerAdView and renders it. Only a successful render fills
 * cacheBannerView and reports success. startShowAd then attaches that cached view on the UI
 * thread, so it has an effect only after a render has succeeded.
 */
package com.jaltavik.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import config.AdSettings;
import config.AdzConfigEntry;
import core.AdBannerParams;
import util.AdLogger;
import view.BannerAdView;

public class AdmobNativeBannerAdapter extends BannerAdapterBase {

    //平台id
    public final static int JALTAVIK_ID = 144;

    private BannerAdView nativeBannerView;
    private NativeAdView nativeAdView;
    /**
     * Filled only in onRenderSuccess; startShowAd shows this view, and onFinishClearCache clears
     * it.
     */
    private BannerAdView cacheBannerView;
    private NativeAd mNativeAd;
    /**
     * Reset to false on every accepted ad, so at most one click is reported per loaded ad even
     * when both onAdOpened and onAdClicked fire.
     */
    private boolean mHasBannerClick = false;

    /**
     * Built in startRequestAd from the first two configured id values and used both as the
     * AdLoader unit id and in the AdRequest.
     */
    private String mPid;

    /**
     * 构造
     */
    public AdmobNativeBannerAdapter(ViewGroup viewGroup, Context ctx, AdSettings settings, AdzConfigEntry adzConfig, AdBannerParams params) {
        super(viewGroup, ctx, settings, adzConfig, params);
    }

    /**
     * Drops both listener references, destroys the current native ad and forgets the cached banner
     * view, releasing what the last request produced.
     */
    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (nativeAdLoadedListener != null) {
            nativeAdLoadedListener = null;
        }
        if (adListener != null) {
            adListener = null;
        }
        if(mNativeAd != null) {
            mNativeAd.destroy();
        }
        if (cacheBannerView != null) {
            cacheBannerView = null;
        }
    }

    /**
     * Receives the native ad from the AdLoader built in startRequestAd. Each rejected ad is
     * destroyed before failure is reported, so it is not kept in mNativeAd.
     */
    private NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener = new NativeAd.OnNativeAdLoadedListener() {
        @Override
        public void onNativeAdLoaded(@NonNull NativeAd unifiedNativeAd) {
            log("onNativeAdLoaded");
            log("requestNativeAds unifiedNativeAd " + unifiedNativeAd);
            log("requestNativeAds unifiedNativeAd.getImages() " + unifiedNativeAd.getImages());
            log("requestNativeAds unifiedNativeAd.getHeadline() " + unifiedNativeAd.getHeadline());
            log("requestNativeAds unifiedNativeAd.getIcon() " + unifiedNativeAd.getIcon());
            log("requestNativeAds unifiedNativeAd.getCallToAction() " + unifiedNativeAd.getCallToAction());
            log("requestNativeAds unifiedNativeAd.getBody() " + unifiedNativeAd.getBody());

            // The checks run in order: headline, call to action, video, images. The first one that
            // fails ends the callback with a generic failure message.
            if (unifiedNativeAd.getHeadline() == null) {
                log("requestNativeAds unifiedNativeAd.getHeadline() is null");
                unifiedNativeAd.destroy();
                notifyRequestAdFail("onAdFailedToLoad");
                return;
            }
            if (unifiedNativeAd.getCallToAction() == null) {
                log("requestNativeAds unifiedNativeAd.getCallToAction() is null");
                unifiedNativeAd.destroy();
                notifyRequestAdFail("onAdFailedToLoad");
                return;
            }
            // Only static image ads are accepted; any media content that reports video is treated
            // as a load failure.
            if (unifiedNativeAd.getMediaContent() != null && unifiedNativeAd.getMediaContent().hasVideoContent()) {
                log("mediaView getMediaContent " + unifiedNativeAd.getMediaContent().hasVideoContent());
                unifiedNativeAd.destroy();
                notifyRequestAdFail("onAdFailedToLoad");
                return;
            }

            // The banner uses the first image as its main drawable, so an ad with a null or empty
            // image list cannot be rendered and is refused here.
            if (unifiedNativeAd.getImages() == null || unifiedNativeAd.getImages().size() == 0) {
                log("requestNativeAds unifiedNativeAd.getImages() is null");
                unifiedNativeAd.destroy();
                notifyRequestAdFail("onAdFailedToLoad");
                return;
            }

            log("requestNativeAds success");
            // Kept so that onFinishClearCache can destroy it later; the view wiring below reads
            // from this field.
            mNativeAd = unifiedNativeAd;
            // The response id is used as the creative id when the SDK supplies response info;
            // otherwise the creative id is left unset.
            ResponseInfo responseInfo = unifiedNativeAd.getResponseInfo();
            if (responseInfo != null) {
                String creativeId = responseInfo.getResponseId();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }
            mHasBannerClick = false;
            // ctx is treated as an Activity; no views are built once it is finishing.
            if (ctx != null && !((Activity) ctx).isFinishing()) {
                // Each asset view is registered with the NativeAdView before setNativeAd is
                // called, so the SDK knows which views belong to the ad.
                nativeAdView = new NativeAdView(ctx);
                //MediaView mediaView
                MediaView mediaView = new MediaView(ctx);
                mediaView.setMediaContent(mNativeAd.getMediaContent());
                nativeAdView.setMediaView(mediaView);

                //Title TextView
                TextView adTitleView = new TextView(ctx);
                nativeAdView.setHeadlineView(adTitleView);

                //desc TextView
                TextView adDescView = new TextView(ctx);
                nativeAdView.setBodyView(adDescView);


                TextView adActionView = new TextView(ctx);
                nativeAdView.setCallToActionView(adActionView);

                nativeAdView.setNativeAd(mNativeAd);
                if (ctx != null && !((Activity) ctx).isFinishing()) {
                    // The description falls back to the headline when the body is empty.
                    // images.get(0) is reachable because the image list was checked to be
                    // non-empty above.
                    nativeBannerView = new BannerAdView.BannerAdViewBuilder().setRenderType(1)
                            .setNativeAdLayout(nativeAdView)
                            .setMediaView(mediaView)
                            .setTitle(mNativeAd.getHeadline())
                            .setTitleView(adTitleView)
                            .setDesc(!TextUtils.isEmpty(mNativeAd.getBody()) ? mNativeAd.getBody() : mNativeAd.getHeadline())
                            .setDescView(adDescView)
                            .setCtaText(mNativeAd.getCallToAction())
                            .setActionView(adActionView)
                            .setMediaLayoutType(0)
                            .setFixType(2)
                            .setMainDrawable(mNativeAd.getImages().get(0).getDrawable())
                            .build(ctx);
                    // Success is reported only from the render callback, not from the load
                    // callback, so the caller hears about the ad once a displayable view exists.
                    nativeBannerView.render(new BannerAdView.BannerRenderListener() {
                        @Override
                        public void onRenderSuccess(BannerAdView adView) {
                            cacheBannerView = adView;
                            notifyRequestAdSuccess();
                        }

                        @Override
                        public void onRenderFail(String msg) {
                            log("render fail");
                            notifyRequestAdFail("onAdFailedToLoad");
                        }
                    });
                }
            }
        }
    };

    /**
     * 监听
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            log("onAdClosed");
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            log("FailedToLoad = " + loadAdError.getCode());
            notifyRequestAdFail("FailedToLoad = " + loadAdError.getCode());
        }

        @Override
        public void onAdLoaded() {
            log("onAdLoaded");
        }

        @Override
        public void onAdImpression() {
            log("onAdImpression");
            notifyShowAd();
        }

        @Override
        public void onAdOpened() {
            log("Opened");
            if (!mHasBannerClick) {
                mHasBannerClick = true;
                notifyClickAd();
            }
        }

        @Override
        public void onAdClicked() {
            log("onAdClicked");
            if (!mHasBannerClick) {
                mHasBannerClick = true;
                notifyClickAd();
            }
        }
    };


    private AdRequest getRequest(Context ctx) {
        return GoogleAdRequestFactory.getInstance().getRequest(ctx, null, mPid);
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        // For adIdVals "a,b,c" the split gives three values and mPid becomes "a,b". Fewer than two
        // values makes the request fail at once.
        String[] idVals = jaltaVikConfig.adIdVals.split(",");
        log("ids : " + idVals);
        if (idVals.length < 2)
            return false;
        mPid = idVals[0] + "," + idVals[1];
        log("pid : " + mPid);
        // An empty id or a missing or finishing Activity ends the request before any SDK call.
        if (TextUtils.isEmpty(mPid) || ctx == null || ((Activity) ctx).isFinishing())
            return false;
        // If the SDK is not yet initialized, this call only starts initialization and reports the
        // request as not started; a later request can go ahead once isInit returns true.
        if (!AdmobInitManager.getInstance().isInit()) {
            AdmobInitManager.getInstance().initSDK(ctx, "", null);
            return false;
        }
        log("start request");
        AdLoader.Builder builder = new AdLoader.Builder(ctx, mPid);

        // The options ask for landscape media, several images returned as drawables rather than
        // only as URLs, and the AdChoices mark in the top-left corner.
        builder.forNativeAd(nativeAdLoadedListener).withAdListener(adListener).withNativeAdOptions(new NativeAdOptions.Builder()
                .setReturnUrlsForImageAssets(false)
                .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                .setRequestMultipleImages(true)
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
                .build());

        AdLoader adLoader = builder.build();
        // The result arrives asynchronously through nativeAdLoadedListener or adListener;
        // returning true only means the request was sent.
        adLoader.loadAd(getRequest(ctx));
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing())
            return;
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cacheBannerView != null) {
                    addAdView(cacheBannerView);
                }
            }
        });
    }

    /**
     * Prefixes every message with the platform id and adapter label before handing it to the debug
     * logger.
     */
    private void log(String message) {
        String tag = jaltaVikConfig.platId + "------A4g Native Banner ";
        AdLogger.LogDByDebug(tag + message);
    }
}
