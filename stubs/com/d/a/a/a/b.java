// Stand-in for com.d.a.a.a.b, the ProGuard name of a ShowcaseView view target, written for this project from
// its callers: names a view of an activity by id, for the showcase overlay (com.d.a.a.j) to highlight.
package com.d.a.a.a;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

public class b {

    private final int viewId;
    private final Activity activity;

    public b(int viewId, Activity activity) {
        this.viewId = viewId;
        this.activity = activity;
    }

    /** The target view's bounds in window coordinates, or null while it is not laid out in the activity. */
    public Rect a() {
        View view = activity.findViewById(viewId);
        if (view == null || !view.isShown() || view.getWidth() == 0) return null;
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
