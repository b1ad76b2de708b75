/*
 * Robolectric tests drive the teacher tab of HomeActivity and TeacherDetailActivity with German
 * resources. Teachers come from the shipped import, run step by step through DatabaseHelper, or
 * from rows written straight through TeacherDao. Locations come from the shadow LocationManager,
 * either as a last known fix read after a permission grant or as simulated updates. The list fills
 * off the UI thread, so each check idles the main looper and polls until a predicate holds or 20
 * seconds pass, reading every adapter row as name, place and distance joined by bars.
 */
package ch.swift.engine.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import ch.swift.engine.activity.Application;
import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.activity.TeacherDetailActivity;
import ch.swift.engine.model.DatabaseHelper;
import ch.swift.engine.model.TeacherDao;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nastylion.itheorie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The driving teachers: the list (language, premium first; with a network location only those
 * within 20 km, premium then nearest first), the "missing data" toast, and a teacher's details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class TeacherTest {

    /**
     * The German teachers of the shipped data, in the order the list shows them when no location
     * is known; the tests compare names in exactly this order.
     */
    private static final String[] SHIPPED_DE = {"Fahrschule Seeblick-Kreis", "Fahrschule Aarekurve",
            "Fahrschule Rheinweg", "Fahrschule Säntisweg"};

    /**
     * Without the permission, the list shows all four shipped German teachers with an empty
     * distance, and the screen asks for coarse location. Granting it with a last known fix keeps
     * only the teacher within 20 km.
     */
    @Test
    public void withoutLocationAllTeachersOfTheLanguageAndAGrantedPermissionCutsByTheKnownLocation() throws Exception {
        importShippedData();
        HomeActivity home = openTeacherList();

        List<String> rows = waitForList(home, names(SHIPPED_DE));
        assertEquals("Fahrschule Aarekurve|3011 Bern|", rows.get(1));
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        // Robolectric shows no permission dialog, so the test grants the permission and calls the
        // result callback itself; the last known fix is set first because the callback reads it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager(home)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(47.3769, 8.5417, 10));
        home.onRequestPermissionsResult(1201, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});

        rows = waitForList(home, names("Fahrschule Seeblick-Kreis"));
        // The distance has one decimal with a comma because the test runs in German; only the
        // Zürich teacher lies within 20 km of this fix.
        assertEquals("Fahrschule Seeblick-Kreis|8008 Zürich|2,7 km", rows.get(0));

        // the grant also asks for updates: a new location near Bern cuts the list again
        shadowOf(locationManager(home)).simulateLocation(LocationManager.NETWORK_PROVIDER, location(46.9480, 7.4474, 20));
        waitForList(home, names("Fahrschule Aarekurve"));
    }

    /**
     * With the permission granted before opening and no teachers stored, the screen toasts that no
     * data was found; the rows written afterwards show once a location update arrives.
     */
    @Test
    public void missingDataThenANewLocationKeepsTeachersWithin20KmPremiumThenNearestFirst() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeActivity home = openTeacherList();
        waitFor(() -> "Keine Daten gefunden.".equals(ShadowToast.getTextOfLatestToast()));

        // Around Bern (46.948, 7.4474): 0.018° north is 2 km, 0.25° east 19 km.
        TeacherDao teachers = ((Application) RuntimeEnvironment.getApplication()).getDataBaseHelper().getTeacherDao();
        String[] columns = {"code", "teacher", "language", "latitude", "longitude", "premium", "premiumexpired", "status"};
        // Distances from the fix at 46.9480, 7.4474: Nah at 0.018° north is 2 km, Abgelaufen at
        // 0.045° is 5 km, Mitte at 0.09° is 10 km, Premium at 0.135° is 15 km, Ost at 0.25° east
        // is 19 km, and Fern at 0.36° is 40 km, beyond the limit.
        teachers.updateWithArray(new String[]{"1", "Nah", "de", "46.9660", "7.4474", "0", "0", "0"}, columns);
        // This row is premium with premiumexpired set; the expected order places it among the
        // others by distance, not first.
        teachers.updateWithArray(new String[]{"2", "Abgelaufen", "de", "46.9930", "7.4474", "1", "1", "0"}, columns);
        teachers.updateWithArray(new String[]{"3", "Mitte", "de", "47.0380", "7.4474", "0", "0", "0"}, columns);
        teachers.updateWithArray(new String[]{"4", "Premium", "de", "47.0830", "7.4474", "1", "0", "0"}, columns);
        teachers.updateWithArray(new String[]{"5", "Ost", "de", "46.9480", "7.6974", "0", "0", "0"}, columns);
        teachers.updateWithArray(new String[]{"6", "Fern", "de", "47.3080", "7.4474", "0", "0", "0"}, columns);
        // A teacher without coordinates is absent from the 20 km list but is one of the seven rows
        // when nobody is near.
        teachers.updateWithArray(new String[]{"7", "Ohne Ort", "de", "", "", "0", "0", "0"}, columns);
        // A French teacher is left out of both lists on this German screen.
        teachers.updateWithArray(new String[]{"8", "Französisch", "fr", "46.9480", "7.4474", "0", "0", "0"}, columns);

        shadowOf(locationManager(home)).simulateLocation(LocationManager.NETWORK_PROVIDER, location(46.9480, 7.4474, 10));
        List<String> rows = waitForList(home, names("Premium", "Nah", "Abgelaufen", "Mitte", "Ost"));
        // Place is empty because these rows set no place column; Premium leads although Nah,
        // Abgelaufen and Mitte are nearer.
        assertEquals(Arrays.asList("Premium||15,0 km", "Nah||2,0 km", "Abgelaufen||5,0 km", "Mitte||10,0 km", "Ost||19,0 km"), rows);

        // Ten seconds later, nobody within 20 km of Geneva: the whole list stays, premium first.
        shadowOf(locationManager(home)).simulateLocation(LocationManager.NETWORK_PROVIDER, location(46.2044, 6.1432, 20));
        // Seven rows are all eight inserted teachers except the French one, Fern and the one
        // without coordinates included.
        rows = waitForList(home, r -> r.size() == 7);
        assertTrue(rows.get(0).startsWith("Premium|"));
    }

    /**
     * Tapping row 1 starts TeacherDetailActivity. Built with that intent, it fills its fields
     * later, so the test waits for the name before it checks the texts, the rating and the three
     * contact buttons.
     */
    @Test
    public void tappingATeacherShowsItsDetailsWhoseContactsOpenDialMailAndWeb() throws Exception {
        importShippedData();
        HomeActivity home = openTeacherList();
        waitForList(home, names(SHIPPED_DE));
        ListView list = home.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(TeacherDetailActivity.class.getName(), intent.getComponent().getClassName());

        TeacherDetailActivity detail = Robolectric.buildActivity(TeacherDetailActivity.class, intent).setup().get();
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.teacher_name).length() > 0);

        View root = detail.getWindow().getDecorView();
        assertEquals("Fahrschule Aarekurve", text(root, R.id.teacher_name));
        assertEquals("Lukas Brunner\nMarktgasse 17\n3011 Bern", text(root, R.id.teacher_address));
        assertEquals("+41 79 000 20 02", text(root, R.id.teacher_tel));
        assertEquals("Fahrstunden Kategorie B und Nothelferkurse.", text(root, R.id.teacher_text));
        assertEquals(4.5f, ((RatingBar) root.findViewById(R.id.teacher_rating)).getRating(), 0.01f);
        assertEquals("11 Bewertungen", text(root, R.id.teacher_rating_text));
        assertOpens(detail, R.id.teacher_phone, Intent.ACTION_DIAL, "tel:+41 31 000 20 02");
        assertOpens(detail, R.id.teacher_mail, Intent.ACTION_SENDTO, "mailto:kontakt@aarekurve.example");
        assertOpens(detail, R.id.teacher_web, Intent.ACTION_VIEW, "https://aarekurve.example");
    }

    /**
     * The URI is rebuilt from its decoded scheme and scheme-specific part, so the expected string
     * can hold plain spaces whether or not the app encoded them.
     */
    private static void assertOpens(TeacherDetailActivity detail, int viewId, String action, String uri) {
        detail.findViewById(viewId).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(uri, intent.getData().getScheme() + ":" + intent.getData().getSchemeSpecificPart());
    }

    /**
     * Runs every import step in order, from 1 up to stepCountImport, before the screen opens.
     */
    private static void importShippedData() {
        DatabaseHelper helper = ((Application) RuntimeEnvironment.getApplication()).getDataBaseHelper();
        for (int step = 1; step <= helper.stepCountImport(); step++) {
            helper.importAll("", step, null);
        }
    }

    /**
     * Item id 3 selects the teacher tab; idling the main looper lets the switch and its posted
     * work run before the test goes on.
     */
    private static HomeActivity openTeacherList() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.home_navigation)).setSelectedItemId(3);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static LocationManager locationManager(HomeActivity home) {
        return (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
    }

    /** A network fix at a time in seconds (updates are asked for at most every 5 s). */
    private static Location location(double latitude, double longitude, long seconds) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        // Elapsed realtime is in nanoseconds, so 10 s gives 10,000,000,000.
        location.setElapsedRealtimeNanos(seconds * 1000000000L);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * Matches when the text before each row's first bar equals the given names in the same order
     * and number; an extra, missing or reordered row fails.
     */
    private static Predicate<List<String>> names(String... names) {
        return rows -> {
            List<String> shown = new ArrayList<>();
            rows.forEach(row -> shown.add(row.substring(0, row.indexOf('|'))));
            return shown.equals(Arrays.asList(names));
        };
    }

    /** The list's rows as "name|place|distance", once they satisfy done (it loads off the UI thread). */
    private static List<String> waitForList(HomeActivity home, Predicate<List<String>> done) throws InterruptedException {
        List<String> rows = new ArrayList<>();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Idling runs what the background load posted to the main thread before the rows are
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = home.findViewById(R.id.list);
            rows = new ArrayList<>();
            // Before the first load the adapter can be null, which yields an empty row list rather
            // than an exception.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                // A fresh view for each position also counts rows that are not laid out on screen.
                View row = list.getAdapter().getView(i, null, list);
                rows.add(text(row, R.id.tile_text) + "|" + text(row, R.id.teacher_place) + "|" + text(row, R.id.teacher_distance));
            }
            if (done.test(rows)) {
                return rows;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("list shows " + rows);
    }

    /**
     * Unlike waitForList, it tests the condition before idling, so a condition that already holds
     * returns at once; after 20 s it fails with "timed out".
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
