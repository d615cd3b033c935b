/*
 * Serves Vungle interstitials through server-to-server bidding. preLoadBid reads the app id and
 * placement id from the config and starts SDK init, bidding nothing, if the SDK is not ready.
 * Otherwise it builds a BidRequest with the Vungle bidding token and an optional USD floor.
 * onBidResult keeps the returned markup, which startRequestAd loads into a new InterstitialAd.
 * receiveBidResult reports win or loss with the bid's nurl and lurl. The listener maps SDK events
 * onto the base adapter's notifications.
 */
package com.jaltavik.adapters;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.InterstitialAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;

import java.util.Map;

import appbase.AppContextHolder;
import bidding.BidRequest;
import bidding.BidResult;
import configs.AdPlatConfig;
import configs.AdzConfigEntry;
import helpers.AdsLogger;
import listeners.AdPlatformListener;
import textutils.StringUtils;

public class VungleS2SInterstitialAdapter2 extends BaseAdapter {
    public static final int JALTAVIK_S2S_ID = 790;
    /**
     * Set by preLoadBid and used by startRequestAd, so a bid must be prepared before a request.
     */
    private String placementId = null;
    /**
     * Payload from onBidResult, passed to load() as the ad markup.
     */
    private String adMarkup;

    public VungleS2SInterstitialAdapter2(Context ctx, AdPlatConfig pCfg, AdzConfigEntry adzConfig, AdPlatformListener listener) {
        super(ctx, pCfg, adzConfig, listener);
    }

    private void log(String msg) {
        String TAG = jaltaVikConfig.platId+"------Vungle S2S Interstitial ";//log输出
        AdsLogger.LogDByDebug(TAG + msg);
    }

    @Override
    public boolean isLoaded() {//广告是否有缓存
        return mInterstitialAd != null && mInterstitialAd.canPlayAd();
    }

    @Override
    public boolean startRequestAd() {//开始请求广告
        log("广告开始 ");
        // A new InterstitialAd is created on each request, replacing any earlier one.
        mInterstitialAd = new InterstitialAd(ctx,placementId,new AdConfig());
        mInterstitialAd.setAdListener(mInterstitialAdListener);
        mInterstitialAd.load(adMarkup);
        return true;
    }

    @Override
    public void onBidResult(BidResult result) {
        log(" onBidResult");
        bidResult = result;
        adMarkup = result.getPayLoad();
        notifyBidPrice(bidResult.getPrice());
    }

    @Override
    public void receiveBidResult(boolean isWin, double secondPrice, String realRequestId, Map<String,Object> extParams) {
        super.receiveBidResult(isWin, secondPrice, realRequestId, extParams);
        // Without a stored bid result no win or loss notice is sent; the base class still receives
        // the outcome.
        if(bidResult == null){
            return;
        }
        notifyDisplayWinner(isWin,bidResult.getNurl(),bidResult.getLurl(),secondPrice,realRequestId);
    }

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid:"+jaltaVikConfig.adIdVals);
        String[] adids = jaltaVikConfig.adIdVals.split(",");
        // Needs at least "appid,placementId"; fewer values return no bid.
        if(adids.length<2){
            return null;
        }
        String appid = adids[0];
        placementId = adids[1];
        // When the SDK is not ready, init is started and this round returns no bid; a later round
        // can bid once init has completed.
        if(!VungleInitManager.getInstance().isInit()){
            VungleInitManager.getInstance().initSDK(ctx,appid,null);
            log(" vungle s2s not init");
            return null;
        }
        String bidToken = VungleAds.getBiddingToken(AppContextHolder.getApplication().getApplicationContext());
        BidRequest bidRequest = new BidRequest()
                .setAppId(appid)
                .setPlacementId(placementId)
                .setPlatId(StringUtils.fromInt(7))
                .setAdzTag(StringUtils.fromInt(jaltaVikConfig.platId))
                .setInstl(1)
                .setToken(bidToken).setzKey(adzConfig.adzCode).setAdzType(adzConfig.adzType);

        // Floor fields are added only when the custom param is exactly "1"; the floor is the
        // configured ad price, in USD.
        boolean isFloorPrice = "1".equals(adzConfig.customParams.get("s2s_return_floor_price"));
        if(isFloorPrice){
            bidRequest.setS2s_return_floor_price(isFloorPrice);
            bidRequest.setBidFloor(getConfigAdPrice());
            bidRequest.setBidFloorCur("USD");
        }
        return bidRequest;

    }

    @Override
    public void requestTimeOut() {
        // Only logs; the loaded ad and the bid result are kept.
        log(" requestTimeOut");
    }

    @Override
    public void startShowAd() {//展示广告
        log(" startShowAd");
        // ctx must be an Activity, because the show is posted to its UI thread.
        if(ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isLoaded()){
                    mInterstitialAd.play(ctx);
                }
            }
        });



    }
    private BidResult bidResult;
    private InterstitialAd mInterstitialAd;
    private InterstitialAdListener mInterstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            log( "onAdClicked ");

            notifyClickAd();
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            log( "onAdEnd ");
            notifyCloseAd();
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            log( "onAdFailedToLoad " + vungleError.getErrorMessage());

            // The SDK's error text is only logged; the request fails with a fixed message.
            String message = "no ad";
            notifyRequestAdFail(message);
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            log( "onAdFailedToPlay " + vungleError.getErrorMessage());

            // A play failure reports the SDK code and message, then also reports a close.
            notifyShowAdError(vungleError.getCode(), vungleError.getErrorMessage());

            notifyCloseAd();
        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            log( "onAdImpression ");
            notifyShowAd();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {

        }

        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            log( "onAdLoaded ");
            setCreativeId(baseAd!=null?baseAd.getCreativeId():"");
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {

        }
    };

    @Override
    public void onFinishClearCache() {
        // Only logs; the ad object and the bid result stay referenced.
        log(" onFinishClearCache");
    }


}
