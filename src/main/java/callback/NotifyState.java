package callback;

import android.view.View;

/**
 * What a template asks of the delegate: switching to the game template and showing content.
 */
public interface NotifyState {
    /**
     * StartAct calls this on any key press.
     */
    void switchToGameAct();

    void setView(View v);

    void setLayout(int resId);
}
