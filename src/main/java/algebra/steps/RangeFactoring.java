package algebra.steps;

import algebra.solver.ExpressionMatcher;
import app.solver.SolveContext;
import app.base.StatementText;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.Range;
import algebra.expr.UniversalStatement;
import algebra.expr.Variable;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

/**
 * Turns a contradictory numeric range around a bare variable into a statement about no numbers.
 */
public class RangeFactoring extends ExpressionStep implements StepFactory {

	public RangeFactoring() {
	}

	public RangeFactoring(Expression expression) {
		super(expression);
	}

	/**
	 * Requires a variable in the middle and two evaluable bounds. It is accepted only when the
	 * bounds contradict the operators, e.g. 1 > x > 5 or 5 < x < 1. Equal bounds with the same
	 * inclusive operator on both sides hold for the single bound value only and are not accepted.
	 */
	public static RangeFactoring tryCreate(Expression expression) {
		if (expression.getKind() != Expression.Kind.RANGE) return null;
		// middle term has to be a variable
		if (expression.getChild(1).getKind() != Expression.Kind.VARIABLE) return null;
		Range range = (Range)expression;
		Expression lower = range.getChild(0);
		Expression upper = range.getChild(2);
		if (lower.isEvaluable() && upper.isEvaluable()) {
			if (lower.floatValue() < upper.floatValue() &&
			(range.getFirstOp() == Equation.ComparisonOperator.GT ||
			range.getFirstOp() == Equation.ComparisonOperator.GTE) &&
			(range.getSecondOp() == Equation.ComparisonOperator.GT ||
			range.getSecondOp() == Equation.ComparisonOperator.GTE)) {
				// first bound is smaller but the comparisons are greater-than
				return new RangeFactoring(expression);
			} else if (lower.floatValue() > upper.floatValue() &&
			(range.getFirstOp() == Equation.ComparisonOperator.LT ||
			range.getFirstOp() == Equation.ComparisonOperator.LTE) &&
			(range.getSecondOp() == Equation.ComparisonOperator.LT ||
			range.getSecondOp() == Equation.ComparisonOperator.LTE)) {
				// first bound is larger but the comparisons are less-than
				return new RangeFactoring(expression);
			} else if (lower.floatValue() == upper.floatValue() &&
			range.getFirstOp() == range.getSecondOp() &&
			range.getFirstOp().toString().endsWith("E")) {
				// equal bounds with the same inclusive comparison on both sides hold for one value only
				return null;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	protected Expression computeResult() {
		// Only contradictory ranges are accepted, so the result is NONUMBERS and the ALLNUMBERS
		// branch is not reached. The variable is taken from a copy, so args[0] is left as it is.
		if (ExpressionMatcher.isEquivalent(args[0].getChild(0), args[0].getChild(2))) {
			UniversalStatement forAll = new UniversalStatement((Variable)args[0].deepCopy().findSubterm(Expression.Kind.VARIABLE), UniversalStatement.Quantifier.ALLNUMBERS);
			return forAll;
		} else {
			UniversalStatement forNo = new UniversalStatement((Variable)args[0].deepCopy().findSubterm(Expression.Kind.VARIABLE), UniversalStatement.Quantifier.NONUMBERS);
			return forNo;
		}
	}


	@Override
	public BaseStep tryApply(SolveContext context) {
		return tryCreate(context.getExpression());
	}

	@Override
	public StatementText describe() {
		StatementText gs = new StatementText();
		gs.appendTranslated("Factor the left side of", false, true);
		gs.appendTranslated("and set the factors equal to zero", true, false);
		return gs;
	}

}
