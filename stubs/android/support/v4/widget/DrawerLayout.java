/*
 * Stand-in for the Android support library's DrawerLayout, written for this project from its
 * callers. A FrameLayout whose drawer is the child laid out with layout_gravity start (or end):
 * the drawer slides in over the dimmed content and out again, a tap on the content closes it, and
 * the DrawerListener is told of each step, of opened and of closed.
 */
package android.support.v4.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    private static final int SCRIM_COLOR = 0x99000000;
    private static final long SLIDE_MILLIS = 250;

    private DrawerListener listener;
    /** How far the drawer is out: 0 closed, 1 open. */
    private float offset;
    /** The state last asked for by openDrawer / closeDrawer. */
    private boolean open;
    private ValueAnimator animator;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public void openDrawer(View drawerView) {
        slideTo(1f);
    }

    public void closeDrawer(View drawerView) {
        slideTo(0f);
    }

    public boolean isDrawerOpen(View drawerView) {
        return open;
    }

    /** openDrawer for the drawer at gravity (this layout holds one drawer). */
    public void openDrawer(int gravity) {
        slideTo(1f);
    }

    public void closeDrawer(int gravity) {
        slideTo(0f);
    }

    public boolean isDrawerOpen(int gravity) {
        return open;
    }

    /** The child laid out at the start or end edge, or null. */
    private View findDrawer() {
        for (int i = 0; i < getChildCount(); i++) {
            if (edgeOf(getChildAt(i)) != 0) return getChildAt(i);
        }
        return null;
    }

    /** Gravity.LEFT or Gravity.RIGHT for a drawer child, 0 for content. */
    private int edgeOf(View child) {
        int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
        if (gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) return 0;
        int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection())
                & Gravity.HORIZONTAL_GRAVITY_MASK;
        return horizontal == Gravity.LEFT || horizontal == Gravity.RIGHT ? horizontal : 0;
    }

    private void slideTo(final float target) {
        open = target > 0f;
        if (animator != null) animator.cancel();
        animator = null;
        if (offset == target) return;
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(SLIDE_MILLIS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset(animation.getAnimatedFraction() >= 1f
                        ? target : (Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setOffset(float value) {
        View drawer = findDrawer();
        float previous = offset;
        offset = value;
        if (drawer == null) return;
        place(drawer);
        invalidate();
        if (listener == null || value == previous) return;
        listener.onDrawerSlide(drawer, value);
        if (value == 1f) listener.onDrawerOpened(drawer);
        if (value == 0f) listener.onDrawerClosed(drawer);
    }

    /** Moves the drawer out by offset of its width and hides it when fully in. */
    private void place(View drawer) {
        int width = drawer.getWidth();
        float hidden = (1f - offset) * width;
        drawer.setTranslationX(edgeOf(drawer) == Gravity.LEFT ? -hidden : hidden);
        drawer.setVisibility(offset > 0f ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View drawer = findDrawer();
        if (drawer != null) place(drawer);
    }

    /** The drawer is drawn last, over the content. */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int drawer = indexOfChild(findDrawer());
        if (drawer < 0) return i;
        if (i == childCount - 1) return drawer;
        return i >= drawer ? i + 1 : i;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (offset > 0f && edgeOf(child) != 0) {
            int alpha = (int) (((SCRIM_COLOR >>> 24) & 0xff) * offset);
            canvas.drawColor((alpha << 24) | (SCRIM_COLOR & 0xffffff));
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    private boolean onContent(MotionEvent ev) {
        View drawer = findDrawer();
        if (drawer == null) return true;
        float x = ev.getX() - drawer.getTranslationX();
        return x < drawer.getLeft() || x >= drawer.getRight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (offset > 0f && ev.getActionMasked() == MotionEvent.ACTION_DOWN && onContent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (offset > 0f) {
            // A tap on the dimmed content closes the drawer.
            if (ev.getActionMasked() == MotionEvent.ACTION_UP && onContent(ev)) closeDrawer(findDrawer());
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
