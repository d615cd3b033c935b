/*
 * Game screen template: it first runs the host's own onCreate through superCall, then shows a
 * single TextView reading "game screen", built on the raw host Activity.
 */
package example.host;

import android.os.Bundle;
import android.widget.TextView;

import app.host.ActivityDelegate;
import callback.SuperCall;
import template.GameActTemplate;

/**
 * The game screen.
 */
public class GameAct extends GameActTemplate {
    @Override
    public void onCreate(Bundle savedInstanceState, SuperCall<Object> superCall) {
        superCall.call();
        TextView view = new TextView(ActivityDelegate.getInstance().getRawActivity());
        view.setText("game screen");
        setContentView(view);
    }
}
