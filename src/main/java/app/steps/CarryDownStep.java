package app.steps;

import app.base.StatementText;
import algebra.expr.Expression;

/**
 * This class carries the child expression down to the next step
 */
public class CarryDownStep extends ExpressionStep {

    /**
     * Constructs a new CarryDownStep with the
     * passed expression as the child.
     * @param expression Expression to carry down
     */
    public CarryDownStep(Expression expression) {
        super(expression);
    }

    /**
     * The current Expression gets copied over,
     * negated when the optional flag is set.
     * @return a copy of the passed Expression
     */
    @Override
    public Expression computeResult() {
        // A deep copy, so later edits to the result do not reach args[0].
        Expression result = args[0].deepCopy();
        if (optional) {
            result.negate();
        }
        return result;
    }

    @Override
    public boolean isApplicable() {
        // Always false, so this step is never applicable on its own.
        return false;
    }

    @Override
    public StatementText describe() {
        StatementText text = new StatementText();
        text.appendTranslated("Carry down the", false, true);
        text.appendExpression(args[0]);
        return text;
    }

}
