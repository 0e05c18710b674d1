/*
 * describe shows a translated message when the equation's right side is a raised expression.
 * Otherwise it shows |sin x| ≤ 1 if a sine appears, and |cos x| ≤ 1 for anything else. The result
 * is a NONUMBERS universal statement over a copy of the variable that findSubterm locates. The
 * ControlSetAction inherited from SingleExpressionStep is replaced with a SkipRefreshAction.
 */
package app.steps;

import algebra.expr.Equation;
import algebra.expr.Equation.ComparisonOperator;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.IntegerValue;
import algebra.expr.UniversalStatement;
import algebra.expr.UniversalStatement.Quantifier;
import algebra.expr.Variable;
import app.base.StatementText;
import mm.dispatch.ClickAction;
import mm.dispatch.action.SkipRefreshAction;

public class TrigRangeStep extends SingleExpressionStep {

	public TrigRangeStep(Expression expression) {
		super(new Expression[1]);
		args[0] = expression;
	}
	
	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		// args[0] must be an Equation; any other kind fails this cast.
		if ((((Equation)args[0]).getRight().getKind() == Kind.RAISEDEXPRESSION)) {
			text.appendTranslated("sol_not_poss_pos_neg", false, false);
		}
		else if(args[0].containsKind(Kind.SINUS)) {
			text.appendExpression(new Equation(new Variable("|sin x|"),
					new IntegerValue(1), ComparisonOperator.LTE));
				}
		else {
			text.appendExpression(new Equation(new Variable("|cos x|"),
					new IntegerValue(1), ComparisonOperator.LTE));
		}
		return text;
	}
	
	@Override
	public ClickAction createStrategy() {
		return new SkipRefreshAction(this);
	}

	@Override
	public Expression computeResult() {
		return new UniversalStatement((Variable) args[0].findSubterm(Kind.VARIABLE).deepCopy(), Quantifier.NONUMBERS);
	}

}
