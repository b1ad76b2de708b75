/*
 * Sets up app-wide services when the process starts and holds state that screens share through the
 * application object. onCreate runs a fixed sequence: analytics, an image loader that reads the
 * expansion file before the network, settings, sounds, the notification channel, Play Billing, ad
 * consent and the database. Billing setup loads SKU details into Config and, for subscription
 * builds, queries stored purchases. Purchase results go through onPurchasesUpdated or
 * onPurchasesUpdated1, which log Firebase events, acknowledge renewing purchases and record each
 * owned SKU in Settings. switchToGroupAfterFeatureConsumed then selects a set for the purchased
 * group and notifies registered billing listeners.
 */
package ch.swift.engine.activity;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import ch.swift.engine.model.DatabaseHelper;
import ch.swift.engine.model.Set;
import ch.swift.engine.model.Test;
import ch.swift.engine.model.news.News;
import ch.swift.engine.provider.SoundProvider;
import ch.swift.engine.utility.AnalyticsWrapper;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.DiskBitmapCache;
import ch.swift.engine.utility.GDPRUtil;
import ch.swift.engine.utility.StatisticUtil;
import ch.swift.engine.utility.settings.Settings;
import ch.swift.engine.utility.settings.binding.SettingsBinder;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import timber.log.Timber;

/**
 * Abstract, so a concrete subclass is the registered application. It implements
 * PurchasesUpdatedListener because initBilling passes this instance to the billing client builder,
 * so purchase results arrive in onPurchasesUpdated.
 */
public abstract class Application extends MultiDexApplication implements PurchasesUpdatedListener {

