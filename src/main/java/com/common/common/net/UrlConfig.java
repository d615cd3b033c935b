/*
 * Resolves server hosts by name. getHost reads the setting HOST_ followed by the upper-cased name,
 * and when that setting is absent it falls back to the built-in defaults in this singleton.
 */
package com.common.common.net;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.core.ConstantReader;

/**
 * 服务器地址配置. A host is a setting: the app's AdsConstant field HOST_&lt;NAME&gt; overrides the
 * default.
 */
public class UrlConfig {
    private static final UrlConfig instance = new UrlConfig();
    private final Map<String, String> defaults = new HashMap<>();

    private UrlConfig() {
        defaults.put("dads", "https://dads.example");
        defaults.put("remotecfg", "https://config.example:8608");
        defaults.put("oss", "https://oss.example");
    }

    public static UrlConfig getInstance() {
        return instance;
    }

    public String getHost(String name) {
        // Locale.ENGLISH keeps upper-casing independent of the device locale; for example, "dads"
        // reads HOST_DADS. A name with no default and no setting gets null as its fallback.
        return ConstantReader.getAdsString("HOST_" + name.toUpperCase(Locale.ENGLISH), defaults.get(name));
    }
}
