package pl.selronia.fuelmemories.app.drawer;

/**
 * Implemented by listeners that react to the navigation drawer hiding.
 */
public interface NavigationDrawerHidingCallbacks {

    /**
     * Called when the navigation drawer is hidden.
     */
    public void onNavigationHide();

}
