/*
 * Static helpers over the default shared preferences that read and write the auto-speak flag and
 * clear the stored search input.
 */
package com.melronor.dict.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingsUtil {
    private static final String AUTO_SPEAK = "auto_speak";
    private static final String SEARCH_INPUT = "search_input";

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isAutoSpeakEnabled(Context context) {
        // False until the user first turns it on.
        return preferences(context).getBoolean(AUTO_SPEAK, false);
    }

    public static void setAutoSpeakEnabled(Context context, boolean enabled) {
        // apply writes to disk in the background, but later reads in this process already see the
        // new value.
        preferences(context).edit().putBoolean(AUTO_SPEAK, enabled).apply();
    }

    public static void resetInput(Context context) {
        // Drops the key, so a later read gets its default.
        preferences(context).edit().remove(SEARCH_INPUT).apply();
    }
}
