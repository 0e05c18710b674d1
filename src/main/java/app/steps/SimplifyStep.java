/*
 * Simplifies a composite expression child by child: create asks the solver for a step on each
 * direct child and bundles them into a SimplifyStep when at least one has work to do. The local
 * flag applicable stays true only while no child step is applicable, and if it ends true, create
 * returns null. On the last solve, a non-applicable parenthesised child is swapped for a
 * RemoveParenthesesStep and counts as work.
 */
package app.steps;

import algebra.expr.CompositeExpression;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Parentheses;
import app.base.StatementText;
import app.solver.SolveContext;
import app.solver.Evaluator;

public class SimplifyStep extends CompositeStep implements StepFactory {

	public SimplifyStep() {
	}

	public SimplifyStep(Expression expression, BaseStep[] children) {
		super(expression, children);
	}

	public static SimplifyStep create(Expression expression, Evaluator solver) {
		return create(expression, solver, false);
	}

	public static SimplifyStep create(Expression expression, Evaluator solver,
									  boolean isLastSolve) {
		int childCount = expression.childCount();
		BaseStep[] children = new BaseStep[childCount];
		boolean applicable = true;

		for (int i = 0; i < childCount; i++) {
			Expression child = expression.getChild(i);

			children[i] = solver.evaluateChecked(child);

			if (children[i].isApplicable())
				applicable = false;

			else if (child.getKind() == Kind.PARENTHESES && isLastSolve) {
				children[i] = new RemoveParenthesesStep(
						(Parentheses) child);
				applicable = false;
			}
		}

		if (applicable)
			return null;

		SimplifyStep simplify = new SimplifyStep(expression, children);
		return simplify;
	}

	public SimplifyStep applyTo(SolveContext step) {
		Expression expression = step.getExpression();
		if (!(expression instanceof CompositeExpression))
			return null;

		// Passes isLastSolve as false, so this path never swaps in a RemoveParenthesesStep.
		return create(expression, step.getSolver());
	}

	@Override
	public BaseStep tryApply(SolveContext step) {
		return applyTo(step);
	}

	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		text.appendTranslated("Simplify", false, true);

        // Expressions with integrals, limits or derivatives are not rendered; the text names
        // branches instead.
        if (!expression.containsKind(Kind.INTEGRAL) && !expression.containsKind(Kind.LIMITEXPRESSION) && !expression.containsKind(Kind.DIFFERENTATION)) {
            text.appendExpression(expression);
        }
        else {
            text.appendTranslated("branches", true, false);
        }
		
		return text;
	}

    @Override
    public Expression getResult() throws StepException {
		// Unlike BaseStep, a StepException is not stored but propagates, and an environment
		// already set on the result is kept.
		if (result == null) {
			result = computeResult();
			if (result != null && result.getEnvironment() == null)
				result.setEnvironment(this);
		}
        return result;
    }
}
