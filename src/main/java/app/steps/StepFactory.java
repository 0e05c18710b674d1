/*
 * Offers a step for a context's expression; the implementations here return null when they do not
 * apply.
 */
package app.steps;

import app.solver.SolveContext;
import app.solver.SolverException;

public interface StepFactory {

	BaseStep tryApply(SolveContext step) throws SolverException;
	
}
