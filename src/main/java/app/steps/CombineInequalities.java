/*
 * Turns a conjunction of bounds on the solve variable into one Range, so x ≥ 1 and x < 4 become
 * Range(1, flipped ≥, x, <, 4). create checks every member and returns null unless each one is an
 * equation whose left side is equivalent to the variable and whose operator is one of the four
 * inequalities. It also returns null unless both a lower and an upper bound are found. The range
 * is built there once, and computeResult hands back that same object.
 */
package app.steps;

import algebra.expr.Conjunction;
import algebra.expr.Equation;
import algebra.expr.Equation.ComparisonOperator;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Range;
import algebra.expr.Variable;
import algebra.solver.ExpressionMatcher;
import app.base.StatementText;
import app.solver.SolveContext;
import app.solver.SolverException;

public class CombineInequalities extends ExpressionStep implements StepFactory {

	private Range range;

	public CombineInequalities() {
	}

	private CombineInequalities(Conjunction expression, Range range) {
		super(expression);

		this.range = range;
	}

	public static CombineInequalities create(Conjunction expression,
			Variable variable) {
		ComparisonOperator leftOperator = null;
		Expression left = null;
		ComparisonOperator rightOperator = null;
		Expression right = null;

		for (int i = 0, n = expression.childCount(); i < n; i++) {
			if (expression.getChild(i).getKind() != Kind.EQUATION)
				return null;

			Equation equation = (Equation) expression.getChild(i);

			if (!ExpressionMatcher.isEquivalent(equation.getChild(0), variable))
				return null;

			ComparisonOperator operator = equation.getOp();
			// Copied so the range shares no nodes with the conjunction. A later bound in the same
			// direction overwrites an earlier one, so x > 1 and x > 3 keep 3.
			Expression value = equation.getChild(1).deepCopy();

			switch (operator) {
			// Greater-than bounds become the left side of the range, passing through
			// Equation.flipOperator first.
			case GTE:
			case GT:
				leftOperator = Equation.flipOperator(equation.getOp());
				left = value;
				break;

			case LTE:
			case LT:
				rightOperator = equation.getOp();
				right = value;
				break;

			default:
				return null;
			}
		}

		// Bounds on one side only, such as x > 1 and x > 3, cannot form a range.
		if (left == null || right == null)
			return null;

		Range newRange = new Range(left, leftOperator, variable.deepCopy(),
				rightOperator, right);
		CombineInequalities newStep = new CombineInequalities(expression,
				newRange);
		return newStep;
	}

	@Override
	protected Expression computeResult() {
		return range;
	}

	public CombineInequalities applyTo(SolveContext step) throws SolverException {
		Expression expression = step.getExpression();
		if (expression.getKind() != Kind.CONJUNCTION)
			return null;

		return create((Conjunction) expression, step.getSolveVariable());
	}

	@Override
	public BaseStep tryApply(SolveContext step) throws SolverException {
		return applyTo(step);
	}

	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		text.appendTranslated("Combine the two inequalities", false, true);
		text.appendExpression(this.args[0]);
		text.appendTranslated("into a single range", true, false);
		return text;
	}
}
