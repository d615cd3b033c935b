/*
 * Acts as the app-wide singleton that holds the Application and funnels startup, exit and many
 * utility lookups through one place. initialize stores the Application, prepares logging, channel
 * data and SDKs, optionally turns on request encryption, and hooks Volley so chosen requests
 * report their start, success and failures to NetworkReporter. Launch tasks are tracked in a
 * name-to-done map, with completion optionally persisted through AdsSettings so it survives
 * restarts. Static flags record start, exit and initialization state shared across callers.
 * Preference helpers and most wrappers pass getApplication() to other utilities, so they expect
 * initialize to have run first.
 */
package app.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.RequestIntercepter;
import com.android.volley.VolleySingleton;
import com.common.common.AppType;
import com.common.common.CommonUtil;
import com.common.common.utils.DeviceUtils;

import sdk.SdkInitializer;
import stats.EventReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import report.NetworkReporter;
import report.ReportSettings;

import startup.StartupHelper;

import util.ActivityTracker;
import util.AppExitHelper;
import util.AppLauncher;
import util.ChannelKeyProvider;
import util.ExecutorProvider;
import util.DensityUtil;
import util.PackageUtils;
import util.SessionManager;
import util.PlatformStrings;
import util.ChannelInfo;
import util.NdLog;
import util.AfidProvider;
import util.InstallTimeProvider;
import util.AdsSettings;

/**
 * 应用帮助类
 */
public class UserAppHelper {
    /**
     * Volatile so a thread that sees a non-null instance through the unlocked check in getInstance
     * also sees it fully constructed.
     */
    private static volatile UserAppHelper instance;
    /**
     * Set only through setInitialized and never cleared here, so once true it stays true for the
     * life of the process.
     */
    private static boolean initialized = false;

    public static int getCertificationStatus() {
        // Stored as an int preference; -2 comes back when nothing has been saved under this key
        // yet. Goes through getApplication, so it needs initialize to have run.
        return getIntPref("DBTCertificationInfo", -2);
    }

    public static void setCertificationStatus(int value) {
        setIntPref("DBTCertificationInfo", value);
    }

