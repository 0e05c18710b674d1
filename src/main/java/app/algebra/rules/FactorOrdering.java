package app.algebra.rules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.base.StatementText;
import app.solver.SolveContext;
import algebra.expr.Expression;
import algebra.expr.Product;
import algebra.solver.FactorComparator;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

/**
 * Sorts the factors of a product
 */
public class FactorOrdering extends ExpressionStep implements StepFactory {

	/**
	 * Holds the product in sorted order
	 */
	private Product sortedProduct;

	/**
	 * Creates the step factory
	 */
	public FactorOrdering() {}

	/**
	 * Create a new step to sort the given factors
	 * @param e the expression to sort
	 * @param sorted sorted version of e
	 */
	private FactorOrdering(Product e, Product sorted) {
		// e is kept for the description; the sorted copy is what computeResult returns.
		super(new Expression[1]);
		args[0] = e;
		sortedProduct = sorted;
	}

	/**
	 * Sorts the factors of the given product
	 * @param e expression to sort
	 * @return new step with sorted product, or null if the order does not change
	 */
	public static FactorOrdering sortFactors(Product e) {
		// Rewrite product, remove negative signs
		Product result = (Product) e.deepCopy();
		// Works on a deep copy so e stays unchanged. Signs move off the factors: each negative
		// factor flips the overall sign, so (-b)*(-a) becomes a*b and (-b)*a becomes -(a*b).
		List<Expression> factors = new ArrayList<Expression>();
		boolean isNegative = result.isNegative();
		for (Expression f: result.getChildren()) {
			factors.add(f);
			isNegative ^= f.isNegative();
			f.setNegative(false);
		}

		// Sort the product
		Expression[] children = factors.toArray(new Expression[factors.size()]);
		// FactorComparator decides the order; Arrays.sort on objects is stable, so factors it
		// treats as equal keep their relative order.
		Arrays.sort(children, new FactorComparator());
		result.setChildren(children);
		result.setNegative(isNegative);
		
		// Check if result is different than original
		if (e.toString().equals(result.toString()) && e.isNegative() == result.isNegative()) {
			return null;
		}
		
		return new FactorOrdering(e, result);
	}

	/**
	 * Returns the sorted product
	 */
	@Override
	public Expression computeResult() {
		// Return the sorted product
		return this.sortedProduct;
	}
	
	/**
	 * Reorders the factors of a given product expression
	 * @param c the solve context
	 * @return FactorOrdering step or null
	 */
	public FactorOrdering createStep(SolveContext c) {
		// Check the expression
		Expression e = c.getExpression();
		if (e.getKind() != Expression.Kind.PRODUCT) {
			return null;
		}
		
		// Create the step
		return sortFactors((Product) e);
	}

	/**
	 * Reorders the factors of a given product expression
	 * @param c the solve context
	 * @return new FactorOrdering step or null
	 */
	@Override
	public BaseStep tryApply(SolveContext c) {
		return createStep(c);
	}
	
	/**
	 * Describes the operation
	 */
	@Override
	public StatementText describe() {
		StatementText s = new StatementText();
		s.appendTranslated("Order factors for", false, true);
		s.appendExpression(args[0]);
		return s;
	}
}
