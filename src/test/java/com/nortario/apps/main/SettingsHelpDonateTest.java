/*
 * Checks the Settings, Help and donation screens under Robolectric. Each test starts MainActivity
 * and then hosts each further activity itself, from the intent the previous one asked to start.
 * Settings tests pick list preferences through their dialogs, return to the main window and look
 * at the effect on the derivative notation, the editor's font, or the animation mode. Several of
 * these outcomes live in static fields, so the @After method puts each back to its default;
 * otherwise one test's choice would carry into the next. The help test follows a topic's tour from
 * the topic list into the input screen, and the donation tests press each payment button.
 */
package com.nortario.apps.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;
import app.base.StatementPane;
import app.base.Translations;
import com.android.vending.billing.PlayBilling;
import com.mathstudio.math.solver.R;
import mm.component.DerivativeView;
import mm.component.ExpressionView;
import mm.dispatch.action.ActionRunner;
import org.cymenia.resources.DonationResources;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class SettingsHelpDonateTest {
    private ActivityController<MainActivity> main;

    @Before
    public void notFirstRun() {
        Screens.returningUser();
    }

    @After
    public void resetStaticState() {
        Translations.setLanguage(Translations.Language.EN);
        DerivativeView.useFullNotation = true;
        ExpressionView.mediumFontScale = ExpressionView.FontScale.NORMAL;
        ExpressionView.fontScale = ExpressionView.FontScale.NORMAL;
        PlayBilling.setPaid(false);
        ActionRunner.mode = ActionRunner.Mode.NONE;
    }

    private MainActivity startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Screens.settle();
        return main.get();
    }

    /** Picks an options menu item of the main window and returns the activity it starts. */
    private Intent menu(int id) {
        ((Toolbar) main.get().findViewById(R.id.toolbar_actionbar)).getMenu().performIdentifierAction(id, 0);
        return shadowOf(main.get()).getNextStartedActivity();
    }

    private ActivityController<Settings> openSettings() {
        Intent intent = menu(R.id.menu_settings);
        // The main window is paused and stopped before Settings is built, as a real start would
        // do, and back resumes it.
        main.pause().stop();
        ActivityController<Settings> s = Robolectric.buildActivity(Settings.class, intent).setup();
        Screens.settle();
        return s;
    }

    /** Taps the preference's row, then the entry in its dialog; the screen rebuilds itself after. */
    private static void choose(ActivityController<Settings> s, String key, int entry) {
        PreferenceScreen screen = s.get().getPreferenceScreen();
        int row = 0;
        while (!key.equals(((Preference) screen.getRootAdapter().getItem(row)).getKey())) row++;
        // The same index serves as position and id. The click opens the preference's list dialog,
        // whose entry is picked next.
        s.get().getListView().performItemClick(null, row, row);
        Screens.settle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        Screens.settle();
    }

    /** Leaves Settings with its toolbar arrow and comes back to the main window. */
    private MainActivity back(ActivityController<Settings> s) {
        Toolbar toolbar = (Toolbar) s.get().findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Every ImageButton child is clicked, and the assertion then requires Settings to have
            // finished.
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(s.get().isFinishing());
        // Settings is torn down before the main window restarts, in the order a real back press
        // gives.
        s.pause().stop().destroy();
        main.restart().start().resume();
        Screens.settle();
        return main.get();
    }

    /** Taps a key; Robolectric's getCurrentFocus answers only what the test hands it, so it gets the window's focus. */
    private static void key(MainActivity a, int id) {
        shadowOf(a).setCurrentFocus(a.getWindow().getCurrentFocus());
        assertTrue(a.findViewById(id).performClick());
        Screens.settle();
    }

    private static StatementPane firstPane(MainActivity a) {
        // The editor's first child is the root ExpressionView. Its first statement pane is the one
        // given focus before keys are typed.
        ExpressionView root = (ExpressionView) ((LinearLayout) a.findViewById(R.id.editor)).getChildAt(0);
        return root.getFirstStatementPane();
    }

    @Test
    public void settingsScreenShowsTranslatedPreferences() {
        // Index "1" selects German, so titles and summaries are compared with
        // Translations.translate or with German text.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("language", "1").commit();
        startMain();
        ActivityController<Settings> s = openSettings();
        Settings settings = s.get();
        assertEquals("Einstellungen", ((Toolbar) settings.findViewById(R.id.toolbar)).getTitle().toString());
        ListPreference notation = (ListPreference) settings.findPreference("notation");
        ListPreference font = (ListPreference) settings.findPreference("font_size");
        ListPreference language = (ListPreference) settings.findPreference("language");
        assertEquals(Translations.translate("Notation for differentiation"), notation.getTitle().toString());
        assertEquals(Translations.translate("Normal"), font.getSummary().toString());
        assertEquals(Translations.translate("Extra large"), font.getEntries()[2].toString());
        // Language entries are written in their own language, so they are compared as fixed text
        // whatever language is chosen.
        assertEquals(16, language.getEntries().length);
        assertEquals("Deutsch", language.getEntries()[1].toString());
        assertTrue(language.getEntries()[2].toString().endsWith(" beta"));
        assertEquals("Türkçe", language.getEntries()[5].toString());
        assertEquals(Translations.translate("Animation speed"), settings.findPreference("animation_speed").getTitle().toString());
        assertEquals("1.0", settings.findPreference("version").getSummary().toString());
    }

    @Test
    public void primeNotationIsTheDefaultOnEveryStartUntilFullIsChosen() {
        // Two starts: each first forces useFullNotation to true, so the test proves that startup
        // itself picks prime notation every time, not only on the first run.
        for (int start = 0; start < 2; start++) {
            DerivativeView.useFullNotation = true;
            startMain();
            assertFalse(DerivativeView.useFullNotation);
            ActivityController<Settings> s = openSettings();
            assertEquals("Prime notation (f')", ((ListPreference) s.get().findPreference("notation")).getSummary().toString());
            MainActivity a = back(s);
            assertTrue(firstPane(a).requestFocus());
            // With prime notation, the differential key builds a derivative that shows an
            // apostrophe and no "d" label.
            key(a, R.id.keyboard_differential);
            DerivativeView d = find(a.findViewById(R.id.editor), DerivativeView.class);
            assertTrue(findText(d, "'").isShown());
            assertNull(findText(d, "d"));
        }
        // Only choosing entry 0 of the notation list switches to full notation, and the summary
        // updates at once.
        ActivityController<Settings> s = openSettings();
        choose(s, "notation", 0);
        assertTrue(DerivativeView.useFullNotation);
        assertEquals("Full notation (d/dx)", ((ListPreference) s.get().findPreference("notation")).getSummary().toString());
    }

    private static <T> T find(View v, Class<T> type) {
        // Depth-first: the view itself is checked first, then its children in order, and the first
        // match is returned.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The shown TextView with exactly this text under v, or null. */
    private static TextView findText(View v, String text) {
        // Text is trimmed before the exact comparison, and views that are not shown never match.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString().trim())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void largeFontEnlargesTheEditor() {
        MainActivity a = startMain();
        // Read before any setting is changed, so it holds the normal size.
        float normal = firstPane(a).getTextSize();
        ActivityController<Settings> s = openSettings();
        choose(s, "font_size", 1);
        assertEquals(ExpressionView.FontScale.LARGE, ExpressionView.mediumFontScale);
        a = back(s);
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, a.getResources().getDisplayMetrics());
        // Normal is 18 sp. Large multiplies by 1.25 and truncates to whole sp: 18 × 1.25 = 22.5,
        // cast to 22. At 2 px per sp, the pane therefore grows from 36 to 44 px.
        assertEquals(18 * sp, normal, 0.01f);
        assertEquals((int) (18 * 1.25f) * sp, firstPane(a).getTextSize(), 0.01f);
    }

    @Test
    public void animationSpeedSetsDispatcherModeAndIsKept() {
        startMain();
        assertEquals(ActionRunner.Mode.NONE, ActionRunner.mode);
        ActivityController<Settings> s = openSettings();
        // Entry 0 gives LONG and entry 1 gives MEDIUM; the mode changes as soon as each is chosen.
        choose(s, "animation_speed", 0);
        assertEquals(ActionRunner.Mode.LONG, ActionRunner.mode);
        choose(s, "animation_speed", 1);
        assertEquals(ActionRunner.Mode.MEDIUM, ActionRunner.mode);
        assertEquals(Translations.translate("Medium"), s.get().findPreference("animation_speed").getSummary().toString());
        back(s);
        // Clearing the static and starting a new main window shows that MEDIUM was saved and is
        // read back at startup.
        ActionRunner.mode = ActionRunner.Mode.NONE;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(ActionRunner.Mode.MEDIUM, ActionRunner.mode);
    }

    @Test
    public void helpTopicStartsItsTourOnTheInputScreen() {
        startMain();
        Intent intent = menu(R.id.menu_help);
        Help help = Robolectric.buildActivity(Help.class, intent).setup().get();
        ListView list = find(help.getWindow().getDecorView(), ListView.class);
        java.util.List<String> titles = new java.util.ArrayList<>();
        // Header rows come before the topics in the adapter, so items are read from
        // getHeaderViewsCount onward, and the click position adds that count back.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) titles.add(String.valueOf(list.getAdapter().getItem(i)));
        assertEquals(java.util.List.of("Fractions", "Roots", "Logarithms", "Trigonometry", "Natural logarithm", "Equations",
                "Inequalities", "Integrals", "Limits"), titles);
        int equations = list.getHeaderViewsCount() + titles.indexOf("Equations");
        list.performItemClick(null, equations, equations);
        Intent started = shadowOf(help).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Help passes the chosen topic as the "help" extra and finishes itself.
        assertEquals("eq", started.getStringExtra("help"));
        assertTrue(help.isFinishing());

        MainActivity a = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        Screens.settle();
        // The view found by tag 1234567 must be shown at start and present before each of the six
        // keys. It must be gone once the last key completes 2x-3=2.
        View overlay = a.getWindow().getDecorView().findViewWithTag(1234567);
        assertNotNull(overlay);
        assertTrue(overlay.isShown());
        int[] keys = {R.id.button_nr2, R.id.button_var_x, R.id.button_k_minus, R.id.button_nr3, R.id.button_equal, R.id.button_nr2};
        for (int id : keys) {
            assertNotNull(a.getWindow().getDecorView().findViewWithTag(1234567));
            key(a, id);
        }
        assertNull(a.getWindow().getDecorView().findViewWithTag(1234567));
        assertEquals("2x-3=2", ((LinearLayout) a.findViewById(R.id.editor)).getChildAt(0).toString());
        // When the tour is over, the activity's intent no longer carries the help extra.
        assertNull(a.getIntent().getExtras());
    }

    private DonationsActivity openDonate() {
        MainActivity a = startMain();
        // Item 5 of the main window's list starts DonationsActivity.
        a.onItemClick(5);
        Intent intent = shadowOf(a).getNextStartedActivity();
        return Robolectric.buildActivity(DonationsActivity.class, intent).setup().get();
    }

    private static void assertDialog(int title, int message) {
        // Title and message are compared with the app's own strings, so the checks follow the
        // resource text rather than fixed wording.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(title), shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(message), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void googlePlayDonationIsRefusedUnlessTheStoreAnswersPaid() {
        DonationsActivity d = openDonate();
        assertTrue(d.findViewById(DonationResources.Ids.donations__google).isShown());
        assertEquals("10 €", String.valueOf(((android.widget.Spinner) d.findViewById(
                DonationResources.Ids.donations__google_android_market_spinner)).getAdapter().getItem(3)));
        // While the store does not answer paid, this button shows the not-supported dialog.
        d.findViewById(DonationResources.Ids.donations__google_android_market_donate_button).performClick();
        assertDialog(DonationResources.Strings.donations__google_android_market_not_supported_title,
                DonationResources.Strings.donations__google_android_market_not_supported);
        // The first dialog is dismissed so it is not left open under the next one.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // PlayBilling's paid flag is static and is reset to false after each test.
        PlayBilling.setPaid(true);
        d.findViewById(DonationResources.Ids.donations__google_android_market_donate_button).performClick();
        assertDialog(DonationResources.Strings.donations__thanks_dialog_title, DonationResources.Strings.donations__thanks_dialog);
    }

    @Test
    public void payPalFlattrAndBitcoinOpenTheirLinksOrCopyTheAddress() {
        DonationsActivity d = openDonate();
        d.findViewById(DonationResources.Ids.donations__paypal_donate_button).performClick();
        // The PayPal button opens a view intent whose query carries the account, currency and item
        // name, taken from string resources.
        Intent paypal = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, paypal.getAction());
        Uri uri = paypal.getData();
        assertEquals("www.paypal.com", uri.getHost());
        assertEquals(d.getString(R.string.donations__paypal_user), uri.getQueryParameter("business"));
        assertEquals("EUR", uri.getQueryParameter("currency_code"));
        assertEquals(d.getString(DonationResources.Strings.donations__description), uri.getQueryParameter("item_name"));

        TextView flattr = (TextView) d.findViewById(DonationResources.Ids.donations__flattr_url);
        assertEquals(d.getString(R.string.donations__flattr_url), flattr.getText().toString());
        // The Flattr label shows its link and opens that same link when clicked.
        flattr.performClick();
        assertEquals(Uri.parse(d.getString(R.string.donations__flattr_url)), shadowOf(d).getNextStartedActivity().getData());

        d.findViewById(DonationResources.Ids.donations__bitcoin_button).performClick();
        // The Bitcoin button copies the address string to the clipboard and confirms with a toast.
        ClipboardManager clipboard = (ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(d.getString(R.string.donations__bitcoin_address), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(d.getString(DonationResources.Strings.donations__bitcoin_toast_copy), ShadowToast.getTextOfLatestToast());

        // checkActivities(true) makes Robolectric refuse intents no activity can handle, as on a
        // device with no browser. The PayPal button then shows the no-browser dialog instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        d.findViewById(DonationResources.Ids.donations__paypal_donate_button).performClick();
        assertDialog(DonationResources.Strings.donations__alert_dialog_title, DonationResources.Strings.donations__alert_dialog_no_browser);
    }
}
