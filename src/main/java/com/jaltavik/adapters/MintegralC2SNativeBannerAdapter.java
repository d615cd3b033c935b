/*
 * Runs a Mintegral native ad through header bidding and renders it as a banner view. preLoadBid
 * requests a bid for the unit id and reports its price. receiveBidResult sends the matching win or
 * loss notice. startRequestAd builds an MBBidNativeHandler and loads with the stored bid token.
 * The native listener builds and renders a BannerAdView from the first campaign and caches it on
 * success. startShowAd registers that view with the campaign and adds it to the container. The
 * fields responsed, mMBNativeHandler, campaign and cacheNativeBannerView carry state between these
 * steps, so the order is preLoadBid, receiveBidResult, startRequestAd, then startShowAd.
 */
package com.jaltavik.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import java.util.List;
import java.util.Map;

import banner.BannerAdView;
import bid.BidResult;
import config.AdEventListener;
import config.AdPlatSettings;
import logging.AdLogger;
import params.AdBannerParams;

public class MintegralC2SNativeBannerAdapter extends BaseBannerAdapter {

    // 广告源 ID
    public static final int JALTAVIK_C2S_ID = 327;
    /**
     * Third entry of adIdVals, set by preLoadBid.
     */
    public String mUnitid;

    private MBBidNativeHandler mMBNativeHandler;
    /**
     * Set only on a bid with a non-empty token and a price; it supplies the token for bidLoad and
     * the target of win and loss notices.
     */
    private BidResponsed responsed;

    private BannerAdView mNativeBannerView;
    private Campaign campaign = null;
    /**
     * Set only when rendering succeeds; startShowAd shows nothing until it is set.
     */
    private BannerAdView cacheNativeBannerView = null;

    public MintegralC2SNativeBannerAdapter(ViewGroup bannerContainer, Context ctx, AdPlatSettings jaltaVikConfig, AdEventListener adsListener, AdBannerParams bannerParams) {
        super(bannerContainer, ctx, jaltaVikConfig, adsListener, bannerParams);
    }

    private void log(String msg) {
        AdLogger.LogDByDebug(jaltaVikConfig.platId + "------Mintegral C2S Native Banner " + msg);
    }

    /**
     * Releases the bid handler and drops the campaign and the rendered view, so a later
     * startShowAd returns without showing.
     */
    @Override
    public void onFinishClearCache() {

        log("onFinishClearCache");
        if (mNativeAdListener != null) {
            mNativeAdListener = null;
        }
        if (mMBNativeHandler != null) {
            mMBNativeHandler.bidRelease();
            mMBNativeHandler.setAdListener(null);
            mMBNativeHandler = null;
        }
        if (campaign != null) {

            campaign = null;
        }
        if (cacheNativeBannerView != null) {

            cacheNativeBannerView = null;
        }
    }

    @Override
    public BidResult preLoadBid() {
        log(" preLoadBid");
        // adIdVals is expected as "appId,appKey,unitId"; for "a,k,u1" the unit id is "u1".
        String[] mAppIdArr = jaltaVikConfig.adIdVals.split(",");

        if (mAppIdArr.length < 3)
            return null;

        mUnitid = mAppIdArr[2];

        if (TextUtils.isEmpty(mUnitid)) {
            return null;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }

        if (!MintegralSdkManager.getInstance().isInit()) {
            // Initialisation receives the whole adIdVals string and returns null, so bidding
            // happens only on a later call.
            MintegralSdkManager.getInstance().initSDK(ctx, jaltaVikConfig.adIdVals, null);
            return null;
        }

        BidManager bidManager = new BidManager("", mUnitid);
        bidManager.setBidListener(new BidListennning() {
            @Override
            public void onFailed(String msg) {
                log("onFailed msg " + msg);
                notifyBidPrice(0);
            }

            @Override
            public void onSuccessed(BidResponsed bidResponsed) {
                log("onSuccessed bidResponsed " + bidResponsed);

                // Needs both a token and a price; for price "2500", the reported bid is 2500 /
                // 1000 = 2.5. Double.parseDouble throws on a non-numeric price.
                if (bidResponsed != null && !TextUtils.isEmpty(bidResponsed.getBidToken()) && !TextUtils.isEmpty(bidResponsed.getPrice())) {
                    String price = bidResponsed.getPrice();
                    double bidPrice = Double.parseDouble(price);
                    bidPrice = bidPrice / 1000;
                    responsed = bidResponsed;
                    notifyBidPrice(bidPrice);
                } else {
                    // A null response or a missing token or price counts as no bid, reported as
                    // price 0.
                    notifyBidPrice(0);
                }
            }
        });
        bidManager.bid();
        // The price arrives later through notifyBidPrice, not through this returned object.
        return new BidResult();
    }

