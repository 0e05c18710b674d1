package integration.rules;

import java.util.ArrayList;

import algebra.solver.ExpressionDivision;
import algebra.solver.ExpressionMatcher;
import algebra.solver.ExpressionUtils;
import algebra.solver.MathExpressions;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.base.StatementText;
import app.base.Translations;
import algebra.expr.AbsoluteValue;
import algebra.expr.Constant;
import algebra.expr.Equation;
import algebra.expr.EulerNumber;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.IntegerValue;
import algebra.expr.Integral;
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
import math.trig.ArcTangent;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.SimplifyStep;
import app.steps.StepException;
import app.steps.StepFactory;
import math.derivative.DerivativeRule;
import app.rules.expand.FractionalExponentElimination;
import app.rules.expand.TrigSquareIdentity;
import app.algebra.rules.MultiplyPowers.ConvertToExponent;
import mm.e.fraction.SimplifyQuotient.MoveExponentAcross;
import solver.trig.StandardTrigIdentityRule;

/**
 * Rewrites one integral by a single integration rule. createStep decides whether the rule applies,
 * and computeResult builds the rewritten expression and records the rule name and displayed
 * identity for describe.
 */
public class IntegralRule extends ExpressionStep implements StepFactory {
	private String ruleName;
	private Equation substitution;

	public IntegralRule(Integral arg) {
		super(arg);
	}

	/**
	 * Keeps variable-free factors as they are and wraps every factor that contains a variable in
	 * its own integral with the given bounds. The only caller passes products for which
	 * countVariables is 1, so 3·sin(x) becomes 3·∫sin(x).
	 */
	private Product substituteVariable(Product prod, Variable var, Expression lowerBound, Expression upperBound) {
		ArrayList<Expression> children = new ArrayList<>();

		for (int i = 0; i < prod.childCount(); i++) {
			if (!prod.getChild(i).containsKind(Expression.Kind.VARIABLE)) 
				children.add(prod.getChild(i));
			else
				children.add(new Integral(var, prod.getChild(i), lowerBound, upperBound));
		}

		return new Product(children.toArray(new Expression[children.size()]));
	}



	/**
	 * Factors both parts so that a common constant in either can be pulled out of the integral.
	 */
	private Quotient quotientOf(Expression exp1, Expression exp2) {
		return new Quotient(factorSum(exp1), factorSum(exp2));
	}

