// Stand-in for the Play licensing library's AESObfuscator (play-licensing is not served). The
// licence stand-in stores no answers, so there is nothing for it to hide.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
