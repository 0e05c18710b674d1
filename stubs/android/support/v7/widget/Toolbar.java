/*
 * Stand-in for the Android support library's Toolbar, written for this project from its callers:
 * the framework android.widget.Toolbar, so that it can be the Activity's action bar.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** dismissPopupMenus(): closes the overflow menu if it is showing. */
    public void d() {
        dismissPopupMenus();
    }
}
