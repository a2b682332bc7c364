/*
 * Handles the accept button of a license dialog. It logs an analytics event, switches the activity
 * to the chess server section, and then dismisses the dialog.
 */
package com.calvelix.chess.activities;

import android.content.DialogInterface;

import com.calvelix.chess.AnalyticsTracker;
import com.calvelix.chess.activities.options.NavigationItem;

class TrialAcceptListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    TrialAcceptListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AnalyticsTracker.getInstance(this.activity).trackEvent("license_event", "license_trial_not_connected_accept");
        this.activity.showSection(NavigationItem.HAWK_CHESS_SERVER);
        // Dismiss, rather than cancel, closes the dialog without running its cancel handling.
        dialog.dismiss();
    }
}
