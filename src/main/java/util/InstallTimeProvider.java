/*
 * Reads package facts from the package manager and keeps the first-open time in AdsSettings.
 * getFirstOpenTime stores the current time under DBT_FIRST_OPEN_TIME on its first call and returns
 * that stored value afterwards. The other methods query the package manager on each call and turn
 * a failed lookup into 0, -1 or false.
 */
package util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * 安装时间与应用包信息
 */
public class InstallTimeProvider {
    /**
     * Created eagerly and shared by every caller; the class keeps no other fields of its own.
     */
    private static final InstallTimeProvider instance = new InstallTimeProvider();

    public static InstallTimeProvider getInstance() {
        return instance;
    }

    public long getInstallTime(Context context) {
        try {
            // firstInstallTime is in milliseconds since the epoch; 0 is returned if the package
            // name is not found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The time of the first start, stored on the first call.
     */
    public synchronized long getFirstOpenTime(Context context) {
        long time = AdsSettings.getInstance().getLong(context, "DBT_FIRST_OPEN_TIME", 0L);
        // A stored 0 counts as never set, so the first call writes the current time; the method is
        // synchronized so two first calls cannot store different times.
        if (time == 0L) {
            time = System.currentTimeMillis();
            AdsSettings.getInstance().setLong(context, "DBT_FIRST_OPEN_TIME", time);
        }
        return time;
    }

    /**
     * -1 when the file is not a readable package.
     */
    public int getApkVersionCode(Context context, File apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath.getPath(), 0);
        // getPackageArchiveInfo gives null for a file it cannot parse, and that becomes -1.
        return info == null ? -1 : info.versionCode;
    }

    public boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
