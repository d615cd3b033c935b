/*
 * Starts other apps' store pages, launch activities and package installs through one start helper,
 * and shows warnings as a toast plus a log line. Every intent gets the new-task flag, and a failed
 * start is logged rather than thrown.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;

import app.core.UserAppHelper;

/**
 * 打开、运行、安装其他应用，显示警告
 */
public class AppLauncher {
    private static final AppLauncher instance = new AppLauncher();

    public static AppLauncher getInstance() {
        return instance;
    }

    public void openAppPage(Context context, String packageName) {
        // The market scheme opens the app's store page in whatever app handles it; with no
        // handler, start logs the failure.
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    /**
     * An app that is not installed is only reported, with a warning when alertAppInfo is set.
     */
    public void launchApp(Context context, String packageName, boolean alertAppInfo) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage returns null when the package is missing or has no launcher
        // activity, and both count as not installed here.
        if (intent != null) {
            start(context, intent);
        } else if (alertAppInfo) {
            showWarning("应用未安装:" + packageName);
        } else {
            NdLog.info("COM-AppLauncher", "not installed:" + packageName);
        }
    }

    public void installApp(Context context, String packagePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(packagePath)), "application/vnd.android.package-archive");
        start(context, intent);
    }

    private void start(Context context, Intent intent) {
        // Needed because the context may be the Application, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            NdLog.info("COM-AppLauncher", "start failed:" + e);
        }
    }

    /**
     * A toast on the main thread, and a log line.
     */
    public void showWarning(final String message) {
        NdLog.logWarn("COM-AppLauncher", message);
        final Context context = UserAppHelper.getApplication();
        if (context != null) {
            // Posted to the main looper because a Toast needs a Looper thread; without an
            // application the toast is skipped but the log line still goes out.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
