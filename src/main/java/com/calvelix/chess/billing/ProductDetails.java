package com.calvelix.chess.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the billing service lists it, read from its JSON. Prices are in micros of the
 * currency (1990000 is 1.99).
 */
public class ProductDetails {
  private final String sku;
  private final String title;
  private final long priceAmountMicros;
  private final String currencyCode;

  ProductDetails(String json) throws JSONException {
    JSONObject o = new JSONObject(json);
    sku = o.optString("productId");
    title = o.optString("title");
    priceAmountMicros = o.optLong("price_amount_micros");
    currencyCode = o.optString("price_currency_code");
  }

  public String getSku() {
    return sku;
  }

  public String getTitle() {
    return title;
  }

  public long getPriceAmountMicros() {
    return priceAmountMicros;
  }

  public String getCurrencyCode() {
    return currencyCode;
  }
}
