package app.algebra.rules;

import app.base.StatementText;
import app.solver.SolveContext;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.Logarithm;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Variable;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

/**
 * Rewrites n*log(a) as log(a^n)
 */
public class LogPowerRule extends ExpressionStep implements StepFactory {

	/**
	 * While true, no step is created
	 */
	static public boolean enabled = true;

	/**
	 * Creates the step factory
	 */
	public LogPowerRule() {}

	/**
	 * Creates a new step to convert the product into a logarithm
	 * @param sum the product to convert
	 */
	private LogPowerRule(Product sum) {
		super(sum);
	}

	/**
	 * Tries to create a new step to convert the product into a logarithm
	 * @param s the product to check
	 * @return the new step, or null if not applicable
	 */
	public static BaseStep tryCreate(Product s) {
		LogPowerRule step = null;
		// A step is only built while enabled is false, and only for two factors with the logarithm
		// second, e.g. 3*log(x).
		if (!enabled) {
			if (s.childCount() == 2) {
				if (s.getChild(1).getKind() == Expression.Kind.LOGARITHM) {
					// Block these logarithm steps
					app.logarithm.LogPowerRule.disabled = true;
					app.logarithm.LogRaisedToProductRule.disabled = true;
					app.logarithm.LogDistributionOp.disabled = true;
					step = new LogPowerRule(s);
				}
			}
		}
		return step;
	}

	/**
	 * Computes the result of the step
	 */
	@Override
	public Expression computeResult() {
		// Child 0 becomes the exponent: 3*log(x) -> log(x^3), keeping the product's sign.
		Logarithm log = (Logarithm) args[0].getChild(1).deepCopy();
		return new Logarithm(log.getBase(), new Power(log.getArgument(), args[0].getChild(0).deepCopy())).setNegative(args[0].isNegative());
	}

	/**
	 * Tries to change the product into logarithm
	 * @return new step object, otherwise null
	 */
	@Override
	public BaseStep tryApply(SolveContext c) {
		BaseStep step = null;
		Expression e = c.getExpression();
		if (e.getKind() != Expression.Kind.PRODUCT) {
			return null;
		}
		step = tryCreate((Product) e);

		return step;
	}

	/**
	 * Describes this step to the user
	 * @return description of the operation
	 */
	@Override
	public StatementText describe() {
		StatementText s = new StatementText();
		// The variables are used only to display the formula as text.
		s.appendExpression(new Equation(new Variable("n*log(a)"), new Variable("log(a^n)"), Equation.ComparisonOperator.EQ));
		return s;
	}
}
