package com.calvelix.chess.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it, read from its JSON once its signature has been
 * verified. The developer payload is the string given to launchPurchaseFlow.
 */
public class PurchaseInfo {
  private final String sku;
  private final String developerPayload;
  private final String orderId;

  PurchaseInfo(String json) throws JSONException {
    JSONObject o = new JSONObject(json);
    sku = o.optString("productId");
    developerPayload = o.optString("developerPayload");
    orderId = o.optString("orderId");
  }

  public String getSku() {
    return sku;
  }

  public String getDeveloperPayload() {
    return developerPayload;
  }

  public String getOrderId() {
    return orderId;
  }
}
