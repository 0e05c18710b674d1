/*
 * Expands a product of two binomials involving a root into a sum of n-th powers of their terms,
 * the conjugate-product pattern. computeResult first picks the two binomials and any extra factors
 * out of the argument. It then splits each binomial into a root part and a remaining part, and
 * compares the matching parts of the two binomials to choose which power term is negated. Last, it
 * multiplies the extra factors back onto the resulting sum.
 */
package app.calc.rules;

import java.util.ArrayList;
import java.util.List;

import algebra.solver.ExpressionMatcher;
import app.base.StatementText;
import algebra.expr.Expression;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Root;
import algebra.expr.Sum;
import app.steps.ExpressionStep;

public class FractionSumRule extends ExpressionStep {

	public FractionSumRule(Expression expression) {
		super(new Expression[1]);
		args[0] = expression;
	}

	@Override
	protected Expression computeResult() {
		Expression leftOperand = null, rightOperand;
		List<Expression> factors = new ArrayList<>();
		// With more than two children, the last child is the second binomial and the first earlier
		// child containing a root is the first binomial. Every other earlier child is kept as a
		// plain factor.
		if(args[0].childCount() != 2) {
			rightOperand = args[0].getChild(args[0].childCount() - 1).deepCopy();
			for (int i = 0; i < args[0].childCount() - 1; i++) {
				if(args[0].getChild(i).containsKind(Expression.Kind.ROOT)) {
					if (leftOperand != null) {
						factors.add(args[0].getChild(i).deepCopy());
					} else leftOperand = args[0].getChild(i).deepCopy();
				} else factors.add(args[0].getChild(i).deepCopy());
			}
		} else {
			leftOperand = args[0].getChild(0).deepCopy();
			rightOperand = args[0].getChild(1).deepCopy();
		}
		if(leftOperand.getKind() == Expression.Kind.PARENTHESES)
			leftOperand = leftOperand.getChild(0);
		if(rightOperand.getKind() == Expression.Kind.PARENTHESES)
			rightOperand = rightOperand.getChild(0);
		Expression firstRoot, firstNonRoot, secondRoot, secondNonRoot;
		// When an operand does not have exactly two terms, a leading Root becomes the root part
		// with the remaining terms summed as the rest. Otherwise the last term is the rest and all
		// earlier terms are summed as the root part. The second operand is split the same way.
		if(leftOperand.childCount() != 2) {
			List<Expression> children = new ArrayList<>();
			if(leftOperand.getChild(0).getKind() == Expression.Kind.ROOT) {
				firstRoot = leftOperand.getChild(0);
				for (int i = 1; i < leftOperand.childCount(); i++) {
					children.add(leftOperand.getChild(i));
				}
				firstNonRoot = new Sum(children.toArray(new Expression[0]));
			} else {
				firstNonRoot = leftOperand.getChild(leftOperand.childCount() - 1);
				for(int i = 0; i < leftOperand.childCount() - 1; i++)
					children.add(leftOperand.getChild(i));
				firstRoot = new Sum(children.toArray(new Expression[0]));
			} children.clear();
			if(rightOperand.getChild(0).getKind() == Expression.Kind.ROOT) {
				secondRoot = rightOperand.getChild(0);
				for (int i = 1; i < rightOperand.childCount(); i++) {
					children.add(rightOperand.getChild(i));
				}
				secondNonRoot = new Sum(children.toArray(new Expression[0]));
			} else {
				secondNonRoot = rightOperand.getChild(rightOperand.childCount() - 1);
				for(int i = 0; i < rightOperand.childCount() - 1; i++)
					children.add(rightOperand.getChild(i));
				secondRoot = new Sum(children.toArray(new Expression[0]));
			}
		} else {
			firstRoot = leftOperand.getChild(0);
			firstNonRoot = leftOperand.getChild(1);
			secondRoot = rightOperand.getChild(0);
			secondNonRoot = rightOperand.getChild(1);
		}
		// The root index of whichever first-operand part is a Root sets the power, and if neither
		// part is a Root the argument is returned unchanged.
		int n;
		if(firstRoot.getKind() == Expression.Kind.ROOT)
			n = ((Root) firstRoot).getIndex().intValue();
		else if(firstNonRoot.getKind() == Expression.Kind.ROOT)
			n = ((Root) firstNonRoot).getIndex().intValue();
		else return args[0];

		// Matching parts keep a plus sign and differing parts are subtracted. With parts √x, 2 and
		// √x, −2, if isEquivalent treats 2 and −2 as different, only the second term is negated,
		// giving (√x)^2 − 2^2.
		boolean subtractFirstTerm, subtractSecondTerm;
		if(ExpressionMatcher.isEquivalent(firstRoot, secondRoot))
			subtractFirstTerm = false;
		else subtractFirstTerm = true;
		if(ExpressionMatcher.isEquivalent(firstNonRoot, secondNonRoot))
			subtractSecondTerm = false;
		else subtractSecondTerm = true;

		// for roots other than square roots the signs of the first operand's terms are kept
		if(n != 2) {
			subtractFirstTerm = firstRoot.isNegative();
			subtractSecondTerm = firstNonRoot.isNegative();
		}

		Expression firstPowerTerm, secondPowerTerm;
		// When the root parts differ, the rest's power comes first and the negated root power
		// second. Each base has its sign cleared so that the sign sits on the Power.
		if(subtractFirstTerm) {
			Expression temp = firstRoot.deepCopy();
			firstPowerTerm = new Power(firstNonRoot.setNegative(false), n)
					.setNegative(subtractSecondTerm);
			secondPowerTerm = new Power(temp.setNegative(false), n)
					.setNegative(subtractFirstTerm);
		} else {
			firstPowerTerm = new Power(firstRoot.setNegative(false), n)
					.setNegative(subtractFirstTerm);
			secondPowerTerm = new Power(firstNonRoot.setNegative(false), n)
					.setNegative(subtractSecondTerm);
		} Sum powerSum = new Sum(firstPowerTerm, secondPowerTerm);

		// Extra factors are multiplied back: a single factor directly, several grouped into an
		// inner Product first.
		if (factors.size() == 0)
			return powerSum;
		if (factors.size() == 1)
			return new Product(factors.get(0), powerSum);
		return new Product(new Product(factors.toArray(new Expression[0])), powerSum);
	}

	@Override
	public StatementText describe() {
		StatementText statementText = new StatementText();
		statementText.appendTranslated("Calculate", false, true);
		statementText.appendExpression(args[0]);
		return statementText;
	}
}
