/* Stand-in for the Play Billing Library's PurchaseHistoryRecord: the members Application reads; nothing here makes one. */
package com.android.billingclient.api;

import java.util.ArrayList;

public abstract class PurchaseHistoryRecord {

    public abstract ArrayList<String> getSkus();

    public abstract ArrayList<String> getProducts();

    public abstract long getPurchaseTime();

    public abstract String getPurchaseToken();
}
