/*
 * Converts loose values: parseInt trims the value's toString before parsing, so " 42" gives 42
 * while "4.2" gives the default, and parseString treats null and "" alike.
 */
package util;

import android.text.TextUtils;

/**
 * 字符串转换
 */
public class PlatformStrings {

    /**
     * A null, empty or non-numeric value gives the default.
     */
    public static int parseInt(Object value, int def) {
        if (value == null) {
            return def;
        }
        try {
            return Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static String parseString(String value, String def) {
        return TextUtils.isEmpty(value) ? def : value;
    }
}
