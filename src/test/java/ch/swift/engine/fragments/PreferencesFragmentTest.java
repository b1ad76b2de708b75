/*
 * Opens the settings screen through HomeActivity's menu in the German locale after importing the
 * shipped data, then taps single entries and checks their effects. These are the set dialog and
 * the stored set, a purchase that fails its signature, the help language import, rating, the
 * feedback mail, the build entry's imprint link, sign-out and the extension pack state.
 * openSettings assigns mHome and mHelper, so every test calls it first.
 */
package ch.swift.engine.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import ch.swift.engine.activity.Application;
import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.activity.LicenceActivity;
import ch.swift.engine.activity.QActivity;
import ch.swift.engine.activity.WebActivity;
import ch.swift.engine.dialog.ProgressDialog;
import ch.swift.engine.model.Answer;
import ch.swift.engine.model.DatabaseHelper;
import ch.swift.engine.model.Question;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.settings.Settings;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nastylion.itheorie.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/**
 * The settings screen as HomeActivity's menu opens it: each entry doing its job.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "de")
public class PreferencesFragmentTest {

    private HomeActivity mHome;
    private DatabaseHelper mHelper;

    @After
    public void tearDown() {
        // The reported purchases and product details are static and outlive a test, so they are
        // cleared after each one.
        BillingClient.reportedPurchases.clear();
        Config.getInstance().setSkuDetails(null);
    }

    private PreferencesFragment openSettings() {
        mHelper = ((Application) RuntimeEnvironment.getApplication()).getDataBaseHelper();
        for (int step = 1; step <= mHelper.stepCountImport(); step++) {
            mHelper.importAll("", step, null);
        }
        mHome = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("DEMO", true)).setup().get();
        shadowOf(mHome).clickMenuItem(R.id.menu_settings);
        // Idling commits the fragment opened by the menu before findFragmentById looks for it.
        idle();
        return (PreferencesFragment) mHome.getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int position(PreferencesFragment fragment, String key) {
        // The list adapter implements PreferencePositionCallback, which maps a preference to its
        // row in the list.
        return ((PreferenceGroup.PreferencePositionCallback) fragment.getListView().getAdapter())
                .getPreferenceAdapterPosition((Preference) fragment.findPreference(key));
    }

    /** Taps the entry's row in the settings list. */
    private static void click(PreferencesFragment fragment, String key) {
        RecyclerView list = fragment.getListView();
        int position = position(fragment, key);
        // A row off screen has no view holder, so the list scrolls to it and lays out before the
        // holder is looked up.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private RecyclerView openSetDialog(PreferencesFragment fragment) {
        click(fragment, "set");
        // Tapping the set entry shows a SetFragment dialog under the tag SetFragment.
        SetFragment dialog = (SetFragment) mHome.getSupportFragmentManager().findFragmentByTag("SetFragment");
        return dialog.getView().findViewById(R.id.list);
    }

    private static String text(RecyclerView rows, int row, int id) {
        // getChildAt indexes the laid-out children, which matches the adapter position only while
        // the list shows its rows from the top.
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void setEntryShowsTheSetAndTheDialogListsGroupsAndStoresTheChosenSet() {
        PreferencesFragment fragment = openSettings();
        assertEquals("Kategorie B – Auto", fragment.findPreference("set").getSummary());

        RecyclerView rows = openSetDialog(fragment);

        // group A with its set, group B with its set, the close row
        assertEquals(5, rows.getAdapter().getItemCount());
        // Row 0 is group A's header and row 1 its set; row 3 is group B's set with 24 questions.
        assertEquals("A", text(rows, 0, R.id.set_group_name));
        assertEquals("Nicht lizenziert", text(rows, 0, R.id.set_group_licence));
        assertEquals("Kategorie A – Motorrad", text(rows, 1, R.id.set_name));
        assertEquals("18 Fragen", text(rows, 1, R.id.set_count));
        assertEquals("24 Fragen", text(rows, 3, R.id.set_count));

        // The login button on a group header opens LicenceActivity.
        rows.getChildAt(0).findViewById(R.id.set_group_login).performClick();
        assertEquals(LicenceActivity.class.getName(), shadowOf(mHome).getNextStartedActivity().getComponent().getClassName());

        // Tapping set A's row stores A in the default preferences and in the application, closes
        // the dialog and updates the entry's summary.
        rows.getChildAt(1).performClick();
        idle();

        assertEquals("A", PreferenceManager.getDefaultSharedPreferences(mHome).getString("set", null));
        assertEquals("A", ((Application) mHome.getApplication()).getSetCode());
        assertNull(mHome.getSupportFragmentManager().findFragmentByTag("SetFragment"));
        assertEquals("Kategorie A – Motorrad", fragment.findPreference("set").getSummary());
    }

    @Test
    public void buyLaunchesTheFlowAndAPurchaseWithABadSignatureIsSkippedOnce() throws Exception {
        PreferencesFragment fragment = openSettings();
        // A single offered product gives the buy button details for its flow.
        Config.getInstance().setSkuDetails(Collections.singletonList(
                new SkuDetails("{\"productId\":\"itheorie_sub_a\"}")));
        // The purchase is reported with the order id GPA.1 and a signature string.
        BillingClient.reportedPurchases.add(new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"itheorie_sub_a\","
                + "\"purchaseToken\":\"t1\",\"purchaseTime\":1}", "c2lnbmF0dXJl"));
        RecyclerView rows = openSetDialog(fragment);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(mHome);
        int events = analytics.getEvents().size();

        rows.getChildAt(0).findViewById(R.id.set_group_buy).performClick();
        idle();

        // The purchase fails its signature, so its order id is recorded but no licence for A
        // results, and exactly one subscription_error event is logged.
        assertEquals("GPA.1", Settings.lastPurchaseOrderId.get());
        assertNull(Settings.getLicenseContainer("A"));
        assertEquals(events + 1, analytics.getEvents().size());
        assertEquals("subscription_error", analytics.getEvents().get(events).name);

        // the store delivers the same order again: ignored
        rows.getChildAt(0).findViewById(R.id.set_group_buy).performClick();
        idle();

        // A second delivery of the same order id logs no further event and still yields no
        // licence.
        assertEquals(events + 1, analytics.getEvents().size());
        assertNull(Settings.getLicenseContainer("A"));
    }

    @Test
    public void helpLanguageImportsTheAdditionalTextsWithProgress() throws Exception {
        PreferencesFragment fragment = openSettings();

        click(fragment, "helplanguage");
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing the first language stores es, turns the help language on and starts the import
        // under a ProgressDialog.
        shadowOf(choice.getListView()).performItemClick(0);
        idle();

        assertEquals("es", Settings.helpLanguage.get());
        assertTrue(Settings.helpLanguageActive.get());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        long end = System.currentTimeMillis() + 30000;
        // The looper is pumped until the progress dialog closes, with a limit of 30 s of real
        // time.
        while (progress.isShowing() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        assertFalse(progress.isShowing());
        Question question = mHelper.getQuestionDao().queryForCode("Q301");
        // refresh reloads the question from the database, so its names include the texts just
        // imported.
        mHelper.getQuestionDao().refresh(question);
        assertEquals("¿Quién tiene prioridad en un cruce sin señales ni marcas?", question.getName("es"));
        Answer first = question.getAnswers().get(0);
        assertEquals("Quien viene por la derecha", first.getName("es"));

        // the question screen shows the help language's texts below the app language's
        QActivity learn = Robolectric.buildActivity(QActivity.class, new Intent(mHome, QActivity.class)
                .putExtra("BUNDLE_QUESTION_TYPE", QActivity.TYPE_LEARN)
                .putExtra("category_id", mHelper.getCategoryDao().queryForCode("3").getId())).setup().get();
        // The text starts with the position 1/6 in category 3, followed by the German text and
        // then the Spanish one on its own line.
        assertEquals("1/6\nWer hat an einer Verzweigung ohne Signale und Markierungen den Vortritt?\n"
                + "¿Quién tiene prioridad en un cruce sin señales ni marcas?",
                ((TextView) learn.findViewById(R.id.q_text)).getText().toString());
        ViewGroup answers = learn.findViewById(R.id.q_answers);
        // Answers show the same pairing: the German text, then the help language's text below it.
        assertEquals("Wer von rechts kommt\nQuien viene por la derecha", ((TextView) answers.getChildAt(0)).getText().toString());
    }

    @Test
    public void rateAsksAndOpensTheStore() {
        PreferencesFragment fragment = openSettings();

        click(fragment, "rate");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the positive button of the rating dialog starts the store intent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Intent store = shadowOf(mHome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is a market URI built with the app's package id.
        assertEquals("market://details?id=com.nastylion.itheorie", store.getDataString());
    }

    @Test
    public void feedbackWritesAnEmail() {
        PreferencesFragment fragment = openSettings();

        click(fragment, "feedback");

        Intent mail = shadowOf(mHome).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The feedback entry starts an ACTION_SENDTO intent with a mailto URI and a set subject.
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("iTheorie", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void buildShowsTheVersionAndOpensTheImprintOfTheLanguage() throws Exception {
        PreferencesFragment fragment = openSettings();
        assertEquals("Version 1.0", fragment.findPreference("build").getSummary());

        // the last entry scrolls clear of the navigation: a touch on its lowest line opens it
        RecyclerView list = fragment.getListView();
        // A scroll far beyond the list's height brings the last row to the bottom.
        list.scrollBy(0, 10000);
        idle();
        View row = list.findViewHolderForAdapterPosition(position(fragment, "build")).itemView;
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // The touch lands mid-width, one pixel above the row's bottom edge, and goes through the
        // decor view, so any view overlapping that point would receive it first.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            mHome.getWindow().getDecorView().dispatchTouchEvent(
                    MotionEvent.obtain(0, 0, action, at[0] + row.getWidth() / 2f, at[1] + row.getHeight() - 1, 0));
        }
        idle();

        Intent web = shadowOf(mHome).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The German locale selects the German imprint page.
        assertEquals("file:///android_asset/imprint/imprint_de.html", web.getStringExtra("BUNDLE_URL"));
        for (String language : Config.getInstance().getSupportedLanguages()) {
            String page = String.format(Config.getInstance().getImprintUrl(), language);
            // Every supported language's imprint page must exist as an asset: the language is
            // formatted into the imprint URL and the asset prefix is stripped, and opening a
            // missing page throws.
            mHome.getAssets().open(page.substring("file:///android_asset/".length())).close();
        }
    }

    @Test
    public void loginFollowsTheSignInState() {
        // Setting the sign-in state before the screen opens makes the entry's title read Abmelden.
        Settings.userIsLoggedIn.set(true);
        PreferencesFragment fragment = openSettings();
        assertEquals("Abmelden", fragment.findPreference("login").getTitle());

        click(fragment, "login");

        // A tap signs the user out and switches the title to Anmelden.
        assertFalse(Settings.userIsLoggedIn.get());
        assertEquals("Anmelden", fragment.findPreference("login").getTitle());
    }

    @Test
    public void extensionShowsThePackStateAndATapAsksToFetch() {
        PreferencesFragment fragment = openSettings();
        // The pack status reads UNKNOWN before any tap.
        assertEquals("Status: UNKNOWN", fragment.findPreference("download").getSummary());

        click(fragment, "download");

        // After the tap the summary shows the download failure text, trailing space included.
        assertEquals("Download failed... ", fragment.findPreference("download").getSummary());
    }
}
