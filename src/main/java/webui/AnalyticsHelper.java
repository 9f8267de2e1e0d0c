/*
 * Wraps Firebase Analytics so callers log events with plain strings instead of building Bundles.
 * Each helper packs its arguments into a new Bundle and sends it through the single
 * FirebaseAnalytics instance fetched in the constructor. logScreenView calls that instance
 * directly, while the other helpers go through logEvent.
 */
package webui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {

    Context context;
    FirebaseAnalytics firebaseAnalytics;

    public AnalyticsHelper(Context context) {
        this.context = context;
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    private FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    public void logEvent(String eventName, Bundle bundle) {
        getFirebaseAnalytics().logEvent(eventName, bundle);
    }

    /**
     * Logs under the caller's event name with action and label as string parameters; for example,
     * event "share", action "tap", label "header".
     */
    public void logActionEvent( String event, String action, String label){

        // # Set up the param bundle
        Bundle logParams = new Bundle();
        logParams.putString("action", action);
        logParams.putString("label", label);
        logEvent( event , logParams);

    }

    public void logScreenView(Activity activity, String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screenName);
        // Uses the activity's simple class name, so two activities with the same simple name in
        // different packages report the same screen class.
        bundle.putString("screen_class", activity.getClass().getSimpleName());

        getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    public void logSearch(String searchQuery) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, searchQuery);

        logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
    }

    /**
     * Sends the same payload as logSearch; only the event name differs.
     */
    public void logViewSearchResults(String searchQuery) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, searchQuery);
        logEvent(FirebaseAnalytics.Event.VIEW_SEARCH_RESULTS, bundle);
    }


}
