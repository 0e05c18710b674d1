/*
 * Applies the chain rule to a derivative whose inner expression is a power, absolute value,
 * logarithm, or trigonometric, hyperbolic or inverse function. tryApply passes differentiation
 * nodes to the static create, which checks the kind of the unwrapped inner expression and builds a
 * step only for kinds this rule handles, returning null otherwise. computeResult then builds the
 * outer function's derivative multiplied by the inner argument's derivative for that kind. As a
 * side effect it fills the description and template equation that describe prints, so describe can
 * show the template only after computeResult has run.
 */
package math.derivative;

import app.solver.Evaluator;
import app.solver.SolveContext;
import app.base.StatementText;
import app.base.Translations;
import algebra.expr.AbsoluteValue;
import algebra.expr.Constant;
import algebra.expr.Derivative;
import algebra.expr.EulerNumber;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.IntegerValue;
import algebra.expr.Logarithm;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Root;
import algebra.expr.Sum;
import algebra.expr.Variable;
import math.trig.Cosecant;
import math.trig.Cosine;
import math.trig.Cotangent;
import math.trig.Secant;
import math.trig.Sine;
import math.trig.Tangent;
import math.trig.TrigFunction;
import math.trig.ArcCosine;
import math.trig.ArcCotangent;
import math.trig.ArcSine;
import math.trig.ArcTangent;
import hyperbolic.HyperbolicCosecant;
import hyperbolic.HyperbolicCosine;
import hyperbolic.HyperbolicCotangent;
import hyperbolic.HyperbolicSecant;
import hyperbolic.HyperbolicSine;
import hyperbolic.HyperbolicTangent;
import hyperbolic.ArcHyperbolicCosine;
import hyperbolic.ArcHyperbolicCotangent;
import hyperbolic.ArcHyperbolicSecant;
import hyperbolic.ArcHyperbolicSine;
import hyperbolic.ArcHyperbolicTangent;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

public class ChainRule extends ExpressionStep implements StepFactory {
	/**
	 * Extra wording for describe, set only by the mixed base-and-exponent power case and the
	 * ARCCOT case; otherwise it stays empty and describe appends nothing visible.
	 */
	private String description = "";
	/**
	 * Template identity such as d/dx sin f(x) = f'(x)·cos f(x), written by computeResult for most
	 * kinds; it stays null for logarithms and for the plain power-rule and e-free constant-base
	 * power branches.
	 */
	private Equation step_eq;
	/**
	 * Taken from the derivative's resolved variable and a deep copy of its first child when the
	 * step is built.
	 */
	private Expression deriv_variable, deriv_wrt;

	public ChainRule() {
		super();
	}

	/**
	 * Stores the derivative as the single argument args[0], which is the expression computeResult
	 * later works from.
	 */
	private ChainRule(final Derivative d, final Expression variable, final Expression inner) {
		super(new Expression[1]);
		this.args[0] = d;
		this.deriv_variable = variable;
		this.deriv_wrt = d.getChild(0).deepCopy();
	}

	/**
	 * Builds n·b^(n + -1) from copies of the base and exponent and keeps the power's own sign; for
	 * example x^3 gives 3·x^(3 + -1), which later simplification can reduce. ex must be a Power,
	 * or the cast throws.
	 */
	static Expression powerDerivative(final Expression ex) { // P'(x) = Exponent * base^(exponent - 1)
		return new Product(((Power) ex).getExponent().deepCopy(), new Power(((Power) ex).getBase().deepCopy(), new Sum(((Power) ex).getExponent().deepCopy(), new IntegerValue(-1)))).setNegative(ex.isNegative());
	}

	/**
	 * Unwraps a copy of the derivative's first child and decides by its kind: powers, absolute
	 * values, logarithms and any other TrigFunction get a step, while arcsec, arccsc and every
	 * remaining kind return null.
	 */
	public static BaseStep create(final Derivative d, final Evaluator solver) {
		ChainRule ret = null;
		final Expression variable = d.resolveVariable();
		Expression inner = d.getChild(0).deepCopy().unwrap();
		switch (inner.getKind()) {
			case RAISEDEXPRESSION:
			case ABSOLUTEVALUE:
			case LOGARITHM:
				ret = new ChainRule(d, variable, inner);
				break;
			case ARCSEC:
			case ARCCSC:
				// arcsec and arccsc are not handled by this rule
				break;
			default:
				// Accepts trig, hyperbolic and inverse kinds by type instead of by kind; if
				// computeResult has no case for the accepted kind, it returns null.
				if (inner instanceof TrigFunction) {
					ret = new ChainRule(d, variable, inner);
				}
		}
		return ret;
	}

