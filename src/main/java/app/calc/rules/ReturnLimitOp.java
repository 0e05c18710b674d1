/*
 * Records one step that wraps a function back into a limit: the result is a new Limit built from
 * deep copies of the variable, the limit value and the function, negated when the inverted flag is
 * set.
 */
package app.calc.rules;

import algebra.expr.Expression;
import algebra.expr.Limit;
import algebra.expr.Variable;
import app.base.StatementText;
import app.steps.ExpressionStep;

class ReturnLimitOp extends ExpressionStep {
	private boolean inverted = false;

	public ReturnLimitOp(Variable var, Expression lim, Expression exp) {
		// Slot 0 holds the limit value, slot 1 the function and slot 2 the variable; computeResult
		// and describe read them by these positions.
		super(new Expression[3]);
		args[0] = lim;
		args[1] = exp;
		args[2] = var;
	}

	public ReturnLimitOp(Variable var, Expression lim, Expression exp, boolean invert) {
		this(var, lim, exp);
		inverted = invert;
	}

	@Override
	protected Expression computeResult() {
		return new Limit((Variable) args[2].deepCopy(), args[0].deepCopy(), args[1].deepCopy()
				).setNegative(inverted);
	}

	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		text.appendTranslated("ReturnLimit", false, true);
		text.appendExpression(args[0]);
		text.appendTranslated("and", true, true);
		text.appendExpression(args[1]);
		return text;
	}
}
