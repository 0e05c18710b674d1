/*
 * Exercises the input screen: keyboard typing, editor templates, long-press popups, favourites,
 * error dialogs and the first-run tour. start() sets the first-run preference, launches
 * MainActivity and takes the current fragment as the input screen. click and longPress hand the
 * window's focus to the shadow before each key and settle after it. text() joins the editor
 * children's toString output, and parsedText() also requires ExpressionParser to accept it. Popup
 * helpers read the latest PopupWindow, taking its first child as the list of entries.
 */
package com.nortario.apps.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import app.base.ExpressionParser;
import com.mathstudio.math.solver.R;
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
public class InputScreenTest {
    private MainActivity activity;
    private InputFragment input;

    /** The editor layout is kept in a static field across screens; a new process starts without one. */
    @Before
    public void freshProcess() throws Exception {
        Screens.freshProcess();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static android.content.SharedPreferences prefs() {
        // The same preference file also holds the saved favourites read in the favourites tests.
        return app().getSharedPreferences(app().getString(R.style.TextAppearance_AppCompat_Notification_Title), Context.MODE_PRIVATE);
    }

    /** Starts the app; unless firstRun, as a returning user (no tour). A help topic comes as the "help" extra. */
    private void start(boolean firstRun, String help) {
        // commit writes synchronously, so the flag is stored before the activity reads it. On a
        // first run the key is left unset.
        if (!firstRun) prefs().edit().putBoolean("my_first_time", false).commit();
        if (help == null) {
            activity = Screens.start();
        } else {
            Intent intent = new Intent(app(), MainActivity.class).putExtra("help", help);
            // With a help topic the activity is built from an explicit intent and then settled.
            activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            Screens.settle();
        }
        // The cast fails if the first screen is not the input screen.
        input = (InputFragment) Screens.current(activity);
    }

    private void start() {
        start(false, null);
    }

    private View key(int id) {
        // Looks up keys inside the fragment's own view.
        return input.getView().findViewById(id);
    }

    /** Robolectric's Activity.getCurrentFocus answers only what the test sets: hand it the window's focus. */
    private void syncFocus() {
        shadowOf(activity).setCurrentFocus(activity.getWindow().getCurrentFocus());
    }

    private void click(int... ids) {
        for (int id : ids) {
            syncFocus();
            // The message names the id, so an unwired key is identifiable.
            assertTrue("key " + id, key(id).performClick());
            Screens.settle();
        }
    }

    private void longPress(int id) {
        syncFocus();
        assertTrue(key(id).performLongClick());
        Screens.settle();
    }

    /** The titles of the open quick-action popup. */
    private ViewGroup popupItems() {
        // The popup is looked up on the application shadow, and it must still be showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        return (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
    }

    private String popupTitles() {
        ViewGroup items = popupItems();
        String s = "";
        // Titles are joined with single spaces, so titles with their own spaces widen the gaps: "
        // [" then " ]" become " [  ]".
        for (int i = 0; i < items.getChildCount(); i++) s += (i > 0 ? " " : "") + ((TextView) items.getChildAt(i)).getText();
        return s;
    }

    private void pick(String title) {
        ViewGroup items = popupItems();
        syncFocus();
        for (int i = 0; i < items.getChildCount(); i++) {
            // Exact match on the title text; on a miss the failure lists every title on offer.
            if (((TextView) items.getChildAt(i)).getText().toString().equals(title)) {
                items.getChildAt(i).performClick();
                Screens.settle();
                return;
            }
        }
        fail("no item " + title + " in " + popupTitles());
    }

    /**
     * For entries the test selects by position rather than by title.
     */
    private void pickAt(int index) {
        ViewGroup items = popupItems();
        syncFocus();
        items.getChildAt(index).performClick();
        Screens.settle();
    }

    /** What readEditorExpression hands the parser: the editor children's text, joined. */
    private String text() {
        LinearLayout editor = (LinearLayout) key(R.id.editor);
        String s = "";
        // Each child's toString is its share of the expression text, including template markup
        // such as "()/()".
        for (int i = 0; i < editor.getChildCount(); i++) s += editor.getChildAt(i).toString();
        return s;
    }

    /** Reads the editor back and checks the parser accepts it. */
    private String parsedText() throws Exception {
        String s = text();
        // parseInput returns a non-null result when it accepts the text; the message shows the
        // text itself.
        assertNotNull(s, new ExpressionParser(s).parseInput());
        return s;
    }

    private String pointKey() {
        return ((Button) key(R.id.keyboard_button_point_degree)).getText().toString();
    }

    /** The tour's overlay, found as the fragment tags it on the window. */
    private View overlay() {
        // Null when no overlay is attached, which followTour uses to confirm the tour has ended.
        return activity.getWindow().getDecorView().findViewWithTag(1234567);
    }

    /** Whether a tap on the key's centre goes through the overlay's hole to the key. */
    private boolean highlighted(int id) {
        View k = key(id);
        View o = overlay();
        int[] at = new int[2];
        int[] from = new int[2];
        // The key's centre is converted into overlay coordinates. A key at (300, 900) of size
        // 100×80, with the overlay at (0, 50), gives (350, 890).
        k.getLocationInWindow(at);
        o.getLocationInWindow(from);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                at[0] - from[0] + k.getWidth() / 2f, at[1] - from[1] + k.getHeight() / 2f, 0);
        // If the overlay consumes the press, it blocks the tap. If it does not consume it, the tap
        // passes through the hole to the key.
        return !o.dispatchTouchEvent(down);
    }

