// Stand-in for the Play Store's in-app billing service, which can't run here. It answers as a
// store where this user has paid for nothing: billing v3 is supported for in-app products, no
// product is listed, nothing is owned, and a purchase can't be started (billing unavailable).
// Only a test's own recordPurchase call adds an owned purchase, as the store would report it.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class InAppBillingService extends IInAppBillingService.Stub {
  static final int RESULT_OK = 0;
  static final int RESULT_BILLING_UNAVAILABLE = 3;

  private final ArrayList<String> purchaseData = new ArrayList<>();
  private final ArrayList<String> signatures = new ArrayList<>();

  /** For tests only: the store reports this purchase (JSON and its signature) as owned. */
  public void recordPurchase(String data, String signature) {
    purchaseData.add(data);
    signatures.add(signature);
  }

  public int isBillingSupported(int apiVersion, String packageName, String type) {
    return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
  }

  public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
    Bundle answer = response(RESULT_OK);
    answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
    return answer;
  }

  public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
      String developerPayload) {
    return response(RESULT_BILLING_UNAVAILABLE);
  }

  public Bundle getPurchases(int apiVersion, String packageName, String type,
      String continuationToken) {
    Bundle answer = response(RESULT_OK);
    answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(purchaseData));
    answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(signatures));
    return answer;
  }

  private static Bundle response(int code) {
    Bundle answer = new Bundle();
    answer.putInt("RESPONSE_CODE", code);
    return answer;
  }
}
