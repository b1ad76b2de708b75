/*
 * Checks of the Android version the app runs on.
 */
package ch.swift.engine.utility;

import android.os.Build;

/**
 * Tells whether the device runs at least Honeycomb, Lollipop or Marshmallow by comparing
 * Build.VERSION.SDK_INT with the platform's version codes.
 */
public final class StaticUtil {

    private StaticUtil() {
    }

    public static boolean hasHoneycomb() {
        // Each check is true on its named version and on every later one.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasMarshmellow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
