/*
 * Drives the app through Robolectric as a user would. Key presses fill the editor, and Solve runs
 * a worker whose progress dialog the helpers wait out. The chooser and the worksheet are then read
 * back as strings. Each test starts from a fresh process through the @Before hook, and start must
 * run before any other helper, because it stores the speed preference and launches the activity
 * they all use. row and rows turn the worksheet list into "text | expression" strings, with
 * "[actions]" for the closing action row, and most assertions compare those strings. Reflection
 * reads static fields such as the tracker and the graph screen's expression.
 */
package app.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;
import com.gc.materialdesign.b.b;
import com.mathstudio.math.solver.R;
import com.nortario.apps.main.GraphFragment;
import com.nortario.apps.main.InputFragment;
import com.nortario.apps.main.MainActivity;
import com.nortario.apps.main.Settings;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import mm.component.ExpressionView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class SolveWorksheetTest {
    /**
     * Set by start; every helper that presses keys or reads the screen needs it.
     */
    private MainActivity activity;

    /**
     * Reads a declared field by reflection; passing null as the object reads a static field, as
     * hits and the graph check do.
     */
    private static Object field(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** A new process starts without the screens' singletons (editor layout, worksheet, step player). */
    @Before
    public void freshProcess() throws Exception {
        Screens.freshProcess();
    }

    /** Starts the app as a returning user (no tour), with the given animation speed setting ("3" = none). */
    private void start(String speed) {
        Screens.returningUser();
        Context app = RuntimeEnvironment.getApplication();
        // The speed is stored under the preference key before the activity starts; commit writes
        // it synchronously, so the screens already read the new value.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.style.Base_TextAppearance_Widget_AppCompat_Toolbar_Subtitle), speed).commit();
        activity = Screens.start();
        // The user taps inside the editor's square, which gives its pane the focus the keys type into.
        LinearLayout editor = (LinearLayout) activity.findViewById(R.id.editor);
        // requestFocus returns false if the pane can't take focus, and asserting it stops the test
        // here rather than at a later key press that types nowhere.
        assertTrue(((ExpressionView) editor.getChildAt(0)).getFirstStatementPane().requestFocus());
    }


    /** Presses Solve and lets the SolveTask's worker finish and its result reach the screen. */
    private void solve() throws InterruptedException {
        Screens.press(activity, R.id.button_solve);
        awaitSolved();
    }

    private void awaitSolved() throws InterruptedException {
        // Done once the latest dialog is no longer a progress dialog, as when an info or error
        // dialog has replaced it, or once the progress dialog is dismissed.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 times at 50 ms, about 15 seconds of real time, idling the main looper
        // each round so that results the worker posts there get delivered.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a condition that never held fails with "timed out"
        // instead of passing silently.
        assertTrue("timed out", done.getAsBoolean());
        Screens.settle();
    }

    private Fragment screen() {
        return Screens.current(activity);
    }

    private View view(int id) {
        // Searches only the current fragment's view, so after navigation an id from an earlier
        // screen is not found.
        return screen().getView().findViewById(id);
    }

    private void typeLinearEquation() {
        // Keys for 2x - 3 = 2, the equation the linear tests expect as the worksheet's first row.
        Screens.press(activity, R.id.button_nr2, R.id.button_var_x, R.id.button_k_minus, R.id.button_nr3, R.id.button_equal, R.id.button_nr2);
    }

    /** Solves 2x-3=2 and opens its worksheet through the chooser's Show steps. */
    private void openLinearWorksheet() throws Exception {
        start("3");
        typeLinearEquation();
        solve();
        showSteps();
    }

    private void showSteps() {
        // Accept in the chooser opens the worksheet for the checked way; idling runs the posted
        // screen change before any rows are read.
        assertTrue(view(R.id.oc_button_accept_radio).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewGroup list() {
        return (ViewGroup) activity.findViewById(R.id.content_recyclerview);
    }

    /** A worksheet row as the user reads it: its text, then " | " and its rendered expression. */
    private String row(int i) {
        ViewGroup row = (ViewGroup) list().getChildAt(i);
        // The action row is recognised by its leading rating bar, not by its text.
        if (row.getChildAt(0) instanceof RatingBar) return "[actions]";
        TextView text = (TextView) row.findViewById(R.id.worksheet_item_text);
        View last = row.getChildAt(row.getChildCount() - 1);
        String s = text == null ? "" : text.getText().toString();
        // A row with text and no expression yields just the text, and a row with an expression and
        // no text yields just the expression, as in "2x = 5"; a row with both gives "Subtract … |
        // 2x - 3 + 3 = 2 + 3".
        return last instanceof ExpressionView ? (s.isEmpty() ? "" : s + " | ") + last : s;
    }

    private List<String> rows() {
        List<String> out = new ArrayList<>();
        // Reads only the children the list holds at that moment, so collapsed steps and steps not
        // yet played are absent.
        for (int i = 0; i < list().getChildCount(); i++) out.add(row(i));
        return out;
    }

    private int indexOf(String start) {
        List<String> rows = rows();
        // Finds the first row that starts with the given text; with no match the scan runs past
        // the end and get throws.
        int i = 0;
        while (!rows.get(i).startsWith(start)) i++;
        return i;
    }

    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts a view shows, in order. */
    private static String texts(View v) {
        // Buttons and radio buttons are TextViews too, so their labels join the sequence, giving
        // strings such as "Cancel;Accept;".
        if (v instanceof TextView) return ((TextView) v).getText() + ";";
        String s = "";
        // Depth-first over children in order; a view that is neither a TextView nor a ViewGroup
        // adds nothing.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    private static List<Map<String, String>> hits() throws Exception {
        // Takes the tracker from MainActivity's static field and returns its recorded hits, each a
        // map keyed by fields such as "&ec", "&ea", "&el" and "&ev".
        return ((com.google.android.gms.analytics.Tracker) field(MainActivity.class, null, "defaultTracker")).getHits();
    }

    // Solve with one variable, the single answer in the chooser, the worksheet played at once.
    @Test
    public void solvesLinearEquationStepByStep() throws Exception {
        start("3");
        typeLinearEquation();
        Screens.press(activity, R.id.button_solve);
        // The progress dialog shows while the worker runs, and awaitSolved then waits for it to
        // close.
        assertTrue(dialog() instanceof ProgressDialog);
        awaitSolved();
        assertFalse(dialog().isShowing());
        assertTrue(screen() instanceof OperationChooserFragment);
        // 2x - 3 = 2 becomes 2x = 5 and then x = 5/2.
        assertEquals("x = (5)/(2)", view(R.id.oc_result).toString());
        showSteps();
        assertTrue(screen() instanceof WorkViewFragment);
        List<String> rows = rows();
        assertEquals("2x - 3 = 2", rows.get(0));
        assertEquals("2x = 5", rows.get(1));
        // Only the ending is checked, so any leading text in this row may vary.
        assertTrue(rows.get(2), rows.get(2).endsWith("Therefore move the term -3 to the other side of the equation 2x-3 = 2"));
        assertEquals("Subtract -3 from both sides of the equation | 2x - 3 + 3 = 2 + 3", rows.get(3));
        assertEquals("Simplify 2x-3+3 = 2+3", rows.get(4));
        // The result x = (5)/(2) at row 7 comes before the division step at row 9 that produced
        // it, just as 2x = 5 at row 1 comes before its subtraction step at row 3.
        assertEquals("x = (5)/(2)", rows.get(7));
        assertEquals("Divide both sides of the equation 2x = 5 by 2 | (2x)/(2) = (5)/(2)", rows.get(9));
        assertEquals("[actions]", rows.get(rows.size() - 1));
        // The floating button is visible once the worksheet has played.
        assertEquals(View.VISIBLE, view(R.id.wv_fab).getVisibility());
    }

    // A row with sub-steps collapses (badge with the number of hidden steps) and expands again.
    @Test
    public void rowWithSubStepsCollapsesAndExpands() throws Exception {
        openLinearWorksheet();
        // The row count before the click is the baseline that the collapse and the expand are
        // measured against.
        int before = list().getChildCount();
        int i = indexOf("Whatever is done");
        View row = list().getChildAt(i);
        assertTrue(row.performClick());
        Screens.settle();
        // Collapsing removes four rows while the badge reports 2, and the row after the clicked
        // one becomes the result x = (5)/(2).
        assertEquals(before - 4, list().getChildCount());
        assertEquals("x = (5)/(2)", row(i + 1));
        TextView badge = (TextView) list().getChildAt(i).findViewById(R.id.worksheet_item_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        // A second click restores the same row count and hides the badge again.
        assertTrue(list().getChildAt(i).performClick());
        Screens.settle();
        assertEquals(before, list().getChildCount());
        assertEquals("Subtract -3 from both sides of the equation | 2x - 3 + 3 = 2 + 3", row(i + 1));
        assertEquals(View.GONE, list().getChildAt(i).findViewById(R.id.worksheet_item_count).getVisibility());
    }

    // Several letters bring the radio dialog (with "none"); no rule for the choice gives the message.
    @Test
    public void severalLettersAskWhichToSolveFor() throws Exception {
        start("3");
        // Keys for x + y = 3; with two letters present, Solve first opens the choice dialog.
        Screens.press(activity, R.id.button_var_x, R.id.button_k_plus, R.id.button_var_y, R.id.button_equal, R.id.button_nr3);
        Screens.press(activity, R.id.button_solve);
        b choice = (b) dialog();
        // The list shows none before the letters, followed by Cancel and Accept.
        assertEquals("Choose the variable to solve for;none;x;y;Cancel;Accept;", texts(choice.getWindow().getDecorView()));
        // Id 1 is checked by default; checking 2 leads to the answer solved for y.
        assertEquals(1, choice.b().getCheckedRadioButtonId());
        choice.b().check(2);
        choice.a().performClick();
        awaitSolved();
        assertFalse(choice.isShowing());
        assertEquals("y = -x + 3", view(R.id.oc_result).toString());
        // Cancel in the chooser returns to the input screen with the typed equation kept, which
        // the second Solve below relies on.
        view(R.id.oc_button_cancel_radio).performClick();
        Screens.settle();
        assertTrue(screen() instanceof InputFragment);

        Screens.press(activity, R.id.button_solve);
        choice = (b) dialog();
        // Checking 0 leaves no rule to apply, so the input screen stays and the info dialog
        // appears.
        choice.b().check(0);
        choice.a().performClick();
        awaitSolved();
        assertTrue(screen() instanceof InputFragment);
        assertEquals("Info;MathSolver cannot do anything with that input.;OK;", texts(dialog().getWindow().getDecorView()));
    }

    // An empty editor is refused; a lone letter has nothing to solve; numbers are simplified.
    @Test
    public void emptyInputLoneLetterAndNumbers() throws Exception {
        start("3");
        // With an empty editor, Solve shows the error without starting a solve, so no wait is
        // needed.
        Screens.press(activity, R.id.button_solve);
        assertEquals("Error;Enter a math expression before solving;OK;", texts(dialog().getWindow().getDecorView()));
        assertTrue(screen() instanceof InputFragment);
        dialog().dismiss();
        // A lone x goes through the solve but has nothing to do, which ends in the info dialog.
        Screens.press(activity, R.id.button_var_x);
        solve();
        assertEquals("Info;MathSolver cannot do anything with that input.;OK;", texts(dialog().getWindow().getDecorView()));
        dialog().dismiss();
        // Clear removes the x, and the first row below shows that these keys enter 2⋅3 + 4.
        Screens.press(activity, R.id.inputeditor_clear, R.id.button_nr2, R.id.button73, R.id.button_nr3, R.id.button_k_plus, R.id.button_nr4);
        solve();
        assertEquals("10", view(R.id.oc_result).toString());
        showSteps();
        // Each result row is followed by the step that produced it: 6 + 4 by Multiply 2 and 3,
        // then 10 by Add together 6 and 4.
        assertEquals(Arrays.asList("2⋅3 + 4", "6 + 4", "Multiply 2 and 3", "10", "Add together 6 and 4", "[actions]"), rows());
    }

    // Simplify and Factor differ: two ways offered, Cancel returns, the chosen one is shown.
    @Test
    public void chooserOffersSimplifyOrFactor() throws Exception {
        start("3");
        // Keys for the quadratic shown as x^(2) - 5x + 6; its factored form differs from its
        // simplified form, so the chooser offers two ways.
        Screens.press(activity, R.id.button_var_x, R.id.button73, R.id.button_var_x, R.id.button_k_minus, R.id.button_nr5, R.id.button_var_x,
                R.id.button_k_plus, R.id.button_nr6);
        solve();
        assertEquals("Solution 1 x^(2) - 5x + 6", solution(0));
        assertEquals("Solution 2 (x - 2)(x - 3)", solution(1));
        // Cancel leaves the chooser, and solving again re-runs the same input.
        view(R.id.oc_button_cancel_radio).performClick();
        Screens.settle();
        assertTrue(screen() instanceof InputFragment);

        solve();
        RadioButton first = radio(0), second = radio(1);
        // The first way is checked by default; clicking the second unchecks it, so only one way is
        // chosen at a time.
        assertTrue(first.isChecked());
        assertTrue(second.performClick());
        assertFalse(first.isChecked());
        showSteps();
        List<String> rows = rows();
        // With Factor chosen, row 1 holds the unfactored form and row 3 the product, followed by
        // its Factor out step.
        assertEquals("x^(2) - 5x + 6", rows.get(1));
        assertEquals("(x - 2)(x - 3)", rows.get(3));
        assertEquals("Factor out (x-2)(x-3) from x^2-5x+6", rows.get(4));
    }

    /** Row i of the chooser's table: its radio button, then the way's title and result. */
    private ViewGroup chooserRow(int i) {
        // Descends through three first children below the radio parent to reach the table whose
        // children are the rows; radio and solution both depend on this nesting.
        ViewGroup table = (ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) view(R.id.oc_radio_buttons_parent)).getChildAt(0)).getChildAt(0)).getChildAt(0);
        return (ViewGroup) table.getChildAt(i);
    }

    private RadioButton radio(int i) {
        return (RadioButton) chooserRow(i).getChildAt(0);
    }

    private String solution(int i) {
        ViewGroup way = (ViewGroup) chooserRow(i).getChildAt(1);
        // The title is trimmed and joined by one space to the expression view's toString, giving
        // "Solution 1 x^(2) - 5x + 6".
        return ((TextView) ((ViewGroup) way.getChildAt(0)).getChildAt(0)).getText().toString().trim() + " " + way.getChildAt(1);
    }

    // The candidates are checked against the original equation; the extraneous one is rejected.
    @Test
    public void checkRejectsExtraneousSolution() throws Exception {
        start("3");
        // Keys for root(2,x + 2) = x; next leaves the root before the equals sign is typed.
        Screens.press(activity, R.id.button_sqrt, R.id.button_var_x, R.id.button_k_plus, R.id.button_nr2, R.id.button_next, R.id.button_equal, R.id.button_var_x);
        solve();
        // Squaring gives x + 2 = x², so x² - x - 2 = (x - 2)(x + 1) = 0, with candidates 2 and -1.
        assertEquals("x = 2 or x = -1", view(R.id.oc_result).toString());
        showSteps();
        List<String> rows = rows();
        assertEquals("root(2,x + 2) = x", rows.get(0));
        // Each part of "x - 2 = 0 or x + 1 = 0" is solved once, its step shown with its result.
        assertEquals(1, Collections.frequency(rows, "Subtract -2 from both sides of the equation | x - 2 + 2 = 0 + 2"));
        assertEquals(1, Collections.frequency(rows, "Subtract 1 from both sides of the equation | x + 1 - 1 = 0 - 1"));
        assertTrue(rows.contains("Evaluate root(2,x + 2) = x for x = 2"));
        // For x = 2, root(2,4) = 2 holds; for x = -1, root(2,1) = 1 ≠ -1, so -1 is extraneous.
        assertTrue(rows.contains("The solution satisfies the original equation | x = 2 checks out"));
        assertTrue(rows.contains("Evaluate root(2,x + 2) = x for x = -1"));
        assertTrue(rows.contains("The solution doesn't satisfy the original equation | x = -1 does not check out, so it is an extraneous solution"));
        // The action row is last, so the final answer sits second to last.
        assertEquals("x = 2", rows.get(rows.size() - 2));
    }

    // Settings' animation speed: LONG plays the steps one by one over time; switching to None shows the rest at once.
    @Test
    public void slowSpeedPlaysStepsOneByOne() throws Exception {
        // With speed "0" the steps play over time, so rows appear as the clock advances.
        start("0");
        typeLinearEquation();
        solve();
        showSteps();
        List<List<String>> seen = new ArrayList<>();
        seen.add(rows());
        // Advances the main looper's clock one second at a time and records a snapshot only when
        // the rows changed, so seen holds distinct states.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (!rows().equals(seen.get(seen.size() - 1))) seen.add(rows());
        }
        assertTrue(seen.toString(), seen.size() >= 3);
        // The first snapshot must not yet show 2x = 5 at row 1, where the full worksheet has it.
        assertNotEquals("2x = 5", seen.get(0).get(1));
        // No action row yet, since playback has not finished within the four seconds.
        assertFalse(rows().contains("[actions]"));

        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        Preference speed = settings.findPreference(settings.getString(R.style.Base_TextAppearance_Widget_AppCompat_Toolbar_Subtitle));
        // Calls the speed preference's listener directly with "3"; the worksheet still on screen
        // must then show all remaining rows at once.
        assertTrue(speed.getOnPreferenceChangeListener().onPreferenceChange(speed, "3"));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = rows();
        // The full worksheet: 12 rows, the result at row 7 and the action row last.
        assertEquals(12, rows.size());
        assertEquals("x = (5)/(2)", rows.get(7));
        assertEquals("[actions]", rows.get(11));
    }

    // The worksheet's pause, next and speed controls drive the step player.
    @Test
    public void playbackControlsPauseStepAndResume() throws Exception {
        start("0");
        typeLinearEquation();
        solve();
        showSteps();
        // One second of playback first, so the pause happens partway through the sheet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ImageButton pause = (ImageButton) view(R.id.workview_pause);
        Screens.press(activity, R.id.workview_pause);
        // The pause button's icon follows the player's state: exo_controls_rewind while paused,
        // exo_controls_previous once playing again.
        assertEquals(R.drawable.exo_controls_rewind, shadowOf(pause.getDrawable()).getCreatedFromResId());
        List<String> paused = rows();
        // While paused, five seconds pass without any new row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(paused, rows());
        // Next step still advances the rows while paused.
        Screens.press(activity, R.id.workview_next_step);
        assertNotEquals(paused, rows());
        List<String> stepped = rows();
        Screens.press(activity, R.id.workview_pause);
        assertEquals(R.drawable.exo_controls_previous, shadowOf(pause.getDrawable()).getCreatedFromResId());
        // Resuming continues playback, so the rows change again.
        assertNotEquals(stepped, rows());
        Screens.press(activity, R.id.workview_speed);
        // Speed opens a popup window, checked through the application's latest popup.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    // The worksheet's menu graphs the problem, shares and saves its image, adds it to favorites.
    @Test
    public void worksheetMenuSharesSavesFavoritesAndGraphs() throws Exception {
        openLinearWorksheet();
        // The menu is rebuilt for the worksheet screen before its items are read.
        activity.invalidateOptionsMenu();
        Screens.settle();
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int id : new int[]{R.id.menu_ic_chart, R.id.menu_ic_save, R.id.menu_share, R.id.menu_ic_add_to_favorites}) {
            assertTrue(menu.findItem(id).isVisible());
        }
        assertFalse(menu.findItem(R.id.menu_ic_grid).isVisible());

        shadowOf(activity).clickMenuItem(R.id.menu_ic_add_to_favorites);
        assertEquals(Translations.translate("Added to favorites"), ShadowToast.getTextOfLatestToast());
        String favorites = InputFragment.getPreferences(activity).getString(activity.getString(R.style.RtlOverlay_Widget_AppCompat_PopupMenuItem_Text), "");
        // The stored favorites string must end with the newest problem in its ⋅ form; anything
        // before it is not checked.
        assertTrue(favorites, favorites.endsWith("2⋅x-3 = 2"));

        shadowOf(activity).clickMenuItem(R.id.menu_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share wraps a JPEG stream intent in a chooser, and the streamed file must exist with
        // content.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Image", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        File image = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(image.length() > 0);

        shadowOf(activity).clickMenuItem(R.id.menu_ic_save);
        // Saving finishes asynchronously, so the test waits for its success toast before listing
        // the folder.
        waitFor(() -> Translations.translate("File_saved_successfully").equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.style.TextAppearance_AppCompat_Notification_Title)).listFiles();
        // Exactly one image in the pictures folder named by the string resource, with a file name
        // starting with MM_.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("MM_") && saved[0].length() > 0);

        shadowOf(activity).clickMenuItem(R.id.menu_ic_chart);
        Screens.settle();
        assertTrue(screen() instanceof GraphFragment);
        // The graph screen keeps the problem in a static field, read here by reflection.
        assertEquals("2⋅x-3 = 2", field(GraphFragment.class, null, "expression").toString());
        // back on the worksheet, its finished solution keeps one action row
        activity.onBackPressed();
        Screens.settle();
        // Returning to the finished worksheet must not add a second action row.
        assertEquals(1, Collections.frequency(rows(), "[actions]"));
    }

    // The action row under a finished solution, and the new-problem button.
    @Test
    public void actionRowAndNewProblemButton() throws Exception {
        openLinearWorksheet();
        // The action row is the list's last child: the stars, then the Rate, Share and Send
        // feedback buttons, then the helpful question.
        ViewGroup actions = (ViewGroup) list().getChildAt(list().getChildCount() - 1);
        RatingBar stars = (RatingBar) actions.getChildAt(0);
        ViewGroup buttons = (ViewGroup) actions.getChildAt(1), helpful = (ViewGroup) actions.getChildAt(2);
        assertEquals("Rate;Share;Send feedback;", texts(buttons));
        assertEquals("Was this helpful?;Yes;No;", texts(helpful));

        // Rate: without a market app the user gets a notice; with one, the app's market page opens.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checking on, starting an intent that no activity resolves fails, and the
        // app answers with a toast; the click is still tracked with the label rate.
        buttons.getChildAt(0).performClick();
        assertEquals("Couldn't launch the market", ShadowToast.getTextOfLatestToast());
        assertEquals("rate", lastHit().get("&el"));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // With checking off, the start is recorded, and its data is the market details URI for
        // this package.
        buttons.getChildAt(0).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());

        buttons.getChildAt(1).performClick();
        Intent shareApp = shadowOf(activity).getNextStartedActivity();
        // Share the app wraps a text intent in a chooser and carries the app's share text.
        assertEquals("http://www.solver-app.example\nSolve math problems step by step",
                ((Intent) shareApp.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        buttons.getChildAt(2).performClick();
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        String body = ((Intent) feedback.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The feedback text contains the last problem in its typed form, 2x-3 = 2.
        assertTrue(body, body.contains("Last math problem: 2x-3 = 2"));

        // Yes and No each send a hit whose label is the answer given.
        helpful.getChildAt(1).performClick();
        assertEquals("yes", lastHit().get("&el"));
        helpful.getChildAt(2).performClick();
        assertEquals("no", lastHit().get("&el"));

        // Stars are reported once, when the worksheet is left.
        stars.setRating(4);
        Screens.settle();
        // Leaving through the floating button sends the rating and returns to an empty editor.
        view(R.id.wv_fab).performClick();
        Screens.settle();
        assertTrue(screen() instanceof InputFragment);
        assertEquals("", ((LinearLayout) activity.findViewById(R.id.editor)).getChildAt(0).toString());
        int ratings = 0;
        // Counts matching hits over the whole history, so a rating sent at setRating as well as on
        // leaving, or sent twice, fails the check.
        for (Map<String, String> hit : hits()) {
            if ("Rating".equals(hit.get("&ec")) && "2⋅x-3 = 2".equals(hit.get("&ea")) && "4".equals(hit.get("&ev"))) ratings++;
        }
        assertEquals(1, ratings);
    }

    private static Map<String, String> lastHit() throws Exception {
        List<Map<String, String>> hits = hits();
        return hits.get(hits.size() - 1);
    }
}
