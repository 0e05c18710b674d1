package algebra.solver;

import java.util.Comparator;

import algebra.expr.Expression;

/**
 * Orders the factors of a product: numbers first, then the rest by ascending getOrder, so
 * constants (53) come before variables (100) and variables before their powers. Factors with
 * equal keys compare as equal, so a stable sort keeps their relative order.
 */
public class FactorComparator implements Comparator<Expression> {

	@Override
	public int compare(Expression a, Expression b) {
		boolean aNumber = a.isNumber();
		boolean bNumber = b.isNumber();
		if (aNumber != bNumber) {
			return aNumber ? -1 : 1;
		}
		return aNumber ? 0 : Integer.compare(a.getOrder(), b.getOrder());
	}
}
