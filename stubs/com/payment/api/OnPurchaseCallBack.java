// Stand-in for the billing wrapper's purchase callback.
package com.payment.api;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface OnPurchaseCallBack {
    void responseCode(int code);

    void onPaySuccess(List<Purchase> purchases);

    void onUserCancel();
}
