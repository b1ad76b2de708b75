/*
 * Opens the app through a view intent whose URI carries a voucher query parameter. The manifest
 * must resolve the intent to SplashActivity, the splash screen must first start LicenceActivity,
 * and the licence screen must put the voucher into its password field.
 */
package ch.swift.engine.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.nastylion.itheorie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A voucher in the link the app was opened with reaches the licence code field.
 */
@RunWith(RobolectricTestRunner.class)
public class VoucherTest {

    @Test
    public void voucherOfTheOpeningLinkReachesTheCodeField() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("itheorie://open?voucher=AB12CD34"));
        assertEquals(SplashActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        // The licence screen is started at once during setup, before the import's hand-off, so no
        // looper idling is needed here.
        Intent licence = shadowOf(splash).getNextStartedActivity();
        assertEquals(LicenceActivity.class.getName(), licence.getComponent().getClassName());

        LicenceActivity activity = Robolectric.buildActivity(LicenceActivity.class, licence).setup().get();
        assertEquals("AB12CD34", ((EditText) activity.findViewById(R.id.password)).getText().toString());

        // lets the splash screen finish its start (the import) before the next test
        long end = System.currentTimeMillis() + 60000;
        // Stops at the next started activity or after 60 s of real time, and does not fail in
        // either case.
        while (shadowOf(splash).getNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
