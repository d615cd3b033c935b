package util;

import android.content.Context;
import android.net.Uri;

import com.common.common.utils.DeviceUtils;

import java.io.File;

/**
 * 应用包工具
 */
public class PackageUtils {

    /**
     * MD5 of the app's signing certificate, or "" when it can't be read.
     */
    public static String getPackageSignature(Context context) {
        // A null signature gives "" without hashing; otherwise the result is 32 lowercase hex
        // characters.
        byte[] signature = DeviceUtils.getAppSignature(context);
        return signature == null ? "" : DeviceUtils.md5Hex(signature);
    }

    public static Uri getFileUri(Context context, File file) {
        return Uri.fromFile(file);
    }
}
