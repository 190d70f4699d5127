package pl.selronia.fuelmemories.app.entities;

/**
 * One row of the navigation drawer: its title and icon.
 */
public class NavigationDrawerItem {

    private final String title;
    private final int iconResource;

    public NavigationDrawerItem(String title, int iconResource) {
        this.title = title;
        this.iconResource = iconResource;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResource() {
        return iconResource;
    }
}
