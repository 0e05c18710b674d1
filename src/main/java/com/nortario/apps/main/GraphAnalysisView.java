package com.nortario.apps.main;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import algebra.expr.Expression;
import algebra.solver.FunctionAnalyzer;
import app.base.ExpressionRenderer;
import app.base.Translations;
import mm.component.ExpressionView;

/**
 * The function details page: parses the "input" extra and lists what FunctionAnalyzer finds
 * (domain, parity, zeros, asymptotes, stationary and inflection points, both derivatives with the
 * intervals where they are non-negative or negative).
 */
public class GraphAnalysisView extends Activity {

    /** Row titles (translation keys), in the order rowText answers them. */
    private static final String[] TITLES = {"Domain", "Parity", "Zeros", "Vertical asymptotes",
            "Horizontal asymptotes", "Oblique asymptote", "Stationary points", "Inflection points",
            "First derivative", "Monotony", "Second derivative", "Concavity"};

    private LinearLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scroll = new ScrollView(this);
        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = MainActivity.dpToPx(16, this);
        content.setPadding(padding, padding, padding, padding);
        scroll.addView(content);
        setContentView(scroll);

        String input = getIntent().getStringExtra("input");
        Expression function = input == null ? null : InputFragment.parseExpression(input);
        if (function == null) {
            addText(Translations.translate("MathSolver cannot do anything with that input."), false);
            return;
        }
        addExpression(function);
        FunctionAnalyzer analyzer = new FunctionAnalyzer();
        try {
            analyzer.analyze(function);
        } catch (Exception e) {
            Log.e("GraphAnalysisView", "analyze: " + e);
            addText(Translations.translate("Oops! Something went wrong. Please try again."), false);
            return;
        }
        for (int row = 0; row < TITLES.length; row++) {
            addText(Translations.translate(TITLES[row]), true);
            // A row the analysis could not fill (for example parity without a variable) says none.
            try {
                if (row == 8 || row == 10) {
                    addExpression(row == 8 ? analyzer.getFirstDerivative() : analyzer.getSecondDerivative());
                } else {
                    String text = rowText(analyzer, row);
                    addText(text == null || text.trim().isEmpty() ? Translations.translate("none") : text.trim(), false);
                }
            } catch (Exception e) {
                addText(Translations.translate("none"), false);
            }
        }
    }

    private static String rowText(FunctionAnalyzer analyzer, int row) {
        switch (row) {
            case 0: return analyzer.getIntervalText();
            case 1: return analyzer.getParityText();
            case 2: return analyzer.getZeroText();
            case 3: return analyzer.getRootsText();
            case 4: return analyzer.getExtremaText();
            case 5: return analyzer.getIntegralText();
            case 6: return analyzer.getSingularitiesText();
            case 7: return analyzer.getSecondSingularitiesText();
            case 9: return signText(analyzer.getFirstIntervals(), analyzer.getFirstSigns(), "increasing", "decreasing");
            default: return signText(analyzer.getSecondIntervals(), analyzer.getSecondSigns(), "convex", "concave");
        }
    }

    /**
     * One line per interval; a true sign means the derivative is non-negative there. signs[0] is
     * the stretch left of the first point, which has no interval when the domain is bounded on the
     * left (as for ln(x)): the signs then start at 1.
     */
    private static String signText(ArrayList<String> intervals, boolean[] signs, String positive, String negative) {
        if (intervals == null || signs == null) {
            return null;
        }
        int skip = intervals.isEmpty() || intervals.get(0).startsWith("(-\u221E")
                || intervals.get(0).startsWith("(-\u03C0") ? 0 : 1;
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < intervals.size() && i + skip < signs.length; i++) {
            text.append(intervals.get(i)).append(": ")
                    .append(Translations.translate(signs[i + skip] ? positive : negative)).append('\n');
        }
        return text.toString();
    }

    private void addText(String text, boolean heading) {
        TextView view = new TextView(this);
        view.setText(text);
        if (heading) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
            view.setPadding(0, MainActivity.dpToPx(12, this), 0, 0);
        }
        content.addView(view);
    }

    private void addExpression(Expression expression) {
        ExpressionView view = new ExpressionView(this);
        new ExpressionRenderer(this, view, true).renderNode(expression);
        content.addView(view);
    }
}
