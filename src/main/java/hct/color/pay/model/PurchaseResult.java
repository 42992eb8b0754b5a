/*
 * Holds the owned purchases that onSubsQueried reads; the list may be null.
 */
package hct.color.pay.model;

import com.android.billingclient.api.Purchase;

import java.util.List;

public class PurchaseResult {

    public List<Purchase> purchases;
}
