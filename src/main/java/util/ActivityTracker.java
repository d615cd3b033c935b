/*
 * Lifecycle listener registered with the Application that keeps the created-but-not-destroyed
 * activities in creation order and a count of started-but-not-stopped ones. All state is guarded
 * by the instance lock, and readers get copies or single values.
 */
package util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the app's live activities and whether one of them is started.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static ActivityTracker instance;
    private Application app;
    private final List<Activity> activities = new ArrayList<>();
    private int startedCount = 0;

    /**
     * The first call with an application registers a tracker with it.
     */
    public static synchronized ActivityTracker getInstance(Application app) {
        // A different Application instance makes and registers a fresh tracker, so the returned
        // tracker always belongs to the app passed in.
        if (instance == null || instance.app != app) {
            instance = new ActivityTracker();
            instance.app = app;
            app.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public synchronized boolean isInForeground() {
        return startedCount > 0;
    }

    public synchronized List<Activity> getActivities() {
        // A copy, so callers can iterate while lifecycle callbacks change the list.
        return new ArrayList<>(activities);
    }

    public synchronized Activity getTopActivity() {
        // The most recently created activity still alive, not necessarily the visible one; null
        // when none.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        // Rises on each start and falls on each stop; two started activities give 2, and it drops
        // to 0 only when both have stopped.
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        startedCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