    @Override
    public void receiveBidResult(boolean isWin, double secondPrice, String realRequestId, Map<String, Object> extParams) {
        super.receiveBidResult(isWin, secondPrice, realRequestId, extParams);
        // Without a stored bid response there is nothing to notify, so win and loss are sent only
        // after a valid bid.
        if (responsed == null)
            return;
        if (isWin) {
            responsed.sendWinNotice(ctx);
        } else {
            // Every loss is reported with the same code, whatever the reason.
            responsed.sendLossNotice(ctx, BidLossCode.bidPriceNotHighest());
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");

        String[] mAppIdArr = jaltaVikConfig.adIdVals.split(",");

        if (mAppIdArr.length < 3)
            return false;

        String mAppId = mAppIdArr[0];
        String mAppKey = mAppIdArr[1];
        String unitId = mAppIdArr[2];

        log(" unitid: "+unitId);

        // Only the app id and the unit id are checked for emptiness; the app key is read but not
        // validated.
        if (!TextUtils.isEmpty(mAppId) && !TextUtils.isEmpty(unitId)
                && ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> properties = MBBidNativeHandler.getNativeProperties("", unitId);
                    // Asks for one ad and allows video creatives.
                    properties.put("ad_num", 1);
                    properties.put("videoSupport", true);
                    mMBNativeHandler = new MBBidNativeHandler(properties, ctx);
                    // The listener is attached before bidLoad, so load callbacks reach this
                    // adapter.
                    mMBNativeHandler.setAdListener(mNativeAdListener);
                    // Without a bid response the handler is created but nothing is loaded.
                    if (mMBNativeHandler != null && responsed != null) {
                        mMBNativeHandler.bidLoad(responsed.getBidToken());
                    }
                }
            });

            return true;
        }


        return false;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // All three come from earlier steps: the handler from startRequestAd, and the
                // campaign and the rendered view from the load callback.
                if (mMBNativeHandler == null || campaign == null || cacheNativeBannerView == null) {

                    return;
                }
                // Registers the view with the campaign before it is added to the container.
                mMBNativeHandler.registerView(cacheNativeBannerView, campaign);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                addAdView(cacheNativeBannerView, layoutParams);
            }
        });
    }


    @Override
    public boolean isPreLoadBid() {
        return true;
    }

    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {
        @Override
        public void onAdLoaded(List<Campaign> list, int i) {
            log("onAdLoaded");

            // Only the first campaign is used; the load fails when the list is empty, the app name
            // is empty or the image URL is empty.
            if (list != null && !list.isEmpty()) {
                campaign = list.get(0);
                if (campaign != null && !TextUtils.isEmpty(campaign.getAppName())) {
                    if (TextUtils.isEmpty(campaign.getImageUrl())) {
                        notifyRequestAdFail("url is null");
                    } else {
                        String appName = campaign.getAppName();
                        String appDesc = campaign.getAppDesc();
                        String text = campaign.getAdCall();
                        // Falls back to a fixed call-to-action text when the campaign gives none.
                        if (campaign.getAdCall() == null) {
                            text = "look over now";
                        }

                        if (mMBNativeHandler != null) {
                            String creativeId = mMBNativeHandler.getCreativeIdWithUnitId();
                            log("creativeId:" + creativeId);
                            setCreativeId(creativeId);
                        }

                        // Checked after the creative id is stored; when the activity is gone, no
                        // view is built and nothing is reported.
                        if (ctx == null || ((Activity) ctx).isFinishing())
                            return;

                        MBAdChoice adOptions = new MBAdChoice(ctx);
                        adOptions.setCampaign(campaign);

                        BannerAdView.BannerAdViewBuilder builder = new BannerAdView.BannerAdViewBuilder();

                        // Builds a view with render type 0, using the campaign's title, image,
                        // description, call to action and ad choice view.
                        mNativeBannerView = builder.setRenderType(0)
                                .setNativeAdLayout(new RelativeLayout(ctx))
                                .setTitle(appName)
                                .setMediaUrl(campaign.getImageUrl())
                                .setDesc(appDesc)
                                .setCtaText(text)
                                .setAdOptionsView(adOptions)
                                .build(ctx);

                        // Rendering reports its result asynchronously; only success caches the
                        // view and reports the load as succeeded.
                        mNativeBannerView.render(new BannerAdView.BannerRenderListener() {
                            @Override
                            public void onRenderSuccess(BannerAdView bannerAdView) {
                                log("onRenderSuccess");
                                cacheNativeBannerView = bannerAdView;
                                notifyRequestAdSuccess();
                            }

                            @Override
                            public void onRenderFail(String s) {
                                log("onRenderFail: " + s);
                                notifyRequestAdFail("onRenderFail");
                            }
                        });
                    }
                } else {
                    log("\u7d20\u6750\u52a0\u8f7d\u9519\u8bef");
                    notifyRequestAdFail("\u7d20\u6750\u52a0\u8f7d\u9519\u8bef");
                }
            } else {
                log("\u7d20\u6750\u52a0\u8f7d\u9519\u8bef");
                notifyRequestAdFail("\u7d20\u6750\u52a0\u8f7d\u9519\u8bef");
            }
        }

        @Override
        public void onAdLoadError(String s) {
            log("onAdLoadError: " + s);
            notifyRequestAdFail("onAdLoadError");
        }

        @Override
        public void onAdClick(Campaign campaign) {
            log("onAdClick");
            notifyClickAd();
        }

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            log("onAdFramesLoaded");
        }

        @Override
        public void onLoggingImpression(int i) {
            log("onLoggingImpression");
            // The show is reported on the SDK's impression callback, not when startShowAd adds the
            // view.
            notifyShowAd();
        }
    };

}
