/*
 * Wraps one analytics tracker, built from the tracker_config XML on the first getInstance call,
 * and turns screens, events, purchases and errors into hits sent through it. The static logError
 * helpers read the shared instance field directly, so errors are dropped until getInstance has run
 * once.
 */
package com.calvelix.chess;

import android.content.Context;
import android.util.Log;

import com.calvelix.chess.billing.PurchaseInfo;
import com.calvelix.chess.billing.ProductDetails;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.PrintWriter;
import java.io.StringWriter;

public class AnalyticsTracker {
    public static final String TAG = "ChessTracker";
    private static AnalyticsTracker instance;

    private Tracker tracker;

    /**
     * Synchronized so two threads calling at the same time cannot build two trackers; later calls
     * return the stored instance and ignore the context they pass.
     */
    public synchronized static AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker(GoogleAnalytics.getInstance(context).newTracker(R.xml.tracker_config));
        }
        return instance;
    }

    private AnalyticsTracker(Tracker tracker) {
        this.tracker = tracker;
    }

    /**
     * Hits are still sent after this call; only the tracker's IP anonymization setting changes.
     */
    public void optOut() {
        tracker.setAnonymizeIp(true);
    }

    public void trackScreen(String screenName) {
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void trackScreenPath(String path1, String path2) {
        // Joins the parts with a double slash, so "games" and "analysis" give "games//analysis".
        trackScreen(String.format("%s//%s", path1, path2));
    }

    public void trackEvent(String category, String action) {
        tracker.send(new HitBuilders.EventBuilder(category, action).build());
    }

    public void trackEventWithLabel(String category, String action, String label) {
        tracker.send(new HitBuilders.EventBuilder(category, action).setLabel(label).build());
    }

    public void trackPurchase(PurchaseInfo purchaseInfo, ProductDetails productDetails) {
        tracker.send(new HitBuilders.TransactionBuilder()
                .setTransactionId(purchaseInfo.getOrderId())
                .setAffiliation("Hawk Chess Store")
                .setRevenue(productDetails.getPriceAmountMicros() / 1000000d)
                .setTax(0.0)
                .setShipping(0.0)
                .setCurrencyCode(productDetails.getCurrencyCode())
                .build()
        );
        tracker.send(new HitBuilders.ItemBuilder()
                .setTransactionId(purchaseInfo.getOrderId())
                .setName(productDetails.getTitle())
                .setSku(productDetails.getSku())
                .setCategory("In-App Item")
                .setPrice(productDetails.getPriceAmountMicros() / 1000000d)
                .setQuantity(1L)
                .setCurrencyCode(productDetails.getCurrencyCode())
                .build()
        );
    }

    public void sendException(String tag, String message, Exception e) {
        // Logs locally first, so the error stays in the device log even if building or sending the
        // hit fails.
        Log.e(tag, message, e);
        try {
            String text = "Message: " + message;
            if (e != null) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw, true));
                text += ", Exception: " + sw.getBuffer().toString();
            }
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(text)
                    .setFatal(false)
                    .build()
            );
        } catch (Exception ex) {
            // Reporting failures are only logged under this class's tag, so sendException does not
            // throw back into its caller.
            Log.e(TAG, "Unable to send exception", ex);
        }
    }

    public static void logError(String tag, String message) {
        logError(tag, message, (Exception) null);
    }

    public static void logError(String tag, String message, Exception e) {
        // Does nothing before getInstance has set the instance, so earlier errors are neither
        // logged nor sent.
        if (instance != null) {
            instance.sendException(tag, message, e);
        }
    }
}
