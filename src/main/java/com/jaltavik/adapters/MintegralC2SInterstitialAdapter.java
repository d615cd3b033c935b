/*
 * Runs a client-side bid for a Mintegral interstitial and then loads and shows the ad that won.
 * preLoadBid clears the previous bid, reads the unit id, makes sure the SDK is initialized and
 * starts a BidManager bid. The BidManager reports a per-impression price through notifyBidPrice,
 * with 0.0 standing for no bid. receiveBidResult sends the win or loss notice for the stored bid.
 * startRequestAd then builds the interstitial handler on the UI thread and loads it from the bid
 * token. videoListener turns the SDK's load, show, click and close events into the base adapter's
 * notifications.
 */
package com.jaltavik.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import java.util.Map;

import bid.BidRequest;
import config.AdPlatConfig;
import config.AdzConfigEntry;
import core.AdContext;
import util.AdLogger;

public class MintegralC2SInterstitialAdapter extends BaseAdapter {

    //平台id
    public final static int JALTAVIK_C2S_ID = 326;

    /**
     * Set by preLoadBid and read later by startRequestAd when the handler is created, so
     * preLoadBid must run first.
     */
    public String mUnitid;
    private MBBidNewInterstitialHandler mbBidInterstitialVideoHandler;

    /**
     * Holds the successful bid between preLoadBid, receiveBidResult and startRequestAd; null means
     * there is no usable bid.
     */
    private BidResponsed responsed;

    public MintegralC2SInterstitialAdapter(Context ctx, AdPlatConfig platConfig, AdzConfigEntry adzConfig, AdContext adContext) {
        super(ctx, platConfig, adzConfig, adContext);
    }

    @Override
    public boolean isLoaded() {
        return mbBidInterstitialVideoHandler != null && mbBidInterstitialVideoHandler.isBidReady();
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (videoListener != null) {
            videoListener = null;
        }
        if (mbBidInterstitialVideoHandler != null) {
            mbBidInterstitialVideoHandler = null;
        }
    }

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid");
        // A new round drops the earlier bid, so a failed or empty bid leaves nothing to load.
        responsed = null;
        //获取接口传递参数
        //![2=unitId]
        String[] idVals = jaltaVikConfig.adIdVals.split(",");
        // The unit id is the third comma-separated value, so the config needs at least three
        // entries.
        if (idVals.length < 3) {
            return null;
        }
        mUnitid = idVals[2];

        if (!TextUtils.isEmpty(mUnitid)
                && ctx != null && !((Activity) ctx).isFinishing()) {
            //判断init状态
            if (!MintegralInitManager.getInstance().isInit()) {
                MintegralInitManager.getInstance().initSDK(ctx, jaltaVikConfig.adIdVals, null);
                return null;
            }
            BidManager bidManager = new BidManager("", mUnitid);
            bidManager.setBidListener(new BidListennning() {
                @Override
                public void onFailed(String s) {
                    log("onFailed msg " + s);
                    // A failed bid is reported as price 0.0, and responsed stays null from the
                    // reset above.
                    notifyBidPrice(0.0);
                }

                @Override
                public void onSuccessed(BidResponsed bidResponsed) {
                    log("onSuccessed bidResponsed " + bidResponsed);
                    // A response without a token or a price counts as no bid, because the token is
                    // needed for loadFromBid and the price for the auction.
                    if (bidResponsed == null || TextUtils.isEmpty(bidResponsed.getBidToken())
                            || TextUtils.isEmpty(bidResponsed.getPrice())) {
                        notifyBidPrice(0.0);
                        return;
                    }
                    String price = bidResponsed.getPrice();
                    // 返回的价格按千次计，换算为单次
                    final double bidPrice = Double.parseDouble(price) / 1000;
                    // The response is stored before the price is reported, so it is already in
                    // place when the auction result comes back.
                    responsed = bidResponsed;
                    notifyBidPrice(bidPrice);
                }
            });
            bidManager.bid();
            // An empty BidRequest tells the caller a bid is in progress; the price itself comes
            // later through notifyBidPrice.
            return new BidRequest();
        }
        return null;
    }
    @Override
    public void receiveBidResult(boolean isWin, double secondPrice, String realRequestId, Map<String, Object> extParams) {
        super.receiveBidResult(isWin, secondPrice, realRequestId, extParams);
        if (responsed == null) return;
        if (isWin){
            responsed.sendWinNotice(ctx);
        }else{
            responsed.sendLossNotice(ctx,BidLossCode.bidPriceNotHighest());
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mbBidInterstitialVideoHandler = new MBBidNewInterstitialHandler(ctx, "", mUnitid);
                mbBidInterstitialVideoHandler.setInterstitialVideoListener(videoListener);
                if (responsed != null) {
                    mbBidInterstitialVideoHandler.loadFromBid(responsed.getBidToken());
                }
            }
        });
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
                if (mbBidInterstitialVideoHandler != null && mbBidInterstitialVideoHandler.isBidReady()) {
                    mbBidInterstitialVideoHandler.showFromBid();
                }
            }
        });
    }

    @Override
    public boolean isPreLoadBid() {
        return true;
    }

    private NewInterstitialListener videoListener = new NewInterstitialListener() {
        @Override
        public void onLoadCampaignSuccess(MBridgeIds mBridgeIds) {
            log("onLoadCampaignSuccess:" + mBridgeIds);
        }

        @Override
        public void onResourceLoadSuccess(MBridgeIds mBridgeIds) {
            log("onResourceLoadSuccess 请求成功" + mBridgeIds);
            if (mbBidInterstitialVideoHandler != null && mbBidInterstitialVideoHandler.isBidReady()) {
                String creativeId = mbBidInterstitialVideoHandler.getRequestId();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail("虽然返回成功，实际失败");
            }
        }

        @Override
        public void onResourceLoadFail(MBridgeIds mBridgeIds, String errorCode) {
            log("id: " + mBridgeIds + "onResourceLoadFail 请求失败 errorCode :" + errorCode);
            notifyRequestAdFail(errorCode);
        }

        @Override
        public void onAdShow(MBridgeIds mBridgeIds) {
            log("id: " + mBridgeIds + " onAdShow 展示广告");
            notifyShowAd();
        }

        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log(" onAdClose 广播广告 " + mBridgeIds);
            notifyCloseAd();
        }

        @Override
        public void onShowFail(MBridgeIds mBridgeIds, String errorCode) {
            log("id: " + mBridgeIds + " onShowFail 展示失败" + errorCode);
            notifyShowAdError(0, errorCode);
            notifyCloseAd();
        }

        @Override
        public void onAdClicked(MBridgeIds mBridgeIds) {
            log(" onAdClicked 点击广告" + mBridgeIds);
            notifyClickAd();
        }

        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            log(" onVideoComplete 视频播放完成" + mBridgeIds);
        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            log(" ==onEndcardShow==" + mBridgeIds);
        }

        @Override
        public void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log(" ==onAdCloseWithNIReward==  MBridgeIds :" + mBridgeIds);
        }
    };

    private void log(String message) {
        // Prefixes every message with the platform id and adapter label before handing it to the
        // debug logger.
        String tag = jaltaVikConfig.platId + "------Mintegral C2S Inters ";
        AdLogger.LogDByDebug(tag + message);
    }
}
