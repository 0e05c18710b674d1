/*
 * Shows a derivative as an editable view and turns it back into an Expression or into "dif(...)"
 * text. The single child, children[0], holds the expression being differentiated. With the static
 * useFullNotation on, a d-over-d fraction stands left of the parenthesised child, and the variable
 * is typed into variablePane in the denominator. With it off, the fraction is hidden, primes
 * follow the child, and the variable is always x. The constructor, linkChildren, getExpression,
 * getFirstStatementPane, getVariable and toString each read the flag when they run.
 */
package mm.component;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.ExpressionParser;
import app.base.StatementPane;
import algebra.expr.Derivative;
import algebra.expr.Expression;
import algebra.expr.Variable;

public class DerivativeView extends ExpressionView {
/* d(x) */

    public static boolean useFullNotation = true;
    private int order = 1;
    private final StatementPane variablePane;
    private ExpressionTextView[] labels;

    public DerivativeView(Context c, ExpressionView parentStatement) {
        super(c, parentStatement, new ExpressionView[1]);
        children[0] = new ExpressionView(c);
        // Slots by index: 0 is the numerator d, 1 is the denominator d, 3 and 4 are the
        // parentheses, and 5 is the prime used in short notation.
        labels = new ExpressionTextView[6];
        labels[2] = new ExpressionTextView(c, "x", -1);
        labels[0] = new ExpressionTextView(c, "d", -1);
        labels[1] = new ExpressionTextView(c, "d", -1);
        labels[3] = new ExpressionTextView(c, "(", -1);
        labels[4] = new ExpressionTextView(c, ")", -1);
        labels[5] = new ExpressionTextView(c, "'", -1);
        setOrientation(HORIZONTAL);
        LinearLayout fractionLayout = new LinearLayout(c);
        addView(fractionLayout);
        fractionLayout.setOrientation(VERTICAL);

        LinearLayout.LayoutParams labelsLayoutParameters = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelsLayoutParameters.gravity = Gravity.CENTER_HORIZONTAL;
        fractionLayout.addView(labels[0], labelsLayoutParameters);

        TextView line = new TextView(c);
        line.setHeight(2);
        line.setBackgroundColor(Color.BLACK);
        fractionLayout.addView(line);


        LinearLayout denom = new LinearLayout(c);
        denom.setOrientation(HORIZONTAL);
        fractionLayout.addView(denom, labelsLayoutParameters);


        // The denominator row holds the d at 0 and the variable at 1, so applyOrderMarks can
        // insert the order superscript at index 2, right after the variable.
        denom.addView(labels[1], 0);
        variablePane = new StatementPane(c);
        denom.addView(variablePane, 1);

        addView(labels[3]);
        addView(children[0]);
        addView(labels[4]);
        addView(labels[5]);

        // Only one notation stays visible: full notation hides the prime, and short notation hides
        // the whole fraction.
        if (useFullNotation)
            labels[5].setVisibility(GONE);
        else
            fractionLayout.setVisibility(GONE);
    }

    public DerivativeView(Context c, ExpressionView parentStatement, int n) {
        this(c, parentStatement);
        order = n;
        // order must be set before this call, which reads it. For order 3 in short notation, the
        // prime label starts as "'" and the loop runs for t = 1 and t = 2, giving "'''". In full
        // notation the numerator becomes d with a superscript 3, and a superscript 3 is placed
        // after the variable.
        applyOrderMarks();
    }

    private void applyOrderMarks() {
        if (order != 1) {
            if (!useFullNotation) {
                for (int t = 1; t < order; t++)
                    labels[5].append("'");
            } else {
                labels[0].setText(Html.fromHtml("d<sup><small>" + order + "</small></sup>"));
                // The superscript is a separate label inserted into the denominator row, which is
                // variablePane's parent.
                ExpressionTextView tv = new ExpressionTextView(context, "", -1);
                tv.setText(Html.fromHtml("<sup><small>" + order + "</small></sup>"));
                ((ViewGroup) variablePane.getParent()).addView(tv, 2);
            }
        }
    }

    @Override
    public void linkChildren() {
        if (useFullNotation)
            variablePane.setNextPane(children[0].getFirstStatementPane());
    }

    @Override
    public Expression getExpression() {
        Variable var;
        try {
            // A variable entry that does not parse, or that is not a single variable, falls back
            // to x, so getExpression itself never throws ParseException.
            var = getVariable();
        } catch (ExpressionParser.ParseException e) {
            var = new Variable("x");
        }
        Derivative result = new Derivative(var, children[0].getExpression());
        result.setOrder(order);
        return result;
    }

    @Override
    public StatementPane getFirstStatementPane() {
        return useFullNotation ? variablePane : children[0].getFirstStatementPane();
    }

    public int getLevel() {
        return order;
    }

    /**
     * In short notation there is no variable entry, so this returns x. In full notation the pane
     * text must parse to a VARIABLE, or ParseException is thrown.
     */
    public Variable getVariable() throws ExpressionParser.ParseException {
        Variable result = null;
        if (useFullNotation) {
            Expression exp = new ExpressionParser(variablePane.toString()).parseInput();
            if (exp.getKind() != Expression.Kind.VARIABLE)
                throw new ExpressionParser.ParseException("");
            result = (Variable) exp;
        }
        return result != null ? result : new Variable("x");
    }

    public void setVariable(Variable var) {
        if (var == null)
            var = new Variable("x");
        variablePane.setText(var.getSymbol());
    }

    @Override
    public String toString() {
        // For order 2, full notation, variable "t" and child text "t^2", this yields
        // "dif2(t,t^2)". With a blank variable pane the variable and its comma are left out,
        // giving "dif2(t^2)". Order 1 adds no number.
        String result = "dif";
        if (order != 1) {
            result += order;
        }
        if (useFullNotation) {
            result += "(";
            if (variablePane != null && !variablePane.toString().trim().isEmpty())
                result += variablePane.toString() + ",";
            result += children[0].toString() + ")";
        } else
            result += "(" + children[0].toString() + ")";
        return result;
    }


}
