package algebra.solver;

import app.solver.Evaluator;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Product;
import app.steps.BaseStep;
import app.steps.StepException;
import app.algebra.rules.SimplifyProduct;

/**
 * Implements some multiplication routines.
 *
 */
public class ProductMultiplier {

    /**
     * Multiply two expressions
     *
     * @param first first expression
     * @param second second expression
     *
     * @return product
     */
    public static Expression multiply(Expression first, Expression second) {
        // Both inputs are copied, so neither is changed. If SimplifyProduct offers no step, or its
        // step throws, the plain product is returned.
        Expression result = new Product(first.deepCopy(), second.deepCopy());
        BaseStep step = SimplifyProduct.fromProduct((Product) result, new Evaluator());
        if (step != null) {
            try {
                result = step.getResult();
            } catch (StepException ex) {
                // keep the unsimplified product
            }
        }
        return result;
    }

    /**
     * Multiply an expression by a sum and fully multiply out the result.
     * @param first first expression
     * @param second second expression
     *
     * @return the product
     */
    public static Expression multiplyExpanded(Expression first, Expression second) {

        // For a product times a sum, the sum is simplified first. If that turns it into a product,
        // the two products are multiplied instead. The recursion goes only one level, since
        // neither argument is then a sum.
        if (first.getKind() == Kind.PRODUCT
                && second.unwrap().getKind() == Kind.SUM) {
            Evaluator evaluator = new Evaluator();
            evaluator.setMode(2);
            Expression expanded = evaluator.simplify(second.unwrap().deepCopy(), 0);
            if (expanded.getKind() == Kind.PRODUCT) {
                return multiplyExpanded(first, expanded);
            }

        } else if (first.unwrap().getKind() == Kind.SUM
                && second.getKind() == Kind.PRODUCT) {
            Evaluator evaluator = new Evaluator();
            evaluator.setMode(2);
            Expression expanded = evaluator.simplify(first.unwrap().deepCopy(), -1);
            if (expanded.getKind() == Kind.PRODUCT) {
                // The arguments are swapped so that the product stays first.
                return multiplyExpanded(second, expanded);
            }

        }

        Expression result = multiply(first, second);

        // When the two factors are equivalent, the product is divided by
        // ExpressionUtils.simplifyPair of them. That division can return null, and then null is
        // returned.
        if (ExpressionUtils.hasCommonFactor(first, second)) {
            result = ExpressionDivision.divide(result, ExpressionUtils.simplifyPair(first, second));
        }
        return result;

    }

}
