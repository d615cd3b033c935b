package report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import app.core.UserAppHelper;
import standin.StandInServer;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class NetworkReporterTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer("{}", "");
        ReportSettings.setLogEnabled(true);
    }

    @After
    public void tearDown() {
        ReportSettings.setLogEnabled(false);
        server.stop();
    }

    private String get(String path, final String label, int timeoutMs) throws Exception {
        RequestFuture<String> future = RequestFuture.newFuture();
        // The future serves as both the success and the error listener, so a Volley error comes
        // back as an ExecutionException whose cause is that error.
        Request<String> request = new StringRequest(Request.Method.GET, path, future, future) {
            @Override
            public String getBizName() {
                return label;
            }
        };
        // Zero retries and no backoff make timeoutMs the limit for the one attempt; future.get
        // waits at most ten seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, 0f));
        VolleySingleton.getInstance(UserAppHelper.getApplication()).addToRequestQueue(request);
        return future.get(10, TimeUnit.SECONDS);
    }

    private List<String> reports() {
        List<String> reports = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("COM-NetworkReporter")) {
            reports.add(item.msg);
        }
        return reports;
    }

    @Test
    public void requestReachesServerAndFailuresReachErrorListener() throws Exception {
        String base = "http://127.0.0.1:" + server.getPort();
        assertEquals("{\"isoCode\":\"CN\"}", get(base + "/dbt/getMyArea.do?format=json", "dads", 5000));
        try {
            get(base + "/nothing", "dads", 5000);
            throw new AssertionError("404 must fail");
        } catch (ExecutionException expected) {
        }
        // A socket with a backlog of 1 that never accepts or answers, so the 300 ms request fails
        // with TimeoutError.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        try {
            get("http://127.0.0.1:" + silent.getLocalPort() + "/", "dads", 300);
            throw new AssertionError("a silent server must time out");
        } catch (ExecutionException expected) {
            assertTrue(expected.getCause() instanceof TimeoutError);
        } finally {
            silent.close();
        }
        // With the server stopped its port refuses connections, and that failure must also reach
        // the error listener.
        server.stop();
        try {
            get(base + "/dbt/getMyArea.do", "dads", 5000);
            throw new AssertionError("refused must fail");
        } catch (ExecutionException expected) {
        }
    }

    @Test
    public void onlyConfiguredLabelsAreReportedAndNeverUpgradeChecks() throws Exception {
        String base = "http://127.0.0.1:" + server.getPort();
        get(base + "/dbt/getMyArea.do", "dads", 5000);
        // Logging is on, but the online params do not enable reporting yet, so no lines appear.
        assertTrue("reporting is off", reports().isEmpty());

        // "cdn" is not in the list, so it gets no lines; "remotecfg" is listed, but the
        // /appUpgrade request gets none either. Two lines remain: start and success for "dads".
        TestSupport.setOnlineParams("{\"net_report_enable\":\"1\",\"net_report_labels\":\"dads, remotecfg\"}");
        get(base + "/dbt/getMyArea.do", "dads", 5000);
        get(base + "/dbt/getMyArea.do", "cdn", 5000);
        try {
            get(base + "/appUpgrade", "remotecfg", 5000);
        } catch (ExecutionException expected) {
        }
        List<String> reports = reports();
        assertEquals(reports.toString(), 2, reports.size());
        assertTrue(reports.get(0).contains("request_status=start") && reports.get(0).contains("bizid=dads"));
        assertTrue(reports.get(1).contains("request_status=success"));
    }
}
