/*
 * Step built from child steps that a ChainedAction runs one after another. Its result is the last
 * child's result, or null when that last slot is null, so the children array must not be empty.
 */
package app.steps;

import algebra.expr.Expression;
import mm.dispatch.ClickAction;
import mm.dispatch.action.ChainedAction;

abstract public class ChainedCompositeStep extends BaseStep {

	protected Expression expression;
	protected Expression[] expressions;

	protected BaseStep[] children = null;

	protected ChainedCompositeStep() {
	}

	protected ChainedCompositeStep(Expression expression, BaseStep[] children) {
		this.expression = expression;
		this.expressions = new Expression[] { expression };
		this.children = children;
	}

	/**
	 * In this array form expression stays null, and only expressions holds the inputs.
	 */
	protected ChainedCompositeStep(Expression[] expressions, BaseStep[] children) {
		this.expressions = expressions;
		this.children = children;
	}

	@Override
	protected Expression computeResult() throws StepException {
		return children[children.length - 1] == null ? null
				: children[children.length - 1].getResult();
	}

	public BaseStep[] getChildren() {
		return children;
	}

	public Expression[] getExpressions() {
		return expressions;
	}

	@Override
	public ClickAction createStrategy() {
		return new ChainedAction(this);
	}
}
