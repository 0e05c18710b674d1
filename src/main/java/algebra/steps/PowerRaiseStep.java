/*
 * Raises both sides of an equation to a fixed integer power, keeping the original comparison
 * operator, and describes the step with that exponent.
 */
package algebra.steps;

import app.base.StatementText;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.Power;
import app.steps.ExpressionStep;

/** Raises both sides of the equation to the specified power */
public class PowerRaiseStep extends ExpressionStep {
    final private int exponent;

    public PowerRaiseStep(Equation equation, int exponent) {
        super(equation);
        this.exponent = exponent;
    }


    @Override
    protected Expression computeResult() {
        return raisePowers();
    }

    
    @Override
    public StatementText describe() {
        StatementText buf = new StatementText();
        buf.appendTranslated("Raise both sides of", false, true);
        buf.appendExpression(args[0]);
        buf.appendTranslated("to the power of", true, true);
        buf.appendText(Integer.toString(exponent));
        return buf;
    }

    protected Equation raisePowers() {
        // Both sides are deep copied before wrapping, so the input equation stays unchanged; with
        // exponent 2, x = 3 becomes x^2 = 3^2, and an inequality keeps its operator as is.
        Power a = new Power(args[0].getChild(0).deepCopy(), exponent);
        Power b = new Power(args[0].getChild(1).deepCopy(), exponent);
        
        return new Equation(a, b, ((Equation) args[0]).getOp());
    }
}
