/*
 * Runs the example end to end under Robolectric. It builds the host Activity through its
 * lifecycle, then polls for up to 20 seconds until the online config is ready and an online
 * country code has arrived. Next it sends events through CommonUtil, UserAppHelper and
 * StatisticHelper and flushes them. Last it presses Enter on the Activity, printing the screen
 * text before and after the key press.
 */
package example.host;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.common.CommonUtil;
import com.common.common.utils.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.UserAppHelper;
import online.torranor.OnlineConfigManager;
import statistic.StatisticHelper;

/**
 * The example's run, under Robolectric: the app has started the SDK; the host Activity shows the
 * start screen, the online params arrive, events go out, and a key press switches to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // setup() drives create, start and resume, so the delegate has shown the start screen
        // before shown() reads it.
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        System.out.println("screen: " + shown(activity));

        // Both polling loops share this one deadline, so the country-code wait gets only the time
        // the config wait left over.
        long end = System.currentTimeMillis() + 20000;
        while (!OnlineConfigManager.getInstance().isReady() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        System.out.println("online params ready: " + OnlineConfigManager.getInstance().isReady());
        System.out.println("online param greeting = " + CommonUtil.getOnlineConfigParams("greeting"));
        System.out.println("launch tasks done: " + UserAppHelper.getInstance().areStartTasksDone());

        // A one-element array lets the lambda store the result, since lambdas can only capture
        // effectively final locals; it stays null and prints "null" if the callback has not run by
        // the deadline.
        final String[] country = new String[1];
        DeviceUtils.getOnlineCountryCode(code -> country[0] = code);
        while (country[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        System.out.println("online country code: " + country[0]);

        OnlineConfigManager.getInstance().dispatchAllEvents();
        CommonUtil.onEvent("example_click", "start_button");
        UserAppHelper.reportEvent(activity, "example_event", "hello");
        StatisticHelper.updateUserProp("example_level", "3");
        StatisticHelper.flushEvents();

        // This goes through HostActivity.onKeyDown to the delegate; the start screen's onKeyDown
        // answers any key by switching to the game screen.
        activity.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        System.out.println("screen: " + shown(activity));
        // Gives background threads two seconds before the test method returns.
        Thread.sleep(2000);
    }

    /**
     * Casts the content frame's first child to TextView, so a screen whose first view is not a
     * TextView makes this throw ClassCastException.
     */
    private static String shown(HostActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }
}
