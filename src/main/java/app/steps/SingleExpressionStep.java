/*
 * Base for steps whose computeResult yields null unless a subclass overrides it, clicked through a
 * ControlSetAction strategy.
 */
package app.steps;

import algebra.expr.Expression;
import mm.dispatch.ClickAction;
import mm.dispatch.action.ControlSetAction;

public abstract class SingleExpressionStep extends ExpressionStep {

	public SingleExpressionStep(Expression expression) {
		super(expression);
	}

	public SingleExpressionStep(Expression[] args) {
		super(args);
	}

	@Override
	public Expression computeResult() {
		return null;
	}
	
	@Override
	public ClickAction createStrategy() {
		return new ControlSetAction(this);
	}
}
