// Stand-in for com.d.a.a.j, the ProGuard name of ShowcaseView, written for this project from its callers
// (InputFragment's keyboard tour): a RelativeLayout laid over the activity's whole window (a child of the decor
// view) that dims everything but a hole around the target view, shows a title and an OK button that hides it,
// and lets touches inside the hole through to the target so tapping it advances the tour.
package com.d.a.a;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class j extends RelativeLayout {

    /** Builds the overlay and lays it over the activity. */
    public static class a {
        private final Activity activity;
        private final boolean newStyle;
        private CharSequence title;

        public a(Activity activity, boolean newStyle) {
            this.activity = activity;
            this.newStyle = newStyle;
        }

        /** Sets the title. */
        public a a(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Builds the overlay and adds it on top of the activity's decor view. */
        public j a() {
            j view = new j(activity, newStyle);
            view.titleView.setText(title);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }
    }

    private final boolean newStyle;
    private final TextView titleView;
    private final Button button;
    private final Paint backdropPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF hole = new RectF();
    private final int[] ownLocation = new int[2];
    private final float padding;
    private com.d.a.a.a.b target;
    private RectF animateFrom;
    private float fraction = 1f;
    private boolean hasHole;

    private final ViewTreeObserver.OnGlobalLayoutListener relayout = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            invalidate();
        }
    };

    private j(Context context, boolean newStyle) {
        super(context);
        this.newStyle = newStyle;
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        padding = 8 * density;
        int margin = (int) (16 * density);
        backdropPaint.setColor(0xCC000000);
        backdropPaint.setStyle(Paint.Style.FILL);
        ringPaint.setColor(0xFFFFFFFF);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        titleView.setTextColor(0xFFFFFFFF);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(margin, (int) (32 * density), margin, margin);
        addView(titleView, titleParams);

        button = new Button(context);
        button.setText("OK");
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                c();
            }
        });
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(ALIGN_PARENT_BOTTOM);
        buttonParams.addRule(ALIGN_PARENT_RIGHT);
        buttonParams.setMargins(margin, margin, margin, margin);
        addView(button, buttonParams);
    }

    /** Hides the OK button. */
    public void f() {
        button.setVisibility(GONE);
    }

    /** Hides the overlay. */
    public void c() {
        setVisibility(GONE);
    }

    /**
     * Takes the colors from a style: android:colorBackground for the dimmed backdrop, android:textColor for
     * the title and the ring around the hole.
     */
    public void setStyle(int styleRes) {
        // obtainStyledAttributes wants the attribute ids in ascending order.
        TypedArray values = getContext().obtainStyledAttributes(styleRes,
                new int[]{android.R.attr.colorBackground, android.R.attr.textColor});
        backdropPaint.setColor(values.getColor(0, backdropPaint.getColor()));
        int textColor = values.getColor(1, titleView.getCurrentTextColor());
        values.recycle();
        titleView.setTextColor(textColor);
        ringPaint.setColor(textColor);
        invalidate();
    }

    /** Moves the hole to the target, gliding from the old place when animate is set. */
    public void a(com.d.a.a.a.b target, boolean animate) {
        animateFrom = animate && hasHole ? new RectF(hole) : null;
        this.target = target;
        if (animateFrom != null) {
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fraction = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            fraction = 0f;
            animator.start();
        } else {
            fraction = 1f;
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(relayout);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(relayout);
        super.onDetachedFromWindow();
    }

    /** Updates the hole from the target's current place; false when there is none. */
    private boolean updateHole() {
        Rect bounds = target == null ? null : target.a();
        if (bounds == null) {
            hasHole = false;
            return false;
        }
        getLocationInWindow(ownLocation);
        RectF to = new RectF(bounds);
        to.offset(-ownLocation[0], -ownLocation[1]);
        to.inset(-padding, -padding);
        if (animateFrom != null && fraction < 1f) {
            to.set(animateFrom.left + (to.left - animateFrom.left) * fraction,
                    animateFrom.top + (to.top - animateFrom.top) * fraction,
                    animateFrom.right + (to.right - animateFrom.right) * fraction,
                    animateFrom.bottom + (to.bottom - animateFrom.bottom) * fraction);
        }
        hole.set(to);
        hasHole = true;
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (updateHole()) {
            if (newStyle) {
                float radius = (float) Math.hypot(hole.width(), hole.height()) / 2;
                path.addCircle(hole.centerX(), hole.centerY(), radius, Path.Direction.CW);
                canvas.drawPath(path, backdropPaint);
                canvas.drawCircle(hole.centerX(), hole.centerY(), radius, ringPaint);
            } else {
                path.addRect(hole, Path.Direction.CW);
                canvas.drawPath(path, backdropPaint);
                canvas.drawRect(hole, ringPaint);
            }
        } else {
            canvas.drawPath(path, backdropPaint);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A touch that starts inside the hole is left to the views below (the target).
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && updateHole()) {
            boolean inside = newStyle
                    ? Math.hypot(event.getX() - hole.centerX(), event.getY() - hole.centerY())
                            <= Math.hypot(hole.width(), hole.height()) / 2
                    : hole.contains(event.getX(), event.getY());
            if (inside) return false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Everything outside the hole is blocked.
        return true;
    }
}
