/*
 * Makes the crash descriptions sent through the analytics library's exception parser also carry
 * the text of StepSolver.root when one is set. Both getDescription overloads first build the
 * library's own description, then append that text unless it is already in it. Each description
 * therefore gets the extra text at most once.
 */
package com.nortario.apps.main;

import android.content.Context;

import com.google.android.gms.analytics.StandardExceptionParser;

import java.util.Collection;

import app.solver.StepSolver;

public class AnalyticsExceptionParser extends StandardExceptionParser {
    public AnalyticsExceptionParser(Context context, Collection<String> defaultPackages) {
        super(context, defaultPackages);
    }

    /**
     * Gives an empty string while StepSolver.root is null, so callers never need a null check.
     */
    private String getExtraInfo(){
        String extra = "";
        if (StepSolver.root != null) {
            extra = StepSolver.root.toString();
        }

        return extra;
    }

    @Override
    public String getDescription(String threadName, Throwable t) {
        String desc = super.getDescription(threadName, t);

        String extra = getExtraInfo();
        // An empty extra is always contained, so with no root nothing is appended. A root whose
        // text already appears in desc is not appended a second time.
        if (!desc.contains(extra)) {
            desc += extra;
        }

        return desc;
    }

    @Override
    protected String getDescription(Throwable t, StackTraceElement element, String threadName) {
        String desc = super.getDescription(t, element, threadName);

        String extra = getExtraInfo();
        if (!desc.contains(extra)) {
            desc += extra;
        }

        return desc;
    }
}