    static {
        // Runs once when the class is loaded, ahead of onCreate; onCreate sets the same flag
        // again.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public static boolean GOOGLE_PLAY_SERVICES_CHECKED = false;
    /**
     * Stays null when both in-app billing and ads are disabled, because initBilling returns before
     * building it.
     */
    private BillingClient client;

    private LowMemoryListener mLowMemoryListener = null;
    private DatabaseHelper mDatabaseHelper;
    /**
     * Tests handed from one screen to the next through the application object; both are null until
     * a setter stores one.
     */
    private Test mTestForResult = null;
    private Test mTestForQuestion = null;

    /**
     * Empty until setSetCode or updateSetCode stores a code from the database.
     */
    private String mSetCode = "";

    /**
     * A plain list: the same listener can be added twice and is then notified twice, and remove
     * drops only the first match.
     */
    private List<IBillingListener> mBillingListener = new ArrayList<>();

    /**
     * Both caches are created in initPicasso during onCreate and are null before it runs.
     */
    private DiskBitmapCache mDiskCache;
    private Picasso mPicasso;

    private StatisticUtil mStatisticUtil;

    @Override
    public void onCreate() {
        super.onCreate();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        AnalyticsWrapper.onCreateApplication(this);
        initPicasso();

        // SettingsBinder.init runs before Settings.init, and both run before every later step here
        // that reads Settings, such as the SKU names in initBilling.
        SettingsBinder.init(this);
        Settings.init();

        SoundProvider.init(this);

        // Cleared again at every process start, so the stored flag never carries over from an
        // earlier run.
        Settings.loadExtensionShown.set(false);
        mStatisticUtil = new StatisticUtil();
        initChannels(this);
        // Billing callbacks arrive asynchronously, so they can run after initDatabase even though
        // initBilling starts first.
        initBilling();
        initAdvertisemenet();
        initDatabase();
    }

    private void initDatabase() {
        // Static setup with the context; the helper instance returned by getDataBaseHelper is
        // created separately and lazily.
        DatabaseHelper.initDB(this);
    }

    private void initAdvertisemenet() {
        // Consent is set only for ad-enabled builds; enforceAll runs after AppLovin consent is set
        // to true.
        if (!Config.getInstance().getIsAdEnabled()) return;

        AppLovinPrivacySettings.setHasUserConsent(true, this);

        GDPRUtil.getInstance(this).enforceAll();
    }

    private void initBilling() {

        // Billing is needed either to sell subscriptions or to sell ad removal, so the client is
        // built when at least one of the two is enabled.
        if (!Config.getInstance().isInAppBillingEnabled() && !Config.getInstance().getIsAdEnabled()) return;

        client = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Setup only proceeds on OK. Ad builds query the single remove-ads INAPP SKU and
                // skip the stored-purchase lookup; other builds query subscription SKUs and then
                // stored purchases.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<String> skuList = new ArrayList<>();
                    if (Config.getInstance().getIsAdEnabled()) {
                        skuList.add(Settings.sku_remove_ads());
                        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                                .setSkusList(skuList)
                                .setType(BillingClient.SkuType.INAPP)
                                .build();

                        client.querySkuDetailsAsync(params, (billingResult12, skuDetailsList) -> {
                            // A response code of 0 is BillingResponseCode.OK, the same check as in
                            // the setup callback; on failure Config keeps whatever SKU details it
                            // had.
                            if (billingResult12.getResponseCode() == 0 && skuDetailsList != null) {
                                Log.d("RELICENSE", "SKUS found: " + skuDetailsList.size());
                                Config.getInstance().setSkuDetails(skuDetailsList);
                            } else {
                                Log.e("RELICENSE", billingResult12.getResponseCode() + " Couldn't not load SKUs");
                            }
                        });
                    } else {
                        String[] skus = Config.getInstance().getSubscriptionNamesForImportType(Application.this);
                        // A null or empty list from Config means no SKU query and no
                        // stored-purchase lookup for this start.
                        if (skus != null && skus.length > 0) {
                            skuList = Arrays.asList(skus);
                            Log.d("RELICENSE", "SKUS: " + skuList);
                            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                                    .setSkusList(skuList)
                                    .setType(BillingClient.SkuType.SUBS)
                                    .build();

                            client.querySkuDetailsAsync(params, (billingResult1, skuDetailsList) -> {
                                if (billingResult1.getResponseCode() == 0 && skuDetailsList != null) {
                                    Log.d("RELICENSE", "SKUS found: " + skuDetailsList.size());
                                    Config.getInstance().setSkuDetails(skuDetailsList);
                                } else {
                                    Log.e("RELICENSE", billingResult1.getResponseCode() + " Couldn't not load SKUs");
                                }
                                // Runs in the SKU callback whether or not the SKU load succeeded.
                                // Failures are logged to Firebase as subscription_error so that an
                                // exception does not escape the billing callback.
                                try {
                                    queryOldPurchases(client);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Bundle params2 = new Bundle();
                                    params2.putString("what", "Exception: " + e.getMessage());
                                    FirebaseAnalytics.getInstance(Application.this).logEvent("subscription_error", params2);
                                }
                            });
                        }
                    }
                } else {
                    Log.e("RELICENSE", "Billing setup failed");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged; nothing here reconnects the client.
                Log.e("RELICENSE", "onBillingServiceDisconnected");
            }
        });
    }


    /**
     * Works in two passes. The first pass logs each purchase and acknowledges auto-renewing ones
     * that are not yet acknowledged. The second pass records every SKU of each PURCHASED purchase
     * without clearing earlier entries. For example, a PURCHASED purchase with two SKUs gives two
     * addPurchase calls, and each listener is notified twice. An empty list clears all stored
     * purchases; a non-OK result only logs an error and changes nothing.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Timber.tag("RELICENSE").d("queryPurchases result: " + billingResult.getResponseCode() + " purchases: " + purchases.size() + " - " + billingResult.getDebugMessage());
            if (purchases.size() > 0) {
                for (int i = 0; i < purchases.size(); i++) {
                    Purchase purchase = purchases.get(i);
                    // For non-renewing purchases only a Firebase event is sent, named by whether
                    // the purchase is acknowledged.
                    if (!purchase.isAutoRenewing()) {
                        Log.d("RELICENSE", "User has cancled subscription " + purchase.getSkus() + " but it is still active until the end of the period");
                        if (!purchase.isAcknowledged()) {
                            Log.d("RELICENSE", "Force remove purchase because its not acknologed");
                            Bundle params2 = new Bundle();
                            params2.putString("isAutoRenewing", "false");
                            params2.putString("ack", "" + purchase.isAcknowledged());
                            FirebaseAnalytics.getInstance(this).logEvent("subscription_force_remove", params2);
                        } else {
                            Bundle params2 = new Bundle();
                            params2.putString("isAutoRenewing", "false");
                            params2.putString("ack", "" + purchase.isAcknowledged());
                            FirebaseAnalytics.getInstance(this).logEvent("subscription_cancled_but_active", params2);
                        }
                    } else {
                        Log.d("RELICENSE", "ACTIVE json:" + purchase.getOriginalJson());
                        Bundle params = new Bundle();
                        params.putString("isAutoRenewing", "true");
                        params.putString("ack", "" + purchase.isAcknowledged());
                        FirebaseAnalytics.getInstance(this).logEvent("subscription", params);
                        try {
                            // Already acknowledged purchases are skipped. The acknowledgement
                            // result is only logged, with the response code.
                            if (!purchase.isAcknowledged()) {

                                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.
                                        newBuilder().
                                        setPurchaseToken(purchase.getPurchaseToken()).build();
                                // Asynchronous: the recording loop below runs before this callback
                                // returns, so purchases are stored whatever the acknowledgement
                                // outcome.
                                client.acknowledgePurchase(acknowledgePurchaseParams, billingResult1 -> {
                                    int responseCode = billingResult1.getResponseCode();

                                    Bundle bundle = new Bundle();
                                    bundle.putInt("responseCode", responseCode);
                                    FirebaseAnalytics.getInstance(Application.this).logEvent("subscription_ack", bundle);

                                    Log.i("LICENSE", "Got a purchase: " + purchase + " ACK = " + responseCode);
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                //activate after checking state
                for (int i = 0; i < purchases.size(); i++) {
                    Purchase purchase = purchases.get(i);
                    // Skips pending and other non-PURCHASED states, so only completed purchases
                    // unlock content.
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        continue;
                    }
                    for (int j = 0; j < purchases.get(i).getSkus().size(); j++) {
                        // addPurchase returns a group name, which selects the set to switch to.
                        String group = Settings.addPurchase(purchase.getPurchaseTime(), purchases.get(i).getSkus().get(j), purchase.getPurchaseToken());
                        switchToGroupAfterFeatureConsumed(group);
                    }
                }
            } else {
                Log.d("RELICENSE", "No purchases found - remove all");
                // An OK result with no purchases clears everything stored.
                Settings.removePurchaseAll();
                Bundle params = new Bundle();
                params.putString("type", "ALL");
                FirebaseAnalytics.getInstance(this).logEvent("subscription_removed", params);
            }
        } else {
            Log.e("RELICENSE", "could not receive purchases");
            Bundle params = new Bundle();
            params.putString("what", "could not receive purchases");
            FirebaseAnalytics.getInstance(this).logEvent("subscription_error", params);
        }
    }

    /**
     * Same logging and acknowledgement as onPurchasesUpdated, but it clears stored purchases first
     * and records PURCHASED SKUs in the same loop. The stored state therefore mirrors the returned
     * list. For example, if Settings held SKUs A and B and the query returns only A, B is dropped.
     * On a non-OK result nothing is cleared.
     */
    public void onPurchasesUpdated1(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Timber.tag("RELICENSE").d("queryPurchases result: " + billingResult.getResponseCode() + " purchases: " + purchases.size() + " - " + billingResult.getDebugMessage());
            Settings.removePurchaseAll();
            if (purchases.size() > 0) {
                for (int i = 0; i < purchases.size(); i++) {
                    Purchase purchase = purchases.get(i);
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        for (int j = 0; j < purchases.get(i).getSkus().size(); j++) {
                            String group = Settings.addPurchase(purchase.getPurchaseTime(), purchases.get(i).getSkus().get(j), purchase.getPurchaseToken());
                            switchToGroupAfterFeatureConsumed(group);
                        }
                    }

                    if (!purchase.isAutoRenewing()) {
                        Log.d("RELICENSE", "User has cancled subscription " + purchase.getSkus() + " but it is still active until the end of the period");
                        if (!purchase.isAcknowledged()) {
                            Log.d("RELICENSE", "Force remove purchase because its not acknologed");
                            Bundle params2 = new Bundle();
                            params2.putString("isAutoRenewing", "false");
                            params2.putString("ack", "" + purchase.isAcknowledged());
                            FirebaseAnalytics.getInstance(this).logEvent("subscription_force_remove", params2);
                        } else {
                            Bundle params2 = new Bundle();
                            params2.putString("isAutoRenewing", "false");
                            params2.putString("ack", "" + purchase.isAcknowledged());
                            FirebaseAnalytics.getInstance(this).logEvent("subscription_cancled_but_active", params2);
                        }
                    } else {
                        Log.d("RELICENSE", "ACTIVE json:" + purchase.getOriginalJson());
                        Bundle params = new Bundle();
                        params.putString("isAutoRenewing", "true");
                        params.putString("ack", "" + purchase.isAcknowledged());
                        FirebaseAnalytics.getInstance(this).logEvent("subscription", params);
                        try {
                            if (!purchase.isAcknowledged()) {

                                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.
                                        newBuilder().
                                        setPurchaseToken(purchase.getPurchaseToken()).build();
                                client.acknowledgePurchase(acknowledgePurchaseParams, billingResult1 -> {
                                    int responseCode = billingResult1.getResponseCode();

                                    Bundle bundle = new Bundle();
                                    bundle.putInt("responseCode", responseCode);
                                    FirebaseAnalytics.getInstance(Application.this).logEvent("subscription_ack", bundle);

                                    Log.i("LICENSE", "Got a purchase: " + purchase + " ACK = " + responseCode);
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            } else {

                Log.d("RELICENSE", "No purchases found - remove all");
                Settings.removePurchaseAll();
                Bundle params = new Bundle();
                params.putString("type", "ALL");
                FirebaseAnalytics.getInstance(this).logEvent("subscription_removed", params);

            }
        } else {
            Log.e("RELICENSE", "could not receive purchases");
            Bundle params = new Bundle();
            params.putString("what", "could not receive purchases");
            FirebaseAnalytics.getInstance(this).logEvent("subscription_error", params);
        }
    }

    /**
     * Sends the subscription query result to onPurchasesUpdated, which adds purchases without
     * clearing the ones already stored.
     */
    private void checkIfSubscriptionIsStillActive(BillingClient client) {
        client.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                onPurchasesUpdated(billingResult, purchases);
            }
        });
    }

    private void queryOldPurchases(BillingClient client) {
        // The stored value is set before the query is sent. Once it reaches 273003 the lookup is
        // skipped on later starts, even if this query failed. For example, stored 0 is raised to
        // 273003 and the query runs; on the next start 273003 is not below the limit, so nothing
        // is sent.
        if (Settings.lastCheckedInappPurchases.get() < 273003) {
            Settings.lastCheckedInappPurchases.set(273003);
            // Results go to onPurchasesUpdated1, so this one-time lookup rebuilds the stored
            // purchases from scratch.
            client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.SUBS).build(), new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                    onPurchasesUpdated1(billingResult, purchases);
                }
            });
        }
    }

    /**
     * Reads history records. A record containing the remove-ads SKU only sets the bought flag, and
     * its other SKUs are not added. Every other record adds each of its SKUs and switches to the
     * returned group.
     */
    private void checkPurchase(List<PurchaseHistoryRecord> list) {

        for (int i = 0; i < list.size(); i++) {
            PurchaseHistoryRecord purchase = list.get(i);
            if (purchase.getSkus().contains(Settings.sku_remove_ads())) {
                Log.d("RELICENSE", "user has purchased remove ads");
                Settings.bougth.set(true);
            } else {
                Log.d("RELICENSE", "onPurchaseHistoryResponse " + i + ": " + purchase.getProducts());
                for (int j = 0; j < list.get(i).getSkus().size(); j++) {
                    String group = Settings.addPurchase(purchase.getPurchaseTime(), list.get(i).getSkus().get(j), purchase.getPurchaseToken());
                    switchToGroupAfterFeatureConsumed(group);
                }
            }
        }
    }

    /**
     * Initializes notification channels
     */
    public void initChannels(Context context) {
        // Notification channels exist from API 26 (O); on older versions no channel is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        // The package name serves as both channel id and name. Creating a channel whose id already
        // exists does not duplicate it, so running this at every start is harmless.
        NotificationChannel channel = new NotificationChannel(getPackageName(),
                getPackageName(), NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("Notification");

        if(notificationManager != null){
            notificationManager.createNotificationChannel(channel);
        }

    }

    private void initPicasso() {
        // A disk cache of 40 MiB (41,943,040 bytes) in the app's cache directory.
        mDiskCache = new DiskBitmapCache(getCacheDir(), 40 * 1024 * 1024);

        // Fallback of 1 MiB, used if reading the memory class throws.
        int memoryCacheSize = 1 * 1024 * 1024;

        try {
            ActivityManager am = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);

            // When the manifest requests a large heap, the large memory class replaces the normal
            // one.
            boolean largeHeap = (this.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
            int memoryClass = am.getMemoryClass();
            if (largeHeap) {
                memoryClass = am.getLargeMemoryClass();
            }

            // Use 1/20th of the available memory for this memory cache.
            memoryCacheSize = 1024 * 1024 * memoryClass / 20;
        }catch(Exception e) {
            e.printStackTrace();
        }

        Picasso.Builder builder = new Picasso.Builder(this);
        builder.loggingEnabled(Config.getInstance().getIsLogging());
        builder.indicatorsEnabled(false);
        builder.memoryCache(new LruCache(memoryCacheSize));
        // Any exception from the expansion-file lookup, such as a missing entry, is printed and
        // the request falls through to the normal network download.
        builder.downloader(new UrlConnectionDownloader(this) {
            @Override
            public Response load(Uri uri, int networkPolicy) throws IOException {
                // Serve from the expansion file first, fall back to the network
                try {
                    InputStream in = APKDownloadService.getExpansionFile(Application.this).getInputStream(uri.getPath());
                    // The response is marked as not loaded from cache, and its length is taken
                    // from available() on the stream.
                    return new Response(in, false, in.available());
                } catch (Exception e) {
                    e.printStackTrace();

                }

                return super.load(uri, networkPolicy);
            }
        });

        // The built instance is kept only in mPicasso and is not installed as Picasso's singleton,
        // so callers must use getPicasso.
        mPicasso = builder.build();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // The helper is nulled after closing, so a later getDataBaseHelper call opens a new one
        // instead of returning a closed one.
        if (this.mDatabaseHelper != null) {
            mDatabaseHelper.close();
            mDatabaseHelper = null;
        }

        if (this.mStatisticUtil != null) {
            mStatisticUtil.destroy();
        }


    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Only one listener is held; setLowMemoryListener replaces the previous one, and null
        // turns forwarding off.
        if (mLowMemoryListener != null)
            mLowMemoryListener.onLowMemory();
    }

    public void setLowMemoryListener(LowMemoryListener listener) {
        this.mLowMemoryListener = listener;
    }

    public Test getTestForResult() {
        return this.mTestForResult;
    }

    public void setTestForResult(Test test) {
        this.mTestForResult = test;
    }

    public Test getTestForQuestion() {
        return mTestForQuestion;
    }

    public void setTestForQuestion(Test test) {
        this.mTestForQuestion = test;
    }

    /**
     * Created on the first call and reused until onTerminate closes it.
     */
    public DatabaseHelper getDataBaseHelper() {
        if (mDatabaseHelper == null) {
            mDatabaseHelper = new DatabaseHelper(this);
        }
        return mDatabaseHelper;
    }

    /**
     * When Config uses set codes, every call reloads the code from the database; otherwise it
     * returns the last stored value, initially empty.
     */
    public String getSetCode() {
        updateSetCode();
        return mSetCode;
    }

    public void setSetCode(String code) {
        mSetCode = code;
    }

    public void updateSetCode() {
        if (Config.getInstance().useSetCode()) {
            try {
                // On SQLException the earlier code stays in place and the error is only printed.
                this.setSetCode(this.getDataBaseHelper().getSetDao().queryForCode("").getCode());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public void removeOnBillingListener(IBillingListener setOnBillingListener) {
        this.mBillingListener.remove(setOnBillingListener);
    }

    public interface OnNewsLoadListener {
        void onNewsLoaded(News[] newsArray, Vector<News> importantNews);
    }

    /**
     * No duplicate check is made.
     */
    public void addBillingListener(IBillingListener setOnBillingListener) {
        this.mBillingListener.add(setOnBillingListener);
    }

    /**
     * Returns the backing list itself, so a caller's changes alter who is notified.
     */
    public List<IBillingListener> getBillingListeners() {
        return this.mBillingListener;
    }

    /**
     * Stores the code of the first set the DAO returns for the group under the default-preferences
     * key "set". apply writes to disk asynchronously. If the group has no sets, or the lookup
     * throws, the preference is unchanged, but listeners are still notified with true.
     */
    public void switchToGroupAfterFeatureConsumed(String group) {
        try {
            List<Set> sets = getDataBaseHelper().getSetDao().getSetsByGroup(group);
            if (sets.size() > 0) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putString("set", sets.get(0).getCode());
                editor.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (this.getBillingListeners() != null) {
            for (int i = 0; i < this.getBillingListeners().size(); i++) {
                // Null entries are skipped; every other listener gets onFeatureConsumed(true),
                // once per call.
                if (this.getBillingListeners().get(i) != null) {
                    this.getBillingListeners().get(i).onFeatureConsumed(true);
                }
            }
        }
    }

    public StatisticUtil getStatisticUtil() {
        return mStatisticUtil;
    }

    public Picasso getPicasso() {
        return mPicasso;
    }

    public DiskBitmapCache getDiskCache() {
        return mDiskCache;
    }

    public interface LowMemoryListener {
        void onLowMemory();
    }

    /**
     * onFeatureConsumed is called with true from switchToGroupAfterFeatureConsumed, once for each
     * SKU recorded.
     */
    public interface IBillingListener {
        void onFeatureConsumed(boolean result);

        void onSetChanged(Set set);
    }

    /**
     * True only when Config reports both the remove-ads purchase flag and ads enabled; the bought
     * flag in Settings is not consulted.
     */
    public boolean isNotActivated() {
        return Config.getInstance().isInAppurchaseRemoveAds() && Config.getInstance().getIsAdEnabled();
    }
}
