/*
 * Contract for a request to a url with a parameter string, a biz id and an SSL socket factory,
 * returning the reply as text or throwing one of three checked exceptions.
 */
package com.common.newstatistic.utils;

import java.io.IOException;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;

public interface RemoteService {

    String request(String url, String param, boolean v2, SSLSocketFactory sslSocketFactory, String bizId) throws IOException, JSONException, RemoteService.ServiceUnavailableException;

    class ServiceUnavailableException extends Exception {

        public ServiceUnavailableException(String message) {
            super(message);
        }
    }
}
