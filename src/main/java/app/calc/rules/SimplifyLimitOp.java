/*
 * Tries to make a limit computable by rewriting its function with DeRationalizeProductRule or
 * RationalizeProductFractionOp, wrapping the rewritten function back into the limit with
 * ReturnLimitOp, and auditing the new limit through LimitRule.rewriteUntilStable. A quotient with
 * roots in both numerator and denominator needs both rules in turn; any other quotient tries
 * de-rationalizing first and falls back to rationalizing; a sum or product whose limit does not
 * exist is first written over 1. A rewrite is kept if the audit returns non-null or the rewritten
 * function's limit already exists. The static busy flag blocks reentry, and the shared
 * LimitRule.steps list is cleared at the start and appended to a successful result.
 */
package app.calc.rules;

import java.util.ArrayList;

import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.IntegerValue;
import algebra.expr.Limit;
import algebra.expr.Quotient;
import app.base.StatementText;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.ChainedCompositeStep;
import app.steps.StepException;
import app.steps.StepFactory;
import mm.dispatch.action.Interruptible;

public class SimplifyLimitOp extends ChainedCompositeStep implements Interruptible,
		StepFactory {
	public SimplifyLimitOp() {
		;
	}

	private Limit limit;
	private Evaluator context;

	private SimplifyLimitOp(Limit limit, BaseStep[] steps,
			Evaluator context) {
		// expressions holds the limit value (child 0) and the function (child 1) of the limit.
		super(new Expression[2], steps);
		expressions[0] = limit.getChild(0);
		expressions[1] = limit.getChild(1);
		this.limit = limit;
		this.context = context;
	}

	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		text.appendTranslated("SimplifyLimit", false,
				false);
		return text;
	}

	/**
	 * Shared by every call; true while simplifyLimitExpr runs, and read and restored by
	 * SimplifyFunctionOfLimitOp.
	 */
	public static boolean busy = false;

	/**
	 * Attempts to simplify an entire limit expression.
	 * 
	 * @param exp
	 *            The expression to check.
	 * @param context
	 *            The evaluator context.
	 * @return An simplified limit expression or null if none.
	 */
	public static SimplifyLimitOp simplifyLimitExpr(
			Limit exp, Evaluator context) {
		// Both return paths at the end reset busy to false.
		if (busy)
			return null;
		else
			busy = true;

		// Emptied here so that what is appended at the end holds only entries added during this
		// run.
		if(LimitRule.steps != null)
		{
			LimitRule.steps.clear();
		}
		
		ArrayList<BaseStep> steps = new ArrayList<BaseStep>();
		
		Expression limValue = exp.getChild(0);

		// Only one level of parentheses is stripped; the kind checks below see what is inside it.
		Expression nextExp = exp.getChild(1);
		// check parentheses
		if (nextExp.getKind() == Expression.Kind.PARENTHESES)
			nextExp = nextExp.getChild(0);
		boolean didSimplify = false;
		BaseStep currentStep = null;

		if (nextExp.getKind() == Expression.Kind.QUOTIENT) {

			Quotient frac = (Quotient) nextExp;
			// Roots on both sides: the de-rationalized quotient must then be rationalized as well,
			// and both steps are kept.
			if (frac.getNumerator().containsKind(Kind.ROOT)
					&& frac.getDenominator().containsKind(Kind.ROOT)) {
				currentStep = DeRationalizeProductRule.deRationalize(
						frac, context);
				if (currentStep != null) {
					// This call only acts as a gate: the original fraction must be rationalizable,
					// but its result is discarded and the de-rationalized result is rationalized
					// instead.
					if (RationalizeProductFractionOp
							.rationalizeQuotient(frac, context) != null) {
						try {
							steps.add(currentStep);
							RationalizeProductFractionOp rationalize = RationalizeProductFractionOp
									.rationalizeQuotient(
											(Quotient) currentStep
													.getResult(), context);
							if (rationalize != null) {
								try {
									steps.add(rationalize);
									currentStep = new ReturnLimitOp(
											exp.getVariable(), limValue,
											steps.get(steps.size() - 1)
													.getResult());
									steps.add(currentStep);
									// audit
									if (LimitRule.rewriteUntilStable(
											(Limit) exp.deepCopy(),
											(Limit) currentStep.getResult(),
											context, RationalizeProductFractionOp.class
													.toString(), true) == null) {
										steps.remove(steps.size() - 1);
										steps.clear();
										// failed audit
										currentStep = null;
									}
									else {
										didSimplify = true;
									}
								}
								catch (StepException ex) {
									steps.remove(steps.size() - 1);
									steps.clear();
									currentStep = null;
								}
							}
							else {
								// A null currentStep sends control to the rationalizing fallback
								// below.
								currentStep = null;
							}
						}
						catch (StepException ex) {
							steps.remove(steps.size() - 1);
							steps.clear();
							currentStep = null;
						}
					}
					else {
						currentStep = null;
					}
				}
			}
			else {

				// Quotients without roots on both sides: de-rationalize, and accept at once,
				// without an audit, if the rewritten function's limit exists at the limit value.
				currentStep = DeRationalizeProductRule.deRationalize(
						frac, context);
				if (currentStep != null) {
					try {
						if (Limit.limitExists(currentStep.getResult(),
								limValue)) {
							steps.add(currentStep);
							steps.add(new ReturnLimitOp(exp.getVariable(),
									limValue, steps.get(
											steps.size() - 1).getResult()));
							didSimplify = true;
						}
						else {

							try {
								steps.add(currentStep);
								currentStep = new ReturnLimitOp(
										exp.getVariable(), limValue,
										steps.get(steps.size() - 1)
												.getResult());
								steps.add(currentStep);
								// audit
								if (LimitRule.rewriteUntilStable(
										(Limit) exp.deepCopy(),
										(Limit) currentStep.getResult(),
										context,
										DeRationalizeProductRule.class
												.toString(), true) == null) {
									steps.clear();
									// failed audit
									currentStep = null;
								}
								else {
									didSimplify = true;
								}
							}
							catch (StepException ex) {
								steps.clear();
								currentStep = null;
							}
						}
					}
					catch (StepException ex) {
						// rule didn't make the right step
						steps.clear();
						currentStep = null;
					}
				}
			}

			// Reached when no step has been accepted yet, including after a failed audit in either
			// branch above.
			if (currentStep == null) {
				// check if it would be better to apply
				// Rationalizefractionop
				RationalizeProductFractionOp rFrac = RationalizeProductFractionOp
						.rationalizeQuotient(frac, context);
				if (rFrac != null) {
					try {
						if (Limit.limitExists(rFrac.getResult(), limValue)) {
							currentStep = rFrac;
							steps.add(currentStep);
							steps.add(new ReturnLimitOp(exp.getVariable(),
									limValue, steps.get(
											steps.size() - 1).getResult()));
							didSimplify = true;
						}
						else {

							try {
								currentStep = rFrac;
								steps.add(currentStep);
								currentStep = new ReturnLimitOp(
										exp.getVariable(), limValue, currentStep
												.getResult());
								steps.add(currentStep);

								// audit
								if (LimitRule.rewriteUntilStable(
										(Limit) exp.deepCopy(),
										(Limit) currentStep.getResult(),
										context,
										RationalizeProductFractionOp.class
												.toString(), true) == null) {
									// Steps stay in the list here, but the null currentStep makes
									// the final check discard them.
									currentStep = null;
								}
								else {
									didSimplify = true;
								}
							}
							catch (StepException ex) {
								steps.clear();
								currentStep = null;
							}
						}
					}
					catch (StepException ex) {
						steps.clear();
						currentStep = null;
					}
				}
			}
		}
		else if ((nextExp.getKind() == Expression.Kind.SUM || nextExp
				.getKind() == Expression.Kind.PRODUCT)
				&& !Limit.limitExists(nextExp, limValue)) {
			try {
				// The 1 takes the function's context so the new quotient shares it.
				IntegerValue one = new IntegerValue(1);
				if (nextExp.hasContext()) {
					one.setContext(nextExp.getContext());
				}
				// Writing the function as f/1 lets DeRationalizeProductRule, which takes a
				// quotient, work on it.
				currentStep = new ReturnQuotientOp(nextExp, one, false);
				steps.add(currentStep);

				currentStep = DeRationalizeProductRule.deRationalize(
						(Quotient) ((ReturnQuotientOp) currentStep).getResult(),
						context);
				if (currentStep != null) {
					steps.add(currentStep);
					currentStep = new ReturnLimitOp(exp.getVariable(), limValue,
							steps.get(steps.size() - 1).getResult());
					steps.add(currentStep);

					// audit
					if (LimitRule.rewriteUntilStable((Limit) exp.deepCopy(),
							(Limit) currentStep.getResult(), context,
							DeRationalizeProductRule.class.toString(), true)
							 == null) {
						steps.clear();
						// failed audit
						currentStep = null;
					}
					else {
						didSimplify = true;
					}
				}
				else {
					steps.clear();
				}
			}
			catch (StepException e) {
				steps.clear();
				currentStep = null;
			}
		}

		// A rewrite counts only if it was accepted, a step exists and the list is not empty.
		if (!didSimplify || currentStep == null || steps.size() == 0) {
			steps.clear();
			busy = false;
			return null;
		}
		// Steps that LimitRule.steps gathered during the audit are appended after this operation's
		// own steps.
		steps.addAll(LimitRule.steps);
		busy = false;
		return new SimplifyLimitOp(
				exp,
				steps.toArray(new BaseStep[0]), context);

	}

	/**
	 * Attempts to simplify to entire limit expression.
	 * 
	 * @param context
	 *            The evaluator context.
	 * @see #simplifyLimitExpr(Limit, Evaluator)
	 */
	public SimplifyLimitOp applyTo(SolveContext context) {
		Expression exp = context.getExpression();
		if (exp.getKind() != Expression.Kind.LIMITEXPRESSION) {
			return null;
		}
		else {
			return simplifyLimitExpr(
					(Limit) exp, context.getSolver());
		}
	}

	@Override
	public BaseStep tryApply(SolveContext context) {
		return applyTo(context);
	}
}
