/*
 * Applies the privacy (GDPR) rules to the ad networks. The application calls enforceAll only
 * when ads are on; it has already given AppLovin the user's consent then, and this flavor has
 * ads off, so there is nothing further to apply.
 */
package ch.swift.engine.utility;

import android.content.Context;

public final class GDPRUtil {

    private static GDPRUtil sInstance;

    private final Context mContext;

    private GDPRUtil(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized GDPRUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GDPRUtil(context);
        }
        return sInstance;
    }

    public void enforceAll() {
        if (Config.getInstance().getIsLogging()) android.util.Log.i("GDPR", "enforce all for " + mContext.getPackageName());
    }
}
