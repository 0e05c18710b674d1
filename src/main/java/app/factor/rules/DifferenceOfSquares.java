package app.factor.rules;

import app.solver.SolveContext;
import app.solver.SpecialTerm;
import app.base.StatementText;
import algebra.expr.AbstractLeaf;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Product;
import algebra.expr.Root;
import algebra.expr.Sum;
import app.steps.ExpressionStep;
import app.steps.RootSimplifier;
import app.steps.StepFactory;

/**
 * Factor the difference of squares. x^2-y^2 -&gt; (x+y)(x-y)
 */
public class DifferenceOfSquares extends ExpressionStep implements SpecialTerm, StepFactory {
    /**
     * Square roots of the positive and negative term; the result is (positiveTerm +
     * negativeTerm)(positiveTerm - negativeTerm).
     */
    private Expression positiveTerm;
    private Expression negativeTerm;

    public DifferenceOfSquares() {
    }

    private DifferenceOfSquares(Expression expression, Expression positive, Expression negative) {
        super(expression);
        this.positiveTerm = positive;
        this.negativeTerm = negative;
    }

    /**
     * Try to factor the specified sum to produce (x+y)(x-y)
     *
     * @param sum the sum to try to factor
     *
     * @return the factorization to produce
     */
    public static DifferenceOfSquares tryFactor(Sum sum) {
        DifferenceOfSquares results;

        // Only two-term sums qualify, and a sum of two leaves (for example two plain numbers) is
        // left alone.
        if (sum.childCount() != 2) {
            // can only solve 2-term sums
            results = null;
        } else if (((sum.getChild(0) instanceof AbstractLeaf)) && ((sum.getChild(1) instanceof AbstractLeaf))) {
            results = null;
        } else {
            // square roots of the positive (index 0) and the negative (index 1) term
            Expression squared[] = new Expression[2];
            for (int i = 0; i < 2; i++) {
                Expression term = sum.getChild(i);

                // Roots are taken of an unsigned copy. An integer without an exact root is wrapped
                // in a Root, so x^2 - 2 still factors as (x+√2)(x-√2).
                int pow = 2;
                Expression base =
                        RootSimplifier.extractRoot(term.deepCopy().setNegative(false), pow, DifferenceOfSquares.class.toString());
                if (base == null && //
                        (term.getKind() == Kind.INTEGER)) {
                    base = new Root(term.deepCopy().setNegative(false));
                }
                // The slot is picked by sign. If both terms share a sign, one slot stays null and
                // no step is built.
                if (term.isNegative()) {
                    squared[1] = base;
                } else {
                    squared[0] = base;
                }
            }

            results = (squared[0] == null || squared[1] == null) ? null
                    : new DifferenceOfSquares(sum, squared[0], squared[1]);
        }
        return results;
    }

    /**
     * Determine if a factoring is possible.
     *
     * @return a factoring step if possible, or null.
     */
    @Override
    public DifferenceOfSquares tryApply(SolveContext context) {
        Expression expr = context.getExpression();
        return (expr.getKind() != Kind.SUM) ? null : //
                tryFactor((Sum) expr);
    }

    /**
     * Actually do the factoring.
     *
     * @return the result of the factoring.
     */
    @Override
    public Expression computeResult() {
        // The second factor uses copies so the two sums share no nodes.
        return new Product(new Sum(positiveTerm, negativeTerm),
                new Sum(positiveTerm.deepCopy(), negativeTerm.deepCopy().setNegative(true)));
    }

    /**
     * Describe the step for the solution steps list
     */
    @Override
    public StatementText describe() {
        StatementText results = new StatementText();
        results.appendTranslated("Factor difference of two squares", false, true);
        results.appendExpression(args[0]);
        return results;
    }
}
