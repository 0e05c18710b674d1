/*
 * Stand-in for Google Analytics' StandardExceptionParser, written for this project from its
 * callers. The description names the root cause's class, the first stack frame in the app's own
 * packages (or the first frame) and the thread: "Cause (@Class:method:line) {thread}".
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;
import java.util.TreeSet;

public class StandardExceptionParser implements ExceptionParser {
    private final TreeSet<String> packages = new TreeSet<>();

    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
        if (context != null) packages.add(context.getPackageName());
        if (additionalPackages != null) packages.addAll(additionalPackages);
    }

    @Override
    public String getDescription(String threadName, Throwable t) {
        Throwable cause = t;
        while (cause.getCause() != null && cause.getCause() != cause) cause = cause.getCause();
        StackTraceElement[] trace = cause.getStackTrace();
        StackTraceElement best = trace.length > 0 ? trace[0] : null;
        for (StackTraceElement element : trace) {
            if (inPackages(element.getClassName())) {
                best = element;
                break;
            }
        }
        return getDescription(cause, best, threadName);
    }

    private boolean inPackages(String className) {
        for (String name : packages) {
            if (className.startsWith(name + ".")) return true;
        }
        return false;
    }

    protected String getDescription(Throwable t, StackTraceElement element, String threadName) {
        StringBuilder description = new StringBuilder(t.getClass().getSimpleName());
        if (element != null) {
            String className = element.getClassName();
            description.append(" (@").append(className.substring(className.lastIndexOf('.') + 1))
                    .append(':').append(element.getMethodName())
                    .append(':').append(element.getLineNumber()).append(')');
        }
        if (threadName != null) description.append(" {").append(threadName).append('}');
        return description.toString();
    }
}
