// Stand-in for com.quick_action.a, the ProGuard name of QuickActionItem (a QuickAction popup library), written
// for this project from its callers: the same item under its other name.
package com.quick_action;

import android.graphics.drawable.Drawable;

public class a extends QuickActionItem {

    public a(int actionId, String title) {
        super(actionId, title);
    }

    public a(int actionId, Drawable icon) {
        super(actionId, icon);
    }
}
