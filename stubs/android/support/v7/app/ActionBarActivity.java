/*
 * Stand-in for the Android support library's ActionBarActivity, written for this project from its
 * callers. It is a FragmentActivity whose support action bar is the Activity's own framework
 * ActionBar: setSupportActionBar hands the Toolbar to Activity.setActionBar (the theme must be a
 * framework NoActionBar theme).
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class ActionBarActivity extends FragmentActivity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The Activity's own action bar, or null when it has none. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }

    /** getSupportActionBar() under its obfuscated name. */
    public ActionBar g() {
        return getSupportActionBar();
    }

    /** supportInvalidateOptionsMenu(): the options menu is built again. */
    public void d() {
        invalidateOptionsMenu();
    }
}
