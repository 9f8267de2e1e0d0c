// Stand-in for Firebase Analytics (no registry here serves it): logs the events it is given.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * A single shared instance that writes each event to the debug log instead of sending it.
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static final class Event {
        public static final String SCREEN_VIEW = "screen_view";
        public static final String SEARCH = "search";
        public static final String VIEW_SEARCH_RESULTS = "view_search_results";
    }

    public static final class Param {
        public static final String SEARCH_TERM = "search_term";
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.d("FirebaseAnalytics", name + " " + params);
    }
}
