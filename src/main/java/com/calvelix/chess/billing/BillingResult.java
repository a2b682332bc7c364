package com.calvelix.chess.billing;

/**
 * Outcome of a billing operation: the billing service's response code (0 = OK) or one of
 * BillingHelper's own negative codes, with a message describing it.
 */
public class BillingResult {
  final int response;
  final String message;

  public BillingResult(int response, String message) {
    this.response = response;
    this.message = message;
  }

  public boolean isSuccess() {
    return response == BillingHelper.RESULT_OK;
  }

  public boolean isFailure() {
    return !isSuccess();
  }

  public String getMessage() {
    return message;
  }

  public String toString() {
    return "BillingResult: " + message + " (response " + response + ")";
  }
}
