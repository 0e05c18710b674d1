/*
 * Plots one expression, and optionally a second, as curves on a chart and offers zoom, grid, save,
 * share and add-function actions. setExpression and setSecondExpression rebuild the renderer and
 * then the dataset. buildDataset samples each expression through addExpressionSeries and
 * plotExpression, and these write the minX/maxX and minValue/maxValue fields that the next
 * buildRenderer reads. onCreateView builds both on demand when the renderer is missing, applies
 * configureRenderer, and wraps them in a new chart view that the menu and button handlers act on.
 * The main expression is static, so every instance shares it and it outlives any one fragment.
 */
package com.nortario.apps.main;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mathstudio.math.solver.R;

import java.util.List;

import app.base.Translations;
import app.base.VariableSolver;
import app.base.WorkViewFragment;
import algebra.expr.Constant;
import algebra.expr.DecimalNumber;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.Integral;
import algebra.expr.Variable;
import app.solver.Step;
import app.solver.StepSolver;
import app.steps.StepException;
import algebra.steps.Substitute;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphFragment extends Fragment {

    /**
     * minY/maxY clamp the y axis. minX/maxX are the x sampling range. minX/maxX are reset at the
     * start of buildDataset and widened by a margin at its end, so buildRenderer uses the range
     * left by the previous build.
     */
    private int minY = -10000;
    private int maxY = 10000;
    private int minX = -100;
    private int maxX = 100;
    private static Expression expression;
    private Expression secondExpression;
    private static GraphFragment instance;

    private XYMultipleSeriesDataset dataset;
    private XYMultipleSeriesRenderer renderer;
    private GraphicalView chartView;

    /**
     * Creates a fragment only when none has been recorded; otherwise returns the last one set by
     * newInstance or by an earlier call.
     */
    public static GraphFragment getInstance() {
        if (instance == null)
            instance = new GraphFragment();
        return instance;
    }

    /**
     * Running y extremes of the plotted samples. They start inverted, min at maxY and max at minY,
     * so the first sample replaces both; buildRenderer falls back to -10000..10000 while they are
     * still inverted.
     */
    private int minValue = maxY;
    private int maxValue = minY;

    /**
     * A null capture shows a failure toast instead of starting the save task. A capture is null
     * when there is no chart view, when the drawing cache fails to build, or when the cache is
     * empty.
     */
    private void saveChart(final Context context) {
        Bitmap bitmap = captureChart();
        if (bitmap == null)
            Toast.makeText(context,
                    Translations.translateWithSpacing("Failed_to_save_the_file", false, false),
                    Toast.LENGTH_LONG).show();
        else {
            WorkViewFragment.SaveImageTask saveImageTask = new WorkViewFragment.SaveImageTask(bitmap, getActivity());
            saveImageTask.execute();
        }
    }


    /**
     * An equation is plotted as two curves, one per side, each passed through substituteConstant
     * and recursed on; any other expression becomes one series. The equation branch uses the
     * renderer field, so the renderer must be built before the dataset, as setExpression and
     * setSecondExpression do.
     */
    private void addExpressionSeries(XYMultipleSeriesDataset dataset, Expression expr) {

        // if Expression is equation
        if (expr.getKind() == Expression.Kind.EQUATION) {

            XYSeriesRenderer r = new XYSeriesRenderer();
            r.a(Color.MAGENTA);
            // add single color
            renderer.a(0, r);

            // plot both sides of the equation
            addExpressionSeries(dataset, substituteConstant(expr.getChild(0)));
            addExpressionSeries(dataset, substituteConstant(expr.getChild(1)));
        } else {
            // if expression is not equation
            XYSeries series;
            series = new XYSeries("Sample series Two");
            plotExpression(series, expr);
            dataset.a(series);
        }
    }

    /**
     * Converts an expression without a variable but with a constant into one in terms of a variable.
     *
     * @param child side of an equation
     * @return the converted expression, or child unchanged
     */
    private Expression substituteConstant(Expression child) {
        // if Variable not found and Constant is found
        if (child.findSubterm(Expression.Kind.VARIABLE) == null) {
            // Only the first constant found is used. A side with neither a variable nor a constant
            // is returned as is and later plots as a horizontal line.
            Constant constant = (Constant) child.findSubterm(Expression.Kind.CONSTANT);
            if (constant != null)
                child = VariableSolver.constantToVariable(child, constant.getSymbol());
        }
        return child;
    }

    private void plotExpression(XYSeries series, Expression expr) {

        // the x range and the expression as this call received them
        final int entryMinX = minX;
        final int entryMaxX = maxX;
        final Expression original = expr;

        // The variable is looked up on the expression as received, before it is swapped for an
        // integrand or a solved form, and that same variable is then substituted into the swapped
        // form.
        Variable var = null;
        if (expr.containsKind(Expression.Kind.VARIABLE))
            var = (Variable) expr.findSubterm(Expression.Kind.VARIABLE);

        // The series title is the text of the expression as received, so an integral keeps its
        // integral text while only its integrand is sampled.
        String name = expr.toText();
        series.a(name);

        // A differentiation is replaced by the first solver step's result before sampling; an
        // equation is sampled as is.
        if (expr.getKind() == Expression.Kind.INTEGRAL) {
            expr = ((Integral) expr).getIntegrand();
        } else if (expr.getKind() == Expression.Kind.DIFFERENTATION) {
            expr = solveExpression(expr);
        } else if (expr.getKind() == Expression.Kind.EQUATION) {
        }

        // define precision
        float precision = 0.1f;

        // Functions are sampled at 0.01 over a range five times narrower. For example, -100..100
        // at 0.1 gives about 2001 points, and -20..20 at 0.01 gives about 4001. The fields are
        // restored before returning.
        if (expr.containsFunction()) {
            // increase precision
            precision = 0.01f;
            minX /= 5;
            maxX /= 5;
        }

        // Without a variable the expression is evaluated once and repeated at every step. For
        // example, 5 gives (-100, 5), (-99.9, 5) and so on across the range.
        if (var == null) {
            final float value = expr.floatValue();
            for (float i = minX; i <= maxX; i += precision) {
                series.a(i, value);
            }
        } else {
            // Saved so the range can be put back after being narrowed to a bounded integral's
            // numeric bounds.
            int savedMinX = minX;
            int savedMaxX = maxX;

            // if expression kind is INTEGRAL and Integral is bounded
            if (original.getKind() == Expression.Kind.INTEGRAL && ((Integral) original).isBounded()) {

                // if upper bound is not variable
                if (((Integral) original).getUpperBound().isNumber())
                    minX = (int) ((Integral) original).getUpperBound().floatValue();
                // if lower bound is not variable
                if (((Integral) original).getLowerBound().isNumber())
                    maxX = (int) ((Integral) original).getLowerBound().floatValue();
            }

            // Starts at 0 so the first sample never counts as a jump, since a product with 0 is
            // never negative.
            double prevValue = 0;
            for (float i = minX; i <= maxX; i += precision) {

                // A new Substitute per sample puts the current x, as a DecimalNumber, in place of
                // the variable, and its result is read as a float.
                Substitute substitute = new Substitute(expr, var, new DecimalNumber(i));
                final float value;

                // If substitution fails at any sample, the first solver step's result, when it
                // differs, is plotted again over the whole range into the same series; points
                // already added stay.
                try {
                    value = substitute.getResult().floatValue();
                } catch (Exception e) {
                    final Expression solved = solveExpression(expr);
                    if (!solved.toText().equals(expr.toText()))
                        plotExpression(series, solved);
                    // The range is restored before this early return so the caller's range is not
                    // left narrowed.
                    minX = entryMinX;
                    maxX = entryMaxX;
                    return;
                }

                // break the line where the value jumps across zero
                if (prevValue * value < 0 && Math.abs(value) + Math.abs(prevValue) > 5) {

                    // For prevValue 3 and value -4, the product is negative and 3+4 exceeds 5, so
                    // three points are added at precision 0.1. They are (i-0.099, maxY) just after
                    // the previous sample, (i-0.001, Double.MAX_VALUE), and (i, minY) on the new
                    // side. The sample itself is not plotted and does not change the y extremes.
                    // Resetting prevValue to 0 makes the next sample start fresh. A crossing from
                    // 1 to -1 sums to 2 and is drawn as ordinary points.
                    series.a(i - precision + 0.001, prevValue < 0 ? minY : maxY);
                    series.a(i - 0.001, Double.MAX_VALUE);
                    series.a(i, prevValue > 0 ? minY : maxY);
                    prevValue = 0;
                } else {
                    // Only samples that are not jumps update the y extremes, truncated to int: 3.7
                    // raises maxValue only to 3, and -3.7 lowers minValue only to -3.
                    prevValue = value;
                    // setting max Y value for origins
                    if ((int) value > maxValue)
                        maxValue = (int) value;
                    // setting min Y value for origins
                    if ((int) value < minValue)
                        minValue = (int) value;
                    // add current point in series
                    series.a(i, value);
                }
            }
            // restore the x range changed for a bounded integral
            if (expression.getKind() == Expression.Kind.INTEGRAL && ((Integral) expression).isBounded()) {
                minX = savedMinX;
                maxX = savedMaxX;
            }
        }
        minX = entryMinX;
        maxX = entryMaxX;
    }

    /**
     * Unlike getInstance, always creates a fresh fragment and makes it the shared instance.
     */
    public static GraphFragment newInstance() {
        GraphFragment fragment = new GraphFragment();
        instance = fragment;
        return fragment;
    }

    /**
     * Returns the result of the first step StepSolver builds. The solver gets the first variable
     * when the input is an equation and none otherwise. If that step throws StepException the
     * input comes back unchanged; if there are no steps the equation's right side is returned.
     */
    private Expression solveExpression(Expression expr) {
        Variable var = null;
        if (expr.getKind() == Expression.Kind.EQUATION)
            var = (Variable) expr.findSubterm(Expression.Kind.VARIABLE);

        final List<Step> steps = StepSolver.buildSteps(expr, var, null);
        if (steps.size() > 0) {
            final Step s = steps.get(0);
            try {
                expr = s.getResult();
            } catch (StepException e) {
                // do nothing
            }
        } else {
            expr = ((Equation) expr).getRight();
        }
        return expr;
    }

    /**
     * Passes the main expression's string form to GraphAnalysisView under the input extra.
     */
    private void openGraphDetails() {
        Intent intent = new Intent(getActivity(), GraphAnalysisView.class);
        intent.putExtra("input", "" + expression);
        getActivity().startActivity(intent);
    }

    // axis titles, text sizes, margins and the initial range of the chart
    private void configureRenderer() {
        renderer.a(true);
        renderer.b(Color.WHITE);
        renderer.v(Color.WHITE);

        renderer.a(("x")); // setting label for x-axes
        renderer.b(("y")); // setting label for y-axes

        renderer.b(false);

        renderer.e(true);
        renderer.b(Paint.Align.LEFT);

        renderer.a(Paint.Align.LEFT);
        renderer.e(MainActivity.dpToPxPrecise(15f, getActivity()));
        renderer.a(MainActivity.dpToPxPrecise(20f, getActivity()));

        renderer.b(MainActivity.dpToPxPrecise(15f, getActivity()));
        renderer.c(MainActivity.dpToPxPrecise(15f, getActivity()));
        renderer.g(MainActivity.dpToPx(40f, getActivity()));

        renderer.a(new int[]{0, 0, MainActivity.dpToPx(30f, getActivity()), 0});
        renderer.f(false);

        renderer.g(true);
        renderer.f(1.0f);
        renderer.a(-4.0);
        renderer.b(4.0);

        renderer.b(4.0);
        renderer.c(-4.0);
        renderer.d(4.0);

        renderer.u(10);
        renderer.s(10);
    }


    /**
     * Series are added in a fixed order: the second expression's curves when present, then the
     * main expression's, then the x and y origin lines. buildRenderer adds its series renderers in
     * the same order.
     */
    private XYMultipleSeriesDataset buildDataset() {
        XYMultipleSeriesDataset ds = new XYMultipleSeriesDataset();

        // start each build from the full sampling range
        minX = -100;
        maxX = 100;

        if (secondExpression != null) {
            addExpressionSeries(ds, secondExpression);
        }
        // Collecting xy-points for the graph renderer
        addExpressionSeries(ds , expression);


        // widen the ranges by a margin
        maxValue += 10;
        // plotExpression restores the x range before returning, so here it goes from -100..100 to
        // -110..110. The y extremes also widen by 10 each way, so -3..25 becomes -13..35.
        maxX += 10;
        minValue -= 10;
        minX -= 10;

        // add origins
        XYSeries originX = new XYSeries("Origin x");
        originX.a(minX, 0.0002); // first and last points
        originX.a(-50.0, 0.0);
        originX.a(-10.0, 0.0001);
        originX.a(-3.0, 0.0);
        originX.a(-0.5, 0.0);
        originX.a(0.0, 0.0);
        originX.a(0.5, 0.0);
        originX.a(3.0, 0.0);
        originX.a(10.0, -0.0001);
        originX.a(50.0, 0.0);
        originX.a(maxX, -0.0002);
        ds.a(originX);

        // add origin Y
        XYSeries originY = new XYSeries("Origin y");
        // The y origin line reaches 10 past the plotted extremes while their size is under 20000;
        // for example, minValue -13 puts its lower end at -23. Larger extremes are cut at minY or
        // maxY.
        if (Math.abs(minValue) < minY * -2)
            originY.a(0.0001, minValue - 10);
        else
            originY.a(0.0001, minY);
        originY.a(0.0, 0.0);
        if (Math.abs(maxValue) < maxY * 2)
            originY.a(0.0002, maxValue + 10);
        else
            originY.a(0.0002, maxY);
        ds.a(originY);

        return ds;
    }


    /**
     * Builds the series renderers in buildDataset's order. The second expression, when present,
     * gets one given Color.BLUE, plus a FillOutsideLine when it is an integral. The main
     * expression gets one given Color.RED, with a FillOutsideLine for an integral. The two origin
     * lines each get one given Color.BLACK. The axis arrays come from the fields left by the
     * previous dataset build.
     */
    private XYMultipleSeriesRenderer buildRenderer() {
        XYMultipleSeriesRenderer multipleRenderer = new XYMultipleSeriesRenderer();
        int color = Color.BLUE;

        if (secondExpression != null) {
            XYSeriesRenderer r = new XYSeriesRenderer(); // create color
            r.a(color);

            if (secondExpression.getKind() == Expression.Kind.INTEGRAL) {
                r.b(true);
                // set area color
                XYSeriesRenderer.FillOutsideLine pointStyle = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
                pointStyle.a(Color.parseColor("#cc4CAF50"));
                r.a(pointStyle);
            }

            multipleRenderer.a(r);
        }

        XYSeriesRenderer r = new XYSeriesRenderer(); // create color

        if (expression.getKind() == Expression.Kind.INTEGRAL) {
            XYSeriesRenderer.FillOutsideLine pointStyle = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
            pointStyle.a(Color.parseColor("#8033b5e5"));
            r.a(pointStyle);
        }
        r.a(Color.RED);


        XYSeriesRenderer r2 = new XYSeriesRenderer(); // create color
        r2.a(Color.BLACK);
        r2.a(false);

        multipleRenderer.a(r);
        multipleRenderer.a(r2);


        XYSeriesRenderer r3 = new XYSeriesRenderer(); // create color
        r3.a(Color.BLACK);
        r3.a(false);

        multipleRenderer.a(r3);

        multipleRenderer.c(Color.BLACK);
        multipleRenderer.A(Color.BLACK);

        multipleRenderer.a(0, Color.BLACK);

        // Extremes still inverted, as before any sample was plotted (minValue 10000, maxValue
        // -10000), fall back to the full clamp of -10000..10000.
        if (minValue > maxValue){
            maxValue = maxY;
            minValue = minY;
        }

        multipleRenderer.a(new double[]{minX, maxX, minValue, maxValue});
        // The second array is symmetric about zero around the larger extreme: minValue -13 and
        // maxValue 35 give -35..35.
        multipleRenderer.b(new double[]{minX, maxX, -Math.max(minValue, maxValue), Math.max(minValue, maxValue)});

        multipleRenderer.a(true, true);
        return multipleRenderer;
    }

    /**
     * Returns null when there is no chart view or the drawing cache fails to build or is empty.
     * Otherwise the background is set to white before caching, and the watermark is drawn straight
     * onto the cached bitmap, which is what is returned.
     */
    private Bitmap captureChart() {
        Bitmap pngImageData = null;
        if (chartView != null) {
            chartView.setDrawingCacheEnabled(true);
            chartView.setBackgroundColor(Color.WHITE);

            try {
                chartView.buildDrawingCache();
            } catch (RuntimeException e) {
                return pngImageData;
            }
            pngImageData = chartView.getDrawingCache();

            // if Drawing cache is not null, add watermark
            if (pngImageData != null) {
                Canvas canvas = new Canvas(pngImageData);
                WorkViewFragment.drawWatermark(canvas, getActivity());
            }
        }
        return pngImageData;
    }

    /**
     * Opens a new InputFragment with a boolean argument set to true, shown through
     * MainActivity.showFragment.
     */
    private void showAddFunctionDialog() {
        InputFragment inputFragment = new InputFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("2131689847", true);
        inputFragment.setArguments(bundle);

        MainActivity.showFragment(inputFragment, getActivity(), 13);
    }

    /**
     * Rebuilds the renderer before the dataset. This way the renderer field exists when
     * addExpressionSeries handles an equation, and the new renderer's ranges come from the
     * previous build.
     */
    public void setExpression(Expression expression) {
        GraphFragment.expression = expression;

        renderer = buildRenderer();
        dataset = buildDataset();
    }

    /**
     * Rebuilds in the same order as setExpression. The main expression must already be set,
     * because buildRenderer and buildDataset both use it.
     */
    public void setSecondExpression(Expression expression, boolean reset) {
        this.secondExpression = expression;

        renderer = buildRenderer();
        dataset = buildDataset();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        menu.clear();
        inflater.inflate(R.menu.main, menu);
        menu.findItem(R.id.menu_camera).setVisible(false);
        menu.findItem(R.id.menu_ic_chart).setVisible(false);

        // Chart actions are shown only once a main expression exists.
        final boolean b = expression != null;
        menu.findItem(R.id.menu_ic_add_function).setVisible(b);
        menu.findItem(R.id.menu_ic_save).setVisible(b);
        menu.findItem(R.id.menu_ic_grid).setVisible(b);
        menu.findItem(R.id.menu_share).setVisible(b);

        MainActivity.prepareMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(com.facebook.R.layout.messenger_button_send_blue_small, container, false);
        setHasOptionsMenu(true);

        TextView titleTextView = (TextView) view.findViewById(R.id.nothing_to_show);
        titleTextView.setText(Translations.translateWithSpacing("Please_enter", false, false));

        //gets an instance of Navigation Drawer Fragment class
        NavigationDrawerFragment fragment = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById(R.id.fragment_drawer);

        // Keeps the drawer's selection at position 2 while this screen is shown.
        if (fragment.getCurrentSelectedPosition() != 2)
            fragment.updateSelectedItem(2);

        ((ActionBarActivity) getActivity()).g().a(Translations.translateWithSpacing("Graph", false, false));

        if (expression == null) {
            // Show "greet" text
            view.findViewById(R.id.nothing_to_show).setVisibility(View.VISIBLE);
        } else {

            // The details button is hidden for calculus expressions, so openGraphDetails can only
            // be reached for other expressions.
            if (expression.containsCalculus())
                view.findViewById(R.id.graph_details).setVisibility(View.INVISIBLE);
            else
                view.findViewById(R.id.graph_details).setVisibility(View.VISIBLE);

            // A fragment with no renderer yet rebuilds from the static expression, and from the
            // second expression when there is one, before the chart view is made. newInstance
            // creates such a fragment while an expression is already set.
            if (renderer == null){
                setExpression(expression);
                if (secondExpression != null){
                    setSecondExpression(secondExpression, true);
                }
            }

            // Runs on every view creation and applies its settings to whichever renderer is
            // current.
            configureRenderer();
            chartView = null;
            if (chartView == null) {
                LinearLayout layout = (LinearLayout) view.findViewById(R.id.dashboard_chart_layout);
                chartView = ChartFactory.a(getActivity(), dataset, renderer);
                renderer.f(100);
                layout.addView(chartView, 0, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                chartView.d();
            }

            // One listener serves all four buttons and dispatches on the clicked view's id.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.graph_zoom_in) {
                        chartView.a();
                    }
                    if (v.getId() == R.id.graph_zoom_out) {
                        chartView.b();
                    }
                    if (v.getId() == R.id.graph_zoom_normal) {
                        chartView.c();
                    }
                    if (v.getId() == R.id.graph_details) {
                        openGraphDetails();
                    }

                }
            };

            ImageButton zoomIn = (ImageButton) view.findViewById(R.id.graph_zoom_in);
            zoomIn.setOnClickListener(listener);

            ImageButton zoomOut = (ImageButton) view.findViewById(R.id.graph_zoom_out);
            zoomOut.setOnClickListener(listener);

            ImageButton zoomNormal = (ImageButton) view.findViewById(R.id.graph_zoom_normal);
            zoomNormal.setOnClickListener(listener);

            ImageButton zoomDetails = (ImageButton) view.findViewById(R.id.graph_details);
            zoomDetails.setOnClickListener(listener);

            MainActivity.trackScreen(getActivity(), "GraphFragment");
        }
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean generalSolution = false;

        switch (item.getItemId()) {
            case R.id.menu_ic_add_function:
                MainActivity.trackEvent(getActivity(), "Clicks", "ActionBar", "Graph_add_function");
                showAddFunctionDialog();
                break;

            case R.id.menu_share:
                MainActivity.trackEvent(getActivity(), "Clicks", "ActionBar", "Graph_share");
                WorkViewFragment.shareImage(captureChart(), getActivity());
                break;

            case R.id.menu_ic_save:
                MainActivity.trackEvent(getActivity(), "Clicks", "ActionBar", "Graph_save");

                saveChart(getActivity());
                break;

            // if menu_ic_grid is pressed
            case R.id.menu_ic_grid:
                MainActivity.trackEvent(getActivity(), "Clicks", "ActionBar", "Graph_grid");

                // Acts only once a chart view exists, changing the renderer's setting before
                // calling chartView.d().
                if (chartView != null) {
                    // toggle the grid
                    if (renderer.m()) {
                        renderer.e(false);
                    } else {
                        renderer.e(true);
                    }
                    chartView.d();
                }
                break;
            default:
                generalSolution = super.onOptionsItemSelected(item);
        }
        return generalSolution;
    }

}
