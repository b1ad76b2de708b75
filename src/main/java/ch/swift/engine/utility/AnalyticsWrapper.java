/*
 * Sends the app's analytics events to Firebase Analytics, once the application has registered
 * itself in onCreateApplication; before that, events are dropped.
 */
package ch.swift.engine.utility;

import android.app.Application;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class AnalyticsWrapper {

    private static FirebaseAnalytics sAnalytics;

    private AnalyticsWrapper() {
    }

    public static void onCreateApplication(Application application) {
        sAnalytics = FirebaseAnalytics.getInstance(application);
    }

    public static void track(String event) {
        track(event, null);
    }

    public static void track(String event, Props props) {
        if (Config.getInstance().getIsLogging()) Log.i("ANALYTICS", event + " " + props);
        FirebaseAnalytics analytics = sAnalytics;
        if (analytics == null) return;
        analytics.logEvent(event, props != null ? props.toBundle() : null);
    }
}
