/*
 * Turns each stage of a network request into one event map and passes it to EventTracker, logging
 * it first when ReportSettings allows. The switch and the label list are read from the online
 * params on every call, not cached.
 */
package report;

import android.text.TextUtils;
import android.util.Log;

import com.common.common.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stats.EventTracker;
import util.PlatformStrings;

/**
 * 网络请求上报. The online params turn it on ("net_report_enable" = 1) and name the reported
 * labels ("net_report_labels", comma-separated).
 */
public class NetworkReporter {
    private static final NetworkReporter instance = new NetworkReporter();

    public static NetworkReporter getInstance() {
        return instance;
    }

    public boolean isReportEnabled() {
        return PlatformStrings.parseInt(CommonUtil.getOnlineConfigParams("net_report_enable"), 0) == 1;
    }

    public List<String> getReportLabels() {
        String labels = CommonUtil.getOnlineConfigParams("net_report_labels");
        if (TextUtils.isEmpty(labels)) {
            return new ArrayList<>();
        }
        // The regex also removes spaces around each comma, so "a, b ,c" gives [a, b, c]; spaces at
        // the very start or end of the whole string stay. The result is fixed-size.
        return Arrays.asList(labels.split("\\s*,\\s*"));
    }

    public void onStart(String url, String label, String params) {
        report(url, label, "start", params);
    }

    public void onSuccess(String url, String data, String label, int reqId) {
        // A success event carries an empty msg.
        report(url, label, "success", "");
    }

    public void onCodeFail(String url, String msg, String data, String label, String params, int reqId) {
        report(url, label, "code_fail", msg);
    }

    public void onFail(String url, String msg, String params, String label, int reqId) {
        report(url, label, "fail", msg);
    }

    public void onTimeoutFail(String url, String msg, String label, int reqId) {
        report(url, label, "timeout", msg);
    }

    /**
     * Does not check isReportEnabled or the labels itself; EventTracker.isEnabled combines those.
     * The url goes under "host" and the label under "bizid".
     */
    private void report(String url, String label, String status, String msg) {
        Map<String, Object> map = new HashMap<>();
        map.put("host", url);
        map.put("bizid", label);
        map.put("request_status", status);
        map.put("msg", msg);
        if (ReportSettings.isLogEnabled()) {
            Log.i("COM-NetworkReporter", map.toString());
        }
        EventTracker.getInstance().track(map);
    }
}
