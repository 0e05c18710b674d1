/*
 * Finds which variables an expression uses and converts leaves between Constant and Variable by
 * symbol. Each of the three static converters walks the tree depth first, replacing matching
 * leaves through setChild while keeping each leaf's sign and Span context. When the root itself is
 * a matching leaf, the replacement is returned. solve collects the distinct variable symbols and
 * calls InputFragment.applyVariableValue with a Variable or null. It does so directly for zero or
 * one symbol, or after a choice dialog when there are more.
 */
package app.base;

import android.content.Context;
import android.view.View;

import com.nortario.apps.main.InputFragment;
import com.mathstudio.math.solver.R;

import java.util.ArrayList;
import java.util.List;

import algebra.expr.CompositeExpression;
import algebra.expr.Constant;
import algebra.expr.Expression;
import algebra.expr.Variable;

/**
 * Variable resolver
 */
public class VariableSolver {
    private String chosenVariable;
    private boolean cancelled;

    /**
     * Turns constants whose symbol equals variable into variables. Callers must use the returned
     * expression, because a leaf root is replaced rather than modified.
     */
    public static Expression constantToVariable(Expression e, String variable) {
        if (e instanceof CompositeExpression) {
            int num = e.childCount();
            for (int i = 0; i < num; i++)
                e.setChild(i, constantToVariable(e.getChild(i), variable));
        } else {
            if (e.getKind() == Expression.Kind.CONSTANT) {
                if (((Constant) e).getSymbol().equals(variable)) {
                    Span s = e.getContext();
                    e = new Variable(((Constant) e).getSymbol()).negateIf(e.isNegative());
                    e.setContext(s);
                }
            }
        }
        return e;
    }

    /**
     * Adds each VARIABLE leaf's symbol once, in depth-first order, so x*y+x gives [x, y].
     */
    private void collectVariables(List<String> list, Expression e) {
        if (e instanceof CompositeExpression) {
            int num = e.childCount();
            for (int i = 0; i < num; i++)
                collectVariables(list, e.getChild(i));
        } else {
            if (e.getKind() == Expression.Kind.VARIABLE) {
                for (String s : list)
                    if (((Variable) e).getSymbol().equals(s))
                        return;
                list.add(((Variable) e).getSymbol());
            }
        }
    }

    /**
     * Reverses the selection: every constant except the named one becomes a variable.
     */
    public static Expression constantToVariableExcept(Expression e, String variable) {
        if (e instanceof CompositeExpression) {
            int num = e.childCount();
            for (int i = 0; i < num; i++)
                e.setChild(i, constantToVariableExcept(e.getChild(i), variable));
        } else {
            if (e.getKind() == Expression.Kind.CONSTANT) {
                if (!((Constant) e).getSymbol().equals(variable)) {
                    Span s = e.getContext();
                    e = new Variable(((Constant) e).getSymbol()).negateIf(e.isNegative());
                    e.setContext(s);
                }
            }
        }
        return e;
    }

    /**
     * Every variable except the named one becomes a constant. For example, with variable x, a*x+b
     * keeps x and turns a and b into constants.
     */
    public static Expression variableToConstantExcept(Expression e, String variable) {
        if (e instanceof CompositeExpression) {
            int num = e.childCount();
            for (int i = 0; i < num; i++)
                e.setChild(i, variableToConstantExcept(e.getChild(i), variable));
        } else {
            if (e.getKind() == Expression.Kind.VARIABLE) {
                if (!((Variable) e).getSymbol().equals(variable)) {
                    Span s = e.getContext();
                    e = new Constant(((Variable) e).getSymbol()).negateIf(e.isNegative());
                    e.setContext(s);
                }
            }
        }
        return e;
    }



    public void solve(Expression toSolve, Context basicInput, boolean solved, final InputFragment inputFragment) {
        if (!solved)
            if (!(toSolve.getKind() == Expression.Kind.EQUATION || toSolve.getKind() == Expression.Kind.RANGE)) {

            }

        final List<String> list = new ArrayList<String>();
        collectVariables(list, toSolve);
        // With no variables, null is applied at once.
        if (list.size() < 1) inputFragment.applyVariableValue((Variable) null);
        else if (list.size() > 1) {
            String none = Translations.translateWithSpacing("none", false, false);
            // The translated "none" entry goes first, shifting the variable symbols to index 1 and
            // up.
            list.add(0, none);
            final com.gc.materialdesign.b.b radioDialog = new com.gc.materialdesign.b.b(basicInput, Translations.translateWithSpacing("choose variable to solve for", false, false), list, basicInput.getResources().getColor(R.color.myPrimaryColor));
            radioDialog.show();
            radioDialog.a(1);
            radioDialog.a().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    radioDialog.dismiss();
                    // The checked radio button's id is used directly as an index into list, so id
                    // 0 maps to "none".
                    int x = radioDialog.b().getCheckedRadioButtonId();
                    chosenVariable = list.get(x);
                    // A null entry marks the choice as cancelled. "none" applies null without
                    // setting cancelled.
                    if (chosenVariable == null) {
                        cancelled = true;
                        inputFragment.applyVariableValue((Variable) null);
                    } else if (chosenVariable.equals(none)) {
                        inputFragment.applyVariableValue((Variable) null);
                    } else inputFragment.applyVariableValue(new Variable(chosenVariable));
                }
            });
        } else {
            // A single variable is applied without asking.
            chosenVariable = list.get(0);
            inputFragment.applyVariableValue(new Variable(chosenVariable));
        }

    }
}
