/*
 * Robolectric tests that drive MainActivity the way a user would, to check the favorites screen.
 * Problems are saved from the input screen's keys, from the generator activity's toolbar, from a
 * worksheet menu, or directly through InputFragment.saveToFavorites. The tests then check the
 * rows, the empty state, and each row action and the FAB. Helpers move between screens by clicking
 * drawer rows by index, and each step settles the main looper so fragment commits have run.
 * Problems are compared through parsed() on both sides, so different printed forms of the same
 * problem still match.
 */
package com.renreno;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;
import com.mathstudio.math.solver.R;
import com.nortario.apps.main.GeneratedProblem;
import com.nortario.apps.main.GraphFragment;
import com.nortario.apps.main.InputFragment;
import com.nortario.apps.main.MainActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    /**
     * Kept so saveFromGenerator can pause and stop MainActivity while GeneratedProblem is in
     * front, and restart it afterwards.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;

    @Before
    public void startApp() throws Exception {
        // Must run before buildActivity, so the new MainActivity and its fragments don't see a
        // previous test's editor, worksheet or graph.
        Screens.freshProcess();
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        // Lets delayed commits finish, so Screens.current returns the first screen rather than
        // null.
        Screens.settle();
    }

    /** Generates a problem on the generator screen and saves it with its toolbar menu item; returns it as shown. */
    private String saveFromGenerator(int kind, int level) {
        // Drawer row 3 is taken to be the generator. kind and level are ids of its radio buttons.
        drawer(3);
        View root = Screens.current(main).getView();
        root.findViewById(kind).performClick();
        root.findViewById(level).performClick();
        root.findViewById(R.id.button_generate).performClick();
        // Robolectric records the started intent instead of launching it, so the test builds
        // GeneratedProblem from that intent itself.
        Intent intent = shadowOf(main).getNextStartedActivity();
        mainController.pause().stop();
        GeneratedProblem g = Robolectric.buildActivity(GeneratedProblem.class, intent).setup().get();
        Screens.settle();
        Toolbar toolbar = g.findViewById(R.id.toolbar_gen_prob);
        // performIdentifierAction returns true only when the add-to-favorites item was handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_ic_add_to_favorites, 0));
        // Read right after saving, so the returned string is the problem the generator held when
        // it was saved.
        String shown = GeneratedProblem.currentProblem.toString();
        // Clicks every ImageButton child of the toolbar, which includes its navigation button. The
        // next assertion requires that this finishes GeneratedProblem.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        assertTrue(g.isFinishing());
        // Brings MainActivity back to the foreground, as happens when the covering activity
        // finishes.
        mainController.restart().start().resume();
        Screens.settle();
        return shown;
    }

    /**
     * Row indexes used in these tests: 0 is the input screen, 3 the generator, 4 the favorites.
     */
    private void drawer(int row) {
        ((ViewGroup) main.findViewById(R.id.drawerList)).getChildAt(row).performClick();
        Screens.settle();
    }

    /** Types keys on the input screen, as InputScreenTest does. */
    private void type(int... ids) {
        View root = Screens.current(main).getView();
        for (int id : ids) {
            // Re-set before every key so Robolectric's getCurrentFocus reflects the window's focus
            // at that moment.
            shadowOf(main).setCurrentFocus(main.getWindow().getCurrentFocus());
            // performClick returns false when the view has no click listener, so a dead key fails
            // the test here.
            assertTrue(root.findViewById(id).performClick());
            Screens.settle();
        }
    }

    /** Types a problem on the input screen and saves it with the screen's favourite button. */
    private void saveFromInput(int... keys) {
        drawer(0);
        // Clears first, so the saved problem holds only the keys typed in this call.
        type(R.id.inputeditor_clear);
        type(keys);
        type(R.id.inputeditor_favourite);
    }

    /** Opens the favorites screen from the drawer and waits for LoadFavoritesTask to finish. */
    private FavoritesFragment openFavorites() throws Exception {
        drawer(4);
        Fragment f = Screens.current(main);
        assertTrue(String.valueOf(f), f instanceof FavoritesFragment);
        // Polls at most 100 times, 20 ms apart, while the list is visible but still empty. If the
        // empty state has hidden the list (GONE), or rows have arrived, the loop ends at once.
        for (int i = 0; i < 100 && f.getView().findViewById(R.id.favorites_swipe_list).getVisibility() == View.VISIBLE
                && list().getCount() == 0; i++) {
            Thread.sleep(20);
            Screens.settle();
        }
        return (FavoritesFragment) f;
    }

    /**
     * Looked up afresh on each call, because the current fragment changes between steps.
     */
    private ListView list() {
        return Screens.current(main).getView().findViewById(R.id.favorites_swipe_list);
    }

    private List<String> rows() {
        ListView list = list();
        // A ListView only creates child views for rows that fit its height. A fixed 480 by 4000 px
        // layout gives every saved row a child in these tests.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.expression_string)).getText().toString());
        return out;
    }

    private View row(int i) {
        // Called only for its layout side effect, so that child i exists before it is read.
        rows();
        return list().getChildAt(i);
    }

    /** The problem the input screen's editor shows. */
    private String editorText() {
        // Joins toString of each editor child. An empty editor gives "", which the FAB test relies
        // on.
        LinearLayout editor = Screens.current(main).getView().findViewById(R.id.editor);
        String s = "";
        for (int i = 0; i < editor.getChildCount(); i++) s += editor.getChildAt(i).toString();
        return s;
    }

    private static String parsed(String problem) {
        // String.valueOf turns a null parse result into "null" instead of throwing, so the
        // comparison still runs.
        return String.valueOf(InputFragment.parseExpression(problem));
    }

    /**
     * Reads a private field by reflection. A null owner reads a static field, as used for
     * GraphFragment.expression.
     */
    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private void saveTwo() {
        // Saves 2x+1=5 and then x-3. The callers expect row 0 to be 2x+1=5 and row 1 to be x-3.
        saveFromInput(R.id.button_nr2, R.id.button_var_x, R.id.button_k_plus, R.id.button_nr1, R.id.button_equal, R.id.button_nr5);
        saveFromInput(R.id.button_var_x, R.id.button_k_minus, R.id.button_nr3);
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    @Test
    public void emptyStateWhenNothingSaved() throws Exception {
        FavoritesFragment f = openFavorites();
        assertEquals(View.GONE, list().getVisibility());
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.no_favorites).getVisibility());
        assertEquals("You haven't added any favorites yet!",
                ((TextView) f.getView().findViewById(R.id.fv_you_havent)).getText().toString());
    }

    @Test
    public void savedProblemsAreRowsInOrder() throws Exception {
        saveFromInput(R.id.button_nr2, R.id.button_var_x, R.id.button_k_plus, R.id.button_nr1, R.id.button_equal, R.id.button_nr5);
        // Saved between the two input problems, to check that rows keep save order across both
        // save paths.
        String generated = saveFromGenerator(R.id.radio_button_algebra, R.id.radio_button_medium);
        saveFromInput(R.id.button_var_x, R.id.button_k_minus, R.id.button_nr3);
        openFavorites();
        assertEquals(View.VISIBLE, list().getVisibility());
        List<String> rows = rows();
        assertEquals(3, rows.size());
        assertEquals(parsed("2x+1=5"), parsed(rows.get(0)));
        assertEquals(generated, parsed(rows.get(1)));
        assertEquals(parsed("x-3"), parsed(rows.get(2)));
        assertEquals(1, ((ViewGroup) row(1).findViewById(R.id.favorites_editor)).getChildCount());
    }

    /** Generator problems whose printed or drawn forms the parser once read as other problems. */
    @Test
    public void everyPrintedFormComesBackAsTheSameProblem() throws Exception {
        // Saved directly through saveToFavorites, bypassing the keys, with their leading spaces
        // and mixed spellings kept.
        String[] problems = {" cosh (x) + sinh (x) = e^x", " sec (-x) = sec x", "dif( (sin(x))/ x)", " integral((ln x)^2/x,x)",
                "log (2x - 5) = log (8)", " lim( - 1/3, x^2(6x-1))", "lim(inf,(-2h))"};
        for (String p : problems) InputFragment.saveToFavorites(main, InputFragment.parseExpression(p));
        for (int i = 0; i < problems.length; i++) {
            // Reopened on every pass, because action_1 leaves the favorites screen for the input
            // screen.
            openFavorites();
            row(i).findViewById(R.id.example_row_b_action_1).performClick();
            Screens.settle();
            assertEquals(parsed(problems[i]), parsed(editorText()));
        }
        openFavorites();
        row(problems.length - 1).findViewById(R.id.example_row_b_action_2).performClick();
        // Polls at most 100 times, 50 ms apart, until the worksheet shows. Whenever the operation
        // chooser is current, it presses accept.
        for (int i = 0; i < 100 && !(Screens.current(main) instanceof app.base.WorkViewFragment); i++) {
            if (Screens.current(main) instanceof app.base.OperationChooserFragment)
                Screens.current(main).getView().findViewById(R.id.oc_button_accept_radio).performClick();
            Thread.sleep(50);
            Screens.settle();
        }
        // Reads the worksheet's private currentProblem to check that the solved problem is the
        // last saved one.
        assertEquals(parsed("lim(inf,(-2h))"), String.valueOf(field(app.base.WorkViewFragment.class, Screens.current(main), "currentProblem")));
    }

    @Test
    public void editOpensInputScreenWithTheProblem() throws Exception {
        saveTwo();
        openFavorites();
        row(1).findViewById(R.id.example_row_b_action_1).performClick();
        Screens.settle();
        assertTrue(String.valueOf(Screens.current(main)), Screens.current(main) instanceof InputFragment);
        assertEquals(parsed("x-3"), parsed(editorText()));
    }

    @Test
    public void graphOpensGraphScreenWithTheProblem() throws Exception {
        saveTwo();
        openFavorites();
        row(1).findViewById(R.id.example_row_b_action_3).performClick();
        Screens.settle();
        assertTrue(String.valueOf(Screens.current(main)), Screens.current(main) instanceof GraphFragment);
        // expression is static on GraphFragment, hence the null owner.
        assertEquals(parsed("x-3"), String.valueOf(field(GraphFragment.class, null, "expression")));
    }

    @Test
    public void solveOpensTheProblemsWorksheetWhichSavesItAgain() throws Exception {
        saveTwo();
        openFavorites();
        row(0).findViewById(R.id.example_row_b_action_2).performClick();
        // The chooser appears later than the click, so the loop sleeps and settles until it is
        // current (at most 100 times).
        for (int i = 0; i < 100 && !(Screens.current(main) instanceof app.base.OperationChooserFragment); i++) {
            Thread.sleep(50);
            Screens.settle();
        }
        Screens.current(main).getView().findViewById(R.id.oc_button_accept_radio).performClick();
        Screens.settle();
        assertTrue(String.valueOf(Screens.current(main)), Screens.current(main) instanceof app.base.WorkViewFragment);
        assertEquals(parsed("2x+1=5"), String.valueOf(field(app.base.WorkViewFragment.class, Screens.current(main), "currentProblem")));
        // Rebuilds the toolbar menu for the worksheet before its favourite item is read.
        main.invalidateOptionsMenu();
        Screens.settle();
        android.view.Menu menu = ((Toolbar) main.findViewById(R.id.toolbar_actionbar)).getMenu();
        assertTrue(menu.findItem(R.id.menu_ic_add_to_favorites).isVisible());
        // Saving again appends a third row at index 2 that repeats row 0, so duplicates are kept.
        menu.performIdentifierAction(R.id.menu_ic_add_to_favorites, 0);
        openFavorites();
        assertEquals(3, rows().size());
        assertEquals(parsed("2x+1=5"), parsed(rows().get(2)));
    }

    @Test
    public void removeButtonDropsRowAndItStaysRemoved() throws Exception {
        saveTwo();
        openFavorites();
        row(0).findViewById(R.id.example_remove).performClick();
        Screens.settle();
        assertEquals(1, rows().size());
        assertEquals(parsed("x-3"), parsed(rows().get(0)));
        // Leaving and reopening shows the removal reached the stored favorites, not only the view.
        drawer(0);
        openFavorites();
        assertEquals(1, rows().size());
        assertEquals(parsed("x-3"), parsed(rows().get(0)));
        row(0).findViewById(R.id.example_remove).performClick();
        drawer(0);
        FavoritesFragment f = openFavorites();
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.no_favorites).getVisibility());
    }

    @Test
    public void swipeDismissTakesRowOffTheList() throws Exception {
        saveTwo();
        openFavorites();
        View r = row(0);
        // Vertical middle of row 0, so every touch event lands on that row.
        float y = r.getTop() + r.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        ListView list = list();
        // Down at x 10, seven moves at x 40, 100, … 400 (event time t plus x), and up at 400 at
        // t+500. That is a 390 px rightward drag on the 480 px list.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 40; x <= 400; x += 60)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 400, y, 0));
        Screens.settle();
        assertEquals(1, rows().size());
        assertEquals(parsed("x-3"), parsed(rows().get(0)));
        drawer(0);
        // Reads the stored favorites straight from preferences, keyed by the string of that
        // resource. After the swipe, the store should parse to x-3 alone.
        String stored = InputFragment.getPreferences(main).getString(main.getString(io.monsterx.R.style.RtlOverlay_Widget_AppCompat_PopupMenuItem_Text), "");
        assertEquals(parsed("x-3"), parsed(stored));
        openFavorites();
        assertEquals(1, rows().size());
    }

    @Test
    public void fabOpensEmptyInputScreen() throws Exception {
        saveTwo();
        openFavorites();
        // With favorites saved, the FAB must still open the input screen with an empty editor.
        Screens.current(main).getView().findViewById(R.id.favorites_fab).performClick();
        Screens.settle();
        assertTrue(String.valueOf(Screens.current(main)), Screens.current(main) instanceof InputFragment);
        assertEquals("", editorText());
    }
}
