/*
 * Carries the outcome of VAST processing, which is either an ad or an error, along with the error
 * URLs built for that error. Package-private setters let the processor fill it in, and callers
 * read it through the public getters. handleError records the error and expands each of the tag's
 * error URLs with the error code, keeping only non-empty results.
 */
package com.ralrero.iab.vast.processor;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrero.iab.vast.VastUrlProcessorRegistry;
import com.ralrero.iab.vast.tags.AdContentTag;

import vasterror.VastError;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of VAST processing.
 * Holds a {@link VastAd} on success, otherwise a {@link VastError}
 * together with the error URLs collected for it.
 */
public class VastProcessingResult {

    /**
     * Defaults to true until setEnabled is called, and only code in this package can read it
     * through isEnabled.
     */
    private boolean enabled = true;

    @Nullable
    private VastAd vastAd;
    @Nullable
    private VastError error;
    @NonNull
    private final List<String> errorUrls = new ArrayList<>();

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    void setVastAd(@Nullable VastAd vastAd) {
        this.vastAd = vastAd;
    }

    void setError(@Nullable VastError error) {
        this.error = error;
    }

    @Nullable
    public VastAd getVastAd() {
        return vastAd;
    }

    @Nullable
    public VastError getError() {
        return error;
    }

    public boolean hasVastAd() {
        return vastAd != null;
    }

    boolean isEnabled() {
        return enabled;
    }

    /**
     * Stores the error and collects the tag's error URLs, filled in with the error code.
     */
    void handleError(@NonNull AdContentTag contentTag, @NonNull VastError error) {
        this.setError(error);
        // The error code goes under the key "params_error_code", and processUrl receives this
        // bundle with each URL.
        Bundle data = new Bundle();
        data.putInt("params_error_code", error.getCode());
        List<String> errorUrlList = contentTag.getErrorUrlList();
        if (errorUrlList != null && !errorUrlList.isEmpty()) {
            for (String errorUrl : errorUrlList) {
                String processedUrl = VastUrlProcessorRegistry.processUrl(errorUrl, data);
                // A URL that processes to null or empty is dropped, so the list may hold fewer
                // entries than the tag had.
                if (!TextUtils.isEmpty(processedUrl)) {
                    errorUrls.add(processedUrl);
                }
            }
        }
    }

    @NonNull
    List<String> getErrorUrls() {
        // Returns the live list, not a copy.
        return errorUrls;
    }
}
