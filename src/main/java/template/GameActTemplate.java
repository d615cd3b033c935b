package template;

import android.os.Bundle;

/**
 * The game page template: prepared while the start template shows, current after the switch.
 */
public abstract class GameActTemplate extends ActTemplate {

    /**
     * Hooks run before the game page becomes current; each does nothing by default.
     */
    public void preInit() {
    }

    public void preOnCreateBeforeSuper(Bundle savedInstanceState) {
    }

    public void preOnCreate(Bundle savedInstanceState) {
    }
}
