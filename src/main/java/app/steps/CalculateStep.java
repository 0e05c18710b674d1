/*
 * Evaluates an expression without calculus to a decimal number, or an equation to an equation
 * between two decimal numbers, as a solver step. create recurses through composite children and
 * wraps their steps in a SimplifyStep. It builds a CalculateStep only for an expression with no
 * composite children. computeResult then applies floatValue to args[0], or to both sides of an
 * equation.
 */
package app.steps;

import app.base.StatementText;
import algebra.expr.AbstractLeaf;
import algebra.expr.CompositeExpression;
import algebra.expr.DecimalNumber;
import algebra.expr.Equation;
import algebra.expr.Equation.ComparisonOperator;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;

public class CalculateStep extends ExpressionStep {

    public CalculateStep(Expression expression) {
        super(expression);
    }

    /**
     * Returns null for anything containing calculus, and for an equation whose two sides are both
     * leaves or where either side evaluates to infinity or NaN.
     */
    public static BaseStep create(Expression before) {

        if (before.containsCalculus()) {
            return null;
        } else if (before.getKind() == Kind.EQUATION &&
                ((before.getChild(0) instanceof AbstractLeaf &&
                 before.getChild(1) instanceof AbstractLeaf) ||
                (Float.isInfinite(before.getChild(0).floatValue()) ||
                 Float.isInfinite(before.getChild(1).floatValue()) ||
                 Float.isNaN(before.getChild(0).floatValue()) ||
                 Float.isNaN(before.getChild(1).floatValue())))) {
            return null;
        } else {

            // Any composite child means the expression is not evaluated in one go; each child is
            // handled by a recursive call instead.
            boolean composites = false;
            for (int i = 0; i < before.childCount(); i++) {
                if (before.getChild(i) instanceof CompositeExpression) {
                    composites = true;
                }
            }

            if (composites) {
                int children = before.childCount();
                BaseStep[] steps = new BaseStep[children];
                for (int i = 0; i < children; i++) {
                    // A child yields null when it contains calculus or evaluates to infinity, and
                    // such null entries are passed to SimplifyStep as they are.
                    steps[i] = create(before.getChild(i));
                }
                return new SimplifyStep(before, steps);
            } else {
                // An infinite float value gives null instead of a step, so no calculated result is
                // infinite.
                if (Float.isInfinite(before.floatValue())) {
                    return null;
                } else {
                    return new CalculateStep(before);
                }
            }
        }
    }

    @Override
    protected Expression computeResult() {
        Expression result;
        // An equation keeps its two sides but is rebuilt with the EQ operator whatever its
        // original operator was; for example, sides 2+3 and 10/2 become 5.0 = 5.0.
        if (args[0].getKind() == Kind.EQUATION) {
            float left = args[0].getChild(0).floatValue();
            float right = args[0].getChild(1).floatValue();
            result = new Equation(
                    new DecimalNumber(left),
                    new DecimalNumber(right),
                    ComparisonOperator.EQ);
        } else {
            float value = args[0].floatValue();
            result = new DecimalNumber(value);
        }
        return result;
    }

    @Override
    public StatementText describe() {
        StatementText text = new StatementText();
        text.appendTranslated("Calculate", false, true);
        return text;
    }

}
