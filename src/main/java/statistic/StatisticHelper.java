/*
 * Wires the host app into two upload pipelines: an event pipeline run by the StatisticSender
 * singleton and a user-info pipeline run by the StatisticStore singleton. For each pipeline it
 * supplies parameter providers and a RemoteService that posts through the Volley queue, then turns
 * the server code into a "{code:0}" result or a ServiceUnavailableException. Startup runs either
 * preInit, gated by ads config, or initSdkFormally, which builds globalProps, wires the sender
 * when pre-init is off, starts it, then wires the store through setupCollectors. Static state
 * links the two paths: started and sdkInitialized gate the public entry points, and upgradeState
 * carries a trigger type into the next user-info request. Per-biz retry counters move event and
 * ads uploads between DOMAIN and DOMAIN_XJP when the online host switch reads "1".
 */
package statistic;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.EncryptTool;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.common.common.AppType;
import com.common.common.CommonUtil;
import com.common.common.HostConstants;
import android.util.ArrayMap;
import com.common.common.utils.DeviceUtils;
import com.common.common.utils.LocaleUtils;
import com.common.newstatistic.DeviceInfoProvider;
import com.common.newstatistic.NDConfig;
import com.common.newstatistic.StatisticSender;
import com.common.newstatistic.StatisticStore;
import com.common.newstatistic.utils.RemoteService;

import app.core.ConstantReader;
import app.core.UserAppHelper;

import network.NetworkInfo;
import session.ActiveDuration;
import online.torranor.TimeSource;
import tracking.JsonMerger;
import tracking.KeyNames;
import tracking.TrackLogger;

import util.AdIdProvider;
import util.AdsSettings;
import util.AfidProvider;
import util.ChannelInfo;
import util.GlesInfo;
import util.InstallTimeProvider;
import util.NdLog;
import util.PlatformStrings;
import util.RequestSigner;
import util.UserDayCounter;
import util.ZoneOffsetUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and static state. Every caller in the process shares one set of
 * counters, caches and flags.
 */
public class StatisticHelper {

    /**
     * Used as the debug log tag, and also as the tag for TrackLogger alerts raised from server
     * messages.
     */
    private static final String TAG = "COM-NDStatisticHelper";

    /**
     * Written into upgradeState by isVersionChanged_inner when no version has been saved yet.
     */
    private static final int TRIGGER_TYPE_INSTALL = 1;

    /**
     * Written into upgradeState when the saved version differs from the current channel key.
     */
    private static final int TRIGGER_TYPE_UPGRADE = 5;

    /**
     * Primary host. It is joined with API for event and ads uploads and with API_USER for
     * user-info uploads, unless the test-server flag replaces the host.
     */
    private static final String DOMAIN = "https://stats.example:8607";

    /**
     * Backup host. Only the event pipeline uses it, and only when the host switch is on and
     * eventUseBackup or adsUseBackup is set for the request's bizId.
     */
    private static final String DOMAIN_XJP = "https://backup-stats.example:8707";

    private static final String API = "/EventStatServ/reportByBody.do";

    private static final String API_USER = "/UserStatServ/reportV2";

    /**
     * Opened lazily by saveVersion and loadSavedVersion. It stores the last version seen under
     * REQUEST_VERSION_KEY.
     */
    private static SharedPreferences prefs;

    private static final String REQUEST_VERSION_KEY = "Request_Version_Key";

    /**
     * Pending user properties. updateUserInfo replaces them. The event params provider merges them
     * into one user-info request and then nulls them. A parse failure also leaves this null.
     */
    private static JSONObject userInfo = new JSONObject();

    /**
     * 0 means no trigger. It becomes 1 or 5 from the version check, or any value passed to
     * updateUserInfo. It is reported once as _trigger_type and then reset to 0.
     */
    private static int upgradeState;

    /**
     * Set only at the end of setupCollectors. Until then updateUserInfoJson drops its input.
     */
    private static boolean sdkInitialized;

    /**
     * A null value means the config has not been read yet. After the first read the value is
     * cached for the life of the process.
     */
    private static Boolean registerEventUser;

    /**
     * Last snapshot of temporary properties taken from StatisticStore. getTempProps builds its
     * filtered map from it.
     */
    private static JSONObject tempProps;

    /**
     * Built once by initSdkFormally. The sender's params provider merges it into every event
     * upload.
     */
    private static JSONObject globalProps;

    /**
     * setupCollectors' event params provider overwrites this with each fresh params object it
     * builds.
     */
    private static JSONObject extraProps;

    private static Boolean canPreInit;

    /**
     * Set at the end of setupSdk. It gates recordEvent, recordEventWithParams, flushEvents and
     * triggerEvents, and makes a second preInit call do nothing.
     */
    private static boolean started;

    /**
     * Cached on the first non-null value returned by CommonUtil.getAdzConfigAppId.
     */
    private static String adzAppId;

    /**
     * Stays -1 until the interval provider first reads "ndstatistics_send_interval". After that
     * the cached value is returned on every call.
     */
    private static int sendInterval = -1;

    /**
     * True while event uploads target DOMAIN_XJP. switchHost flips it and resetCounter clears it.
     */
    private static boolean eventUseBackup;

    /**
     * Same as eventUseBackup, but for uploads whose bizId is "ads".
     */
    private static boolean adsUseBackup;

    /**
     * Failures in a row on the current ads host since the last flip or success. It is compared
     * against the retry limit for that host.
     */
    private static int adsRetryCount;

    /**
     * Failures in a row on the current event host, counted the same way as adsRetryCount.
     */
    private static int eventRetryCount;

    /**
     * Raw online value of "nds_host_switch", read once. Only the exact string "1" turns host
     * switching on.
     */
    private static String hostSwitch;

    /**
     * Filtered map of temporary properties built by getTempProps. reloadTempProps sets it back to
     * null so that the next read rebuilds it.
     */
    public static Map<String, Object> propsCache = null;

    /**
     * Stays -1 until read from "nds_host_retry_count_xjp", with fallback 0. It is the failure
     * limit while a biz is on DOMAIN_XJP.
     */
    private static int retryCountXjp = -1;

    /**
     * Stays -1 until read from "nds_host_retry_count_hz", with fallback 2. It is the failure limit
     * while a biz is on DOMAIN.
     */
    private static int retryCountHz = -1;

