/*
 * The app's own settings as static values with get()/set(), kept in the preferences that
 * SettingsBinder binds (Settings.init loads them at start), and the stored licences: the one from
 * a licence code and one per set group from store purchases, each a LicenceContainer as JSON.
 * The app counts as licensed only while one of them is valid.
 */
package ch.swift.engine.utility.settings;

import android.content.Context;
import android.util.Log;

import ch.swift.engine.model.licence.LicenceContainer;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.settings.binding.BoundValue;
import ch.swift.engine.utility.settings.binding.SettingsBinder;

import com.google.android.gms.ads.AdRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public final class Settings {

    private static final String SKU_REMOVE_ADS = "itheorie_remove_ads";

    /**
     * The flavor has no ad unit of its own (ads are off).
     */
    private static final String AD_UNIT_REWARDED_VIDEO = "";

    private static final String PURCHASE_ISSUER = "Google Play";

    public static final BoundValue<String> issuerIcon = new BoundValue<>("issuer_icon", String.class, null);
    public static final BoundValue<Boolean> loadExtensionShown = new BoundValue<>("load_extension_shown", Boolean.class, false);
    public static final BoundValue<Integer> lastImportedDatabaseVersion = new BoundValue<>("last_imported_database_version", Integer.class, 0);
    public static final BoundValue<String> helpLanguage = new BoundValue<>("help_language", String.class, null);
    public static final BoundValue<Boolean> helpLanguageActive = new BoundValue<>("help_language_active", Boolean.class, false);
    public static final BoundValue<Boolean> userIsLoggedIn = new BoundValue<>("user_is_logged_in", Boolean.class, false);
    public static final BoundValue<String> email = new BoundValue<>("email", String.class, null);
    public static final BoundValue<String> userName = new BoundValue<>("user_name", String.class, null);
    public static final BoundValue<Boolean> bougth = new BoundValue<>("bought", Boolean.class, false);
    public static final BoundValue<Integer> lastCheckedInappPurchases = new BoundValue<>("last_checked_inapp_purchases", Integer.class, 0);
    public static final BoundValue<String> lastPurchaseOrderId = new BoundValue<>("last_purchase_order_id", String.class, null);

    /** The licence from a licence code, as JSON. */
    private static final BoundValue<String> licence = new BoundValue<>("licence", String.class, null);
    /** Purchased licences as one JSON object: set group -> licence. */
    private static final BoundValue<String> purchases = new BoundValue<>("purchases", String.class, null);
    /** Unlocked achievements, comma separated. */
    private static final BoundValue<String> achievements = new BoundValue<>("achievements", String.class, null);

    private static final BoundValue<?>[] ALL = {issuerIcon, loadExtensionShown, lastImportedDatabaseVersion,
            helpLanguage, helpLanguageActive, userIsLoggedIn, email, userName, bougth,
            lastCheckedInappPurchases, lastPurchaseOrderId, licence, purchases, achievements};

    private Settings() {
    }

    /**
     * Loads every value from the bound preferences.
     */
    public static void init() {
        for (BoundValue<?> value : ALL) {
            value.load();
        }
    }

    public static String sku_remove_ads() {
        return SKU_REMOVE_ADS;
    }

    public static String admob_rewarded_video() {
        return AD_UNIT_REWARDED_VIDEO;
    }

    public static AdRequest getAdRequestInterstitial(String placement) {
        return new AdRequest.Builder().build();
    }

    /**
     * Records a store purchase as a licence for the set group its SKU belongs to. A subscription
     * holds until the store stops reporting it (removePurchaseAll). Returns the group, or null
     * for a SKU of no group.
     */
    public static synchronized String addPurchase(long time, String sku, String token) {
        String group = groupOfSku(sku);
        if (group == null) {
            Log.e("LICENSE", "purchase of unknown sku: " + sku);
            return null;
        }
        try {
            JSONObject stored = readPurchases();
            stored.put(group, new LicenceContainer(PURCHASE_ISSUER, Long.MAX_VALUE, group, token).toJson());
            purchases.set(stored.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (Config.getInstance().getIsLogging()) Log.i("LICENSE", "purchase at " + time + " opens group " + group);
        return group;
    }

    public static synchronized void removePurchaseAll() {
        purchases.set(null);
    }

    public static boolean isLicenced(Context context) {
        LicenceContainer container = getCurrentLicenseContainer(context);
        return container != null && container.isValid();
    }

    /**
     * The first valid licence, the licence code's before purchases; without a valid one, the
     * licence code's (expired or not), else null.
     */
    public static synchronized LicenceContainer getCurrentLicenseContainer(Context context) {
        LicenceContainer code = readContainer(licence.get());
        if (code != null && code.isValid()) return code;
        JSONObject stored = readPurchases();
        Iterator<String> groups = stored.keys();
        while (groups.hasNext()) {
            LicenceContainer purchase = readContainer(stored.optString(groups.next(), null));
            if (purchase != null && purchase.isValid()) return purchase;
        }
        return code;
    }

    /**
     * Stores the licence from a licence code; null revokes it.
     */
    public static synchronized void storeLicenseContainer(LicenceContainer container) {
        if (container == null) {
            licence.set(null);
            issuerIcon.set(null);
            return;
        }
        try {
            licence.set(container.toJson().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The licence for a set group: its purchase, else the licence code's when that opens the
     * group; null when there is none.
     */
    public static synchronized LicenceContainer getLicenseContainer(String group) {
        if (group == null) return null;
        LicenceContainer purchase = readContainer(readPurchases().optString(group, null));
        if (purchase != null) return purchase;
        LicenceContainer code = readContainer(licence.get());
        if (code != null && group.equals(code.getGroup())) return code;
        return null;
    }

    /**
     * Adds unlocked achievements (comma separated) to the stored ones, each once.
     */
    public static synchronized void addAchievements(String unlocked) {
        if (unlocked == null) return;
        StringBuilder all = new StringBuilder(achievements.get() != null ? achievements.get() : "");
        String known = "," + all + ",";
        for (String achievement : unlocked.split(",")) {
            achievement = achievement.trim();
            if (achievement.length() == 0 || known.contains("," + achievement + ",")) continue;
            if (all.length() > 0) all.append(',');
            all.append(achievement);
            known = "," + all + ",";
        }
        achievements.set(all.toString());
    }

    private static String groupOfSku(String sku) {
        if (sku == null) return null;
        String[] groups = Config.getInstance().getImportTypes();
        for (String group : groups) {
            if (sku.equals(Config.getInstance().getSubcriptionForType(null, group))) return group;
        }
        return null;
    }

    private static JSONObject readPurchases() {
        String json = purchases.get();
        if (json != null) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }

    private static LicenceContainer readContainer(String json) {
        if (json == null || json.length() == 0) return null;
        try {
            return LicenceContainer.fromJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
