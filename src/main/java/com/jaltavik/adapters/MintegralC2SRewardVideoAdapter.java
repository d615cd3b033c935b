/*
 * Runs a client-side bid and a rewarded-video load for a Mintegral unit. preLoadBid reads the unit
 * id, starts the SDK if needed, and fires an asynchronous bid whose price comes back through
 * notifyBidPrice; a usable response is kept in responsed. receiveBidResult sends the win or loss
 * notice on that response. startRequestAd loads the video from its bid token on the UI thread, and
 * the shared listener turns SDK events into load, show, click, reward and close notifications. A
 * load starts only after a successful bid, a show only once the handler reports a ready bid, and
 * onFinishClearCache drops the handler so the next load builds a new one.
 */
package com.jaltavik.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.out.MBBidRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

import java.util.Map;

import bid.BidRequest;
import config.AdEventListener;
import config.AdPlatConfig;
import params.AdRequestParams;
import util.AdLogger;

public class MintegralC2SRewardVideoAdapter extends BaseVideoAdapter{

    public static final int JALTAVIK_C2S_ID=326;//平台id
    /**
     * Created on the UI thread by the first startRequestAd after a clear, and nulled by
     * onFinishClearCache; null means no handler exists yet.
     */
    private MBBidRewardVideoHandler mMTGRewardVideoHandler = null;
    public String mUnitid;
    private BidResponsed responsed;

