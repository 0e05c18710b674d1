/*
 * Drives MainActivity under Robolectric: it types expressions on the input keyboard, presses the
 * graph key, then checks the chart's series, its renderer and the analysis page. Each test resets
 * static state through Screens, starts the activity and clears the editor, because the editor's
 * content outlives the window. keys() syncs the shadow's current focus before each click and
 * settles the looper after it. chart() finds the plotted view by a depth-first search, and
 * assertPlots compares every sampled point with a lambda. Analysis tests build GraphAnalysisView
 * from an intent with an "input" extra and read its texts in order through collect and row.
 */
package com.nortario.apps.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.mathstudio.math.solver.R;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import testsupport.Screens;

/** The graph screen and the input screen's graph key, driven from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class GraphTest {
    /**
     * Replaced in start() before every test; every helper reaches views and the options menu
     * through it.
     */
    private MainActivity activity;

    /**
     * freshProcess runs first so that static plot and editor state is gone before the activity
     * exists. returningUser is called before Screens.start, so the activity is created with that
     * state already in place.
     */
    @Before
    public void start() throws Exception {
        // The plotted expression is static in GraphFragment; each test starts as a fresh app does.
        Screens.freshProcess();
        Screens.returningUser();
        activity = Screens.start();
        // the editor's content outlives the window (InputFragment.editorLayout is static)
        keys(R.id.inputeditor_clear);
    }

    /** Presses keys; Robolectric's current focus follows the focused pane as the window's does. */
    private void keys(int... ids) {
        for (int id : ids) {
            // Without this sync, the shadow would report a stale focus and the key would go to the
            // wrong pane.
            shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
            // performClick returns false when the view has no click listener, so a wrong id or an
            // unwired key fails here rather than silently doing nothing.
            assertTrue(activity.findViewById(id).performClick());
            // Running posted work after every key lets the next key see the updated editor and
            // focus.
            Screens.settle();
        }
    }

    private void graphKey() {
        keys(R.id.keyboard_button_graph);
        // The message prints the fragment actually shown, so a failure tells which screen the
        // graph key led to instead.
        assertTrue(String.valueOf(Screens.current(activity)), Screens.current(activity) instanceof GraphFragment);
    }

    private GraphicalView chart() {
        // The chart is a descendant created at runtime, not a layout id, so it has to be found by
        // searching.
        GraphicalView chart = find(activity.findViewById(R.id.dashboard_chart_layout));
        assertNotNull("chart shown", chart);
        return chart;
    }

    private static GraphicalView find(View v) {
        // Depth-first, in child order, it returns the first GraphicalView. A null view matches
        // neither instanceof test and yields null, as does a subtree without a chart;
        // drawerGraphRowShowsThePromptThenTheLastPlot relies on that null.
        if (v instanceof GraphicalView)
            return (GraphicalView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                GraphicalView r = find(((ViewGroup) v).getChildAt(i));
                if (r != null)
                    return r;
            }
        return null;
    }

    private interface F {
        /**
         * The expected function that assertPlots checks a series against.
         */
        double at(double x);
    }

    /** Every point of the series is f's value; returns the number of line breaks. */
    private static int assertPlots(XYSeries s, F f, double from, double to) {
        // More than 20 points are required, so an almost empty series cannot pass by default. x
        // may lie up to 1e-3 outside [from, to]. Break markers are only counted. Finite points
        // with |y| of 9999 or more are skipped, so huge values near a pole are never compared. The
        // tolerance is relative: for y = 400 it is 0.4, and for y = 0.5 it is 0.001.
        int breaks = 0;
        assertTrue(s.getItemCount() > 20);
        for (int i = 0; i < s.getItemCount(); i++) {
            double x = s.getX(i), y = s.getY(i);
            assertTrue(x + " in range", x >= from - 1e-3 && x <= to + 1e-3);
            if (XYSeries.isBreak(y))
                breaks++;
            else if (Math.abs(y) < 9999)
                assertEquals(s.getTitle() + " at " + x, f.at(x), y, 1e-3 * Math.max(1, Math.abs(y)));
        }
        return breaks;
    }

    private static double yNear(XYSeries s, double x) {
        // Returns the first sample within 1e-3 of x. It throws when the sampling grid has no point
        // there, so callers may only ask for x values the grid hits.
        for (int i = 0; i < s.getItemCount(); i++)
            if (Math.abs(s.getX(i) - x) < 1e-3)
                return s.getY(i);
        throw new AssertionError("no point at " + x);
    }

    private void typeXSquaredMinus4() {
        // The exponent key supplies the square itself, so these four keys give x^2-4, as the title
        // check in graphKeyPlotsTheFunctionInRedWithOrigins confirms.
        keys(R.id.button_var_x, R.id.button_exponent, R.id.button_k_minus, R.id.button_nr4);
    }

    @Test
    public void graphKeyPlotsTheFunctionInRedWithOrigins() {
        typeXSquaredMinus4();
        graphKey();
        assertEquals("Graph", String.valueOf(activity.getActionBar().getTitle()));
        GraphicalView chart = chart();
        XYSeries f = chart.getDataset().getSeriesAt(0);
        assertEquals("x^2-4", f.getTitle());
        // A polynomial is continuous, so the expected count of breaks is zero.
        assertEquals(0, assertPlots(f, x -> x * x - 4, -100, 100));
        // 3·3 − 4 = 5; the 1e-2 delta allows for a sample lying just beside x = 3.
        assertEquals(5, yNear(f, 3), 1e-2);
        XYMultipleSeriesRenderer r = chart.getRenderer();
        assertEquals(Color.RED, r.getSeriesRendererAt(0).getColor());
        assertEquals("x", r.getXTitle());
        assertEquals("y", r.getYTitle());
        // Three series: the function itself, series 1 titled "Origin x", and one more that the
        // test only counts.
        assertEquals(3, chart.getDataset().getSeriesCount());
        assertEquals("Origin x", chart.getDataset().getSeriesAt(1).getTitle());
        // Delta 0: series 1 must be exactly 0 at x = 0.
        assertEquals(0, yNear(chart.getDataset().getSeriesAt(1), 0), 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.graph_details).getVisibility());
    }

    @Test
    public void lineBreaksAtTheSingularityOfOneOverX() {
        // The divide key opens a fraction template: 1 goes in the numerator, next moves to the
        // denominator, and x fills it, giving 1/x.
        keys(R.id.keyboard_divide, R.id.button_nr1, R.id.button_next, R.id.button_var_x);
        graphKey();
        XYSeries f = chart().getDataset().getSeriesAt(0);
        // Exactly one break is expected, at the pole.
        assertEquals(1, assertPlots(f, x -> 1 / x, -100, 100));
        // The loop skips the first and last points so that both neighbours exist. It requires that
        // the break lies within 0.2 of zero and that it separates negative values on the left from
        // positive values on the right, as 1/x does.
        for (int i = 1; i < f.getItemCount() - 1; i++)
            if (XYSeries.isBreak(f.getY(i))) {
                assertTrue(f.getX(i) > -0.2 && f.getX(i) < 0.2);
                assertTrue(f.getY(i - 1) < 0 && f.getY(i + 1) > 0);
            }
    }

    @Test
    public void equationPlotsBothSides() {
        // x, exponent, =, 4 gives x^2=4. Series 0 is the left side and series 1 is the constant
        // right side.
        keys(R.id.button_var_x, R.id.button_exponent, R.id.button_equal, R.id.button_nr4);
        graphKey();
        GraphicalView chart = chart();
        assertPlots(chart.getDataset().getSeriesAt(0), x -> x * x, -100, 100);
        assertPlots(chart.getDataset().getSeriesAt(1), x -> 4, -100, 100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.graph_details).getVisibility());
    }

    @Test
    public void definiteIntegralShadesBetweenItsBounds() {
        // integrand x², then the upper bound 3 and the lower bound 1
        keys(R.id.keyboard_integral_defined, R.id.button_var_x, R.id.button_exponent, R.id.button_next,
                R.id.button_nr3, R.id.button_next, R.id.button_nr1);
        graphKey();
        GraphicalView chart = chart();
        XYSeries f = chart.getDataset().getSeriesAt(0);
        // The plot spans only the bounds: it starts at x = 1 and its last y is 3² = 9.
        assertPlots(f, x -> x * x, 1, 3);
        assertEquals(1, f.getX(0), 1e-3);
        assertEquals(9, f.getY(f.getItemCount() - 1), 1e-2);
        // One fill region is expected on the function's renderer, for the area between the bounds.
        assertEquals(1, chart.getRenderer().getSeriesRendererAt(0).getFillOutsideLines().size());
        // details are for functions without calculus
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.graph_details).getVisibility());
    }

    @Test
    public void zoomButtonsScaleAndResetTheVisibleRange() {
        typeXSquaredMinus4();
        graphKey();
        GraphicalView chart = chart();
        // Indices 0 and 1 form one axis pair and 2 and 3 the other. Both spans are checked so that
        // zoom scales both axes.
        double[] initial = chart.visibleRange();
        keys(R.id.graph_zoom_in);
        double[] in = chart.visibleRange();
        // Zoom in divides each span by 1.5, so a span of 200 becomes 133.33.
        assertEquals((initial[1] - initial[0]) / 1.5, in[1] - in[0], 1e-9);
        assertEquals((initial[3] - initial[2]) / 1.5, in[3] - in[2], 1e-9);
        keys(R.id.graph_zoom_out, R.id.graph_zoom_out);
        double[] out = chart.visibleRange();
        // Starting from the zoomed-in span, two zoom-outs multiply by 1.5 twice: 200/1.5·1.5·1.5 =
        // 300, which is 1.5 times the initial span.
        assertEquals((initial[1] - initial[0]) * 1.5, out[1] - out[0], 1e-9);
        keys(R.id.graph_zoom_normal);
        // A delta of 0 means reset restores the initial range exactly, not just approximately.
        assertArrayEquals(initial, chart.visibleRange(), 0);
    }

    @Test
    public void addFunctionPlotsTheSecondBesideTheFirst() {
        typeXSquaredMinus4();
        graphKey();
        shadowOf(activity).clickMenuItem(R.id.menu_ic_add_function);
        Screens.settle();
        assertTrue(Screens.current(activity) instanceof InputFragment);
        // While a function is being added, the input screen disables solve, so only the graph key
        // proceeds.
        assertFalse(activity.findViewById(R.id.button_solve).isEnabled());
        // The editor still holds x^2-4 from the first plot, so it is cleared before 2x+1 is typed.
        keys(R.id.inputeditor_clear, R.id.button_nr2, R.id.button_var_x, R.id.button_k_plus, R.id.button_nr1);
        graphKey();
        GraphicalView chart = chart();
        // Four series: the new function at index 0 in blue, the earlier one at index 1 in red, and
        // two more.
        assertEquals(4, chart.getDataset().getSeriesCount());
        assertPlots(chart.getDataset().getSeriesAt(0), x -> 2 * x + 1, -100, 100);
        assertEquals(Color.BLUE, chart.getRenderer().getSeriesRendererAt(0).getColor());
        assertPlots(chart.getDataset().getSeriesAt(1), x -> x * x - 4, -100, 100);
        assertEquals(Color.RED, chart.getRenderer().getSeriesRendererAt(1).getColor());
        // sin(x) is sampled over a narrower range; x^2-4 keeps its own
        shadowOf(activity).clickMenuItem(R.id.menu_ic_add_function);
        Screens.settle();
        keys(R.id.inputeditor_clear, R.id.keyboard_button_sin, R.id.button_var_x);
        graphKey();
        assertEquals(-100, chart().getDataset().getSeriesAt(1).getX(0), 1e-3);
    }

    @Test
    public void gridTogglesFromTheMenu() {
        typeXSquaredMinus4();
        graphKey();
        XYMultipleSeriesRenderer r = chart().getRenderer();
        // The same renderer object is read after each click, so the menu changes this renderer in
        // place. Two clicks bring its value back to true.
        assertTrue(r.m());
        shadowOf(activity).clickMenuItem(R.id.menu_ic_grid);
        assertFalse(r.m());
        shadowOf(activity).clickMenuItem(R.id.menu_ic_grid);
        assertTrue(r.m());
    }

    @Test
    public void saveWritesTheChartImageAndShareSendsIt() throws Exception {
        typeXSquaredMinus4();
        graphKey();
        shadowOf(activity).clickMenuItem(R.id.menu_ic_save);
        // The folder name comes from that string resource, under the public Pictures directory.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.style.TextAppearance_AppCompat_Notification_Title));
        // The toast appears only after the save completes, so the test polls. Sleeping between
        // settles gives work on other threads time to finish. After 100 tries of 50 ms, about 5 s,
        // it stops, and the next assertion fails.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            Screens.settle();
        }
        assertEquals("File saved successfully", ShadowToast.getTextOfLatestToast());
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        // The saved bitmap must be as wide as the chart on screen.
        assertEquals(chart().getWidth(), BitmapFactory.decodeFile(files[0].getPath()).getWidth());

        shadowOf(activity).clickMenuItem(R.id.menu_share);
        // Share starts a chooser wrapping an ACTION_SEND intent, whose stream must point to a
        // non-empty file.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(image.getPath()).length() > 0);
    }

    /** Texts of the details page in order, headings included. */
    private List<String> detailsOf(Intent intent) {
        // setup() runs the full creation lifecycle, so the page has laid out its texts before they
        // are collected.
        GraphAnalysisView details = Robolectric.buildActivity(GraphAnalysisView.class, intent).setup().get();
        List<String> texts = new ArrayList<>();
        collect(details.findViewById(android.R.id.content), texts);
        return texts;
    }

    private static void collect(View v, List<String> out) {
        // Pre-order walk. ExpressionView subtrees are skipped even though they are ViewGroups, so
        // rendered formulas add no texts to the list.
        if (v instanceof TextView)
            out.add(String.valueOf(((TextView) v).getText()));
        else if (v instanceof ViewGroup && !(v instanceof mm.component.ExpressionView))
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }

    private static String row(List<String> texts, String title) {
        // Returns the text that follows the heading. If the heading is absent, indexOf gives −1
        // and this returns texts.get(0) rather than failing.
        return texts.get(texts.indexOf(title) + 1);
    }

    @Test
    public void detailsButtonShowsTheFunctionAnalysis() {
        typeXSquaredMinus4();
        graphKey();
        keys(R.id.graph_details);
        // The details button starts GraphAnalysisView and passes the plotted function in the
        // intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GraphAnalysisView.class.getName(), intent.getComponent().getClassName());
        List<String> texts = detailsOf(intent);
        assertEquals("(-∞, ∞)", row(texts, "Domain"));
        assertEquals("even", row(texts, "Parity"));
        assertEquals("zero at x = 2, x = -2", row(texts, "Zeros"));
        assertEquals("none", row(texts, "Vertical asymptotes"));
        // The minimum of x²−4 lies at x = 0 with value 0 − 4 = −4.
        assertEquals("x = 0.0  (0.0, -4.0)", row(texts, "Stationary points"));
        // falling then rising: a minimum at 0
        assertEquals("(-∞, 0.0): decreasing\n(0.0, ∞): increasing", row(texts, "Monotonicity"));
    }

    @Test
    public void detailsOfOneOverXFollowItsSecondDerivativeForConcavity() {
        // Builds the intent directly with the "input" extra, bypassing the graph screen.
        Intent intent = new Intent(activity, GraphAnalysisView.class).putExtra("input", "1/x");
        List<String> texts = detailsOf(intent);
        assertEquals("(-∞, 0) ° (0, ∞)", row(texts, "Domain"));
        assertEquals("odd", row(texts, "Parity"));
        assertEquals("x = 0", row(texts, "Vertical asymptotes"));
        assertEquals("y = 0", row(texts, "Horizontal asymptotes"));
        assertEquals("(-∞, 0): decreasing\n(0, ∞): decreasing", row(texts, "Monotonicity"));
        assertEquals("(-∞, 0): concave\n(0, ∞): convex", row(texts, "Concavity"));
    }

    private List<String> detailsOf(String input) {
        return detailsOf(new Intent(activity, GraphAnalysisView.class).putExtra("input", input));
    }

    @Test
    public void detailsOfXSquaredMinusTwoKeepItsIrrationalZeros() {
        assertEquals("zero at x = root(2,2), x = -root(2,2)", row(detailsOf("x^2-2"), "Zeros"));
    }

    @Test
    public void detailsOfSineSampleTheOuterIntervalsInsideMinusPiToPi() {
        // Concavity is reported only on (−π, π), not over the whole line.
        assertEquals("(-π, 0): convex\n(0, π): concave", row(detailsOf("sin(x)"), "Concavity"));
    }

    @Test
    public void detailsOfOneOverXSquaredPlusOneKeepTheWholeLine() {
        // x²+1 has no real zero; its NaN roots once became a point "0/1000"
        List<String> texts = detailsOf("1/(x^2+1)");
        assertEquals("(-∞, ∞)", row(texts, "Domain"));
        assertEquals("(-∞, 0.0): increasing\n(0.0, ∞): decreasing", row(texts, "Monotonicity"));
    }

    @Test
    public void detailsOfXPlusOneOverXOrderStationaryAndUndefinedPoints() {
        assertEquals("(-∞,-1.0):increasing\n(-1.0,0):decreasing\n(0,1.0):decreasing\n(1.0,∞):increasing",
                row(detailsOf("x+1/x"), "Monotonicity").replace(" ", ""));
    }

    @Test
    public void detailsOfLnXPairTheIntervalRightOfZeroWithItsSign() {
        List<String> texts = detailsOf("ln(x)");
        assertEquals("(0, ∞): increasing", row(texts, "Monotonicity"));
        assertEquals("(0, ∞): concave", row(texts, "Concavity"));
    }

    @Test
    public void detailsOfCosTwoXFinishWithinTheEngineDeadline() {
        // the limits at ±∞ meet cos(2·∞): its angle once looped forever, and the analysis had no deadline
        assertEquals("zero at x = π/4", row(detailsOf("cos(2x)"), "Zeros"));
    }

    @Test
    public void derivativePlotsItsResult() {
        // The differential key followed by x gives dif(x), and the exponent key squares x, so the
        // plot should be 2x.
        keys(R.id.keyboard_differential, R.id.button_var_x, R.id.button_exponent);
        graphKey();
        assertPlots(chart().getDataset().getSeriesAt(0), x -> 2 * x, -100, 100);
        // As with integrals, there is no analysis button for a calculus result.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.graph_details).getVisibility());
    }

    private void drawerRow(int row) {
        // The drawer is opened and then settled so that the list rows are laid out before a row is
        // clicked.
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer);
        drawer.openDrawer(activity.findViewById(R.id.fragment_drawer));
        Screens.settle();
        ((RecyclerView) activity.findViewById(R.id.drawerList)).getChildAt(row).performClick();
        Screens.settle();
    }

    @Test
    public void drawerGraphRowShowsThePromptThenTheLastPlot() {
        // With nothing plotted yet, row 2 shows a prompt instead of a chart, and save is hidden.
        drawerRow(2);
        assertTrue(Screens.current(activity) instanceof GraphFragment);
        TextView prompt = (TextView) activity.findViewById(R.id.nothing_to_show);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals("Please enter a problem", String.valueOf(prompt.getText()));
        assertNull(find(activity.findViewById(R.id.dashboard_chart_layout)));
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_ic_save).isVisible());

        // Row 0 leads back to the input screen, since typing follows.
        drawerRow(0);
        typeXSquaredMinus4();
        graphKey();
        drawerRow(0);
        // Returning through the drawer shows the last plot again, with save visible.
        drawerRow(2);
        assertTrue(Screens.current(activity) instanceof GraphFragment);
        assertEquals("x^2-4", chart().getDataset().getSeriesAt(0).getTitle());
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_ic_save).isVisible());
        assertPlots(chart().getDataset().getSeriesAt(0), x -> x * x - 4, -100, 100);
    }
}
