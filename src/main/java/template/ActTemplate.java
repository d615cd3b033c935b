/*
 * Base for page templates that receive the host Activity's callbacks together with a SuperCall for
 * the host's own implementation. Each default forwards straight to superCall, so an override
 * decides whether and when the host code runs, and the boolean callbacks return whatever superCall
 * gives unless an override returns its own value. Content views and page switches go through the
 * NotifyState given by setNotifyState, which is cleared again when the template is detached.
 */
package template;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import callback.NotifyState;
import callback.SuperCall;

/**
 * A page template the delegate forwards the host Activity's callbacks to. Each callback calls the
 * host's own implementation through its SuperCall unless a template overrides it.
 */
public abstract class ActTemplate {
    /**
     * Set by setNotifyState and nulled by onDetachedFromActivity; both setContentView overloads
     * dereference it, so they only work between those two calls.
     */
    protected NotifyState notifyState;

    public void setNotifyState(NotifyState notifyState) {
        this.notifyState = notifyState;
    }

    protected void setContentView(View v) {
        notifyState.setView(v);
    }

    protected void setContentView(int resId) {
        notifyState.setLayout(resId);
    }

    public void onDetachedFromActivity() {
        // After this, setContentView or a subclass page switch such as
        // StartActTemplate.switchToGameAct would throw, since both go through notifyState.
        notifyState = null;
    }

    /**
     * An override that never calls superCall.call() also skips the host Activity's own onCreate;
     * to run code after the host's, call it first.
     */
    public void onCreate(Bundle savedInstanceState, SuperCall<Object> superCall) {
        superCall.call();
    }

    public void onStart(SuperCall<Object> superCall) {
        superCall.call();
    }

    public void onRestart(SuperCall<Object> superCall) {
        superCall.call();
    }

    public void onResume(SuperCall<Object> superCall) {
        superCall.call();
    }

    public void onPause(SuperCall<Object> superCall) {
        superCall.call();
    }

    public void onStop(SuperCall<Object> superCall) {
        superCall.call();
    }

    public void onDestroy(SuperCall<Object> superCall) {
        superCall.call();
    }

    public void onNewIntent(Intent intent, SuperCall<Object> superCall) {
        superCall.call();
    }

    public void onTrimMemory(int level, SuperCall<Object> superCall) {
        superCall.call();
    }

    public void onLowMemory(SuperCall<Object> superCall) {
        superCall.call();
    }

    public void onConfigurationChanged(Configuration newConfig, SuperCall<Object> superCall) {
        superCall.call();
    }

    public void onSaveInstanceState(Bundle outState, SuperCall<Object> superCall) {
        superCall.call();
    }

    public void onRestoreInstanceState(Bundle savedInstanceState, SuperCall<Object> superCall) {
        superCall.call();
    }

    public void onWindowFocusChanged(boolean hasFocus, SuperCall<Object> superCall) {
        superCall.call();
    }

    public void onPointerCaptureChanged(boolean hasCapture, SuperCall<Object> superCall) {
        superCall.call();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, SuperCall<Object> superCall) {
        superCall.call();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, SuperCall<Object> superCall) {
        superCall.call();
    }

    public void onBackPressed(SuperCall<Object> superCall) {
        superCall.call();
    }

    /**
     * For the input and key callbacks the returned boolean is the handled flag, so an override can
     * return its own answer instead of the host's.
     */
    public boolean onGenericMotionEvent(MotionEvent event, SuperCall<Boolean> superCall) {
        return superCall.call();
    }

    public boolean dispatchTouchEvent(MotionEvent event, SuperCall<Boolean> superCall) {
        return superCall.call();
    }

    public boolean onTouchEvent(MotionEvent event, SuperCall<Boolean> superCall) {
        return superCall.call();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event, SuperCall<Boolean> superCall) {
        return superCall.call();
    }

    public boolean onKeyUp(int keyCode, KeyEvent event, SuperCall<Boolean> superCall) {
        return superCall.call();
    }

    public boolean dispatchKeyEvent(KeyEvent event, SuperCall<Boolean> superCall) {
        return superCall.call();
    }
}
