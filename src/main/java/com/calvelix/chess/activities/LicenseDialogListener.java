/*
 * Reacts to the two buttons of the purchase dialog for MainActivity: both log an analytics event
 * under "license_event", and only accepting goes on to start a purchase of owner.getSku().
 */
package com.calvelix.chess.activities;

import com.calvelix.chess.AnalyticsTracker;
import com.calvelix.chess.dialog.PurchaseDialog;

class LicenseDialogListener implements PurchaseDialog.PurchaseDialogListener {
    final MainActivity owner;

    LicenseDialogListener(MainActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onAccept() {
        // The event is logged first, then a purchase of the app's product starts.
        AnalyticsTracker.getInstance(owner).trackEvent("license_event", "license_demand_accept");
        owner.startPurchase(owner.getSku());
    }

    @Override
    public void onDecline() {
        // Declining only records the event; nothing else changes.
        AnalyticsTracker.getInstance(owner).trackEvent("license_event", "license_demand_decline");
    }
}
