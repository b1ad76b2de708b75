/*
 * Binds the Settings values to the app's SharedPreferences file "engine_settings". Until init
 * runs, the values live in memory only.
 */
package ch.swift.engine.utility.settings.binding;

import android.content.Context;
import android.content.SharedPreferences;

public final class SettingsBinder {

    private static final String PREFERENCES_NAME = "engine_settings";

    private static SharedPreferences sPreferences;

    private SettingsBinder() {
    }

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sPreferences = app.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    static SharedPreferences getPreferences() {
        return sPreferences;
    }
}
