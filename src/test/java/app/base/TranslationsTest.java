/*
 * Checks that the language chosen in Settings reaches the main window, its menu, drawer, input
 * keys, operation chooser and worksheet, and that every shipped translation table is complete.
 * Each round of the first test goes through the screens as a user does: it starts the window,
 * opens Settings from the menu, picks a language by its list position, goes back, and reads the
 * texts shown. Expected texts come from the translation tables themselves, read by table(), so the
 * checks follow the files and not literal strings. Translations holds the language statically, so
 * each test resets it to English afterwards.
 */
package app.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.mathstudio.math.solver.R;
import com.nortario.apps.main.MainActivity;
import com.nortario.apps.main.Settings;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import mm.component.ExpressionView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class TranslationsTest {

    /** A new process starts without the screens' singletons (editor layout, worksheet, step player). */
    @Before
    public void freshProcess() throws Exception {
        // Called again at the start of each round of the first test, so every pick begins in a new
        // process while the stored language survives, which the title check at the next start
        // relies on.
        Screens.freshProcess();
        Screens.returningUser();
    }

    /**
     * Translations keeps its language statically, so resetting it after every test keeps later
     * tests, which expect English texts, independent of run order.
     */
    @After
    public void english() {
        Translations.setLanguage(Translations.Language.EN);
    }

    /**
     * Collects the texts of a view tree depth first, each followed by "|", so a check for text +
     * "|" matches any label whose text ends with that text; views that are neither text views nor
     * groups add nothing.
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        String s = "";
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) s += texts(g.getChildAt(i));
        }
        return s;
    }

    /**
     * Opens Settings from the main window's menu, picks the language at index in its list as a user does (the
     * screen rebuilds in that language), goes back and returns the main window, which restarts itself.
     */
    private static MainActivity chooseLanguage(ActivityController<MainActivity> main, int index, Map<String, String> t) {
        MainActivity before = main.get();
        shadowOf(before).getOptionsMenu().performIdentifierAction(R.id.menu_settings, 0);
        ActivityController<Settings> sc = Robolectric.buildActivity(Settings.class, shadowOf(before).getNextStartedActivity());
        // Main is paused before Settings is set up and stopped after it, the order Android uses
        // when one activity starts another on top.
        main.pause();
        Settings s = sc.setup().get();
        main.stop();
        Screens.settle();
        String key = s.getString(io.monsterx.R.style.Base_Theme_AppCompat_Light);
        ListView prefs = s.getListView();
        // The language preference's row is found by comparing each list item with the preference
        // by identity; clicking it opens the dialog read below.
        for (int i = 0; i < prefs.getCount(); i++) {
            if (prefs.getItemAtPosition(i) == s.findPreference(key)) {
                shadowOf(prefs).performItemClick(i);
            }
        }
        Screens.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // index is the position in that dialog's list, which is why each pick pairs a position
        // with its language.
        shadowOf(dialog.getListView()).performItemClick(index);
        Screens.settle();
        assertFalse(dialog.isShowing());
        // Choosing a language rebuilds Settings, so sc now holds a new instance whose language
        // title must already be in the new language.
        assertNotSame(s, sc.get());
        assertEquals(t.get("Language"), sc.get().findPreference(key).getTitle().toString());
        // Back from Settings: it pauses, main restarts, starts and resumes, then Settings stops
        // and is destroyed, the order of a real back press.
        sc.get().onBackPressed();
        sc.pause();
        main.restart().start().resume();
        sc.stop().destroy();
        Screens.settle();
        assertNotSame(before, main.get());
        // The window is recreated once: the next resume keeps it.
        MainActivity after = main.get();
        main.pause().resume();
        Screens.settle();
        assertSame(after, main.get());
        return main.get();
    }

    private static String title(MainActivity a) {
        return String.valueOf(((android.widget.Toolbar) a.findViewById(R.id.toolbar_actionbar)).getTitle());
    }

    /** The table of a language as shipped: key -> text. */
    private static Map<String, String> table(Translations.Language l) throws Exception {
        // A LinkedHashMap keeps file order; a repeated key keeps its first position but takes the
        // later text.
        Map<String, String> t = new LinkedHashMap<>();
        // A missing table file gives a null stream, and building the reader then fails with a
        // NullPointerException.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                Translations.class.getResourceAsStream("translations/" + l.getCode() + ".txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                // Lines starting with "#" are skipped; tab > 0 also drops blank lines, lines
                // without a tab and lines with an empty key. The text is everything after the
                // first tab, so it may itself contain tabs.
                int tab = line.indexOf('\t');
                if (!line.startsWith("#") && tab > 0) t.put(line.substring(0, tab), line.substring(tab + 1));
            }
        }
        return t;
    }

    @Test
    public void languagePickedInSettingsShowsMainWindowDrawerInputAndWorksheetInIt() throws Exception {
        // index in the Settings list -> language; one right-to-left, one CJK
        Object[][] picks = {{8, Translations.Language.AR}, {13, Translations.Language.JA}, {1, Translations.Language.DE}};
        // The first round's fresh start must show the English title; each round then sets
        // previousHome so the next round's start must show the language picked before.
        String previousHome = "Home";
        for (Object[] pick : picks) {
            Map<String, String> t = table((Translations.Language) pick[1]);
            freshProcess();
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            Screens.settle();
            // a new start shows the language chosen last time
            assertEquals(previousHome, title(main.get()));
            MainActivity a = chooseLanguage(main, (Integer) pick[0], t);
            assertEquals(pick[1], Translations.getLanguage());

            assertEquals(t.get("Home"), title(a));
            Menu menu = shadowOf(a).getOptionsMenu();
            assertEquals(t.get("m_Settings"), menu.findItem(R.id.menu_settings).getTitle().toString());
            assertEquals(t.get("m_Help"), menu.findItem(R.id.menu_help).getTitle().toString());
            String drawer = texts(a.findViewById(R.id.fragment_drawer));
            for (String row : new String[] {"Home", "Worksheet", "Graph", "Problem generator", "Favorites"}) {
                assertTrue(drawer, drawer.contains(t.get(row) + "|"));
            }
            assertEquals(t.get("SOLVE"), ((TextView) a.findViewById(R.id.button_solve)).getText().toString());
            assertEquals(t.get("GRAPH"), ((TextView) a.findViewById(R.id.keyboard_button_graph)).getText().toString());

            // solve 2x-3=2 and read the worksheet
            ViewGroup editor = (ViewGroup) a.findViewById(R.id.editor);
            // Focusing the first statement pane makes the presses below type into it: 2, x, minus,
            // 3, equals, 2, then Solve.
            assertTrue(((ExpressionView) editor.getChildAt(0)).getFirstStatementPane().requestFocus());
            Screens.press(a, R.id.button_nr2, R.id.button_var_x, R.id.button_k_minus, R.id.button_nr3,
                    R.id.button_equal, R.id.button_nr2, R.id.button_solve);
            Screens.waitFor(() -> Screens.current(a) instanceof OperationChooserFragment);
            View chooser = Screens.current(a).getView();
            // Trimmed because the table text may carry surrounding spaces that the chooser does
            // not show.
            assertTrue(texts(chooser).contains(t.get("Show steps").trim()));
            chooser.findViewById(R.id.oc_button_accept_radio).performClick();
            // The worksheet fills in later, so waiting for the feedback question makes sure the
            // steps are shown before the sheet is read.
            Screens.waitFor(() -> Screens.current(a) instanceof WorkViewFragment
                    && texts(Screens.current(a).getView()).contains(t.get("Was this helpful?")));
            String sheet = texts(Screens.current(a).getView());
            assertTrue(sheet, sheet.contains(t.get("MoveTerm1")));
            assertTrue(sheet, sheet.contains(t.get("Add together")));
            // The English words must be absent, so a step left untranslated fails even when the
            // translated text also appears.
            assertFalse(sheet, sheet.contains("Add together"));
            // Destroying the window lets the next round start from a new process and a new
            // activity.
            main.pause().stop().destroy();
            previousHome = t.get("Home");
        }
    }

    @Test
    public void everyLanguageHoldsEveryEnglishKeyAndDistinctGeneratorLabels() throws Exception {
        Map<String, String> en = table(Translations.Language.EN);
        for (Translations.Language l : Translations.Language.values()) {
            Map<String, String> t = table(l);
            // A TreeSet lists missing keys sorted in the message; English is compared with itself
            // too and always passes this check.
            java.util.Set<String> missing = new java.util.TreeSet<>(en.keySet());
            missing.removeAll(t.keySet());
            assertTrue(l + " lacks " + missing, missing.isEmpty());
            // labels is per language; the short-circuit adds only pg_ values, and add returns
            // false on a repeat, so two pg_ keys with the same text in one language fail.
            java.util.Set<String> labels = new java.util.HashSet<>();
            for (Map.Entry<String, String> e : t.entrySet()) {
                assertFalse(l + " " + e.getKey(), e.getValue().trim().isEmpty());
                // the generator tells its radio buttons apart by these texts
                assertTrue(l + " " + e.getKey(), !e.getKey().startsWith("pg_") || labels.add(e.getValue()));
            }
        }
    }
}
