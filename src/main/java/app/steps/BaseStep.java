/*
 * Base for solver steps. getResult runs the subclass's computeResult once, tags the result with
 * this step as its environment and caches it, while a thrown StepException is stored and rethrown.
 * The click strategy is built once by createStrategy and drives evaluate, and getDifficulty goes
 * through getResult, so it shares that caching and error handling.
 */
package app.steps;

import algebra.expr.Expression;
import app.base.ExpressionRenderer;
import app.base.StatementText;
import app.solver.Step;
import mm.dispatch.ClickAction;

public abstract class BaseStep implements Step {

	protected boolean optional = false;

	protected ClickAction strategy = null;

	protected Expression result = null;

	/**
	 * Never cleared: while result stays null each getResult call retries computeResult, and once
	 * this is set every call throws it.
	 */
	private StepException error;

	protected abstract Expression computeResult() throws StepException;

	public Expression evaluate(ExpressionRenderer renderer) throws StepException {
		return getStrategy().run(renderer);
	}

	public final void setOptional(boolean optional) {
		this.optional = optional;
	}

	public boolean isApplicable() {
		return true;
	}

	@Override
	abstract public StatementText describe();

	@Override
	public Expression getResult() throws StepException {
		if (result == null) {
			try {
				result = computeResult();

			} catch (StepException error) {
				this.error = error;
			}
			if (result != null)
				result.setEnvironment(this);
		}

		if (error != null)
			throw this.error;

		return result;
	}

	abstract protected ClickAction createStrategy();

	public final ClickAction getStrategy() {

		if (strategy == null)
			strategy = createStrategy();
		return strategy;
	}

	public final boolean isOptional() {
		return optional;
	}

	public float getDifficulty() {
		try {
			Expression expression = getResult();
			// A null result, like a thrown error, gives 0; otherwise the digit count is divided by
			// 5, so 10 digits gives 2.
			if (expression != null)
				return expression.digitCount() / 5;
		} catch (StepException error) {
			// a step without a result counts as having no difficulty
		}
		return 0;
	}
}
