/*
 * Shows the settings screen: the activity installs a toolbar with an up arrow, places a preference
 * fragment in its content frame and opens a contact screen from a floating button. The nested
 * fragment inflates preferences from XML, then binds change listeners that write each new value
 * into the shared AppSettings held by AppController. The listeners also apply side effects, such
 * as topic subscription for notifications and the night mode for the dark-mode choice. The
 * fragment's shared-preference listener is registered while it is visible and removed on pause.
 */
package com.app.blogpress.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NavUtils;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import webui.AppUtils;

import com.app.blogpress.app.AppController;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.messaging.FirebaseMessaging;
import com.gripxtech.prohacker.R;

public class SettingsActivity extends AppCompatActivity {
    private static final String TAG = SettingsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        AppController.getInstance().getAppHelper().logScreenView(this, TAG);
        AppUtils.applyRtlLocale(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar is non-null here only because the toolbar was installed as the
        // action bar just above.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // replace rather than add means a recreated activity, for example after a night-mode
        // change, swaps in a fresh fragment instead of stacking a second one over the restored
        // one.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new SettingsFragment()).commit();

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(this::openContactActivity);
    }

    /**
     * The clicked view is ignored; only the activity itself is needed as the context for the
     * intent.
     */
    private void openContactActivity(View view) {
        Intent intent = new Intent();
        intent.setClass(this, ContactActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) { // Handle the home button press
            // Goes up to the parent activity declared for this one, but the result still comes
            // from the superclass, not from this branch.
            NavUtils.navigateUpFromSameTask(this);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Preference screen whose entries are looked up by key after inflation and given listeners
     * that save and apply each new value.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat
            implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * findPreference returns null for a key that is absent from the XML, so every key used in
         * bindPreferences must exist in setting_preferences.
         */
        Preference notificationsPref, darkModePref, postFormatPref, aboutPref;

        // Loads the preference screen and binds its listeners
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.setting_preferences);
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            onSharedPreferenceChanged(null, "");
            // Must run after the resource is added, because it finds the preferences by key in the
            // inflated screen.
            bindPreferences();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onPause() {
            // Unregistering here and registering again in onResume limits change callbacks to the
            // time the fragment is in the foreground.
            this.getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
            this.getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        }

        public void bindPreferences() {
            notificationsPref = findPreference("statusNotifications");
            // Each change listener returns true, so the Preference library also persists the new
            // value on top of the side effects done here.
            notificationsPref.setOnPreferenceChangeListener(SettingsFragment::onNotificationsChanged);

            postFormatPref = findPreference("post_display_format");
            postFormatPref.setDefaultValue(AppController.getInstance().getSettings().getStoredValue());
            postFormatPref.setOnPreferenceChangeListener(SettingsFragment::onPostFormatChanged);

            darkModePref = findPreference("dark_mode");
            darkModePref.setDefaultValue(AppController.getInstance().getSettings().getStoredValue());
            darkModePref.setOnPreferenceChangeListener(SettingsFragment::onDarkModeChanged);

            aboutPref = findPreference("about_app");
            aboutPref.setOnPreferenceClickListener(this::openAboutActivity);
        }

        private static boolean onNotificationsChanged(Preference preference, Object newValue) {
            Log.d(TAG, String.valueOf(newValue));
            // equals(true) compares against a boxed Boolean true, so only that value subscribes;
            // false or any other value takes the unsubscribe branch.
            if (newValue.equals(true)) {
                AppController.getInstance().getSettings().setNotificationsEnabled(true);
                // The stored flag and the "global" topic subscription are changed together so the
                // two stay in step.
                FirebaseMessaging.getInstance().subscribeToTopic("global");
                Log.d(TAG, "Subscribe to Global");
            } else {
                AppController.getInstance().getSettings().setNotificationsEnabled(false);
                FirebaseMessaging.getInstance().unsubscribeFromTopic("global");
                Log.d(TAG, "Unsubscribed from Global");
            }
            return true;
        }

        private static boolean onPostFormatChanged(Preference preference, Object newValue) {
            // The chosen value is stored as text through toString, whatever type the preference
            // hands over.
            AppController.getInstance().getSettings().setPostDisplayFormat(newValue.toString());
            return true;
        }

        private static boolean onDarkModeChanged(Preference preference, Object newValue) {
            AppController.getInstance().getSettings().setDarkMode(newValue.toString());
            // Only "yes", "no" and "follow" change the night mode; any other string is still saved
            // by setDarkMode above but leaves the current mode as it is.
            switch (newValue.toString()) {
                case "yes":
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    break;
                case "no":
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    break;
                case "follow":
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                    break;
            }
            return true;
        }

        private boolean openAboutActivity(Preference preference) {
            Intent aboutIntent = new Intent(this.getActivity(), AboutActivity.class);
            this.getActivity().startActivity(aboutIntent);
            // Returning false tells the Preference library the click was not consumed, so the
            // preference's own click handling still runs after the About screen is started.
            return false;
        }
    }
}
