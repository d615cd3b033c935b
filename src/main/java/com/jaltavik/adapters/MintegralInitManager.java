/*
 * Singleton that starts the Mintegral SDK with EEA consent values written first, and updates its
 * COPPA status. initPlatforSDK always runs start-up on the main thread, either directly or through
 * a posted Runnable. initMtgSDK writes consent, builds the configuration map from the inherited
 * FIRSTID and SECONDID, and passes the init result to the base class callbacks.
 */
package com.jaltavik.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.Map;

import app.AppContextHolder;
import util.PrivacyConsentManager;
import util.UserAgeConfig;

public class MintegralInitManager extends BaseSdkInitManager {

    private MBridgeSDK mBridgeSDK;
    private static MintegralInitManager instance;

    /**
     * The SDK instance comes from the factory once here; setBridgeSDK can replace it before
     * initPlatforSDK runs.
     */
    private MintegralInitManager(){ TAG="MintegralInitManager "; mBridgeSDK = MBridgeSDKFactory.getMBridgeSDK();}

    public static MintegralInitManager getInstance()
    {
        if(instance == null)
        {
            synchronized(MintegralInitManager.class)
            {
                if(instance == null){
                    instance = new MintegralInitManager();
                }
            }
        }
        return instance;
    }

    private void initMtgSDK (Context ctx){
        boolean isInEEA = PrivacyConsentManager.getInstance().isLocationEea(ctx);
        boolean isAllowAD = PrivacyConsentManager.getInstance().isAllowPersonalAds(ctx);

        // Consent is written only for EEA users, as 1 with personal-ads permission and 0 without;
        // for other users neither call is made.
        if(isInEEA){
            if(isAllowAD){
                mBridgeSDK.setUserPrivateInfoType(ctx,"authority_all_info", 1);
                mBridgeSDK.setConsentStatus(ctx, 1);
            }else{
                mBridgeSDK.setUserPrivateInfoType(ctx,"authority_all_info", 0);
                mBridgeSDK.setConsentStatus(ctx, 0);
            }
        }
        Map<String,String> sdkMap = mBridgeSDK.getMBConfigurationMap(FIRSTID,SECONDID);

        //设置数据，写在SDK初始化之前
        mBridgeSDK.init(sdkMap, ctx, new SDKInitStatusListener() {
            @Override
            public void onInitFail(String msg) {
                // The message is kept in initErrorMsg before the failure is reported.
                initErrorMsg = msg;
                OnInitFaile(msg);
            }

            @Override
            public void onInitSuccess() {
                OnInitSuccess("");
            }
        });
    }

    @Override
    public void initPlatforSDK(Context ctx) {


        // 同步
        if(Looper.myLooper() == Looper.getMainLooper()){
            // On the main thread the SDK starts synchronously; from any other thread the same call
            // is posted to the main looper and runs later.
            initMtgSDK(ctx);
        }else{
            //异步
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    initMtgSDK(ctx);

                }
            });
        }

    }

    public void setBridgeSDK(MBridgeSDK bridgeSdk){
        mBridgeSDK = bridgeSdk;
    }

    /**
     * Uses the factory's SDK instance, not mBridgeSDK, and does nothing for a null context.
     */
    public  void setChildDirected(boolean state,Context context){

        if(context != null ){
            MBridgeSDKFactory.getMBridgeSDK().setCoppaStatus(context, state);
        }
    }

    @Override
    public void updatePrivacyStates(){
        // Takes the application context from the holder; if it is null, the COPPA status is left
        // unchanged.
        Context ctx = AppContextHolder.getApplication();
        setChildDirected(UserAgeConfig.isAgeRestrictedUser(),ctx);
    }

}
