/*
 * Stand-in for the Android support library's FragmentActivity, written for this project from its
 * callers: an Activity (the app's fragments are all android.app.Fragment).
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
