package webui;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The app's stored settings, kept under the same keys as the settings screen's preferences.
 */
public class AppSettings {
    private static final String KEY_DARK_MODE = "dark_mode";
    private static final String KEY_POST_DISPLAY_FORMAT = "post_display_format";
    /**
     * The settings screen's preference must use this same key, or the two read different values.
     */
    private static final String KEY_NOTIFICATIONS = "statusNotifications";
    private static final String KEY_FIRST_TIME_LAUNCH = "first_time_launch";
    private static final String DEFAULT_POST_DISPLAY_FORMAT = "small";

    private final SharedPreferences preferences;

    public AppSettings(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * "yes", "no" or "follow" (the system's mode, the default).
     */
    public String getDarkMode() {
        // "follow" until a mode has been stored.
        return preferences.getString(KEY_DARK_MODE, "follow");
    }

    public void setDarkMode(String mode) {
        // apply updates the in-memory values at once and writes to disk later.
        preferences.edit().putString(KEY_DARK_MODE, mode).apply();
    }

    /**
     * "small", "large" or "title-overlay"; never empty, since PostAdapter inflates its rows by it.
     */
    public String getListStyle() {
        String format = preferences.getString(KEY_POST_DISPLAY_FORMAT, DEFAULT_POST_DISPLAY_FORMAT);
        // A stored empty string also falls back to "small".
        return format == null || format.isEmpty() ? DEFAULT_POST_DISPLAY_FORMAT : format;
    }

    public void setPostDisplayFormat(String format) {
        preferences.edit().putString(KEY_POST_DISPLAY_FORMAT, format).apply();
    }

    /**
     * The stored post display format, the value the settings screen offers as its default.
     */
    public String getStoredValue() {
        // The same value as getListStyle, empty fallback included.
        return getListStyle();
    }

    public void setNotificationsEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_NOTIFICATIONS, enabled).apply();
    }

    public boolean isFirstTimeLaunch() {
        // Defaults to true, so the first read on a new install reports a first launch.
        return preferences.getBoolean(KEY_FIRST_TIME_LAUNCH, true);
    }

    public void setFirstTimeLaunch(boolean firstTime) {
        preferences.edit().putBoolean(KEY_FIRST_TIME_LAUNCH, firstTime).apply();
    }
}
