/*
 * One purchase outcome: a status and, for Success, the Purchase whose products and original JSON
 * BillingController reads.
 */
package hct.color.pay.model;

import com.android.billingclient.api.Purchase;

public class PurchaseUpdate {


    public enum PurchaseStatus{
        Failed_ClientNotValid,
        Failed_SkuDetailIsNull,
        Failed_SDKError,
        Failed_Canceled,
        Failed_Others,
        Success,
    }

    public PurchaseStatus status;
    public Purchase purchase;
}
