/*
 * Imports the shipped data, opens HomeActivity's info tab and reads the info list as text, one
 * line per item. The first check covers the app's own text and the current set B. The second
 * replaces the container's fragment with an InfoFragment whose set argument is A.
 */
package ch.swift.engine.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import ch.swift.engine.activity.Application;
import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.model.DatabaseHelper;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nastylion.itheorie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The info screen: the app's own text, then the current set or the one its arguments name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class InfoFragmentTest {

    private static String tiles(HomeActivity activity) throws InterruptedException {
        ListView list = activity.findViewById(R.id.list);
        // The adapter is set only after loading, so the looper is pumped until one appears; the
        // test fails after 30 s of real time.
        for (long end = System.currentTimeMillis() + 30000; list.getAdapter() == null; Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item is a String array whose parts are joined with a colon and a space, so a
            // title with its text reads "title: text".
            text.append(String.join(": ", (String[]) list.getAdapter().getItem(i))).append('\n');
        }
        return text.toString();
    }

    @Test
    public void showsTheAppTextAndTheCurrentSetOrTheSetNamed() throws Exception {
        DatabaseHelper helper = ((Application) RuntimeEnvironment.getApplication()).getDataBaseHelper();
        for (int step = 1; step <= helper.stepCountImport(); step++) {
            helper.importAll("", step, null);
        }
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.home_navigation)).setSelectedItemId(4);
        // Idling commits the tab switch before the list is searched.
        shadowOf(Looper.getMainLooper()).idle();
        String tiles = tiles(activity);
        assertTrue(tiles, tiles.startsWith("Über die App: iTheorie hilft dir") && tiles.contains("Kategorie B – Auto\n24 Fragen\n"
                + "Prüfung: 20 Fragen in 30 Minuten, 60 Punkte, höchstens 6 Fehlerpunkte\n") && tiles.endsWith("Vortritt\nFahrzeug und Sicherheit\n"));

        InfoFragment info = new InfoFragment();
        info.setArguments(new Bundle());
        info.getArguments().putString("set", "A");
        // commitNow swaps the fragment synchronously, so tiles then waits for the new fragment's
        // adapter.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.home_container, info).commitNow();
        tiles = tiles(activity);
        assertTrue(tiles, tiles.contains("Kategorie A – Motorrad\n") && tiles.endsWith("\nVortritt\n"));
    }
}
