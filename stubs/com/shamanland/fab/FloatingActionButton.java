// Stand-in for com.shamanland.fab.FloatingActionButton, written for this project from its callers: a
// framework ImageButton drawn as a raised round button in the theme's accent color (unless the layout or its
// style gives it a background of its own).
package com.shamanland.fab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray given = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.background});
        boolean hasBackground = given.hasValue(0);
        given.recycle();
        if (!hasBackground) {
            int color = 0xFFFF4081;
            TypedValue accent = new TypedValue();
            if (Build.VERSION.SDK_INT >= 21
                    && context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                    && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                color = accent.data;
            }
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            setBackgroundDrawable(circle);
        }
        if (Build.VERSION.SDK_INT >= 21 && getElevation() == 0) {
            setElevation(6 * getResources().getDisplayMetrics().density);
        }
    }
}
