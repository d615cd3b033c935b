/*
 * Uploads pending user info to a remote service on one daemon thread and keeps temp props in
 * memory. init stores the providers, gate and service, marks the store initialized, and uploads at
 * once when the store is enabled and the gate asks for it. upload does nothing before init or
 * while the store is disabled, so setEnabled(true) must come before init for that first upload to
 * happen. Each upload takes the pending user info and leaves null behind. The background thread
 * then merges common params, event params and that info into one JSON for a "user" request.
 */
package com.common.newstatistic;

import android.content.Context;
import android.util.Log;

import com.common.newstatistic.utils.RemoteService;

import app.core.UserAppHelper;
import tracking.JsonMerger;
import util.AdsSettings;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the user info on one daemon thread and keeps the temp props in memory.
 */
public class StatisticStore {

    private static final String TAG = "NDStatisticStore";

    private static StatisticStore instance;

    public interface CommonParamsProvider {
        JSONObject getParams();
    }

    public interface EventParamsProvider {
        JSONObject getParams();
    }

    /**
     * needUpload decides whether init uploads, and onUploadDone runs on the store thread after a
     * successful request.
     */
    public interface UploadGate {
        boolean needUpload();

        void onUploadDone();
    }

    /**
     * A single thread runs uploads one at a time in submission order; being a daemon, it does not
     * keep the JVM alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "NDStatisticStore");
            thread.setDaemon(true);
            return thread;
        }
    });

    private volatile boolean enabled;

    private volatile boolean initialized;

    private volatile CommonParamsProvider commonParamsProvider;

    private volatile EventParamsProvider eventParamsProvider;

    private volatile UploadGate uploadGate;

    private volatile RemoteService remoteService;

    // guarded by this
    private JSONObject userInfo;

    // guarded by this, null until a prop is put; NDS_USE_TEMP_PROPS in AdsSettings is its saved copy
    private JSONObject tempProps;

    private StatisticStore() {
    }

    public static synchronized StatisticStore getInstance() {
        if (instance == null) {
            instance = new StatisticStore();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void init(Context context, CommonParamsProvider commonParams, EventParamsProvider eventParams, UploadGate gate, RemoteService service) {
        commonParamsProvider = commonParams;
        eventParamsProvider = eventParams;
        uploadGate = gate;
        remoteService = service;
        // Setting this volatile flag after the other fields makes them visible to any thread that
        // then reads initialized as true.
        initialized = true;
        // needUpload sets the trigger type that the common params read, so it runs first
        if (enabled && gate != null && gate.needUpload()) {
            upload();
        }
    }

    /**
     * Builds the user info pending now and sends it on the background thread; failures are logged
     * and dropped.
     */
    public void upload() {
        if (!initialized || !enabled) {
            return;
        }
        // The info is taken on the calling thread, so a setUserInfo after this point goes into the
        // next upload; info is null when none was set.
        final JSONObject info = takeUserInfo();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                doUpload(info);
            }
        });
    }

    public synchronized void setUserInfo(JSONObject info) {
        userInfo = info;
    }

    /**
     * Puts a temp prop; the first one after a restart starts from the saved copy.
     */
    public synchronized void putTempProp(String key, String value) {
        try {
            // The first put after a restart parses the saved copy, and an empty saved string
            // starts from {}. If the saved JSON is malformed, the exception is caught, tempProps
            // stays null and the prop is lost, and the next put tries the parse again.
            if (tempProps == null) {
                String saved = AdsSettings.getInstance().getString(UserAppHelper.getApplication(), "NDS_USE_TEMP_PROPS", "");
                tempProps = new JSONObject(saved.isEmpty() ? "{}" : saved);
            }
            tempProps.put(key, value);
        } catch (JSONException e) {
            Log.w(TAG, "temp prop not stored: " + e.getMessage());
        }
    }

    /**
     * Returns a copy of the temp props, or null while none was ever put.
     */
    public synchronized JSONObject getTempProps() {
        // null means no prop was ever put, which is different from an empty object.
        if (tempProps == null) {
            return null;
        }
        // Callers get a separate object, so changing it does not touch the stored props.
        JSONObject copy = new JSONObject();
        try {
            JsonMerger.merge(tempProps, copy);
        } catch (JSONException e) {
            Log.w(TAG, "temp props not copied: " + e.getMessage());
        }
        return copy;
    }

    public synchronized String getTempPropsJson() {
        // Returns "" rather than "{}" when no prop was ever put.
        return tempProps == null ? "" : tempProps.toString();
    }

    private synchronized JSONObject takeUserInfo() {
        // Taking and clearing under the lock means two uploads cannot both send the same info.
        JSONObject info = userInfo;
        userInfo = null;
        return info;
    }

    private void doUpload(JSONObject info) {
        RemoteService service = remoteService;
        // With no service the taken info is dropped and not put back.
        if (service == null) {
            return;
        }
        try {
            // Common params, event params and the user info are merged into one object in that
            // order.
            JSONObject json = new JSONObject();
            CommonParamsProvider common = commonParamsProvider;
            if (common != null) {
                JsonMerger.merge(common.getParams(), json);
            }
            EventParamsProvider event = eventParamsProvider;
            if (event != null) {
                JsonMerger.merge(event.getParams(), json);
            }
            JsonMerger.merge(info, json);
            service.request("", json.toString(), false, null, "user");
        } catch (Exception e) {
            Log.w(TAG, "user info upload failed: " + e);
            return;
        }
        UploadGate gate = uploadGate;
        if (gate != null) {
            gate.onUploadDone();
        }
    }
}