	@Override
	public Expression computeResult() {
		// Everything is recomputed from args[0] rather than the constructor fields, so the
		// result matches the expression the step holds.
		Expression var = ((Derivative) this.args[0]).resolveVariable().deepCopy();
		Expression ret = null;
		// Uses the same copy-and-unwrap as create, so the kind switched on here is the kind create
		// accepted.
		Expression inner = this.args[0].getChild(0).deepCopy().unwrap();
		// Most cases set the sign of the result, or of its function factor, to inner.isNegative()
		// XOR args[0].isNegative(), so one negation flips it and two cancel. Where the derivative
		// itself carries a minus (cos, cot, csc, coth, sech, csch, arccos, arccot, arcsech,
		// arccsch) the XOR is negated; for example, d/dx cos(f) with neither part negated gives
		// f'·sin(f) with the sine marked negative.
		switch (inner.getKind()) {
			case RAISEDEXPRESSION:
				Power p = ((Power) inner);

				// When both base and exponent hold a variable, neither the power rule nor the
				// exponential rule fits. The result is therefore a new Derivative of e^(v·ln u),
				// which later steps still have to differentiate, rather than a finished
				// derivative.
				if (p.getBase().containsKind(Expression.Kind.VARIABLE) && p.getExponent().containsKind(Expression.Kind.VARIABLE)) {
					// u^v = e^(lnu^v) = e^(vlnu)
					description = Translations.translateWithSpacing("Use", true, true) + ":";
					step_eq = new Equation(new Power(new Variable("u"), new Variable("v")), new Power(new Variable("e"), new Variable("v*lnu")), Equation.ComparisonOperator.EQ);
					ret = new Derivative(var, new Power(new EulerNumber(), new Product(p.getExponent(), new Logarithm(new EulerNumber(), p.getBase())))).setNegative((inner.isNegative()) ^ (this.args[0].isNegative()));
				} else if (p.getBase().getKind() == Expression.Kind.E && p.containsKind(Expression.Kind.VARIABLE)) {
					step_eq = new Equation(new Derivative(new Constant("x"), new Power(new Constant("e"), new Constant("f(x)"))), new Product(new Derivative(new Constant("x"), new Constant("f(x)")), new Power(new Constant("e"), new Constant("f(x)"))), Equation.ComparisonOperator.EQ);
					ret = new Product((new Derivative(var, p.getExponent())), p).setNegative(this.args[0].isNegative());
				} else if (!p.getBase().containsKind(Expression.Kind.VARIABLE) && p.containsKind(Expression.Kind.VARIABLE)) {
					step_eq = new Equation(new Derivative(new Constant("x"), new Power(new Constant("a"), new Constant("f(x)"))), new Product(new Product(new Derivative(new Constant("x"), new Constant("f(x)")), new Power(new Constant("a"), new Constant("f(x)"))), new Logarithm(new EulerNumber(), new Constant("a"))), Equation.ComparisonOperator.EQ);
					ret = new Product(new Product(new Derivative(var, p.getExponent()), p), new Logarithm(new EulerNumber(), p.getBase().deepCopy()).setNegative(this.args[0].isNegative()));
				} else {
					// Only the base holds a variable: power rule times the base's derivative, so
					// (x^2+1)^3 gives 3·(x^2+1)^(3 + -1)·d/dx(x^2+1).
					ret = new Product(powerDerivative(inner), new Derivative(var, ((Power) inner).getBase().deepCopy())).setNegative(this.args[0].isNegative());
				}
				break;
			case ABSOLUTEVALUE:
				// |x|' = x/|x|
				step_eq = new Equation(new Derivative(new Constant("x"), new AbsoluteValue(new Constant("f(x)"))), new Product(new Derivative(new Constant("x"), new Constant("f(x)")), new Quotient(new Constant("f(x)"), new AbsoluteValue(new Constant("f(x)")))), Equation.ComparisonOperator.EQ);
				// Builds f'·f/|f|, reusing inner, the |f| node, as the denominator, and placing
				// inner.getChild(0) in two spots without deep-copying it.
				ret = new Product(new Derivative(var, inner.getChild(0)), (new Quotient(inner.getChild(0), inner))).setNegative(this.args[0].isNegative());
				break;
			case LOGARITHM:
				// The result is DerivativeRule.logDerivative of the logarithm times the derivative
				// of its argument, with the sign combined by XOR and no template equation set.
				if (((Logarithm) inner).getBase().getKind() == Expression.Kind.E) {
					ret = new Product(DerivativeRule.logDerivative((Logarithm) inner), new Derivative(var, ((Logarithm) inner).getArgument())).setNegative((inner.isNegative()) ^ (this.args[0].isNegative()));
				} else {
					ret = new Product(DerivativeRule.logDerivative((Logarithm) inner), new Derivative(var, ((Logarithm) inner).getArgument())).setNegative((inner.isNegative()) ^ (this.args[0].isNegative()));
				}
				break;

			// Trig functions:
			case TANGENT:
				step_eq = new Equation(new Derivative(new Variable("x"), new Tangent(new Variable("f(x)"))), new Quotient(new IntegerValue(1), new Power(new Cosine(new Variable("f(x)")), new IntegerValue(2))), Equation.ComparisonOperator.EQ);
				// Builds f'·1/cos²(f); here the sign goes on the quotient factor rather than on
				// the whole product.
				ret = new Product(new Derivative(var, inner.getChild(0)), new Quotient(new IntegerValue(1), new Power(new Cosine(inner.getChild(0)), new IntegerValue(2))).setNegative((inner.isNegative()) ^ (this.args[0].isNegative())));
				break;
			case SINUS:
				step_eq = new Equation(new Derivative(new Variable("x"), new Sine(new Variable("f(x)"))), new Product(new Derivative(new Variable("x"), new Variable("f(x)")), new Cosine(new Variable("f(x)"))), Equation.ComparisonOperator.EQ);
				// Builds f'·cos(f), with the combined sign placed on the cosine factor.
				ret = new Product(new Derivative(var, inner.getChild(0)), new Cosine(inner.getChild(0)).setNegative((inner.isNegative()) ^ (this.args[0].isNegative())));
				break;
			case COSINUS:
				step_eq = new Equation(new Derivative(new Variable("x"), new Cosine(new Variable("f(x)"))), new Product(new Derivative(new Variable("x"), new Variable("f(x)")), new Sine(new Variable("f(x)")).setNegative(true)), Equation.ComparisonOperator.EQ);
				ret = new Product(new Derivative(var, inner.getChild(0)), new Sine(inner.getChild(0)).setNegative(!((inner.isNegative()) ^ (this.args[0].isNegative()))));
				break;
			case COTANGENT:
				step_eq = new Equation(new Derivative(new Variable("x"), new Cotangent(new Variable("f(x)"))), new Product(new Derivative(new Variable("x"), new Variable("f(x)")), new Quotient(new IntegerValue(1), new Power(new Sine(new Variable("f(x)")), new IntegerValue(2)).setNegative(true))), Equation.ComparisonOperator.EQ);
				// Builds f'·1/sin²(f); the negated XOR supplies the minus of cot' = -1/sin².
				ret = new Product(new Derivative(var, inner.getChild(0)), new Quotient(new IntegerValue(1), new Power(new Sine(inner.getChild(0)), new IntegerValue(2))).setNegative(!((inner.isNegative()) ^ (this.args[0].isNegative()))));
				break;
			case SECANT:
				step_eq = new Equation(new Derivative(new Variable("x"), new Secant(new Variable("f(x)"))), new Product(new Derivative(new Variable("x"), new Variable("f(x)")), new Secant(new Variable("f(x)")), new Tangent(new Variable("f(x)"))), Equation.ComparisonOperator.EQ);
				// Three-factor product f'·sec(f)·tan(f); sec' has no minus, so the plain XOR sets
				// the product's sign.
				ret = new Product(new Derivative(var, inner.getChild(0)), new Secant(inner.getChild(0)), new Tangent(inner.getChild(0))).setNegative((inner.isNegative()) ^ (this.args[0].isNegative()));
				break;
			case COSECANT:
				step_eq = new Equation(new Derivative(var, new Cosecant(new Variable("x"))), new Product(new Derivative(var, new Variable("f(x)")), (new Cosecant(new Variable("f(x)"))).setNegative(true), new Cotangent(new Variable("f(x)"))), Equation.ComparisonOperator.EQ);
				// Three-factor product f'·csc(f)·cot(f); the negated XOR on the whole product
				// gives csc' its minus.
				ret = new Product(new Derivative(var, inner.getChild(0)), new Cosecant(inner.getChild(0)).deepCopy(), new Cotangent(inner.getChild(0))).setNegative(!((inner.isNegative()) ^ (this.args[0].isNegative())));
				break;

			case TANGENTH:
				step_eq = new Equation(new Derivative(new Variable("u"), new HyperbolicTangent(new Variable("x"))), new Power(new HyperbolicSecant(new Variable("x")), new IntegerValue(2)), Equation.ComparisonOperator.EQ);
				// Hyperbolic results put the outer derivative first and the inner derivative last,
				// built with a null variable instead of var; for example tanh(2x) gives
				// sech²(2x)·d(2x).
				ret = new Product(new Power(new HyperbolicSecant(inner.getChild(0)), new IntegerValue(2)), new Derivative(null, inner.getChild(0))).setNegative((inner.isNegative()) ^ (this.args[0].isNegative()));
				break;
			case SINUSH:
				step_eq = new Equation(new Derivative(new Variable("u"), new HyperbolicSine(new Variable("x"))), new HyperbolicCosine(new Variable("x")), Equation.ComparisonOperator.EQ);
				ret = new Product(new HyperbolicCosine(inner.getChild(0)), new Derivative(null, inner.getChild(0))).setNegative((inner.isNegative()) ^ (this.args[0].isNegative()));
				break;
			case COSINUSH:
				step_eq = new Equation(new Derivative(new Variable("u"), new HyperbolicCosine(new Variable("x"))), new HyperbolicSine(new Variable("x")), Equation.ComparisonOperator.EQ);
				ret = new Product(new HyperbolicSine(inner.getChild(0)), new Derivative(null, inner.getChild(0))).setNegative((inner.isNegative()) ^ (this.args[0].isNegative()));
				break;
			case COTANGENTH:
				step_eq = new Equation(new Derivative(new Variable("u"), new HyperbolicCotangent(new Variable("x"))), new Power(new HyperbolicCosecant(new Variable("x")), new IntegerValue(2)).setNegative(true), Equation.ComparisonOperator.EQ);
				// Builds csch²(f)·f', and the negated XOR gives the minus of coth'.
				ret = new Product(new Power(new HyperbolicCosecant(inner.getChild(0)), new IntegerValue(2)), new Derivative(null, inner.getChild(0))).setNegative(!((inner.isNegative()) ^ (this.args[0].isNegative())));
				break;
			case SECANTH:
				step_eq = new Equation(new Derivative(new Variable("u"), new HyperbolicSecant(new Variable("x"))), new Product(new HyperbolicSecant(new Variable("x")), new HyperbolicTangent(new Variable("x"))).setNegative(true), Equation.ComparisonOperator.EQ);
				ret = new Product(new Product(new HyperbolicSecant(inner.getChild(0)), new HyperbolicTangent(inner.getChild(0))), new Derivative(null, inner.getChild(0))).setNegative(!((inner.isNegative()) ^ (this.args[0].isNegative())));
				break;
			case COSECANTH:
				step_eq = new Equation(new Derivative(new Variable("u"), new HyperbolicCosecant(new Variable("x"))), new Product(new HyperbolicCosecant(new Variable("x")), new HyperbolicCotangent(new Variable("x"))).setNegative(true), Equation.ComparisonOperator.EQ);
				ret = new Product(new Product(new HyperbolicCosecant(inner.getChild(0)), new HyperbolicCotangent(inner.getChild(0))), new Derivative(null, inner.getChild(0))).setNegative(!((inner.isNegative()) ^ (this.args[0].isNegative())));
				break;

			// Inverse trig Functions:
			case ARCSIN:
				step_eq = new Equation(new Derivative(var, new ArcSine(new Variable("f(x)"))), new Product(new Derivative(var, new Variable("f(x)")), new Quotient(new IntegerValue(1), new Root(new Sum(new IntegerValue(1), (new Power(new Variable("(x)"), new IntegerValue(2))).setNegative(true))))), Equation.ComparisonOperator.EQ);
				// Builds f'/√(1 - f²), where the square is a power marked negative inside the sum;
				// for example f = 2x gives d/dx(2x)/√(1 + -(2x)^2).
				ret = new Quotient(new Derivative(var, inner.getChild(0)), new Root(new Sum(new IntegerValue(1), (new Power(inner.getChild(0), new IntegerValue(2))).deepCopy().setNegative(true)))).setNegative((inner.isNegative()) ^ (this.args[0].isNegative()));
				break;
			case ARCCOS:
				step_eq = new Equation(new Derivative(var, new ArcCosine(new Variable("x"))), new Product(new Derivative(var, new Variable("f(x)")), new Quotient(new IntegerValue(1), new Root(new Sum(new IntegerValue(1), (new Power(new Variable("x"), new IntegerValue(2))).setNegative(true)))).setNegative(true)), Equation.ComparisonOperator.EQ);
				// Uses the same quotient as arcsin, but with the negated XOR supplying arccos's
				// minus.
				ret = new Quotient(new Derivative(var, inner.getChild(0)), new Root(new Sum(new IntegerValue(1), (new Power(inner.getChild(0), new IntegerValue(2))).deepCopy().setNegative(true)))).setNegative(!((inner.isNegative()) ^ (this.args[0].isNegative())));
				break;
			case ARCTAN:
				step_eq = new Equation(new Derivative(var, new ArcTangent(new Variable("x"))), new Quotient(new IntegerValue(1), new Sum(new Power(new Variable("x"), new IntegerValue(2)), new IntegerValue(1))), Equation.ComparisonOperator.EQ);
				// Builds f'/(f² + 1), squaring a deep copy of the argument.
				ret = new Quotient(new Derivative(var, inner.getChild(0)), new Sum(new Power(inner.getChild(0).deepCopy(), new IntegerValue(2)), new IntegerValue(1))).setNegative((inner.isNegative()) ^ (this.args[0].isNegative()));
				break;
			case ARCCOT:
				description = Translations.translateWithSpacing("use_deriv_inverse", false, true);
				step_eq = new Equation(new Derivative(var, new ArcCotangent(new Variable("x"))), new Quotient(new IntegerValue(1), new Sum(new Power(new Variable("x"), new IntegerValue(2)), new IntegerValue(1))).setNegative(true), Equation.ComparisonOperator.EQ);
				// Uses the same quotient as arctan, negated through the inverted XOR.
				ret = new Quotient(new Derivative(var, inner.getChild(0)), new Sum(new Power(inner.getChild(0).deepCopy(), new IntegerValue(2)), new IntegerValue(1))).setNegative(!((inner.isNegative()) ^ (this.args[0].isNegative())));
				break;

			// Hyperbolic Inverse Trig functions:
			case ARCSINH:
				step_eq = new Equation(new Derivative(new Variable("u"), new ArcHyperbolicSine(new Variable("x"))), new Quotient(new IntegerValue(1), new Root(new Sum(new Power(new Variable("x"), 2), new IntegerValue(1)))), Equation.ComparisonOperator.EQ);
				// Builds f'/√(f² + 1); arccosh below differs only in adding -1 instead of 1.
				ret = new Quotient(new Derivative(null, inner.getChild(0)), new Root(new Sum(new Power(inner.getChild(0), 2), new IntegerValue(1)))).setNegative((inner.isNegative()) ^ (this.args[0].isNegative()));
				break;
			case ARCCOSH:
				step_eq = new Equation(new Derivative(new Variable("u"), new ArcHyperbolicCosine(new Variable("x"))), new Quotient(new IntegerValue(1), new Root(new Sum(new Power(new Variable("x"), 2), new IntegerValue(-1)))), Equation.ComparisonOperator.EQ);
				ret = new Quotient(new Derivative(null, inner.getChild(0)), new Root(new Sum(new Power(inner.getChild(0), 2), new IntegerValue(-1)))).setNegative((inner.isNegative()) ^ (this.args[0].isNegative()));
				break;
			case ARCTANH:
				step_eq = new Equation(new Derivative(new Variable("u"), new ArcHyperbolicTangent(new Variable("x"))), new Quotient(new IntegerValue(1), new Sum(new Power(new Variable("x"), 2).setNegative(true), new IntegerValue(1))), Equation.ComparisonOperator.EQ);
			case ARCCOTH:
				// keeps the ARCTANH equation when falling through from that case
				if (step_eq == null) {
					step_eq = new Equation(new Derivative(new Variable("u"), new ArcHyperbolicCotangent(new Variable("x"))), new Quotient(new IntegerValue(1), new Sum(new Power(new Variable("x"), 2).setNegative(true), new IntegerValue(1))), Equation.ComparisonOperator.EQ);
				}
				// ARCTANH and ARCCOTH share this result, f'/(1 - f²), with the square marked
				// negative inside the sum.
				ret = new Quotient(new Derivative(null, inner.getChild(0)), new Sum(new Power(inner.getChild(0), 2).setNegative(true), new IntegerValue(1))).setNegative((inner.isNegative()) ^ (this.args[0].isNegative()));
				break;
			case ARCSECH:
				step_eq = new Equation(new Derivative(new Variable("u"), new ArcHyperbolicSecant(new Variable("x"))), new Quotient(new IntegerValue(1), new Product(inner.getChild(0), new Root(new Sum(new Power(inner.getChild(0), 2).setNegative(true), new IntegerValue(1))))).setNegative(true), Equation.ComparisonOperator.EQ);
				// Builds -f'/(f·√(1 - f²)); this template equation is written with the actual
				// argument rather than a placeholder.
				ret = new Quotient(new Derivative(null, inner.getChild(0)), new Product(inner.getChild(0), new Root(new Sum(new Power(inner.getChild(0), 2).setNegative(true), new IntegerValue(1))))).setNegative(!((inner.isNegative()) ^ (this.args[0].isNegative())));
				break;
			case ARCCSCH:
				step_eq = new Equation(new Derivative(new Variable("u"), new ArcHyperbolicSecant(new Variable("x"))), new Quotient(new IntegerValue(1), new Product(new AbsoluteValue(new Variable("x")), new Root(new Sum(new Power(new Variable("x"), 2), new IntegerValue(1))))).setNegative(true), Equation.ComparisonOperator.EQ);
				// Builds -f'/(|f|·√(f² + 1)), where the absolute value wraps the argument in the
				// denominator.
				ret = new Quotient(new Derivative(null, inner.getChild(0)), new Product(new AbsoluteValue(inner.getChild(0)), new Root(new Sum(new Power(inner.getChild(0), 2), new IntegerValue(1))))).setNegative(!((inner.isNegative()) ^ (this.args[0].isNegative())));
				break;
		}
		// Null when no case matched the inner kind.
		return ret;
	}

	@Override
	public BaseStep tryApply(final SolveContext context) {
		final Expression e = context.getExpression();
		// Any expression that is not a differentiation node returns null at once; otherwise create
		// decides and may also return null.
		if (e.getKind() != Expression.Kind.DIFFERENTATION) {
			return null;
		}
		return create((Derivative) e, context.getSolver());
	}

	@Override
	public StatementText describe() {
		final StatementText ret = new StatementText();
		ret.appendTranslated("ChainRule", false, true);
		ret.appendText(description);
		// Only the heading and description are printed while step_eq is still null, which is the
		// case before computeResult runs and for the branches that never set it.
		if (step_eq != null) {
			ret.appendExpression(step_eq);
		}
		return ret;
	}

}