	/**
	 * Returns null when this rule does not apply to the integral. Otherwise it returns a step,
	 * which may first rewrite roots as exponents.
	 */
	public static BaseStep createStep(Integral exp, Evaluator evaluator) {

		// A bounded integral needs both bounds accepted by the evaluator
		if (exp.isBounded() && (!evaluator.isUnsolved(exp.getLowerBound()) || !evaluator.isUnsolved(exp.getUpperBound()))) {
			return null;
		}

		Expression integrand = exp.getIntegrand().deepCopy().unwrap();
		Expression variable = exp.getVariable().deepCopy();
		// Constant, negative and separable integrands are always accepted, since computeResult has
		// dedicated branches for them ahead of its switch on the kind.
		if (!(integrand.containsKind(Kind.VARIABLE)) || integrand.isNegative() || (MathExpressions.separateFactors(integrand) != null)) {
			return new IntegralRule(exp);
		}

		if (isSimpleBoundary(exp)) {
			return new IntegralRule(exp);
		}
		
		// Each accepted kind must match a form computeResult can integrate. A break means
		// accepted, subject to the bound check at the end.
		switch (integrand.getKind()) {
		case SUM:
			return exp.isBounded() && (!evaluator.isUnsolved(exp.getLowerBound()) || !evaluator.isUnsolved(exp.getUpperBound())) ? null : new IntegralRule(exp);
		case PRODUCT:
			Product prod = (Product) integrand;
			// Accepted products are: several factors with one variable, whose constants get pulled
			// out; several variable-free factors containing e or a named constant; or e^(kx) times
			// sin or cos.
			if ((prod.childCount() > 1 && MathExpressions.countVariables(prod) == 1)
					|| ((prod.childCount() > 1 && MathExpressions.countVariables(prod) == 0
					&& (prod.containsKind(Expression.Kind.E) || prod.containsKind(Expression.Kind.CONSTANT)))
					|| isSquaredTrigSum(prod))) {
				return exp.isBounded() && (!evaluator.isUnsolved(exp.getLowerBound()) || !evaluator.isUnsolved(exp.getUpperBound())) ? null : new IntegralRule(exp);
			} else if (prod.childCount() == 2
					&& MathExpressions.isVariableOrPower(prod.getChild(0))
					&& prod.getChild(1).getKind() == Expression.Kind.ROOT
					&& MathExpressions.isVariableOrPower(prod.getChild(0))) {
				evaluator.isUnsolved(prod);
				return null;
			} else {
				return null;
			}
		case QUOTIENT:
			Quotient quotOld = (Quotient) integrand;
			Expression denominator = quotOld.getDenominator();
			Expression numerator = quotOld.getNumerator();

			// sin or cos over e^(kx) is accepted and rewritten as a product in computeResult.
			if (isTrigFraction(quotOld)) {
				break;
			} else if (((numerator.getKind() == Expression.Kind.VARIABLE)
					|| (numerator.getKind() == Expression.Kind.INTEGER))
					&& (denominator.getKind() == Expression.Kind.ROOT)
					&& (((Root) denominator).getRadicand().unwrap().getKind() == Expression.Kind.VARIABLE
					|| (((Root) denominator).getRadicand().getKind() == Expression.Kind.RAISEDEXPRESSION
					&& (((Power) (((Root) denominator).getRadicand())).getBase().unwrap().getKind() == Expression.Kind.VARIABLE)))) {
				// A numerator that is the variable or an integer, over a root of the variable or
				// of a power of it, is first rewritten with ConvertToExponent. The bounds, when
				// present, are evaluated in the same step.
				ArrayList<BaseStep> children = new ArrayList<>();
				BaseStep[] parts = {
					evaluator.evaluateChecked(numerator),
					new ConvertToExponent((Root)denominator)
				};

				children.add(new SimplifyStep(quotOld,
						parts));
				children.add(evaluator.evaluateChecked(exp.getChild(1)));
				if (exp.isBounded()) {
					children.add(evaluator.evaluateChecked(exp.getChild(2)));
					children.add(evaluator.evaluateChecked(exp.getChild(3)));
				}
				return new SimplifyStep(exp, children.toArray(new BaseStep[0]));
			}
			if (!FractionalExponentElimination.disabled
					&& (MathExpressions.isVariableOrPower(numerator)
					|| (numerator.getKind() == Expression.Kind.ROOT)
					&& MathExpressions.isVariableOrPower(((Root) numerator).getRadicand()))
					&& !MathExpressions.isVariableOrPower(denominator)
					&& (denominator.getKind() == Expression.Kind.ROOT)) {
				MathExpressions.isVariableOrPower(((Root) denominator).getRadicand());
			}
			// This filter applies unless the quotient is a variable or integer over a power of the
			// variable with a variable-free exponent. Quotients whose numerator or denominator is
			// a sum with a common factor skip it and go to factoring.
			if ((((numerator.getKind() != Expression.Kind.VARIABLE)
					&& (numerator.getKind() != Expression.Kind.INTEGER))
					|| (denominator.getKind() != Expression.Kind.RAISEDEXPRESSION)
					|| (((Power) denominator).getBase().getKind() != Expression.Kind.VARIABLE)
					|| (((Power) denominator).getExponent().containsKind(Expression.Kind.VARIABLE)))
					&& !isNonTrivialSum(numerator) && !isNonTrivialSum(denominator)) {
				// A variable in both numerator and denominator is declined.
				if (denominator.containsKind(Expression.Kind.VARIABLE)
						&& numerator.containsKind(Expression.Kind.VARIABLE)) {
					return null;
				}
				if ((numerator.getKind() == Expression.Kind.INTEGER)
						&& (numerator.intValue() == 1)
						&& (denominator.getKind() == Expression.Kind.ROOT)
						&& (((Root) denominator).getIndex().getKind() == Expression.Kind.INTEGER)
						&& (((Root) denominator).getIndex().intValue() == 2)) {
					Expression radicand = ((Root) denominator).getRadicand().deepCopy();
					// The x^2 test compares text, so it depends on how toString prints a power of
					// the variable. A sum with the square second, such as c + x^2, does not match.
					String vari = radicand.findSubterm(Expression.Kind.VARIABLE).toString();
					if ((radicand.getKind() == Expression.Kind.SUM)
							&& (radicand.childCount() == 2)
							&& (radicand.getChild(0).toString().equals(vari + "^2")) && (!radicand.getChild(1).containsKind(Expression.Kind.VARIABLE)))
					{
						break;
					}
				}
				// Reject quotients that match none of the integrable forms
				if (((denominator.getKind() != Expression.Kind.PRODUCT)
						&& (denominator.getKind() != Expression.Kind.VARIABLE)
						&& ((denominator.getKind() != Expression.Kind.RAISEDEXPRESSION)
								|| (((Power) denominator).getBase().getKind() != Expression.Kind.VARIABLE))
						&& ((denominator.getKind() != Expression.Kind.ABSOLUTEVALUE)
								|| (denominator.getChild(0).unwrap().getKind() != Expression.Kind.VARIABLE))
						&& (!(denominator instanceof TrigFunction)
								|| (numerator.getKind() == Expression.Kind.INTEGER)
								|| (numerator.intValue() == 1))
						&& ((denominator.getKind() != Expression.Kind.SINUS)
								&& (denominator.getKind() != Expression.Kind.COSINUS)
								|| (denominator.getChild(0).getKind() != Expression.Kind.VARIABLE))
						&& ((denominator.getKind() != Expression.Kind.RAISEDEXPRESSION)
								|| (((Power) denominator).getExponent().getKind() != Expression.Kind.INTEGER)
								|| (((Power) denominator).getExponent().intValue() != 2)
										&& (((Power) denominator).getExponent().intValue() != 3)
								|| (((Power) denominator).getBase().getKind() != Expression.Kind.SINUS)
										&& (((Power) denominator).getBase().getKind() != Expression.Kind.COSINUS)
								|| numerator.containsKind(Expression.Kind.VARIABLE))
						&& ((denominator.getKind() != Expression.Kind.SUM)
								|| (denominator.childCount() != 2)
								|| (denominator.getChild(0).isNegative() != denominator.getChild(1).isNegative())
										&& (denominator.getChild(0).getKind() != Expression.Kind.RAISEDEXPRESSION)
								|| (!(ExpressionMatcher.isEquivalent(ExpressionMatcher.simplifyTerm(denominator.getChild(0)),
										new Power(variable, new IntegerValue(2)))) || denominator.getChild(1).containsKind(Expression.Kind.VARIABLE))
										&& (!(ExpressionMatcher.isEquivalent(ExpressionMatcher.simplifyTerm(denominator.getChild(1)),
												new Power(variable, new IntegerValue(2)))) || denominator.getChild(0).containsKind(Expression.Kind.VARIABLE)))
						|| (MathExpressions.countVariables(denominator) != 1))
						&& ((numerator.getKind() != Expression.Kind.PRODUCT)
								&& (numerator.getKind() != Expression.Kind.VARIABLE)
								&& (numerator.getKind() != Expression.Kind.RAISEDEXPRESSION)
								&& !(numerator instanceof TrigFunction)
								&& ((numerator.getKind() != Expression.Kind.ABSOLUTEVALUE)
										|| (numerator.getChild(0).unwrap().getKind() != Expression.Kind.VARIABLE))
						|| (MathExpressions.countVariables(numerator) != 1))) 
				{
					return null;
				}
			}
			break;
		case RAISEDEXPRESSION:
			// Accepted powers are: x^n with a variable-free exponent and a non-negative base; e^x;
			// c^x; sin or cos of x to an even power or to -2; and sec or csc of x squared or to an
			// odd power.
			if (((((Power) integrand).getBase().getKind() == Expression.Kind.VARIABLE)
					&& (!((Power) integrand).getExponent().containsKind(Expression.Kind.VARIABLE))
					&& evaluator.isUnsolved(((Power) integrand).getExponent())
					&& (!((Power) integrand).getBase().isNegative()))
					|| ((((Power) integrand).getBase().getKind() == Expression.Kind.E)
							&& (((Power) integrand).getExponent().getKind() == Expression.Kind.VARIABLE)
							&& evaluator.isUnsolved(((Power) integrand).getExponent()))
					|| ((!((Power) integrand).getBase().containsKind(Expression.Kind.VARIABLE))
							&& (((Power) integrand).getExponent().getKind() == Expression.Kind.VARIABLE)
							&& evaluator.isUnsolved(((Power) integrand).getExponent()))
					|| (((((Power) integrand).getBase().getKind() == Expression.Kind.SINUS)
							|| (((Power) integrand).getBase().getKind() == Expression.Kind.COSINUS))
							&& (((Power) integrand).getBase().getChild(0).getKind() == Expression.Kind.VARIABLE)
							&& (((Power) integrand).getExponent().getKind() == Expression.Kind.INTEGER)
							&& ((((Power) integrand).getExponent().intValue() == -2)
									|| (((Power) integrand).getExponent().intValue() % 2 == 0)))
					|| (((((Power) integrand).getBase().getKind() == Expression.Kind.SECANT) 
							|| (((Power) integrand).getBase().getKind() == Expression.Kind.COSECANT))
							&& (((Power) integrand).getBase().getChild(0).getKind() == Expression.Kind.VARIABLE)
							&& (((Power) integrand).getExponent().getKind() == Expression.Kind.INTEGER)
							&& (((Power) integrand).getExponent().intValue() == 2))
					|| (((((Power) integrand).getBase().getKind() == Expression.Kind.SECANT) 
							|| (((Power) integrand).getBase().getKind() == Expression.Kind.COSECANT))
							&& (((Power) integrand).getBase().getChild(0).getKind() == Expression.Kind.VARIABLE)
							&& (((Power) integrand).getExponent().getKind() == Expression.Kind.INTEGER)
							&& (((Power) integrand).getExponent().intValue() % 2 == 1))) 
			{
				break;
			} else {
				return null;
			}
		case ROOT:
			// Only roots of the variable, of a power of it, or of c^x are accepted. They are
			// rewritten as exponents before integration.
			if (!((Root) integrand).getRadicand().getKind().equals(Expression.Kind.VARIABLE)
					&& !(((Root) integrand).getRadicand().getKind().equals(Expression.Kind.RAISEDEXPRESSION)
							&& ((((Power) (((Root) integrand).getRadicand())).getBase().getKind().equals(Expression.Kind.VARIABLE))
									|| isVariablePower(((Power) (((Root) integrand).getRadicand()))))))
			{
				return null;
			}
			
			if (((Root)integrand).getRadicand().isNegative()) {
				return null;
			}
			
			ArrayList<BaseStep> children = new ArrayList<>(); 
			children.add(new ConvertToExponent((Root) integrand));
			children.add(evaluator.evaluateChecked(exp.getChild(1)));
			if (exp.isBounded()) {
				children.add(evaluator.evaluateChecked(exp.getChild(2)));
				children.add(evaluator.evaluateChecked(exp.getChild(3)));
			}
			return new SimplifyStep(exp, children.toArray(new BaseStep[0]));
			
		case ABSOLUTEVALUE:
			// |f| of a trig function is accepted only when the integral is bounded and either the
			// bounds are negatives of each other or one bound is the integer 0.
			if (!exp.isBounded() || !(integrand.getChild(0) instanceof TrigFunction)
					|| !ExpressionMatcher.isSameStructure(exp.getLowerBound(), exp.getUpperBound().deepCopy().negate()) 
					&& (exp.getLowerBound().getKind() != Expression.Kind.INTEGER
							|| exp.getLowerBound().intValue() != 0) 
					&& (exp.getUpperBound().getKind() != Expression.Kind.INTEGER
							|| exp.getUpperBound().intValue() != 0)) {
				return null;
			}
			break;
		case VARIABLE:
		case INTEGER:
			break;
		case SINUS:
		case COSINUS:
		case TANGENT:
		case COTANGENT:
		case SECANT:
		case COSECANT:
			// There is no break otherwise: a function of anything but a plain variable falls
			// through to default and is rejected.
			if (integrand.getChild(0).unwrap().getKind() == Expression.Kind.VARIABLE) {
				break;
			}
		default:
			return null;
		}
		// Every accepted form also needs both bounds to pass the evaluator check.
		if (exp.isBounded() && (!evaluator.isUnsolved(exp.getLowerBound()) || !evaluator.isUnsolved(exp.getUpperBound()))) {
			return null;
		}	
		return new IntegralRule(exp);
	}

