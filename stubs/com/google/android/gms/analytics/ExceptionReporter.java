/*
 * Stand-in for Google Analytics' ExceptionReporter, written for this project from its callers: an
 * UncaughtExceptionHandler that records an exception hit on its Tracker (kept locally, sent
 * nowhere) and then hands the exception on to the handler it replaced.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler previous;
    private ExceptionParser parser;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler previousHandler,
                             Context context) {
        this.tracker = tracker;
        this.previous = previousHandler;
        this.parser = new StandardExceptionParser(context, null);
    }

    public void setExceptionParser(ExceptionParser parser) {
        this.parser = parser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "exception");
            hit.put("&exd", parser == null ? "UncaughtException"
                    : parser.getDescription(thread == null ? null : thread.getName(), throwable));
            hit.put("&exf", "1");
            tracker.send(hit);
        } finally {
            if (previous != null) previous.uncaughtException(thread, throwable);
        }
    }
}
