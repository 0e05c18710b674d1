/*
 * Drives the main window's shell as a user would: the drawer's rows and the screens they open, the
 * title and row highlight that follow the shown screen, back navigation, the options menu, and the
 * first-run language. pick() opens the drawer with the toolbar's button and taps a row, and
 * assertChecked() then checks the title and that only that row is highlighted. Each test starts
 * its own window through Screens.start and waits with Screens.settle after each action, so the
 * checks read settled views.
 */
package com.nortario.apps.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toolbar;
import app.base.Translations;
import app.base.WorkViewFragment;
import com.mathstudio.math.solver.R;
import com.renreno.FavoritesFragment;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    private static Toolbar toolbar(MainActivity a) {
        return (Toolbar) a.findViewById(R.id.toolbar_actionbar);
    }

    private static DrawerLayout drawer(MainActivity a) {
        return (DrawerLayout) a.findViewById(R.id.drawer);
    }

    private static RecyclerView rows(MainActivity a) {
        return (RecyclerView) a.findViewById(R.id.drawerList);
    }

    /**
     * getChildAt counts laid-out children, so this assumes every drawer row is on screen.
     */
    private static TextView label(MainActivity a, int row) {
        return (TextView) rows(a).getChildAt(row).findViewById(R.id.item_name);
    }

    /** Opens the drawer with the toolbar's drawer button and taps a row, as a user does. */
    private static void pick(MainActivity a, int row) {
        // The loop keeps the last ImageButton among the toolbar's children; with none, the click
        // below throws a NullPointerException.
        View navButton = null;
        for (int i = 0; i < toolbar(a).getChildCount(); i++) {
            if (toolbar(a).getChildAt(i) instanceof android.widget.ImageButton) navButton = toolbar(a).getChildAt(i);
        }
        navButton.performClick();
        Screens.settle();
        // The row tap below is only meaningful with the drawer open.
        assertTrue(drawer(a).isDrawerOpen(a.findViewById(R.id.fragment_drawer)));
        rows(a).getChildAt(row).performClick();
        Screens.settle();
    }

    /** The title names the screen, and only its drawer row is highlighted. */
    private static void assertChecked(MainActivity a, int row, String title) {
        assertEquals(title, String.valueOf(toolbar(a).getTitle()));
        int primary = a.getResources().getColor(R.color.myPrimaryColor);
        int gray = a.getResources().getColor(R.color.selected_gray);
        // Over the six rows, the selected one has the gray background and the primary text color
        // and every other has color 0; each background must be a ColorDrawable or the cast fails.
        for (int i = 0; i < 6; i++) {
            assertEquals(row + "/" + i, i == row ? gray : 0, ((ColorDrawable) rows(a).getChildAt(i).getBackground()).getColor());
            assertEquals(i == row, label(a, i).getCurrentTextColor() == primary);
        }
    }

    @Test
    public void startShowsInputScreen() {
        MainActivity a = Screens.start();
        assertTrue(String.valueOf(Screens.current(a)), Screens.current(a) instanceof InputFragment);
        assertTrue(toolbar(a).isShown());
        // The toolbar serves as the action bar, so both return the same title object.
        assertSame(toolbar(a).getTitle(), a.getActionBar().getTitle());
        assertEquals("Home", String.valueOf(toolbar(a).getTitle()));
        assertFalse(drawer(a).isDrawerOpen(a.findViewById(R.id.fragment_drawer)));
        // Starting must log no entry at error level or above and no entry carrying an exception.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.tag + ": " + item.msg, item.throwable != null || item.type >= Log.ERROR);
        }
    }

    @Test
    public void drawerRowsOpenTheirScreensAndFollowTitleAndHighlight() {
        MainActivity a = Screens.start();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < rows(a).getChildCount(); i++) labels.add(label(a, i).getText().toString());
        assertEquals(List.of("Home", "Worksheet", "Graph", "Problem generator", "Favorites", "Donate"), labels);
        // Only the last row, Donate, shows its divider line.
        for (int i = 0; i < 6; i++) {
            View divider = rows(a).getChildAt(i).findViewById(R.id.nav_drawer_divider_line);
            assertEquals(i == 5 ? View.VISIBLE : View.GONE, divider.getVisibility());
        }
        Class<?>[] screens = {WorkViewFragment.class, GraphFragment.class,
                ProblemGeneratorFragment.class, FavoritesFragment.class, InputFragment.class};
        // order[k] is the row whose screen is screens[k]; Home comes last so returning to it from
        // another screen is checked too.
        int[] order = {1, 2, 3, 4, 0};
        for (int k = 0; k < order.length; k++) {
            int row = order[k];
            pick(a, row);
            Fragment shown = Screens.current(a);
            assertTrue(row + ": " + shown, screens[k].isInstance(shown));
            assertFalse(drawer(a).isDrawerOpen(a.findViewById(R.id.fragment_drawer)));
            assertChecked(a, row, labels.get(row));
        }
        // Donate starts DonationsActivity instead of switching screens, so Home stays shown and
        // highlighted.
        pick(a, 5);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(DonationsActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(Screens.current(a) instanceof InputFragment);
        assertChecked(a, 0, "Home");
    }

    @Test
    public void backClosesDrawerThenGoesBackThroughScreensAndFinishesOnTheLast() {
        MainActivity a = Screens.start();
        // Graph then Problem generator stack two screens above the input screen.
        pick(a, 2);
        pick(a, 3);
        assertTrue(Screens.current(a) instanceof ProblemGeneratorFragment);
        drawer(a).openDrawer(a.findViewById(R.id.fragment_drawer));
        Screens.settle();
        // After this single press the drawer is closed and Graph is shown again, with its title
        // and highlight restored.
        a.onBackPressed();
        Screens.settle();
        assertFalse(drawer(a).isDrawerOpen(a.findViewById(R.id.fragment_drawer)));
        assertTrue(String.valueOf(Screens.current(a)), Screens.current(a) instanceof GraphFragment);
        assertChecked(a, 2, "Graph");
        a.onBackPressed();
        Screens.settle();
        assertTrue(Screens.current(a) instanceof InputFragment);
        assertChecked(a, 0, "Home");
        // The input screen is the last one, so the next back press finishes the activity.
        assertFalse(a.isFinishing());
        a.onBackPressed();
        Screens.settle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void optionsMenuItemsAreTitledAndOpenSettingsHelpAndFeedback() {
        // Set first because the titles are compared with English texts and the language is held
        // statically.
        Translations.setLanguage(Translations.Language.EN);
        MainActivity a = Screens.start();
        Menu menu = toolbar(a).getMenu();
        // Ten items in all, of which the chart item is hidden on this screen.
        assertEquals(10, menu.size());
        assertEquals("Settings", menu.findItem(R.id.menu_settings).getTitle().toString());
        assertEquals("Send feedback", menu.findItem(R.id.menu_send_feedback).getTitle().toString());
        assertEquals("Help", menu.findItem(R.id.menu_help).getTitle().toString());
        assertTrue(menu.findItem(R.id.menu_help).isVisible());
        assertFalse(menu.findItem(R.id.menu_ic_chart).isVisible());

        menu.performIdentifierAction(R.id.menu_settings, 0);
        assertEquals(Settings.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.menu_help, 0);
        assertEquals(Help.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Feedback goes through a chooser wrapping an ACTION_SEND intent with one recipient, a
        // subject with a fixed prefix, a body with Android, app and device lines, and an attached
        // file.
        menu.performIdentifierAction(R.id.menu_send_feedback, 0);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"feedback@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Feedback MM_"));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Android version: ") && body.contains("MathSolver version: 1.0")
                && body.contains("Device: "));
        Uri shot = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(String.valueOf(shot), shot.toString().startsWith("file://") && shot.toString().endsWith("MathSolver.jpg"));
        // The attached file must exist and be non-empty, so it is written before the intent is
        // started.
        assertTrue(new java.io.File(shot.getPath()).length() > 0);
    }

    @Test
    @Config(qualifiers = "de")
    public void firstRunTakesTheDeviceLanguage() {
        try {
            MainActivity a = Screens.start();
            assertEquals(Translations.Language.DE, Translations.getLanguage());
            assertEquals("Start", String.valueOf(toolbar(a).getTitle()));
            // The language taken from the device is stored in the default shared preferences under
            // "language".
            assertEquals("1", PreferenceManager.getDefaultSharedPreferences(a).getString("language", null));
            // Switching to English changes only the in-memory value; the next start reads the
            // stored one and goes back to German.
            Translations.setLanguage(Translations.Language.EN);
            Screens.start();
            assertEquals(Translations.Language.DE, Translations.getLanguage());
        } finally {
            // Restores English even when an assertion fails, since the language is held
            // statically.
            Translations.setLanguage(Translations.Language.EN);
        }
    }
}
