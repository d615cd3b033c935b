/*
 * Loads and shows Mintegral new-interstitial ads for one ad slot. startRequestAd takes the unit id
 * from the third comma-separated config value and waits for MintegralSdkManager to finish SDK
 * init. loadVideo then creates or reuses a handler on the UI thread. It either reports an already
 * cached ad at once or starts a load, whose outcome arrives in videoListener. The listener turns
 * SDK callbacks into the base adapter's request, show, click and close notifications. ctx must be
 * an Activity, since loading and showing cast it to post work to its UI thread.
 */
package com.jaltavik.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import configs.AdPlatConfig;
import configs.AdzConfigEntry;
import helpers.AdsLogger;
import listeners.AdPlatformListener;

public class MintegralNewInterstitialAdapter extends BaseAdapter {

    public static final int JALTAVIK_ID = 661;

    public static final int JALTAVIK_ID2 = 804;
    /**
     * Static and rebuilt with the current platId on each log call, so the prefix shows the platId
     * of whichever adapter logged last.
     */
    private static String TAG = JALTAVIK_ID+"------Mintegral New Inters ";//log输出

    private String mPid;
    /**
     * Tied to the unit id in mPid; replaced when the unit id changes, and cleared after a show
     * failure or a cache clear.
     */
    private MBNewInterstitialHandler interHandler = null;

    public MintegralNewInterstitialAdapter(final Context ctx, AdPlatConfig pCfg, AdzConfigEntry adzConfig, AdPlatformListener platListener) {
        super(ctx,pCfg,adzConfig, platListener);
    }


    private void loadVideo(final String unitid) {

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new handler is made when none exists or the unit id changed; the same unit
                // reuses its handler, so an ad it already cached is kept.
                if(interHandler == null || !unitid.equals(mPid) ){
                    interHandler= new MBNewInterstitialHandler(ctx, "", unitid);
                    interHandler.setInterstitialVideoListener(videoListener);
                }
                mPid = unitid;
                // An ad that is already cached is reported as success without starting a new load.
                if(interHandler.isReady()){
                    log(" loadVideo isReady ");
                    String creativeId = interHandler.getRequestId();
                    log("creativeId:" + creativeId);
                    setCreativeId(creativeId);
                    notifyRequestAdSuccess();
                }else {
                    log("loadVideo noReady");
                    interHandler.load();
                }
            }
        });
    }


    @Override
    public boolean startRequestAd() {//开始请求广告
        log(" 广告开始");

        // Expects at least three comma-separated values, e.g. "a,b,c" gives unit id "c"; fewer
        // values reject the request.
        String[] adids = jaltaVikConfig.adIdVals.split(",");
        if(adids.length<3){
            return false;
        }
        final String unitid = adids[2];
        log(" unitid: "+unitid);
        if(TextUtils.isEmpty(unitid)|| ctx==null || ((Activity) ctx).isFinishing()){
            return false;
        }
        // Loading starts only after the SDK init succeeds; a failed init fails the request.
        MintegralSdkManager.getInstance().initSDK(ctx, jaltaVikConfig.adIdVals, new AdsInitHelper.SdkInitListener() {
            @Override
            public void onInitSucceed(Object val) {
                loadVideo(unitid);
            }

            @Override
            public void onInitFail(Object val) {
                notifyRequestAdFail("init fail " + val);
            }
        });

        // true only means the request started; success or failure is reported later through the
        // notify calls.
        return true;
    }

    private void log(String msg) {
        TAG = jaltaVikConfig.platId+"------Mintegral New Inters ";
        AdsLogger.LogDByDebug(TAG + msg);
    }


    @Override
    public boolean isLoaded() {//广告是否有缓存
        return  interHandler != null && interHandler.isReady();
    }

    @Override
    public void startShowAd() {//展示广告
        log(" startShowAd");
        if(ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked inside the posted task, so a handler cleared before the task runs is
                // skipped and nothing is shown.
                boolean isReady = interHandler != null && interHandler.isReady();
                if(isReady) {
                    interHandler.show();
                }
            }
        });



    }
    private NewInterstitialListener videoListener = new NewInterstitialListener() {

        @Override
        public void onResourceLoadSuccess(MBridgeIds ids) {
            log("onResourceLoadSuccess "+"请求成功"+ids);
            // A load-success callback with no ready handler is reported as a request failure.
            if(interHandler == null || !interHandler.isReady()) {
                String message = "虽然返回成功，实际失败";
                notifyRequestAdFail(message);
            }else {
                String creativeId = interHandler.getRequestId();
                String creativeIdWithUnitId = interHandler.getCreativeIdWithUnitId();
                log("creativeId:" + creativeId);
                log(" creativeIdWithUnitId:" + creativeIdWithUnitId);
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            }

        }

        @Override
        public void onResourceLoadFail(MBridgeIds ids, String msg) {
            log("id: "+ids+ "onResourceLoadFail "+"请求失败"+" errorCode :"+msg);
            notifyRequestAdFail(msg);
        }

        @Override
        public void onLoadCampaignSuccess(MBridgeIds ids) {
            log( "onLoadCampaignSuccess:" + ids);
        }

        @Override
        public void onAdClose(MBridgeIds ids , RewardInfo rewardInfo) {
            log(" onAdClose 广播广告 "+ids );
            notifyCloseAd();
        }

        @Override
        public void onShowFail(MBridgeIds ids , String msg) {
            log("id: "+ids + " onShowFail 展示失败" + msg );
            // Dropping the handler makes the next loadVideo build a fresh one; the show error is
            // reported before the close.
            if (interHandler != null) {
                interHandler = null;
            }
            notifyShowAdError(0, msg);
            notifyCloseAd();
        }

        @Override
        public void onVideoComplete(MBridgeIds ids) {
            log( " onVideoComplete 视频播放完成" + ids);
        }

        @Override
        public void onAdShow(MBridgeIds ids) {

            log( "id: "+ids + " onAdShow 展示广告");
            notifyShowAd();

        }

        @Override
        public void onAdClicked(MBridgeIds ids) {
            log( " onAdClicked 点击广告"+ ids);
            notifyClickAd();
        }

        @Override
        public void onEndcardShow(MBridgeIds ids) {
            log( " ==onEndcardShow==" + ids);
             }

        @Override
        public void onAdCloseWithNIReward(MBridgeIds ids, RewardInfo rewardInfo) {
            log( " ==onAdCloseWithNIReward==  MBridgeIds :" + ids);
         }

    };
    @Override
    public void requestTimeOut() {
        log( " requestTimeOut");
      finish();
    }
    @Override
    public void onFinishClearCache() {
        log( " onFinishClearCache");

        // Drops the listener and unregisters it from the handler, so the SDK handler no longer
        // refers back to this adapter.
        if(videoListener != null) {
            videoListener = null;
        }
        if(interHandler != null) {
            interHandler.setInterstitialVideoListener(null);
            interHandler = null;
        }
    }
}
