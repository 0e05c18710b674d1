/*
 * Rewrites a root of a fraction as a fraction of roots with the same index, so the cube root of
 * 8/27 becomes the cube root of 8 over the cube root of 27. As a StepFactory, applyTo accepts only
 * root expressions. create returns null unless the radicand is a quotient that is not marked
 * negative. The no-argument instance has no args and serves as the factory.
 */
package app.steps;

import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Quotient;
import algebra.expr.Root;
import app.base.StatementText;
import app.solver.SolveContext;

public class BreakRootStep extends ExpressionStep implements StepFactory {

	public BreakRootStep() {
	}

	private BreakRootStep(Root expression) {
		super(expression);
	}

	public static BreakRootStep create(Root expression) {
		if ((expression.getRadicand().getKind() != Kind.QUOTIENT)
				|| (expression.getRadicand().isNegative()))
			return null;

		return new BreakRootStep(expression);
	}

	@Override
	public Expression computeResult() {
		return buildBreakdown();
	}

	public BreakRootStep applyTo(SolveContext step) {
		Expression expression = step.getExpression();
		if (expression.getKind() != Kind.ROOT)
			return null;

		return create((Root) expression);
	}

	@Override
	public BaseStep tryApply(SolveContext step) {
		return applyTo(step);
	}

	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		text.appendTranslated("Break down the root", false, true);
		text.appendExpression(this.args[0]);
		text.appendTranslated(
				"into the root of the numerator divided by the root of the denominator",
				true, false);

		return text;
	}

	public Quotient buildBreakdown() {
		// Numerator and denominator are deep copied, so the new quotient shares no nodes with the
		// step's argument; the root's negative flag moves onto the quotient.
		Quotient quotient = (Quotient) this.args[0].getChild(0);
		Expression numerator = quotient.getChild(0).deepCopy();
		Expression denominator = quotient.getChild(1).deepCopy();

		quotient = (Quotient) new Quotient(new Root(numerator,
				((Root) this.args[0]).getIndex()), new Root(denominator,
				((Root) this.args[0]).getIndex())).setNegative(this.args[0]
				.isNegative());

		return quotient;
	}

}
