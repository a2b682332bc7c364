/*
 * Turns the result of a license check into the activity's controller state. An allowed result
 * enables the controller and a refused one disables it. An application error is only logged.
 */
package com.calvelix.chess.activities;

import android.util.Log;

import com.google.android.vending.licensing.LicenseCheckerCallback;

class LicenseCallback implements LicenseCheckerCallback {
    final MainActivity activity;

    LicenseCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void dontAllow(int reason) {
        Log.i(MainActivity.TAG, "LICENSE CHECK => NOT ALLOWED. Reason = " + reason);
        this.activity.setControllerActive(false);
    }

    @Override
    public void applicationError(int errorCode) {
        // An error leaves the controller state as it was.
        Log.i(MainActivity.TAG, "LICENSE CHECK => APP ERROR. Code = " + errorCode);
    }

    @Override
    public void allow(int reason) {
        Log.i(MainActivity.TAG, "LICENSE CHECK => ALLOWED. Reason = " + reason);
        this.activity.setControllerActive(true);
    }
}
