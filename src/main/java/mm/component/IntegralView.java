/*
 * Lays out an integral as the integral sign, the integrand children[0], an optional column of
 * bounds (upper, invisible spacer, lower), a d label and the variable children[1]. The children
 * array has two slots, or four when bounded, with 2 holding the upper bound and 3 the lower.
 * getExpression builds an Integral from those slots, and toString builds "integral(f,x)" or
 * "integral(f,x,lower,upper)". When the supplied Integral is reversed, the sign is hidden and a
 * "|" followed by the bound column comes after the integrand, without the d label or variable
 * view.
 */
package mm.component;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortario.apps.main.InputFragment;
import com.nortario.apps.main.MainActivity;

import app.base.AutoResizeTextView;
import app.base.StatementPane;
import algebra.expr.Expression;
import algebra.expr.Integral;
import algebra.expr.Variable;

public class IntegralView extends ExpressionView {
    private boolean hasBorders = false;
    LinearLayout.LayoutParams symbolParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    private ExpressionView upperBorder;
    private ExpressionView lowerBorder;
    private ExpressionTextView differentialLabel;
    private ExpressionView integrandPane;
    private ExpressionView variablePane;
    private AutoResizeTextView symbolView;


    public IntegralView(Context c, ExpressionView parent, Integral integralExp, boolean hasBorders) {
        // The two-slot array is swapped for four slots before buildLayout, which writes
        // children[0], so that write is not lost.
        super(c, parent, new ExpressionView[2]);


        // A bounded expression forces the bound column even when the caller passed false.
        if (!hasBorders && integralExp != null && integralExp.isBounded())
            hasBorders = true;

        this.hasBorders = hasBorders;
        if (hasBorders)
            children = new ExpressionView[4];
        buildLayout(integralExp);
        differentialLabel = new ExpressionTextView(c, "d", -1);
        children[1] = new ExpressionView(c);
        LinearLayout varParentLayout = new LinearLayout(c);
        LinearLayout.LayoutParams varParentParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);


        if (hasBorders || (integralExp != null && integralExp.isBounded())) {
            children[2] = upperBorder;
            children[3] = lowerBorder;
            varParentLayout.setOrientation(LinearLayout.VERTICAL);
            TextView divider = new TextView(context);
            varParentLayout.addView(upperBorder, 0);
            varParentLayout.addView(divider, 1);
            varParentLayout.addView(lowerBorder, 2);
            // Adding views to a LinearLayout without explicit params gives them LinearLayout
            // params, which makes these casts hold. Weights 2:1:2 out of 5 keep the invisible
            // spacer between the two bounds.
            LinearLayout.LayoutParams dividerParams = (LayoutParams) divider.getLayoutParams();
            LinearLayout.LayoutParams upParams = (LayoutParams) upperBorder.getLayoutParams();
            LinearLayout.LayoutParams lowerParams = (LayoutParams) lowerBorder.getLayoutParams();
            upParams.weight = 2;
            lowerParams.weight = 2;
            dividerParams.weight = 1;
            varParentLayout.setWeightSum(5);
            divider.setVisibility(INVISIBLE);
            upperBorder.setLayoutParams(upParams);
            lowerBorder.setLayoutParams(lowerParams);

        }

        if (integralExp != null && integralExp.isReversed()) {
            AutoResizeTextView symbol = new AutoResizeTextView(c);
            symbol.setText("|");
            symbol.setMinWidth(MainActivity.dpToPx(13f, c));
            symbolParams.gravity = Gravity.CENTER;
            symbol.setLayoutParams(symbolParams);
            addView(symbol);
            symbol.resizeText();
            symbolView.setVisibility(GONE);
            addView(varParentLayout, varParentParams);
        } else {
            // Index 1 puts the bound column between the integral sign at 0 and the integrand,
            // which moves to 2.
            addView(varParentLayout, 1, varParentParams);
            addView(differentialLabel);
            addView(children[1]);
        }

        // These aliases are taken once. toString() may fill children[1] in place, so variablePane
        // and children[1] stay the same view.
        integrandPane = children[0];
        variablePane = children[1];
        integrandPane.getFirstStatementPane().requestFocus();


    }

    @Override
    public void linkChildren() {
        if (hasBorders) {
            integrandPane.getFirstStatementPane().setNextPane(upperBorder.getFirstStatementPane());
            upperBorder.getFirstStatementPane().setNextPane(lowerBorder.getFirstStatementPane());
            lowerBorder.getFirstStatementPane().setNextPane(variablePane.getFirstStatementPane());
        } else
            integrandPane.getFirstStatementPane().setNextPane(variablePane.getFirstStatementPane());
    }

    /**
     * Reads hasBorders, so the constructor sets it before calling this. Bound views get two thirds
     * of this view's font size, so 18 gives 12.
     */
    public void buildLayout(Integral integral) {

        if (hasBorders || (integral != null && integral.getLowerBound() != null)) {
            lowerBorder = new ExpressionView(context);
            upperBorder = new ExpressionView(context);
            lowerBorder.setFontSize(getNewFontSize() * 2 / 3);
            upperBorder.setFontSize(getNewFontSize() * 2 / 3);
            lowerBorder.setMaxChildCount(2);
            upperBorder.setMaxChildCount(2);
        }
        symbolParams.gravity = Gravity.CENTER;
        children[0] = new ExpressionView(context);
        symbolView = new AutoResizeTextView(context);
        symbolParams.gravity = Gravity.CENTER;
        symbolView.setLayoutParams(symbolParams);

        symbolView.setText("\u222B");
        symbolView.setMinWidth(MainActivity.dpToPx(10f, context));

        addView(symbolView, 0);

        addView(children[0], 1);
        LinearLayout.LayoutParams childParams = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        children[0].setLayoutParams(childParams);
    }

    public ExpressionView getChildPaneDownBorder() {
        return lowerBorder;
    }


    public ExpressionView getChildPaneUpBorder() {
        return upperBorder;
    }

    @Override
    public Expression getExpression() {
        // Argument order is variable, integrand, lower bound, upper bound. The variable child's
        // expression is cast to Variable.
        return hasBorders ? new Integral((Variable) children[1].getExpression(), children[0].getExpression(), getChildPaneDownBorder().getExpression(), getChildPaneUpBorder().getExpression())
                : new Integral((Variable) children[1].getExpression(), children[0].getExpression());
    }


    @Override
    public StatementPane getFirstStatementPane() {
        return integrandPane.getFirstStatementPane();
    }

    @Override
    public StatementPane getLastStatementPane() {
        return variablePane.getLastStatementPane();
    }

    @Override
    public String toString() {
        // With an empty variable, the integrand is parsed and the variable found by findSubterm is
        // written into the variable pane, so this call changes the view. An integrand "t^2+1" then
        // yields "integral(t^2+1,t)". Any exception is swallowed and the variable stays blank.
        if ((children[1] == null || children[1].toString().isEmpty())) {
            try {
                Expression e = InputFragment.parseExpression(integrandPane.toString());
                Variable var = (Variable) ((e.findSubterm(Expression.Kind.VARIABLE)));
                if (var != null) {
                    if (children[1] == null)
                        children[1] = new ExpressionView(context);
                    children[1].mainPane.setText(var.getSymbol());
                }
            } catch (Exception ex) {
            }
        }
        return hasBorders ? "integral(" + children[0].toString() + "," + children[1].toString() + "," + getChildPaneDownBorder().toString() + "," + getChildPaneUpBorder().toString() + ")"
                : "integral(" + children[0].toString() + "," + children[1].toString() + ")";
    }


}
