/*
 * Drives a purchase session against the billing service in three stages. startSetup binds the
 * service and, once onServiceConnected confirms in-app support, sets setupDone; later calls check
 * that flag and the disposed flag first. launchPurchaseFlow keeps the request code and listener
 * and leaves the async flag set until handleActivityResult receives the matching result, verifies
 * it and reports it. queryInventory pages through owned purchases with continuation tokens, keeps
 * only the verified ones, then optionally fetches product details for the owned and extra skus.
 * dispose unbinds and drops every reference, after which any method that checks state throws
 * IllegalStateException.
 */
package com.calvelix.chess.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play Store's in-app billing service (API version 3) for in-app products: setup,
 * inventory queries and the purchase flow. Every purchase the service reports must carry a
 * signature that verifies with the app's base64 public key; one that doesn't is never taken as
 * owned. Only one asynchronous operation (inventory refresh or purchase flow) runs at a time.
 */
public class BillingHelper {
  // Response codes of the billing service
  public static final int RESULT_OK = 0;
  /**
   * Reported when no service answers the bind intent or binding fails.
   */
  static final int RESULT_BILLING_UNAVAILABLE = 3;
  // The helper's own result codes
  static final int REMOTE_EXCEPTION = -1001;
  static final int BAD_RESPONSE = -1002;
  static final int VERIFICATION_FAILED = -1003;
  static final int SEND_INTENT_FAILED = -1004;
  static final int USER_CANCELLED = -1005;
  static final int UNKNOWN_PURCHASE_RESPONSE = -1006;

  static final String ITEM_TYPE_INAPP = "inapp";
  private static final int API_VERSION = 3;
  private static final String TAG = "BillingHelper";

  public interface OnSetupFinishedListener {
    void onSetupFinished(BillingResult result);
  }

  public interface QueryInventoryFinishedListener {
    void onQueryInventoryFinished(BillingResult result, Inventory inventory);
  }

  public interface OnPurchaseFinishedListener {
    void onPurchaseFinished(BillingResult result, PurchaseInfo purchase);
  }

  /**
   * Package-visible and read by the service connection callback, which ignores a connection that
   * arrives after dispose.
   */
  boolean disposed;
  /**
   * Set only when isBillingSupported answers RESULT_OK; dispose resets it.
   */
  private boolean setupDone;
  /**
   * Guards against overlapping asynchronous operations; asyncOperation names the running one for
   * the error message.
   */
  private boolean asyncInProgress;
  private String asyncOperation = "";
  private Context context;
  private final String publicKey;
  /**
   * Null until the connection arrives, and null again after the service disconnects or the helper
   * is disposed.
   */
  private IInAppBillingService service;
  private ServiceConnection connection;
  /**
   * Both are set only once a buy intent has been launched; a non-null purchaseListener marks a
   * purchase that is waiting for its activity result.
   */
  private int requestCode;
  private OnPurchaseFinishedListener purchaseListener;

  public BillingHelper(Context context, String base64PublicKey) {
    // Keeps the application context, so the helper holds no reference to the activity it was
    // created with.
    this.context = context.getApplicationContext();
    this.publicKey = base64PublicKey;
  }

  /**
   * Binds to the billing service and checks that it supports in-app products. The listener hears
   * the outcome; where no billing service is installed it hears at once that billing is
   * unavailable.
   */
  public void startSetup(final OnSetupFinishedListener listener) {
    checkNotDisposed();
    // Setup runs once per helper; a second call throws instead of binding again.
    if (setupDone) {
      throw new IllegalStateException("Billing helper is already set up.");
    }
    ServiceConnection conn = new ServiceConnection() {
      public void onServiceConnected(ComponentName name, IBinder binder) {
        if (disposed) {
          return;
        }
        service = IInAppBillingService.Stub.asInterface(binder);
        BillingResult result;
        try {
          // Any response other than RESULT_OK leaves setupDone false and is passed to the listener
          // unchanged.
          int response = service.isBillingSupported(API_VERSION, context.getPackageName(),
              ITEM_TYPE_INAPP);
          if (response == RESULT_OK) {
            setupDone = true;
            result = new BillingResult(RESULT_OK, "Setup successful.");
          } else {
            result = new BillingResult(response, "Error checking for billing v3 support.");
          }
        } catch (RemoteException e) {
          result = new BillingResult(REMOTE_EXCEPTION,
              "RemoteException while setting up in-app billing.");
        }
        // Called from the connection callback, so the listener hears success or failure only after
        // the bind completes.
        listener.onSetupFinished(result);
      }

      public void onServiceDisconnected(ComponentName name) {
        service = null;
      }
    };
    Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
    intent.setPackage("com.android.vending");
    // Binding is tried only when some service answers the intent; when it isn't tried or fails,
    // connection stays null, so dispose doesn't try to unbind.
    if (!context.getPackageManager().queryIntentServices(intent, 0).isEmpty()
        && context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
      connection = conn;
    } else {
      listener.onSetupFinished(new BillingResult(RESULT_BILLING_UNAVAILABLE,
          "Billing service unavailable on device."));
    }
  }

