/*
 * Forwards every lifecycle, input and result callback of the app's one Activity to the
 * ActivityDelegate singleton. Each override hands the delegate a SuperCall lambda that runs the
 * platform's own implementation, so the delegate decides whether and when super runs. Lambdas for
 * void callbacks return null, and lambdas for boolean callbacks return super's result. onCreate
 * attaches this Activity before forwarding, and every later forwarded call relies on that
 * attachment.
 */
package example.host;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.host.ActivityDelegate;

/**
 * The app's one Activity: it forwards every callback to the SDK's ActivityDelegate.
 */
public class HostActivity extends Activity {
    /**
     * Fetches the singleton on every call instead of caching it in a field.
     */
    private ActivityDelegate delegate() {
        return ActivityDelegate.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Attaching first lets templates reach this Activity through getRawActivity during their
        // own onCreate.
        ActivityDelegate.attachActivity(this);
        // Android requires super.onCreate to run, so if the delegate never invokes this lambda the
        // platform throws SuperNotCalledException.
        delegate().onCreate2(savedInstanceState, () -> { super.onCreate(savedInstanceState); return null; });
    }

    @Override
    protected void onStart() {
        delegate().onStart2(() -> { super.onStart(); return null; });
    }

    @Override
    protected void onRestart() {
        delegate().onRestart2(() -> { super.onRestart(); return null; });
    }

    @Override
    protected void onResume() {
        delegate().onResume2(() -> { super.onResume(); return null; });
    }

    @Override
    protected void onPause() {
        delegate().onPause2(() -> { super.onPause(); return null; });
    }

    @Override
    protected void onStop() {
        delegate().onStop2(() -> { super.onStop(); return null; });
    }

    @Override
    protected void onDestroy() {
        delegate().onDestroy2(() -> { super.onDestroy(); return null; });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        delegate().onNewIntent2(intent, () -> { super.onNewIntent(intent); return null; });
    }

    @Override
    public void onTrimMemory(int level) {
        delegate().onTrimMemory2(level, () -> { super.onTrimMemory(level); return null; });
    }

    @Override
    public void onLowMemory() {
        delegate().onLowMemory2(() -> { super.onLowMemory(); return null; });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        delegate().onConfigurationChanged2(newConfig, () -> { super.onConfigurationChanged(newConfig); return null; });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        delegate().onSaveInstanceState2(outState, () -> { super.onSaveInstanceState(outState); return null; });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        delegate().onRestoreInstanceState2(savedInstanceState, () -> { super.onRestoreInstanceState(savedInstanceState); return null; });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        delegate().onWindowFocusChanged2(hasFocus, () -> { super.onWindowFocusChanged(hasFocus); return null; });
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        delegate().onPointerCaptureChanged2(hasCapture, () -> { super.onPointerCaptureChanged(hasCapture); return null; });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        delegate().onRequestPermissionsResult2(requestCode, permissions, grantResults,
                () -> { super.onRequestPermissionsResult(requestCode, permissions, grantResults); return null; });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        delegate().onActivityResult2(requestCode, resultCode, data, () -> { super.onActivityResult(requestCode, resultCode, data); return null; });
    }

    @Override
    public void onBackPressed() {
        delegate().onBackPressed2(() -> { super.onBackPressed(); return null; });
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // For boolean callbacks the value the platform sees is the delegate's return, which need
        // not be super's result.
        return delegate().onGenericMotionEvent2(event, () -> super.onGenericMotionEvent(event));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touch dispatch is forwarded to dispatchTouch, which is the one delegate method here
        // without the 2 suffix.
        return delegate().dispatchTouch(event, () -> super.dispatchTouchEvent(event));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return delegate().onTouchEvent2(event, () -> super.onTouchEvent(event));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // ExampleRun calls this directly with Enter; the boolean returned tells Android whether
        // the key was consumed.
        return delegate().onKeyDown2(keyCode, event, () -> super.onKeyDown(keyCode, event));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return delegate().onKeyUp2(keyCode, event, () -> super.onKeyUp(keyCode, event));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Activity's own dispatchKeyEvent is what normally calls onKeyDown, so when the delegate
        // runs this lambda a key can reach the delegate twice, once through each method.
        return delegate().dispatchKeyEvent2(event, () -> super.dispatchKeyEvent(event));
    }
}
