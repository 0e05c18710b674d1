package app.factor.rules;

import algebra.expr.AbstractLeaf;
import algebra.expr.Expression;
import algebra.expr.IntegerValue;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Sum;
import app.base.StatementText;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.solver.SpecialTerm;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.RootSimplifier;
import app.steps.StepFactory;

/**
 * Factor a sum/difference of two cubes
 * a^3 +/- b^3 = (a +/- b)(a^2 -/+ ab + b^2)
 */
public class FactorSumOfCubes extends ExpressionStep implements SpecialTerm, StepFactory {

	// Cube roots of the two terms; the second one carries the sign of its term
	private Expression firstTerm, secondTerm;

	public FactorSumOfCubes() { super(); }

	private FactorSumOfCubes(Expression expr, Expression first, Expression second) {
		super(expr);
		firstTerm = first;
		secondTerm = second;
	}

	/**
	 * Returns null unless the sum is exactly two perfect cubes, with at least one term that is not
	 * a leaf.
	 */
	public static FactorSumOfCubes tryMatch(Sum sum, Evaluator evaluator) {
		// && binds tighter than ||, so this rejects any child count other than two, and also two
		// leaves together.
		if (sum.childCount() != 2 || sum.getChild(0) instanceof AbstractLeaf && sum.getChild(1) instanceof AbstractLeaf) {
			return null;
		}
		Expression firstTerm = null, secondTerm = null;
		for (int i = 0; i < 2; i++) {
			Expression subTerm = sum.getChild(i);
			// Take cube root of entire term but then set the negative value back after they are factored out
			Expression cubeRoot = RootSimplifier.extractRoot(subTerm.deepCopy().setNegative(false),3, FactorSumOfCubes.class.toString());
			if (cubeRoot == null) { // Term isn't a perfect cube
				return null;
			}
			// If term is negative, then it is the second term in a difference of cubes
			// Or if we already found the first term, this is definitely the second
			if (subTerm.isNegative() || firstTerm != null) {
				// A negative first child lands here too, so -b^3 + a^3 comes out as a and -b, the
				// same as a^3 - b^3.
				secondTerm = cubeRoot.setNegative(subTerm.isNegative());
			} else {
				firstTerm = cubeRoot;
			}
		}
		// Both terms must exist and be unsolved
		if (firstTerm == null || secondTerm == null || !evaluator.isUnsolved(firstTerm) || !evaluator.isUnsolved(secondTerm)) {
			// Two negative terms both land in secondTerm and leave firstTerm null, so -a^3 - b^3
			// is rejected.
			return null;
		}
		return new FactorSumOfCubes(sum, firstTerm, secondTerm);
	}

	/**
	 * For a = 2x and b = -3 this gives (2x + -3)((2x)^2 + 2x*3 + 3^2).
	 */
	@Override
	public Expression computeResult() {
		// a^2 -/+ ab + b^2
		Expression[] secondSum = {
				new Power(firstTerm.deepCopy(), new IntegerValue(2)),
				new Product(firstTerm.deepCopy(), secondTerm.deepCopy().setNegative(false)),
				new Power(secondTerm.deepCopy().setNegative(false), new IntegerValue(2))
		};
		// The product above uses |b|, so the middle term's sign comes only from here and is the
		// opposite of b's.
		secondSum[1].setNegative(!secondTerm.isNegative());
		// Product: sum of two terms * terms from second sum
		return new Product(
				new Sum(firstTerm, secondTerm), // a +/- b
				new Sum(secondSum)
		);
	}

	public FactorSumOfCubes matchAction(SolveContext solveContext) {
		Expression expr = solveContext.getExpression();
		if (expr.getKind() != Expression.Kind.SUM) {
			return null;
		}
		return tryMatch((Sum) expr, solveContext.getSolver());
	}

	@Override
	public BaseStep tryApply(SolveContext context) { return matchAction(context); }

	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		if (secondTerm.isNegative()) {
			text.appendTranslated("Factor difference of two cubes", false, true);
		} else {
			text.appendTranslated("Factor sum of two cubes", false, true);
		}
		text.appendExpression(args[0]);
		return text;
	}

}
