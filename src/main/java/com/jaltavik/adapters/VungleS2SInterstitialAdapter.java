/*
 * Runs a server-to-server bid and an interstitial load for a Vungle placement. preLoadBid starts
 * the SDK if needed, and otherwise builds an interstitial BidRequest with the bidding token.
 * onBidResult keeps the result and its payload as markup and reports the price, and
 * receiveBidResult forwards the win and loss URLs. startRequestAd creates the ad with a default
 * AdConfig and loads that markup, the shared listener turns SDK events into notifications, and
 * startShowAd plays the ad on the UI thread once it can play.
 */
package com.jaltavik.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.InterstitialAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;

import java.util.Map;

import app.AppContextHolder;
import bid.BidRequest;
import bid.BidResult;
import common.StringUtils;
import config.AdEventListener;
import config.AdSlotConfig;
import params.AdInterstitialParams;
import util.AdLogger;

public class VungleS2SInterstitialAdapter extends BaseInterstitialAdapter{
    /**
     * Appended after the platform id in every debug message.
     */
    private static final String TAG = "------Vungle S2S HotSplashAdapter ";
    public static final int JALTAVIK_S2S_ID=790;//平台id

    /**
     * Null until onBidResult runs; receiveBidResult then skips the URL notice.
     */
    private BidResult bidResult;
    private String placementId = null;

    // 广告类实例化,插屏视频广告
    private InterstitialAd mInterstitialAd;	
    private String adMarkup;

    public VungleS2SInterstitialAdapter(ViewGroup rootView, Context context, AdSlotConfig settings, AdEventListener adEventListener, AdInterstitialParams adRequestParams) {
        super(rootView, context, settings, adEventListener, adRequestParams);
    }

    /**
     * 广告成功失败监听
     */
    private InterstitialAdListener mInterstitialAdListener = new InterstitialAdListener() {
        // Every InterstitialAd made by startRequestAd uses this one listener, so each event is
        // forwarded to this adapter's notifications.
        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            log("onAdClicked ");
            //Ad Clicked
            notifyClickAd();
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            log("onAdEnd ");
            //Ad removed from view
            notifyCloseAd();
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            //Ad failed to load
            log("onAdFailedToLoad " + vungleError.getErrorMessage());
            notifyRequestAdFail(vungleError.getErrorMessage());
        }

        // A play failure reports the SDK's code and message and then also closes the ad.
        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            //Ad failed to play
            log("onAdFailedToPlay:" + vungleError.getErrorMessage());
            notifyShowAdError(vungleError.getCode(),vungleError.getErrorMessage());
            notifyCloseAd();
        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            //Ad displayed and impression counted
            log("onAdImpression ");
            notifyShowAd();
        }

        // The creative id is set before success is reported, falling back to an empty string when
        // baseAd is null.
        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            //Ad loaded successfully
            log("onAdLoaded");
            VungleS2SInterstitialAdapter.this.setCreativeId(baseAd != null?baseAd.getCreativeId():"");
            notifyRequestAdSuccess();
        }
        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {
            //EMPTY Callback for when ad incites click away from application
        }
        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {
            //EMPTY Callback
        }
    };

    @Override
    public void onBidResult(BidResult bidResult){
        log( " onBidResult");
        this.bidResult = bidResult;
        // A null bidResult throws here; the payload is used later as load markup.
        adMarkup = bidResult.getPayLoad();
        notifyBidPrice(bidResult.getPrice());
    }

    @Override
    public void onFinishClearCache() {
        log( " onFinishClearCache");
        // Only the listener is detached and the reference dropped; a later startRequestAd creates
        // a new ad object.
        if(mInterstitialAd != null) {
            mInterstitialAd.setAdListener(null);
            mInterstitialAd = null;
        }
    }

    @Override
    public BidRequest preLoadBid() {
        //准备bid请求，所需参数应该尽可能在初始化中获取，如果没有，则进行相关初始化
        log( " preLoadBid:" + jaltaVikConfig.adIdVals);
        // adIdVals is comma-separated with the app id first and the placement second; fewer than
        // two parts returns null and no bid is made.
        String[] adIds = jaltaVikConfig.adIdVals.split(",");
        if(adIds.length < 2 ) return null;
        placementId = adIds[1];


        //没有初始化，先初始化
        if(!VungleSdkManager.getInstance().isInit()) {
            // Starts the SDK with the app id and skips this round with null; a later call bids
            // once initialization is done.
            VungleSdkManager.getInstance().initSDK(ctx, adIds[0], null);
            log( " vungle s2s not init");
            return null;
        }

        // The token comes from the application context. The request carries the fixed platform id
        // 7 formatted by StringUtils, the platId as the zone tag, the ad-zone code and type, and
        // instl 1 for an interstitial.
        String token = VungleAds.getBiddingToken(AppContextHolder.getApplication().getApplicationContext());
        //已经初始化，发起bid请求
        return new BidRequest().setAppId(adIds[0])
                .setPlacementId(placementId)
                .setPlatId(StringUtils.formatId(7))
                .setAdzTag(StringUtils.formatId(jaltaVikConfig.platId))
                .setInstl(1) //广告请求格式：0 - banner ，1 - interstitial
                .setToken(token)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
    }

    @Override
    public void receiveBidResult(boolean isWin, double secondPrice, String realRequestId, Map<String , Object> extParams) {
        super.receiveBidResult(isWin, secondPrice, realRequestId, extParams);
        // Without a stored bid result there are no URLs to report, so only the parent's handling
        // runs.
        if(this.bidResult == null) return;

        notifyDisplayWinner(isWin,bidResult.getNurl(), bidResult.getLurl(),  secondPrice, realRequestId);
    }

    /**
     * Makes no activity check here: ctx goes straight to the new ad, the markup from onBidResult
     * is loaded, and the outcome comes back through the listener.
     */
    @Override
    public boolean startRequestAd() {
        log("广告开始"+" "+" placementId:"+placementId);
        mInterstitialAd = new InterstitialAd(ctx, placementId, new AdConfig());
        mInterstitialAd.setAdListener(mInterstitialAdListener);
        mInterstitialAd.load(adMarkup);
        return true;//true:事件成功返回，接下来请客户处理各种事件后的逻辑,false:事件失败返回，接下来系统执行失败后逻辑
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if(ctx == null || ((Activity)ctx).isFinishing()) return;

        ((Activity) ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // isLoaded requires an ad that can play, so a call before loading finishes or
                // after a clear does nothing.
                if(isLoaded()){
                        mInterstitialAd.play(ctx);
                }
            }
        });
    }

    /**
     * Only logs the timeout; the ad and bid state are left unchanged.
     */
    @Override
    public void requestTimeOut() {
        //请求超时
        log(" requestTimeOut");
    }

    @Override
    public boolean isLoaded() {
        //判断加载是否准备成功
       return mInterstitialAd != null && mInterstitialAd.canPlayAd();
    }

    /**
     * Prefixes each debug message with the platform id and TAG.
     */
    private void log(String msg){
        AdLogger.LogDByDebug(jaltaVikConfig.platId +TAG  +msg);
    }
}
