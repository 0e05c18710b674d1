// Stand-in for com.quick_action.QuickActionItem (a QuickAction popup library), written for this project from
// its callers: one entry of a QuickActionMenu, with its action id and a title or an icon.
package com.quick_action;

import android.graphics.drawable.Drawable;

public class QuickActionItem {

    private final int actionId;
    private final String title;
    private final Drawable icon;

    public QuickActionItem(int actionId, String title) {
        this.actionId = actionId;
        this.title = title;
        this.icon = null;
    }

    public QuickActionItem(int actionId, Drawable icon) {
        this.actionId = actionId;
        this.title = null;
        this.icon = icon;
    }

    int getActionId() {
        return actionId;
    }

    String getTitle() {
        return title;
    }

    Drawable getIcon() {
        return icon;
    }
}
