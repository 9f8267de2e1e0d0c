/*
 * Holds the process-wide application object: onCreate stores it in a static field for getInstance,
 * optionally forces a locale, loads AppSettings and applies its dark-mode choice, and starts the
 * ads SDK. The analytics helper, settings and Volley request queue are created on first access and
 * then reused, so callers share one of each. Network requests go through addToRequestQueue, which
 * tags them and sets a common retry policy.
 */
package com.app.blogpress.app;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import webui.AnalyticsHelper;
import webui.AppSettings;
import webui.AppUtils;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.Locale;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.android.volley.toolbox.Volley;

import config.RtlSettings;

public class AppController extends MultiDexApplication {
    public static final String TAG = AppController.class.getSimpleName();
    /**
     * Initial timeout per request attempt, in milliseconds, fed to the retry policy in
     * addToRequestQueue.
     */
    private static final Integer TIMEOUT_MS = 5000; // 5 seconds
    private static AppController instance;
    private RequestQueue requestQueue = null;
    private AnalyticsHelper appHelper;
    private AppSettings settings;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install loads the secondary dex files before other app code touches classes
        // that may live in them.
        MultiDex.install(this);
    }

    /**
     * Returns null until onCreate has assigned instance.
     */
    public static synchronized AppController getInstance() {
        return instance;
    }


    public AnalyticsHelper getAppHelper() {
        if (appHelper == null)
            appHelper = new AnalyticsHelper(this);

        return appHelper;
    }

    public AppSettings getSettings() {
        if (settings == null)
            settings =  new AppSettings(this);

        return settings;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built on the application context so the queue does not keep a shorter-lived activity
            // alive.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    // RTL Layout Settings
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void setAppLocale(Context context, String localeCode) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();

        // Null or empty falls back to the system language.
        if (TextUtils.isEmpty(localeCode)) {
            // Fall back to the system language
            configuration.setLocale(Locale.getDefault());
        } else if (localeCode != null) {
            Locale locale = new Locale(localeCode);
            configuration.setLocale(locale);
        }

        // Pushes the changed locale into the given context's resources so later string and layout
        // lookups use it.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    // Global request queue
    public <T> void addToRequestQueue(Request<T> req) {
        // Tagging every request with TAG lets them all be cancelled through the queue by that one
        // tag.
        req.setTag(TAG);
        // Volley's DefaultRetryPolicy here allows one retry with backoff multiplier 1, so the
        // first attempt times out after 5000 ms and the retry after 5000 + 5000 × 1 = 10000 ms.
        req.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 1, 1f));
        getRequestQueue().add(req);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so getInstance works for everything below and for every activity started
        // later.
        instance = this;

        if (RtlSettings.enabled) {
            // When the RTL flag is on, the "ar" locale code is forced on the application
            // resources; otherwise the system locale stays.
            setAppLocale(this, "ar");
        }

        // Created eagerly so the dark-mode choice is applied before any activity inflates its
        // theme; later getSettings calls reuse this object.
        settings = new AppSettings(this);
        // Same mapping as in the settings screen; a stored value other than these three cases
        // leaves AppCompat's default night mode unchanged.
        switch (settings.getDarkMode()) {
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

        MobileAds.initialize(this);
        // Devices whose IDs come from getTestDeviceIds are served test ads instead of live ones.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                .setTestDeviceIds(AppUtils.getTestDeviceIds()).build());

        Log.d(TAG + ": ", "Application Created!");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only records the low-memory callback in the log after the superclass handles it.
        Log.d(TAG + ": ", "Application on Low memory.");
    }
}
