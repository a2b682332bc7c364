/*
 * When run, passes an InventoryQuery's result and inventory to that query's listener on the
 * handler's thread; inventory is null if the query failed.
 */
package com.calvelix.chess.billing;

class ResultNotifier implements Runnable {

  final BillingResult result;
  final Inventory inventory;
  final InventoryQuery owner;

  ResultNotifier(InventoryQuery owner, BillingResult result, Inventory inventory) {
    this.owner = owner;
    this.result = result;
    this.inventory = inventory;
  }

  public void run() {
    owner.listener.onQueryInventoryFinished(result, inventory);
  }
}
