/*
 * Callback contract for the app moving to the foreground or to the background.
 */
package app.core;

public interface AppLifecycleListener {

    /**
     * 应用前台
     */
    void onForeground();

    /**
     * 应用后台
     */
    void onBackground();


}
