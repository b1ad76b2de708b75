/*
 * Holds the application context for playing the app's sounds; the application sets it up at
 * start.
 */
package ch.swift.engine.provider;

import android.content.Context;

public final class SoundProvider {

    private static Context sContext;

    private SoundProvider() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
