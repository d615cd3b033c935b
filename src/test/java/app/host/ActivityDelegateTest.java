/*
 * Robolectric tests of ActivityDelegate, which runs page templates inside HostActivity. setUp
 * replaces UserAppHelper's application field with a PackageApp that reports the package
 * app.host.rec, so the delegate loads the StartAct and GameAct templates from that package;
 * tearDown puts the real application back. The tests cover template loading, the order in which
 * lifecycle and key callbacks reach each template, the switch from the start page to the game
 * page, and when delegate mode turns off.
 */
package app.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.core.UserAppHelper;
import app.host.rec.StartAct;
import callback.ActivityBridge;
import callback.ActivityHost;
import example.host.HostActivity;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ActivityDelegateTest {
    private Application app;

    /** The app as seen under another package name, so the delegate loads that package's templates. */
    static class PackageApp extends Application {
        /**
         * Returned in place of the real package name; every other call goes to the wrapped base
         * context.
         */
        private final String packageName;

        PackageApp(Context base, String packageName) {
            // An Application is a ContextWrapper, so without a base context any call the wrapper
            // forwards would fail.
            attachBaseContext(base);
            this.packageName = packageName;
        }

        @Override
        public String getPackageName() {
            return packageName;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = UserAppHelper.getApplication();
        // calls is static and shared, so it is emptied before each test to keep the records apart.
        StartAct.calls.clear();
        // Set before any activity is built, so attaching looks up templates under app.host.rec.
        TestSupport.set(UserAppHelper.getInstance(), UserAppHelper.class, "application", new PackageApp(app, "app.host.rec"));
    }

    @After
    public void tearDown() throws Exception {
        // Restores the real application for other test classes that use the helper.
        TestSupport.set(UserAppHelper.getInstance(), UserAppHelper.class, "application", app);
    }

    /**
     * The last child of the content view is the TextView set by the current template, so its text
     * names the page on screen.
     */
    private static String shown(HostActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(content.getChildCount() - 1)).getText().toString();
    }

    private static void key(HostActivity activity) {
        // Sends only a key-down event; each press goes to whichever template is current.
        activity.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void attachLoadsTheAppsTemplatesOrFails() throws Exception {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Building the activity attaches it, and the start template is current first.
        assertTrue(ActivityDelegate.getInstance().getCurrentAct() instanceof StartAct);
        assertTrue(ActivityDelegate.getInstance().isDelegateMode());

        // A package without templates makes attachActivity throw a RuntimeException with the
        // message checked below; the AssertionError fires only if nothing is thrown.
        TestSupport.set(UserAppHelper.getInstance(), UserAppHelper.class, "application", new PackageApp(app, "app.host.none"));
        try {
            ActivityDelegate.attachActivity(activity);
            throw new AssertionError("templates are missing");
        } catch (RuntimeException e) {
            assertEquals("Act 页面模板加载异常，请联系平台开发", e.getMessage());
        }
    }

    @Test
    public void callbacksReachTheCurrentTemplateWithPreCreateHooks() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The recorded order shows the game template's pre hooks running around the start page's
        // onCreate: preInit, preOnCreateBeforeSuper, start.onCreate, preOnCreate, and then the key
        // reaching the start page.
        key(activity);
        // subList(0, 5) ignores what the page switch records after the key.
        assertEquals(Arrays.asList("game.preInit", "game.preOnCreateBeforeSuper", "start.onCreate", "game.preOnCreate", "start.onKeyDown"),
                StartAct.calls.subList(0, 5));
        // The first key switched pages, so the next key reaches only the game template.
        StartAct.calls.clear();
        key(activity);
        assertEquals(Arrays.asList("game.onKeyDown"), StartAct.calls);
    }

    @Test
    public void switchReplaysTheGameLifecycleAndShowsItsContent() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Before any key, the start template's view is shown.
        assertEquals("rec start", shown(activity));
        StartAct.calls.clear();
        key(activity);
        // The start page's key handler switches pages: the start page is paused, then the game's
        // onCreate, onStart, onResume and focus gain are replayed, ending with the game view
        // shown.
        assertEquals(Arrays.asList("start.onKeyDown", "start.onPause", "game.onCreate", "game.onStart", "game.onResume",
                "game.onWindowFocusChanged:true"), StartAct.calls);
        assertEquals("rec game", shown(activity));
    }

    @Test
    public void contextHostOrBridgeTurnsDelegateModeOff() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        ActivityDelegate delegate = ActivityDelegate.getInstance();
        // A plain host or bridge keeps delegate mode on; only one that is also a Context, such as
        // BridgeContext or HostContext, turns it off.
        delegate.setHost(new ActivityHost() {
        });
        assertTrue(delegate.isDelegateMode());
        delegate.setBridge(new ActivityBridge() {
        });
        assertTrue(delegate.isDelegateMode());
        delegate.setBridge(new BridgeContext(activity));
        assertFalse(delegate.isDelegateMode());

        // The instance is read again after attaching, so the host check runs on the delegate that
        // attachActivity leaves current.
        ActivityDelegate.attachActivity(activity);
        delegate = ActivityDelegate.getInstance();
        delegate.setHost(new HostContext(activity));
        assertFalse(delegate.isDelegateMode());
    }

    static class BridgeContext extends ContextWrapper implements ActivityBridge {
        BridgeContext(Context base) {
            super(base);
        }
    }

    static class HostContext extends ContextWrapper implements ActivityHost {
        HostContext(Context base) {
            super(base);
        }
    }
}
