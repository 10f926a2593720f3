package com.branera.habitpd;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's switches (darkmode, fsayonoff, fsaysize, review), kept in one SharedPreferences file.
 * An unset key reads as false.
 */
public class PreferenceManager {
    private static final String PREFERENCES_NAME = "habit_preference";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }
}
