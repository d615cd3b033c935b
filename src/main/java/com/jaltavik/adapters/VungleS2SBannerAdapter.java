/*
 * Runs a server-to-server bid and a banner load for a Vungle placement. preLoadBid starts the SDK
 * if needed, and otherwise builds a banner BidRequest carrying the bidding token. onBidResult
 * keeps the returned result and its payload as ad markup and reports the price, and
 * receiveBidResult passes the win and loss URLs on. startRequestAd builds a banner view and loads
 * it with that markup, its listener turns SDK events into notifications, startShowAd adds the view
 * on the UI thread, and onFinishClearCache tears it down.
 */
package com.jaltavik.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.vungle.ads.BannerAdListener;
import com.vungle.ads.BaseAd;
import com.vungle.ads.VungleAdSize;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleBannerView;
import com.vungle.ads.VungleError;

import java.util.Map;

import app.AppContextHolder;
import bid.BidRequest;
import bid.BidResult;
import common.StringUtils;
import config.AdEventListener;
import config.AdPlatSettings;
import params.AdBannerParams;
import util.AdLogger;


public class VungleS2SBannerAdapter extends BannerAdapterBase{


    public static final int JALTAVIK_S2S_ID=790;//平台id

    // 广告类实例化
    private VungleBannerView mBannerAd;
    /**
     * The latest bid result; its nurl and lurl are used when the auction outcome arrives, and null
     * there means no result was received.
     */
    private BidResult bidResult;
    /**
     * Set from the second adIdVals part in preLoadBid and used when the banner view is created.
     */
    private String placementId = null;
    private String adMarkup;

    public VungleS2SBannerAdapter(ViewGroup rootView, Context context, AdPlatSettings settings, AdEventListener adEventListener, AdBannerParams adRequestParams) {
        super(rootView, context, settings, adEventListener, adRequestParams);
    }

    @Override
    public void onBidResult(BidResult bidResult){
        log( " onBidResult");
        this.bidResult = bidResult;
        // The payload is the ad markup later passed to load(); a null bidResult throws here.
        adMarkup = bidResult.getPayLoad();
        notifyBidPrice(bidResult.getPrice());
    }

    @Override
    public void onFinishClearCache() {
        log( " onFinishClearCache");
        log( " rootView:" + rootView);
        //清理广告
        if(mBannerAd != null) {
            // The view is detached from the root before finishAd, and the listener is cleared so
            // that no late event reaches this adapter.
            if(rootView != null) rootView.removeView(mBannerAd);
            mBannerAd.finishAd();
            mBannerAd.setAdListener(null);
            mBannerAd = null;
        }
    }


    @Override
    public BidRequest preLoadBid() {
        //准备bid请求，所需参数应该尽可能在初始化中获取，如果没有，则进行相关初始化
        log( " preLoadBid:" + jaltaVikConfig.adIdVals);
        // adIdVals is comma-separated with the app id first and the placement second, e.g.
        // "app1,pl2"; fewer than two parts returns null and no bid is made.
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

        // The bidding token comes from the application context rather than ctx. The request
        // carries the fixed platform id 7 formatted by StringUtils, this adapter's platId as the
        // zone tag, the ad-zone code and type, and instl 0 for a banner.
        String token = VungleAds.getBiddingToken(AppContextHolder.getApplication().getApplicationContext());
        //已经初始化，发起bid请求
        return new BidRequest().setAppId(adIds[0])
                .setPlacementId(placementId)
                .setPlatId(StringUtils.formatId(7))
                .setAdzTag(StringUtils.formatId(jaltaVikConfig.platId))
                .setInstl(0) //广告请求格式：0 - banner ，1 - interstitial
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
     * Returns false only when there is no live activity, and true otherwise, with the load outcome
     * arriving through the listener. Each call replaces mBannerAd with a new view and loads the
     * markup stored by onBidResult.
     */
    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        //请在确保activity存在的情况下进行操作
        if(ctx == null || ((Activity)ctx).isFinishing()) return false;
        mBannerAd = new VungleBannerView(ctx,placementId,VungleAdSize.BANNER);
        mBannerAd.setAdListener(new  BannerAdListener() {
            @Override
            public void onAdClicked(@NonNull BaseAd baseAd) {
                log( "onAdClicked ");
                //Ad Clicked
                VungleS2SBannerAdapter.this.notifyClickAd();

            }

            @Override
            public void onAdEnd(@NonNull BaseAd baseAd) {
                log( "onAdEnd ");
                //Ad removed from view
                VungleS2SBannerAdapter.this.notifyCloseAd();
            }

            @Override
            public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
                log( "onAdFailedToLoad " + vungleError.getErrorMessage());
                //Ad failed to load
                VungleS2SBannerAdapter.this.notifyRequestAdFail(vungleError.getErrorMessage());
            }

            // A play failure is reported with the SDK's code and message and then also closes the
            // ad.
            @Override
            public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
                log( "onAdFailedToPlay " + vungleError.getErrorMessage());
                //Ad failed to play
                VungleS2SBannerAdapter.this.notifyShowAdError(vungleError.getCode(),vungleError.getErrorMessage());
                VungleS2SBannerAdapter.this.notifyCloseAd();
            }

            @Override
            public void onAdImpression(@NonNull BaseAd baseAd) {
                log( "onAdImpression ");
                //Ad displayed and impression counted
                VungleS2SBannerAdapter.this.notifyShowAd();
            }

            @Override
            public void onAdLeftApplication(@NonNull BaseAd baseAd) {
                //EMPTY Callback for when ad incites click away from application
            }

            // The creative id falls back to an empty string when baseAd is null.
            @Override
            public void onAdLoaded(@NonNull BaseAd baseAd) {
                log( "onAdLoaded ");
                //Ad loaded successfully
                VungleS2SBannerAdapter.this.notifyRequestAdSuccess();
                VungleS2SBannerAdapter.this.setCreativeId(baseAd != null?baseAd.getCreativeId():"");
            }

            @Override
            public void onAdStart(@NonNull BaseAd baseAd) {
                //EMPTY Callback
            }
        });

        mBannerAd.load(adMarkup);
        return true;
    }

    /**
     * Adds the view whenever one has been created since the last clear; whether it finished
     * loading is not checked here.
     */
    @Override
    public void startShowAd() {
        log( " startShowAd ");
        if(ctx == null || ((Activity)ctx).isFinishing()) return;
        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mBannerAd != null) addAdView(mBannerAd);
            }
        });
    }
	
    /**
     * Prefixes each debug message with the platform id.
     */
    private void log(String msg){
        String TAG = jaltaVikConfig.platId + "------Vungle S2S Banner ";
        AdLogger.LogDByDebug(TAG + msg);
    }


}
