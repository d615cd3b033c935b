/*
 * Fetches remote configuration parameters from a server on a repeating schedule, keeps the last
 * result in SharedPreferences and in a map held in memory, and answers key lookups from that map.
 * `init` must run first to supply the context and request queue. `startWithParams` or `refresh`
 * then builds the request parameters and starts a one-thread scheduler whose `SyncTask` sends the
 * signed request, blocks on a future, decrypts the reply and passes it to `parseSyncResponse`.
 * That method updates server time, time zone, A/B callback entries and downloaded file contents,
 * then swaps in a new `configMap`. A/B events named in the reply are posted back through
 * `sendCallback`, with up to three retries 10 s apart.
 */
package online.torranor;

import app.config.PerformanceTracker;
import app.core.ConstantReader;
import app.core.UserAppHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ThreadPriorityEnum;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.common.common.AppType;
import com.common.common.CommonUtil;
import com.common.common.HostConstants;
import com.common.common.utils.DeviceUtils;
import com.common.common.utils.LocaleUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import stats.EventReporter;
import stats.EventTracker;
import statistic.StatisticHelper;

import org.json.JSONException;
import org.json.JSONObject;

import sync.ConfigCleaner;
import sync.SyncGuard;

import util.AdsSettings;
import util.AfidProvider;
import util.ChannelInfo;
import util.CipherUtil;
import util.NamedThreadFactory;
import util.NdLog;
import util.RequestSigner;
import util.RequestVersionProvider;
import util.UserDayCounter;

public class OnlineConfigManager {
    private static final String TAG = "COM-NewOnlineParams";
    private static volatile OnlineConfigManager instance;
    /**
     * Preference key for the result hash of the last applied response. `buildParams` sends that
     * hash back as `cache_code`.
     */
    private static String requestHashKey = "REQUEST_HASH_KEY";
    /**
     * Preference file name and key that hold the last applied parameter JSON. `getConfigValue` and
     * `getConfigMap` read them when `configMap` is still null.
     */
    public static String prefsName = "onlineSp2";
    public static String configJsonKey = "onlineJson2";
    private static final Object LOCK = new Object();
    // Request callbacks remove names on request threads while dispatchAllEvents walks the list.
    private List<String> abEventNames = new CopyOnWriteArrayList<>();
    /**
     * UUID of the most recent config request, set in `requestConfig` and attached to every OSS
     * download event as `relation_id`.
     */
    private String relationId = "";
    /**
     * Null until first loaded. `applyConfigJson` replaces it whole and never mutates it after
     * publishing.
     */
    private volatile ConcurrentHashMap<String, String> configMap;
    private Context context;
    private RequestQueue requestQueue;
    /**
     * Prefix for every request path; `buildUrl` and `SyncTask.onSyncFailure` put the default back.
     */
    private String baseUrl = "https://config.example:8608";
    private String serverTimeZone;
    /**
     * Server timestamp from the last reply, or null if not yet read back from `AdsSettings`. It
     * pairs with `dynamicServerTime`.
     */
    private Long serverTime;
    private Map<String, Object> requestParams;
    /**
     * Holds two kinds of entries in one map: event name to callback JSON, and
     * `<event>_RETRY_COUNT` to a decimal retry count. It is null until a reply carries
     * `abValueMap`.
     */
    private ConcurrentHashMap<String, String> abValues;
    /**
     * Hash from the last reply that carried `resultHashCode`, also restored from preferences at
     * `init`.
     */
    private String requestHash;
    /**
     * Set only after a sync whose reply parsed to "0000"; it is never cleared.
     */
    private volatile boolean ready = false;
    /**
     * True while `SyncTask.run` is executing, cleared in its finally block.
     */
    public boolean syncing = false;
    /**
     * `SystemClock.elapsedRealtime()` at the moment `serverTime` was received, used to advance the
     * server time without trusting the wall clock.
     */
    public Long dynamicServerTime;
    /**
     * The executor started most recently by `scheduleSync`; each restart replaces it.
     */
    public ScheduledExecutorService scheduler;

    private OnlineConfigManager() {
    }

    /**
     * Emits one start event and count, and only when `isReportEnabled` reads true.
     */
    private void reportStart() {
        if (!this.isReportEnabled()) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("name", "start");
        EventReporter.reportEvent("DBTOnlineConfig2", map, 1);
        EventReporter.reportCount("DBTOnlineConfigStart2", 4);
    }

