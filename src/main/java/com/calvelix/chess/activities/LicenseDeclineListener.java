/*
 * Handles the decline button of a license dialog by recording an analytics event and then
 * cancelling the dialog.
 */
package com.calvelix.chess.activities;

import android.content.DialogInterface;

import com.calvelix.chess.AnalyticsTracker;

class LicenseDeclineListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    LicenseDeclineListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AnalyticsTracker.getInstance(activity).trackEvent("license_event", "license_trial_not_connected_decline");
        // Cancel, rather than dismiss, lets any cancel handling on the dialog run.
        dialog.cancel();
    }
}
