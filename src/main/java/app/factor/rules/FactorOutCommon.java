/*
 * Pulls a common factor out of a sum, rewriting it as that factor times whatever remains.
 * tryFactor asks ExpressionUtils for the factor only in lenient mode and only when
 * hasNonTrivialValue accepts the sum. The step stores the sum and the factor, and computeResult
 * divides one by the other to build the product.
 */
package app.factor.rules;

import algebra.solver.ExpressionDivision;
import algebra.solver.ExpressionUtils;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.solver.SpecialTerm;
import app.base.StatementText;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Parentheses;
import algebra.expr.Product;
import algebra.expr.Sum;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

/**
 * Factor a common factor out of a sum.
 */
public class FactorOutCommon extends ExpressionStep implements SpecialTerm, StepFactory {
    private Expression commonFactor;
    /**
     * Kept apart from the step's expression so that buildProduct and describe can read it
     * directly.
     */
    private Expression sum;

    public FactorOutCommon() {
    }

    public FactorOutCommon(Expression sum, Expression result) {
        super(sum);
        this.sum = sum;
        this.commonFactor = result;
    }

    public static FactorOutCommon tryFactor(Sum sum, Evaluator evaluator) {
        FactorOutCommon results = null;
        // Returns null in strict mode, for sums that hasNonTrivialValue rejects, and when
        // simplifySum finds no factor.
        if (evaluator.isLenient() && ExpressionUtils.hasNonTrivialValue(sum)) {
            Expression gcf = ExpressionUtils.simplifySum(sum);
            if (gcf != null) {
                results = new FactorOutCommon(sum, gcf);
            }
        }
        return results;
    }

    @Override
    public FactorOutCommon tryApply(SolveContext context) {
        Expression expr = context.getExpression();
        return (expr.getKind() != Kind.SUM) ? null : //
                tryFactor((Sum) expr, context.getSolver());
    }

    @Override
    public Expression computeResult() {
        return buildProduct();
    }

    /**
     * Build a product where the greatest common factor has been pulled out.
     *
     * @return a product that is the common factor times a simplified expression.
     */
    public Product buildProduct() {
        // A remaining sum is wrapped in parentheses so it shows as a single factor; for example, a
        // quotient x+2 becomes (x+2).
        Expression multiplier = ExpressionDivision.divide(sum, commonFactor);
        if (multiplier.getKind() == Kind.SUM) {
            multiplier = new Parentheses(multiplier);
        }
        // The factor is copied and placed first, so the product reads as the factor times the
        // remaining terms.
        Product result = new Product(commonFactor.deepCopy(), multiplier);
        return result;
    }

    /**
     * Describe the step for the solution steps list
     */
    @Override
    public StatementText describe() {
        StatementText results = new StatementText();
        results.appendTranslated("Factor out", false, true);
        results.appendExpression(commonFactor);
        results.appendTranslated("from", true, true);
        results.appendExpression(sum);
        return results;
    }
}
