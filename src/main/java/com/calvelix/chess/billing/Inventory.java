package com.calvelix.chess.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * What an inventory query found: the verified purchases the user owns and the store's details of
 * products, each keyed by sku.
 */
public class Inventory {
  final Map<String, PurchaseInfo> purchases = new HashMap<>();
  final Map<String, ProductDetails> details = new HashMap<>();

  public boolean hasPurchase(String sku) {
    return purchases.containsKey(sku);
  }

  public boolean hasDetails(String sku) {
    return details.containsKey(sku);
  }

  public ProductDetails getProductDetails(String sku) {
    return details.get(sku);
  }
}