	/**
	 * Matches c^x, where the base is a constant value or an integer and the exponent is the
	 * variable itself.
	 */
	private static boolean isVariablePower(Power pow) {
		return  pow.getExponent().getKind() == Expression.Kind.VARIABLE && 
				( pow.getBase().isConstantTerm() || pow.getBase().getKind()==Expression.Kind.INTEGER);
	}

	/**
	 * True for e raised to an exponent that simplifyTerm reduces to a variable.
	 */
	public static boolean isNaturalExpOfVariable(Expression exp) {
		return (exp.getKind() == Expression.Kind.RAISEDEXPRESSION
				&& ((Power)exp).getBase().unwrap().getKind() == Expression.Kind.E
				&& ExpressionMatcher.simplifyTerm(((Power)exp).getExponent().unwrap()).getKind() == Kind.VARIABLE);
	}

	/**
	 * True only for bounded integrals whose bounds contain no variable or named constant and whose
	 * lower bound is below the upper one, compared as floats.
	 */
	public static boolean isSimpleBoundary(Integral exp) {
		return 	exp.isBounded() 
				&& !(exp.getLowerBound().containsKind(Kind.VARIABLE)) 
				&& !(exp.getLowerBound().containsKind(Kind.CONSTANT))
				&& !(exp.getUpperBound().containsKind(Kind.VARIABLE))
				&& !(exp.getUpperBound().containsKind(Kind.CONSTANT))
				&& exp.getLowerBound().floatValue() < exp.getUpperBound().floatValue();
	}

	/**
	 * Matches e to a variable term times sin or cos of a variable term, in that order. The
	 * exponential must be the first of exactly two factors, and neither factor may be negative.
	 */
	private static boolean isSquaredTrigSum(Product prod) {
		return prod.childCount() == 2 
				&& !prod.getChild(0).isNegative()
				&& !prod.getChild(1).isNegative()
				&& isNaturalExpOfVariable(prod.getChild(0))
				&& isSinOrCos(prod.getChild(1));
	}

	/**
	 * Matches sin or cos of a variable term over e to a variable term, with neither part negative.
	 * computeResult turns it into e with the negated exponent times the numerator.
	 */
	private static boolean isTrigFraction(Quotient quot) {
		return !quot.getChild(0).isNegative() 
				&& !quot.getChild(1).isNegative() 
				&& isNaturalExpOfVariable(quot.getDenominator())
				&& isSinOrCos(quot.getNumerator());
	}

	public static boolean isSinOrCos(Expression exp) {
		return (exp.getKind() == Expression.Kind.SINUS || exp.getKind() == Expression.Kind.COSINUS)
				&& ExpressionMatcher.simplifyTerm(exp.getChild(0)).getKind() == Expression.Kind.VARIABLE;
	}

	/**
	 * True for a sum whose simplified form has a constantFactor other than 1. False for non-sums
	 * and when simplifySum returns null.
	 */
	private static boolean isNonTrivialSum(Expression exp) {
		if (exp.getKind() != Expression.Kind.SUM) {
			return false;
		}
		Expression simplified = ExpressionUtils.simplifySum((Sum) exp);
		return simplified != null && MathExpressions.constantFactor(simplified).intValue() != 1;
	}

	/**
	 * Leaves non-sums and sums with factor 1 unchanged. Otherwise it returns factor·(sum /
	 * factor), so the common factor can be pulled out.
	 */
	private Expression factorSum(Expression exp) {
		if (exp.getKind() != Expression.Kind.SUM) {
			return exp;
		}

		Expression simplified = ExpressionUtils.simplifySum((Sum) exp);
		if (simplified != null) {
			simplified = MathExpressions.constantFactor(simplified);
		}

		if (simplified == null || simplified.intValue() == 1) {
			return exp;
		} else {
			return new Product(simplified, ExpressionDivision.divide(exp, simplified));
		}

	}


