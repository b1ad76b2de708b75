/*
 * Runs against an application subclass that fills BillingClient's static list of reported
 * purchases before the real start-up runs. The first test checks the licenses that start-up left
 * in Settings. The second imports the data, then drives Application's purchase callbacks through
 * queryPurchasesAsync with changing lists, checking the license containers, the chosen set and the
 * billing listener after each call. The assertions follow each query directly, so they expect the
 * callback to have run by the time queryPurchasesAsync returns.
 */
package ch.swift.engine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import ch.swift.engine.model.DatabaseHelper;
import ch.swift.engine.model.Set;
import ch.swift.engine.utility.settings.Settings;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.nastylion.itheorie.ITheorieApplication;

import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases the billing stand-in reports, as Application applies them: at start and on
 * later answers of the store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BillingTest.StoreReportsGroupB.class)
public class BillingTest {

    /** The app, started while the store reports a subscription of set group B. */
    public static class StoreReportsGroupB extends ITheorieApplication {
        @Override
        public void onCreate() {
            // Added before super.onCreate, so the store's answer at start-up already holds it.
            BillingClient.reportedPurchases.add(purchase("GPA.B", "itheorie_sub_b", 1));
            super.onCreate();
        }
    }

    /**
     * Builds the purchase from a JSON text with the given order id, SKU and state; the token is
     * derived from the order id. A JSON error becomes an AssertionError, so the test fails at
     * once.
     */
    static Purchase purchase(String orderId, String sku, int state) {
        try {
            return new Purchase("{\"orderId\":\"" + orderId + "\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"t-"
                    + orderId + "\",\"purchaseTime\":1,\"purchaseState\":" + state + ",\"autoRenewing\":true}", "");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void tearDown() {
        // The list is static and outlives a test, and each start adds group B again; clearing it
        // keeps purchases from piling up.
        BillingClient.reportedPurchases.clear();
    }

    @Test
    public void aStartLicensesTheGroupOfTheReportedSubscription() {
        Application app = (Application) RuntimeEnvironment.getApplication();

        assertTrue(Settings.getLicenseContainer("B").isValid());
        // A group without a purchase has no container at all, rather than an invalid one.
        assertNull(Settings.getLicenseContainer("A"));
        assertTrue(Settings.isLicenced(app));
    }

    @Test
    public void purchasesOpenTheGroupOfTheirSkuAndNoPurchasesRemoveAll() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        DatabaseHelper helper = app.getDataBaseHelper();
        // Every import step runs, from 1 through stepCountImport, so the sets exist for the switch
        // to set A.
        for (int step = 1; step <= helper.stepCountImport(); step++) {
            helper.importAll("", step, null);
        }
        List<Boolean> consumed = new ArrayList<>();
        app.addBillingListener(new Application.IBillingListener() {
            @Override
            public void onFeatureConsumed(boolean result) {
                // Records each onFeatureConsumed result, so the number of calls can be asserted.
                consumed.add(result);
            }

            @Override
            public void onSetChanged(Set set) {
            }
        });
        BillingClient store = BillingClient.newBuilder(app).build();
        // Cleared so the store reports only the purchase given next, not the group B purchase from
        // start-up.
        BillingClient.reportedPurchases.clear();
        BillingClient.reportedPurchases.add(purchase("GPA.A", "itheorie_sub_a", 1));

        // an update adds the group of the SKU and switches to its set
        store.queryPurchasesAsync(BillingClient.SkuType.SUBS, app::onPurchasesUpdated);

        assertTrue(Settings.getLicenseContainer("A").isValid());
        // B is still valid: this callback adds the new group and keeps the stored one.
        assertTrue(Settings.getLicenseContainer("B").isValid());
        assertEquals("A", PreferenceManager.getDefaultSharedPreferences(app).getString("set", null));
        assertEquals(1, consumed.size());

        // the full list replaces the stored ones; a pending purchase opens nothing
        BillingClient.reportedPurchases.add(purchase("GPA.B2", "itheorie_sub_b", 4));
        // The B2 purchase has state 4, which the comment above calls pending, so group B loses its
        // container while A stays.
        store.queryPurchasesAsync(BillingClient.SkuType.SUBS, app::onPurchasesUpdated1);

        assertTrue(Settings.getLicenseContainer("A").isValid());
        assertNull(Settings.getLicenseContainer("B"));

        BillingClient.reportedPurchases.clear();
        // An empty list through onPurchasesUpdated removes every container, so the app is no
        // longer licensed.
        store.queryPurchasesAsync(BillingClient.SkuType.SUBS, app::onPurchasesUpdated);

        assertNull(Settings.getLicenseContainer("A"));
        assertFalse(Settings.isLicenced(app));
    }
}
