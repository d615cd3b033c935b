/*
 * Start screen template: it shows a TextView reading "start screen" after running the host's
 * onCreate, and it answers any key press by switching to the game template.
 */
package example.host;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import app.host.ActivityDelegate;
import callback.SuperCall;
import template.StartActTemplate;

/**
 * The start screen: any key goes on to the game screen.
 */
public class StartAct extends StartActTemplate {
    @Override
    public void onCreate(Bundle savedInstanceState, SuperCall<Object> superCall) {
        superCall.call();
        TextView view = new TextView(ActivityDelegate.getInstance().getRawActivity());
        view.setText("start screen");
        setContentView(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event, SuperCall<Boolean> superCall) {
        // superCall is never invoked and true is returned, so the key counts as consumed and the
        // host's default key handling is skipped.
        switchToGameAct();
        return true;
    }
}
