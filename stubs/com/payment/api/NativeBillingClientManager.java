// Stand-in for the billing wrapper over Play Billing. There is no store here, so it answers
// unpaid: a purchase reports BILLING_UNAVAILABLE and the query finds none. Only a purchase that a
// test hands in through deliverTestPurchase has a valid signature.
package com.payment.api;

import android.app.Activity;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeBillingClientManager {
    public static final int BILLING_UNAVAILABLE = 3;
    private static OnPurchaseCallBack callBack;
    private static final List<Purchase> testPurchases = new ArrayList<>();

    public static void init(Activity activity, OnPurchaseCallBack onPurchaseCallBack) {
        callBack = onPurchaseCallBack;
    }

    public static void startSubPurchase(String sku) {
        callBack.responseCode(BILLING_UNAVAILABLE);
    }

    public static boolean getServiceConnected() {
        return false;
    }

    public static List<Purchase> queryPurchases(String skuType) {
        return new ArrayList<>();
    }

    public static boolean verifyValidSignature(String json, String signature) {
        for (Purchase purchase : testPurchases) {
            if (purchase.getOriginalJson().equals(json) && purchase.getSignature().equals(signature)) {
                return true;
            }
        }
        return false;
    }

    /** For tests only: completes a purchase as the store would, with a valid signature. */
    public static void deliverTestPurchase(Purchase purchase) {
        testPurchases.add(purchase);
        callBack.onPaySuccess(Collections.singletonList(purchase));
    }
}
