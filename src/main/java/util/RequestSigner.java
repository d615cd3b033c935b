package util;

import android.util.Base64;

import com.common.common.utils.DeviceUtils;

import java.nio.charset.StandardCharsets;

/**
 * Request data for the servers: ENCODE_DATA is the text in URL-safe Base64 (no padding, no wrap),
 * so it can stand in a URL query; sign is the MD5 of the text, in lowercase hex.
 */
public class RequestSigner {

    public static String encode(String text) {
        // Example: "a" encodes to "YQ", with the "==" padding dropped.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public static String sign(String text) throws Exception {
        // Example: "abc" signs to 900150983cd24fb0d6963f7d28e17f72.
        return DeviceUtils.md5Hex(text.getBytes(StandardCharsets.UTF_8));
    }
}