    /**
     * One-way switch; this class has no matching reset.
     */
    public static void setInitialized() {
        initialized = true;
    }

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static UserAppHelper getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (UserAppHelper.class) {
                if (instance == null) {
                    instance = new UserAppHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Null until initialize; getApplication returns this, and isExiting reports true while it is
     * still null.
     */
    private Application application = null;
    /**
     * Starts true and is exposed through isActive.
     */
    private boolean active = true;

    public void initialize(Application app) {
        // Stored before anything else so any helper that calls getApplication during the following
        // steps already receives it.
        application = app;
        NdLog.init(app);
        ChannelInfo.getInstance().init(application);
        StartupHelper.prepare();
        SdkInitializer.init(application);
        initApisixEncryption();
        // Registers a Volley interceptor: isRequestOnIntercept picks which requests to follow, and
        // the networkOn callbacks forward each stage to NetworkReporter.
        VolleySingleton.registerIntercepter(new RequestIntercepter() {

            @Override
            public boolean isRequestOnIntercept(String url, String label) {
                // Nothing is intercepted while reporting is off. With it on, a request is
                // intercepted when its label is in the report labels, except remotecfg requests
                // whose URL contains appUpgrade; e.g. label remotecfg with URL .../appUpgrade
                // returns false even if remotecfg is listed, and a null label always returns
                // false.
                if (NetworkReporter.getInstance().isReportEnabled()) {
                    List<String> pushLabels = NetworkReporter.getInstance().getReportLabels();
                    if (label != null && label.equals("remotecfg")) {
                        // Every remotecfg URL is logged, including the excluded upgrade check.
                        NdLog.info("COM-UserAppHelper", "CONFIG URL = " + url);
                        // 检查更新接口不统计上报
                        if (url.contains("appUpgrade")) {
                            return false;
                        }
                    }
                    if (label != null && pushLabels.contains(label)) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void networkOnStart(String url, String params, String label) {
                // A null or empty label is replaced by an empty string so the reporter never gets
                // null for it; the other callbacks do the same for data or msg.
                if (TextUtils.isEmpty(label)) {
                    label = "";
                }
                NetworkReporter.getInstance().onStart(url, label, params);
            }

            @Override
            public void networkOnSuccess(String url, String label, int reqId, String data) {
                if (TextUtils.isEmpty(data)) {
                    data = "";
                }
                NetworkReporter.getInstance().onSuccess(url, data, label, reqId);
            }

            @Override
            public void networkOnCodeFail(String url, String data, String label, String params, int reqId, String msg) {
                if (TextUtils.isEmpty(msg)) {
                    msg = "";
                }
                NetworkReporter.getInstance().onCodeFail(url, msg, data, label, params, reqId);
            }

            @Override
            public void networkOnFail(String url, String params, String label, int reqId, String msg) {
                if (TextUtils.isEmpty(msg)) {
                    msg = "";
                }
                NetworkReporter.getInstance().onFail(url, msg, params, label, reqId);
            }

            @Override
            public void networkOnTimeoutFail(String url, String params, String label, int reqId, String msg) {
                if (TextUtils.isEmpty(msg)) {
                    msg = "";
                }
                NetworkReporter.getInstance().onTimeoutFail(url, msg, label, reqId);
            }

            @Override
            public boolean isNetworkReachable() {
                // This interceptor always reports the network as reachable.
                return true;
            }
        });
    }

    /**
     * 数据加密组件初始化
     */
    private void initApisixEncryption() {
        // Encryption is on when the online parameter enable_apisix_encrypt parses to 1, with 1
        // also passed as parseInt's fallback value.
        boolean enable = false;
        if (PlatformStrings.parseInt(CommonUtil.getOnlineConfigParams("enable_apisix_encrypt"), 1) == 1) {
            enable = true;
        }
        if (enable) {
            // The three values come from AdsConstant with empty-string defaults, so a missing
            // field still leads to initEncryptionData being called with an empty value, after only
            // a log line.
            VolleySingleton.initEncryptionData(ConstantReader.getAdsString("APISIX_APPID", ""), ConstantReader.getAdsString("APISIX_KEY", ""),
                    ConstantReader.getAdsString("APISIX_PUBLIC_KEY", ""));
        }
    }

    /**
     * Task name to completion flag for this launch; registerStartTask seeds it and
     * markTaskCompleted flips entries to true. Plain HashMap with no locking.
     */
    private Map<String, Boolean> startTasks = new HashMap<>();

    /**
     * A runnable unit used for the exit listeners.
     */
    public interface StartTask {
        public void run();
    }

    /**
     * Null unless assigned; notifyExitListeners treats null as having no listeners.
     */
    private List<StartTask> exitListeners;

    /**
     * 是否启用指定功能
     */
    public boolean isFeatureEnabled() {
        // The backing field is public, so callers can also read or write it directly; it is false
        // until set.
        return featureEnabled;
    }

    /**
     * 设置是否启用指定的功能
     *
     * @param enabled 是否启用
     */
    public void setFeatureEnabled(boolean enabled) {
        this.featureEnabled = enabled;
    }

    //是否启用指定的功能实现
    public boolean featureEnabled;

    public boolean isActive() {
        return active;
    }

    private boolean initDone = false;

    /**
     * 执行所有已登记的任务
     */
    public void notifyExitListeners() {
        // Reads the field once into a local so the null check and the loop use the same list;
        // listeners run in list order on the calling thread and null entries are skipped.
        List<StartTask> listeners = this.exitListeners;
        if (listeners != null) {
            for (StartTask listener : listeners) {
                if (listener != null) {
                    listener.run();
                }
            }
        }
    }

    /**
     * 注册启动任务
     *
     * @param taskName 任务名称
     * @param always 是否每次启动都执行任务
     */
    public void registerStartTask(String taskName, boolean always) {
        // Tasks marked always start as not done on every launch. Others load the persisted flag
        // dbt_launcher_task_ plus the name, so a task completed on an earlier launch registers as
        // done. Registering a name again overwrites its current flag.
        boolean done = false;
        if (!always) {
            done = AdsSettings.getInstance().getBoolean(getApplication(), "dbt_launcher_task_"
                    + taskName, false);
        }
        startTasks.put(taskName, done);
        UserAppHelper.logInfo("COM-UserAppHelper", "注册启动任务(任务名称:" + taskName + ",是否每次启动任务:" + always + ",是否完成:" + done + ")");
    }

    public void markTaskCompleted(String taskName, boolean always) {
        // Returns early when the task is already done, avoiding a second write to storage. An
        // unregistered name is added as done, which areStartTasksDone then counts.
        if (startTasks.containsKey(taskName)) {
            if (startTasks.get(taskName)) {
                // 已经完成，不用再次标志完成状态
                return;
            }
        }
        startTasks.put(taskName, true);
        // Only tasks not marked always persist completion; an always task is done for this launch
        // only and resets at its next registration.
        if (!always) {
            AdsSettings.getInstance().setBoolean(getApplication(), "dbt_launcher_task_" + taskName, true);
        }
        UserAppHelper.logInfo("COM-UserAppHelper", "启动任务通知完成(任务名称:" + taskName + ",是否每次启动任务:" + always + ")");
    }

    public boolean areStartTasksDone() {
        // With no tasks registered, launch is treated as finished.
        if (startTasks.size() == 0) {
            UserAppHelper.logInfo("COM-UserAppHelper", "没有注册启动任务");
            return true;
        }
        Iterator<Map.Entry<String, Boolean>> iter = startTasks.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Boolean> entry = iter.next();
            Boolean val = entry.getValue();
            // Stops at the first unfinished task; since HashMap order is not fixed, which
            // unfinished task gets logged can vary.
            if (val == null || !val) {
                String taskName = entry.getKey();
                if (taskName != null) {
                    UserAppHelper.logInfo("COM-UserAppHelper", "启动任务未完成(taskName:" + taskName + ")");
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Saves session data and sends the close events before the exit hook, then sets exiting and
     * kills the app's own processes; System.exit runs only if the calling process is still alive
     * after that.
     */
    public void exitApp() {
        UserAppHelper.logMessage("app exit..");
        UserAppHelper.getInstance().saveSessionData();
        // Close is reported through both the onEvent and the onNewEvent calls.
        CommonUtil.onEvent("app", "app_close");
        CommonUtil.onNewEvent("app_close");
        AppExitHelper.onExit(getApplication());
        exiting = true;
        killAppProcesses(getApplication());
        System.exit(0);
    }

    /**
     * 强制杀掉当前应用程序自身的进程
     */
    public static void killAppProcesses(Context context) {
        // A null context does nothing.
        if (context != null) {
            try {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
                if (processList != null && processList.size() != 0) {
                    Iterator processListIterator = processList.iterator();
                    if (processListIterator != null) {
                        List<Integer> pidList = new ArrayList<>();
                        String packageName = context.getPackageName();
                        while (processListIterator.hasNext()) {
                            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) processListIterator.next();
                            // Only processes whose name equals the package name exactly are
                            // collected, so secondary processes with a suffixed name such as
                            // package:remote are left running.
                            if (info.processName.equals(packageName)) {
                                pidList.add(info.pid);
                            }
                        }
                        Iterator pidIterator = pidList.iterator();
                        while (pidIterator.hasNext()) {
                            int pid = (Integer) pidIterator.next();
                            // Entries with pid 0 are skipped.
                            if (pid != 0) {
                                NdLog.info("COM-BaseActivity", "killProcess：" + pid);
                                android.os.Process.killProcess(pid);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception while listing or killing processes is printed and swallowed, so
                // exitApp still goes on to System.exit.
                e.printStackTrace();
            }
        }
    }

    public void saveSessionData() {
        SessionManager.getInstance().saveSessionData(getApplication());
    }

    /**
     * Set by exitApp and cleared by resetExiting; public and static, so any caller can change it.
     */
    public static boolean exiting = false;

    /**
     * 应用是否处于退出中
     *
     * @return 是否处于退出中
     */
    public static boolean isExiting() {
        // Before initialize has stored an Application the app counts as exiting, which makes
        // saveAppInfo do nothing.
        if (UserAppHelper.getApplication() == null) {
            return true;
        }
        return exiting;
    }

    public void resetExiting() {
        // Clears the static flag set by exitApp, so isExiting returns false again once an
        // Application is present.
        exiting = false;
    }

    /**
     * Empty until setTopActivity gets a non-null activity; a null argument keeps the previous
     * name.
     */
    public static String topActivityName = "";

    public void setTopActivity(Activity topActivity) {
        if (topActivity != null) {
            topActivityName = topActivity.getClass().getName();
        }
    }

    public Context getContext() {
        // Set by onAppStart, so null until that has been called.
        return this.context;
    }

    /**
     * 得到应用上下文
     *
     * @return 应用上下文
     */
    public static Application getApplication() {
        // Goes through getInstance, so the first call creates the singleton; returns null until
        // initialize has run.
        return UserAppHelper.getInstance().application;
    }

    /**
     * 设备编号, kept in memory once DeviceUtils has derived or loaded it
     */
    public static String deviceId;

    /**
     * 显示致命错误
     */
    public static void showFatalError(Context context, String message) {
        // Logs the message, then shows it as a warning through AppLauncher.
        NdLog.info("COM-UserAppHelper", "fatal error:" + message);
        AppLauncher.getInstance().showWarning(message);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 打印消息
     *
     * @param msg 消息
     */
    @Deprecated
    public static void logMessage(String msg) {
        NdLog.info("COM-UserAppHelper", msg);
    }

    /**
     * 设置调试级别
     *
     * @param level 调试级别
     */
    public static void setDebugLevel(int level) {
        NdLog.info("COM-UserAppHelper", "setAppDebugStatic---debug:" + level);
        // Stored under COM-game-debug, which resolveDebugLevel reads back.
        setIntPref("COM-game-debug", level);
    }

    /**
     * 解析应用调试级别
     * @param level 调试级别类型
     * @return 调试级别
     */
    public static int resolveDebugLevel(int level) {
        int result;
        // Level 1 returns the stored value as is (default 0); level 3 returns 1 only when the
        // stored value is 1 and NdLog is in debug; any other level returns 0. E.g. with 2 stored,
        // level 1 gives 2 and level 3 gives 0.
        switch (level) {
            case 1: {
                result = getIntPref("COM-game-debug", 0);
                break;
            }
            case 3: {
                if (getIntPref("COM-game-debug", 0) == 1 && NdLog.isDebug()) {
                    result = 1;
                } else {
                    result = 0;
                }
                break;
            }
            default: {
                result = 0;
            }
        }

        NdLog.info("COM-UserAppHelper", "getAppDebugStatic---debugLevel:" + level + ",result:" + result);
        return result;
    }

    /**
     * 保存应用信息
     */
    public void saveAppInfo() {
        // Skipped while exiting or before initialize, per isExiting.
        if (!isExiting()) {
            SessionManager.getInstance().saveAppInfo(getApplication());
            logMessage("保存应用信息了");
        }
    }

    public boolean restored = false;

    /**
     * 还原应用信息
     */
    public void restoreAppInfo() {
        // Runs once per instance; later calls do nothing until restored is set back to false,
        // which the public field allows.
        if (!restored) {
            SessionManager.getInstance().restoreAppInfo(getApplication());
            restored = true;
            logMessage("还原应用信息了");
        }
    }

    public boolean isRestored() {
        return restored;
    }

    /**
     * 上下文
     */
    public Context context = null;

    /**
     * 应用程序启动标志
     */
    public static boolean appStarted = false;

    /**
     * 程序启动
     *
     * @param context 上下文
     */
    public void onAppStart(Context context) {
        // appStarted is static and logs only the first start; the context is replaced on every
        // call.
        if (!appStarted) {
            logMessage("app started...");
            // 标志应用程序已启动
            appStarted = true;
        }
        this.context = context;
    }

    public static String appInfo = null;

    /**
     * Private so instances come only from getInstance.
     */
    private UserAppHelper() {
    }

    /**
     * 应用是否已经初始化
     *
     * @return 是否已经初始化
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * 得到应用程序类型名称
     *
     * @return 应用程序类型名称
     */
    public static String getAppTypeName() {
        // Reads the name from the shared AppConfig.appType, which setAppType replaces for every
        // caller.
        return AppConfig.appType.name;
    }

    /**
     * 设置应用程序类型
     *
     * @param appType 应用程序类型
     */
    public static void setAppType(AppType appType) {
        AppConfig.appType = appType;
    }

    /**
     * 得到异步执行器
     *
     * @return the executor
     */
    @Deprecated
    public static ExecutorService getExecutor() {
        // Asks ExecutorProvider for the executor keyed by the current app type name.
        return ExecutorProvider.getInstance(getAppTypeName())
                .getExecutor();
    }

    /**
     * 得到应用标志
     *
     * @return 应用标志
     */
    @Deprecated
    public static String getAppKey() {
        return DensityUtil.getAppKey(getApplication());
    }

    /**
     * 得到应用版本
     *
     * @return 应用版本
     */
    @Deprecated
    public static String getAppVersion() {
        return DensityUtil.getAppVersion();
    }

    /**
     * 得到渠道编号
     *
     * @return 渠道编号
     */
    @Deprecated
    public static String getChannel() {
        return ChannelInfo.getInstance().getChannel();
    }

    /**
     * 得到渠道名称
     *
     * @return 渠道名称
     */
    @Deprecated
    public static String getChannelName() {
        // Returns the same value as getChannel.
        return ChannelInfo.getInstance().getChannel();
    }

    /**
     * 得到渠道键
     *
     * @param context 上下文
     * @return 渠道键
     */
    @Deprecated
    public static String getChannelKey(Context context) {
        return ChannelKeyProvider
                .getInstance().getChannelKey(context);
    }

    @Deprecated
    public static String getChannelCode() {
        return ChannelInfo.getInstance().getChannelCode();
    }

    /**
     * 获取华为广告开关
     */
    public static boolean isHuaweiAdsEnabled() {
        // Matches any channel containing huawei, so huawei, huaweicar or huawei_foreign read the
        // HWAds constant (false if missing), while hwt or any other channel gets false.
        if (ChannelInfo.getInstance().getChannel().contains("huawei")) {
            return ConstantReader.getAdsBoolean("HWAds", false);
        }
        return false;
    }

    /**
     * 得到版本名
     *
     * @param context 上下文
     * @return 版本名
     */
    @Deprecated
    public static String getVersionName(Context context) {
        return DensityUtil
                .getVersionName(context);
    }

    /**
     * 获取UUID
     *
     * @return uuid
     */
    public static String getUuid() {
        // The UUID is the value supplied by AfidProvider.
        return AfidProvider.getInstance().getAfid();
    }

    /**
     * 获取会话标识
     *
     * @return 会话标识
     */
    @Deprecated
    public static String getSessionId() {
        return SessionManager.getInstance()
                .getSessionId();
    }

    /**
     * 设置会话标识
     *
     * @param sessionId 会话标识
     */
    @Deprecated
    public static void setSessionId(String sessionId) {
        SessionManager.getInstance().setSessionId(sessionId);
    }

    /**
     * 获取应用安装时间
     *
     * @return 应用安装时间
     */
    @Deprecated
    public static long getInstallTime() {
        // Install time is looked up for the current Application.
        return InstallTimeProvider
                .getInstance().getInstallTime(getApplication());
    }

    /**
     * 获取网络类型
     *
     * @param context 上下文
     * @return 网络类型
     */
    public static String getNetworkType(Context context) {
        return DeviceUtils.getNetworkType(context);
    }

    /**
     * 设置整型属性
     *
     * @param name  名称
     * @param value 值
     */
    @Deprecated
    public static void setIntPref(String name, int value) {
        // All preference helpers pass getApplication to AdsSettings, so they rely on initialize
        // having stored the Application.
        AdsSettings.getInstance().setInt(getApplication(), name, value);
    }

    /**
     * 设置字符串属性
     *
     * @param name  名称
     * @param value 值
     */
    @Deprecated
    public static void setStringPref(String name, String value) {
        AdsSettings.getInstance().setString(getApplication(), name, value);
    }

    /**
     * 设置布尔型属性
     *
     * @param name  名称
     * @param value 值
     */
    @Deprecated
    public static void setBooleanPref(String name, boolean value) {
        AdsSettings.getInstance().setBoolean(getApplication(), name, value);
    }

    /**
     * 获取整型属性
     *
     * @param name 名称
     * @param def  默认值
     * @return 属性值
     */
    @Deprecated
    public static int getIntPref(String name, int def) {
        // def is the value AdsSettings is asked to fall back to, e.g. -2 for the certification
        // status above.
        return AdsSettings.getInstance().getInt(getApplication(), name, def);
    }

    /**
     * 获得字符串属性
     *
     * @param name 名称
     * @param def  默认值
     * @return 属性值
     */
    @Deprecated
    public static String getStringPref(String name, String def) {
        return AdsSettings.getInstance().getString(getApplication(), name, def);
    }

    /**
     * 获取布尔型属性值
     *
     * @param name 名称
     * @param def  默认值
     * @return 布尔型属性值
     */
    @Deprecated
    public static boolean getBooleanPref(String name, boolean def) {
        return AdsSettings.getInstance().getBoolean(getApplication(), name, def);
    }

    /**
     * 设备是否ROOT
     *
     * @return 是否ROOT
     */
    @Deprecated
    public static boolean isRooted() {
        return DeviceUtils.isRooted();
    }

    /**
     * 得到系统信息
     *
     * @param onlyRelease 是否发行版
     * @return 系统信息
     */
    @Deprecated
    public static String getOsInfo(boolean onlyRelease) {
        return DeviceUtils.getOsInfo(onlyRelease);
    }

    /**
     * 得到设备指纹
     *
     * @return 设备指纹
     */
    @Deprecated
    public static String getDeviceFingerprint() {
        return DeviceUtils.getFingerprint();
    }

    /**
     * 得到设备编号
     *
     * @return 设备编号
     */
    @Deprecated
    public static String getDeviceId() {
        return DeviceUtils.getDeviceIdLoose();
    }

    /**
     * 得到设备串行号
     *
     * @param context 上下文
     * @return 设备串行号
     */
    @Deprecated
    public static String getDeviceSerial(Context context) {
        return DeviceUtils.getSerialNumber();
    }

    /**
     * 得到设备移动识别码
     *
     * @param context 上下文
     * @return 设备移动识别码
     */
    @Deprecated
    public static String getDeviceImei(Context context) {
        return DeviceUtils.getImei();
    }

    /**
     * 得到设备型号
     *
     * @return 设备型号
     */
    @Deprecated
    public static String getDeviceModel() {
        return DeviceUtils.getModel();
    }

    /**
     * 上报事件
     *
     * @param context 上下文
     * @param id      事件编号
     * @param label   事件标签
     */
    @Deprecated
    public static void reportEvent(Context context, String id, String label) {
        EventReporter
                .getInstance().reportEvent(context, id, label);
    }

    /**
     * 获取应用版本编号
     *
     * @param context 上下文
     * @param apkPath 应用路径
     * @return 应用版本编号
     */
    @Deprecated
    public static int getApkVersionCode(Context context, File apkPath) {
        return InstallTimeProvider
                .getInstance().getApkVersionCode(context, apkPath);
    }

    /**
     * 获取应用签名
     *
     * @param context 上下文
     * @return 应用签名
     */
    @Deprecated
    public static String getPackageSignature(Context context) {
        return PackageUtils.getPackageSignature(context);
    }

    /**
     * 检查应用是否已经安装
     *
     * @param context     上下文
     * @param packageName 包名
     * @return 是否已经安装
     */
    @Deprecated
    public static boolean isAppInstalled(Context context, String packageName) {
        return InstallTimeProvider
                .getInstance()
                .isAppInstalled(context, packageName);
    }

    /**
     * 打开应用
     *
     * @param context     上下文
     * @param packageName 包名
     */
    @Deprecated
    public static void openAppPage(Context context, String packageName) {
        AppLauncher
                .getInstance().openAppPage(context, packageName);
    }

    /**
     * 运行应用
     *
     * @param context     上下文
     * @param packageName 包名
     * @param alertAppInfo 是否提示应用信息
     */
    @Deprecated
    public static void launchApp(Context context, String packageName,boolean alertAppInfo) {
        AppLauncher
                .getInstance().launchApp(context, packageName,alertAppInfo);
    }

    /**
     * 安装应用
     *
     * @param context     上下文
     * @param packagePath 应用路径
     */
    @Deprecated
    public static void installApp(Context context, String packagePath) {
        AppLauncher
                .getInstance().installApp(context, packagePath);
    }

    /**
     * 记录调试信息
     *
     * @param message 调试信息
     */
    @Deprecated
    public static void logDebug(String message) {
        NdLog.debug("COM-UserAppHelper", message);
    }

    /**
     * 记录一般信息
     *
     * @param tag     标签
     * @param message 消息
     */
    @Deprecated
    public static void logInfo(String tag, String message) {
        NdLog.info(tag, message);
    }

    /**
     * 记录警告信息
     *
     * @param message 警告消息
     */
    @Deprecated
    public static void logWarning(String message) {
        // Shows the message as a warning through AppLauncher; it is not written to NdLog.
        AppLauncher.getInstance().showWarning(message);
    }

    @Deprecated
    public static void reportError(String message) {
        CommonUtil.reportError(getApplication(), message);
    }

    /**
     * 获取文件链接
     *
     * @param context 上下文
     * @param file    文件
     * @return 文件链接
     */
    @Deprecated
    public static Uri getFileUri(Context context, File file) {
        return PackageUtils.getFileUri(context, file);
    }

    /**
     * 获取连接参数
     *
     * @param name 连接类型
     * @return 参数集
     */
    @Deprecated
    public static Map<String, Object> getParams(String name) {
        return SessionManager
                .getInstance().getParams(name);
    }

    @Deprecated
    public boolean hasFlag(String flag) {
        return DensityUtil.hasFlag(getApplication(), flag);
    }

    public static boolean isDebugMode() {
        // Reads the shared AppConfig.debugMode flag, separate from the NdLog debug state behind
        // isDebugEnabled.
        return AppConfig.debugMode;
    }

    @Deprecated
    public static void setLogEnabled(boolean enabled) {
        ReportSettings.setLogEnabled(enabled);
    }

    @Deprecated
    public static void setNetworkDebug(boolean enabled) {
        DensityUtil.setNetworkDebug(enabled);
    }

    @Deprecated
    public static boolean isDebugEnabled() {
        // Reports NdLog's debug state, the same check resolveDebugLevel uses for level 3.
        return NdLog.isDebug();
    }

    /**
     * 是否在前台
     *
     * @return 应用是否在前台
     */
    @Deprecated
    public static boolean isInForeground() {
        // ActivityTracker is looked up with the Application, as it is in getActivities and
        // getTopActivity below.
        return ActivityTracker.getInstance(getApplication()).isInForeground();
    }

    /**
     * 获取活动列表
     *
     * @return 活动列表
     */
    @Deprecated
    public static List<Activity> getActivities() {
        return ActivityTracker.getInstance(
                getApplication()).getActivities();
    }

    /**
     * 获取最上面的活动
     *
     * @return 最上面的活动
     */
    @Deprecated
    public static Activity getTopActivity() {
        return ActivityTracker.getInstance(
                getApplication()).getTopActivity();
    }

    @Deprecated
    public static void handleIntent(Intent intent) {
        // Hands the intent to SessionManager.
        SessionManager.getInstance().handleIntent(intent);
    }
}
