/*
 * Describes an uncaught exception for the analytics library as the thread name followed by the
 * full printed stack trace, which carries the exception's class, message and causes.
 */
package com.calvelix.chess;

import com.google.android.gms.analytics.ExceptionParser;

import java.io.PrintWriter;
import java.io.StringWriter;

/* Include stack trace and message in exception parser */
public class StackTraceExceptionParser implements ExceptionParser {
    @Override
    public String getDescription(String threadName, Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw, true));
        return "Thread: " + threadName + ", Exception: " + sw.getBuffer().toString();
    }
}
