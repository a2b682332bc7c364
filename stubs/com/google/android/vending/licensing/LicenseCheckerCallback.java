// Stand-in for the Play licensing library's LicenseCheckerCallback (play-licensing is not served):
// receives the answer of a licence check.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
