/*
 * A game-page template for ActivityDelegateTest. Each callback it overrides adds a tag to the
 * shared StartAct.calls list and then runs the template's own handling through superCall. Its
 * onCreate also shows a TextView reading rec game on the host activity, which the test reads to
 * tell which page is on screen.
 */
package app.host.rec;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import app.host.ActivityDelegate;
import callback.SuperCall;
import template.GameActTemplate;

/** A game template that records what reaches it, in StartAct.calls. */
public class GameAct extends GameActTemplate {

    @Override
    public void preInit() {
        StartAct.calls.add("game.preInit");
    }

    @Override
    public void preOnCreateBeforeSuper(Bundle savedInstanceState) {
        StartAct.calls.add("game.preOnCreateBeforeSuper");
    }

    @Override
    public void preOnCreate(Bundle savedInstanceState) {
        StartAct.calls.add("game.preOnCreate");
    }

    @Override
    public void onCreate(Bundle savedInstanceState, SuperCall<Object> superCall) {
        StartAct.calls.add("game.onCreate");
        superCall.call();
        // superCall runs first; then the view is built with the raw host activity as its context
        // and set as this page's content.
        TextView view = new TextView(ActivityDelegate.getInstance().getRawActivity());
        view.setText("rec game");
        setContentView(view);
    }

    @Override
    public void onStart(SuperCall<Object> superCall) {
        StartAct.calls.add("game.onStart");
        superCall.call();
    }

    @Override
    public void onResume(SuperCall<Object> superCall) {
        StartAct.calls.add("game.onResume");
        superCall.call();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus, SuperCall<Object> superCall) {
        StartAct.calls.add("game.onWindowFocusChanged:" + hasFocus);
        superCall.call();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event, SuperCall<Boolean> superCall) {
        StartAct.calls.add("game.onKeyDown");
        // Returns the result of the default handling unchanged.
        return superCall.call();
    }
}
