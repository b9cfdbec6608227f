/*
 * Static helpers: one writes a string into a JSONObject only when the string is non-null and
 * swallows put's JSONException; the other stretches an Android window to fill the screen.
 */
package org.prebid.mobile.rendering.utils.helpers;

import android.view.Window;
import android.view.WindowManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Puts a non-null value.
     */
    public static void a(JSONObject json, String key, String value) {
        // Returning early leaves any existing entry under the key untouched and writes no null.
        if (value == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Lays the window out over the whole screen.
     */
    public static void b(Window window) {
        // MATCH_PARENT in both directions sizes the window to its parent; FLAG_FULLSCREEN also
        // hides the status bar.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
