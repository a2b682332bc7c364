/*
 * Runnable that queries the billing inventory through BillingHelper and posts the outcome to a
 * Handler as a ResultNotifier. The ResultNotifier then calls the listener on the handler's thread.
 */
package com.calvelix.chess.billing;

import android.os.Handler;

import java.util.List;

class InventoryQuery implements Runnable {
  final List skus;
  final BillingHelper.QueryInventoryFinishedListener listener;
  final Handler handler;
  final boolean inventoryCached;
  final BillingHelper helper;

  InventoryQuery(BillingHelper helper, boolean inventoryCached, List skus, BillingHelper.QueryInventoryFinishedListener listener, Handler handler) {
    this.helper = helper;
    this.inventoryCached = inventoryCached;
    this.skus = skus;
    this.listener = listener;
    this.handler = handler;
  }

  public void run() {
    Inventory inventory = null;
    // Starts as a success result. If the query throws BillingException, this is replaced by the
    // exception's result and inventory stays null.
    BillingResult result = new BillingResult(0, "Inventory refresh successful.");

    try {
      inventory = this.helper.queryInventory(this.inventoryCached, this.skus);
    } catch (BillingException e) {
      result = e.getResult();
    }

    // Runs after a success or a BillingException alike, and before the result is posted.
    helper.endAsyncOperation();
    // Only deliver the result while the helper is still alive
    if(!helper.disposed && this.listener != null) {
      this.handler.post(new ResultNotifier(this, result, inventory));
    }

  }
}
