/*
 * The one flavor this app is built as: country "ch", type "car", target "lic", four languages
 * with German as default, licence codes, demo tests, deep links, subscriptions per set group,
 * the asset-pack extension and score upload on; ads and logging off. The server addresses are
 * not written here: init(Context) reads them from the string resources licence_server_url and
 * score_server_url, so a run can point them at its own machine.
 */
package ch.swift.engine.utility;

import android.content.Context;
import android.provider.Settings;

import com.android.billingclient.api.SkuDetails;
import com.nastylion.itheorie.R;

import java.util.List;
import java.util.Locale;

public class Config {

    private static final String COUNTRY = "ch";
    private static final String TYPE = "car";
    private static final String TARGET = "lic";

    private static final String DEFAULT_LANGUAGE = "de";
    private static final String[] SUPPORTED_LANGUAGES = {"de", "fr", "it", "en"};

    /**
     * Code of the set used while the "set" preference is empty; it is a set shipped in
     * assets/data/set.csv.
     */
    private static final String DEFAULT_SET = "B";

    /**
     * The set groups of the shipped data (the "group" column of set.csv); each one is sold as
     * its own subscription.
     */
    private static final String[] IMPORT_TYPES = {"B", "A"};

    /**
     * Subscription SKUs are this prefix followed by the group in lower case, e.g. "itheorie_sub_b".
     */
    private static final String SKU_PREFIX = "itheorie_sub_";

    private static final String EXTENSION_NAME = "itheorie_media";

    private static final String IMPRINT_URL = "file:///android_asset/imprint/imprint_%s.html";

    private static Config sInstance;

    private Context mContext;
    private String mLicenceServerUrl;
    private String mScoreServerUrl;
    private List<SkuDetails> mSkuDetails;

    private Config() {
    }

    public static synchronized Config getInstance() {
        if (sInstance == null) {
            sInstance = new Config();
        }
        return sInstance;
    }

    /**
     * Reads the server addresses from the app's string resources; called by the application
     * before anything else.
     */
    public static void init(Context context) {
        Config config = getInstance();
        config.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        config.mLicenceServerUrl = config.mContext.getString(R.string.licence_server_url);
        config.mScoreServerUrl = config.mContext.getString(R.string.score_server_url);
    }

    public boolean getIsLogging() {
        return false;
    }

    public boolean getIsAdEnabled() {
        return false;
    }

    public boolean isInAppBillingEnabled() {
        return true;
    }

    public boolean isInAppurchaseRemoveAds() {
        return false;
    }

    public boolean isCountry(String country) {
        return COUNTRY.equalsIgnoreCase(country);
    }

    public boolean isType(String type) {
        return TYPE.equalsIgnoreCase(type);
    }

    public boolean isTarget(String target) {
        return TARGET.equalsIgnoreCase(target);
    }

    public String getCountry() {
        return COUNTRY;
    }

    public String getDefaultLanguage() {
        return DEFAULT_LANGUAGE;
    }

    public String[] getSupportedLanguages() {
        return SUPPORTED_LANGUAGES.clone();
    }

    public boolean isMultiLanguage() {
        return SUPPORTED_LANGUAGES.length > 1;
    }

    public boolean isLanguageSupported(String language) {
        if (language == null) return false;
        for (String supported : SUPPORTED_LANGUAGES) {
            if (supported.equalsIgnoreCase(language)) return true;
        }
        return false;
    }

    /**
     * The device language when the app has it, else the default language.
     */
    public String getCurrentLanguage() {
        String language = Locale.getDefault().getLanguage();
        return isLanguageSupported(language) ? language.toLowerCase(Locale.ROOT) : DEFAULT_LANGUAGE;
    }

    /**
     * The given language when it is supported; an empty or unsupported one gives the current
     * language.
     */
    public String getLanguage(String language) {
        if (language != null && language.length() > 0 && isLanguageSupported(language)) {
            return language.toLowerCase(Locale.ROOT);
        }
        return getCurrentLanguage();
    }

    public String getDefaultSet() {
        return DEFAULT_SET;
    }

    /**
     * Categories belong to sets by set code, and the current set comes from the "set" preference.
     */
    public boolean useSetCode() {
        return true;
    }

    public String[] getImportTypes() {
        return IMPORT_TYPES.clone();
    }

    /**
     * The subscription SKUs of all set groups, in the order of getImportTypes().
     */
    public String[] getSubscriptionNamesForImportType(Context context) {
        String[] skus = new String[IMPORT_TYPES.length];
        for (int i = 0; i < IMPORT_TYPES.length; i++) {
            skus[i] = getSubcriptionForType(context, IMPORT_TYPES[i]);
        }
        return skus;
    }

    /**
     * The subscription SKU that unlocks the given set group, or null for no group.
     */
    public String getSubcriptionForType(Context context, String type) {
        if (type == null || type.length() == 0) return null;
        return SKU_PREFIX + type.toLowerCase(Locale.ROOT);
    }

    public void setSkuDetails(List<SkuDetails> skuDetails) {
        mSkuDetails = skuDetails;
    }

    public List<SkuDetails> getSkuDetails() {
        return mSkuDetails;
    }

    /**
     * The store's public key for checking purchase signatures. The project holds none, so every
     * signature check fails.
     */
    public String getLicensingKey() {
        return "";
    }

    public boolean isBranchEnabled() {
        return true;
    }

    public boolean isUseLicenceCodes() {
        return true;
    }

    public boolean isEnableDemoTest() {
        return true;
    }

    /**
     * Import versions up to this one are imported at start without asking; 1 is the data that
     * ships with the app.
     */
    public int getForceDBUpdateIfVersionIsLowerThan() {
        return 1;
    }

    public boolean isScoreEnabled() {
        return true;
    }

    /**
     * Base address of the score server (ends with "/"); "add" and "RankOfPlayer?..." are appended.
     */
    public String getScoreServerUrlAdd() {
        return mScoreServerUrl;
    }

    /**
     * The app's id on the score server: its package name (null before init).
     */
    public String getScoreServerAppID() {
        return mContext != null ? mContext.getPackageName() : null;
    }

    /**
     * Address that licence codes are posted to (see LicenceUtil).
     */
    public String getLicenceServerUrl() {
        return mLicenceServerUrl;
    }

    /**
     * The device id sent with a licence code, so the server can bind the code to this device.
     */
    public String getDeviceId() {
        if (mContext == null) return null;
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public boolean isShowTitleLearnFragment() {
        return true;
    }

    public boolean isExtension() {
        return true;
    }

    /**
     * Name of the app's asset pack with the extra media.
     */
    public String getExtensionName() {
        return EXTENSION_NAME;
    }

    /**
     * A flavor's own preference XML, added before the base preferences. This flavor has none
     * (0): the base preferences alone, so no entry shows twice.
     */
    public int getPreferenceResource() {
        return 0;
    }

    /**
     * Template of the imprint page; %s is a language code.
     */
    public String getImprintUrl() {
        return IMPRINT_URL;
    }

    /**
     * Videos are app assets, not files in external storage.
     */
    public boolean getVideoExternal() {
        return false;
    }
}