    /**
     * A new single-thread executor is made on every call. The task gets a reference to it so it
     * can shut down its own executor and start the next one. The first run comes after
     * `initialDelay` ms; each later run starts `delay` ms after the previous one finished, because
     * the delay is fixed rather than the rate.
     */
    private void scheduleSync(Context context, RequestQueue requestQueue, Map<String, Object> requestParams, long initialDelay, long delay) {
        ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1, new NamedThreadFactory("OnlineConfigNewThreadPool"));
        scheduledExecutorService.scheduleWithFixedDelay(new SyncTask(scheduledExecutorService, context, requestQueue, requestParams), initialDelay, delay, TimeUnit.MILLISECONDS);
        this.scheduler = scheduledExecutorService;
    }

    /**
     * Turns a top-level JSON object into string pairs, then overlays downloaded file contents.
     * Primitives are unwrapped and other values keep their JSON text, e.g. {"a":1,"b":"x","c":[1]}
     * gives a="1", b="x", c="[1]". A JSON null is not a Java null, so it passes the primitive
     * check and becomes its JSON text.
     */
    private void applyConfigJson(String jsonStr) {
        // Filled aside and swapped in at the end, so readers never see a half-filled map.
        ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
        if (!TextUtils.isEmpty(jsonStr) && !"{}".equals(jsonStr)) {
            try {
                JsonParser parser = new JsonParser();
                // A top-level value that is not an object fails this cast. The catch then empties
                // the map, so a bad document yields no parameters rather than a partial set.
                JsonObject jsonObject = (JsonObject) parser.parse(jsonStr);
                for (String key : jsonObject.keySet()) {
                    JsonElement value = jsonObject.get(key);
                    String valueStr;
                    if (value != null && value.isJsonPrimitive()) {
                        valueStr = value.getAsString();
                    } else if (value != null) {
                        valueStr = value.toString();
                    } else {
                        valueStr = "";
                    }
                    if (valueStr != null && key != null) {
                        map.put(key, valueStr);
                    }
                }
            } catch (Exception e) {
                map.clear();
            }
        } else if (instance.configMap != null) {
            // No new params: the current ones stay.
            map.putAll(instance.configMap);
        }
        // The mapper file, written by `downloadOss`, maps a config key to a local file name. Each
        // file's whole content is stored under that key, so downloaded content overrides any
        // inline value with the same key. A broken mapper leaves the keys already added and skips
        // the rest.
        if (fileExists(UserAppHelper.getApplication(), "RCFOSSConfigMapper")) {
            String mapperJson = readFile(UserAppHelper.getApplication(), "RCFOSSConfigMapper");
            try {
                if (!TextUtils.isEmpty(mapperJson)) {
                    NdLog.logInfo(TAG, "OSS配置文件内容 = " + mapperJson);
                }
                JsonParser parser = new JsonParser();
                JsonObject mapperObject = (JsonObject) parser.parse(mapperJson);
                for (String key : mapperObject.keySet()) {
                    String fileName = mapperObject.get(key).getAsString();
                    String content = readFile(UserAppHelper.getApplication(), fileName);
                    map.put(key, content);
                }
            } catch (Exception e) {
                NdLog.logInfo(TAG, "解析OSS配置文件出现异常");
            }
        }
        instance.configMap = map;
    }

    /**
     * An empty `baseUrl` is restored to the default before concatenation; `url` is expected to
     * start with "/".
     */
    private String buildUrl(String url) {
        if (TextUtils.isEmpty(this.baseUrl)) {
            this.baseUrl = "https://config.example:8608";
        }
        UserAppHelper.logInfo(TAG, "getFullUrl  curBaseUrl:" + this.baseUrl);
        return this.baseUrl + url;
    }

    public static void restartScheduleStatic(OnlineConfigManager instance, ScheduledExecutorService scheduler, Context context, RequestQueue requestQueue, Map requestParams, long initialDelay, long delay) {
        instance.restartSchedule(scheduler, context, requestQueue, requestParams, initialDelay, delay);
    }

    /**
     * Must be called before `startWithParams` or `refresh`, which use the context and queue stored
     * here. Loading the cached hash now lets the very first request send `cache_code`.
     */
    public static OnlineConfigManager init(Context context, RequestQueue requestQueue) {
        OnlineConfigManager onlineConfig = getInstance();
        onlineConfig.requestQueue = requestQueue;
        onlineConfig.context = context;
        onlineConfig.loadCachedRequestHash();
        onlineConfig.requestQueue.setThreadPriority(ThreadPriorityEnum.SLIGHT_HIGH);
        return onlineConfig;
    }

    /**
     * Builds the request body. Empty arguments fall back to the user UUID, the app channel name
     * and the channel key. For the SDK app type, `dbtId` is always replaced by the Afid. Any
     * failure inside the outer try surfaces as a RuntimeException to the caller of
     * `startWithParams`.
     */
    private Map<String, Object> buildParams(Context context, String dbtId, String channel, String version) {
        String umengAppKey;
        try {
            String userUuid = UserAppHelper.getUuid();
            umengAppKey = UserAppHelper.getChannelKey(context);
            String channelName = UserAppHelper.getChannelName();
            if (TextUtils.isEmpty(dbtId)) {
                dbtId = userUuid;
            }
            String resolvedChannel = TextUtils.isEmpty(channel) ? channelName : channel;
            String resolvedVersion = TextUtils.isEmpty(version) ? umengAppKey : version;
            if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
                dbtId = AfidProvider.getAfid(UserAppHelper.getApplication());
            }
            // Install time is rendered in a fixed zone regardless of device settings; e.g. epoch 0
            // becomes "1970-01-01 08:00:00".
            TimeZone shanghaiTimeZone = TimeZone.getTimeZone("Asia/Shanghai");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            long installTime = UserAppHelper.getInstallTime();
            simpleDateFormat.setTimeZone(shanghaiTimeZone);
            String instTime = simpleDateFormat.format(new Date(installTime));
            boolean isDebug = UserAppHelper.resolveDebugLevel(1) != 0;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("_pkg", UserAppHelper.getVersionName(context));
            String manufacturer = Build.MANUFACTURER;
            if (manufacturer == null) {
                manufacturer = "UNKNOWN";
            }
            params.put("_manufacturer", manufacturer);
            String brand = Build.BRAND;
            if (brand == null) {
                brand = "UNKNOWN";
            }
            params.put("_brand", brand);
            params.put("zone", UserAppHelper.getDeviceSerial(context));
            params.put("_ad_id", CommonUtil.getAdzConfigAppId());
            String model = Build.MODEL;
            if (model == null) {
                model = "UNKNOWN";
            }
            params.put("_dev_model", model);
            params.put("_inst_time", instTime);
            params.put("_inst_ver", CommonUtil.getInstallVersion(context));
            params.put("_ori_chnl", UserAppHelper.getChannelCode());
            params.put("_os_version", Build.VERSION.SDK_INT);
            params.put("_chnl_flag", ChannelInfo.getInstance().getChannelFlag());
            params.put("_chnl2_flag", ChannelInfo.getInstance().getChannelFlag2());
            params.put("_chnl_country", ChannelInfo.getInstance().getChannelCountry());
            params.put("_chnl_azb", ChannelInfo.getInstance().getChannelAzb());
            params.put("_chnl_ab", ChannelInfo.getInstance().getChannelAb());
            params.put("_dbt_id", dbtId);
            params.put("_dev_id", UserAppHelper.getOsInfo(false));
            params.put("_chnl", resolvedChannel);
            params.put("lang", LocaleUtils.getInstance().getLanguage(context));
            params.put("_app_version", resolvedVersion);
            params.put("is_new", isNewUser());
            params.put("_region", DeviceUtils.getRegion(context));
            params.put("client_callback", true);
            // The stored result hash is sent so the server can reply with `resultCache` "same".
            // `parseSyncResponse` then reuses the saved parameters instead of new ones.
            if (this.getRequestHash() != null) {
                params.put("cache_code", this.getRequestHash());
            }
            if (isDebug) {
                params.put("is_test", true);
            }
            if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
                params.put("proxy", "1");
            }
            if (!TextUtils.isEmpty(AfidProvider.getCompanyName())) {
                params.put("_company_name", AfidProvider.getCompanyName());
            }
            params.put("api_ver", 1.1d);
            // User-set properties are copied last, so a property with the same name as a built-in
            // key overwrites it. A JSONException here is logged and does not abort the build.
            Map<String, Object> tempProps = null;
            try {
                tempProps = StatisticHelper.getTempProps();
                if (tempProps == null) {
                    NdLog.logWarn(TAG, "注意，用户设置的用户属性获取不到");
                } else {
                    NdLog.logDebug(TAG, "用户设置的用户属性为 = " + tempProps.toString());
                    for (String propKey : tempProps.keySet()) {
                        params.put(propKey, tempProps.get(propKey));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return params;
        } catch (Exception e) {
            throw new RuntimeException("没有UMENG_APPKEY");
        }
    }

    /**
     * Double-checked locking; the volatile `instance` field makes the published object fully
     * constructed for other threads.
     */
    public static OnlineConfigManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new OnlineConfigManager();
                }
            }
        }
        return instance;
    }

    public static String fetchStatic(OnlineConfigManager instance, Context context, RequestQueue requestQueue, Map requestParams) throws Exception {
        return instance.requestConfig(context, requestQueue, requestParams);
    }

    /**
     * Lazily loads `configMap` from preferences on first use. A missing key, or any exception
     * during loading, yields "" rather than null.
     */
    public static String getConfigValue(String key) {
        String value = "";
        try {
            if (getInstance().configMap == null) {
                SharedPreferences prefs = getPrefs(UserAppHelper.getApplication());
                String json = prefs.getString(configJsonKey, "");
                getInstance().applyConfigJson(json);
            }
            if (getInstance().configMap.containsKey(key)) {
                value = getInstance().configMap.get(key);
            }
        } catch (Exception ignored) {
        }
        return value;
    }

    /**
     * Blocks the calling thread for up to 10 s on the future, while the request itself has a 5 s
     * timeout and no retries. InterruptedException, ExecutionException and TimeoutException from
     * `future.get` propagate to `SyncTask.run`, which treats them as retryable failures. The
     * parameters travel in the query string as an encoded copy plus a signature.
     */
    private String requestConfig(Context context, RequestQueue requestQueue, Map<String, Object> requestParams) throws Exception {
        RequestFuture<String> future = RequestFuture.newFuture();
        String params = new Gson().toJson(requestParams);
        UserAppHelper.logInfo(TAG, "请求参数为 == " + params);
        String encode = RequestSigner.encode(params);
        String sign = RequestSigner.sign(params);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, buildUrl("/DbtRemoteConfig/getParameter/obtain" + String.format(Locale.ENGLISH, "?ENCODE_DATA=%s&sign=%s&scVer=%s", encode, sign, "1.1")), future, future) {
            @Override
            public String getBizName() {
                return HostConstants.REMOTECFG.getBizName();
            }

            @Override
            public boolean useFrameworkEncryption() {
                return true;
            }
        };
        // Recorded before sending so OSS events raised while handling this reply carry the
        // request's UUID.
        this.relationId = stringRequest.getRequestUUID();
        stringRequest.setTag("OnlineConfigNewThread");
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0f));
        requestQueue.add(stringRequest);
        String json = future.get(10000L, TimeUnit.MILLISECONDS);
        String decrypted = CipherUtil.decrypt(json, "YOUR_16B_AES_KEY", "0000000000000000");
        UserAppHelper.logInfo(TAG, "json解密成功：" + decrypted);
        return decrypted;
    }

    /**
     * Clears both in memory and in storage. The fields become 0 rather than null, so the getters
     * do not reload the old stored values.
     */
    private void resetServerTime() {
        this.dynamicServerTime = 0L;
        this.serverTime = 0L;
        AdsSettings.getInstance().setLong(UserAppHelper.getApplication(), "DBT_ServerTimeKey", 0L);
        AdsSettings.getInstance().setLong(UserAppHelper.getApplication(), "DBT_DynamicServerTimeKey", 0L);
    }

    public static String setBaseUrlStatic(OnlineConfigManager instance, String baseUrl) {
        instance.baseUrl = baseUrl;
        return baseUrl;
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static void shutdownScheduler(OnlineConfigManager instance, ScheduledExecutorService scheduler) {
        instance.shutdownExecutor(scheduler);
    }

    /**
     * Returns "0000" only when the reply's code is "0000" and its parameters were applied;
     * otherwise "-1". Server time, time zone and A/B values are taken before the code is checked,
     * so they update even on a non-success code. Any exception, including a missing `code` field,
     * is logged and yields "-1".
     */
    private String parseSyncResponse(Context context, String jsonStr) {
        String codeStr = "-1";
        try {
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(jsonStr).getAsJsonObject();
            JsonElement code = jsonObject.get("code");
            JsonElement unixTimeStamp = jsonObject.get("unixTimeStamp");
            if (unixTimeStamp != null) {
                this.updateServerTime(unixTimeStamp.getAsLong());
            }
            JsonElement zoneTime = jsonObject.get("zoneTime");
            if (zoneTime != null) {
                this.setTimeZone(zoneTime.getAsString());
            }
            JsonElement abValueMap = jsonObject.get("abValueMap");
            if (abValueMap != null) {
                NdLog.logInfo(TAG, "解析到abValueMap");
                JsonObject abValueObj = abValueMap.getAsJsonObject();
                if (abValueObj != null) {
                    // A fresh map and a cleared name list mean events from an earlier reply are no
                    // longer dispatched, and their retry counters are dropped too.
                    this.abValues = new ConcurrentHashMap();
                    this.abEventNames.clear();
                    for (String key : abValueObj.keySet()) {
                        this.abEventNames.add(key);
                        this.abValues.put(key, abValueObj.get(key).getAsString());
                    }
                    NdLog.logInfo(TAG, this.abValues.toString());
                }
            }
            if (code.isJsonPrimitive()) {
                String codeValue = code.getAsJsonPrimitive().getAsString();
                if ("0000".equals(codeValue)) {
                    JsonObject paramValueMap = (JsonObject) jsonObject.get("paramValueMap");
                    // With "same", the new `paramValueMap` is ignored. The previously saved JSON
                    // is re-stamped with the current request version, saved and applied, and
                    // downloaded files are left as they are.
                    boolean isResultCache = paramValueMap.has("resultCache") && "same".equals(paramValueMap.get("resultCache").getAsString());
                    if (isResultCache) {
                        SharedPreferences sp = getPrefs(UserAppHelper.getApplication());
                        String cachedJson = sp.getString(configJsonKey, "");
                        try {
                            JsonObject resultObj = (JsonObject) new JsonParser().parse(cachedJson);
                            resultObj.addProperty("_cur_req_ver", RequestVersionProvider.getInstance().getRequestVersion(context));
                            String newJson = resultObj.toString();
                            this.savePref(context, configJsonKey, newJson);
                            this.applyConfigJson(newJson);
                            NdLog.logInfo(TAG, "请求缓存生效中，缓存参数配置 = " + newJson);
                        } catch (Exception e) {
                            NdLog.logInfo(TAG, "请求缓存生效中，本地配置合并版本号失败");
                        }
                        NdLog.logInfo(TAG, "请求缓存生效中，忽略下发的参数配置");
                    } else {
                        // The request version is stamped before any download. If the OSS step
                        // fails, the method returns before saving, so the previous parameters and
                        // hash stay in effect.
                        paramValueMap.addProperty("_cur_req_ver", RequestVersionProvider.getInstance().getRequestVersion(context));
                        boolean ossSync = this.downloadOss(context, jsonObject);
                        if (!ossSync) {
                            NdLog.logInfo(TAG, "请求OSS过程出现异常，本次请求不生效。");
                            return "-1";
                        }
                        String paramValueJson = paramValueMap.toString();
                        // The hash is stored only after the OSS files are in place, so a later
                        // "same" reply never points at parameters whose files failed to download.
                        if (jsonObject.has("resultHashCode")) {
                            String resultHash = jsonObject.get("resultHashCode").getAsString();
                            this.saveRequestHash(resultHash);
                            NdLog.logInfo(TAG, "保存下发的参数配置，hash = " + resultHash);
                        }
                        this.savePref(context, configJsonKey, paramValueJson);
                        this.applyConfigJson(paramValueJson);
                        NdLog.logInfo(TAG, "请求缓存不生效，保存下发的参数配置");
                    }
                    codeStr = "0000";
                }
            }
        } catch (Exception e) {
            UserAppHelper.logInfo(TAG, "同步程序异常，返回数据解析异常:" + e);
        }
        return codeStr;
    }

    public static void notifySuccess(OnlineConfigManager instance, int failCount) {
        instance.reportSuccess(failCount);
    }

    public static void notifyFailure(OnlineConfigManager instance) {
        instance.reportFailure();
    }

    private void restartSchedule(ScheduledExecutorService scheduler, Context context, RequestQueue requestQueue, Map<String, Object> requestParams, long initialDelay, long delay) {
        shutdownExecutor(scheduler);
        this.scheduleSync(context, requestQueue, requestParams, initialDelay, delay);
    }

    /**
     * Pairs the server timestamp with the current elapsed realtime and persists both, so
     * `getCorrectedServerTime` can advance the timestamp across restarts.
     */
    private void updateServerTime(long timeStamp) {
        this.serverTime = timeStamp;
        this.dynamicServerTime = SystemClock.elapsedRealtime();
        AdsSettings.getInstance().setLong(UserAppHelper.getApplication(), "DBT_ServerTimeKey", timeStamp);
        AdsSettings.getInstance().setLong(UserAppHelper.getApplication(), "DBT_DynamicServerTimeKey", this.dynamicServerTime);
    }

    private void savePref(Context context, String key, String value) {
        SharedPreferences sp = getPrefs(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * `failCount` reports how many failed attempts preceded this success in the current cycle.
     */
    private void reportSuccess(int failCount) {
        if (!this.isReportEnabled()) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("result", "success");
        map.put("count", failCount);
        EventReporter.reportEvent("DBTOnlineConfig2", map, 1);
        EventReporter.reportCount("DBTOnlineConfigSuccess2", 4);
    }

    /**
     * Falls back to the stored value, or 0 when none was ever stored.
     */
    private long getDynamicServerTime() {
        if (this.dynamicServerTime == null) {
            this.dynamicServerTime = AdsSettings.getInstance().getLong(UserAppHelper.getApplication(), "DBT_DynamicServerTimeKey", 0L);
        }
        return this.dynamicServerTime;
    }

    private long getServerTime() {
        if (this.serverTime == null) {
            this.serverTime = AdsSettings.getInstance().getLong(UserAppHelper.getApplication(), "DBT_ServerTimeKey", 0L);
        }
        return this.serverTime;
    }

    public static String parseSyncResponseStatic(OnlineConfigManager instance, Context context, String jsonStr) {
        return instance.parseSyncResponse(context, jsonStr);
    }

    public static void notifyStart(OnlineConfigManager instance) {
        instance.reportStart();
    }

    /**
     * `shutdown` does not interrupt a run in progress. With the executor's default policy, pending
     * periodic runs are cancelled, so a task that shuts down its own executor still finishes its
     * current run.
     */
    private void shutdownExecutor(ScheduledExecutorService scheduler) {
        if (scheduler != null) {
            scheduler.shutdown();
        }
    }

    private void reportFailure() {
        if (!this.isReportEnabled()) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("result", "failed");
        EventReporter.reportEvent("DBTOnlineConfig2", map, 1);
        EventReporter.reportCount("DBTOnlineConfigFailed2", 4);
    }

    public String getRequestHash() {
        return this.requestHash;
    }

    /**
     * Posts the event's stored JSON, encoded and signed, to the callback path; the outcome reaches
     * `onCallbackResult` on success, on error code or on network error. Nothing is sent once the
     * event has been removed from `abValues`, which ends a pending retry chain.
     */
    public void sendCallback(String eventName) {
        String json = this.abValues.get(eventName);
        if (json != null) {
            String url = this.buildUrl("/DbtRemoteConfig/getParameter/callback");
            String encode = RequestSigner.encode(json);
            String sign = null;
            try {
                sign = RequestSigner.sign(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String requestUrl = url + String.format(Locale.ENGLISH, "?ENCODE_DATA=%s&sign=%s", encode, sign);
            NdLog.logInfo(TAG, "【callback】上报事件名称 = " + eventName + " 上报数据 = " + json + " 上报地址 = " + requestUrl);
            StringRequest finalRequest = new StringRequest(Request.Method.POST, requestUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    String plainJson = CipherUtil.decrypt(response, "YOUR_16B_AES_KEY", "0000000000000000");
                    NdLog.logInfo(TAG, "【callback】json解密成功：" + plainJson);
                    if (plainJson != null) {
                        try {
                            JSONObject result = new JSONObject(plainJson);
                            String statusCode = result.getString("code");
                            if ("0000".equals(statusCode)) {
                                OnlineConfigManager.this.onCallbackResult(true, eventName);
                            } else {
                                OnlineConfigManager.this.onCallbackResult(false, eventName);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            OnlineConfigManager.this.onCallbackResult(false, eventName);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    OnlineConfigManager.this.onCallbackResult(false, eventName);
                }
            }) {
                @Override
                public String getBizName() {
                    return HostConstants.REMOTECFG.getBizName();
                }

                @Override
                public boolean useFrameworkEncryption() {
                    return true;
                }
            };
            finalRequest.setTag("OnlineConfigNewCallbackThread");
            this.requestQueue.add(finalRequest);
        }
    }

    public void setTimeZone(String timeZone) {
        if (timeZone != null) {
            this.serverTimeZone = timeZone;
            AdsSettings.getInstance().setString(UserAppHelper.getApplication(), "DBT_ServerTimeZoneKey", timeZone);
        }
    }

    /**
     * The `_RETRY_COUNT` entry acts as an in-flight marker. Once an event has been sent, later
     * dispatches of that event only log, so at most one callback chain runs per event until it
     * succeeds or gives up.
     */
    public void dispatchEvent(String eventName) {
        if (this.abValues != null && this.abValues.containsKey(eventName)) {
            NdLog.logInfo(TAG, "【callback】匹配到事件名称 = " + eventName);
            String retryCountKey = eventName + "_RETRY_COUNT";
            if (this.abValues.containsKey(retryCountKey)) {
                String countStr = this.abValues.get(retryCountKey);
                NdLog.logInfo(TAG, "匹配到事件名称 = " + eventName + " 当前重试次数 = " + countStr);
            } else {
                NdLog.logInfo(TAG, "【callback】上报事件名称 = " + eventName);
                this.abValues.put(retryCountKey, "0");
                this.sendCallback(eventName);
            }
        }
    }

    /**
     * Success removes the event's JSON, name and counter together; failure hands over to
     * `retryCallback`, which checks the counter.
     */
    public void onCallbackResult(boolean success, String eventName) {
        if (success) {
            this.abValues.remove(eventName);
            this.abEventNames.remove(eventName);
            this.abValues.remove(eventName + "_RETRY_COUNT");
            NdLog.logInfo(TAG, "【callback】" + eventName + " 上报成功，移除缓存。");
        } else {
            NdLog.logInfo(TAG, "【callback】" + eventName + " 10s 后重试上报。");
            this.retryCallback(eventName);
        }
    }

    public void markReady() {
        this.ready = true;
    }

    public void markSyncing() {
        this.syncing = true;
    }

    /**
     * The copy-on-write list iterates over a snapshot, so callbacks removing names during the loop
     * cannot disturb it.
     */
    public void dispatchAllEvents() {
        if (!this.abEventNames.isEmpty()) {
            NdLog.logInfo(TAG, "【callback】 通知事件上报,所有abValueMap事件");
            for (String eventName : this.abEventNames) {
                this.dispatchEvent(eventName);
            }
        }
    }

    public boolean isReportEnabled() {
        return ConstantReader.getAdsBoolean("isReportDBTOnlineConfigSyncResult", false);
    }

    public boolean isReady() {
        return this.ready;
    }

    /**
     * Day counts 0 and 1 count as new; e.g. a count of 2 returns false.
     */
    public boolean isNewUser() {

        int installDays = UserDayCounter.getInstance().getDayCount(UserAppHelper.getApplication());

        return installDays < 2;
    }

    /**
     * `ossUrlParam` lists keys of `paramValueMap` whose values are paths on the "oss" host. Each
     * file is fetched and saved under a file named by the URL's signature, and a key-to-file
     * mapper is written last. There are up to 5 attempts, each re-downloading every file; one
     * failed file aborts that attempt. Returns false only if all attempts fail or parsing throws.
     * Without `ossUrlParam`, the old mapper is deleted and true is returned.
     */
    public boolean downloadOss(Context context, JsonObject jsonObject) {
        if (jsonObject.has("ossUrlParam")) {
            try {
                JsonArray ossUrlParam = jsonObject.getAsJsonArray("ossUrlParam");
                Map<String, String> ossUrlParamMap = new HashMap<String, String>();
                JsonObject paramValueMap = jsonObject.getAsJsonObject("paramValueMap");
                for (JsonElement key : ossUrlParam) {
                    String keyString = key.getAsString();
                    // Keys listed in `ossUrlParam` but absent from `paramValueMap` are skipped
                    // silently, so they get no file.
                    if (paramValueMap.has(keyString)) {
                        JsonElement element = paramValueMap.get(keyString);
                        ossUrlParamMap.put(keyString, element.getAsString());
                    }
                }
                NdLog.logInfo(TAG, "【OSS】ossUrlParamMap = " + ossUrlParamMap.toString());
                JsonObject downloadFiles = new JsonObject();
                boolean downloadSuccess = false;
                String domainFileUrl = "";
                for (int i = 0; i < 5; i++) {
                    String uuid = UUID.randomUUID().toString();
                    long beginTime = System.currentTimeMillis();
                    try {
                        Iterator<String> keyIterator = ossUrlParamMap.keySet().iterator();
                        while (keyIterator.hasNext()) {
                            String paramKey = keyIterator.next();
                            String jsonFileUrlPath = com.common.common.net.UrlConfig.getInstance().getHost("oss") + ossUrlParamMap.get(paramKey);
                            String signature = RequestSigner.sign(jsonFileUrlPath);
                            domainFileUrl = jsonFileUrlPath;
                            boolean success = downloadFile(context, domainFileUrl, signature);
                            if (!success) {
                                NdLog.logInfo(TAG, "【OSS】OSS文件下载失败" + domainFileUrl);
                                throw new RuntimeException("文件下载失败");
                            }
                            downloadFiles.add(paramKey, new JsonPrimitive(signature));
                        }
                        downloadSuccess = true;
                        long endTime = System.currentTimeMillis();

                        int duration = (int) (endTime - beginTime);
                        // Attempt numbers are 1-based in reports, and the break ends the loop
                        // after the first fully successful attempt.
                        reportOssEvent(true, domainFileUrl, uuid, i + 1, duration);
                        break;
                    } catch (Exception e) {
                        NdLog.logInfo(TAG, "【OSS】下载文件内容出现异常" + domainFileUrl);
                    }
                    // Reached only after a failed attempt, since success breaks out first; each
                    // failed attempt is reported with the last URL tried.
                    long endTime = System.currentTimeMillis();
                    int duration = (int) (endTime - beginTime);
                    reportOssEvent(false, domainFileUrl, uuid, i + 1, duration);
                }
                if (downloadSuccess) {
                    writeFile(context, "RCFOSSConfigMapper", downloadFiles.toString());
                    NdLog.logInfo(TAG, "【OSS】OSS文件 全部下载成功！");
                } else {
                    NdLog.logInfo(TAG, "【OSS】OSS文件整体下载失败");
                    // Thrown into the outer catch so that total failure returns false and the
                    // mapper is not rewritten.
                    throw new RuntimeException("文件下载失败");
                }
            } catch (Exception e) {
                NdLog.logInfo(TAG, "【OSS】解析OSS配置出现异常");
                return false;
            }
        } else {
            if (fileExists(context, "RCFOSSConfigMapper")) {
                NdLog.logInfo(TAG, "【OSS】ossLocalFileName existed, delete it");
                boolean delete = deleteFile(context, "RCFOSSConfigMapper");
                if (delete) {
                    NdLog.logInfo(TAG, "【OSS】ossLocalFileName delete success.");
                } else {
                    NdLog.logInfo(TAG, "【OSS】ossLocalFileName delete fail.");
                }
            }
            NdLog.logInfo(TAG, "【OSS】没有找到ossUrlParam字段");
        }
        return true;
    }

    public boolean fileExists(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        return file.exists();
    }

    /**
     * Lines are joined without separators, e.g. "a\nb" reads as "ab". On an IOException, whatever
     * was read so far, possibly "", is returned.
     */
    public String readFile(Context context, String fileName) {
        StringBuilder content = new StringBuilder();
        try (FileInputStream fis = context.openFileInput(fileName)) {
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                content.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content.toString();
    }

    /**
     * Returns a copy, so callers cannot change the shared map; it loads from preferences first if
     * nothing has been loaded yet.
     */
    public HashMap<String, String> getConfigMap() {
        if (getInstance().configMap == null) {
            SharedPreferences prefs = getPrefs(UserAppHelper.getApplication());
            String json = prefs.getString(configJsonKey, "");
            this.applyConfigJson(json);
        }
        return new HashMap<String, String>(instance.configMap);
    }

    /**
     * Advances the stored server timestamp by the elapsed time since it arrived; e.g. server
     * 1000000, stored elapsed 5000, now 8000 gives 1003000. Elapsed realtime restarts at boot, so
     * a stored value above the current one means a reboot. In that case both values are reset and
     * 0 is returned until the next sync.
     */
    public long getCorrectedServerTime() {
        long serverTime = this.getServerTime();
        if (serverTime == 0L) {
            return 0L;
        }
        long elapsedRealtime = SystemClock.elapsedRealtime();
        long dynamicServerTime = this.getDynamicServerTime();
        if (dynamicServerTime != 0L && dynamicServerTime <= elapsedRealtime) {
            return serverTime + elapsedRealtime - dynamicServerTime;
        }
        this.resetServerTime();
        return 0L;
    }

    /**
     * Rebuilds the parameters, stops any running scheduler and starts a new one with an immediate
     * first run and 5 s between attempts. It returns the singleton for chaining.
     */
    public OnlineConfigManager startWithParams(String dbtId, String channel, String version) {
        this.requestParams = this.buildParams(this.context, dbtId, channel, version);
        this.shutdownExecutor(this.scheduler);
        this.scheduleSync(this.context, this.requestQueue, this.requestParams, 0L, 5000L);
        return getInstance();
    }

    /**
     * Returns null rather than "" when no zone has been received or stored.
     */
    public String getServerTimeZone() {
        if (this.serverTimeZone == null) {
            this.serverTimeZone = AdsSettings.getInstance().getString(UserAppHelper.getApplication(), "DBT_ServerTimeZoneKey", "");
        }
        return TextUtils.isEmpty(this.serverTimeZone) ? null : this.serverTimeZone;
    }

    /**
     * Replaces the file's whole content, encoded with the platform default charset.
     */
    public void writeFile(Context context, String fileName, String content) {
        try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            fos.write(content.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The counter was set to "0" by `dispatchEvent` before the first send. Failures raise it to 1,
     * 2 and 3, each resending after 10 s on the main looper. A failure at 3 drops the event. That
     * makes four sends in total, and nothing happens if the counter is already gone.
     */
    public void retryCallback(String eventName) {
        String retryCountKey = eventName + "_RETRY_COUNT";
        String countStr = this.abValues.get(retryCountKey);
        if (countStr != null) {
            int count = Integer.parseInt(countStr);
            if (count < 3) {
                this.abValues.put(retryCountKey, String.valueOf(count + 1));
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        OnlineConfigManager.this.sendCallback(eventName);
                    }
                }, 10000L);
            } else {
                this.abValues.remove(eventName);
                this.abEventNames.remove(eventName);
                this.abValues.remove(retryCountKey);
            }
        }
    }

    public void clearSyncing() {
        this.syncing = false;
    }

    public boolean deleteFile(Context context, String fileName) {
        return context.deleteFile(fileName);
    }

    /**
     * Empty hashes are ignored, so a reply without a usable hash keeps the previous one.
     */
    public void saveRequestHash(String requestHash) {
        if(!TextUtils.isEmpty(requestHash)){
            this.requestHash = requestHash;
            SharedPreferences sp = getPrefs(UserAppHelper.getApplication());
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(requestHashKey, requestHash);
            editor.apply();
        }
    }

    /**
     * Leaves `requestHash` unchanged when nothing has been stored.
     */
    public void loadCachedRequestHash() {
        NdLog.logInfo(TAG, "getCachedRequestHash begin...");
        SharedPreferences sp = getPrefs(UserAppHelper.getApplication());
        String requestHash = sp.getString(requestHashKey, "");
        if (!TextUtils.isEmpty(requestHash)) {
            NdLog.logInfo(TAG, "getCachedRequestHash " + requestHash);
            this.requestHash = requestHash;
        }
    }

    /**
     * Blocks for up to 10 s; a timeout or request error throws, and `downloadOss` counts the whole
     * attempt as failed. `outFileName` is the signature computed by `downloadOss`, so each URL
     * maps to its own local file.
     */
    public boolean downloadFile(Context context, final String urlString, final String outFileName) throws Exception {
        RequestFuture<String> future = RequestFuture.newFuture();
        boolean result = false;
        Request<String> stringRequest = new StringRequest(Request.Method.GET, urlString, future, future) {
            @Override
            public String getBizName() {
                return HostConstants.CDN.getBizName();
            }

            @Override
            public boolean useFrameworkEncryption() {
                return false;
            }
        };
        stringRequest.setTag("OnlineConfigNewThread");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0f));
        this.requestQueue.add(stringRequest);
        String text = future.get(10000L, TimeUnit.MILLISECONDS);
        NdLog.logInfo(TAG, "【OSS】下载文件内容 = " + urlString);
        if (text != null) {
            result = true;
            writeFile(context, outFileName, text);
        } else {
            NdLog.logInfo(TAG, "【OSS】下载文件内容出现异常");
        }
        return result;
    }

    /**
     * Registers the start task only when `SyncGuard` allows, clears the local config and restarts
     * syncing. The empty overrides make `buildParams` fall back to the app's own ID, channel and
     * version.
     */
    public OnlineConfigManager refresh() {
        if (SyncGuard.isSyncAllowed(this.context)) {
            UserAppHelper.getInstance().registerStartTask("updateOnlineConfig2", false);
        }
        PerformanceTracker.endEvent(PerformanceTracker.onlineConfigEventName);
        ConfigCleaner.getInstance().clearLocalConfig();
        return this.startWithParams("", "", "");
    }

    /**
     * Sends nothing unless the "remotecfg" tracker is enabled; otherwise one event per download
     * attempt, linked to the request by `relationId`.
     */
    public void reportOssEvent(boolean success, String url, String uuid, int count, int duration) {
        if (!EventTracker.getInstance().isEnabled("remotecfg")) {
            NdLog.logInfo(TAG, "OSS EVENT BLOCKED");
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("host", url);
        map.put("bizid", "remotecfg_oss");
        map.put("uuid", uuid);
        map.put("count",count);
        map.put("relation_id",this.relationId);
        String status = success ? "success" : "fail";
        map.put("request_status", status);
        map.put("_duration_ms", duration);
        EventTracker.getInstance().track(map);
    }

    /**
     * Run by a ScheduledExecutorService as a plain Runnable. `failCount` belongs to this task
     * instance, so each restart begins counting from 0 again.
     */
    class SyncTask extends TimerTask {
        private Context context;
        private ScheduledExecutorService scheduler;
        private int failCount;
        private Map<String, Object> params;
        private RequestQueue requestQueue;

        public SyncTask(ScheduledExecutorService scheduler, Context context, RequestQueue requestQueue, Map<String, Object> params) {
            this.context = context;
            this.scheduler = scheduler;
            this.requestQueue = requestQueue;
            this.params = params;
        }

        /**
         * Puts the default base URL back before counting the failure, so the next attempt uses it.
         */
        private void onSyncFailure(Exception e) {
            if (e != null) {
                UserAppHelper.logInfo(TAG, "同步失败，err:" + e.getMessage());
            }
            OnlineConfigManager.setBaseUrlStatic(OnlineConfigManager.this, "https://config.example:8608");
            this.scheduleRetry();
        }

        private void onEmptyResponse() {
            UserAppHelper.logInfo(TAG, "json解析数据为空，准备重试");
            this.scheduleRetry();
        }

        /**
         * Below 10 failures, the fixed 5 s delay already in place brings the next attempt. On the
         * 10th, failure is reported, the count is cleared and the schedule restarts with a
         * 30-minute initial delay.
         */
        private void scheduleRetry() {
            ++this.failCount;
            UserAppHelper.logInfo(TAG, "同步失败，重试runCount:" + this.failCount + "--当前时间:" + System.currentTimeMillis());
            if (this.failCount >= 10) {
                UserAppHelper.logInfo(TAG, "同步失败，重复" + this.failCount + "次，然后间隔1800000毫秒在开始同步");
                OnlineConfigManager.notifyFailure(OnlineConfigManager.this);
                this.failCount = 0;
                OnlineConfigManager.restartScheduleStatic(OnlineConfigManager.this, this.scheduler, this.context, this.requestQueue, this.params, 1800000L, 5000L);
            }
        }

        /**
         * The success path shuts down this task's own executor through `restartScheduleStatic`.
         * Because shutdown does not interrupt, the current run still finishes and marks the
         * manager ready.
         */
        @Override
        public void run() {
            OnlineConfigManager.this.markSyncing();
            try {
                // The start event is reported only on the first attempt of each cycle, not on
                // retries.
                if (this.failCount == 0) {
                    OnlineConfigManager.notifyStart(OnlineConfigManager.this);
                }
                String response = OnlineConfigManager.fetchStatic(OnlineConfigManager.this, this.context, this.requestQueue, this.params);
                String parseResult = OnlineConfigManager.parseSyncResponseStatic(OnlineConfigManager.this, this.context, response);
                if ("0000".equals(parseResult)) {
                    OnlineConfigManager.notifySuccess(OnlineConfigManager.this, this.failCount);
                    PerformanceTracker.startEvent(PerformanceTracker.onlineConfigEventName);
                    UserAppHelper.logInfo(TAG, "同步成功,30分钟后再次同步,数据=" + response);
                    this.failCount = 0;
                    UserAppHelper.getInstance().markTaskCompleted("updateOnlineConfig2", false);
                    OnlineConfigManager.restartScheduleStatic(OnlineConfigManager.this, this.scheduler, this.context, this.requestQueue, this.params, 1800000L, 5000L);
                    OnlineConfigManager.this.markReady();
                    NdLog.logInfo(TAG, "通知在线参数已经拿到, 结果 " + OnlineConfigManager.this.isReady());
                } else {
                    this.onEmptyResponse();
                }
            } catch (InterruptedException e) {
                this.onSyncFailure(e);
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                this.onSyncFailure(e);
            } catch (TimeoutException e) {
                this.onSyncFailure(e);
            } catch (Exception e) {
                // Any other exception shuts the scheduler down without a restart, so syncing stops
                // until `startWithParams` or `refresh` runs again.
                UserAppHelper.logInfo(TAG, "同步程序异常，err:" + e);
                OnlineConfigManager.shutdownScheduler(OnlineConfigManager.this, this.scheduler);
            } finally {
                OnlineConfigManager.this.clearSyncing();
            }
        }
    }

}
