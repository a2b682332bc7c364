// Stand-in for Google Play services analytics' ExceptionReporter: an uncaught-exception handler
// that describes the exception with its parser, sends it to its tracker as a fatal exception hit
// and hands the exception on to the handler it replaced.
package com.google.android.gms.analytics;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler original;
    private ExceptionParser parser;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler original) {
        this.tracker = tracker;
        this.original = original;
    }

    public void setExceptionParser(ExceptionParser parser) {
        this.parser = parser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String description = parser != null ? parser.getDescription(thread.getName(), throwable)
                : String.valueOf(throwable);
        tracker.send(new HitBuilders.ExceptionBuilder().setDescription(description)
                .setFatal(true).build());
        if (original != null) {
            original.uncaughtException(thread, throwable);
        }
    }
}