    /** Follows the tour: each step must highlight the next key, which the user then taps. */
    private void followTour(int... ids) {
        for (int id : ids) {
            assertTrue("tour highlights key " + id, highlighted(id));
            // At every step the clear key must stay blocked, so the hole exposes only the
            // highlighted key.
            assertFalse(highlighted(R.id.inputeditor_clear));
            click(id);
        }
        assertNull("tour overlay removed", overlay());
    }

    private Dialog latestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog that was created but has since been dismissed counts as no dialog.
        return d != null && d.isShowing() ? d : null;
    }

    private static boolean showsText(View v, String text) {
        // Substring match, depth-first over the whole tree.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (showsText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void typesDigitsLettersAndOperators() throws Exception {
        start();
        click(R.id.button_nr2, R.id.button_var_x, R.id.button_k_plus, R.id.button_nr1, R.id.button_equal, R.id.button_nr5);
        assertEquals("2x+1=5", parsedText());
    }

    @Test
    public void bracketKeyInsertsPairWithCursorInside() throws Exception {
        start();
        click(R.id.button_nr2, R.id.keyboard_button_left_parenthesis, R.id.button_var_x, R.id.button_k_plus, R.id.button_nr1);
        assertEquals("2(x+1)", parsedText());
    }

    @Test
    public void deleteRemovesCharacterThenEmptyTemplate() {
        start();
        // Backspace removes the 2, so 3 follows 1.
        click(R.id.button_nr1, R.id.button_nr2, R.id.button_backspace, R.id.button_nr3);
        assertEquals("13", text());
        // The fraction key adds an empty template after 13.
        click(R.id.keyboard_divide);
        assertEquals("13()/()", text());
        // Backspace on the empty template removes it whole, so 4 follows 13 directly.
        click(R.id.button_backspace, R.id.button_nr4);
        assertEquals("134", text());
    }

    @Test
    public void arrowsMoveBetweenPanes() throws Exception {
        start();
        // From after x in the denominator, it takes two presses of previous to return to the
        // numerator, where 2 lands after 1.
        click(R.id.keyboard_divide, R.id.button_nr1, R.id.button_next, R.id.button_var_x, R.id.button_previous,
                R.id.button_previous, R.id.button_nr2);
        assertEquals("(12)/(x)", parsedText());
    }

    @Test
    public void fractionAndPowerTemplates() throws Exception {
        start();
        // The exponent key inserts a fixed square, x^(2). The k_exp key opens an empty exponent,
        // which 3 then fills.
        click(R.id.keyboard_divide, R.id.button_nr1, R.id.button_next, R.id.button_var_x, R.id.button_next, R.id.button_k_minus,
                R.id.button_var_x, R.id.button_exponent, R.id.button_k_plus, R.id.button_var_y, R.id.button_k_exp, R.id.button_nr3);
        assertEquals("(1)/(x)-x^(2)+y^(3)", parsedText());
    }

    @Test
    public void rootAndLogTemplates() throws Exception {
        start();
        // sqrt fills index 2 by itself. The root and log keys take the index or base first, then
        // next moves to the radicand or argument. ln with x gives "lnx" with no parentheses.
        click(R.id.button_sqrt, R.id.button_nr9, R.id.button_next, R.id.button_k_plus, R.id.button_k_root, R.id.button_nr3,
                R.id.button_next, R.id.button_nr8, R.id.button_next, R.id.button_k_plus, R.id.keyboard_log, R.id.button_nr2,
                R.id.button_next, R.id.button_nr8, R.id.button_next, R.id.button_k_plus, R.id.keyboard_ln, R.id.button_var_x);
        assertEquals("root(2,9)+root(3,8)+log(2,8)+lnx", parsedText());
    }

    @Test
    public void comparisonTypedInLogArgumentClosesTheLogFirst() throws Exception {
        start();
        click(R.id.keyboard_log, R.id.button_nr2, R.id.button_next, R.id.button_var_x, R.id.button_equal, R.id.button_nr3);
        assertEquals("log(2,x)=3", parsedText());
        click(R.id.inputeditor_clear, R.id.keyboard_log, R.id.button_nr2, R.id.button_next, R.id.button_var_x);
        // The same rule holds for a comparison picked from the long-press popup.
        longPress(R.id.keyboard_button_smaller);
        pick("≤");
        click(R.id.button_nr3);
        assertEquals("log(2,x)≤3", parsedText());
    }

    @Test
    public void integralTemplates() throws Exception {
        start();
        click(R.id.keyboard_integral_undefined, R.id.button_var_x, R.id.button_next, R.id.button_var_x);
        assertEquals("integral(x,x)", parsedText());
        // Keys go integrand, upper bound, lower bound, variable, but the text lists the lower
        // bound first: 3 then 1 typed becomes "1,3".
        click(R.id.inputeditor_clear, R.id.keyboard_integral_defined, R.id.button_var_x, R.id.button_next, R.id.button_nr3,
                R.id.button_next, R.id.button_nr1, R.id.button_next, R.id.button_var_x);
        assertEquals("integral(x,x,1,3)", parsedText());
    }

    @Test
    public void derivativeAndLimitTemplates() throws Exception {
        start();
        click(R.id.keyboard_differential, R.id.button_var_x);
        assertEquals("dif(x)", parsedText());
        // The limit template takes the variable, then the target, then the expression.
        click(R.id.inputeditor_clear, R.id.button_lim, R.id.button_var_x, R.id.button_next, R.id.button_k_minus, R.id.button_nr2,
                R.id.button_next, R.id.button_var_x);
        assertEquals("lim(x_>_2,x)", parsedText());
    }

    @Test
    public void fullDerivativeNotationAsksForTheVariableFirst() throws Exception {
        // The value "0" is stored under that key before start, so the differential template opens
        // with its variable pane.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString(app().getString(R.style.Base_TextAppearance_Widget_AppCompat_Toolbar_Title), "0").commit();
        start();
        // Previous moves into the empty variable pane. A fraction is refused there with a toast,
        // and the editor stays at "dif()".
        click(R.id.keyboard_differential, R.id.button_previous, R.id.keyboard_divide);
        assertEquals("Variable expected", ShadowToast.getTextOfLatestToast());
        assertEquals("dif()", text());
        // With t in the variable pane, next moves to the expression, which reads t^(2).
        click(R.id.button43, R.id.button_next, R.id.button43, R.id.button_exponent);
        assertEquals("dif(t,t^(2))", parsedText());
    }

    @Test
    public void sinTapPreviewsAndLongPressOffersArcAndHyperbolicForms() throws Exception {
        start();
        syncFocus();
        // Clicked without settling, so the short preview popup can be seen while it is still
        // showing.
        key(R.id.keyboard_button_sin).performClick();
        assertEquals("arcsin( ...", popupTitles());
        // Settling lets the preview's delayed close run.
        Screens.settle();
        assertFalse("preview closes", shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        click(R.id.inputeditor_clear);
        longPress(R.id.keyboard_button_sin);
        assertEquals("arcsin( sinh( arcsinh(", popupTitles());
        // The point key already reads ° after the long press on sin, before any entry is picked.
        assertEquals("°", pointKey());
        pick("arcsin(");
        click(R.id.button_nr1);
        assertEquals("arcsin(1)", parsedText());
        click(R.id.inputeditor_clear);
        longPress(R.id.keyboard_button_sec);
        // Entry 2 of sec's list, which yields arcsech per the assertion below.
        pickAt(2);
        click(R.id.button_var_x);
        assertEquals("arcsech(x)", parsedText());
    }

    @Test
    public void keyAlternativesInsertThePickedEntry() throws Exception {
        start();
        click(R.id.button_nr2);
        longPress(R.id.keyboard_button_left_parenthesis);
        assertEquals(" [  ]  {  }  |  )", popupTitles());
        pick(" |");
        click(R.id.button_var_x);
        assertEquals("2|x|", text());
        // Tapping abc opens the letter popup directly; no long press is needed.
        click(R.id.inputeditor_clear, R.id.keyboard_button_abc);
        assertEquals("a b c d e f g h i j k l m n o p q r s t u v", popupTitles());
        pick("k");
        longPress(R.id.keyboard_divide);
        pick(":");
        click(R.id.button_nr2);
        longPress(R.id.keyboard_button_smaller);
        pick("≤");
        click(R.id.button_nr1);
        longPress(R.id.keyboard_button_point_degree);
        assertEquals(". °", popupTitles());
        pick(".");
        click(R.id.button_nr5, R.id.keyboard_button_greater);
        longPress(R.id.keyboard_button_greater);
        pick("≥");
        // Each pick inserts at the cursor. Both the tapped ">" and the picked "≥" appear.
        assertEquals("k:2≤1.5>≥", text());
    }

    @Test
    public void longPressOnDerivativeGivesSecondDerivative() throws Exception {
        start();
        longPress(R.id.keyboard_differential);
        // The first entry of the derivative's long-press list is the second-derivative template.
        pickAt(0);
        click(R.id.button_var_x, R.id.button_k_exp, R.id.button_nr3);
        assertEquals("dif2(x^(3))", parsedText());
    }

    @Test
    public void randomExampleShowsOneOfTheNine() throws Exception {
        String[] nine = {"(x^2-4)/(x-2)", "lim(x_>2,(x^2-4)/(x-2))", "integral((x^2-4)/(x-2), x, 1, 3)",
                "lim(x_>7+,(3x-21)/(x^2-x-42))", "integral((e^(-t) ln (1+e^(-t)))/(1+e^(-t)),t)", "dif(x,x^2arcsinx)",
                "tan(240°)", "1-sin x = 0", "ln(x^3e^x)"};
        start();
        click(R.id.button_nr7, R.id.inputeditor_random);
        // Both sides are compared after parsing and printing, so spacing and notation differences
        // between the raw example and the editor text do not matter.
        String shown = new ExpressionParser(text()).parseInput().toString();
        boolean known = false;
        for (String example : nine) known |= InputFragment.parseExpression(example).toString().equals(shown);
        // The 7 typed earlier must be gone: the editor holds only the example.
        assertTrue(text(), known);
        click(R.id.inputeditor_clear, R.id.button_nr1);
        // After clear, typing starts from an empty editor again.
        assertEquals("1", text());
    }

    @Test
    public void clearEmptiesEditorAndResetsPointKey() {
        start();
        // Entering sin switches the point key to degrees; clear switches it back to ".".
        click(R.id.keyboard_button_sin, R.id.button_var_x, R.id.keyboard_divide, R.id.button_nr1);
        assertEquals("°", pointKey());
        click(R.id.inputeditor_clear);
        assertEquals("", text());
        assertEquals(".", pointKey());
        click(R.id.button_nr1);
        assertEquals("1", text());
    }

    @Test
    public void saveToFavoritesAppendsTheProblem() throws Exception {
        start();
        // The favourites preference key is that string resource.
        String key = app().getString(io.monsterx.R.style.RtlOverlay_Widget_AppCompat_PopupMenuItem_Text);
        click(R.id.button_nr2, R.id.button_var_x, R.id.button_equal, R.id.button_nr4, R.id.inputeditor_favourite);
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        // Each entry is stored with a leading "#", and the product is written as ⋅ with spaces
        // around "=".
        assertEquals("#2\u22C5x = 4", prefs().getString(key, null));
        click(R.id.inputeditor_clear, R.id.keyboard_integral_undefined, R.id.button_var_x, R.id.inputeditor_favourite);
        String saved = prefs().getString(key, null);
        assertEquals("#2\u22C5x = 4#integral[x, x]", saved);
        // Splitting on "#" yields an empty string first, so index 2 is the second entry, the
        // integral, which must still parse.
        assertNotNull(InputFragment.parseExpression(saved.split("#")[2]));
    }

    @Test
    public void emptyEditorHasNothingToSave() {
        start();
        click(R.id.inputeditor_favourite);
        assertEquals("Nothing to save", ShadowToast.getTextOfLatestToast());
        // An empty editor stores nothing, and an error dialog appears as well.
        assertNull(prefs().getString(app().getString(io.monsterx.R.style.RtlOverlay_Widget_AppCompat_PopupMenuItem_Text), null));
        assertNotNull("error dialog", latestDialog());
    }

    @Test
    public void parseErrorShowsErrorDialogAndStaysOnInput() {
        start();
        // "2+==" cannot be parsed, so solve shows an error dialog instead of leaving the screen.
        click(R.id.button_nr2, R.id.button_k_plus, R.id.button_equal, R.id.button_equal, R.id.button_solve);
        Dialog error = latestDialog();
        assertTrue(error instanceof com.gc.materialdesign.b.a);
        assertTrue(showsText(error.getWindow().getDecorView(), "Error"));
        assertTrue(Screens.current(activity) instanceof InputFragment);
        // A limit with only the variable filled leaves empty panes and gives the empty-term
        // warning.
        click(R.id.inputeditor_clear, R.id.button_lim, R.id.button_var_x, R.id.button_solve);
        assertTrue(showsText(latestDialog().getWindow().getDecorView(), "Warning, empty term"));
    }

    @Test
    public void firstStartTourWalksThroughQuotientExample() throws Exception {
        // firstRun leaves the flag unset, so the tour overlay appears.
        start(true, null);
        assertTrue(showsText(overlay(), "Welcome to Math Solver"));
        // The tour's keys type 1/x − 1/(x+1) one template pane at a time.
        followTour(R.id.keyboard_divide, R.id.button_nr1, R.id.button_next, R.id.button_var_x, R.id.button_next,
                R.id.button_k_minus, R.id.keyboard_divide, R.id.button_nr1, R.id.button_next, R.id.button_var_x,
                R.id.button_k_plus, R.id.button_nr1);
        assertEquals("(1)/(x)-(1)/(x+1)", parsedText());
    }
}
