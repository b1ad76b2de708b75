/*
 * Shows question sets grouped by licence type and sells subscriptions for those groups through
 * Google Play Billing. initContent reads groups and sets from the database, counts each set's
 * questions and sorts sets by name. It then pushes the groups to the adapter on the UI thread. The
 * adapter calls back into this class for login, buy, set change and close. onBuyClicked launches a
 * billing flow for the group's SKU. onPurchasesUpdated checks each returned purchase, records it
 * in Settings, switches the app's group and acknowledges it.
 */
package ch.swift.engine.viewmodel;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.activity.LicenceActivity;
import ch.swift.engine.adapter.SetListAdapter;
import ch.swift.engine.fragments.SetFragment;
import ch.swift.engine.model.DatabaseHelper;
import ch.swift.engine.model.QuestionDao;
import ch.swift.engine.model.Set;
import ch.swift.engine.model.SetDao;
import ch.swift.engine.model.licence.LicenceContainer;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.Security;
import ch.swift.engine.utility.settings.Settings;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nastylion.itheorie.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SetListViewModel extends BaseViewModel implements SetListAdapter.SetListAdapterListener, PurchasesUpdatedListener {

    private final SetListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Groups built by initContent; still null when the constructor creates the adapter, so the
     * adapter starts with null and gets the list later through update.
     */
    private List<Group> groupsAvailable;
    private SetFragment setFragment;

    private final BillingClient mBillingClient;

    public SetListViewModel(AActivity activity, SetFragment setFragment) {
        super(activity);
        this.setFragment = setFragment;
        adapter = new SetListAdapter(groupsAvailable, this);
        // Pending purchases are enabled, and this class receives the purchase updates.
        mBillingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(this).build();

        // Buying is enabled only when setup finished with response OK; a lost service connection
        // disables it again, and nothing here reconnects.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                adapter.setBuyEnabled(responseCode == BillingClient.BillingResponseCode.OK);

            }

            @Override
            public void onBillingServiceDisconnected() {
                adapter.setBuyEnabled(false);
            }
        });

    }

    @Override
    protected void onInvalidate() {

    }

    @Override
    protected void initView(View rootView) {

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);

        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));

        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initContent(View rootView) {
        try {
            List<Group> results = new ArrayList<>();
            boolean loadAll = false;
            DatabaseHelper helper = getDatabaseHelper();
            QuestionDao questionDao = helper.getQuestionDao();
            SetDao setDao = helper.getSetDao();
            List<String> groups;
            try {
                // If reading the groups throws, the import types from Config become the groups and
                // loadAll is set.
                groups = setDao.getGroups();
                Log.d("SETLIST", "groups: " + groups.size());
            } catch (Exception e) {
                e.printStackTrace();
                loadAll = true;
                groups = new ArrayList<>();
                for (int i = 0; i < Config.getInstance().getImportTypes().length; i++) {
                    groups.add(Config.getInstance().getImportTypes()[i]);
                }
            }

            for (int i = 0; i < groups.size(); i++) {
                List<Set> sets;
                if (loadAll) {
                    // In the fallback, every group gets the sets returned for a null group instead
                    // of the sets for its own name.
                    sets = setDao.getSetsByGroup(null);
                } else {
                    sets = setDao.getSetsByGroup(groups.get(i));
                }

                // Each group carries the licence container that Settings holds for its name.
                LicenceContainer licenceContainer = Settings.getLicenseContainer(groups.get(i));


                Group group = new Group(groups.get(i), sets, licenceContainer);
                for (int j = 0; j < sets.size(); j++) {
                    Set s = sets.get(j);
                    String setCode = s.getCode();
                    // Counts are stored by set code in the group, so the adapter can look them up
                    // through getQuestionCount.
                    int questionCount = questionDao.getNumberOfQuestions(-1, QuestionDao.NUMBER_TYPE.all, setCode, "0");
                    group.add(s.getCode(), questionCount);
                }
                // compareTo is case-sensitive, so "Zone" sorts before "area"; the sort works in
                // place on the list held as group.sets.
                Collections.sort(group.sets, (o1, o2) -> o1.getName().compareTo(o2.getName()));
                results.add(group);
                Log.d("SETLIST", "group: " + results.get(results.size() - 1));
            }

            groupsAvailable = results;

            // Posted to the UI thread so the adapter is changed there, whatever thread initContent
            // runs on. Any exception during loading is printed, and the adapter keeps its previous
            // groups.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.update(groupsAvailable);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoginClicked() {
        if (getActivity() == null) return;
        getActivity().startActivity(new Intent(getActivity(), LicenceActivity.class));
    }

    @Override
    public void onBuyClicked(Group group) {

        // The group's SKU is matched against the cached SkuDetails and the first equal id wins.
        // With no details or no match, only an error is logged and no flow starts.
        String sku = Config.getInstance().getSubcriptionForType(getActivity(), group.name);
        Log.d("LICENSE", "onBuyClicked: " + sku);
        SkuDetails foundSku = null;
        List<SkuDetails> skuDetails = Config.getInstance().getSkuDetails();
        if (skuDetails != null) {
            for (int i = 0; i < skuDetails.size(); i++) {
                SkuDetails details = skuDetails.get(i);
                if (details.getSku().equals(sku)) {
                    foundSku = details;
                    break;
                }
            }
        }

        if (foundSku != null) {
            Log.d("LICENSE", "onBuyClicked: foundSku: " + foundSku);
            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(foundSku).build();
            mBillingClient.launchBillingFlow(getActivity(), purchaseParams);
        } else {
            Log.e("LICENSE", "onBuyClicked: no sku found: " + foundSku);
        }
    }


    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // The whole result is handled on the UI thread.
        getActivity().runOnUiThread(() -> {
            int result = billingResult.getResponseCode();
            if (result == BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                for (Purchase purchase : purchases) {
                    Log.i("LICENSE", "last order id: " + Settings.lastPurchaseOrderId.get() + " current order id: " + purchase.getOrderId());

                    // Only the latest order id is remembered, so a purchase is skipped only when
                    // its id equals that single stored value. The id is saved before the signature
                    // check, so a repeated delivery of a purchase that failed verification is
                    // skipped as well.
                    if (ObjectsCompat.equals(purchase.getOrderId(), Settings.lastPurchaseOrderId.get())) {
                        // we got already the order somehow, ignore
                        continue;
                    }

                    Settings.lastPurchaseOrderId.set(purchase.getOrderId());

                    // Verify signature
                    if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                        // A bad signature returns from the whole runnable, so purchases after it
                        // in the same list are not processed.
                        Log.i("LICENSE", "Got a purchase: " + purchase
                                + "; but signature is bad. Skipping...");
                        Bundle bundle = new Bundle();
                        bundle.putString("signature", "failed");
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("subscription_error", bundle);
                        return;
                    }
                    // Each SKU of the purchase is applied separately and logged with the category
                    // name that Settings returns.
                    for (int i = 0; i < purchase.getSkus().size(); i++) {

                        String sku = purchase.getSkus().get(i);
                        Log.e("LICENSE", "purchase: " + purchase.getPurchaseTime() + " purchase: " + purchase.getOrderId() + " sku: " + sku);
                        String categoryName = applyPurchase(purchase.getPurchaseTime(), sku, purchase.getOrderId());

                        Bundle bundle = new Bundle();
                        bundle.putString("type", categoryName);
                        bundle.putString("sku", sku);
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("subscription_added", bundle);


                        // Acknowledge the purchase if not done yet.
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams ack = AcknowledgePurchaseParams
                                    .newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                            // The acknowledgement result is only logged; categoryName and sku are
                            // captured from this loop iteration.
                            mBillingClient.acknowledgePurchase(ack, response -> {
                                int responseCode = response.getResponseCode();

                                Bundle bundle1 = new Bundle();
                                bundle1.putString("type", categoryName);
                                bundle1.putString("sku", sku);
                                bundle1.putInt("responseCode", responseCode);
                                FirebaseAnalytics.getInstance(getActivity()).logEvent("subscription_ack", bundle1);

                                Log.i("LICENSE", "Got a purchase: " + purchase + " ACK = " + responseCode);
                            });
                        }

                    }

                }
            } else {
                // Handle any other error codes.
                Log.e("LICENSE", result + ": failed onPurchasesUpdated: " + purchases);
            }
        });
    }

    /**
     * Settings.addPurchase records the purchase and returns its category name. That name becomes
     * the app's active group and is returned for analytics.
     */
    private String applyPurchase(long purchaseTime, String sku, String purchaseId) {
        String categoryName = Settings.addPurchase(purchaseTime, sku, purchaseId);
        mApplication.switchToGroupAfterFeatureConsumed(categoryName);
        return categoryName;
    }

    /**
     * Forwards the change to each non-null billing listener and calls onCloseClicked after each
     * one; with no listeners the fragment stays open.
     */
    @Override
    public void onSetChanged(Set changedSet) {

        if (mApplication.getBillingListeners() != null) {
            for (int i = 0; i < mApplication.getBillingListeners().size(); i++) {
                if (mApplication.getBillingListeners().get(i) != null) {
                    mApplication.getBillingListeners().get(i).onSetChanged(changedSet);
                    onCloseClicked();
                }

            }
        }
    }

    @Override
    protected void beforeInvalidate() {

    }

    @Override
    protected void afterInvalidate() {

    }

    @Override
    public void onCloseClicked() {
        if (setFragment != null) {
            // dismissAllowingStateLoss also works after the fragment's state has been saved, where
            // a plain dismiss would throw.
            setFragment.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the fragment reference makes later close calls do nothing.
        setFragment = null;
    }


    /**
     * Validates that the signature from the server matches the computed
     * signature on the data.  Returns true if the data is correctly signed.
     *
     * @param purchaseData  the "original Json" - data used to compute the signature
     * @param signature the signature supplied with the data to validate
     * @return true if the signature is valid and false otherwise
     */
    private boolean verifyValidSignature(String purchaseData, String signature) {
        // Get the base-64 encoded RSA public key
        try {
            // Only IOException becomes false; other exceptions from the check propagate to the
            // caller.
            return Security.verifyPurchase(Config.getInstance().getLicensingKey(), purchaseData, signature);
        } catch (IOException e) {
            Log.e("LICENSE", "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }


    /**
     * One list group: a name, its sets, its licence container and question counts keyed by set
     * code.
     */
    public static final class Group {
        public String name;
        public List<Set> sets;
        public LicenceContainer licenseContainer;
        public HashMap<String, Integer> setCounter = new HashMap<>();


        public Group(String name, List<Set> sets, LicenceContainer licenseContainer) {
            this.name = name;
            this.sets = sets;
            this.licenseContainer = licenseContainer;
        }

        public void add(String setCode, int questionCount) {
            // A repeated set code replaces the earlier count.
            setCounter.put(setCode, questionCount);
        }

        public int getQuestionCount(String setCode) {
            // The stored Integer is unboxed, so asking for a code that was never added throws a
            // NullPointerException.
            return setCounter.get(setCode);
        }

        @Override
        public String toString() {
            return "Group{" +
                    "name='" + name + '\'' +
                    ", sets=" + sets +
                    ", licenseContainer=" + licenseContainer +
                    ", setCounter=" + setCounter +
                    '}';
        }
    }
}