    /**
     * Stays -1 until read from "nds_pkg_max_size", with fallback 30. The sender uses it as its
     * batch size.
     */
    private static int maxPkgSize = -1;

    /**
     * Wires only the sender; it does not build globalProps. The !started check makes repeat calls,
     * or a call after initSdkFormally, do nothing.
     */
    public static void preInit(Context context) {
        if (canPreInit() && !started) {
            log("预初始化SDK");
            setupSdk(context);
        }
    }

    /**
     * globalProps is assigned before the sender starts, because the sender's params provider reads
     * it on every upload. When pre-init is allowed, setupSdk is left to preInit. The sender is
     * started and the store is wired in every case.
     */
    public static void initSdkFormally(Context context) {
        log("正式初始化SDK");
        globalProps = buildUserInfo(context);
        log("全局属性加载完成 " + globalProps.toString());
        if (!canPreInit()) {
            setupSdk(context);
        }
        StatisticSender.getInstance().start(context);
        setupCollectors(context);
    }

    /**
     * Collects a snapshot of device, channel and identity fields into a new JSONObject. If a
     * JSONException occurs, the keys put so far are kept and the partial object is returned.
     */
    private static JSONObject buildUserInfo(Context context) {
        JSONObject userInfo = new JSONObject();
        Map<String, Object> deviceInfo = DeviceInfoProvider.getInstance(context).getDeviceInfo();
        String mac = DeviceUtils.getMacAddress(context);
        String andrId = DeviceUtils.getAndroidId();
        String imei = DeviceUtils.getImei();
        String imsi = DeviceUtils.getSubscriberId();
        String devsn = DeviceUtils.getSerialNumber();
        TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");
        long installTime = InstallTimeProvider.getInstance().getFirstOpenTime(context);
        // Formats the first-open time to the millisecond in Asia/Shanghai. For example, epoch 0
        // becomes "19700101 08:00:00.000".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS", Locale.CHINA);
        dateFormat.setTimeZone(timeZone);
        String installTimeStr = dateFormat.format(new Date((installTime)));
        String language = DeviceUtils.getLanguage2(context);
        int isBroken = DeviceUtils.isRooted() ? 1 : 0;
        int isPad = DeviceUtils.isLargeScreen(context) ? 1 : 0;
        float zoneOffset = ZoneOffsetUtil.getZoneOffset();
        try {
            // SDK-type apps report the SDK afid as the event user id. All other app types report
            // the app uuid.
            if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
                userInfo.put(KeyNames.EVENT_USER_ID, AfidProvider.getSdkAfid(UserAppHelper.getApplication()));
            } else {
                userInfo.put(KeyNames.EVENT_USER_ID, UserAppHelper.getUuid());
            }
            userInfo.put("_dev_id", DeviceUtils.getDeviceId(false));
            userInfo.put("_user_id", "");
            userInfo.put("_mfr", deviceInfo.get("_mfr"));
            userInfo.put("_brand", deviceInfo.get("_brand"));
            userInfo.put("_ori_chnl", UserAppHelper.getChannelCode());
            userInfo.put("_chnl2_flag", ChannelInfo.getInstance().getChannelFlag2());
            userInfo.put("_chnl", UserAppHelper.getChannelName());
            userInfo.put("_pkg", UserAppHelper.getPackageName(context));
            userInfo.put("_mac", mac);
            userInfo.put("_ad_id", getAdzAppId());
            userInfo.put("_imei", imei);
            userInfo.put("_imsi", imsi);
            userInfo.put("_devsn", devsn);
            userInfo.put("_andr_id", andrId);
            userInfo.put("_chnl_group", ChannelInfo.getInstance().getChannelGroup());
            userInfo.put("_zone_offset", zoneOffset);
            // In register-event mode, app version, OS version and carrier are fixed here once.
            // Otherwise buildEventProps adds them to each event.
            if (isRegisterEvent()) {
                userInfo.put("_app_ver", UserAppHelper.getChannelKey(context));
                userInfo.put("_os_ver", deviceInfo.get("_os_ver"));
                userInfo.put("_carrier", deviceInfo.get("_carrier"));
            }
            userInfo.put("_chnl_flag", ChannelInfo.getInstance().getChannelFlag());
            userInfo.put("_chnl_country", ChannelInfo.getInstance().getChannelCountry());
            userInfo.put("_chnl_azb", ChannelInfo.getInstance().getChannelAzb());
            userInfo.put("_chnl_ab", ChannelInfo.getInstance().getChannelAb());
            userInfo.put("opengl_es_type", GlesInfo.getGlesType(UserAppHelper.getTopActivity()));
            userInfo.put("_lang", language);
            userInfo.put("_if_tablet", isPad);
            userInfo.put("_is_broken", isBroken);
            userInfo.put("_fst_open_time", installTimeStr);
            // "proxy" = "1" marks uploads from SDK-type apps. The event params provider in
            // setupCollectors writes the same flag.
            if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
                userInfo.put("proxy", "1");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     * Installs the interval, time and batch-size providers on the singleton sender, then calls
     * init with the params provider and the upload service. started becomes true only after init
     * returns.
     */
    public static void setupSdk(Context context) {
        TrackLogger.setDebugMode(UserAppHelper.isDebugMode());
        // When register-event mode is off, NDConfig is told so. A null NDConfig instance is
        // skipped.
        if (!isRegisterEvent()) {
            NDConfig ndConfig = NDConfig.getInstance(context);
            if (ndConfig != null) {
                ndConfig.setRegisterEvent(false);
            }
        }
        StatisticSender.getInstance().setIntervalProvider(new StatisticSender.IntervalProvider() {
            @Override
            public int getInterval() {
                // The online value is read only while the cached interval is still -1. If the
                // value is missing, 30000 is passed to the parser as the fallback and then cached.
                if (StatisticHelper.getSendInterval() == -1) {
                    int interval = PlatformStrings.parseInt(CommonUtil.getOnlineConfigParams("ndstatistics_send_interval"), 30000);
                    if (interval != StatisticHelper.getSendInterval()) {
                        StatisticHelper.setSendInterval(interval);
                        StatisticHelper.logMessage("当前最新的 NDS 请求间隔即将生效 = " + interval);
                    }
                }
                return StatisticHelper.getSendInterval();
            }
        });
        StatisticSender.getInstance().setTimeProvider(new StatisticSender.TimeProvider() {
            @Override
            public long getTime() {
                return TimeSource.getTime();
            }
        });
        StatisticSender.getInstance().setBatchSizeProvider(new StatisticSender.BatchSizeProvider() {
            @Override
            public int getBatchSize() {
                return StatisticHelper.getMaxPkgSize();
            }
        });
        // getParams runs for each upload. It builds fresh common params every time, so the date
        // and ids reflect the moment of sending.
        StatisticSender.getInstance().init(context, new StatisticSender.ParamsProvider() {
            @Override
            public JSONObject getParams() {
                // 日期
                String date = null;
                TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
                dateFormat.setTimeZone(timeZone);
                // The date is taken in Asia/Shanghai (UTC+8). An upload at 17:00 UTC is therefore
                // already the next calendar day in _date.
                date = dateFormat.format(new Date());
                // 安装时间
                String installTimeStr = null;
                SimpleDateFormat installTimeFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.CHINA);
                // This install time comes from UserAppHelper.getInstallTime at second precision.
                // The _fst_open_time in globalProps uses InstallTimeProvider instead.
                long installTime = UserAppHelper.getInstallTime();
                installTimeFormat.setTimeZone(timeZone);
                installTimeStr = installTimeFormat.format(new Date((installTime)));
                // OAID
                String OAID = DeviceUtils.getOaid();
                // A null OAID or GAID becomes "", so the key is always present in the params.
                OAID = OAID == null ? "" : OAID;
                // 获取GAID
                String GAID = AdIdProvider.getInstance().getGaid();
                GAID = GAID == null ? "" : GAID;
                // 获取AFID
                String AFID = AfidProvider.getAfid(context);
                JSONObject params = new JSONObject();
                try {
                    // globalProps is copied in first. Later puts replace any key with the same
                    // name, such as _carrier, with the value computed now.
                    JsonMerger.merge(StatisticHelper.getGlobalProps(), params);
                    params.put("_date", date);
                    params.put("_oaid", OAID);
                    params.put("_inst_ver", CommonUtil.getInstallVersion(context));
                    params.put("_fst_time", installTimeStr);
                    params.put("_gaid", GAID);
                    String carrier = DeviceUtils.getCarrier();
                    // An empty or null carrier is sent as "UNKNOWN" rather than left out.
                    if (!TextUtils.isEmpty(carrier)) {
                        params.put("_carrier", carrier);
                    } else {
                        params.put("_carrier", "UNKNOWN");
                    }
                    params.put("afid", AFID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return params;
            }
        }, new RemoteService() {
            @Override
            public String request(String url, String param, boolean v2, SSLSocketFactory sslSocketFactory, String bizId) throws IOException, JSONException, RemoteService.ServiceUnavailableException {
                boolean sendToTestServer = ConstantReader.getAdsBoolean("NDS_SEND_TO_TEST_SERVER", false);
                JSONObject srcJson;
                String sourceUrl = "";
                logMessage("current biz_id before upload " + bizId);
                // With host switching off, every bizId goes to DOMAIN and param is sent unchanged.
                if (!StatisticHelper.isHostSwitcherFlagOn()) {
                    logMessage("isHostSwitcherFlagOn false");
                    sourceUrl = DOMAIN + API;
                    logMessage("Current request url is ==" + sourceUrl + ",param is ==" + param);
                } else {
                    logMessage("isHostSwitcherFlagOn true");
                    if ("event".equals(bizId)) {
                        logMessage("match bizId event");
                        // The body is parsed again so that _producer_domain can record which host
                        // this batch was sent to. A param that is not valid JSON throws
                        // JSONException out of request.
                        srcJson = new JSONObject(param);
                        if (StatisticHelper.isEventUseBackup()) {
                            sourceUrl = DOMAIN_XJP + API;
                            srcJson.put("_producer_domain", DOMAIN_XJP);
                            param = srcJson.toString();
                            logMessage("【event】【switch】 Current request url is ==" + sourceUrl + ",param is ==" + param);
                        } else {
                            sourceUrl = DOMAIN + API;
                            srcJson.put("_producer_domain", DOMAIN);
                            param = srcJson.toString();
                            logMessage("【event】 Current request url is ==" + sourceUrl + ",param is ==" + param);
                        }
                    } else if ("ads".equals(bizId)) {
                        logMessage("match bizId ads");
                        srcJson = new JSONObject(param);
                        if (StatisticHelper.isAdsUseBackup()) {
                            sourceUrl = DOMAIN_XJP + API;
                            srcJson.put("_producer_domain", DOMAIN_XJP);
                            param = srcJson.toString();
                            logMessage("【ads】【switch】 Current request url is ==" + sourceUrl + ",param is ==" + param);
                        } else {
                            sourceUrl = DOMAIN + API;
                            srcJson.put("_producer_domain", DOMAIN);
                            param = srcJson.toString();
                            logMessage("【ads】 Current request url is ==" + sourceUrl + ",param is ==" + param);
                        }
                    } else {
                        // Any bizId other than "event" or "ads" goes to DOMAIN with no
                        // _producer_domain added.
                        logMessage("match bizId nothing");
                        sourceUrl = DOMAIN + API;
                        logMessage("Current request url is ==" + sourceUrl + ",param is ==" + param);
                    }
                }
                logMessage("final url is ==" + sourceUrl + ",param is ==" + param);
                // The test-server flag replaces only the host and keeps API. Any _producer_domain
                // already written stays in the body.
                sourceUrl = sendToTestServer ? ConstantReader.getAdsString("NDS_EVENT_TEST_SERVER", "") + API : sourceUrl;
                Object response = StatisticHelper.postEvent(context, sourceUrl, param, sendToTestServer, v2);
                if (response != null) {
                    if (response instanceof String) {
                        // In register-event mode the response is JSON with "code" and "msg". The
                        // code string replaces response, and a non-empty msg raises an alert. A
                        // body that is not JSON throws without updating the host counters.
                        if (StatisticHelper.isRegisterUser()) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject((String) response);
                            } catch (JSONException e) {
                                StatisticHelper.logUserInfo("request successful， but response is not valid date format.");
                                throw new RemoteService.ServiceUnavailableException("Service unavailable");
                            }
                            response = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            if (!TextUtils.isEmpty(msg)) {
                                TrackLogger.alert(TAG, "【紧急】存在事件未注册，请联系对应添加该事件的开发。！！！，事件信息 = " + msg);
                            }
                        }
                        // The code is parsed with 10 as the fallback. "0" becomes 0 and succeeds,
                        // while "abc" becomes 10 and fails.
                        int code = PlatformStrings.parseInt(response, 10);
                        switch (code) {
                            case -3:
                            case -2:
                            case -1:
                            case 0:
                                // A success puts this biz back on DOMAIN and clears its failure
                                // count.
                                StatisticHelper.onRequestSuccess(bizId);
                                logMessage("Request successful res code is==" + code);
                                return "{code:0}";
                            default:
                                // Counts one failure toward the host flip, then throws so that the
                                // sender keeps the batch as failed.
                                StatisticHelper.onRequestFailed(bizId);
                                logMessage("request successful， but code is not valid");
                                throw new RemoteService.ServiceUnavailableException("Service unavailable");
                        }
                    } else {
                        logMessage("Request successful but res fail");
                    }
                } else {
                    logMessage("Bad Request");
                }
                // Reached for a null or non-String response. Both are counted as failures before
                // throwing.
                StatisticHelper.onRequestFailed(bizId);
                throw new RemoteService.ServiceUnavailableException("Service unavailable");
            }
        });
        started = true;
    }

