package com.common.common.utils;

import android.content.Context;

import java.util.Locale;

/**
 * 语言工具
 */
public class LocaleUtils {
    public static final int OTHER = 0;
    public static final int SIMPLIFIED_CHINESE = 1;
    public static final int TRADITIONAL_CHINESE = 2;
    public static final int MEXICAN_SPANISH = 7;

    private static final LocaleUtils instance = new LocaleUtils();

    public static LocaleUtils getInstance() {
        return instance;
    }

    /**
     * Chinese in Taiwan, Hong Kong or Macau, or in the Hant script, is traditional; other Chinese
     * is simplified.
     */
    public int getLanguageType(Context context) {
        Locale locale = DeviceUtils.getLocale(context);
        String country = locale.getCountry();
        if ("zh".equals(locale.getLanguage())) {
            // The script is checked first, so zh-Hant counts as traditional in any country.
            // Example: zh_TW gives 2, while zh_CN and zh_SG give 1.
            if ("Hant".equals(locale.getScript()) || "TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
                return TRADITIONAL_CHINESE;
            }
            return SIMPLIFIED_CHINESE;
        }
        // Only Mexico counts. Spanish for any other country falls through to OTHER.
        if ("es".equals(locale.getLanguage()) && "MX".equals(country)) {
            return MEXICAN_SPANISH;
        }
        return OTHER;
    }

    /**
     * The language code the servers take, such as "cn", "tw", "mx" or "en".
     */
    public String getLanguage(Context context) {
        return DeviceUtils.getLanguageRegion(context);
    }
}
