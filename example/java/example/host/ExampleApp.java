package example.host;

import android.app.Application;

import app.core.UserAppHelper;

/**
 * The example app: it starts the SDK.
 */
public class ExampleApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any Activity, so the SDK is started before
        // HostActivity's callbacks reach the delegate.
        UserAppHelper.getInstance().initialize(this);
    }
}
