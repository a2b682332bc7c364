// Stand-in for the Play licensing library's LicenseChecker (play-licensing is not served). There
// is no licence server here and no key is made, so every check is refused: the callback gets
// dontAllow(Policy.NOT_LICENSED), whatever policy and key the checker was made with.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(Policy.NOT_LICENSED);
    }

    /** Releases the checker; a later check still only refuses. */
    public synchronized void onDestroy() {
    }
}
