/*
 * Logarithm view: a "log" label, the base children[0] shown smaller and padded down, and the
 * argument children[1]. Focus runs from base to argument. toString closes the parenthesis before
 * the first relational operator in the argument, so a relation stays outside the log.
 */
package mm.component;

import android.content.Context;
import android.text.SpannableString;

import com.mathstudio.math.solver.R;

import algebra.expr.Expression;
import algebra.expr.Logarithm;

public class LogView extends ExpressionView {


    public LogView(Context c, ExpressionView parent) {


        super(c, parent, new ExpressionView[2]);
        children[0] = new ExpressionView(c);
        children[1] = new ExpressionView(c);


        setOrientation(HORIZONTAL);

        SpannableString s = new SpannableString("log");
        // The label takes the view's current font size at construction.
        ExpressionTextView text = new ExpressionTextView(c, s, -1, getNewFontSize());
        addView(text);
        addView(children[0]);
        addView(children[1]);
        // A two-thirds base with 20 px of top padding sits lower, like a subscript.
        children[0].setFontSize(getExponentFontSize());
        applyHints();
        children[0].setPadding(0, 20, 0, 0);
        children[0].requestFocus();

    }

    @Override
    public void linkChildren() {
        children[0].getLastStatementPane().setNextPane(children[1].getFirstStatementPane());
    }

    public void applyHints() {
        if (showHints) {
            children[0].mainPane.setHintTextColor(getResources().getColor(R.color.statement_pane_background));
            children[1].mainPane.setHintTextColor(getResources().getColor(R.color.statement_pane_background));
            children[0].mainPane.setHint(" 10 ");
            children[1].mainPane.setHint("x");
        }
    }

    public int getExponentFontSize() {
        return currentFontSize * 2 / 3;
    }

    @Override
    public Expression getExpression() {
        return new Logarithm(children[0].getExpression(), children[1].getExpression());
    }

    @Override
    public String toString() {
        // Operators are searched for in order: '=', then '>', then '<', then two resource strings;
        // the first one found wins. Argument "x=3" with base "2" gives "log(2,x)=3". Argument "x"
        // with a blank base gives "log(x)".
        String s = children[1].toString();

        //find operator
        int i = s.indexOf('=');
        if (i == -1)
            i = s.indexOf('>');
        if (i == -1)
            i = s.indexOf('<');
        if (i == -1)
            i = s.indexOf(getResources().getString(io.monsterx.R.style.Base_TextAppearance_AppCompat));
        if (i == -1)
            i = s.indexOf(getResources().getString(io.monsterx.R.style.Base_TextAppearance_AppCompat_Menu));
        if (i != -1) {
            char operator = s.charAt(i);
            String before = s.substring(0, i);
            String after = s.substring(i + 1, s.length());
            s = before + ")" + operator + after;
        } else {
            s += ")";

        }
        String b = children[0].toString();


        return "log(" + (!b.trim().isEmpty() ? b + "," : b) + s;
    }


}
