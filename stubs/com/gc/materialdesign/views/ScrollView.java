// Stand-in for com.gc.materialdesign.views.ScrollView (MaterialDesignLibrary), written for this project from
// its callers: the framework's vertical ScrollView under the library's name.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

public class ScrollView extends android.widget.ScrollView {

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
