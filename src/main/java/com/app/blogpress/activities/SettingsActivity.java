package com.app.blogpress.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;

import webui.AppUtils;

import com.app.blogpress.app.AppController;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.messaging.FirebaseMessaging;
import com.gripxtech.prohacker.R;

/**
 * Settings screen that hosts the preference fragment and a button opening the contact screen.
 */
public class SettingsActivity extends f.d_2 {
    private static final String TAG = SettingsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        AppController.getInstance().getAppHelper().logScreenView(this, TAG);
        AppUtils.applyRtlLocale(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        L(toolbar);

        D().u(true);
        D().r(true);

        // Placing the fragment in content_frame here means each onCreate adds a fresh
        // SettingsFragment to that container.
        u().l().o(R.id.content_frame, new SettingsFragment()).g();

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(this::openContactActivity);
    }

    private void openContactActivity(View view) {
        Intent intent = new Intent();
        intent.setClass(this, ContactActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) { // Handle the home button press
            androidx.core.app.h_2.e(this);
        }
        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment extends androidx.preference.g_2
            implements SharedPreferences.OnSharedPreferenceChangeListener {
        Preference notificationsPref, darkModePref, postFormatPref, aboutPref;

        // Loads the preference screen and binds its listeners
        @Override
        public void a2(Bundle savedInstanceState, String rootKey) {
            R1(R.xml.setting_preferences);
            W1().E().registerOnSharedPreferenceChangeListener(this);
            // Runs the change handler once on load with a null preferences object and an empty
            // key, so the handler must tolerate both.
            onSharedPreferenceChanged(null, "");
            bindPreferences();
        }

        @Override
        public void u0(Bundle savedInstanceState) {
            super.u0(savedInstanceState);
        }

        @Override
        public void K0() {
            // Unregisters on pause and registers again on resume, so change callbacks only arrive
            // while the screen is in the foreground.
            this.V1().j().unregisterOnSharedPreferenceChangeListener(this);
            super.K0();
        }

        @Override
        public void P0() {
            super.P0();
            this.V1().j().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        }

        public void bindPreferences() {
            notificationsPref = e("statusNotifications");
            // Notification changes subscribe to or leave the "global" messaging topic as well as
            // storing the flag.
            notificationsPref.x0(SettingsFragment::onNotificationsChanged);

            postFormatPref = e("post_display_format");
            // Both this preference and the dark mode one get the same stored settings value as
            // their initial setting.
            postFormatPref.q0(AppController.getInstance().getSettings().getStoredValue());
            postFormatPref.x0(SettingsFragment::onPostFormatChanged);

            darkModePref = e("dark_mode");
            darkModePref.q0(AppController.getInstance().getSettings().getStoredValue());
            darkModePref.x0(SettingsFragment::onDarkModeChanged);

            aboutPref = e("about_app");
            aboutPref.y0(this::openAboutActivity);
        }

        private static boolean onNotificationsChanged(Preference preference, Object newValue) {
            Log.d(TAG, String.valueOf(newValue));
            // Only a Boolean true counts as enabled; any other value, including the string "true",
            // takes the unsubscribe path.
            if (newValue.equals(true)) {
                AppController.getInstance().getSettings().setNotificationsEnabled(true);
                FirebaseMessaging.m().E("global");
                Log.d(TAG, "Subscribe to Global");
            } else {
                AppController.getInstance().getSettings().setNotificationsEnabled(false);
                FirebaseMessaging.m().H("global");
                Log.d(TAG, "Unsubscribed from Global");
            }
            // Returning true lets the preference store the new value.
            return true;
        }

        private static boolean onPostFormatChanged(Preference preference, Object newValue) {
            AppController.getInstance().getSettings().setPostDisplayFormat(newValue.toString());
            return true;
        }

        private static boolean onDarkModeChanged(Preference preference, Object newValue) {
            AppController.getInstance().getSettings().setDarkMode(newValue.toString());
            // Values other than "yes", "no" or "follow" are still saved above but leave the
            // current night mode unchanged.
            switch (newValue.toString()) {
                case "yes":
                    f.f_2.G(2);
                    break;
                case "no":
                    f.f_2.G(1);
                    break;
                case "follow":
                    f.f_2.G(-1);
                    break;
            }
            return true;
        }

        private boolean openAboutActivity(Preference preference) {
            Intent aboutIntent = new Intent(this.q(), AboutActivity.class);
            this.q().startActivity(aboutIntent);
            // Returning false reports the click as not handled after the About screen has been
            // started.
            return false;
        }
    }
}
