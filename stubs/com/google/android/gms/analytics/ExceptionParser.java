/*
 * Stand-in for Google Analytics' ExceptionParser, written for this project from its callers: turns
 * an uncaught exception into the description an exception hit carries.
 */
package com.google.android.gms.analytics;

public interface ExceptionParser {
    String getDescription(String threadName, Throwable t);
}
