/*
 * Loads and shows a Vungle interstitial. startRequestAd reads the app id and placement id, then
 * asks VungleSdkManager to initialize the SDK. loadAd runs only from the init-success callback.
 * loadAd creates the InterstitialAd with a listener that maps load, impression, click, end and
 * play-failure events to the base adapter's notifications. startShowAd plays the ad on the UI
 * thread once canPlayAd is true.
 */
package com.jaltavik.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.InterstitialAdListener;
import com.vungle.ads.VungleError;

import config.AdPlatConfig;
import config.AdzConfigEntry;
import core.AdContext;
import util.AdLogger;

public class VungleInterstitialAdapter extends BaseAdapter {

	//平台id
	public final static int JALTAVIK_ID = 111;

	private InterstitialAd mInterstitialAd;
	/**
	 * Set in startRequestAd and read in loadAd, which runs later from the init callback.
	 */
	private String placementId = null;

	public VungleInterstitialAdapter(Context ctx, AdPlatConfig platConfig, AdzConfigEntry adzConfig, AdContext adContext) {
		super(ctx, platConfig, adzConfig, adContext);
	}

	@Override
	public boolean isLoaded() {
		return mInterstitialAd != null && mInterstitialAd.canPlayAd();
	}

	@Override
	public void onFinishClearCache() {
		log("onFinishClearCache");
	}

	@Override
	public void requestTimeOut() {
		log(" requestTimeOut 超时");
	}

	@Override
	public boolean startRequestAd() {
		//获取接口传递参数
		//![0=AppId][1=PlacementId]
		String[] idVals = jaltaVikConfig.adIdVals.split(",");
		if (idVals.length < 2) {
			return false;
		}
		String appId = idVals[0];
		placementId = idVals[1];
		log("广告开始 appId：" + appId + " placementId:" + placementId);
		// Both ids must be non-empty; for "app,place" the app id is "app" and the placement id is
		// "place".
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
			log("ID 填写异常");
			return false;
		}
		//判断上下文
		if (ctx == null || ((Activity) ctx).isFinishing()) {
			return false;
		}
		//初始化完成后请求广告
		VungleSdkManager.getInstance().initSDK(ctx, appId, new AdsInitHelper.SdkInitListener() {
			@Override
			public void onInitSucceed(Object val) {
				loadAd();//开始请求广告
			}

			@Override
			public void onInitFail(Object val) {

			}
		});
		// True means only that initialization was started; the load result arrives later through
		// the ad listener.
		return true;
	}

	private void loadAd() {
		mInterstitialAd = new InterstitialAd(ctx, placementId, new AdConfig());
		mInterstitialAd.setAdListener(new InterstitialAdListener() {
			@Override
			public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
				log("onAdFailedToPlay " + adError.getErrorMessage());
				notifyShowAdError(adError.getCode(), adError.getErrorMessage());
				// A play failure is reported as a show error followed by a close, so callers treat
				// the ad as finished.
				notifyCloseAd();
			}

			@Override
			public void onAdStart(@NonNull BaseAd baseAd) {

			}

			@Override
			public void onAdImpression(@NonNull BaseAd baseAd) {
				log("onAdImpression ");
				notifyShowAd();
			}

			@Override
			public void onAdEnd(@NonNull BaseAd baseAd) {
				log( "onAdEnd ");
				notifyCloseAd();
			}

			@Override
			public void onAdLoaded(@NonNull BaseAd baseAd) {
				log( "onAdLoad ");
				// The creative id comes from the loaded ad and becomes an empty string when no ad
				// object is given.
				setCreativeId(baseAd != null ? baseAd.getCreativeId() : "");
				notifyRequestAdSuccess();
			}

			@Override
			public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
				log( "onAdFailedToLoad " + adError.getErrorMessage());
				notifyRequestAdFail(adError.getErrorMessage());
			}

			@Override
			public void onAdClicked(@NonNull BaseAd baseAd) {
				log("onAdClicked ");
				notifyClickAd();
			}

			@Override
			public void onAdLeftApplication(@NonNull BaseAd baseAd) {

			}
		});
		// load is called with null as its argument.
		mInterstitialAd.load(null);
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
				// Playing needs both a created ad and canPlayAd, through isLoaded; otherwise the
				// call does nothing.
				if (isLoaded()) {
					mInterstitialAd.play(ctx);
				}
			}
		});
	}

	private void log(String message) {
		String tag = jaltaVikConfig.platId + "------Vungle Interstitial ";
		AdLogger.LogDByDebug(tag + message);
	}

}
