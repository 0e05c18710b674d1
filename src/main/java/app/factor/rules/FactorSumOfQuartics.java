package app.factor.rules;

import algebra.expr.AbstractLeaf;
import algebra.expr.Expression;
import algebra.expr.IntegerValue;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Root;
import algebra.expr.Sum;
import app.base.StatementText;
import app.solver.SolveContext;
import app.solver.SpecialTerm;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.RootSimplifier;
import app.steps.StepFactory;

/**
 * Factor out a sum of two quartics: a^4 + b^4
 * a^4 + b^4 = (a^2 + sqrt(2)*a*b + b^2)(a^2 - sqrt(2)*a*b + b^2)
 */
public class FactorSumOfQuartics extends ExpressionStep implements SpecialTerm, StepFactory {

	// Fourth roots of the two terms; the second one carries the sign of its term
	private Expression firstTerm, secondTerm;

	public FactorSumOfQuartics() { super(); }

	private FactorSumOfQuartics(Expression expr, Expression first, Expression second) {
		super(expr);
		firstTerm = first;
		secondTerm = second;
	}

	/**
	 * Returns null unless both terms are perfect fourth powers with the same sign and are not both
	 * leaves.
	 */
	public static FactorSumOfQuartics tryMatch(Sum sum) {
		// Both must be positive or both must be negative
		if (sum.childCount() != 2 || sum.getChild(0).isNegative() != sum.getChild(1).isNegative()) {
			return null;
		}
		// Skip sums made of two leaves
		if (sum.getChild(0) instanceof AbstractLeaf && sum.getChild(1) instanceof AbstractLeaf) {
			return null;
		}
		Expression firstTerm = null, secondTerm = null;
		for (int i = 0; i < 2; i++) {
			Expression subTerm = sum.getChild(i);
			// Take quartic root of entire term but then set the negative value back after they are factored out
			Expression quarticRoot = RootSimplifier.extractRoot(subTerm.deepCopy().setNegative(false), 4, FactorSumOfQuartics.class.toString());
			if (quarticRoot == null) { // Term isn't a perfect quartic
				return null;
			}
			// If term is negative, then it is the second term
			// Or if we already found the first term, this is definitely the second
			if (subTerm.isNegative() || firstTerm != null) {
				// Two negative terms both land here and leave firstTerm null, so only sums with
				// both terms positive reach the constructor.
				secondTerm = quarticRoot.setNegative(subTerm.isNegative());
			} else {
				firstTerm = quarticRoot;
			}
		}
		// Both terms must exist
		if (firstTerm == null || secondTerm == null) {
			return null;
		}
		return new FactorSumOfQuartics(sum, firstTerm, secondTerm);
	}

	@Override
	public Expression computeResult() {
		// a^2 - sqrt(2)*a*b + b^2
		Expression[] secondSum = new Expression[3];
		secondSum[0] = new Power(firstTerm.deepCopy(), new IntegerValue(2));
		// Middle term is -sqrt(2)*a*b; the second factor repeats it with the sign flipped.
		secondSum[1] = new Product(
				new Root(new IntegerValue(2)),
				firstTerm.deepCopy(),
				secondTerm.deepCopy()
		).setNegative(true);
		// The square is built from |b|.
		secondSum[2] = new Power(secondTerm.deepCopy().setNegative(false), new IntegerValue(2));
		// Uses a^4 + b^4 = (a^2 + b^2)^2 - 2a^2b^2. For x^4 + 16, with a = x and b = 2, this gives
		// (x^2 - sqrt(2)*x*2 + 2^2)(x^2 + sqrt(2)*x*2 + 2^2).
		return new Product(
				new Sum(secondSum),
				// Need sum started with terms of first, then negative of middle, then terms of third
				new Sum(
						secondSum[0].deepCopy(),
						secondSum[1].deepCopy().setNegative(false),
						secondSum[2].deepCopy()
				)
		);
	}

	public FactorSumOfQuartics matchAction(SolveContext solveContext) {
		Expression expr = solveContext.getExpression();
		if (expr.getKind() != Expression.Kind.SUM) {
			return null;
		}
		return tryMatch((Sum) expr);
	}

	@Override
	public BaseStep tryApply(SolveContext context) { return matchAction(context); }

	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		if (secondTerm.isNegative()) {
			text.appendTranslated("Factor difference of two quartics", false, true);
		} else {
			text.appendTranslated("Factor sum of two quartics", false, true);
		}
		text.appendExpression(args[0]);
		return text;
	}

}
