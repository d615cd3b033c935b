/*
 * Routes the host Activity's lifecycle and input callbacks to whichever act template is current,
 * through one replaceable instance. attachActivity notifies the previous instance's acts that they
 * are detached, builds a fresh delegate for the new Activity and loads its acts. loadActs creates
 * StartAct and GameAct by reflection from the application package and starts on StartAct. When
 * StartAct asks through its NotifyState, switchToGameAct pauses StartAct, drops it, and replays
 * the create-to-focus lifecycle on GameAct using the Bundle kept by onCreate2. Content view
 * requests from either act are applied to the stored Activity.
 */
package app.host;

import template.ActTemplate;
import template.GameActTemplate;
import template.StartActTemplate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import callback.ActivityBridge;
import callback.ActivityHost;
import callback.NotifyState;
import callback.SuperCall;
import app.core.UserAppHelper;

/**
 * 宿主的代理类，StartAct、GameAct传递调用Activity回调，
 * 若要将宿主某个事件分发给平台，则需要再此注入方法
 */
public class ActivityDelegate {

    /**
     * Replaced on every attachActivity, so host, bridge and saved state set on an older instance
     * are not carried over.
     */
    private static ActivityDelegate instance;
    private Activity activity;
    /**
     * Bundle captured by onCreate2 and replayed into GameAct's onCreate when the switch from
     * StartAct happens.
     */
    private Bundle savedState;
    /**
     * Turned on by loadActs; setHost and setBridge can only turn it off.
     */
    private boolean delegateMode = false; //默认不启用拥有托管功能
    /**
     * Held weakly so this long-lived instance does not keep the host reachable; getHost returns
     * null once it has been collected.
     */
    private WeakReference<ActivityHost> hostRef;
    private ActivityBridge bridge;
    private StartActTemplate startAct;
    private GameActTemplate gameAct;
    /**
     * Target of every forwarding method: StartAct after loadActs, GameAct after the switch.
     */
    private ActTemplate currentAct;

    private ActivityDelegate() {

    }

    /**
     * The old acts are told they are detached before the instance is replaced; the new one has no
     * host or bridge until they are set again.
     */
    public static void attachActivity(Activity act) {
        if (instance != null) {
            //销毁掉原Activity的流程
            if (instance.startAct != null) {
                instance.startAct.onDetachedFromActivity();
            }
            if (instance.gameAct != null) {
                instance.gameAct.onDetachedFromActivity();
            }
        }
        instance = new ActivityDelegate();
        instance.activity = act;
        instance.loadActs();
    }

    /**
     * Creates an instance with no Activity and no loaded acts if attachActivity has not run yet.
     */
    public static ActivityDelegate getInstance() {
        if (instance == null) {
            instance = new ActivityDelegate();
        }
        return instance;
    }

    /**
     * Does nothing when no Activity is attached.
     */
    private void setContent(View v) {
        Activity act = getActivity();
        if (act != null) {
            act.setContentView(v);
        }
    }

    private void setContentById(int id) {
        Activity act = getActivity();
        if (act != null) {
            act.setContentView(id);
        }
    }

    /**
     * Runs only while StartAct is current; once the switch clears startAct, a repeated request
     * finds GameAct current and does nothing.
     */
    private void switchToGameAct() {
        if (getCurrentAct() == startAct) {
            // These SuperCalls return null and do nothing, since the host Activity is not itself
            // going through these lifecycle steps at this moment.
            currentAct.onPause(new SuperCall<Object>() {
                @Override
                public Object call() {
                    return null;
                }
            });
            currentAct = gameAct;
            // Clearing startAct also disables the GameAct pre-create hooks in onCreate2 for any
            // later onCreate.
            startAct = null;

            //====重新执行一部分生命周期
            currentAct.onCreate(savedState, new SuperCall<Object>() {
                @Override
                public Object call() {
                    return null;
                }
            });
            currentAct.onStart(new SuperCall<Object>() {
                @Override
                public Object call() {
                    return null;
                }
            });
            currentAct.onResume(new SuperCall<Object>() {
                @Override
                public Object call() {
                    return null;
                }
            });
            currentAct.onWindowFocusChanged(true, new SuperCall<Object>() {
                @Override
                public Object call() {
                    return null;
                }
            });

        }
    }



