// Stand-in for the Play licensing library's Policy (play-licensing is not served): what a licence
// check decides, and the reason code it reports.
package com.google.android.vending.licensing;

public interface Policy {
    /** The reason given when the application is not licensed. */
    int NOT_LICENSED = 0x0231;
}
