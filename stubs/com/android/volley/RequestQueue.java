// Stand-in for the maker's Volley fork, which no registry serves: runs requests over HttpURLConnection
// on a small pool of daemon threads and delivers the results on those same threads.
package com.android.volley;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

/**
 * Unlike public Volley's RequestQueue, this one needs no start(), keeps no cache and hands each
 * added request straight to a fixed pool of four daemon threads. Listeners are called on those
 * worker threads, not on the main thread. On a worker, perform first asks the registered
 * intercepter whether the network is reachable and whether it wants this request's callbacks. It
 * then runs execute in a loop with the retry policy's timeout until an attempt succeeds or retry()
 * throws. A 2xx body goes through parseResponse and deliverResponse; any other code goes to
 * deliverError without a retry.
 */
public class RequestQueue {

    private static final int DEFAULT_POOL_SIZE = 4;
    private static final AtomicInteger NEXT_REQ_ID = new AtomicInteger();

    private final ExecutorService executor;
    private volatile ThreadPriorityEnum threadPriority = ThreadPriorityEnum.NORMAL;

    public RequestQueue() {
        final AtomicInteger threadCount = new AtomicInteger();
        executor = Executors.newFixedThreadPool(DEFAULT_POOL_SIZE, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "volley-worker-" + threadCount.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public void setThreadPriority(ThreadPriorityEnum priority) {
        if (priority != null) {
            threadPriority = priority;
        }
    }

    public <T> Request<T> add(final Request<T> request) {
        final int reqId = NEXT_REQ_ID.incrementAndGet();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(threadPriority.getJavaPriority());
                perform(request, reqId);
            }
        });
        return request;
    }

    private static <T> void perform(Request<T> request, int reqId) {
        RequestIntercepter intercepter = VolleySingleton.getIntercepter();
        if (intercepter != null && !intercepter.isNetworkReachable()) {
            request.deliverError(new VolleyError("network unreachable"));
            return;
        }
        String url = request.getUrl();
        String label = request.getBizName();
        if (VolleyLog.DEBUG) {
            android.util.Log.d(VolleyLog.TAG, "request " + reqId + " " + url);
        }
        if (intercepter != null && !intercepter.isRequestOnIntercept(url, label)) {
            intercepter = null;
        }
        String params = paramsAsString(request);
        if (intercepter != null) {
            intercepter.networkOnStart(url, params, label);
        }

        RetryPolicy retryPolicy = request.getRetryPolicy();
        HttpResult result;
        // Public Volley by default does not retry a connection IOException that got no response.
        // Here every IOException is retried, as long as the policy allows.
        while (true) {
            VolleyError error;
            try {
                result = execute(request, retryPolicy.getCurrentTimeout());
                break;
            } catch (SocketTimeoutException e) {
                error = new TimeoutError(e);
            } catch (IOException e) {
                error = new VolleyError(e);
            } catch (AuthFailureError e) {
                failFinally(request, intercepter, url, params, label, reqId, e);
                return;
            } catch (RuntimeException e) {
                failFinally(request, intercepter, url, params, label, reqId, new VolleyError(e));
                return;
            }
            try {
                retryPolicy.retry(error);
            } catch (VolleyError finalError) {
                failFinally(request, intercepter, url, params, label, reqId, finalError);
                return;
            }
        }

        if (result.code < 200 || result.code >= 300) {
            String msg = "code " + result.code;
            if (intercepter != null) {
                intercepter.networkOnCodeFail(url, result.body, label, params, reqId, msg);
            }
            request.deliverError(new VolleyError(msg));
            return;
        }
        T parsed;
        try {
            parsed = request.parseResponse(result.body);
        } catch (RuntimeException e) {
            failFinally(request, intercepter, url, params, label, reqId, new VolleyError("parse failed", e));
            return;
        }
        if (intercepter != null) {
            intercepter.networkOnSuccess(url, label, reqId, result.body);
        }
        request.deliverResponse(parsed);
    }

    private static void failFinally(Request<?> request, RequestIntercepter intercepter, String url,
            String params, String label, int reqId, VolleyError error) {
        if (intercepter != null) {
            String msg = String.valueOf(error.getCause() != null ? error.getCause() : error.getMessage());
            if (error instanceof TimeoutError) {
                intercepter.networkOnTimeoutFail(url, params, label, reqId, msg);
            } else {
                intercepter.networkOnFail(url, params, label, reqId, msg);
            }
        }
        request.deliverError(error);
    }

    private static String paramsAsString(Request<?> request) {
        try {
            Map<String, String> params = request.getParams();
            return params == null ? "" : params.toString();
        } catch (AuthFailureError | RuntimeException e) {
            return "";
        }
    }

    private static HttpResult execute(Request<?> request, int timeoutMs) throws IOException, AuthFailureError {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            boolean post = request.getMethod() == Request.Method.POST;
            connection.setRequestMethod(post ? "POST" : "GET");
            byte[] body = post ? request.getBody() : null;
            if (post) {
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
            }
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (post) {
                if (body == null) {
                    body = new byte[0];
                }
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = "";
            if (in != null) {
                if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                    in = new GZIPInputStream(in);
                }
                text = readText(in);
            }
            return new HttpResult(code, text);
        } finally {
            connection.disconnect();
        }
    }

    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static class HttpResult {
        final int code;
        final String body;

        HttpResult(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }
}