  /** Unbinds from the billing service; the helper can't be used afterwards. */
  public void dispose() {
    setupDone = false;
    // Only a successful bind leaves a connection to undo.
    if (connection != null) {
      context.unbindService(connection);
    }
    disposed = true;
    connection = null;
    service = null;
    context = null;
    purchaseListener = null;
  }

  /**
   * Asks the billing service to buy sku. The outcome reaches the listener from
   * handleActivityResult with the same request code, or at once when the flow can't start.
   */
  public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
      OnPurchaseFinishedListener listener, String payload) {
    // Both checks throw before the service is touched: when the helper isn't set up, is disposed,
    // or has another operation running.
    checkSetupDone("launchPurchaseFlow");
    startAsyncOperation("launchPurchaseFlow");
    BillingResult failure;
    try {
      Bundle answer = service.getBuyIntent(API_VERSION, context.getPackageName(), sku,
          ITEM_TYPE_INAPP, payload);
      int response = answer.getInt("RESPONSE_CODE");
      if (response == RESULT_OK) {
        PendingIntent buyIntent = answer.getParcelable("BUY_INTENT");
        // Stored before the purchase screen starts, because handleActivityResult matches on them.
        this.requestCode = requestCode;
        this.purchaseListener = listener;
        activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode,
            new Intent(), 0, 0, 0);
        // Returns with the async flag still set; handleActivityResult ends it.
        return;
      }
      failure = new BillingResult(response, "Unable to buy item.");
    } catch (IntentSender.SendIntentException e) {
      failure = new BillingResult(SEND_INTENT_FAILED, "Failed to send intent.");
    } catch (RemoteException e) {
      failure = new BillingResult(REMOTE_EXCEPTION,
          "Remote exception while starting purchase flow.");
    }
    // On failure the state is cleared before the listener runs, so the listener may start another
    // operation.
    purchaseListener = null;
    endAsyncOperation();
    listener.onPurchaseFinished(failure, null);
  }

  /**
   * Passes the purchase screen's result to the purchase flow's listener. Returns false, doing
   * nothing, for any other request.
   */
  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    // An unrelated request code, or no pending purchase, leaves everything untouched.
    if (requestCode != this.requestCode || purchaseListener == null) {
      return false;
    }
    // The pending listener is taken and cleared first, so a repeated result for the same code
    // returns false and the listener may launch a new purchase.
    OnPurchaseFinishedListener listener = purchaseListener;
    purchaseListener = null;
    endAsyncOperation();
    PurchaseInfo purchase = null;
    BillingResult result;
    if (data == null) {
      result = new BillingResult(BAD_RESPONSE, "Null data in purchase result.");
    } else if (resultCode == Activity.RESULT_OK
        && data.getIntExtra("RESPONSE_CODE", RESULT_OK) == RESULT_OK) {
      String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
      // Unverified data is never parsed, so no PurchaseInfo reaches the listener for it.
      if (!verifyPurchase(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
        result = new BillingResult(VERIFICATION_FAILED, "Signature verification failed.");
      } else {
        try {
          purchase = new PurchaseInfo(purchaseData);
          result = new BillingResult(RESULT_OK, "Success.");
        } catch (JSONException e) {
          result = new BillingResult(BAD_RESPONSE, "Failed to parse purchase data.");
        }
      }
    } else if (resultCode == Activity.RESULT_OK) {
      // The screen finished normally but the service reported a problem, and its code is passed
      // on: a RESPONSE_CODE of 3 becomes a result with response 3.
      result = new BillingResult(data.getIntExtra("RESPONSE_CODE", RESULT_OK),
          "Problem purchasing item.");
    } else if (resultCode == Activity.RESULT_CANCELED) {
      result = new BillingResult(USER_CANCELLED, "User canceled.");
    } else {
      result = new BillingResult(UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
    }
    listener.onPurchaseFinished(result, purchase);
    return true;
  }

  /**
   * Queries the purchases the user owns and, with querySkuDetails, the store's details of those
   * products and of moreSkus. Blocks on the billing service: don't call it on the main thread.
   */
  public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus)
      throws BillingException {
    // Purchases are read first, because the details query also covers every owned sku.
    checkSetupDone("queryInventory");
    try {
      Inventory inventory = new Inventory();
      int response = queryPurchases(inventory);
      if (response != RESULT_OK) {
        throw new BillingException(response, "Error refreshing inventory (querying owned items).");
      }
      if (querySkuDetails) {
        response = querySkuDetails(inventory, moreSkus);
        if (response != RESULT_OK) {
          throw new BillingException(response,
              "Error refreshing inventory (querying prices of items).");
        }
      }
      return inventory;
    } catch (RemoteException e) {
      // Checked exceptions from the service and from JSON parsing are wrapped as BillingException
      // with the helper's own codes.
      throw new BillingException(REMOTE_EXCEPTION, "Remote exception while refreshing inventory.",
          e);
    } catch (JSONException e) {
      throw new BillingException(BAD_RESPONSE,
          "Error parsing JSON response while refreshing inventory.", e);
    }
  }

  /**
   * Runs queryInventory(true, null) on a thread of its own; the listener hears the outcome on the
   * calling thread's looper.
   */
  public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
    checkSetupDone("queryInventory");
    startAsyncOperation("refresh inventory");
    // The Handler is created on the calling thread, so that thread needs a Looper; the async flag
    // is set before the thread starts.
    new Thread(new InventoryQuery(this, true, null, listener, new Handler())).start();
  }

  /**
   * Reads owned purchases page by page until the service returns no continuation token: a first
   * page carrying token t leads to a second request with t, and a page without one ends the loop.
   */
  private int queryPurchases(Inventory inventory) throws RemoteException, JSONException {
    boolean verified = true;
    String continuationToken = null;
    do {
      Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP,
          continuationToken);
      int response = owned.getInt("RESPONSE_CODE");
      if (response != RESULT_OK) {
        return response;
      }
      ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
      ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
      if (data == null || signatures == null) {
        return BAD_RESPONSE;
      }
      for (int i = 0; i < data.size(); i++) {
        // A purchase whose signature fails is left out, but the remaining purchases and pages are
        // still read; the method then returns VERIFICATION_FAILED, which queryInventory turns into
        // an exception.
        if (verifyPurchase(data.get(i), signatures.get(i))) {
          PurchaseInfo purchase = new PurchaseInfo(data.get(i));
          // Keyed by sku, so a later purchase of the same sku replaces an earlier one.
          inventory.purchases.put(purchase.getSku(), purchase);
        } else {
          verified = false;
        }
      }
      continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
    } while (!TextUtils.isEmpty(continuationToken));
    return verified ? RESULT_OK : VERIFICATION_FAILED;
  }

  private int querySkuDetails(Inventory inventory, List<String> moreSkus)
      throws RemoteException, JSONException {
    // Merges owned skus with moreSkus without duplicates: owned [a] and moreSkus [a, b] query [a,
    // b].
    ArrayList<String> skus = new ArrayList<>(inventory.purchases.keySet());
    if (moreSkus != null) {
      for (String sku : moreSkus) {
        if (!skus.contains(sku)) {
          skus.add(sku);
        }
      }
    }
    // With nothing to ask about, the service isn't called.
    if (skus.isEmpty()) {
      return RESULT_OK;
    }
    Bundle query = new Bundle();
    query.putStringArrayList("ITEM_ID_LIST", skus);
    Bundle answer = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP,
        query);
    ArrayList<String> details = answer.getStringArrayList("DETAILS_LIST");
    // A missing list with RESULT_OK still counts as a bad answer, so a missing list never reads as
    // success.
    if (details == null) {
      int response = answer.getInt("RESPONSE_CODE");
      return response != RESULT_OK ? response : BAD_RESPONSE;
    }
    for (String json : details) {
      ProductDetails product = new ProductDetails(json);
      inventory.details.put(product.getSku(), product);
    }
    return RESULT_OK;
  }

  /** True only when signature is the app key's SHA1withRSA signature of data. */
  private boolean verifyPurchase(String data, String signature) {
    if (TextUtils.isEmpty(data) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(publicKey)) {
      Log.e(TAG, "Purchase verification failed: missing data.");
      return false;
    }
    try {
      // The key is decoded on every call; a malformed key or signature throws and is reported as
      // not verified.
      PublicKey key = KeyFactory.getInstance("RSA")
          .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
      Signature verifier = Signature.getInstance("SHA1withRSA");
      verifier.initVerify(key);
      verifier.update(data.getBytes(StandardCharsets.UTF_8));
      if (verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
        return true;
      }
      Log.e(TAG, "Purchase signature verification failed.");
    } catch (GeneralSecurityException | IllegalArgumentException e) {
      Log.e(TAG, "Purchase verification failed.", e);
    }
    return false;
  }

  private void checkNotDisposed() {
    if (disposed) {
      throw new IllegalStateException("Billing helper was disposed of.");
    }
  }

  private void checkSetupDone(String operation) {
    checkNotDisposed();
    if (!setupDone) {
      throw new IllegalStateException("Billing helper is not set up. Can't perform " + operation
          + ".");
    }
  }

  /**
   * Throws with the names of both the running and the requested operation; every successful start
   * must be paired with endAsyncOperation.
   */
  private void startAsyncOperation(String operation) {
    if (asyncInProgress) {
      throw new IllegalStateException("Can't start async operation (" + operation
          + ") because another async operation (" + asyncOperation + ") is in progress.");
    }
    asyncOperation = operation;
    asyncInProgress = true;
  }

  void endAsyncOperation() {
    asyncOperation = "";
    asyncInProgress = false;
  }
}
