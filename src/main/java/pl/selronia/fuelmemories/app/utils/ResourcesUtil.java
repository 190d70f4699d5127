/*
 * Looks up Android resource ids by name and kind, using the DRAWABLE and STRING constants, within
 * the app's own package; instance returns a new object on every call.
 */
package pl.selronia.fuelmemories.app.utils;

import android.content.Context;

public class ResourcesUtil {

    public static final String DRAWABLE = "drawable";
    public static final String STRING = "string";

    private ResourcesUtil() {
    }

    public static ResourcesUtil instance() {
        return new ResourcesUtil();
    }

    /**
     * getIdentifier returns 0 when no resource of that name and kind exists in the package.
     */
    public int getResourceIdByName(Context activity, String name, String kind) {
        String packageName = activity.getPackageName();
        return activity.getResources().getIdentifier(name, kind, packageName);
    }
}
