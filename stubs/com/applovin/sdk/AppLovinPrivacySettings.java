/* Stand-in for AppLovin's privacy settings (ads SDK, not served). Ads are off; there is nothing to tell. */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {

    public static void setHasUserConsent(boolean consent, Context context) {
    }
}