    // 具体adapter继承实现
    public MintegralC2SRewardVideoAdapter(Context context, AdPlatConfig jaltavikConfig, AdEventListener adEventListener, AdRequestParams adRequestParams) {
        super(context, jaltavikConfig, adEventListener, adRequestParams);
    }
    /**
     * Shared by every handler this adapter creates; callbacks read mMTGRewardVideoHandler when
     * they fire, so they check whichever handler is current at that moment.
     */
    public RewardVideoListener mRewardVideoListener = new RewardVideoListener() {

        // A load callback alone is not trusted: success is reported only if the handler also says
        // the bid is ready, and its request id becomes the creative id; otherwise the load counts
        // as failed.
        @Override
        public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
            log("onVideoLoadSuccess:"+mBridgeIds.getUnitId());
            if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isBidReady()) {
                String creativeId = mMTGRewardVideoHandler.getRequestId();
                log("creativeId:"+creativeId);
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            }
            else {
                notifyRequestAdFail("虽然返回成功，实际失败，重新请求");
            }
        }

        // Only logged; readiness is reported through onVideoLoadSuccess.
        @Override
        public void onLoadSuccess(MBridgeIds mBridgeIds) {
            log("onLoadSuccess");
        }

        @Override
        public void onVideoLoadFail(MBridgeIds mBridgeIds, String message) {
            log("onVideoLoadFail errorMsg = " + message);
            notifyRequestAdFail("errorMsg = " + message);
        }

        @Override
        public void onAdShow(MBridgeIds mBridgeIds) {
            log("onAdShow");
            notifyVideoStarted();
        }

        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log("onAdClose");
            notifyCloseVideoAd();
        }

        // A failed show is reported with code 0 and is then also treated as a close.
        @Override
        public void onShowFail(MBridgeIds mBridgeIds, String message) {
            log("onShowFail");
            notifyShowAdError(0, message);
            notifyCloseVideoAd();
        }

        @Override
        public void onVideoAdClicked(MBridgeIds mBridgeIds) {
            log("onVideoAdClicked");
            notifyClickAd();
        }

        // The reward is granted on completion with an empty string argument, independent of the
        // RewardInfo delivered at close.
        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            log("onVideoComplete");
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            log("onEndcardShow");
        }
    };

    @Override
    public boolean isPreLoadBid(){
        return true;
    }

    @Override
    public BidRequest preLoadBid() {
        //准备bid请求，所需参数应该尽可能在初始化中获取，如果没有，则进行相关初始化
        log(" preLoadBid");
        // A new round drops the earlier bid, so a failed or empty bid leaves nothing to load.
        responsed = null;
        // adIdVals is comma-separated and needs at least three parts; the third is the unit id,
        // e.g. "a,b,u7" gives "u7", while "a,b" ends this round with null.
        String[] adIds = jaltaVikConfig.adIdVals.split(",");
        if(adIds.length<3) return null;
        mUnitid = adIds[2];
        // ctx is cast to Activity here, so a non-null ctx must be an Activity.
        if(TextUtils.isEmpty(mUnitid) || ctx == null || ((Activity)ctx).isFinishing()){
            return null;
        }
        //未初始化则先初始化
        if(!MintegralInitManager.getInstance().isInit()) {
            // Starts the SDK with the whole adIdVals string and skips this round; a later
            // preLoadBid bids once initialization is done.
            MintegralInitManager.getInstance().initSDK(ctx, jaltaVikConfig.adIdVals, null);
            return null;
        }
        //已经初始化，发起bid请求
        BidManager bidManager = new BidManager("",mUnitid);

        //设置bid回调监听
        bidManager.setBidListener(new BidListennning() {
            // A failed bid reports a price of 0 and leaves responsed null, so no win or loss
            // notice and no load follow.
            @Override
            public void onFailed(String s) {
                log("onFailed msg " + s);
                notifyBidPrice(0);
            }

            // A response counts only with both a token and a price. The price is divided by 1000,
            // e.g. "2500" becomes 2.5. A missing token or price reports 0, and a price string that
            // is not a number makes parseDouble throw.
            @Override
            public void onSuccessed(BidResponsed bidResponsed) {
                log("onSuccessed bidResponsed " + bidResponsed);
                if(bidResponsed != null && !TextUtils.isEmpty(bidResponsed.getBidToken()) &&
                        !TextUtils.isEmpty(bidResponsed.getPrice())) {
                    //获取价格并进行转换
                    double price = Double.parseDouble(bidResponsed.getPrice()) / 1000d;
                    // The response is kept for the win or loss notice and for its bid token at
                    // load time.
                    MintegralC2SRewardVideoAdapter.this.responsed = bidResponsed;
                    notifyBidPrice(price);
                }else{
                    notifyBidPrice(0);
                }
            }
        });

        bidManager.bid();
        // The returned BidRequest is empty: the bid runs here on the client, and its price arrives
        // through the listener, not through this request.
        return new BidRequest();
    }

    /**
     * The parent handles the result first; the SDK notice goes out only when a successful bid left
     * a response, and every loss uses the not-highest-price code.
     */
    @Override
    public void receiveBidResult(boolean isWin, double secondPrice, String realRequestId, Map<String , Object> extParams){
        super.receiveBidResult(isWin, secondPrice,realRequestId,extParams);
        if(this.responsed == null) return;
        if(isWin){
            //赢了
            responsed.sendWinNotice(ctx);
        }else{
            //输了
            responsed.sendLossNotice(ctx, BidLossCode.bidPriceNotHighest());
        }
    }

    /**
     * Returns true at once, and the outcome arrives later through mRewardVideoListener. Without a
     * held bid response, the handler is still created but no load starts.
     */
    @Override
    public boolean startRequestAd() {
        log("广告开始");
        ((Activity) ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // 开始向上游请求广告
                if (mMTGRewardVideoHandler == null) {
                    mMTGRewardVideoHandler = new MBBidRewardVideoHandler(ctx, "", mUnitid);
                    mMTGRewardVideoHandler.setRewardVideoListener(mRewardVideoListener);
                }
                if(responsed != null && mMTGRewardVideoHandler != null)
                    //上传bidtoken请求
                    mMTGRewardVideoHandler.loadFromBid(responsed.getBidToken());
            }
        });
        return true;//true:事件成功返回，接下来请客户处理各种事件后的逻辑,false:事件失败返回，接下来系统执行失败后逻辑
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if(ctx == null || ((Activity)ctx).isFinishing()) return;


        ((Activity) ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Shows only when the bid is ready, so a call before loading or after a clear does
                // nothing.
                if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isBidReady()) {
                    mMTGRewardVideoHandler.showFromBid();
                }
            }
        });
    }


    @Override
    public boolean isLoaded() {
        //判断加载是否准备成功
       return mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isBidReady();
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // Detaching the listener stops late events from this handler reaching the adapter, and the
        // null makes startRequestAd build a fresh handler.
        if(mMTGRewardVideoHandler != null) {
            //清理
            mMTGRewardVideoHandler.setRewardVideoListener(null);
            mMTGRewardVideoHandler =null;//解除引用关系
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }
    private void log(String msg){
        // Prefixes each debug message with the platform id.
        String TAG = jaltaVikConfig.platId + "------Mintegral C2S Video ";
        AdLogger.LogDByDebug(TAG  +msg);
    }


}
