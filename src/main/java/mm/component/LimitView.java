/*
 * Limit view whose layout is inflated from a resource, with its three parts found by ID: the
 * variable, the approach value (bottom) and the function. children holds them in the order bottom,
 * function, variable, while focus runs variable, then bottom, then function. The variable and
 * bottom parts use two thirds of the font size. toString writes "lim(var_>value,function)", with a
 * leading minus in the value written as an underscore.
 */
package mm.component;

import android.content.Context;
import android.widget.TextView;

import io.monsterx.R;

import app.base.Logger;
import app.base.StatementPane;
import algebra.expr.Expression;

public class LimitView extends ExpressionView {
    private ExpressionView variablePane;
    private ExpressionView bottomPane;
    private ExpressionView functionPane;

    public LimitView(Context c, ExpressionView parent) {
        super(c, parent, new ExpressionView[3]);
        // Inflation fills the pane fields, so it must come before they are copied into children.
        inflateLayout();

        children[0] = bottomPane;
        children[1] = functionPane;
        children[2] = variablePane;
        // Each tag records the view's index in children.
        children[0].setTag(0);
        children[1].setTag(1);
        children[2].setTag(2);
        variablePane.getFirstStatementPane().requestFocus();
        applyHints();


    }

    @Override
    public void linkChildren() {
        variablePane.getFirstStatementPane().setNextPane(bottomPane.getFirstStatementPane());
        bottomPane.getFirstStatementPane().setNextPane(functionPane.getFirstStatementPane());

    }

    public void inflateLayout() {
        // After the inflate, the lookups assign the fields, and the variable and bottom parts are
        // shrunk to the exponent size. The variable part gets a child limit of 0 and the bottom
        // part a limit of 3.
        inflate(context, R.layout.select_dialog_multichoice_material, this);
        /* variables */
      variablePane = (ExpressionView) findViewById(com.mathstudio.math.solver.R.id.lim_var);
        functionPane = (ExpressionView) findViewById(com.mathstudio.math.solver.R.id.lim_function);
        bottomPane = (ExpressionView) findViewById(com.mathstudio.math.solver.R.id.lim_bottom);
        ((TextView) findViewById(com.mathstudio.math.solver.R.id.lim_arrow)).setTextSize(getExponentFontSize());
        variablePane.setMaxChildCount(0);
        bottomPane.setMaxChildCount(3);
        variablePane.setFontSize(getExponentFontSize());
        bottomPane.setFontSize(getExponentFontSize());
    }

    public void applyHints() {
        if (showHints) {
            variablePane.mainPane.setHintTextColor(getResources().getColor(com.mathstudio.math.solver.R.color.statement_pane_background));
            bottomPane.mainPane.setHintTextColor(getResources().getColor(com.mathstudio.math.solver.R.color.statement_pane_background));
            functionPane.mainPane.setHintTextColor(getResources().getColor(com.mathstudio.math.solver.R.color.statement_pane_background));
            variablePane.mainPane.setHint(" x ");
            bottomPane.mainPane.setHint(" 3 ");
            functionPane.mainPane.setHint(" 2x-1 ");

        }
    }

    /**
     * Integer arithmetic, so 18 gives 12 and 19 gives 12 as well.
     */
    public int getExponentFontSize() {
        return currentFontSize * 2 / 3;
    }

    @Override
    public Expression getExpression() {
        return null;
    }

    @Override
    public StatementPane getFirstStatementPane() {
        return variablePane.getFirstStatementPane();
    }

    @Override
    public StatementPane getLastStatementPane() {
        return functionPane.getLastStatementPane();
    }

    /**
     * The spec sizes are set, then LinearLayout measures normally, and the function pane's bottom
     * margin becomes a third of its measured height. That margin applies from the next measure
     * pass. A StackOverflowError is logged and swallowed.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {

            int width;
            int height;
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            width = widthSize;
            height = heightSize;

            setMeasuredDimension(width, height);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            ((LayoutParams) functionPane.getLayoutParams()).bottomMargin = functionPane.getMeasuredHeight() / 3;
        } catch (StackOverflowError ex) {
            Logger.logError("StackOverflowError", "l_onm");
        }
    }

    @Override
    public String toString() {
        // With variable "x", bottom "-2" and function "1/x", this gives "lim(x_>_2,1/x)". An empty
        // bottom is used as is.
        String s = children[0].toString();
        String start = s.isEmpty() ? "" : "" + s.charAt(0);
        if (start.equals("-"))
            s = "_" + s.substring(1);

        return "lim(" + children[2].toString() + "_>" + s + "," + children[1].toString() + ")";
    }


}
