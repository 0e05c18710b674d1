/*
 * Evaluates variable-free expressions that involve infinity or a division by a signed zero,
 * turning them into an integer or a signed infinity. apply acts as a guard that rejects
 * indeterminate or undefined shapes. It returns a SimplifyStep when a child evaluation is not a
 * CarryDownStep, and otherwise yields a NumericEvaluation whose computeResult reads the float
 * value. describe adds the one-sided zero rule, and for the a/0^(2n) case a limit note.
 */
package app.calc.rules;

import app.base.StatementText;
import app.base.Translations;
import algebra.expr.CompositeExpression;
import algebra.expr.Constant;
import algebra.expr.Expression;
import algebra.expr.Infinity;
import algebra.expr.IntegerValue;
import algebra.expr.Power;
import algebra.expr.Quotient;
import algebra.expr.Root;
import algebra.expr.Variable;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.CarryDownStep;
import app.steps.ExpressionStep;
import app.steps.SimplifyStep;
import app.steps.StepException;
import app.steps.StepFactory;

public class NumericEvaluation extends ExpressionStep implements StepFactory {
	private NumericEvaluation(Expression expression) {
		super(expression);
	}

	public NumericEvaluation() {
	}

	/**
	 * Set only on the step created for an a/0^(2n) quotient, so only that step's describe()
	 * appends the limit note.
	 */
	private boolean hasLimitRule = false;

	/**
	 * Returns null for any expression containing PLUSMINUS or a variable, and for each rejected
	 * form checked below.
	 */
	public static BaseStep apply(Expression expression, Evaluator evaluator) {
		if(expression.containsKind(Expression.Kind.PLUSMINUS))
			return null;
		// a / 0^(2n): the even power makes the zero denominator positive
		if(expression.getKind() == Expression.Kind.QUOTIENT && !expression.containsKind(Expression.Kind.VARIABLE)
				&& ((Quotient) expression).getDenominator().getKind() == Expression.Kind.RAISEDEXPRESSION
				&& ((Power) ((Quotient) expression).getDenominator()).getExponent().isNumber()
				&& ((Power) ((Quotient) expression).getDenominator()).getExponent().floatValue() % 2 == 0
				&& ((Power) ((Quotient) expression).getDenominator()).getBase().isNumber()
				&& ((Power) ((Quotient) expression).getDenominator()).getBase().floatValue() == 0) {
			((Power) ((Quotient) expression).getDenominator()).setSign(1);
			NumericEvaluation step = new NumericEvaluation(expression);
			step.hasLimitRule = true;
			return step;
		}
		// only variable-free expressions with infinity or a division by a signed zero are evaluated
		if((!expression.containsKind(Expression.Kind.INFINITY)
				&& !(expression.getKind() == Expression.Kind.QUOTIENT && !expression.containsKind(Expression.Kind.VARIABLE)
				&& ((Quotient) expression).getDenominator().floatValue() == 0
				&& ((Quotient) expression).getDenominator().isSigned()))
				|| expression.containsKind(Expression.Kind.VARIABLE)
				|| expression.getKind() == Expression.Kind.QUOTIENT &&
				Float.isNaN(((Quotient) expression).getNumerator().floatValue()))
			return null;
		// An infinite base raised to the power 0 is indeterminate, so no step is produced.
		if(expression.getKind() == Expression.Kind.RAISEDEXPRESSION &&
				Float.isInfinite(((Power) expression).getBase().floatValue()) &&
				((Power) expression).getExponent().floatValue() == 0)
			return null;
		if (isNaNValue(expression))
			return null;
		switch (expression.getKind()) {
			// An even integer root of a negative radicand has no real value, so no step is
			// produced, while odd roots pass.
			case ROOT:
				if (((Root) expression).getRadicand().isNegative()) {
					if (((Root) expression).getIndex().getKind() == Expression.Kind.INTEGER &&
							((Root) expression).getIndex().intValue() % 2 == 0)
						return null;
				} break;
		} BaseStep[] subSteps = new BaseStep[expression.childCount()];
		boolean modified = false;
		// Children are evaluated first, and a CarryDownStep means a child stayed unchanged. So one
		// changed child is enough to return a SimplifyStep over all of them. If none changed and
		// the whole value is NaN, null is returned.
		if(expression instanceof CompositeExpression) {
			for (int i = 0; i < expression.childCount(); i++) {
				subSteps[i] = evaluator.evaluateChecked(expression.getChild(i));
				if(!(subSteps[i] instanceof CarryDownStep))
					modified = true;
			} if(modified)
				return new SimplifyStep(expression, subSteps);
			else if(Float.isNaN(expression.floatValue()))
				return null;
		} return new NumericEvaluation(expression);
	}

	/**
	 * Any exception from floatValue counts as NaN, since the flag starts true and is only
	 * overwritten when the call succeeds.
	 */
	private static boolean isNaNValue(Expression expression) {
		boolean isNaNValue = true;
		try {
			isNaNValue = Float.isNaN(expression.floatValue());
		} catch (Exception ignored) {}
		return isNaNValue;
	}

	@Override
	protected Expression computeResult() throws StepException {
		// An indeterminate form surfaces as a StepException with a translated message instead of a
		// result.
		if(isNaNValue(args[0]))
			throw new StepException(Translations.translateWithSpacing("Indeterminate form", false, false));
		float value = args[0].floatValue();
		// Finite values are truncated toward zero by the int cast, so 2.7 becomes 2 and −2.7
		// becomes −2.
		if (!Float.isInfinite(value))
			return new IntegerValue(((int) value));
		return value < 0 ? new Infinity().applyNegative(true) :
				new Infinity().applyNegative(false);
	}

	@Override
	public BaseStep tryApply(SolveContext context) {
		return apply(context.getExpression(), context.getSolver());
	}

	@Override
	public StatementText describe() {
		StatementText statementText = new StatementText();
		statementText.appendTranslated("Calculate", false, true);
		statementText.appendExpression(args[0]);
		// For a quotient over a signed zero, the one-sided rule is shown: sign 1 gives a/0+ = ∞,
		// otherwise a/0- = −∞, each for a > 0.
		if(args[0].getKind() == Expression.Kind.QUOTIENT && args[0].getChild(1).isSigned()) {
			statementText.appendText(" ,   ");
			if(args[0].getChild(1).getSign() == 1) {
				statementText.appendExpression(new Quotient(new Variable("a"), new Constant("0+")));
			} else {
				statementText.appendExpression(new Quotient(new Variable("a"), new Constant("0-")));
			} statementText.appendText(" = ");
			statementText.appendExpression(new Infinity().applyNegative(
					args[0].getChild(1).getSign() == -1));
			statementText.appendText(Translations.translateWithSpacing("if", false, true) + "a > 0");
		}
		// Only the step built for an even power of zero in the denominator adds this limit note
		// after the expression.
		if(hasLimitRule)
			statementText.appendText(";\tlim a/x^2n = \u221E; " + Translations.translateWithSpacing("if", true, true) +
					" lim x = 0" + Translations.translateWithSpacing("and", true, true) + "a > 0");

		return statementText;
	}
}
