/*
 * Rewrites the function inside a limit with repeated evaluator steps, puts the rewritten function
 * back under the same limit, and keeps evaluating that limit; the chain is returned only if the
 * final limit exists. Two static fields are shared by every call. inProgress stops a nested call,
 * such as one reached through evaluateChecked, from starting a second run. exps collects the
 * expressions a run produces; it is cleared at the start of a run and after success, so the check
 * at the top only compares against entries left by an earlier run that ended without success.
 */
package app.calc.rules;

import java.util.ArrayList;

import algebra.expr.Expression;
import algebra.expr.Limit;
import algebra.solver.MathExpressions;
import app.base.StatementText;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.CarryDownStep;
import app.steps.ChainedCompositeStep;
import app.steps.StepFactory;
import mm.e.fraction.RationalizeDenominator;
import mm.dispatch.action.Interruptible;
import solver.trig.StandardTrigIdentityRule;

public class SimplifyFunctionOfLimitOp extends ChainedCompositeStep implements
		Interruptible, StepFactory {
	/**
	 * Set once a run starts and reset on every exit after that point; while set,
	 * simplifyLimitFunction returns null at once.
	 */
	public static boolean inProgress = false;
	public static ArrayList<Expression> exps = new ArrayList<Expression>();

	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		text.appendTranslated("SimplifyFunctionOfLimit",
				false, true);
		text.appendExpression(expression.getChild(1));
		return text;
	}

	public SimplifyFunctionOfLimitOp() {
		;
	}

	private SimplifyFunctionOfLimitOp(Expression expression,
			BaseStep[] steps) {
		super(expression, steps);
	}

	/**
	 * Attempts to simplify the function inside a limit and then evaluate the
	 * limit of the simplified function.
	 * 
	 * @param exp
	 *            The expression to check.
	 * @param context
	 *            The evaluator context.
	 */
	public static SimplifyFunctionOfLimitOp simplifyLimitFunction(
			Expression exp, Evaluator context) {
		ArrayList<BaseStep> steps = new ArrayList<BaseStep>();
		if (!inProgress) {
			Expression expr = exp.getChild(1);
			// An input equal, by its string form, to an expression recorded by an earlier run is
			// refused, whether it is the whole limit or only its function.
			for (int i = 0; i < exps.size(); i++) {
				if (exp.toString().equals(exps.get(i).toString())
						|| expr.toString().equals(exps.get(i).toString()))
					return null;
			}
			exps.clear();
			inProgress = true;
			if (context.getMode() == 3) {
				inProgress = false;
				return null;
			}
			// Saved copy of SimplifyLimitOp.busy, which is written back only in the catch block
			// below.
			boolean isEnabled = SimplifyLimitOp.busy;
			try {
				BaseStep currentStep;
				Expression nextExp = expr;

				currentStep = context.evaluateChecked(nextExp);

				// The step that stops the loop (null, a CarryDownStep, or one containing
				// RationalizeDenominator) is not recorded, so nextExp is the last accepted result.
				while (currentStep != null
						&& currentStep instanceof CarryDownStep == false
						&& !MathExpressions.containsInstanceOf(currentStep,
								RationalizeDenominator.class)) {

					nextExp = currentStep.getResult();
					steps.add(currentStep);
					exps.add(nextExp);

					currentStep = context.evaluateChecked(nextExp);
				}

				// No accepted step means the function could not be rewritten on its own.
				if (steps.size() == 0) {
					inProgress = false;
					return null; // can't simplify
				}
				// apply to the limit
				currentStep = new ReturnLimitOp(((Limit) exp).getVariable(),
						exp.getChild(0), nextExp, exp.isNegative());
				nextExp = currentStep.getResult();
				exps.add(nextExp);
				steps.add(currentStep);

				// The whole limit is now evaluated again, for at most 50 steps.
				int attempts = 0;
				while ((attempts++) < 50) {
					currentStep = context.evaluateChecked(nextExp);
					if (currentStep == null
							|| currentStep instanceof CarryDownStep)
						break;
					else if (currentStep instanceof LHospitalRule) {
						// An L'Hospital step after any recorded step that used a standard trig
						// identity rejects the whole run.
						for (int i = 0; i < steps.size(); i++)
							if (MathExpressions.containsInstanceOf(
									steps.get(i), StandardTrigIdentityRule.class)) {
								inProgress = false;
								return null;
							}
					}
					nextExp = currentStep.getResult();
					exps.add(nextExp);
					steps.add(currentStep);
				}

				// check if done, limit exists
				if (nextExp instanceof Limit) {
					if (!Limit.limitExists(nextExp.getChild(1).deepCopy(),
							nextExp.getChild(0).deepCopy())) {
						inProgress = false;
						return null;
					}
				} else {
					if (!Limit.limitExists(nextExp.deepCopy(), exp.getChild(0)
							.deepCopy())) {
						inProgress = false;
						return null;
					}
				}
				exps.clear();
				inProgress = false;
				return new SimplifyFunctionOfLimitOp(exp,
						steps.toArray(new BaseStep[steps.size()]));
			} catch (Exception e) {
				e.printStackTrace();
				SimplifyLimitOp.busy = isEnabled;
				inProgress = false;
				return null;
			}
		}
		return null;
	}

	/**
	 * Attempts to simplify the function inside a limit and evaluate the
	 * limit of the simplification.
	 * 
	 * @param context
	 *            The evaluator context.
	 */
	public SimplifyFunctionOfLimitOp applyTo(SolveContext context) {
		// No kind check is made here; the expression goes straight to simplifyLimitFunction.
		Expression exp = context.getExpression();
		return simplifyLimitFunction(exp, context.getSolver());
	}

	@Override
	public BaseStep tryApply(SolveContext context) {
		return applyTo(context);
	}
}
