/*
 * Reads public static fields by name through reflection from two constant classes, loading each
 * class on first use and returning the caller's default when the class or field cannot be read.
 * Ads lookups only log the miss; the pay lookup also shows a warning on screen.
 */
package app.core;

import java.lang.reflect.Field;
import java.util.Locale;

import util.AppLauncher;

/**
 * 常量读取类.
 */
public class ConstantReader {

    /**
     * Class names handed to Class.forName; the Class is cached after the first successful load,
     * and changing these names after that has no effect.
     */
    public static String adsConstantClassName = "com.adv.core.AdsConstant";
    public static String payConstantClassName = "com.pay.PayConstant";

    public static Class<?> adsConstants;
    public static Class<?> payConstants;

    public static int getAdsInt(String key, int defVal) {
        try {
            if (adsConstants == null) {
                adsConstants = Class.forName(adsConstantClassName);
            }
            Field f = adsConstants.getField(key);
            // Field.get ignores its argument for static fields; a missing field, a null value or a
            // non-Integer value throws here and falls through to defVal.
            return (Integer) f.get(adsConstants);
        } catch (Exception e) {
            UserAppHelper.logInfo(ConstantReader.class.getName(), String.format(Locale.ENGLISH, "AdsConstant不存在%s变量", key));
            return defVal;
        }
    }

    public static String getPayString(String key, String prefix, String defVal) {
        try {
            if (payConstants == null) {
                payConstants = Class.forName(payConstantClassName);
            }
            Field f = payConstants.getField(key);
            return (String) f.get(payConstants);
        } catch (Exception e) {
            // Unlike the ads readers, a missing pay field also puts a visible warning on screen
            // before logging and returning defVal.
            AppLauncher.getInstance().showWarning(String.format(Locale.ENGLISH, "警告，PayConstant不存在%s变量，此包不能发布！！！", key));
            UserAppHelper.logInfo(ConstantReader.class.getName(), String.format(Locale.ENGLISH, "PayConstant不存在%s变量", key));
            return defVal;
        }
    }

    public static String getAdsString(String key, String defString) {
        try {
            if (adsConstants == null) {
                adsConstants = Class.forName(adsConstantClassName);
            }
            Field f = adsConstants.getField(key);
            return (String) f.get(adsConstants);
        } catch (Exception e) {
            UserAppHelper.logInfo(ConstantReader.class.getName(), String.format(Locale.ENGLISH, "AdsConstant不存在%s变量", key));
            return defString;
        }
    }

    public static boolean getAdsBoolean(String key, boolean defBoolean) {
        try {
            if (adsConstants == null) {
                adsConstants = Class.forName(adsConstantClassName);
            }
            Field f = adsConstants.getField(key);
            return (Boolean) f.get(adsConstants);
        } catch (Exception e) {
            UserAppHelper.logInfo(ConstantReader.class.getName(), String.format(Locale.ENGLISH, "AdsConstant不存在%s变量", key));
            return defBoolean;
        }
    }


}
