/*
 * A lazily created singleton over the private SharedPreferences file "app_data_cache", used for
 * the session id, user values and settings. Reads return "" or 0 when a key is missing, so callers
 * never see null strings. Writes use apply().
 */
package com.zalvivex.keyuanbao.base;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's small key-value store (session, user, settings) over SharedPreferences. */
public class AppDataCache {
    private static AppDataCache instance;
    private final Context context;
    private final SharedPreferences prefs;

    private AppDataCache(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("app_data_cache", Context.MODE_PRIVATE);
    }

    /** The cache of the running application (made anew when the application is). */
    public static synchronized AppDataCache getInstance() {
        // Rebuilds the instance whenever App's context is not the one it was made with, so the
        // cache always follows the current Application object.
        if (instance == null || instance.context != App.getContext()) {
            instance = new AppDataCache(App.getContext());
        }
        return instance;
    }

    public String getSessionId() {
        return getString("session_id");
    }

    public void putString(String key, String value) {
        // apply() writes to disk in the background, but the new value can be read back straight
        // away.
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        String v = prefs.getString(key, "");
        // Also covers a key that was stored with a null value, which getString would otherwise
        // return as null.
        return v == null ? "" : v;
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }
}
