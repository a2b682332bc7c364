// Stand-in for Google Play services analytics' ExceptionParser: turns an uncaught exception into
// the description an exception hit carries.
package com.google.android.gms.analytics;

public interface ExceptionParser {
    String getDescription(String threadName, Throwable throwable);
}
