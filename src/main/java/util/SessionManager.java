/*
 * Keeps per-process session state and copies parts of it to AdsSettings. The session id is made
 * lazily as a random UUID unless it was set first; saveSessionData stores it with the current
 * time. saveAppInfo and restoreAppInfo round-trip UserAppHelper.appInfo, with an empty string
 * standing for null. handleIntent records the query parameters of each incoming link under its
 * host, and getParams returns them.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.core.UserAppHelper;

/**
 * 会话管理: the session id, the app info kept across runs and the parameters of the links the app
 * was opened with.
 */
public class SessionManager {
    private static final SessionManager instance = new SessionManager();
    private String sessionId;
    private final Map<String, Map<String, Object>> linkParams = new HashMap<>();

    public static SessionManager getInstance() {
        return instance;
    }

    public synchronized String getSessionId() {
        // Once made, the id stays fixed for the process until setSessionId replaces it.
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
        }
        return sessionId;
    }

    public synchronized void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void saveSessionData(Context context) {
        AdsSettings.getInstance().setString(context, "DBT_LAST_SESSION_ID", getSessionId());
        AdsSettings.getInstance().setLong(context, "DBT_LAST_SESSION_END", System.currentTimeMillis());
    }

    public void saveAppInfo(Context context) {
        AdsSettings.getInstance().setString(context, "DBT_APP_INFO", UserAppHelper.appInfo == null ? "" : UserAppHelper.appInfo);
    }

    public void restoreAppInfo(Context context) {
        String info = AdsSettings.getInstance().getString(context, "DBT_APP_INFO", "");
        UserAppHelper.appInfo = info.isEmpty() ? null : info;
    }

    /**
     * A link such as scheme://type?a=1 keeps its query parameters under its host, the link type.
     */
    public synchronized void handleIntent(Intent intent) {
        // Intents without data or a host are ignored; a later link with the same host replaces the
        // earlier parameters instead of merging with them.
        Uri data = intent == null ? null : intent.getData();
        if (data == null || data.getHost() == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        for (String name : data.getQueryParameterNames()) {
            // For a repeated name, getQueryParameter gives the first value, so ?a=1&a=2 keeps 1.
            params.put(name, data.getQueryParameter(name));
        }
        linkParams.put(data.getHost(), params);
    }

    public synchronized Map<String, Object> getParams(String name) {
        Map<String, Object> params = linkParams.get(name);
        // An unknown host gives a new empty map, while a known host gives the stored map itself,
        // so changes made to it stay in place.
        return params == null ? new HashMap<String, Object>() : params;
    }
}
