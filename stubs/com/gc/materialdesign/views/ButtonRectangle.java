// Stand-in for com.gc.materialdesign.views.ButtonRectangle (MaterialDesignLibrary), written for this project
// from its callers: a raised framework Button that draws a ripple growing from the touch point at the set speed.
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class ButtonRectangle extends Button {

    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Growth of the ripple's radius per frame, in dp. */
    private float rippleSpeed = 12f;
    private float rippleX, rippleY;
    private float radius = -1;

    public ButtonRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        ripplePaint.setColor(0x40FFFFFF);
    }

    public void setRippleSpeed(float rippleSpeed) {
        this.rippleSpeed = rippleSpeed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isEnabled()) {
            rippleX = event.getX();
            rippleY = event.getY();
            radius = 0;
            invalidate();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (radius < 0) return;
        canvas.drawCircle(rippleX, rippleY, radius, ripplePaint);
        radius += Math.max(1f, rippleSpeed * getResources().getDisplayMetrics().density);
        if (radius > Math.hypot(getWidth(), getHeight())) radius = -1;
        postInvalidateOnAnimation();
    }
}
