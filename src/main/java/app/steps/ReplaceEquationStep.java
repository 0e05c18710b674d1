/*
 * Splits an expression containing ± into a disjunction of two copies: in one the first ± is
 * replaced by its term and in the other by the negated term, so x = ±√5 becomes x = √5 or x = −√5.
 * create returns null when no ± occurs. pick records the first ± it meets in alternatives, which
 * describe reads, so the result must be computed before describe is called.
 */
package app.steps;

import algebra.expr.Disjunction;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Leaf;
import algebra.expr.PlusMinus;
import app.base.StatementText;
import app.solver.SolveContext;

public class ReplaceEquationStep extends ExpressionStep implements StepFactory {

	private PlusMinus alternatives;

	public ReplaceEquationStep() {
	}

	private ReplaceEquationStep(Expression expression) {
		super(expression);
	}

	/**
	 * Works depth-first, left to right, and replaces only the first ± it finds, returning the
	 * changed parent, or null when the subtree holds no ±. It changes its argument, so callers
	 * pass copies.
	 */
	private Expression pick(Expression expression, boolean negate) {
		if (expression instanceof Leaf) {
			expression = null;

		} else if (expression.getKind() == Kind.PLUSMINUS) {
			// Set only on the first call, so the second, negating pass does not overwrite it.
			if (alternatives == null)
				alternatives = (PlusMinus) expression.deepCopy();

			expression = expression.getChild(0);
			if (negate)
				expression.negate();

		} else {
			for (int i = 0, n = expression.childCount(); i < n; i++) {
				Expression newChild = pick(expression.getChild(i), negate);
				if (newChild != null) {
					expression.setChild(i, newChild);
					return expression;
				}
			}

			expression = null;
		}

		return expression;
	}

	public static ReplaceEquationStep create(Expression expression) {
		if (containsPlusMinus(expression))
			return new ReplaceEquationStep(expression);
		return null;
	}

	private static boolean containsPlusMinus(Expression expression) {
		if (expression instanceof Leaf)
			return false;

		if (expression.getKind() == Kind.PLUSMINUS)
			return true;

		for (int i = 0, n = expression.childCount(); i < n; i++)
			if (containsPlusMinus(expression.getChild(i)))
				return true;

		return false;
	}

	@Override
	protected Expression computeResult() {
		return buildResult();
	}

	public ReplaceEquationStep applyTo(SolveContext step) {
		return create(step.getExpression());
	}

	@Override
	public BaseStep tryApply(SolveContext step) {
		return applyTo(step);
	}

	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		text.appendTranslated("Replace", false, true);
		text.appendExpression(alternatives);
		text.appendTranslated("of equation", true, true);
		text.appendExpression(args[0]);
		text.appendTranslated("with", true, true);
		text.appendExpression(alternatives.term());
		text.appendTranslated("or", true, true);
		text.appendExpression(alternatives.term().deepCopy().negate());
		return text;
	}

	protected Disjunction buildResult() {
		return new Disjunction(pick(args[0].deepCopy(), false), pick(args[0].deepCopy(), true));
	}

}
