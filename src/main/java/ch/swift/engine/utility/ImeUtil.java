/*
 * Soft keyboard helper.
 */
package ch.swift.engine.utility;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Hides the soft keyboard for a text field by passing that field's window token to the system
 * input method service.
 */
public final class ImeUtil {

    private ImeUtil() {
    }

    /**
     * Hides the soft keyboard that the given field opened.
     */
    public static void closeKeyboard(EditText editText) {
        // A null field is ignored, so nothing is hidden and no exception is thrown.
        if (editText == null) return;
        InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // If the service is unavailable, nothing is hidden.
        if (manager != null) {
            manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
