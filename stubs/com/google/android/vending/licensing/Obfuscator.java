// Stand-in for the Play licensing library's Obfuscator (play-licensing is not served): what hides
// a policy's stored licence answers.
package com.google.android.vending.licensing;

public interface Obfuscator {
}
