/*
 * Checked exception wrapping a BillingResult. Every constructor funnels into the (result, cause)
 * one, which takes the exception message from the result.
 */
package com.calvelix.chess.billing;

public class BillingException extends Exception {

  /**
   * Read through getResult, which InventoryQuery uses to report a failed query.
   */
  BillingResult result;

  public BillingException(BillingResult result) {
    this(result, null);
  }

  public BillingException(int response, String message) {
    this(new BillingResult(response, message));
  }

  public BillingException(BillingResult result, Exception cause) {
    super(result.getMessage(), cause);
    this.result = result;
  }

  public BillingException(int response, String message, Exception cause) {
    this(new BillingResult(response, message), cause);
  }

  public BillingResult getResult() {
    return this.result;
  }
}
