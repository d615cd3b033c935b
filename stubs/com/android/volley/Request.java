// Stand-in for the maker's Volley fork, which no registry serves: the base of every request.
package com.android.volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

public abstract class Request<T> {

    /**
     * Only GET and POST exist here, and any value other than POST goes out as GET; Volley also
     * defines PUT, DELETE and other methods.
     */
    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private final String requestUUID = UUID.randomUUID().toString();
    private String randomKey;
    private Object tag;
    private RetryPolicy retryPolicy = new DefaultRetryPolicy();
    private boolean shouldCache = true;

    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    /** The label the request intercepter sees for this request. */
    public String getBizName() {
        return "";
    }

    /**
     * Whether the maker's framework should encrypt this request. The stand-in never applies
     * framework encryption, so this is only read by subclasses.
     */
    protected boolean useFrameworkEncryption() {
        return false;
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    protected Map<String, String> getParams() throws AuthFailureError {
        return null;
    }

    protected String getParamsEncoding() {
        return DEFAULT_PARAMS_ENCODING;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    /** The params as a url-encoded form, or null when there are no params. */
    public byte[] getBody() throws AuthFailureError {
        Map<String, String> params = getParams();
        if (params == null || params.isEmpty()) {
            return null;
        }
        String encoding = getParamsEncoding();
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), encoding))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue(), encoding));
            }
            return form.toString().getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + encoding, e);
        }
    }

    /** A random 16-character key, made once per request. */
    public synchronized String getRandomKey() {
        if (randomKey == null) {
            StringBuilder key = new StringBuilder(16);
            for (int i = 0; i < 16; i++) {
                key.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
            }
            randomKey = key.toString();
        }
        return randomKey;
    }

    public String getRequestUUID() {
        return requestUUID;
    }

    public Request<?> setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public final Request<?> setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
        return this;
    }

    /** Remembered only; the stand-in keeps no response cache. */
    public final boolean shouldCache() {
        return shouldCache;
    }

    /** Turns the UTF-8 text of a 2xx answer into the result. */
    protected abstract T parseResponse(String body);

    /** Hands the result to the listener. Called on the worker thread. */
    protected abstract void deliverResponse(T response);

    /** Hands a failure to the error listener. Called on the worker thread. */
    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    @Override
    public String toString() {
        return (method == Method.POST ? "POST " : "GET ") + url + " " + tag;
    }
}
