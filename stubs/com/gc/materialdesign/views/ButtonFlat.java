// Stand-in for com.gc.materialdesign.views.ButtonFlat (MaterialDesignLibrary), written for this project from
// its callers: a flat (borderless) framework Button whose text view is the button itself.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

public class ButtonFlat extends Button {

    public ButtonFlat(Context context) {
        this(context, null);
    }

    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.borderlessButtonStyle);
    }

    /** The view that shows the label (callers recolor it). */
    public TextView getTextView() {
        return this;
    }
}
