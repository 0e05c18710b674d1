/*
 * Editable natural-log widget: a fixed white "ln" label followed by one argument view, laid out
 * horizontally. getExpression builds a Logarithm with an EulerNumber base and the argument, and
 * toString prefixes "ln" to the argument's text.
 */
package mm.component;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;

import algebra.expr.EulerNumber;
import algebra.expr.Expression;
import algebra.expr.Logarithm;

public class NaturalLogView extends ExpressionView {

    public NaturalLogView (Context context, ExpressionView par)
    {
        super(context, par, new ExpressionView[]{null});
        children[0]=new ExpressionView(context);
        this.setOrientation(HORIZONTAL);
        SpannableString s = new SpannableString("ln");
        addView(new ExpressionTextView(context,(s),Color.WHITE,getNewFontSize()));
        addView(children[0]);
    }

    @Override
    public Expression getExpression() {
        return new Logarithm(new EulerNumber(),children[0].getExpression());
    }

    @Override
    public String toString() {
        return "ln"+children[0].toString();
    }
}