    /**
     * The limit while a biz is on DOMAIN. With the fallback 2, the count goes 0→1→2 and the third
     * failure in a row flips to backup.
     */
    private static int getHostRetryCountHz() {
        if (retryCountHz == -1) {
            retryCountHz = PlatformStrings.parseInt(CommonUtil.getOnlineConfigParams("nds_host_retry_count_hz"), 2);
        }
        return retryCountHz;
    }

    /**
     * The limit while a biz is on DOMAIN_XJP. With the fallback 0, the first failure on backup
     * flips straight back to DOMAIN.
     */
    private static int getHostRetryCountXjp() {
        if (retryCountXjp == -1) {
            retryCountXjp = PlatformStrings.parseInt(CommonUtil.getOnlineConfigParams("nds_host_retry_count_xjp"), 0);
        }
        return retryCountXjp;
    }

    /**
     * A null result is not cached, so the config is queried again on the next call.
     */
    private static String getAdzAppId() {
        if (adzAppId == null) {
            adzAppId = CommonUtil.getAdzConfigAppId();
        }
        return adzAppId;
    }

    /**
     * The config default is false for SDK-type apps and true for all others. The result also
     * selects the api version in buildSignedParams and the per-event fields in buildEventProps.
     */
    private static boolean isRegisterEvent() {
        if (registerEventUser == null) {
            if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
                registerEventUser = ConstantReader.getAdsBoolean("isUserRegisterEvent", false);
            } else {
                registerEventUser = ConstantReader.getAdsBoolean("isUserRegisterEvent", true);
            }
        }
        return registerEventUser;
    }

    private static void saveVersion(Context context, String version) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("NSStatistics_StatisticHelper", Context.MODE_PRIVATE);
        }
        prefs.edit().putString(REQUEST_VERSION_KEY, version).apply();
    }

    private static String loadSavedVersion(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("NSStatistics_StatisticHelper", Context.MODE_PRIVATE);
        }
        return prefs.getString(REQUEST_VERSION_KEY, null);
    }

    /**
     * In either branch the saved version ends up equal to the current channel key. Preferences are
     * written only when the key is missing or different.
     */
    private static void checkVersionOnLaunch_inner(Context context) {
        String savedVersion = loadSavedVersion(context);
        String currentVersion = UserAppHelper.getChannelKey(context);
        if (savedVersion != null) {
            if (!savedVersion.equals(currentVersion)) {
                saveVersion(context, currentVersion);
            }
        } else {
            saveVersion(context, currentVersion);
        }
    }

    /**
     * Sets upgradeState as a side effect but saves nothing. Saved "1.2" with current "1.3" gives 5
     * and true, no saved value gives 1 and true, and equal values leave upgradeState unchanged.
     */
    private static boolean isVersionChanged_inner(Context context) {
        String savedVersion = loadSavedVersion(context);
        String currentVersion = UserAppHelper.getChannelKey(context);
        if (savedVersion == null) {
            upgradeState = TRIGGER_TYPE_INSTALL;
            return true;
        } else if (!savedVersion.equals(currentVersion)) {
            upgradeState = TRIGGER_TYPE_UPGRADE;
            return true;
        } else {
            return false;
        }
    }

    private static void resetUpgradeState() {
        upgradeState = 0;
    }

    public static int getUpgradeState() {
        return upgradeState;
    }

    /**
     * Input is dropped with a log until setupCollectors has finished. Accepted JSON is sent with
     * trigger type 0.
     */
    public static void updateUserInfoJson(String json) {
        if (!sdkInitialized) {
            logUserInfo("SDK 未初始化，请检查SDK是否已经初始化或者调用【flushCurrentUserInfo(triggerType)】过早");
            return;
        }
        updateUserInfo(0, json);
    }

    /**
     * The temp prop is stored and persisted even when the SDK is not initialised. Only the
     * single-key user-info upload depends on sdkInitialized.
     */
    public static void updateUserProp(String key, String value) {
        StatisticStore.getInstance().putTempProp(key, value);
        reloadTempProps();
        JSONObject prop = new JSONObject();
        try {
            prop.put(key, value);
            updateUserInfoJson(prop.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * upgradeState is set before parsing. Invalid JSON resets it to 0 and nulls userInfo, so no
     * partial state reaches the store. Valid JSON is handed to the store, temp props are
     * refreshed, and then an upload is requested.
     */
    public static void updateUserInfo(int uploadTriggerType, String jsonStr) {
        upgradeState = uploadTriggerType;
        try {
            userInfo = new JSONObject(jsonStr);
            StatisticStore.getInstance().setUserInfo(userInfo);
            reloadTempProps();
            StatisticStore.getInstance().upload();
        } catch (JSONException e) {
            resetUpgradeState();
            clearUserInfoData();
            e.printStackTrace();
        }
    }

    public static void flushUserInfo() {
        StatisticStore.getInstance().upload();
    }

    /**
     * Remembers the last value reported per name in AdsSettings under "ND_INFO_FETCHED_" plus the
     * name. An upload is requested only when the value is new or has changed. A null value or
     * empty name is ignored. An empty value is uploaded on every call, because a saved empty
     * string counts as absent.
     */
    public static void reportIfInfoChanged(String name, String value) {
        if (value != null && !TextUtils.isEmpty(name)) {
            String key = "ND_INFO_FETCHED_" + name;
            String savedValue = AdsSettings.getInstance().getString(UserAppHelper.getApplication(), key, null);
            if (TextUtils.isEmpty(savedValue) || !savedValue.equals(value)) {
                NdLog.info("满足" + name + "上报条件，即将开始上报");
                flushUserInfo();
                // The value is saved after the flush request, so a later call with the same value
                // does nothing.
                AdsSettings.getInstance().setString(UserAppHelper.getApplication(), key, value);
            }
        }
    }

    public static void logMessage(String msg) {
        log(msg);
    }

    public static void logUserInfo(String msg) {
        NdLog.debug("COM-NDStatisticHelper【User Info】", msg);
    }

    private static void clearUserInfoData() {
        userInfo = null;
    }

    /**
     * Enables the store and gives it the common-params provider, the event-params provider, an
     * upload gate and the user-info service. sdkInitialized is set only after init returns.
     */
    public static void setupCollectors(Context context) {
        StatisticStore.getInstance().setEnabled(true);
        StatisticStore.getInstance().init(context, new StatisticStore.CommonParamsProvider() {
            // Each call reports the current upgradeState as _trigger_type and then resets it to 0.
            // A trigger type therefore reaches only the first request built after it is set.
            @Override
            public JSONObject getParams() {
                JSONObject params = new JSONObject();
                try {
                    params.put("_dev_id", DeviceUtils.getDeviceId(false));
                    if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
                        params.put(KeyNames.INFO_USER_ID, AfidProvider.getSdkAfid(UserAppHelper.getApplication()));
                    } else {
                        params.put(KeyNames.INFO_USER_ID, UserAppHelper.getUuid());
                    }
                    params.put("apiver", "3.6");
                    params.put("_trigger_type", StatisticHelper.getUpgradeState());
                    StatisticHelper.resetState();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return params;
            }
        }, new StatisticStore.EventParamsProvider() {
            // Builds the full device profile for a user-info upload. Any pending userInfo is
            // merged in and then cleared.
            @Override
            public JSONObject getParams() {
                JSONObject params = new JSONObject();
                StatisticHelper.setExtraProps(params);
                // toNullable turns "" into null, and org.json's put with a null value removes the
                // key, so empty ids are left out. channelCountry skips this step and is sent as ""
                // when empty.
                String mac = StatisticHelper.toNullable(DeviceUtils.getMacAddress(context));
                String imei = StatisticHelper.toNullable(DeviceUtils.getImei());
                String imsi = StatisticHelper.toNullable(DeviceUtils.getSubscriberId());
                String afid = StatisticHelper.toNullable(AfidProvider.getAfid(context));
                String gaid = StatisticHelper.toNullable(AdIdProvider.getInstance().getGaid());
                String channelFlag = StatisticHelper.toNullable(ChannelInfo.getInstance().getChannelFlag());
                String channel2Flag = StatisticHelper.toNullable(ChannelInfo.getInstance().getChannelFlag2());
                String channelCountry = ChannelInfo.getInstance().getChannelCountry();
                String channelAzb = StatisticHelper.toNullable(ChannelInfo.getInstance().getChannelAzb());
                String channelAb = StatisticHelper.toNullable(ChannelInfo.getInstance().getChannelAb());
                String oaid = StatisticHelper.toNullable(DeviceUtils.getOaid());
                String cpuAbi = StatisticHelper.toNullable(DeviceUtils.getCpuAbi());

                TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");
                // This pipeline uses a third install-time format, "yyyy-MM-dd HH:mm:ss" in
                // Asia/Shanghai.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                long installTimeMillis = UserAppHelper.getInstallTime();
                dateFormat.setTimeZone(timeZone);
                String installTime = dateFormat.format(new Date((installTimeMillis)));

                String glEsVersion = GlesInfo.getGlesType(UserAppHelper.getTopActivity());

                final boolean isRooted = DeviceUtils.isRooted();

                final String signPkgMd5 = DeviceUtils.md5Hex(DeviceUtils.getAppSignature(UserAppHelper.getApplication()));

                Map<String, Object> deviceProps = DeviceInfoProvider.getInstance(context).getDeviceInfo();

                try {

                    params.put("_pkg", UserAppHelper.getPackageName(context));
                    params.put("_app_version", UserAppHelper.getChannelKey(context));
                    params.put("_chnl", UserAppHelper.getChannelName());
                    params.put("_manufacturer", deviceProps.get("_mfr"));
                    params.put("_brand", deviceProps.get("_brand"));
                    params.put("afid", afid);
                    params.put("lang", LocaleUtils.getInstance().getLanguage(context));
                    params.put("zone", DeviceUtils.getTimeZoneName(context));
                    params.put("_ad_id", StatisticHelper.getAdId());
                    params.put("_andr_id", DeviceUtils.getAndroidId());
                    params.put("_dev_model", deviceProps.get("_dev_model"));
                    params.put("_imei", imei);
                    params.put("_imsi", imsi);
                    params.put("_inst_time", installTime);
                    params.put("_inst_ver", CommonUtil.getInstallVersion(context));
                    params.put("_mac", mac);
                    params.put("_ori_chnl", UserAppHelper.getChannelCode());
                    params.put("_os_type", 1);
                    params.put("_dev_type", 1);
                    params.put("_os_version", deviceProps.get("_os_ver"));
                    params.put("_region", DeviceUtils.getRegion(context));
                    params.put("_gaid", gaid);
                    params.put("_chnl_flag", channelFlag);
                    params.put("_chnl2_flag", channel2Flag);
                    params.put("_chnl_country", channelCountry);
                    params.put("_chnl_azb", channelAzb);
                    params.put("_chnl_ab", channelAb);
                    params.put("_chnl_group", ChannelInfo.getInstance().getChannelGroup());
                    params.put("_oaid", oaid);
                    params.put("_cpu_abi", cpuAbi);
                    params.put("_cpu_num", DeviceUtils.getCpuCount());
                    // Integer division by 1048576, truncated. A total of 4294967296 is reported as
                    // 4096.
                    params.put("_memory_size", (int) (DeviceUtils.getTotalMemory(UserAppHelper.getApplication()) / (1024 * 1024)));
                    params.put("opengl_es_type", glEsVersion);
                    params.put("is_system_rooted", isRooted ? 1 : 0);
                    params.put("pkg_md5", signPkgMd5);

                    if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
                        params.put("proxy", "1");
                    }

                    // Pending user properties are merged into one request and then cleared, so the
                    // next request does not send them again.
                    if (StatisticHelper.getUserInfo() != null && StatisticHelper.getUserInfo().length() > 0) {
                        JsonMerger.merge(StatisticHelper.getUserInfo(), params);
                        StatisticHelper.clearUserInfo();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return params;
            }
        }, new StatisticStore.UploadGate() {
            // needUpload is true on first install or a version change, and it also records the
            // trigger type in upgradeState. onUploadDone saves the current version, so the gate
            // returns false until the version changes again.
            @Override
            public boolean needUpload() {
                return isVersionChanged(context);
            }

            @Override
            public void onUploadDone() {
                checkVersionOnLaunch(context);
            }
        }, new RemoteService() {
            @Override
            public String request(String url, String param, boolean ignored, SSLSocketFactory sslSocketFactory, String bizId) throws IOException, JSONException, RemoteService.ServiceUnavailableException {
                boolean sendToTestServer = ConstantReader.getAdsBoolean("NDS_SEND_TO_TEST_SERVER", false);
                String sourceUrl = sendToTestServer ? ConstantReader.getAdsString("NDS_INFO_TEST_SERVER", "") + API_USER : DOMAIN + API_USER;
                logUserInfo("Current request url is ==" + sourceUrl + ",param is ==" + param);
                Object response = StatisticHelper.postForm(context, sourceUrl, param, sendToTestServer);
                if (response != null) {
                    if (response instanceof String) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject((String) response);
                        } catch (JSONException e) {
                            logUserInfo("request successful， but response is not valid date format.");
                            throw new RemoteService.ServiceUnavailableException("Service unavailable");
                        }
                        String code = jsonObject.getString("code");
                        String msg = jsonObject.getString("msg");
                        // "0000", "3001", "3009" and "9999" all count as success. Only "3001" with
                        // a non-empty msg raises an alert.
                        switch (code) {
                            case "0000":
                            case "3001":
                            case "3009":
                            case "9999":
                                if ("3001".equals(code)) {
                                    if (!TextUtils.isEmpty(msg)) {
                                        TrackLogger.alert(TAG, "【紧急】用户属性接口存在报错信息，请根据报错信息联系对应开发。！！！，报错信息 = " + msg);
                                    }
                                }
                                logUserInfo("Request successful res code is==" + code);
                                return "{code:0}";
                            default:
                                logUserInfo("request successful， but code is not valid");
                                break;
                        }
                    } else {
                        logUserInfo("Request successful but res fail");
                    }
                } else {
                    logUserInfo("Bad Request");
                }
                throw new RemoteService.ServiceUnavailableException("Service unavailable");
            }
        });
        sdkInitialized = true;
    }

    /**
     * Returns null until setupSdk has run, so callers must handle a null Future.
     */
    public static Future<?> flushEvents() {
        if (started) {
            return StatisticSender.getInstance().flush();
        }
        return null;
    }

    public static void triggerEvents() {
        if (started) {
            StatisticSender.getInstance().triggerSend();
        }
    }

    /**
     * The config default is true, so pre-init runs unless the ads config turns it off. The value
     * is cached after the first read.
     */
    private static boolean canPreInit() {
        if (canPreInit == null) {
            canPreInit = ConstantReader.getAdsBoolean("canPreInitNDStatisticSDK", true);
        }
        return canPreInit;
    }

    /**
     * Setting propsCache to null forces getTempProps to rebuild the map. The store's JSON is
     * persisted under "NDS_USE_TEMP_PROPS" so that getTempProps can fall back to it.
     */
    private static void reloadTempProps() {
        tempProps = StatisticStore.getInstance().getTempProps();
        propsCache = null;
        AdsSettings.getInstance().setString(UserAppHelper.getApplication(), "NDS_USE_TEMP_PROPS", StatisticStore.getInstance().getTempPropsJson());
    }

    private static void log(String msg) {
        NdLog.debug(TAG, msg);
    }

    /**
     * Also used by the interval provider to replace the -1 placeholder. It returns the value it
     * stored.
     */
    public static int setSendInterval(int interval) {
        sendInterval = interval;
        return interval;
    }

    public static JSONObject setExtraProps(JSONObject props) {
        extraProps = props;
        return extraProps;
    }

    public static JSONObject getGlobalProps() {
        return globalProps;
    }

    /**
     * Builds per-event properties. The caller's fields are merged in after the built-in keys, and
     * a JSONException keeps whatever was put before it.
     */
    private static JSONObject buildEventProps(Context context, JSONObject extra) {
        int dayToOpenApp = CommonUtil.getLauncherDays(context);
        boolean userDayValid = UserDayCounter.getInstance().isValid(dayToOpenApp);
        Map<String, Object> deviceProps = DeviceInfoProvider.getInstance(context).getDeviceInfo();
        JSONObject props = new JSONObject();
        try {
            props.put("_day", dayToOpenApp);
            props.put("network_status", NetworkInfo.getInstance().getNetworkStatus(context));
            // user_day and user_24h are added only when UserDayCounter accepts the current
            // launcher day count.
            if (userDayValid) {
                int userDay = UserDayCounter.getInstance().getUserDay(dayToOpenApp);
                int user24h = UserDayCounter.getInstance().getUser24h(dayToOpenApp);
                props.put("user_day", userDay);
                props.put("user_24h", user24h);
            }
            // In register-event mode, OS version and carrier live in globalProps, so each event
            // adds only the app version plus _active_duration. Otherwise each event carries
            // version, OS, carrier and network type.
            if (!isRegisterEvent()) {
                props.put("_app_ver", UserAppHelper.getChannelKey(context));
                props.put("_os_ver", deviceProps.get("_os_ver"));
                props.put("_carrier", deviceProps.get("_carrier"));
                props.put("_network_type", DeviceInfoProvider.getInstance(context).getNetworkType());
            } else {
                props.put("_app_ver", UserAppHelper.getChannelKey(context));
                props.put("_active_duration", Long.parseLong(ActiveDuration.getInstance().getDuration()));
            }
            String accountId = DeviceUtils.getAccountId();
            if (!TextUtils.isEmpty(accountId)) {
                props.put("_account_id", accountId);
            }
            if (extra != null) {
                JsonMerger.merge(extra, props);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return props;
    }

    /**
     * Drops the event with a log when the sender is not started. Invalid JSON is logged and
     * dropped without reaching the sender.
     */
    public static void recordEvent(String eventName, String jsonStr) {
        if (!started) {
            log("统计SDK未初始化，丢弃传入事件" + eventName);
            TrackLogger.log(TAG, "");
            return;
        }
        try {
            JSONObject srcJsonData = new JSONObject(jsonStr);
            JSONObject payload = buildEventProps(UserAppHelper.getApplication(), srcJsonData);
            StatisticSender.getInstance().addEvent(eventName, payload);
        } catch (JSONException e) {
            e.printStackTrace();
            log("Json Format Error!");
        }
    }

    /**
     * Same gating and JSON handling as recordEvent, but the payload goes to addEventWithParams.
     */
    public static void recordEventWithParams(String eventName, String jsonStr) {
        if (!started) {
            log("统计SDK未初始化，丢弃传入事件" + eventName);
            TrackLogger.log(TAG, "");
            return;
        }
        try {
            JSONObject srcJsonData = new JSONObject(jsonStr);
            JSONObject payload = buildEventProps(UserAppHelper.getApplication(), srcJsonData);
            StatisticSender.getInstance().addEventWithParams(eventName, payload);
        } catch (JSONException e) {
            e.printStackTrace();
            log("Json Format Error!");
        }
    }

    /**
     * Sends a synchronous JSON POST. The calling thread blocks on the future until Volley delivers
     * a response or an error; an error or interrupt yields null, which request treats as a failed
     * upload.
     */
    private static Object postEventBody(Context context, String url, final String param, final boolean ignoreSSL, final boolean v2) {
        RequestFuture<String> future = RequestFuture.newFuture();
        // The signed map is built once, outside the request, so getParams and getBody always see
        // the same values.
        final Map<String, String> signedParamsMap = buildSignedParams(param, v2);
        // 请求 json 格式，将请求参数 map 转换为 json 字符串
        Request<String> request = new StringRequest(Request.Method.POST, url, future, future) {

            @Override
            public String getBizName() {
                return HostConstants.EVENT.getBizName();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                Map<String, String> params = getParams();
                JSONObject jsonObject = new JSONObject();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    try {
                        jsonObject.put(entry.getKey(), entry.getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                String json = jsonObject.toString();
                NdLog.debug(TAG, "【NDStatistic】 request json string = " + json);
                try {
                    return useFrameworkEncryption() ? EncryptTool.encryptDataWithAES_ECB_PKCS7Padding(json, getRandomKey()).getBytes("utf-8") : json.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", json, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return String.format("application/json; charset=%s", "utf-8");
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The base headers are copied first so they are kept. The four fixed headers then
                // overwrite any entries with the same names.
                Map<String, String> headers = new HashMap<>(super.getHeaders());
                headers.put("Charset", "UTF-8");
                headers.put("Accept-Encoding", "gzip,deflate");
                headers.put("Content-Encoding", "gzip");
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                return signedParamsMap;
            }

            @Override
            public boolean useFrameworkEncryption() {
                return !ignoreSSL;
            }
        };
        request.setTag("NDStatisticsThread");
        // 5000 ms timeout with zero retries and no backoff. A slow or failed attempt is reported
        // once, and any retry is left to the sender.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0));
        VolleySingleton.getInstance(context).addToRequestQueue(request);
        Object response = null;
        try {
            response = future.get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag. The null response is then reported upstream as a
            // failure.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Lets StringRequest encode the map as a form body. Unlike the event path, the map has only
     * ENCODE_DATA and sign, with no apiVer.
     */
    private static Object postParams(Context context, String url, final String param, final boolean ignoreSSL) {
        RequestFuture<String> future = RequestFuture.newFuture();
        Request<String> request = new StringRequest(Request.Method.POST, url, future, future) {

            @Override
            public String getBizName() {
                return HostConstants.EVENT.getBizName();
            }

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // The encoded and signed map is rebuilt on each getParams call.
                return buildParamsMap(param);
            }


            @Override
            public boolean useFrameworkEncryption() {
                return !ignoreSSL;
            }
        };
        request.setTag("NDStatisticsThread");
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0));
        VolleySingleton.getInstance(context).addToRequestQueue(request);
        Object response = null;
        try {
            response = future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return response;
    }

    public static Object postForm(Context context, String url, final String param, final boolean ignoreSSL) {
        return postParams(context, url, param, ignoreSSL);
    }

    public static Object postEvent(Context context, String url, final String param, final boolean ignoreSSL, final boolean v2) {
        return postEventBody(context, url, param, ignoreSSL, v2);
    }

    public static Map buildParamsMap(String param) {
        return buildEncryptedMap(param);
    }

    /**
     * If signing throws, the map is still returned and sent with ENCODE_DATA but no sign.
     */
    private static Map<String, String> buildEncryptedMap(String param) {
        Map<String, String> map = new HashMap<>();
        map.put("ENCODE_DATA", RequestSigner.encode(param));
        try {
            map.put("sign", RequestSigner.sign(param));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * apiVer is "4.0" or "3.8" in register-event mode, depending on v2, and "3.5" otherwise. A
     * signing failure leaves out the sign key, as in buildEncryptedMap.
     */
    private static Map<String, String> buildSignedParams(String param, boolean v2) {
        Map<String, String> map = new HashMap<>();
        String serverApiVersion;

        if (isRegisterEvent()) {
            serverApiVersion = v2 ? "4.0" : "3.8";
        } else {
            serverApiVersion = "3.5";
        }
        log("【NDStatistic】 Current Use Api Version = " + serverApiVersion);
        map.put("apiVer", serverApiVersion);
        map.put("ENCODE_DATA", RequestSigner.encode(param));
        try {
            map.put("sign", RequestSigner.sign(param));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    public static void clearUserInfo() {
        clearUserInfoData();
    }

    public static boolean isRegisterUser() {
        return isRegisterEvent();
    }

    public static int getSendInterval() {
        return sendInterval;
    }

    public static String getAdId() {
        return getAdzAppId();
    }

    public static void checkVersionOnLaunch(Context ctx) {
        checkVersionOnLaunch_inner(ctx);
    }

    public static boolean isVersionChanged(Context ctx) {
        return isVersionChanged_inner(ctx);
    }

    /**
     * Maps both null and "" to null, and returns every other string unchanged.
     */
    private static String emptyToNull(String source) {
        if (source != null && !"".equals(source)) {
            return source;
        } else {
            return null;
        }
    }

    public static String toNullable(String s) {
        return emptyToNull(s);
    }

    /**
     * Named for the upload outcome. The counting is done in switchHost.
     */
    public static void onRequestFailed(String bizId) {
        switchHost(bizId);
    }

    public static void onRequestSuccess(String bizId) {
        resetCounter(bizId);
    }

    public static boolean isEventUseBackup() {
        return eventUseBackup;
    }

    public static boolean isAdsUseBackup() {
        return adsUseBackup;
    }

    /**
     * The online value is read once and cached even when it is "0". An empty value falls back to
     * "0", so switching stays off for the life of the process unless the first read returns "1".
     */
    private static boolean isHostSwitchOn() {
        String defValue = "0";
        if (hostSwitch == null) {
            boolean isAccelerateHostValid = true;
            log("current isAccelerateHostValid switch is " + Boolean.toString(isAccelerateHostValid));
            hostSwitch = PlatformStrings.parseString(CommonUtil.getOnlineConfigParams("nds_host_switch"), "");
            if (TextUtils.isEmpty(hostSwitch)) {
                hostSwitch = defValue;
            }
            log("current read switch is " + hostSwitch);
        }
        return "1".equals(hostSwitch);
    }

    public static boolean isHostSwitcherFlagOn() {
        return isHostSwitchOn();
    }

    /**
     * Does nothing when switching is off. For "event" or "ads", the biz's counter is checked
     * against the limit of the host it is on now: at the limit the host flips and the counter
     * resets, below it the counter grows. Other bizIds are ignored.
     */
    private static void switchHost(String bizId) {
        if (!isHostSwitchOn()) {
            log("当前不支持HOST切换");
            return;
        }
        if ("event".equals(bizId)) {
            log("[EVENT] gonna match.");
            // Example with the fallback limits: on DOMAIN the counter goes 0→1→2, the third
            // failure flips to DOMAIN_XJP, and the next failure there flips back because its limit
            // is 0.
            int retryLimit = eventUseBackup ? getHostRetryCountXjp() : getHostRetryCountHz();
            if (eventRetryCount >= retryLimit) {
                eventUseBackup = !eventUseBackup;
                eventRetryCount = 0;
                log("[EVENT] 常规域名请求次数达到阈值，即将切换备用请求");
            } else {
                eventRetryCount++;
                log("[EVENT] 域名请求次数未达到阈值，继续请求");
            }
        } else if ("ads".equals(bizId)) {
            log("[ADS] gonna match.");
            int retryLimitAds = adsUseBackup ? getHostRetryCountXjp() : getHostRetryCountHz();
            if (adsRetryCount >= retryLimitAds) {
                adsUseBackup = !adsUseBackup;
                adsRetryCount = 0;
                log("[ADS] 常规域名请求次数达到阈值，即将切换备用请求");
            } else {
                adsRetryCount++;
                log("[ADS] 域名请求次数未达到阈值，继续请求");
            }
        }
    }

    public static void resetState() {
        resetUpgradeState();
    }

    /**
     * A success while switching is on returns the biz to DOMAIN with a zero count, whichever host
     * served it.
     */
    private static void resetCounter(String bizId) {
        if (!isHostSwitchOn()) {
            log("当前不支持HOST切换");
            return;
        }
        if ("event".equals(bizId)) {
            eventRetryCount = 0;
            eventUseBackup = false;
            log("[EVENT] 重置请求");
        } else if ("ads".equals(bizId)) {
            adsRetryCount = 0;
            adsUseBackup = false;
            log("[ADS] 重置请求");
        }
    }

    public static JSONObject getUserInfo() {
        return userInfo;
    }

    public static int getMaxPkgSize() {
        return readMaxPkgSize();
    }

    /**
     * The online value is read once. A missing value gives the fallback 30, which is cached.
     */
    private static int readMaxPkgSize() {
        if (maxPkgSize == -1) {
            maxPkgSize = PlatformStrings.parseInt(CommonUtil.getOnlineConfigParams("nds_pkg_max_size"), 30);
        }
        return maxPkgSize;
    }

    /**
     * Returns the cached map, or rebuilds it from in-memory tempProps, then the store, then the
     * persisted JSON. It returns null when none of these is available, leaving propsCache null so
     * the next call tries again. A malformed persisted string throws JSONException.
     */
    public static Map<String, Object> getTempProps() throws JSONException {
        if (propsCache == null) {
            if (tempProps == null) {
                tempProps = StatisticStore.getInstance().getTempProps();
                if (tempProps == null) {
                    String savedJson = AdsSettings.getInstance().getString(UserAppHelper.getApplication(), "NDS_USE_TEMP_PROPS", "");
                    if ("".equals(savedJson)) {
                        return null;
                    }
                    tempProps = new JSONObject(savedJson);
                }
            }
            Map<String, Object> map = new ArrayMap<>();
            Iterator<String> iterator = tempProps.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object extValue = tempProps.get(key);
                // only short keys with short strings, ints, floats or booleans are kept
                if (key.length() <= 100 && (extValue instanceof String ? ((String) extValue).length() <= 100 : (extValue instanceof Integer || extValue instanceof Float || extValue instanceof Boolean))) {
                    map.put(key, extValue);
                }
            }
            propsCache = map;
        }
        return propsCache;
    }
}
