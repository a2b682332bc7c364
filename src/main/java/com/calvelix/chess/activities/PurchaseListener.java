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
        AnalyticsTracker.getInstance(this.activity).trackEvent("license_event", "license_trial_claimed_accept");
        // Accepting starts a purchase for the current user name; declining below only records the
        // event.
        this.activity.startPurchase(this.activity.getUserName());
    }

    @Override
    public void onDecline() {
        AnalyticsTracker.getInstance(this.activity).trackEvent("license_event", "license_trial_claimed_decline");
    }
}
