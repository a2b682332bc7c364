// Stand-in for the Play licensing library's ServerManagedPolicy (play-licensing is not served):
// the policy that follows the licence server's answer, which here is always a refusal.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
