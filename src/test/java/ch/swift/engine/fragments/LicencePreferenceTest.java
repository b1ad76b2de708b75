/*
 * Stores a run-out licence for set B and checks that it no longer counts, yet can still be fetched
 * for B and not for A. It then opens the settings screen from a demo HomeActivity and reads the
 * licence entry: the title is the issuer, the summary gives the validity with its year, and there
 * is no revoke entry.
 */
package ch.swift.engine.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import ch.swift.engine.activity.Application;
import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.model.DatabaseHelper;
import ch.swift.engine.model.licence.LicenceContainer;
import ch.swift.engine.utility.settings.Settings;

import com.nastylion.itheorie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The settings screen's licence entry shows the stored licence, also once it has run out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class LicencePreferenceTest {

    @Test
    public void licenceEntryShowsTheStoredLicenceWhichNoLongerCountsOnceRunOut() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        DatabaseHelper helper = app.getDataBaseHelper();
        for (int step = 1; step <= helper.stepCountImport(); step++) {
            helper.importAll("", step, null);
        }
        // a licence that ran out on 1 June 2020 (no valid licence is made anywhere)
        Settings.storeLicenseContainer(new LicenceContainer("Fahrschule Muster", 1591000000000L, "ch.car.B", "T1"));
        // With only this run-out licence stored, the app is not licensed.
        assertFalse(Settings.isLicenced(app));
        // Containers are looked up by set: the one stored for set B comes back, and set A has
        // none.
        assertNull(Settings.getLicenseContainer("A"));
        assertEquals("Fahrschule Muster", Settings.getLicenseContainer("B").getIssuer());

        // The DEMO extra starts HomeActivity without a licence check.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("DEMO", true)).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_settings);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling commits the settings fragment into the home container before it is looked up.
        PreferencesFragment settings = (PreferencesFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_container);

        assertEquals("Fahrschule Muster", settings.findPreference("licence").getTitle());
        String summary = settings.findPreference("licence").getSummary().toString();
        // The summary keeps the expiry in German wording with its year, even though it has passed.
        assertTrue(summary, summary.startsWith("Gültig bis ") && summary.contains("2020"));
        // revoke is offered only while logging is on (it is off)
        assertNull(settings.findPreference("revoke"));
    }
}