	@Override
	protected Expression computeResult() {
		// The integrand is deep-copied, so the setChild calls below change only this copy and
		// never args[0].
		Expression integrand = ((Integral)args[0]).getIntegrand().deepCopy().unwrap();
		Variable var = (Variable)((Integral)args[0]).getVariable().deepCopy();
		Expression result = null;

		if (!integrand.containsKind(Expression.Kind.VARIABLE)) {
			// Integral(k)dx = k*x + C
			if (integrand.isNumber() && integrand.intValue() == 1) {
				var.deepCopy().
					setNegative(args[0].isNegative() ^ integrand.isNegative());
			}
			
			substitution = new Equation(
					new Integral(new Variable("t"), new Constant("c")),
					new Constant("c*t  (c constant)"),
					Equation.ComparisonOperator.EQ
					);	
			// Signs are carried as a flag on each node. The integrand keeps its own sign inside the
			// product, so only the outer integral's sign goes on the product: -3 gives -3·x.
			result = new Product(integrand, var)
					.deepCopy()
					.setNegative(args[0].isNegative());
		} else if (integrand.isNegative()) {
			// -∫f = ∫(-f): the minus moves from the integrand to the integral.
			ruleName = "int_pull_minus";
			result = new Integral(
					var,
					integrand.setNegative(false),
					((Integral)args[0]).getLowerBound(),
					((Integral)args[0]).getUpperBound()
					)
					.setNegative(!args[0].isNegative());
		} else if (isSimpleBoundary((Integral)args[0])) {
			substitution = new Equation(
					new Integral(new Variable("t"), new Constant("u"), new Variable("b"), new Variable("a")),
					new Integral(new Variable("t"), new Constant("u"), new Variable("a"), new Variable("b")).setNegative(true),
					Equation.ComparisonOperator.EQ
					);	
			// Rewrites the integral from a to b as minus the integral from b to a. Afterwards the
			// lower bound is no longer below the upper one, so isSimpleBoundary is false for the
			// new integral and the swap does not repeat.
			return new Integral(
				var,
				integrand,
				((Integral)args[0]).getUpperBound(),
				((Integral)args[0]).getLowerBound())
				.deepCopy()
				.setNegative(!args[0].isNegative());
		} else {
			switch (integrand.getKind()) {
			case SUM:
				// By linearity, each term gets its own integral with the original bounds.
				ArrayList<Expression> children = new ArrayList<>();
				for (int i = 0; i < integrand.childCount(); i++) {
					children.add(new Integral(var, integrand.getChild(i), ((Integral)args[0]).getLowerBound(), ((Integral)args[0]).getUpperBound()));
				}
				substitution = new Equation(
						new Integral(new Variable("t"), new Constant("f(t)+g(t)")),
						new Sum(new Integral(new Variable("t"), new Constant("f(t)")), new Integral(new Variable("t"), new Constant("g(t)"))),
						Equation.ComparisonOperator.EQ
						);	
				return new Sum(children.toArray(new Expression[children.size()]))
					.setNegative(integrand.isNegative() ^ args[0].isNegative());
			case PRODUCT:
				Product prod = (Product) integrand;
				if (MathExpressions.separateFactors(integrand) != null) {
					break;
				} else if (isSquaredTrigSum(prod)) {
					ruleName = "int_detail_future";
					// For e^(ax) with sin(bx) this builds a·sin(bx) − b·cos(bx), and for cos(bx)
					// it builds b·sin(bx) + a·cos(bx). Both are multiplied by e^(ax)/(a^2 + b^2).
					// Example: e^(2x)·sin(3x) gives e^(2x)(2 sin 3x − 3 cos 3x)/13.
					Expression varPart = ((Power)prod.findSubterm(Expression.Kind.RAISEDEXPRESSION)).getExponent().unwrap();
					Sum trigProd2;
					Expression trigVar;
					if (prod.containsKind(Kind.SINUS)) {
						trigVar = prod.findSubterm(Expression.Kind.SINUS).getChild(0).unwrap();
						trigProd2 = new Sum(
								new Product(
										MathExpressions.constantFactor(varPart),
										new Sine(trigVar)),
										new Product(
												MathExpressions.constantFactor(trigVar),
												new Cosine(trigVar))
										.deepCopy()
										.setNegative(true)
								);
					} else {
						trigVar = prod.findSubterm(Expression.Kind.COSINUS).getChild(0).unwrap();
						trigProd2 = new Sum(
								new Product(
										MathExpressions.constantFactor(trigVar),
										new Sine(trigVar)),
										new Product(
												MathExpressions.constantFactor(varPart),
												new Cosine(trigVar))
								);
					}
					Quotient quot = new Quotient(
							prod.findSubterm(Expression.Kind.RAISEDEXPRESSION),
							new Sum(
									new Power(MathExpressions.constantFactor(varPart), new IntegerValue(2)),
									new Power(MathExpressions.constantFactor(trigVar), new IntegerValue(2))
									));
					result = new Product(quot, trigProd2)
						.setNegative(args[0].isNegative() ^ integrand.isNegative());
				} else if (prod.childCount() > 1 && MathExpressions.countVariables(prod) == 1) {
					// Exactly one factor carries the variable; the others are constants pulled out
					// of the integral.
					ruleName = "int_pull_const";
					return substituteVariable(
						prod,
						var,
						((Integral)args[0]).getLowerBound(),
						((Integral)args[0]).getUpperBound())
						.setNegative(args[0].isNegative() ^ integrand.isNegative());
				} else if (prod.childCount() > 1 && MathExpressions.countVariables(prod) == 0) {
					// This also accepts pi, while createStep only lets through products with e or
					// a named constant.
					if (prod.containsKind(Expression.Kind.E)
							|| prod.containsKind(Expression.Kind.CONSTANT)
							|| prod.containsKind(Expression.Kind.PI)) {
						substitution = new Equation(
								new Integral(new Variable("t"), new Constant("c")),
								new Constant("c*t  (c constant)"),
								Equation.ComparisonOperator.EQ
								);	
						result = new Product(prod, var.deepCopy())
								.setNegative(args[0].isNegative() ^ integrand.isNegative());
					}
				}
				break;
			case QUOTIENT:
				Quotient quot = (Quotient) integrand;
				Expression denominator = quot.getDenominator();
				Expression numerator = quot.getNumerator();

				if (MathExpressions.separateFactors(integrand.deepCopy()) != null) {
					break;
				} else if (numerator.isNegative() || denominator.isNegative()) {
					// Minus signs on the numerator or denominator move to the integral. The result
					// is negative when an odd number of the three signs is negative.
					ruleName = "Resolve signs on fraction";
					result = new Integral(
						var,	
						new Quotient(
							numerator.deepCopy().setNegative(false),
							denominator.deepCopy().setNegative(false)),		
						((Integral)args[0]).getLowerBound(),
						((Integral)args[0]).getUpperBound()
						)
					.setNegative(numerator.isNegative() ^ denominator.isNegative() ^ args[0].isNegative());
				} else if (isTrigFraction(quot)) {
					ruleName = "move_denom_other_sign";
					// sin(x)/e^(kx) becomes e^(-kx)·sin(x) under the same bounds.
					Power prodTemp = (Power) denominator.deepCopy();
					result = new Integral(
						var,
						new Product(
							new Power(prodTemp.getBase(), prodTemp.getExponent().deepCopy().negate()),
							numerator
						),
						((Integral)args[0]).getLowerBound(),
						((Integral)args[0]).getUpperBound()
					)
					.setNegative(numerator.isNegative() ^ denominator.isNegative() ^ args[0].isNegative());
				} else if (isNonTrivialSum(numerator) || isNonTrivialSum(denominator)) {
					Quotient quotTemp = quotientOf(numerator, denominator);
					ruleName = "Factor parts of the expression";
					result = new Integral(
						var,
						quotTemp,
						((Integral)args[0]).getLowerBound(),
						((Integral)args[0]).getUpperBound()
					)
					.setNegative(numerator.isNegative() ^ denominator.isNegative() ^ args[0].isNegative());
				} else if (numerator.getKind() == Expression.Kind.INTEGER && numerator.intValue() == 1 &&
						denominator.getKind() == Expression.Kind.ROOT && 
						((Root)denominator).getIndex().getKind() == Expression.Kind.INTEGER &&
						((Root)denominator).getIndex().intValue() == 2) {
					// 1/sqrt(x^2 + c) integrates to ln(x + sqrt(x^2 + c)). Any other 1/sqrt(...)
					// is returned as the same integral.
					Expression radicand = ((Root)denominator).getRadicand().deepCopy();
					// Same textual match as in createStep; only the form x^2 + c with a
					// variable-free c qualifies.
					String vari = radicand.findSubterm(Expression.Kind.VARIABLE).toString();
					if (radicand.getKind() == Kind.SUM && radicand.childCount() == 2 && 
							radicand.getChild(0).toString().equals(vari+"^2") && !radicand.getChild(1).containsKind(Kind.VARIABLE)) {
						substitution = new Equation(
							new Integral(new Variable("t"), new Quotient(new IntegerValue(1), new Root(new Sum(new Power(new Variable("t"), 2), new IntegerValue(-1))))),
							new Logarithm(new EulerNumber(), new Sum(new Variable("t"), new Root(new Sum(new Power(new Variable("t"), 2), new IntegerValue(-1))))),
							Equation.ComparisonOperator.EQ
							);
						result = new Logarithm(new EulerNumber(), new Sum(var, new Root(radicand.deepCopy()).deepCopy()))
								.setNegative(integrand.isNegative() ^ args[0].isNegative());
						break;
					}
					quot.setChild(0, numerator);
					quot.setChild(1, denominator);
					return new Integral(var, quot, ((Integral)args[0]).getLowerBound(), ((Integral)args[0]).getUpperBound())
						.setNegative(integrand.isNegative() ^ args[0].isNegative());
				} else if (((numerator.getKind() == Expression.Kind.VARIABLE)
						|| (numerator.getKind() == Expression.Kind.INTEGER))
						&& (denominator.getKind() == Expression.Kind.RAISEDEXPRESSION)
						&& (((Power) denominator).getBase().getKind() == Expression.Kind.VARIABLE)) { 
					// n/x^k becomes n·x^(-k), ready for the power rule.
					ruleName = "move_denom_other_sign";
					Product prodTemp = new Product(numerator, new Power(((Power)denominator).getBase(), ((Power)denominator).getExponent().deepCopy().negate()));
					result = new Integral(
						var,
						prodTemp,
						((Integral)args[0]).getLowerBound(),
						((Integral)args[0]).getUpperBound())
						.setNegative(integrand.isNegative() ^ args[0].isNegative());
				} else if (!denominator.containsKind(Kind.VARIABLE)) {
					// A variable-free denominator is pulled out as 1/denominator.
					ruleName = "int_pull_const";	
					int index = DerivativeRule.findVariableIndex(numerator);
					if (numerator instanceof TrigFunction) {
						Quotient quotTemp = new Quotient(new IntegerValue(1), denominator);
						return new Product(quotTemp, new Integral(
							var,
							numerator,
							((Integral)args[0]).getLowerBound(),
							((Integral)args[0]).getUpperBound()))
							.setNegative(integrand.isNegative() ^ args[0].isNegative());
					} else if (numerator.getKind() == Expression.Kind.RAISEDEXPRESSION) {
						Quotient quotTemp = new Quotient(new IntegerValue(1), denominator);
						return new Product(quotTemp, new Integral(
							var,
							numerator,
							((Integral)args[0]).getLowerBound(),
							((Integral)args[0]).getUpperBound()))
							.setNegative(integrand.isNegative() ^ args[0].isNegative());
					} else if (numerator.getKind() == Expression.Kind.VARIABLE) {
						Quotient quotTemp = new Quotient(new IntegerValue(1), denominator);
						return new Product(quotTemp, new Integral(
							var,
							numerator,
							((Integral)args[0]).getLowerBound(),
							((Integral)args[0]).getUpperBound()))
							.setNegative(integrand.isNegative() ^ args[0].isNegative());
					} else {
						// The factor holding the variable stays under the integral and is replaced
						// by 1 in the numerator. A two-factor product then collapses to its other
						// factor, so (3·x)/2 gives (1/2)·3·∫x.
						Expression temp = numerator.getChild(index);
						numerator.setChild(index, new IntegerValue(1));
						if (numerator.childCount() == 2) {
							if (index == 0) {
								numerator = numerator.getChild(1);
							} else if (index == 1) {
								numerator = numerator.getChild(0);
							}
						}
						Product quotTemp = new Product(new Quotient(new IntegerValue(1), denominator), numerator);
						return new Product(quotTemp, new Integral(
							var,
							temp,
							((Integral)args[0]).getLowerBound(),
							((Integral)args[0]).getUpperBound())
							)
						.setNegative(integrand.isNegative() ^ args[0].isNegative());
					}
				} else {
					int index = DerivativeRule.findVariableIndex(denominator);
					if ((denominator instanceof TrigFunction)) {
						if ((numerator.getKind() == Expression.Kind.INTEGER)
								&& (numerator.intValue() == 1)) {
							// 1/sin becomes csc and 1/cos becomes sec under the same integral.
							if (denominator.getKind() == Expression.Kind.SINUS) { 
								substitution = new Equation(
										new Quotient(new IntegerValue(1), new Sine(new Variable("Θ"))),
										new Cosecant(new Variable("Θ")),
										Equation.ComparisonOperator.EQ
										);	
								Cosecant tempCot = new Cosecant(denominator.getChild(0));
								result = new Integral(var, tempCot, ((Integral)args[0]).getLowerBound(),
										((Integral)args[0]).getUpperBound())
									.setNegative(integrand.isNegative() ^ args[0].isNegative());
							} else if (denominator.getKind() == Expression.Kind.COSINUS) {
								substitution = new Equation(
										new Quotient(new IntegerValue(1), new Cosine(new Variable("Θ"))),
										new Secant(new Variable("Θ")),
										Equation.ComparisonOperator.EQ
										);
								Secant tempSec = new Secant(denominator.getChild(0));
								result = new Integral(var, tempSec, ((Integral)args[0]).getLowerBound(), ((Integral)args[0]).getUpperBound())
									.setNegative(integrand.isNegative() ^ args[0].isNegative());	
							}
						}
						if (result == null) {
							result = new Product(numerator, new Integral(
								var,
								new Quotient(new IntegerValue(1), denominator),
								((Integral)args[0]).getLowerBound(),
								((Integral)args[0]).getUpperBound()))
								.setNegative(integrand.isNegative() ^ args[0].isNegative());
						}	
					} else if (denominator.getKind() == Expression.Kind.RAISEDEXPRESSION) {
						
						if ((((Power)denominator).getExponent().getKind() == Expression.Kind.INTEGER) && 
								((((Power)denominator).getExponent().intValue() == 2) || (((Power)denominator).getExponent().intValue() == 3)) &&	
								((((Power)denominator).getBase().getKind() == Expression.Kind.SINUS) || (((Power)denominator).getBase().getKind() == Expression.Kind.COSINUS)) &&
								(!numerator.containsKind(Kind.VARIABLE))) {
							StandardTrigIdentityRule.noReturnOnNoSin = true;
							Power temp = null;
							TrigFunction trig = (TrigFunction) ((Power)denominator).getBase();
							if (trig.getKind() == Expression.Kind.SINUS) {
								substitution = new Equation(
										new Quotient(new IntegerValue(1), new Sine(new Variable("t"))),
										new Cosecant(new Variable("t")),
										Equation.ComparisonOperator.EQ
										);
								temp = new Power(new Cosecant(trig.getChild(0)), ((Power)denominator).getExponent().intValue());
							} else {
								substitution = new Equation(
										new Quotient(new IntegerValue(1), new Cosine(new Variable("t"))),
										new Secant(new Variable("t")),
										Equation.ComparisonOperator.EQ
										);
								temp = new Power(new Secant(trig.getChild(0)), ((Power)denominator).getExponent().intValue());
							}
							result = new Integral(
								var,
								temp,
								((Integral)args[0]).getLowerBound(),
								((Integral)args[0]).getUpperBound()
							)
							.setNegative(args[0].isNegative() ^ integrand.isNegative());
						} else {
							try {
								// MoveExponentAcross turns 1/x^n into x^-n. Should its step fail with a
								// StepException, the catch below returns the quotient unchanged under
								// the integral.
								Expression exp = new MoveExponentAcross(denominator).getResult();
								ruleName = "move_denom_other_sign";
								if ((numerator.getKind() == Expression.Kind.INTEGER) && (numerator.intValue() == 1)) {
									return new Integral(
										var,
										exp.deepCopy(),
										((Integral)args[0]).getLowerBound(),
										((Integral)args[0]).getUpperBound()
										)	
									.setNegative(integrand.isNegative() ^ args[0].isNegative());
								} else {
									ruleName = Translations.translateWithSpacing(ruleName, false, false) + "\n" + Translations.translateWithSpacing("int_pull_const", false, false);
									Expression temp = new Product(numerator, new Integral(
										var,
										exp.deepCopy(),
										((Integral)args[0]).getLowerBound(),
										((Integral)args[0]).getUpperBound()));
									result = temp.setNegative(integrand.isNegative() ^ args[0].isNegative());
								}
							} catch (StepException ex) {
								// The denominator cannot be moved; keep the quotient as it is
								quot.setChild(0, numerator);
								quot.setChild(1, denominator);
								return new Integral(var, quot, ((Integral)args[0]).getLowerBound(), ((Integral)args[0]).getUpperBound())
									.setNegative(integrand.isNegative() ^ args[0].isNegative());
							}
						}
					} else if (denominator.getKind() == Expression.Kind.VARIABLE) {
						// n/x integrates to n·ln|x|; the factor is left out when n is 1.
						substitution = new Equation(
								new Integral(new Variable("t"), new Variable("1/t")),
								new Logarithm(new EulerNumber(), new AbsoluteValue(new Variable("t"))),
								Equation.ComparisonOperator.EQ
								);
						result = new Logarithm(new EulerNumber(), new AbsoluteValue(denominator));
						if ((numerator.getKind() != Expression.Kind.INTEGER) || (numerator.intValue() != 1)) {
							Expression temp = numerator.deepCopy();
							result = new Product(temp, result);
						}
						result.setNegative(integrand.isNegative() ^ args[0].isNegative());
					} else if(denominator.getKind() == Expression.Kind.ABSOLUTEVALUE) {
						// n/|x| is rewritten as sgn(x)·n/x, with sgn written as a named constant.
						substitution = new Equation(
								new AbsoluteValue(new Variable("t")),
								new Variable("sgn(t)*t"),
								Equation.ComparisonOperator.EQ
								);
						Quotient tempQuot = new Quotient(numerator.deepCopy(), denominator.getChild(0).unwrap());
						Product tempProd = new Product(new Constant("sgn(" + var + ")"), tempQuot);
						result = new Integral(var, tempProd, ((Integral)args[0]).getLowerBound(), ((Integral)args[0]).getUpperBound());
						result.setNegative(integrand.isNegative() ^ args[0].isNegative());
					} else if ((denominator.getKind() == Expression.Kind.SUM)) 
					{

						// For a two-term sum, tempExp1 is the variable-free term and tempExp2 is
						// the coefficient of the variable term.
						Expression tempExp1;
						Expression tempExp2;
						if (!denominator.getChild(0).containsKind(Expression.Kind.VARIABLE)) {
							tempExp1 = denominator.getChild(0).unwrap().deepCopy();
							tempExp2 = MathExpressions.constantFactor(denominator.getChild(1).unwrap());
						} else {
							tempExp1 = denominator.getChild(1).unwrap().deepCopy();
							tempExp2 = MathExpressions.constantFactor(denominator.getChild(0).unwrap());
						}
						boolean switchSign = false;
						if (denominator.getChild(0).isNegative() != denominator.getChild(1).isNegative()) {
							switchSign = true;
							tempExp1.setNegative(false);
						}
						// a is the base when the constant term is written as a square, and its
						// square root otherwise. For example, 9 gives a = sqrt(9), while 3^2 gives
						// a = 3.
						Expression a;
						if ((tempExp1.getKind() == Expression.Kind.RAISEDEXPRESSION)
								&& (((Power)tempExp1).getExponent().intValue() == 2)) {
							a = ((Power)tempExp1).getBase();
						} else {
							a = new Root(tempExp1);
						}

						// With opposite signs, 1/(x^2 − a^2) integrates to 1/(2a)·ln|(x−a)/(x+a)|.
						// When the first term is the negative one, the quotient inside the log is
						// (x+a)/(−x+a).
						if (switchSign) {
							Quotient oneOverOne;
							Sum tempSum = new Sum(var, a.deepCopy().setNegative(true));
							Sum tempSum2 = new Sum(var, a);
							if (!denominator.getChild(0).isNegative()) { 
								oneOverOne = new Quotient(tempSum, tempSum2);
							} else {
								tempSum = new Sum(var.deepCopy().setNegative(true), a);
								oneOverOne = new Quotient(tempSum2, tempSum);
							}
							result = new Product(
								new Quotient(new IntegerValue(1), new Product(new IntegerValue(2), a)),
								new Logarithm(new EulerNumber(), new AbsoluteValue(oneOverOne))
							);
							substitution = new Equation(
									new Integral(new Variable("x"), new Variable("1/(x^2-a^2)")),
									new Product(new Variable("1/(2a)"), new Logarithm(new EulerNumber(), new Variable("|(x-a)/(x+a)|"))),
									Equation.ComparisonOperator.EQ
									);
							result.setNegative(integrand.isNegative() ^ numerator.isNegative() ^ args[0].isNegative());
							break;
						}
						// With a coefficient k on the square, 1/(k·x^2 + a^2) gives
						// arctan(sqrt(k)·x/a)/(sqrt(k)·a). For k = 1 this is arctan(x/a)/a.
						if ((tempExp2 != null) && (tempExp2.intValue() != 1)) {
							result = new Quotient(new ArcTangent(new Quotient(new Product(new Root(tempExp2), var), a)),
									new Product(new Root(tempExp2), a));
						} else {
							result = new Quotient(new ArcTangent(new Quotient(var, a)), a);
						}	
						substitution = new Equation(
								new Integral(new Variable("t"), new Quotient(new IntegerValue(1), new Sum(new Power(new Variable("x"), 2), new Power(new Variable("a"), 2)))),
								new Quotient(new ArcTangent(new Variable("x/a")), new Variable("a")),
								Equation.ComparisonOperator.EQ
								);
						result.setNegative(integrand.isNegative() ^ numerator.isNegative() ^ args[0].isNegative() ^ denominator.getChild(0).isNegative());	
						break;
					} else {	
						// The variable factor at index goes under the integral as 1/factor, and
						// the rest of the denominator is pulled out as numerator/rest.
						Quotient tempQuotTwo = new Quotient(new IntegerValue(1), denominator.getChild(index));
						denominator.setChild(index, new IntegerValue(1));
						if (denominator.childCount() == 2) {
							if (index == 0) {
								denominator = denominator.getChild(1);
							} else if (index == 1) {
								denominator = denominator.getChild(0);
							}
						}
						Quotient quotTemp = new Quotient(numerator, denominator);
						ruleName = "int_pull_const";
						return new Product(quotTemp, new Integral(
							var,
							tempQuotTwo, 
							((Integral)args[0]).getLowerBound(),
							((Integral)args[0]).getUpperBound()))
							.setNegative(integrand.isNegative() ^ args[0].isNegative());
					}
				}
				break;
			case VARIABLE:
				substitution = new Equation(
						new Integral(new Variable("t"), new Constant("t")),
						new Product(new Power(new Variable("t"), 2), new Variable("/2")),
						Equation.ComparisonOperator.EQ
						);
				// x integrates to x^(1+1)/(1+1), with the 2 written as a sum.
				result = new Quotient(new Power(integrand, new Sum(new IntegerValue(1), new IntegerValue(1))),
						new Sum(new IntegerValue(1), new IntegerValue(1)))
					.setNegative(args[0].isNegative() ^ integrand.isNegative());
				break;
			case INTEGER:
				if (integrand.intValue() == 1) {
					result = var.deepCopy().setNegative(args[0].isNegative() ^ integrand.isNegative());
				} else {
					substitution = new Equation(
							new Integral(new Variable("t"), new Constant("c")),
							new Constant("c*t  (c constant)"),
							Equation.ComparisonOperator.EQ
							);	
					result = new Product(integrand, var).deepCopy().setNegative(args[0].isNegative());
				}
				break;
			case ABSOLUTEVALUE:
				if (ExpressionMatcher.isSameStructure(((Integral)args[0]).getLowerBound(), 
						((Integral)args[0]).getUpperBound().deepCopy().negate())) { 
					// With symmetric bounds, lower = −upper, the integral becomes twice the
					// integral from the lower bound to 0.
					ruleName = "if_f_cont_even";
					substitution = new Equation(
							new Integral(new Variable("t"), new Variable("f(t)"), new Variable("a"), new Variable("-a")),
							new Product(new IntegerValue(2), new Integral(new Variable("t"), new Variable("f(t)"), new Variable("a"), new Variable("0"))),
							Equation.ComparisonOperator.EQ
							);
					result = new Product(new IntegerValue(2), new Integral(var, integrand, ((Integral)args[0]).getLowerBound(), new IntegerValue(0)))
							.setNegative(integrand.isNegative() ^ args[0].isNegative());
				} else if ((((Integral)args[0]).getUpperBound().getKind() == Expression.Kind.INTEGER)
						&& (((Integral)args[0]).getUpperBound().intValue() == 0)) {
					ruleName = "if_a_int_gr";
					result = new Integral(var, integrand.getChild(0), ((Integral)args[0]).getLowerBound(), ((Integral)args[0]).getUpperBound())
						.setNegative(integrand.isNegative() ^ args[0].isNegative());
				} else if ((((Integral)args[0]).getLowerBound().getKind() == Expression.Kind.INTEGER)
						&& (((Integral)args[0]).getLowerBound().intValue() == 0)) {
					ruleName = "if_a_int_ls";
					result = new Integral(var, integrand.getChild(0).deepCopy().setNegative(true), ((Integral)args[0]).getLowerBound(), ((Integral)args[0]).getUpperBound())
						.setNegative(integrand.isNegative() ^ args[0].isNegative());
				}
				break;
			// createStep accepts trig integrands only when the argument unwraps to a plain
			// variable, so these results carry no inner-derivative factor.
			case TANGENT:
				substitution = new Equation(
						new Integral(new Variable("Θ"), new Tangent(new Variable("Θ"))),
						new Logarithm(new EulerNumber(), new AbsoluteValue(new Cosine(new Variable("Θ")))).setNegative(true),
						Equation.ComparisonOperator.EQ
						);
				result = new Logarithm(new EulerNumber(), new AbsoluteValue(new Cosine(integrand.getChild(0))))
					.setNegative(!integrand.isNegative() ^ args[0].isNegative());
				break;
			case SINUS:
				substitution = new Equation(
						new Integral(new Variable("Θ"), new Sine(new Variable("Θ"))),
						new Cosine(new Variable("Θ")).setNegative(true),
						Equation.ComparisonOperator.EQ
						);
				// sin integrates to -cos, hence the inverted flag.
				result = new Cosine(integrand.getChild(0))
					.setNegative(!integrand.isNegative() ^ args[0].isNegative());
				break;
			case COSINUS:
				substitution = new Equation(
						new Integral(new Variable("Θ"), new Cosine(new Variable("Θ"))),
						new Sine(new Variable("Θ")),
						Equation.ComparisonOperator.EQ
						);
				result = new Sine(integrand.getChild(0))
					.setNegative(integrand.isNegative() ^ args[0].isNegative());
				break;
			case COTANGENT:
				substitution = new Equation(
						new Integral(new Variable("Θ"), new Cotangent(new Variable("Θ"))),
						new Logarithm(new EulerNumber(), new AbsoluteValue(new Sine(new Variable("Θ")))),
						Equation.ComparisonOperator.EQ
						);
				result = new Logarithm(new EulerNumber(), new AbsoluteValue(new Sine(integrand.getChild(0))))
					.setNegative(integrand.isNegative() ^ args[0].isNegative());
				break;
			case SECANT:
				substitution = new Equation(
						new Integral(new Variable("Θ"), new Secant(new Variable("Θ"))),
						new Logarithm(new EulerNumber(), new AbsoluteValue(new Sum(new Secant(new Variable("Θ")), new Tangent(new Variable("Θ"))))),
						Equation.ComparisonOperator.EQ
						);
				result = new Logarithm(new EulerNumber(),
						new AbsoluteValue(new Sum(new Secant(integrand.getChild(0)), new Tangent(integrand.getChild(0)))))
					.setNegative(integrand.isNegative() ^ args[0].isNegative());
				break;
			case COSECANT:
				substitution = new Equation(
						new Integral(new Variable("Θ"), new Cosecant(new Variable("Θ"))),
						new Logarithm(new EulerNumber(), new AbsoluteValue(new Sum(new Cosecant(new Variable("Θ")), new Cotangent(new Variable("Θ"))))),
						Equation.ComparisonOperator.EQ
						);
				result = new Logarithm(new EulerNumber(), new AbsoluteValue(new Sum(new Cosecant(integrand.getChild(0)),
						new Cotangent(integrand.getChild(0)).setNegative(true))))
					.setNegative(integrand.isNegative() ^ args[0].isNegative());
				break;
			case RAISEDEXPRESSION:
				if (((Power)integrand).getBase().getKind() == Expression.Kind.VARIABLE && 
						!((Power)integrand).getExponent().containsKind(Expression.Kind.VARIABLE)) {
					// x^-1 gives ln|x|. Any other variable-free exponent n gives x^(n+1)/(n+1), so
					// x^3 becomes x^(3+1)/(3+1).
					if ((((Power)integrand).getExponent()).unwrap().getKind() == Expression.Kind.INTEGER &&
							((Power)integrand).getExponent().intValue() == -1) { 
						substitution = new Equation(
								new Integral(new Variable("t"), new Power(new Variable("t"), -1)),
								new Logarithm(new EulerNumber(), new AbsoluteValue(new Variable("t"))),
								Equation.ComparisonOperator.EQ
								);
						result =  new Logarithm(new EulerNumber(),new AbsoluteValue(((Power)integrand).getBase().deepCopy()))
							.setNegative(integrand.isNegative() ^ args[0].isNegative());
					} else { 
						substitution = new Equation(
							new Integral(new Variable("t"), new Power(new Variable("t"), new Variable("n"))),
							new Product(new Power(new Variable("t"), new Variable("(n+1)")), new Variable("/(n+1)")),
							Equation.ComparisonOperator.EQ
							);
						result = new Quotient(new Power(((Power)integrand).getBase(),
								new Sum(((Power)integrand).getExponent().deepCopy(),
								new IntegerValue(1))),
								new Sum(((Power)integrand).getExponent().deepCopy(), new IntegerValue(1)))
							.setNegative(args[0].isNegative() ^ integrand.isNegative());
					}
					break;
				} else if (((Power)integrand).getBase().getKind() == Expression.Kind.E &&
						((Power)integrand).getExponent().getKind() == Expression.Kind.VARIABLE) {
					substitution = new Equation(
							new Integral(new Variable("t"), new Power(new Variable("e"), new Variable("t"))),
							new Power(new Variable("e"), new Variable("t")),
							Equation.ComparisonOperator.EQ
							);
					// The sign also flips with the exponent's sign, so e^(-x) integrates to
					// -e^(-x).
					result = integrand.deepCopy().setNegative(args[0].isNegative() ^ integrand.isNegative() ^ ((Power)integrand).getExponent().isNegative());
					break;
				} else if (!((Power)integrand).getBase().containsKind(Expression.Kind.VARIABLE) 
						&& ((Power)integrand).getExponent().getKind() == Expression.Kind.VARIABLE) {
					substitution = new Equation(
							new Integral(new Variable("t"), new Power(new Variable("c"), new Variable("t"))),
							new Quotient(new Power(new Variable("c"), new Variable("t")), new Logarithm(new EulerNumber(), new Variable("c"))),
							Equation.ComparisonOperator.EQ
							);
					// c^x integrates to c^x/ln(c).
					result = (new Quotient(new Power(((Power)integrand).getBase(), ((Power)integrand).getExponent()),
							new Logarithm(new EulerNumber(), ((Power)integrand).getBase())))
						.setNegative(integrand.isNegative() ^ args[0].isNegative() ^ ((Power)integrand).getExponent().isNegative());
					break;
				} else if (((((Power)integrand).getBase().getKind() == Expression.Kind.SINUS) 
						|| (((Power)integrand).getBase().getKind() == Expression.Kind.COSINUS))
						&& (((Power)integrand).getBase().getChild(0).getKind() == Expression.Kind.VARIABLE)
						&& (((Power)integrand).getExponent().getKind() == Expression.Kind.INTEGER) 
						&& (((Power)integrand).getExponent().intValue() == -2 
						|| ((Power)integrand).getExponent().intValue() % 2 == 0)) {
					// Java's % also gives 0 for -2, so an exponent of -2 takes this branch too.
					// sin^-2 becomes the half-angle identity raised to -2/2 = -1, and sin^4
					// becomes it squared.
					if (((Power)integrand).getExponent().intValue() % 2 == 0) {
						Expression temp;
						if (((Power)integrand).getBase().getKind() == Expression.Kind.SINUS) {
							temp = TrigSquareIdentity.buildIdentity((Power) integrand);
							substitution = new Equation(
									new Power((new Sine(new Variable("t"))), 2),
									new Product(new Variable("1-cos(2t)"), new Variable("/2")),
									Equation.ComparisonOperator.EQ
									);
						} else {
							temp = TrigSquareIdentity.buildAlternate((Power) integrand);
							substitution = new Equation(
									new Power((new Cosine(new Variable("t"))), 2),
									new Product(new Variable("1+cos(2t)"), new Variable("/2")),
									Equation.ComparisonOperator.EQ
									);
						}
						if (((Power)integrand).getExponent().intValue() != 2) {
							temp = new Power(temp, ((Power)integrand).getExponent().intValue() / 2);
						}
						result = new Integral(var, temp, ((Integral)args[0]).getLowerBound(), ((Integral)args[0]).getUpperBound())
							.setNegative(args[0].isNegative() ^ integrand.isNegative());	
					} else if (((Power)integrand).getBase().getKind() == Expression.Kind.SINUS)  {
						substitution = new Equation(
								new Integral(new Variable("t"), new Power((new Sine(new Variable("t"))), -2)),
								new Cosecant(new Variable("t")),
								Equation.ComparisonOperator.EQ
								);
						Expression temp = new Integral(var,
								new Power((new Cosecant(((Power)integrand).getBase().getChild(0))), new Integer(2).intValue()),
								((Integral)args[0]).getLowerBound(),
								((Integral)args[0]).getUpperBound()
								);
						result = temp.setNegative(args[0].isNegative() ^ integrand.isNegative());
					} else {
						substitution = new Equation(
								new Integral(new Variable("t"), new Power((new Cosine(new Variable("t"))), -2)),
								new Secant(new Variable("t")),
								Equation.ComparisonOperator.EQ	
								);
						Expression temp = new Integral(var,
								new Power((new Secant(((Power)integrand).getBase().getChild(0))), new Integer(2).intValue()),
								((Integral)args[0]).getLowerBound(),
								((Integral)args[0]).getUpperBound()
								);
						result = temp.setNegative(args[0].isNegative() ^ integrand.isNegative());
					}
				} else if (((((Power)integrand).getBase().getKind() == Expression.Kind.SECANT)
						|| (((Power)integrand).getBase().getKind() == Expression.Kind.COSECANT))
						&& (((Power)integrand).getBase().getChild(0).getKind() == Expression.Kind.VARIABLE)
						&& (((Power)integrand).getExponent().getKind() == Expression.Kind.INTEGER)
						&& (((Power)integrand).getExponent().intValue() == 2)) {
					// csc^2 integrates to -cot, and sec^2 integrates to tan.
					if (((Power)integrand).getBase().getKind() == Expression.Kind.COSECANT) {
						substitution = new Equation(
								new Integral(new Variable("t"), new Power(new Cosecant(new Variable("t")), 2)),
								new Cotangent(new Variable("t")).setNegative(true),
								Equation.ComparisonOperator.EQ
								);
						result = new Cotangent(((Power)integrand).getBase().getChild(0))
							.setNegative(!args[0].isNegative() ^ integrand.isNegative());
					} else {
						substitution = new Equation(
							new Integral(new Variable("t"), new Power(new Secant(new Variable("t")), 2)),
							new Tangent(new Variable("t")),
							Equation.ComparisonOperator.EQ
							);
						result = new Tangent(((Power)integrand).getBase().getChild(0))
							.setNegative(args[0].isNegative() ^ integrand.isNegative());
					}
				} else if (((((Power)integrand).getBase().getKind() == Expression.Kind.SECANT) ||
							(((Power)integrand).getBase().getKind() == Expression.Kind.COSECANT))
						&& (((Power)integrand).getExponent().getKind() == Expression.Kind.INTEGER)
						&& (((Power)integrand).getExponent().intValue() % 2 == 1)) {
					// Reduction formula for odd powers of secant and cosecant
					Integral integ = null;
					// Negative odd exponents never reach here, because in Java -3 % 2 is -1, not
					// 1.
					int n = ((Power)integrand).getExponent().intValue();
					TrigFunction trig = ((TrigFunction)((Power)integrand).getBase());
					// For n = 3 the remaining integral is of the plain function rather than of its
					// first power.
					if (n == 3) {
						integ =  new Integral(var,
								trig,
								((Integral)args[0]).getLowerBound(), 
								((Integral)args[0]).getUpperBound());
					} else {
						integ = new Integral(var,
								new Power(trig,	n - 2),
								((Integral)args[0]).getLowerBound(), 
								((Integral)args[0]).getUpperBound());
					}
					Expression product;
					if (trig.getKind() == Expression.Kind.SECANT) {
						// n still holds the original exponent here. sec^(n-1)·sin/(n-1) equals
						// sec^(n-2)·tan/(n-1); for n = 3 it is sec^2·sin/2.
						product = new Quotient(new Product(new Power(trig, n - 1),
						new Sine(trig.getChild(0))), new IntegerValue(n - 1));
					} else {
						product = (new Quotient(new Product(new Power(trig, n - 1),
							new Cosine(trig.getChild(0))), new IntegerValue(n - 1)))
							.deepCopy()
							.setNegative(true);
					}
					// For bounded integrals the closed-form part is wrapped with the same bounds,
					// in the same form the end of computeResult uses for finished results.
					if (((Integral)args[0]).isBounded()) {
						product = new Integral(var,
								product,
								((Integral)args[0]).getLowerBound(), 
								((Integral)args[0]).getUpperBound(), true);
					}
					if (trig.getKind() == Expression.Kind.SECANT) {
						substitution = new Equation(
							new Integral(new Variable("t"), new Power((new Secant(new Variable("t"))), new Variable("m"))),
								new Sum(new Product(new Quotient(new Power(new Secant(new Variable("t")), new Variable("m-1")), new Variable("m-1")), new Sine(new Variable("t"))),
									new Product(new Quotient(new Variable("m-2"), new Variable("m-1")), 
										new Integral(new Variable("t"), new Power(new Secant(new Variable("t")), new Variable("m-2"))))),
							Equation.ComparisonOperator.EQ
							);
					} else {
						substitution = new Equation(
							new Integral(new Variable("t"), new Power((new Cosecant(new Variable("t"))), new Variable("m"))),
							new Sum(new Product(new Quotient(new Power(new Cosecant(new Variable("t")), new Variable("m-1")), new Variable("m-1")), new Cosine(new Variable("t"))),
								new Product(new Quotient(new Variable("m-2"), new Variable("m-1")),
									new Integral(new Variable("t"), new Power(new Cosecant(new Variable("t")), new Variable("m-2"))))),
							Equation.ComparisonOperator.EQ
							);
					}
					// Java evaluates arguments left to right, so the pre-decrement runs before the
					// second argument is read. For n = 5 this builds 3/4, which is the (m-2)/(m-1)
					// factor of the displayed reduction formula. Moving the decrement changes the
					// coefficient.
					result = new Sum(product,
						(new Product(
							new Quotient(new IntegerValue(--n - 1), new IntegerValue(n)),
							integ))).setNegative(args[0].isNegative() ^ integrand.isNegative());
				} else {
					// Any other power is handled like a constant integrand
					if (integrand.intValue() == 1) {
						result = var.deepCopy().setNegative(args[0].isNegative() ^ integrand.isNegative());
					} else {
						substitution = new Equation(
								new Integral(new Variable("t"), new Constant("c")),
								new Constant("c*t  (c constant)"),
								Equation.ComparisonOperator.EQ
								);	
						result = new Product(integrand, var).deepCopy().setNegative(args[0].isNegative());
					}
				}
				break;
			default:
				break;
			}
		}
		// Reached when no branch produced a result, as for products and quotients that
		// separateFactors splits. factors[0] is moved in front and factors[1] stays under the
		// integral.
		if (result == null) {
			ruleName = "int_pull_const";
			Expression[] factors = MathExpressions.separateFactors(integrand.deepCopy());
			Expression temp = new Integral(
					var,
					factors[1],
					((Integral)args[0]).getLowerBound(),
					((Integral)args[0]).getUpperBound()
					);
			result = new Product(factors[0], temp)
				.deepCopy() 
				.setNegative(args[0].isNegative());
		} else if (((Integral)args[0]).isBounded() && !result.containsKind(Expression.Kind.INTEGRAL)) {
			result = new Integral(var, result, ((Integral)args[0]).getLowerBound(), ((Integral)args[0]).getUpperBound(), true);
		}
		return result;
	}


	@Override
	public BaseStep tryApply(SolveContext context) {
		Expression exp = context.getExpression();
		// Only integral expressions are handled; anything else yields null.
		if (exp.getKind() != Expression.Kind.INTEGRAL) {
			return null;
		} else
			return createStep((Integral)exp, context.getSolver());
	}

	@Override
	public StatementText describe() {
		// ruleName and substitution are set only by computeResult. Before it runs the description
		// is empty; afterwards it reflects the branch taken.
		StatementText result = new StatementText();
		if (ruleName != null && !ruleName.isEmpty()) {
			result.appendText(Translations.translateWithSpacing(ruleName, false, true));
		}
		if (substitution != null) {
			result.appendExpression(substitution);
		}
		return result;
	}
}
