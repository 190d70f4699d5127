/*
 * Produces random version-4 UUIDs as 36-character strings; instance returns a new object on every
 * call rather than a shared one.
 */
package pl.selronia.fuelmemories.app.utils;

import java.util.UUID;

public class UUIDUtil {

    private UUIDUtil() {
    }

    public static UUIDUtil instance() {
        return new UUIDUtil();
    }

    public String newUUID() {
        return UUID.randomUUID().toString();
    }
}
