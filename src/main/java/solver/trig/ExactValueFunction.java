/*
 * Turns a trig function with a constant argument into an exact symbolic value. It evaluates the
 * function as a float and matches the magnitude against a fixed table of common constants. create
 * and fromContext decide whether a step exists: the argument must be variable-free, evaluable and
 * unsolved, the function must not be secant or cosecant, and the float value must match something.
 * computeResult then rebuilds the same exact value from args[0]. The public constructor gives a
 * factory instance, and the private one wraps the matched function as args[0].
 */
package solver.trig;

import algebra.solver.ExpressionMatcher;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.base.StatementText;
import algebra.expr.DecimalNumber;
import algebra.expr.Expression;
import algebra.expr.Infinity;
import algebra.expr.IntegerValue;
import algebra.expr.Pi;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Root;
import math.trig.TrigFunction;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;
import ui.expression.ExpressionScreenBase;

/**
 * Evaluate a simple / exact trig function expression.
 */
public class ExactValueFunction extends ExpressionStep implements StepFactory
{
	public ExactValueFunction()
	{
		super();
	}
	private ExactValueFunction(TrigFunction function)
	{
		super(new Expression[1]);
		args[0] = function;
	}
	
	/**
	 * The sign is stripped and reapplied, so only the magnitude is matched. For -0.5, negative is
	 * true, the magnitude 0.5 hits the 1/2 branch, and setNegative(true) gives -1/2. The first
	 * approxEquals match in the chain wins. NaN gives null, and values approximately equal to
	 * Float.MAX_VALUE or infinite map to Infinity.
	 */
	public static Expression exactValue(float value)
	{
		boolean negative = value < 0;
		value = StrictMath.abs(value);
		IntegerValue zero = new IntegerValue(0);
		// When no constant matches, a DecimalNumber is built only if a root expression is set on
		// the screen and it is not a limit, differentiation or integral. In those three contexts,
		// or with no root, null is returned.
		Expression result = Float.isNaN(value) ? null : (
			ExpressionMatcher.approxEquals(value, 1) ? new IntegerValue(1) :
			ExpressionMatcher.approxEquals(value, 0) ? new IntegerValue(0) :
			ExpressionMatcher.approxEquals(value, 0.5) ? new Quotient(new IntegerValue(1), new IntegerValue(2)) :
			ExpressionMatcher.approxEquals(value, 1.0/3) ? new Quotient(new IntegerValue(1), new IntegerValue(3)) :
			ExpressionMatcher.approxEquals(value, Math.PI/4) ? new Quotient(new Pi(), new IntegerValue(4)) :
			ExpressionMatcher.approxEquals(value, Math.PI/3) ? new Quotient(new Pi(), new IntegerValue(3)) :
			ExpressionMatcher.approxEquals(value, Math.PI/6) ? new Quotient(new Pi(), new IntegerValue(6)) :
			ExpressionMatcher.approxEquals(value, Math.PI/2) ? new Quotient(new Pi(), new IntegerValue(2)) :
			ExpressionMatcher.approxEquals(value, Math.PI) ? new Pi() :
			ExpressionMatcher.approxEquals(value, Math.sqrt(3) / 2) ? new Quotient(new Root(new IntegerValue(3)), new IntegerValue(2)) :
			ExpressionMatcher.approxEquals(value, Math.sqrt(2) / 2) ? new Quotient(new Root(new IntegerValue(2)), new IntegerValue(2)) :
			ExpressionMatcher.approxEquals(value, Math.sqrt(3)) ? new Root(new IntegerValue(3)) :
			ExpressionMatcher.approxEquals(value, 1/Math.sqrt(3)) ? new Quotient(new Root(new IntegerValue(3)), new IntegerValue(3)) :
			ExpressionMatcher.approxEquals(value, Math.PI/2*3) ? new Quotient(new Product(new IntegerValue(3), new Pi()), new IntegerValue(2)) :
			ExpressionMatcher.approxEquals(value, Math.PI/6*5) ? new Quotient(new Product(new IntegerValue(5), new Pi()), new IntegerValue(6)) :
			ExpressionMatcher.approxEquals(value, Math.PI/3*2) ? new Quotient(new Product(new IntegerValue(2), new Pi()), new IntegerValue(3)) :
			ExpressionMatcher.approxEquals(value, Math.PI/4*3) ? new Quotient(new Product(new IntegerValue(3), new Pi()), new IntegerValue(4)) :
			ExpressionMatcher.approxEquals(value, Float.MAX_VALUE) ? new Infinity() :
			Float.isInfinite(value) ? new Infinity() :
			ExpressionScreenBase.root == null || ExpressionScreenBase.root.getKind() == Expression.Kind.LIMITEXPRESSION ||
			ExpressionScreenBase.root.getKind() == Expression.Kind.DIFFERENTATION ||
			ExpressionScreenBase.root.getKind() == Expression.Kind.INTEGRAL ? null : new DecimalNumber(value * (negative ? 1 : -1))
		);
		// A null result stays null, which create reads as no exact value being available.
		return result == null ? null : result.setNegative(negative);
	}

	/**
	 * Returns null unless every precondition holds. The exactValue call here is the check
	 * computeResult relies on, since computeResult uses its own exactValue result without a null
	 * test.
	 */
	public static ExactValueFunction create(TrigFunction function, Evaluator evaluator)
	{
		return function.getChild(0).containsKind(Expression.Kind.VARIABLE) ||
		!evaluator.isUnsolved(function.getChild(0)) || !function.getChild(0).isEvaluable() ||
		function.getKind() == Expression.Kind.SECANT ||
		function.getKind() == Expression.Kind.COSECANT ||
		exactValue(function.floatValue()) == null ? null : new ExactValueFunction(function);
	}

	@Override public Expression computeResult()
	{
		Expression result = exactValue(args[0].floatValue());
		// Applies the explicit sign marker of the trig expression (getSign() is -1 for a value
		// known to lie below zero) to the exact value; its negative flag is already in floatValue.
		result.negateIf(args[0].getSign() < 0);
		return result;
	}

	/**
	 * Only TrigFunction expressions are considered, and the context's solver serves as the
	 * evaluator for the unsolved check.
	 */
	public ExactValueFunction fromContext(SolveContext context)
	{
		Expression expression = context.getExpression();
		return expression instanceof TrigFunction ? create( (TrigFunction)expression, context.getSolver()) : null;
	}

	/**
	 * A null return means no step was created for this context.
	 */
	@Override public BaseStep tryApply(SolveContext context) { return fromContext(context); }

	/**
	 * The description is one fixed translated key, shared by every function this step evaluates.
	 */
	@Override public StatementText describe()
	{
		StatementText text = new StatementText();
		text.appendTranslated("ComputeFunction", false, false);
		return text;
	}
}
