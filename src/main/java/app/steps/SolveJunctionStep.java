/*
 * Solves each member of a junction on its own through the context's solveFor, and fills any member
 * with no solving step with a CarryDownStep, so every slot holds a step. The step is offered only
 * when at least one solved member is applicable; carry-down placeholders never count toward that.
 */
package app.steps;

import algebra.expr.Expression;
import algebra.expr.Junction;
import app.base.StatementText;
import app.solver.SolveContext;
import app.solver.SolverException;

public class SolveJunctionStep extends CompositeStep implements StepFactory {

	public SolveJunctionStep() {
	}

	private SolveJunctionStep(Junction expression, BaseStep[] children) {
		super(expression, children);
	}

	public static SolveJunctionStep create(Junction expression, SolveContext step)
			throws SolverException {
		BaseStep[] children = new BaseStep[expression.childCount()];
		boolean applicable = false;
		for (int i = 0; i < children.length; i++) {

			children[i] = step.solveFor(expression.getChild(i));

			if (children[i] == null) {
				children[i] = new CarryDownStep(expression.getChild(i));
			} else {
				applicable |= children[i].isApplicable();
			}
		}

		// If no member has applicable work, create returns null and the junction is left as it is.
		if (applicable)
			return new SolveJunctionStep(expression, children);

		return null;
	}

	public SolveJunctionStep applyTo(SolveContext step) throws SolverException {
		Expression expression = step.getExpression();
		if (expression instanceof Junction)
			return create(((Junction) expression), step);
		return null;
	}

	@Override
	public BaseStep tryApply(SolveContext step) throws SolverException {
		return applyTo(step);
	}

	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		text.appendTranslated("Solve each part of the junction", false, true);
		text.appendExpression(expression);
		return text;
	}

}
