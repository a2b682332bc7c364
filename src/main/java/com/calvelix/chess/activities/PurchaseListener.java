/*
 * Answers the purchase dialog shown after a trial is claimed. Both choices log an analytics event,
 * and only accepting goes on to start a purchase through the activity.
 */
package com.calvelix.chess.activities;

import com.calvelix.chess.AnalyticsTracker;
import com.calvelix.chess.dialog.PurchaseDialog;

class PurchaseListener implements PurchaseDialog.PurchaseDialogListener {
    final MainActivity activity;

    PurchaseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAccept() {
        // The event is recorded before the purchase flow starts.
        AnalyticsTracker.getInstance(this.activity).trackEvent("license_event", "license_trial_claimed_accept");
        // Accepting starts a purchase of the app's product; declining below only records the
        // event.
        this.activity.startPurchase(this.activity.getSku());
    }

    @Override
    public void onDecline() {
        AnalyticsTracker.getInstance(this.activity).trackEvent("license_event", "license_trial_claimed_decline");
    }
}
