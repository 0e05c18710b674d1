/*
 * Splits a range such as 3 < x <= 4 into a conjunction of two inequalities, 3 < x and x <= 4, as a
 * solver step. create and createFrom decide whether the step applies. computeResult calls
 * splitRange, which also keeps the resulting conjunction in a field.
 */
package app.steps;

import app.base.StatementText;
import app.solver.SolveContext;
import app.solver.SolverException;
import algebra.expr.Conjunction;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.Range;
import algebra.expr.Variable;
import algebra.solver.ExpressionMatcher;

public class RangeStep extends ExpressionStep implements StepFactory {

    private Range rangeExpression;
    /** |3 < x <= 4| => |{3 < x, x <= 4}| */
    private Conjunction conjunction;

    public RangeStep() {
        super();
    }

    private RangeStep(Range rangeExpression) {
        super(rangeExpression);
        this.rangeExpression = rangeExpression;
    }

    /**
     * A range whose middle child is equivalent to the given variable returns null, so only ranges
     * with some other middle expression are split; with x as the variable, 3 < x <= 4 gives null.
     */
    public static RangeStep create(Range range, Variable variable) {

        if (ExpressionMatcher.isEquivalent(range.getChild(1), variable)) {
            return null;
        }

        return new RangeStep(range);
    }

    @Override
    protected Expression computeResult() {
        return splitRange();
    }

    public RangeStep createFrom(SolveContext context)
            throws SolverException {

        Expression expression = context.getExpression();
        // Expressions that are not ranges return null before the cast; getSolveVariable can throw
        // SolverException, which is why both entry points declare it.
        if (expression.getKind() != Expression.Kind.RANGE) return null;
        return create((Range)expression, context.getSolveVariable());
    }

    @Override
    public BaseStep tryApply(SolveContext context)
            throws SolverException {

        return createFrom(context);
    }

    @Override
    public StatementText describe() {
        StatementText text = new StatementText();
        text.appendTranslated("Break down the range", false, true);
        text.appendExpression(rangeExpression);
        text.appendTranslated("into two inequalities", true, false);
        return text;
    }

    protected Conjunction splitRange() {

        // The range's children are read as left bound, middle expression and right bound at
        // positions 0, 1 and 2.
        Expression leftBound = rangeExpression.getChild(0);
        Expression variable  = rangeExpression.getChild(1);
        Expression rightBound = rangeExpression.getChild(2);

        // The left bound pairs with the first operator and the middle expression goes on the
        // right, so 3 < x <= 4 gives 3 < x here.
        Equation leftBoundEquation = new Equation(
                leftBound.deepCopy(),
                variable.deepCopy(),
                rangeExpression.getFirstOp());

        // The middle expression is copied again through its own deepCopy call and goes on the left
        // with the second operator, giving x <= 4.
        Equation rightBoundEquation = new Equation(
                variable.deepCopy(),
                rightBound.deepCopy(),
                rangeExpression.getSecondOp());

        // The conjunction is stored in the field as well as returned.
        conjunction = new Conjunction(leftBoundEquation, rightBoundEquation);

        return conjunction;
    }

}
