/*
 * Drives the problem generator screen end to end under Robolectric. Each test starts MainActivity,
 * opens the generator from the drawer, picks a kind and a level, and presses Generate. The test
 * then hosts the GeneratedProblem activity itself, using the intent the main window asked to
 * start. Results are checked through GeneratedProblem's static currentProblem, compared with the
 * problem literals parsed out of that class's own source text. Robolectric does not link the two
 * activities' lifecycles, so the helpers pause and stop the main controller before building the
 * problem screen, and restart and resume it after that screen finishes.
 */
package com.nortario.apps.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import com.mathstudio.math.solver.R;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class ProblemGeneratorTest {
    private ActivityController<MainActivity> mainController;
    private MainActivity main;

    /**
     * The language is a static setting, so it goes back to English after every test, including the
     * one that switches to German, so later label checks still hold.
     */
    @After
    public void english() {
        app.base.Translations.setLanguage(app.base.Translations.Language.EN);
    }

    @Before
    public void openGenerator() throws Exception {
        Screens.freshProcess();
        openGenerator(null);
    }

    /** Starts the app (in the given language index of the settings, or the default) and opens the generator. */
    private void openGenerator(String language) {
        // The language index is written to the default preferences before the activity is built.
        // "1" gives the German labels that the language test checks.
        if (language != null) {
            android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(
                    org.robolectric.RuntimeEnvironment.getApplication());
            prefs.edit().putString("language", language).commit();
        }
        // Both request flags are static, so they are cleared before each start. Otherwise a flag
        // left by an earlier screen would break the check that leaving by the back arrow requests
        // neither solve nor graph.
        GeneratedProblem.solveRequested = false;
        GeneratedProblem.graphRequested = false;
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        Screens.settle();
        ViewGroup drawer = main.findViewById(R.id.drawerList);
        // Drawer row 3 opens the generator. If the rows are reordered, the assertion below prints
        // the fragment actually shown.
        drawer.getChildAt(3).performClick();
        Screens.settle();
        assertTrue(String.valueOf(Screens.current(main)), Screens.current(main) instanceof ProblemGeneratorFragment);
    }

    /** Picks kind and level on the generator screen, presses Generate and starts the screen it asks for. */
    private ActivityController<GeneratedProblem> generate(int kind, int level) {
        View root = Screens.current(main).getView();
        root.findViewById(kind).performClick();
        root.findViewById(level).performClick();
        root.findViewById(R.id.button_generate).performClick();
        // Robolectric records the start instead of launching it, so the test takes the intent and
        // builds GeneratedProblem from it. Before that it stops the main window, as a real start
        // would.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GeneratedProblem.class.getName(), intent.getComponent().getClassName());
        mainController.pause().stop();
        ActivityController<GeneratedProblem> c = Robolectric.buildActivity(GeneratedProblem.class, intent).setup();
        Screens.settle();
        return c;
    }

    /** Back in the main window after the generated problem's screen finished. */
    private void returnToMain(GeneratedProblem g) {
        // The problem screen must have called finish. Only then is the main window taken back
        // through restart, start and resume.
        assertTrue(g.isFinishing());
        mainController.restart().start().resume();
        Screens.settle();
    }

    /** The problems a generator method of GeneratedProblem can return, read from its own table, as parsed. */
    private static Set<String> table(String method) throws Exception {
        // The path is relative to the working directory, which is the project root when Maven runs
        // the tests. The body runs from the method's signature to its first "return problem;". A
        // method name that is not found makes indexOf give -1, and substring then throws.
        String src = new String(Files.readAllBytes(Paths.get("src/main/java/com/nortario/apps/main/GeneratedProblem.java")),
                StandardCharsets.UTF_8);
        int start = src.indexOf("private String " + method + "()");
        String body = src.substring(start, src.indexOf("return problem;", start));
        Matcher m = Pattern.compile("problem = \"([^\"]*)\"").matcher(body);
        Set<String> out = new HashSet<>();
        while (m.find()) {
            Matcher u = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(m.group(1));
            StringBuilder text = new StringBuilder();
            while (u.find()) u.appendReplacement(text, String.valueOf((char) Integer.parseInt(u.group(1), 16)));
            u.appendTail(text);
            // Each literal is parsed and printed back, so the set holds the same normalised form
            // that currentProblem.toString produces.
            out.add(String.valueOf(InputFragment.parseExpression(text.toString())));
        }
        return out;
    }

    private static void assertFrom(String method) throws Exception {
        assertNotNull(GeneratedProblem.currentProblem);
        String shown = GeneratedProblem.currentProblem.toString();
        // The failure message names the generator method and the problem it actually produced.
        assertTrue(method + " gave " + shown, table(method).contains(shown));
    }

    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        // setAccessible lets the tests read private fields. A null owner reads a static field, as
        // the graph test does.
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void clickBackArrow(GeneratedProblem g) {
        ViewGroup toolbar = g.findViewById(R.id.toolbar_gen_prob);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The first ImageButton child of the toolbar is taken as the navigation arrow and
            // clicked. If there is none, the test fails.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
                return;
            }
        }
        fail("no back arrow");
    }

    @Test
    public void generateEachKindAndLevelDrawsFromItsTable() throws Exception {
        // Five kinds by three levels give fifteen rounds. Each round builds the generator method's
        // name from level and kind: for example, radio_button_advanced with radio_button_lim
        // checks randomHardLimit.
        int[] kinds = {R.id.radio_button_algebra, R.id.radio_button_trig, R.id.radio_button_lim, R.id.radio_button_diff,
                R.id.radio_button_integral};
        String[] kindNames = {"Algebra", "Trig", "Limit", "Differentiation", "Integration"};
        int[] levels = {R.id.radio_button_easy, R.id.radio_button_medium, R.id.radio_button_advanced};
        String[] levelNames = {"Easy", "Medium", "Hard"};
        for (int k = 0; k < kinds.length; k++) {
            for (int l = 0; l < levels.length; l++) {
                GeneratedProblem g = generate(kinds[k], levels[l]).get();
                assertFrom("random" + levelNames[l] + kindNames[k]);
                // The editor must hold at least one child view once the problem is shown.
                assertTrue(((ViewGroup) g.findViewById(R.id.problem_generated_editor)).getChildCount() > 0);
                clickBackArrow(g);
                returnToMain(g);
                assertTrue(Screens.current(main) instanceof ProblemGeneratorFragment);
                // Leaving through the back arrow must set neither flag, so the main window is not
                // sent to a solve or graph screen.
                assertFalse(GeneratedProblem.solveRequested || GeneratedProblem.graphRequested);
            }
        }
    }

    @Test
    public void labelsInAnotherLanguagePickTheSameTables() throws Exception {
        // The first main window is destroyed so that a new one starts with the German index saved.
        // The labels change, but Medium with Limit must still draw from randomMediumLimit.
        mainController.pause().stop().destroy();
        openGenerator("1");
        assertEquals("Mittel", ((android.widget.TextView) Screens.current(main).getView()
                .findViewById(R.id.radio_button_medium)).getText().toString());
        GeneratedProblem g = generate(R.id.radio_button_lim, R.id.radio_button_medium).get();
        assertFrom("randomMediumLimit");
        assertEquals("Aufgabengenerator", ((android.widget.Toolbar) g.findViewById(R.id.toolbar_gen_prob)).getTitle().toString());
    }

    @Test
    public void nextDrawsAnotherProblemOfSameKindAndLevel() throws Exception {
        GeneratedProblem g = generate(R.id.radio_button_lim, R.id.radio_button_advanced).get();
        Set<String> seen = new HashSet<>();
        // All twenty draws must come from the hard limit table, at least two of them must differ,
        // and the screen must stay open throughout.
        for (int i = 0; i < 20; i++) {
            g.findViewById(R.id.gen_prob_button_next).performClick();
            assertFrom("randomHardLimit");
            seen.add(GeneratedProblem.currentProblem.toString());
        }
        assertTrue(seen.size() > 1);
        assertFalse(g.isFinishing());
    }

    @Test
    public void solveOpensWorksheetOfTheProblem() throws Exception {
        GeneratedProblem g = generate(R.id.radio_button_diff, R.id.radio_button_easy).get();
        algebra.expr.Expression problem = GeneratedProblem.currentProblem;
        g.findViewById(R.id.gen_prob_button_solve).performClick();
        returnToMain(g);
        // Waits up to 100 rounds of 50 ms, about five seconds, for the operation chooser. Each
        // round answers any dialog that is showing and settles again.
        for (int i = 0; i < 100 && !(Screens.current(main) instanceof app.base.OperationChooserFragment); i++) {
            // A problem in more than one letter asks which to solve for: the first is checked.
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (d instanceof com.gc.materialdesign.b.b && d.isShowing()) ((com.gc.materialdesign.b.b) d).a().performClick();
            Thread.sleep(50);
            Screens.settle();
        }
        assertTrue(String.valueOf(Screens.current(main)), Screens.current(main) instanceof app.base.OperationChooserFragment);
        Screens.current(main).getView().findViewById(R.id.oc_button_accept_radio).performClick();
        Screens.settle();
        assertTrue(String.valueOf(Screens.current(main)), Screens.current(main) instanceof app.base.WorkViewFragment);
        // WorkViewFragment keeps the problem in a private field, read here by reflection and
        // compared by its printed form.
        assertEquals(problem.toString(), String.valueOf(field(app.base.WorkViewFragment.class, Screens.current(main), "currentProblem")));
    }

    @Test
    public void graphOpensGraphScreenWithTheProblem() throws Exception {
        // Every easy trig problem is in x alone; a problem in two letters stops the plot (GraphFragment.solveExpression).
        GeneratedProblem g = generate(R.id.radio_button_trig, R.id.radio_button_easy).get();
        algebra.expr.Expression problem = GeneratedProblem.currentProblem;
        g.findViewById(R.id.gen_prob_button_graph).performClick();
        returnToMain(g);
        assertTrue(String.valueOf(Screens.current(main)), Screens.current(main) instanceof GraphFragment);
        // assertSame checks that the very same object is handed over, not a reparsed copy.
        // GraphFragment holds it in a static field.
        assertSame(problem, field(GraphFragment.class, null, "expression"));
        // The placeholder view must be gone, meaning the graph screen had something to plot for
        // this problem.
        assertEquals(View.GONE, Screens.current(main).getView().findViewById(R.id.nothing_to_show).getVisibility());
    }

    @Test
    public void toolbarMenuSavesFavoriteAndHandsOtherItemsOn() throws Exception {
        GeneratedProblem g = generate(R.id.radio_button_trig, R.id.radio_button_medium).get();
        android.view.Menu menu = ((android.widget.Toolbar) g.findViewById(R.id.toolbar_gen_prob)).getMenu();
        // On this screen the favourites item is visible and the chart item hidden.
        assertTrue(menu.findItem(R.id.menu_ic_add_to_favorites).isVisible());
        assertFalse(menu.findItem(R.id.menu_ic_chart).isVisible());
        menu.performIdentifierAction(R.id.menu_ic_add_to_favorites, 0);
        // The favourite is stored under a key taken from a string resource. The saved value begins
        // with a separator string, which is cut off before parsing and comparing with the shown
        // problem.
        String saved = InputFragment.getPreferences(g).getString(g.getString(io.monsterx.R.style.RtlOverlay_Widget_AppCompat_PopupMenuItem_Text), "");
        String sep = g.getString(io.monsterx.R.style.RtlOverlay_Widget_AppCompat_Search_DropDown);
        assertEquals(GeneratedProblem.currentProblem.toString(),
                String.valueOf(InputFragment.parseExpression(saved.substring(sep.length()))));
        assertFalse(g.isFinishing());
        // Saving a favourite leaves the screen open. Other items are handed on, and the settings
        // item starts the Settings activity.
        menu.performIdentifierAction(R.id.menu_settings, 0);
        assertEquals(Settings.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
    }
}
