/*
 * A start-page template for ActivityDelegateTest whose static calls list collects, in order, the
 * tags that both rec templates add. Its onKeyDown switches to the game template and returns true
 * without calling superCall, so the key counts as handled.
 */
package app.host.rec;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.host.ActivityDelegate;
import callback.SuperCall;
import template.StartActTemplate;

/** A start template that records what reaches it. */
public class StartAct extends StartActTemplate {
    /**
     * Static and shared with GameAct; the tests clear it themselves.
     */
    public static final List<String> calls = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState, SuperCall<Object> superCall) {
        calls.add("start.onCreate");
        superCall.call();
        TextView view = new TextView(ActivityDelegate.getInstance().getRawActivity());
        view.setText("rec start");
        setContentView(view);
    }

    @Override
    public void onPause(SuperCall<Object> superCall) {
        calls.add("start.onPause");
        superCall.call();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event, SuperCall<Boolean> superCall) {
        calls.add("start.onKeyDown");
        switchToGameAct();
        return true;
    }
}
