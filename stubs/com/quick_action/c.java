// Stand-in for com.quick_action.c, the ProGuard name of QuickActionMenu (a QuickAction popup library), written
// for this project from its callers: the same popup under its other names (a = addItem / set listener,
// b = show, c() = dismiss, c(int) = setAnimStyle, c.a = ActionItemListener).
package com.quick_action;

import android.content.Context;
import android.view.View;

public class c extends QuickActionMenu {

    /** Told which item was picked: the popup, the item's position and its action id. */
    public interface a {
        void a(c source, int pos, int actionId);
    }

    public c(Context context, int orientation) {
        super(context, orientation);
    }

    public void a(com.quick_action.a item) {
        addItem(item);
    }

    public void a(final a listener) {
        setOnActionItemListener(new ActionItemListener() {
            @Override
            public void onItemSelected(QuickActionMenu source, int pos, int actionId) {
                listener.a(c.this, pos, actionId);
            }
        });
    }

    public void b(View anchor) {
        show(anchor);
    }

    public void c() {
        dismiss();
    }

    public void c(int animStyle) {
        setAnimStyle(animStyle);
    }
}
