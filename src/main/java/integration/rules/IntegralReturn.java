/*
 * Builds the step that restates an integral with a new integrand, keeping the original variable,
 * bounds and negative sign. create picks the two-argument form for an unbounded integral and the
 * four-argument form for a bounded one. computeResult rebuilds the Integral from args, which holds
 * the integrand, the variable and, when bounded, the lower and upper bounds.
 */
package integration.rules;

import app.base.StatementText;
import algebra.expr.Expression;
import algebra.expr.Integral;
import algebra.expr.Variable;
import app.steps.ExpressionStep;

public class IntegralReturn extends ExpressionStep
{
	/**
	 * Negative sign passed to setNegative on the rebuilt integral.
	 */
	private final boolean flag;

	public IntegralReturn(Expression integrand, Expression variable,
			Expression lowerBound, Expression upperBound, boolean negative)
	{
		super(new Expression[4]);
		this.args[0] = integrand;
		this.args[1] = variable;
		this.args[2] = lowerBound;
		this.args[3] = upperBound;
		this.flag = negative;
	}

	public IntegralReturn(Expression integrand, Expression variable,
			boolean negative)
	{
		super(new Expression[2]);
		this.args[0] = integrand;
		this.args[1] = variable;
		this.flag = negative;
	}

	public static IntegralReturn create(Integral integral, Expression newIntegrand)
	{
		if(integral.isBounded())
		{
			return new IntegralReturn(newIntegrand, integral.getVariable(), integral.getLowerBound(),
				integral.getUpperBound(), integral.isNegative());
		}
		return new IntegralReturn(newIntegrand, integral.getVariable(), integral.isNegative());
	}

	@Override
	protected Expression computeResult()
	{
		// Length 2 means the unbounded constructor was used; any other length is read as four
		// arguments holding both bounds.
		if (this.args.length == 2)
		{
			return new Integral((Variable) this.args[1], args[0]).deepCopy()
					.setNegative(this.flag);
		}
		return new Integral((Variable) this.args[1], args[0],
				this.args[2], this.args[3]).deepCopy().setNegative(this.flag);
	}

	@Override
	public StatementText describe()
	{
		StatementText str = new StatementText();
		str.appendTranslated("ReturnIntegral", false, true);
		str.appendExpression(args[0]);
		str.appendTranslated("and", true, true);
		str.appendExpression(args[1]);
		return str;
	}
}
