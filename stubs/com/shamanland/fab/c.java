// Stand-in for com.shamanland.fab.c, the ProGuard name of the library's show/hide-on-scroll helper, written for
// this project from its callers: a touch listener for a scrolling view that slides the given view (the
// floating button) out below its parent while the finger moves up, and back in while it moves down. It never
// consumes the touch, so the list still scrolls.
package com.shamanland.fab;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class c implements View.OnTouchListener {

    private final View view;
    private final int touchSlop;
    private boolean tracking;
    private float lastY;
    private boolean hidden;

    public c(View view) {
        this.view = view;
        this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = true;
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The scrolling view may get no DOWN when a child took it.
                if (!tracking) {
                    tracking = true;
                    lastY = event.getY();
                    break;
                }
                float dy = event.getY() - lastY;
                if (dy < -touchSlop) {
                    hide();
                    lastY = event.getY();
                } else if (dy > touchSlop) {
                    show();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
            default:
                break;
        }
        return false;
    }

    private void hide() {
        if (hidden) return;
        hidden = true;
        View parent = (View) view.getParent();
        float distance = parent != null ? parent.getHeight() - view.getTop() : view.getHeight() * 2;
        view.animate().translationY(distance).setDuration(200);
    }

    private void show() {
        if (!hidden) return;
        hidden = false;
        view.animate().translationY(0f).setDuration(200);
    }
}
