/*
 * Offers a MultiplyPowers.ConvertToExponent step for a root whose index is not an integer, or for
 * any root while FractionalExponentElimination.disabled is set. Other roots and non-root
 * expressions yield null.
 */
package app.steps;

import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Root;
import app.algebra.rules.MultiplyPowers;
import app.rules.expand.FractionalExponentElimination;
import app.solver.SolveContext;

public class IntegerRootStepFactory implements StepFactory {

	public static BaseStep create(Root expression) {
		if (expression.getIndex().getKind() != Kind.INTEGER
				|| FractionalExponentElimination.disabled)
			return new MultiplyPowers.ConvertToExponent(expression);

		return null;
	}

	@Override
	public BaseStep tryApply(SolveContext step) {
		Expression expression = step.getExpression();
		if (expression.getKind() != Kind.ROOT) {
			return null;
		}
		return create((Root) expression);
	}

}