    //==========================JAVA层用于转发调用的强接口==================//

    public ActTemplate getCurrentAct() {
        return currentAct;
    }

    /**
     * Creates the act through its public no-argument constructor; a missing class, inaccessible or
     * failing constructor, or a class that is not an ActTemplate is printed and yields null
     * instead of throwing.
     */
    public ActTemplate instantiateAct(String actClsName) {
        ActTemplate act = null;
        try {
            Class<?> aClass = Class.forName(actClsName);
            if (aClass != null) {
                act = (ActTemplate) aClass.newInstance();
            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | ClassCastException e) {
            e.printStackTrace();
        }
        return act;
    }

    public Activity getRawActivity() {
        return activity;
    }

    /**
     * Call after attachActivity, because attachActivity replaces the instance and the host set
     * earlier is lost.
     */
    public void setHost(ActivityHost host) {
        if (host instanceof Context) {
            delegateMode = false;//宿主本身是Context时关闭托管模式
        }
        hostRef = new WeakReference<>(host);
    }

    public void setBridge(ActivityBridge bridge) {
        if (bridge instanceof Context) {
            delegateMode = false;//桥接对象本身是Context时关闭托管模式
        }
        this.bridge = bridge;
    }

    private Activity getActivity() {
        return activity;
    }

    public boolean isDelegateMode() {
        return delegateMode;
    }

    public ActivityBridge getBridge() {
        return bridge;
    }

    /**
     * If the package name is a.b, the classes looked up are a.b.StartAct and a.b.GameAct; a
     * missing class ends in the RuntimeException below, and a class of the wrong template type
     * fails at the cast.
     */
    public void loadActs() {
        delegateMode = true;
        String basePackage = UserAppHelper.getApplication().getPackageName();
        ActTemplate loadedStartAct = instantiateAct(basePackage + ".StartAct");
        ActTemplate loadedGameAct = instantiateAct(basePackage + ".GameAct");
        this.startAct = (StartActTemplate) loadedStartAct;
        this.gameAct = (GameActTemplate) loadedGameAct;
        if (startAct == null || gameAct == null) {
            throw new RuntimeException("Act 页面模板加载异常，请联系平台开发");
        }
        // StartAct's notifier can trigger the switch and set content; GameAct's switchToGameAct is
        // left empty, so only StartAct can cause the switch.
        startAct.setNotifyState(new NotifyState() {
            @Override
            public void switchToGameAct() {
                showGameAct(ActivityDelegate.this);
            }

            @Override
            public void setView(View v) {
                applyContentView(ActivityDelegate.this, v);
            }

            @Override
            public void setLayout(int resId) {
                setContentResId(ActivityDelegate.this, resId);
            }
        });
        this.gameAct.setNotifyState(new NotifyState() {
            @Override
            public void switchToGameAct() {

            }

            @Override
            public void setView(View v) {
                applyContentView(ActivityDelegate.this, v);
            }

            @Override
            public void setLayout(int resId) {
                setContentResId(ActivityDelegate.this, resId);
            }
        });
        // StartAct is shown first, and GameAct gets preInit here, before any lifecycle call
        // reaches it.
        currentAct = loadedStartAct;
        this.gameAct.preInit();
    }

    public void onNewIntent2(Intent intent, SuperCall<Object> superCall) {
        // The forwarding methods below pass the caller's SuperCall through unchanged and need
        // loadActs to have run, since currentAct is dereferenced without a null check.
        getCurrentAct().onNewIntent(intent, superCall);
    }

    public void onTrimMemory2(int level, SuperCall<Object> superCall) {
        getCurrentAct().onTrimMemory(level, superCall);
    }

    public void onConfigurationChanged2(@NonNull Configuration newConfig, SuperCall<Object> superCall) {
        getCurrentAct().onConfigurationChanged(newConfig, superCall);
    }

    public void onStart2(SuperCall<Object> superCall) {
        getCurrentAct().onStart(superCall);
    }

    public void onStop2(SuperCall<Object> superCall) {
        getCurrentAct().onStop(superCall);
    }

    public void onDestroy2(SuperCall<Object> superCall) {
        getCurrentAct().onDestroy(superCall);
    }

    public void onRestoreInstanceState2(Bundle savedInstanceState, SuperCall<Object> superCall) {
        getCurrentAct().onRestoreInstanceState(savedInstanceState, superCall);
    }

    public boolean onGenericMotionEvent2(MotionEvent event, SuperCall<Boolean> superCall) {
        // Boolean results come straight from the current act, so the act decides whether the event
        // counts as consumed.
        return getCurrentAct().onGenericMotionEvent(event, superCall);
    }

    public boolean dispatchTouch(MotionEvent event, SuperCall<Boolean> superCall) {
        return getCurrentAct().dispatchTouchEvent(event, superCall);
    }

    public boolean onTouchEvent2(MotionEvent event, SuperCall<Boolean> superCall) {
        return getCurrentAct().onTouchEvent(event, superCall);
    }

    public void onPointerCaptureChanged2(boolean isActive, SuperCall<Object> superCall) {
        getCurrentAct().onPointerCaptureChanged(isActive, superCall);
    }

    public boolean onKeyDown2(int keyCode, KeyEvent event, SuperCall<Boolean> superCall) {
        return getCurrentAct().onKeyDown(keyCode, event, superCall);
    }

    public void onResume2(SuperCall<Object> superCall) {
        getCurrentAct().onResume(superCall);
    }

    public ActivityHost getHost() {
        return (hostRef == null ? null : hostRef.get());
    }

    public void onRequestPermissionsResult2(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, SuperCall<Object> superCall) {
        getCurrentAct().onRequestPermissionsResult(requestCode, permissions, grantResults, superCall);
    }

    public void onRestart2(SuperCall<Object> superCall) {
        getCurrentAct().onRestart(superCall);
    }

    public void onBackPressed2(SuperCall<Object> superCall) {
        getCurrentAct().onBackPressed(superCall);
    }

    public void onActivityResult2(int requestCode, int resultCode, Intent data, SuperCall<Object> superCall) {
        getCurrentAct().onActivityResult(requestCode, resultCode, data, superCall);
    }

    public void onCreate2(Bundle savedInstanceState, SuperCall<Object> superCall) {
        // Stored before forwarding so that a later switch can hand the same Bundle to GameAct.
        this.savedState = savedInstanceState;
        // While StartAct is current, its onCreate is wrapped by GameAct's hooks:
        // preOnCreateBeforeSuper, then StartAct.onCreate, then preOnCreate.
        if (gameAct != null && getCurrentAct() == startAct) {
            gameAct.preOnCreateBeforeSuper(savedInstanceState);
        }
        getCurrentAct().onCreate(savedInstanceState, superCall);
        if (gameAct != null && getCurrentAct() == startAct) {
            gameAct.preOnCreate(savedInstanceState);
        }
    }

    public void onSaveInstanceState2(Bundle outState, SuperCall<Object> superCall) {
        getCurrentAct().onSaveInstanceState(outState, superCall);
    }

    public void onPause2(SuperCall<Object> superCall) {
        getCurrentAct().onPause(superCall);
    }

    public void onLowMemory2(SuperCall<Object> superCall) {
        getCurrentAct().onLowMemory(superCall);
    }

    public void onWindowFocusChanged2(boolean hasFocus, SuperCall<Object> superCall) {
        getCurrentAct().onWindowFocusChanged(hasFocus, superCall);
    }

    public boolean dispatchKeyEvent2(KeyEvent event, SuperCall<Boolean> superCall) {
        return getCurrentAct().dispatchKeyEvent(event, superCall);
    }

    public boolean onKeyUp2(int keyCode, KeyEvent event, SuperCall<Boolean> superCall) {
        return getCurrentAct().onKeyUp(keyCode, event, superCall);
    }

    //==========================具体Act界面行为代理==================//

    public static void showGameAct(ActivityDelegate delegate) {
        // Reached from StartAct's notifier; the switch happens only while StartAct is still
        // current.
        delegate.switchToGameAct();
    }

    public static void applyContentView(ActivityDelegate delegate, View v) {
        // Used by both acts' notifiers to set content on the stored Activity.
        delegate.setContent(v);
    }

    public static void setContentResId(ActivityDelegate delegate, int resId) {
        delegate.setContentById(resId);
    }


}
