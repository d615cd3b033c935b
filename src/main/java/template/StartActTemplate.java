package template;

/**
 * The start page template: it is current first and hands over to the game template.
 */
public abstract class StartActTemplate extends ActTemplate {

    protected void switchToGameAct() {
        // Throws once onDetachedFromActivity has cleared notifyState.
        notifyState.switchToGameAct();
    }
}
