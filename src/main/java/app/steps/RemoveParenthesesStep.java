/*
 * Removes redundant parentheses by running a CarryDownStep on the inner expression, marked
 * optional exactly when the parentheses are negative. That step's result, or its StepException,
 * becomes this step's.
 */
package app.steps;

import algebra.expr.Expression;
import algebra.expr.Parentheses;
import app.base.StatementText;

public class RemoveParenthesesStep extends ExpressionStep {

	public RemoveParenthesesStep(Parentheses expression) {
		super(expression);
	}

	@Override
	public Expression computeResult() throws StepException {
		CarryDownStep carryDownStep = new CarryDownStep(args[0].getChild(0));
		carryDownStep.setOptional(args[0].isNegative());
		return carryDownStep.getResult();
	}

	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		text.appendTranslated("Remove the unnecessary parentheses for", false,
				true);
		text.appendExpression(args[0]);

		return text;
	}
}
