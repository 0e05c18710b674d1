/*
 * Stand-in for the Android support library's ActionBar, written for this project from its callers:
 * a small wrapper that hands each call on to the Activity's framework android.app.ActionBar.
 */
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** setTitle(CharSequence). */
    public void a(CharSequence title) {
        bar.setTitle(title);
    }

    /** setDisplayHomeAsUpEnabled(boolean). */
    public void a(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }
}
