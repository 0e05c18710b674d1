package app.calc.rules;

import algebra.expr.Expression;
import algebra.expr.Quotient;
import app.base.StatementText;
import app.steps.ExpressionStep;

/**
 * Writes a numerator and a denominator as a quotient.
 */
public class ReturnQuotientOp extends ExpressionStep {
	private final boolean reduced;

	/**
	 * Creates a new quotient operation step from numerator and denominator
	 * expressions.
	 * 
	 * @param numerator The numerator.
	 * @param denominator The denominator.
	 * @param reduced Whether the quotient is negated.
	 */
	public ReturnQuotientOp(Expression numerator, Expression denominator, boolean reduced) {
		// args[0] is the numerator and args[1] the denominator.
		super(new Expression[2]);
		args[0] = numerator;
		args[1] = denominator;
		this.reduced = reduced;
	}

	@Override
	protected Expression computeResult() {
		// Parts are copied so later edits of the result do not reach the arguments. The flag only
		// sets the quotient's sign.
		return new Quotient(args[0].deepCopy(), args[1].deepCopy()).setNegative(reduced);
	}

	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		// A denominator of exactly 1 marks a plain expression being written over 1, as
		// SimplifyLimitOp does, so it is described that way.
		if (args[1].getKind() == Expression.Kind.INTEGER
				&& args[1].intValue() == 1) {
			text.appendExpression(args[0]);
			text.appendTranslated("can_be_written_as_a_quotient", true, false);
		}
		else {
			text.appendTranslated("ReturnQuotient", false,
					true);
			text.appendExpression(args[0]);
			text.appendTranslated("and", true, true);
			text.appendExpression(args[1]);
		}
		return text;
	}
}
