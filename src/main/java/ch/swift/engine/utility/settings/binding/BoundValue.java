/*
 * One setting: a value held in memory and written through to the preferences bound by
 * SettingsBinder under its key. load() reads it back (Settings.init does this at start).
 * Types: String, Boolean, Integer, Long.
 */
package ch.swift.engine.utility.settings.binding;

import android.content.SharedPreferences;

public class BoundValue<T> {

    private final String mKey;
    private final Class<T> mType;
    private final T mDefault;
    private volatile T mValue;

    public BoundValue(String key, Class<T> type, T defaultValue) {
        mKey = key;
        mType = type;
        mDefault = defaultValue;
        mValue = defaultValue;
    }

    public T get() {
        return mValue;
    }

    /**
     * Null removes the stored value, and get() gives the default again.
     */
    public void set(T value) {
        mValue = value != null ? value : mDefault;
        SharedPreferences preferences = SettingsBinder.getPreferences();
        if (preferences == null) return;
        SharedPreferences.Editor editor = preferences.edit();
        if (value == null) {
            editor.remove(mKey);
        } else if (mType == Boolean.class) {
            editor.putBoolean(mKey, (Boolean) value);
        } else if (mType == Integer.class) {
            editor.putInt(mKey, (Integer) value);
        } else {
            editor.putString(mKey, String.valueOf(value));
        }
        editor.apply();
    }

    public void load() {
        SharedPreferences preferences = SettingsBinder.getPreferences();
        if (preferences == null) return;
        if (!preferences.contains(mKey)) {
            mValue = mDefault;
        } else if (mType == Boolean.class) {
            mValue = mType.cast(preferences.getBoolean(mKey, false));
        } else if (mType == Integer.class) {
            mValue = mType.cast(preferences.getInt(mKey, 0));
        } else {
            mValue = mType.cast(preferences.getString(mKey, null));
        }
    }
}
