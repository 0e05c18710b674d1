/*
 * Hosts the app's main screen, where a toolbar and a navigation drawer swap fragments in one
 * container, and offers static helpers used across the app for unit conversion, screenshots,
 * analytics hits, feedback mail and menu titles. onCreate stores the application context in a
 * static field before anything else, because getAppContext, pxToDp, pxToSp, checkFirstTimeRun and
 * the analytics helpers read it. It then applies saved preferences to static view, animation and
 * translation settings, and on a first run seeds the language from the device locale. All
 * analytics goes through getTracker, which builds the shared tracker on its first call under a
 * class lock and installs an uncaught-exception reporter around it. onResume restarts the activity
 * when a stored flag asks for it, clearing the flag first.
 */
package com.nortario.apps.main;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import io.monsterx.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import com.desarrollodroide.libraryfragmenttransactionextended.FragmentTransactionExtended;
import com.renreno.FavoritesFragment;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import app.base.Notifier;
import app.base.Translations;
import app.base.WorkViewFragment;
import mm.component.DerivativeView;
import mm.component.ExpressionView;
import mm.dispatch.ActionDispatcher;
import mm.dispatch.action.ActionRunner;

public class MainActivity extends ActionBarActivity implements
		OnItemClickListener {

	/**
	 * Static map from tracker type to tracker, shared by every instance; getTracker stores the
	 * tracker it creates under the type of the first request.
	 */
	static HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();
	/**
	 * Once this is non-null, getTracker returns it for every TrackerType without further setup;
	 * before the first getTracker call it is still null.
	 */
	public static Tracker defaultTracker = null;
	/**
	 * Set in onCreate; static helpers that call getAppContext get null until the first onCreate
	 * has run.
	 */
	private static Context appContext;
	private Toolbar toolbar;
	/**
	 * Looked up by id in onCreate; onBackPressed reads it, so it must be set before any back
	 * press.
	 */
	private NavigationDrawerFragment drawerFragment;

	/**
	 * Divides by density, the scale relative to a 160 dpi screen; for example, 300 px at density
	 * 2.0 gives 150 dp. Reads the static application context, so onCreate must have run.
	 */
	public static float pxToDp(float pixel) {
		Resources resources = MainActivity.getAppContext().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = pixel / (metrics.density);
		return dp;
	}

	/**
	 * Like pxToDp, but divides by scaledDensity, which includes the user's font-size setting.
	 */
	public static float pxToSp(float pixel) {
		return pixel / getAppContext().getResources().getDisplayMetrics().scaledDensity;
	}

	/**
	 * densityDpi / 160 is the density factor, so at 480 dpi 10 dp gives 30 px; the int cast
	 * truncates, so 10.5 dp at 240 dpi gives 15.75 and returns 15.
	 */
	public static int dpToPx(float dp, Context context) {
		Resources res = context.getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();

		float px = (metrics.densityDpi / 160f) * dp;

		return (int) px;
	}

	/** dpToPx without the truncation to whole pixels. */
	public static float dpToPxPrecise(float dp, Context context) {
		return (context.getResources().getDisplayMetrics().densityDpi / 160f) * dp;
	}

	/**
	 * Draws the view at its current size into a new ARGB_8888 bitmap; the view must already be
	 * laid out, since Bitmap.createBitmap throws IllegalArgumentException for zero width or
	 * height.
	 */
	public static Bitmap viewToBitmap(View v) {
		Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		v.draw(c);
		return bmp;
	}

	// Google Analytics

	public enum TrackerType {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	/**
	 * Synchronized on the class, so concurrent first calls cannot both create a tracker or both
	 * wrap the exception handler. trackerId only picks the map key; after the first call the same
	 * tracker is returned for any type.
	 */
	synchronized static Tracker getTracker(TrackerType trackerId,
			Context context) {
		if (defaultTracker == null) {
			if (!trackers.containsKey(trackerId)) {
				defaultTracker = GoogleAnalytics.getInstance(
						context)
						.newTracker(R.string.abc_action_bar_home_description);
				trackers.put(trackerId, defaultTracker);
			}
			defaultTracker.c(true);
			// The reporter wraps whatever default handler is in place at this moment and gets its
			// own exception parser before it is installed.
			ExceptionReporter handler = new ExceptionReporter(
					defaultTracker,
					Thread.getDefaultUncaughtExceptionHandler(), context);
			handler.setExceptionParser(new AnalyticsExceptionParser(context, null));
			// The previous default handler is handed to the reporter, so it stays in the chain.
			// initTracker does not wrap the handler again while a reporter is installed.
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		return defaultTracker;
	}

	/**
	 * Returns "" for null or empty input; otherwise it upper-cases only the first character and
	 * leaves the rest as is, so "maker" becomes "Maker" and "iX" becomes "IX".
	 */
	private static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	/**
	 * An animation code of -1 becomes 13. Nothing happens when the container already shows a
	 * fragment with the same simple class name, so picking the current screen again adds no back
	 * stack entry.
	 */
	public static void showFragment(final Fragment currentFragment,
			final Activity activity, int animation) {
		if (animation == -1)
			animation = 13;
		final FragmentManager fragmentManager = activity.getFragmentManager();
		final Fragment oldFragment = fragmentManager
				.findFragmentById(com.mathstudio.math.solver.R.id.container);
		if (oldFragment != null
				&& oldFragment.getClass().getSimpleName()
						.equals(currentFragment.getClass().getSimpleName()))
			return;

		final int finalAnimation = animation;
		// Only code 11 with a fragment already in the container goes through
		// FragmentTransactionExtended, posted 300 ms later on a Handler for the calling thread's
		// looper. Every other code, including 7 from onItemClick and the default 13, does a plain
		// replace added to the back stack.
		if (oldFragment != null
				&& finalAnimation == 11) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					FragmentTransaction ft = fragmentManager
							.beginTransaction().addToBackStack("tag");
					FragmentTransactionExtended frameAnim = new FragmentTransactionExtended(
							activity, ft, oldFragment, currentFragment,
							com.mathstudio.math.solver.R.id.container);
					frameAnim.a(finalAnimation);
					try {
						frameAnim.b();
					} catch (Exception e) {
						// If the extended transaction throws, the plain transaction is committed
						// directly so the screen change still happens, and the failure is logged.
						ft.commitAllowingStateLoss();
						Log.e("Monkey", "MTr");
					}
				}
			}, 300);
		} else
			fragmentManager.beginTransaction().addToBackStack("tag")
					.replace(com.mathstudio.math.solver.R.id.container, currentFragment)
					.commitAllowingStateLoss();

	}

	/**
	 * Opens this package's store listing through a market: URI; NEW_TASK lets a non-activity
	 * context start it. When no app handles the URI, a translated message is shown through
	 * Notifier instead of the exception propagating.
	 */
	public static void openMarket(Context context) {

		Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException anf) {

			Notifier
					.show(
							context,
							Translations
									.translate("Couldn't launch the market"),
							context.getResources().getColor(
									com.mathstudio.math.solver.R.color.myPrimaryColor));
		}
	}

	/**
	 * Passes screenName to the shared app tracker, then sends one hit built by HitBuilders.
	 */
	public static void trackScreen(Context context, String screenName) {
		Tracker tracker = getTracker(
				TrackerType.APP_TRACKER, context);
		tracker.a(screenName);
		tracker.send(new HitBuilders.a().a());
	}

	public static void trackEvent(Context context, String category,
			String action, String label) {
		// The long passed to sendTimedEvent is the launch count plus the solve count from
		// InputFragment, not a time; for example, 12 launches and 30 solves send 42.
		long primaryId = InputFragment.getLaunchCount(context)
				+ InputFragment.getSolveCount(context);
		sendTimedEvent(context, category, action, label, primaryId);
	}

	public static void sendTimedEvent(Context context, String category,
			String action, String label, long millis) {
		// A null context falls back to the application context, so callers without one can still
		// send events once onCreate has run.
		if (context == null) {
			context = getAppContext();
		}
		Tracker tracker = getTracker(
				TrackerType.APP_TRACKER, context);
		tracker.send(new HitBuilders.b().a(category).b(action).c(label)
				.a(millis).a());
	}

	/**
	 * Sets translated titles on ten items found by id. Every id must exist in the given menu,
	 * because findItem returns null for a missing item and setTitle would then throw. Titles
	 * follow the language set at the time of the call.
	 */
	public static void prepareMenu(Menu menu) {
		menu.findItem(com.mathstudio.math.solver.R.id.menu_camera).setTitle(
				Translations.translate("m_Camera"));
		menu.findItem(com.mathstudio.math.solver.R.id.menu_ic_chart).setTitle(
				Translations.translate("m_Graph"));
		menu.findItem(com.mathstudio.math.solver.R.id.menu_ic_add_function).setTitle(
				Translations.translate("m_Add_function"));
		menu.findItem(com.mathstudio.math.solver.R.id.menu_ic_save).setTitle(
				Translations.translate("m_Save"));
		menu.findItem(com.mathstudio.math.solver.R.id.menu_share).setTitle(
				Translations.translate("m_Share"));
		menu.findItem(com.mathstudio.math.solver.R.id.menu_ic_grid).setTitle(
				Translations.translate("m_grid"));
		menu.findItem(com.mathstudio.math.solver.R.id.menu_ic_add_to_favorites).setTitle(
				Translations.translate("m_add_fv"));
		menu.findItem(com.mathstudio.math.solver.R.id.menu_settings).setTitle(
				Translations.translate("m_Settings"));
		menu.findItem(com.mathstudio.math.solver.R.id.menu_send_feedback).setTitle(
				Translations.translate("m_Send_feedback"));
		menu.findItem(com.mathstudio.math.solver.R.id.menu_help).setTitle(Translations.translate("m_Help"));
	}

	/**
	 * Called from onCreate after getTracker. It enables automatic activity reports for the
	 * application and adds an ExceptionReporter only when the current default handler is not
	 * already one.
	 */
	private void initTracker(Tracker tracker) {

		tracker.b(true);

		GoogleAnalytics gaInstance = GoogleAnalytics.getInstance(this);
		gaInstance.enableAutoActivityReports(getApplication());
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionReporter)) {
			Thread.setDefaultUncaughtExceptionHandler(new ExceptionReporter(
					tracker, Thread.getDefaultUncaughtExceptionHandler(),
					appContext));
		}

	}

	/*
	 * this doesn't include the home/up option
	 */

	public static boolean onMenuItemSelected(Activity activity, MenuItem item) {
		// Help and Settings start their activities, and feedback calls sendFeedback with an empty
		// log. Any other id leaves the label empty but still sends the event. Returning false
		// marks the selection as not consumed, so fragments still receive it.
		Intent intent = null;
		String label = "";

		switch (item.getItemId()) {
		case com.mathstudio.math.solver.R.id.menu_help:
			intent = new Intent(activity, Help.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			label = "Help";

			break;
		case com.mathstudio.math.solver.R.id.menu_settings:
			intent = new Intent(activity, Settings.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			label = "Settings";
			break;

		case com.mathstudio.math.solver.R.id.menu_send_feedback:
			MainActivity.sendFeedback(activity, "");
			label = "Send Feedback";
			break;
		}
		// Category and action come from string resources; the label names the chosen item.
		trackEvent(activity, activity.getResources().getString(
				R.style.RtlOverlay_DialogWindowTitle_AppCompat), activity
				.getResources().getString(R.style.Platform_V14_AppCompat),
				label);

		return false;
	}

	/**
	 * Multiplies by scaledDensity, which includes the user's font size, then truncates; with
	 * scaledDensity 3.45, 14 sp gives 48.3 and returns 48.
	 */
	public static int spToPx(float sp, Context context) {
		Resources r = context.getResources();
		float px = sp * r.getDisplayMetrics().scaledDensity;
		return (int) px;
	}

	/**
	 * Builds a mail body from the optional log, Android release, app version and device name,
	 * attaches a screenshot when the context is a FragmentActivity, and opens a chooser. logString
	 * must not be null, since isEmpty is called on it.
	 */
	public static void sendFeedback(Context context, String logString) {
		String body = "";

		// In both cases the body starts with two newlines; a non-empty log follows them with its
		// own trailing newline.
		if (!logString.isEmpty()) {
			body += "\n\n" + logString + "\n";
		} else {
			body += "\n\n";
		}

		body += "Android version: " + Build.VERSION.RELEASE + "\n";
		try {
			// If the package lookup fails, the version line is left out and the rest of the body
			// is still built.
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			body += "MathSolver version: " + pInfo.versionName + "\n";
		} catch (PackageManager.NameNotFoundException e) {

		}
		body += "Device: " + getDeviceName() + "\n";

		Intent sendIntent = new Intent(Intent.ACTION_SEND);

		// Bitmap(s) to attach
		if ((context instanceof FragmentActivity)) {
			// Renders the window's root view, so the image shows the whole screen as it was when
			// feedback was chosen.
			Bitmap bitmap = viewToBitmap(((FragmentActivity) context)
					.getWindow().getDecorView().getRootView());

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// JPEG at quality 100, buffered in memory, then written to a file named by a string
			// resource at the external storage root. The name is the same each time, so each
			// screenshot overwrites the last one.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			String filepath = Environment.getExternalStorageDirectory()
					+ File.separator
					+ context
							.getResources()
							.getString(
									R.style.TextAppearance_AppCompat_Notification_Title)
					+ ".jpg";
			File file = new File(filepath);
			try {
				file.createNewFile();
				FileOutputStream fo = new FileOutputStream(file);
				fo.write(stream.toByteArray());
				fo.close();

				// The attachment is added only after the write succeeds; on IOException the mail
				// goes out without it.
				sendIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.parse("file://" + filepath));
			} catch (IOException e) {

			}

		}
		// The subject suffix is "MM_", then a random 0 to 999, then day, month, year, hour and
		// minute. The random part is not padded, so its digits run straight into the day.
		String date = "MM_" + (int) (Math.random() * 1000)
				+ new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date());

		sendIntent.setType("application/image");
		sendIntent
				.putExtra(
						Intent.EXTRA_EMAIL,
						new String[] { context
								.getString(R.style.RtlOverlay_Widget_AppCompat_Search_DropDown_Icon1) });
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback " + date);
		sendIntent.putExtra(Intent.EXTRA_TEXT, body);

		// The chooser gets NEW_TASK so a non-activity context can launch it.
		Intent showIntent = Intent.createChooser(sendIntent, "Send Feedback:");
		showIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(showIntent);
	}

	/**
	 * Reads a flag that defaults to true from a private preferences file named by a string
	 * resource. With update true on a first run, this call still returns true and stores false, so
	 * later calls return false. onCreate passes false, so it never clears the flag.
	 */
	public static boolean checkFirstTimeRun(boolean update) {
		boolean firstRun = true;
		SharedPreferences preferences = getAppContext()
				.getSharedPreferences(
						getAppContext()
								.getString(
										R.style.TextAppearance_AppCompat_Notification_Title),
						Context.MODE_PRIVATE);
		String MY_FIRST_RUN = "my_first_time";
		if (preferences.getBoolean(MY_FIRST_RUN, true)) {
			if (update)
				preferences.edit().putBoolean(MY_FIRST_RUN, false).apply();
		} else {
			firstRun = false;
		}
		return firstRun;
	}

	public static boolean isDebugEnabled() {
		return false;
	}

	/**
	 * Avoids repeating the maker: manufacturer "maker" with model "maker X1" gives "Maker X1", and
	 * with model "X1" gives "Maker X1". startsWith is case-sensitive, so "Maker X1" with
	 * manufacturer "maker" gives "Maker Maker X1".
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * List preferences are stored as strings and parsed with Integer.parseInt, which throws
	 * NumberFormatException on a non-numeric value. A number outside the handled cases leaves that
	 * static setting as it was.
	 */
	private void applyStoredPreferences() {

		SharedPreferences app_preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Full notation is on only for a stored 0; the default "-1" turns it off.
		DerivativeView.useFullNotation = Integer.parseInt(app_preferences
				.getString(
						getString(R.style.Base_TextAppearance_Widget_AppCompat_Toolbar_Title),
						"-1")) == 0 ? true : false;
		// 0, 1 and 2 pick normal, large and extra large. Any other value keeps the previous
		// mediumFontScale, which is copied into fontScale either way.
		int i = Integer
				.parseInt(app_preferences.getString(
						getString(R.style.Base_Theme_AppCompat), "0"));
		if (i == 0) {
			ExpressionView.mediumFontScale = ExpressionView.FontScale.NORMAL;
		} else if (i == 1) {
			ExpressionView.mediumFontScale = ExpressionView.FontScale.LARGE;
		} else if (i == 2) {
			ExpressionView.mediumFontScale = ExpressionView.FontScale.EXTRA_LARGE;
		}
		ExpressionView.fontScale = ExpressionView.mediumFontScale;

		// The default "3" selects ActionRunner mode NONE; 0, 1 and 2 select LONG, MEDIUM and
		// SHORT.
		i = Integer.parseInt(app_preferences.getString(
				getString(R.style.Base_TextAppearance_Widget_AppCompat_Toolbar_Subtitle),
				"3"));

		if (i == 0) {
			ActionDispatcher.getInstance().transition(
					ActionRunner.Mode.LONG);
		} else if (i == 1) {
			ActionDispatcher.getInstance().transition(
					ActionRunner.Mode.MEDIUM);
		} else if (i == 2) {
			ActionDispatcher.getInstance().transition(
					ActionRunner.Mode.SHORT);
		} else if (i == 3) {
			ActionDispatcher.getInstance().transition(
					ActionRunner.Mode.NONE);
		}

		// Unset (-1) and 0 both mean English. Each index from 1 to 15 maps to one language, though
		// the branches do not test them in order; 16 or more leaves the current language.
		i = Integer.parseInt(app_preferences.getString(
				getString(R.style.Base_Theme_AppCompat_Light), "-1"));
		if (i == 0 || i == -1) {
			Translations.setLanguage(Translations.Language.EN);
		} else if (i == 2) {
			Translations.setLanguage(Translations.Language.ESP);
		} else if (i == 3) {
			Translations.setLanguage(Translations.Language.IT);
		} else if (i == 4) {
			Translations.setLanguage(Translations.Language.FR);
		} else if (i == 8) {
			Translations.setLanguage(Translations.Language.AR);
		} else if (i == 5) {
			Translations.setLanguage(Translations.Language.TR);
		} else if (i == 6) {
			Translations.setLanguage(Translations.Language.SQ);
		} else if (i == 7) {
			Translations.setLanguage(Translations.Language.HR);
		} else if (i == 1) {
			Translations.setLanguage(Translations.Language.DE);
		} else if (i == 9) {
			Translations.setLanguage(Translations.Language.PT);
		} else if (i == 10) {
			Translations.setLanguage(Translations.Language.AZ);
		} else if (i == 11) {
			Translations.setLanguage(Translations.Language.RU);
		} else if (i == 12) {
			Translations.setLanguage(Translations.Language.FA);
		} else if (i == 13) {
			Translations.setLanguage(Translations.Language.JA);
		} else if (i == 14) {
			Translations.setLanguage(Translations.Language.ZH_CN);
		} else if (i == 15) {
			Translations.setLanguage(Translations.Language.UK);
		}
		/*
		 * when enabled, Chinese locales are switched to zh_cn
		 */
		if (isDebugEnabled()) {
			if (Locale.getDefault().getLanguage().equals("zh")) {
				Translations.setLanguage(Translations.Language.ZH_CN);
				app_preferences
						.edit()
						.putString(
								getString(R.style.Base_Theme_AppCompat_Light),
								"14").apply();
			}

		}

	}

	/**
	 * Runs only when checkFirstTimeRun reports a first run. setDefaultValues with readAgain false
	 * applies XML defaults only if they were never applied. For the fourteen device languages
	 * listed, it sets Translations and stores the index that applyStoredPreferences reads on later
	 * launches; any other locale leaves the preference unchanged.
	 */
	private void applyLanguageDefaults() {
		/*
		 * set application language the first time the app is run
		 */
		PreferenceManager.setDefaultValues(this, R.string.abc_action_bar_home_description_format,
				false);
		SharedPreferences appPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		String currentLanguage = Locale.getDefault().getLanguage();
		if (currentLanguage.equals("es")) {

			Translations.setLanguage(Translations.Language.ESP);
			appPreferences
					.edit()
					.putString(getString(R.style.Base_Theme_AppCompat_Light),
							"2").apply();

		} else if (currentLanguage.equals("it")) {
			Translations.setLanguage(Translations.Language.IT);
			appPreferences
					.edit()
					.putString(getString(R.style.Base_Theme_AppCompat_Light),
							"3").apply();

		} else if (currentLanguage.equals("sq")) {
			Translations.setLanguage(Translations.Language.SQ);
			appPreferences
					.edit()
					.putString(getString(R.style.Base_Theme_AppCompat_Light),
							"6").apply();
		} else if (currentLanguage.equals("tr")) {
			Translations.setLanguage(Translations.Language.TR);
			appPreferences
					.edit()
					.putString(getString(R.style.Base_Theme_AppCompat_Light),
							"5").apply();
		} else if (currentLanguage.equals("fr")) {
			Translations.setLanguage(Translations.Language.FR);
			appPreferences
					.edit()
					.putString(getString(R.style.Base_Theme_AppCompat_Light),
							"4").apply();
		} else if (currentLanguage.equals("pt")) {
			Translations.setLanguage(Translations.Language.PT);
			appPreferences
					.edit()
					.putString(getString(R.style.Base_Theme_AppCompat_Light),
							"9").apply();
		} else if (currentLanguage.equals("de")) {
			Translations.setLanguage(Translations.Language.DE);
			appPreferences
					.edit()
					.putString(getString(R.style.Base_Theme_AppCompat_Light),
							"1").apply();
		} else if (currentLanguage.equals("ru")) {
			Translations.setLanguage(Translations.Language.RU);
			appPreferences
					.edit()
					.putString(getString(R.style.Base_Theme_AppCompat_Light),
							"11").apply();
		} else if (currentLanguage.equals("az")) {
			Translations.setLanguage(Translations.Language.AZ);
			appPreferences
					.edit()
					.putString(getString(R.style.Base_Theme_AppCompat_Light),
							"10").apply();
		} else if (currentLanguage.equals("fa")) {
			Translations.setLanguage(Translations.Language.FA);
			appPreferences
					.edit()
					.putString(getString(R.style.Base_Theme_AppCompat_Light),
							"12").apply();
		} else if (currentLanguage.equals("ja")) {
			Translations.setLanguage(Translations.Language.JA);
			appPreferences
					.edit()
					.putString(getString(R.style.Base_Theme_AppCompat_Light),
							"13").apply();
		} else if (currentLanguage.equals("zh")) {
			Translations.setLanguage(Translations.Language.ZH_CN);
			appPreferences
					.edit()
					.putString(getString(R.style.Base_Theme_AppCompat_Light),
							"14").apply();
		} else if (currentLanguage.equals("hr")) {
			Translations.setLanguage(Translations.Language.HR);
			appPreferences
					.edit()
					.putString(getString(R.style.Base_Theme_AppCompat_Light),
							"7").apply();
		} else if (currentLanguage.equals("uk")) {
			Translations.setLanguage(Translations.Language.UK);
			appPreferences
					.edit()
					.putString(getString(R.style.Base_Theme_AppCompat_Light),
							"15").apply();
		}
	}

	/**
	 * onCreate uses the result to turn on large expression fonts when the diagonal is at least 7
	 * inches.
	 */
	private boolean isLargeScreen() {
		boolean isLargeScreen = false;
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// Both divisions are floating-point divisions, so width and height keep fractional inches
		// before squaring. At 1080x1920 px and 480 dpi that gives 2.25 and 4, sqrt(5.06 + 16) ≈
		// 4.59, which is below the 7 inch threshold.
		double x = Math.pow((double) dm.widthPixels / dm.densityDpi, 2);
		double y = Math.pow((double) dm.heightPixels / dm.densityDpi, 2);
		if (Math.sqrt(x + y) >= 7) {
			isLargeScreen = true;
		}
		return isLargeScreen;
	}

	/**
	 * The 1 ms post lets the current callback, such as onResume, return before the restart. Before
	 * Honeycomb it finishes and restarts with the same intent; from Honeycomb on it uses recreate.
	 */
	private void restartActivity() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
					finish();
					startActivity(getIntent());
				} else {
					recreate();
				}
			}
		}, 1);

	}

	@Override
	public void onItemClick(int position) {
		// Positions 0 to 4 pick fragments, and position 5 opens the donations activity and returns
		// without changing the screen. Any other position falls back to InputFragment. Code 7
		// gives a plain replace, and invalidateOptionsMenu rebuilds the menu for the new screen.
		Fragment currentFragment = null;

		switch (position) {
		case 0:
			currentFragment = new InputFragment();
			break;
		case 1:
			currentFragment = WorkViewFragment
					.getOrCreate(this);
			break;
		case 2:
			currentFragment = GraphFragment.getInstance();
			break;
		case 3:
			currentFragment = new ProblemGeneratorFragment();

			break;
		case 4:
			currentFragment = new FavoritesFragment();
			break;
		case 5:
			startActivity(new Intent(appContext, DonationsActivity.class));
			return;
		}

		/* use default fragment when everything fails */
		if (currentFragment == null) {
			currentFragment = new InputFragment();
		}
		MainActivity.showFragment(currentFragment, this, 7);
		this.invalidateOptionsMenu();
	}

	@Override
	public void onBackPressed() {
		// An open drawer is closed, and back handling then continues. With no back stack entries
		// the default behaviour runs; with exactly one, the activity finishes.
		if (drawerFragment.isDrawerOpen()) {
			drawerFragment.closeDrawer();
		}
		int entryCount = getFragmentManager().getBackStackEntryCount();
		if (entryCount == 0) {
			super.onBackPressed();
		} else {
			if (entryCount == 1) {
				finish();
			}
			getFragmentManager().popBackStack();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come first, because checkFirstTimeRun and the tracker setup below read the static
		// context through getAppContext.
		appContext = getApplicationContext();
		applyStoredPreferences();

		// Passing false only reads the flag and leaves it set.
		boolean ft = checkFirstTimeRun(false);
		if (ft) {
			applyLanguageDefaults();
		}

		setContentView(io.monsterx.template.R.layout.com_facebook_device_auth_dialog_fragment);
		toolbar = (Toolbar) findViewById(com.mathstudio.math.solver.R.id.toolbar_actionbar);

		setSupportActionBar(toolbar);

		getSupportActionBar().a(true);

		drawerFragment = (NavigationDrawerFragment) getFragmentManager()
				.findFragmentById(com.mathstudio.math.solver.R.id.fragment_drawer);
		drawerFragment.setUp(com.mathstudio.math.solver.R.id.fragment_drawer,
				(DrawerLayout) findViewById(com.mathstudio.math.solver.R.id.drawer), toolbar);
		drawerFragment.closeDrawer();

		// When the launch intent carries extras, the input screen is shown directly, and the
		// typeface, tracker and large-font setup are skipped.
		if (getIntent().getExtras() != null) {
			onItemClick(0);
		} else {

			TypefaceOverride.setTypefaceFromAsset(this, "MONOSPACE",
					"Roboto-Regular.ttf");

			Tracker t = getTracker(
					MainActivity.TrackerType.APP_TRACKER,
					getAppContext());
			initTracker(t);
			if (isLargeScreen()) {
				ExpressionView.useLargeFont = true;
			}

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(com.mathstudio.math.solver.R.menu.main, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return MainActivity.onMenuItemSelected(this, item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag lives in InputFragment's preferences. It is cleared with a synchronous commit
		// before the restart, so the recreated activity reads false and does not restart again.
		if (InputFragment.getPreferences(getApplicationContext()).getBoolean(
				getString(R.style.Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Small), false)) {
			InputFragment
					.getPreferences(getApplicationContext())
					.edit()
					.putBoolean(
							getString(R.style.Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Small),
							false).commit();
			restartActivity();
		}
	}

}
