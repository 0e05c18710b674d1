// Stand-in for com.fortysevendeg.swipelistview.SwipeListView, written for this project from its callers: a
// framework ListView whose rows can be dragged sideways; a row let go past half its width (or flung) slides
// out and is reported to the listener as dismissed, else it slides back.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Drags a touched row sideways once the finger passes the touch slop and moves more across than up
 * or down, then on release slides it out or back and reports each stage to the listener. It slides
 * out when moved past half its width, or when flung faster than eight times the system minimum
 * fling speed in the drag's direction. Every swipe here dismisses the whole row, unlike the
 * library's SwipeListView, which by default swipes a front view aside to reveal a back view and
 * dismisses only when set up to.
 */
public class SwipeListView extends ListView {

    /** The action told to the listener when a swipe starts: the row is dismissed. */
    private static final int ACTION_DISMISS = 1;
    private static final long ANIMATION_TIME = 200;

    private final int touchSlop;
    private final int minFlingVelocity;
    private a listener = new a();
    private VelocityTracker velocityTracker;
    private float downX, downY;
    private int downPosition = INVALID_POSITION;
    private View downView;
    private boolean swiping;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
    }

    public void setSwipeListViewListener(a listener) {
        this.listener = listener != null ? listener : new a();
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        listener.a(position - getHeaderViewsCount());
        return super.performItemClick(view, position, id);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                swiping = false;
                downPosition = pointToPosition((int) downX, (int) downY);
                downView = downPosition == INVALID_POSITION ? null : getChildAt(downPosition - getFirstVisiblePosition());
                if (velocityTracker != null) velocityTracker.recycle();
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker != null) velocityTracker.addMovement(event);
                if (startSwipe(event)) return true;
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker != null) velocityTracker.addMovement(event);
        int action = event.getActionMasked();
        if (!swiping && action == MotionEvent.ACTION_MOVE) startSwipe(event);
        if (!swiping) return super.onTouchEvent(event);

        float dx = event.getX() - downX;
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                downView.setTranslationX(dx);
                downView.setAlpha(Math.max(0f, 1f - Math.abs(dx) / downView.getWidth()));
                listener.a(downPosition - getHeaderViewsCount(), dx);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean dismiss = false;
                if (action == MotionEvent.ACTION_UP) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocityX = velocityTracker.getXVelocity();
                    dismiss = Math.abs(dx) > downView.getWidth() / 2
                            || (Math.abs(velocityX) > minFlingVelocity && (velocityX > 0) == (dx > 0));
                }
                finishSwipe(downView, downPosition - getHeaderViewsCount(), dx > 0, dismiss);
                swiping = false;
                downView = null;
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
            default:
                return true;
        }
    }

    /** Starts a swipe when the finger has moved sideways more than up or down; true when it did. */
    private boolean startSwipe(MotionEvent event) {
        if (swiping || downView == null) return swiping;
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            swiping = true;
            requestDisallowInterceptTouchEvent(true);
            // Rows and the list drop the press they started on.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            downView.dispatchTouchEvent(cancel);
            cancel.recycle();
            listener.a(downPosition - getHeaderViewsCount(), ACTION_DISMISS, dx > 0);
        }
        return swiping;
    }

    private void finishSwipe(final View view, final int position, final boolean right, final boolean dismiss) {
        if (dismiss) {
            view.animate().translationX(right ? view.getWidth() : -view.getWidth()).alpha(0f)
                    .setDuration(ANIMATION_TIME).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            listener.a(position, right);
                            listener.a(new int[]{position});
                            listener.a();
                            // The row view is reused for another item.
                            view.setTranslationX(0f);
                            view.setAlpha(1f);
                        }
                    });
        } else {
            listener.c(position, right);
            view.animate().translationX(0f).alpha(1f).setDuration(ANIMATION_TIME).withEndAction(new Runnable() {
                @Override
                public void run() {
                    listener.b(position, right);
                }
            });
        }
    }
}
