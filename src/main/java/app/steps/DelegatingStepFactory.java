/*
 * Hands the whole expression to the solver's evaluateChecked and offers that step only when it
 * reports itself applicable.
 */
package app.steps;

import app.solver.SolveContext;

public class DelegatingStepFactory implements StepFactory {

	@Override
	public BaseStep tryApply(SolveContext step) {
		BaseStep innerStep = step.getSolver().evaluateChecked(step.getExpression());

		return innerStep.isApplicable() ? innerStep : null;
	}

}
