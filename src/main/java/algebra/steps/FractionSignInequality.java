/*
 * Rewrites an inequality a/b op 0, where b contains a variable, as a statement without the
 * fraction. A strict comparison carries over to a·b as it stands. A non-strict one becomes a·b
 * under the strict comparison, or else a = 0 together with b < 0 or b > 0. computeResult stores
 * the original comparison for describe, so describe only picks its text after the result has been
 * computed.
 */
package algebra.steps;

import app.solver.SolveContext;
import app.base.StatementText;
import algebra.expr.CompositeExpression;
import algebra.expr.Conjunction;
import algebra.expr.Disjunction;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.IntegerValue;
import algebra.expr.Product;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

public class FractionSignInequality extends ExpressionStep implements StepFactory {
	
	/**
	 * Null until computeResult runs, and describe then produces empty text.
	 */
	private Equation.ComparisonOperator comparison;

	public FractionSignInequality() {
	}

	public FractionSignInequality(Equation equation) {
		super(equation);
	}

	/**
	 * The zero must be an INTEGER node, so a decimal zero does not match.
	 */
	private static BaseStep tryCreate(Equation equation) {
		if (equation.getOp() != Equation.ComparisonOperator.EQ &&
				equation.getLeft().getKind() == Expression.Kind.QUOTIENT &&
				equation.getRight().getKind() == Expression.Kind.INTEGER &&
				equation.getRight().intValue() == 0 &&
				equation.getLeft().getChild(1).containsKind(Expression.Kind.VARIABLE)) {
			return new FractionSignInequality(equation);
		} else {
			return null;
		}
	}

	@Override
	protected Expression computeResult() {
		// args[0] is the equation; its left child is the quotient, split here into copies of the
		// numerator and the denominator.
		Expression up = args[0].getChild(0).getChild(0).deepCopy();
		Expression down = args[0].getChild(0).getChild(1).deepCopy();
		Product product = new Product(up, down);
		Equation.ComparisonOperator originalComparison = ((Equation) args[0]).getOp();
		CompositeExpression result;
		this.comparison = originalComparison;
		// a/b and a·b have the same sign wherever b ≠ 0, so strict comparisons carry over
		// directly.
		if  (originalComparison == Equation.ComparisonOperator.LT || originalComparison == Equation.ComparisonOperator.GT) {
			result = new Equation(product, new IntegerValue(0), originalComparison);
		} else {
			Equation.ComparisonOperator productComparison;
			// The product comparison is made strict because a = 0 is covered by case2: e.g.
			// x/(x-1) ≤ 0 becomes x·(x-1) < 0 or (x = 0 and (x-1 < 0 or x-1 > 0)).
			if (originalComparison == Equation.ComparisonOperator.LTE) {
				productComparison = Equation.ComparisonOperator.LT;
			} else {
				productComparison = Equation.ComparisonOperator.GT;
			}
			Equation case1 = new Equation(product, new IntegerValue(0), productComparison);
			// a = 0 counts only where b is not zero, that is b < 0 or b > 0.
			Conjunction case2 = new Conjunction(new Equation(up, new IntegerValue(0), Equation.ComparisonOperator.EQ),
					new Disjunction(new Equation(down.deepCopy(), new IntegerValue(0), Equation.ComparisonOperator.LT),
							new Equation(down.deepCopy(), new IntegerValue(0), Equation.ComparisonOperator.GT)));
			result = new Disjunction(case1, case2);
		}
		return result;
	}


	@Override
	public BaseStep tryApply(SolveContext context) {
		// create this step if:
		// LHS is a Quotient with the variable in its denominator, RHS is zero and the relation is an inequality
		if (context.getExpression().getKind() != Expression.Kind.EQUATION) return null;
		return tryCreate((Equation)context.getExpression());
	}

	@Override
	public StatementText describe() {
		StatementText gs = new StatementText();
		if (comparison == Equation.ComparisonOperator.LT) {
			gs.appendText("a/b < 0 -> a*b < 0");
		} else if (comparison == Equation.ComparisonOperator.GT) {
			gs.appendText("a/b > 0 -> a*b > 0");
		} else if (comparison == Equation.ComparisonOperator.LTE) {
			gs.appendText("a/b \u2264 0 -> a*b \u2264 0 or (a=0 && b!=0)");
		} else if (comparison == Equation.ComparisonOperator.GTE) {
			gs.appendText("a/b \u2265 0 -> a*b \u2265 0 or (a=0 && b!=0)");
		}
		return gs;
	}
	
}
