/*
 * Rewrites a hyperbolic function into its definition in terms of powers of e, for example sinh(x)
 * into (e^x - e^(-x))/2. create decides applicability from the function kind. While the static
 * flag requireNaturalLog is set, it also requires the argument to be a logarithm with base e.
 * computeResult then builds the exponential quotient, and describe shows the matching identity as
 * text.
 */
package solver.trig;

import app.solver.SolveContext;
import app.base.StatementText;
import algebra.expr.EulerNumber;
import algebra.expr.Expression;
import algebra.expr.IntegerValue;
import algebra.expr.Logarithm;
import algebra.expr.Power;
import algebra.expr.Quotient;
import algebra.expr.Sum;
import math.trig.TrigFunction;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

public class HyperbolicFunction extends ExpressionStep implements StepFactory
{
	// When set, only functions whose argument is a natural logarithm are rewritten
	public static boolean requireNaturalLog = true;

	public HyperbolicFunction()
	{
		super();
	}
	private HyperbolicFunction(TrigFunction function)
	{
		super(new Expression[1]);
		args[0] = function;
	}

	/**
	 * With the flag set, an argument that is not a base-e logarithm after unwrap returns null
	 * before the kind is checked. sinh(ln 3) qualifies, while sinh of a logarithm with another
	 * base does not. Otherwise only the six hyperbolic kinds produce a step.
	 */
	public static HyperbolicFunction create(TrigFunction function)
	{
		return ((requireNaturalLog && (function.getChild(0).unwrap().getKind() != Expression.Kind.LOGARITHM ||
			((Logarithm)function.getChild(0).unwrap()).getBase().getKind() != Expression.Kind.E))) ? null :
			(function.getKind() == Expression.Kind.TANGENTH || function.getKind() == Expression.Kind.SINUSH ||
			 function.getKind() == Expression.Kind.COSINUSH || function.getKind() == Expression.Kind.COTANGENTH ||
			 function.getKind() == Expression.Kind.SECANTH || function.getKind() == Expression.Kind.COSECANTH) ?
			 new HyperbolicFunction(function) : null;
	}

	@Override public Expression computeResult()
	{
		Expression result = null;
		// Each case builds e^x and e^(-x) from the unwrapped argument. A difference is a Sum whose
		// second term is marked negative. The negated exponent is a deep copy, so its sign is set
		// on a separate node from the argument used in e^x. The outer setNegative carries a
		// leading minus on the function over to the whole quotient.
		switch (args[0].getKind())
		{
			case SINUSH:
			// For sinh(ln 2) this yields (e^(ln 2) + -e^(-ln 2)) / 2.
			result = new Quotient(new Sum(new Power(new EulerNumber(), args[0].getChild(0).unwrap()),
			new Power(new EulerNumber(), args[0].getChild(0).unwrap().deepCopy().setNegative(true)).setNegative(true)),
			new IntegerValue(2)).setNegative(args[0].isNegative());
			break;
			case COSINUSH:
			result = new Quotient(new Sum(new Power(new EulerNumber(), args[0].getChild(0).unwrap()),
			new Power(new EulerNumber(), args[0].getChild(0).unwrap().deepCopy().setNegative(true))),
			new IntegerValue(2)).setNegative(args[0].isNegative());
			break;
			case TANGENTH:
			result = new Quotient(new Sum(new Power(new EulerNumber(), args[0].getChild(0).unwrap()),
			new Power(new EulerNumber(), args[0].getChild(0).unwrap().deepCopy().setNegative(true)).setNegative(true)),
			new Sum(new Power(new EulerNumber(), args[0].getChild(0).unwrap()),
			new Power(new EulerNumber(), args[0].getChild(0).unwrap().deepCopy().setNegative(true)))).setNegative(args[0].isNegative());
			break;
			case COTANGENTH:
			result = new Quotient(new Sum(new Power(new EulerNumber(), args[0].getChild(0).unwrap()),
			new Power(new EulerNumber(), args[0].getChild(0).unwrap().deepCopy().setNegative(true))),
			new Sum(new Power(new EulerNumber(), args[0].getChild(0).unwrap()),
			new Power(new EulerNumber(), args[0].getChild(0).unwrap().deepCopy().setNegative(true)).setNegative(true))).setNegative(args[0].isNegative());
			break;
			case SECANTH:
			// sech and csch put 2 over the sum or the difference, the reciprocals of the cosh and
			// sinh forms.
			result = new Quotient(new IntegerValue(2),
			new Sum(new Power(new EulerNumber(), args[0].getChild(0).unwrap()),
			new Power(new EulerNumber(), args[0].getChild(0).unwrap().deepCopy().setNegative(true)))).setNegative(args[0].isNegative());
			break;
			case COSECANTH:
			result = new Quotient(new IntegerValue(2),
			new Sum(new Power(new EulerNumber(), args[0].getChild(0).unwrap()),
			new Power(new EulerNumber(), args[0].getChild(0).unwrap().deepCopy().setNegative(true)).setNegative(true))).setNegative(args[0].isNegative());
			break;
			// Other kinds leave result null, and create admits none of them.
			default:
			break;
		}
		return result;
	}

	public HyperbolicFunction fromContext(SolveContext context)
	{
		Expression expression = context.getExpression();
		// Non-trig expressions yield null. No evaluator is passed, since applicability rests only
		// on the kind and the argument's shape.
		return expression instanceof TrigFunction ? create( (TrigFunction)expression) : null;
	}

	@Override public BaseStep tryApply(SolveContext context) { return fromContext(context); }

	@Override public StatementText describe()
	{
		StatementText text = new StatementText();
		// The formula text is chosen by kind, with sech as the final fallback, so it matches
		// computeResult for each of the six kinds create admits.
		text.appendText((args[0].getKind() == Expression.Kind.TANGENTH) ? "tanh(x) = [e^x-e^(-x)]/[e^x+e^(-x)]" :
		(args[0].getKind() == Expression.Kind.SINUSH) ? "sinh(x) = [e^x-e^(-x)]/2" :
		(args[0].getKind() == Expression.Kind.COSINUSH) ? "cosh(x) = [e^x+e^(-x)]/2" :
		(args[0].getKind() == Expression.Kind.COTANGENTH) ? "coth(x) = [e^x+e^(-x)]/[e^x-e^(-x)]" :
		(args[0].getKind() == Expression.Kind.COSECANTH) ? "csch(x) = 2/[e^x-e^(-x)]" : "sech(x) = 2/[e^x+e^(-x)]");
		return text;
	}
}
