/*
 * Lets the evaluator re-run an integral whose integrand holds both a variable and a function, with
 * some trigonometric rewrite rules switched on or off through their static flags for that one
 * evaluation. tryApply passes integrals to applyChainRule. applyChainRule tests the integrand
 * against a long if/else chain, using helper predicates such as isEvenPowerOf, matchesSecantPair
 * and isCosineOfMultiples, and the first matching branch sets the flags, evaluates, and sets some
 * flags back. The integral's string form is recorded before evaluation and removed by
 * finishIntegral, which keeps inProgress true while any recorded integral remains. One branch does
 * not re-run the evaluator; instead it builds a "Rationalize denominator" step that ends in an
 * IntegralReturn.
 */
package integration.rules;

import algebra.solver.MathExpressions;
import app.base.StatementText;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.IntegerValue;
import algebra.expr.Integral;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Sum;
import algebra.expr.Variable;
import math.trig.Cosine;
import math.trig.Sine;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.CarryDownStep;
import app.steps.ExpressionStep;
import app.steps.MultiplyBothSides;
import app.steps.SimplifyStep;
import app.steps.StepException;
import app.steps.StepFactory;
import app.algebra.rules.SinCosProductRule;
import app.rules.expand.TrigSquareIdentity;
import app.factor.rules.SinCosIdentityRule;
import solver.trig.StandardTrigIdentityRule;
import java.util.HashSet;
import java.util.Set;

public class ChainRuleIntegration extends ExpressionStep implements StepFactory
{
	/**
	 * Shared by every call: the integral now being evaluated and whether an evaluation is running.
	 * applyChainRule re-enters the evaluator, so an integral with the same string form as
	 * one still being evaluated is skipped.
	 */
	public static Expression lastIntegral;
	public static boolean inProgress = false;
	private static final Set<String> activeIntegrals = new HashSet<String>();

	/**
	 * Returns null when the integrand lacks a variable or a function, or when an integral with the
	 * same string form is already being evaluated; otherwise it returns the chosen branch's step,
	 * except that a CarryDownStep reaching the common exit is turned into null.
	 */
	public static BaseStep applyChainRule(Integral integral, Evaluator evaluator)
	{
		BaseStep result = null;
		Expression expr = integral.getIntegrand().deepCopy();
		// Integrals that print the same text share one key, so a nested call on an equal-looking
		// integral is treated as re-entry.
		String key = integral.toString();
		// StepSolver's reset clears only inProgress; keys left by an aborted run are dropped here
		if (!inProgress) activeIntegrals.clear();

		// The rule re-enters the evaluator; skip the integral that is already being handled
		if ((expr.containsKind(Kind.VARIABLE)) && (expr.containsFunction())
				&& (!activeIntegrals.contains(key)))
		{
			// Stored as a copy, so it is not altered by later changes to the integral.
			lastIntegral = integral.deepCopy();

			// Set before any evaluation, so nested calls see a run in progress and do not clear
			// the recorded keys.
			inProgress = true;
			activeIntegrals.add(key);

			// Each branch switches rule flags for one evaluation of the integral
			BaseStep step;
			// First branch: SinCosProductRule.isSinCosPair accepts the product, and the first
			// child of at least one factor is not a plain variable; that product rule is off for
			// this one evaluation.
			if ((expr.getKind() == Kind.PRODUCT)
					&& (SinCosProductRule.isSinCosPair((Product) expr))
					&& ((expr.getChild(0).getChild(0).getKind() != Kind.VARIABLE)
					|| (expr.getChild(1).getChild(0).getKind() != Kind.VARIABLE)))
			{
				SinCosProductRule.enabled = false;
				step = evaluator.evaluateChecked((Expression) integral);
				SinCosProductRule.enabled = true;
			}
			else if ((expr.getKind() == Kind.PRODUCT) && (expr.childCount() == 2)
				&& ((isEvenPowerOf(expr.getChild(0).unwrap(), Kind.SINUS)
				&& isEvenPowerOf(expr.getChild(1).unwrap(), Kind.COSINUS))
				|| (isEvenPowerOf(expr.getChild(1).unwrap(), Kind.SINUS)
				&& isEvenPowerOf(expr.getChild(0).unwrap(), Kind.COSINUS)))
				&& (((Power) expr.findSubterm(Kind.RAISEDEXPRESSION)).getBase().getChild(0)
						.getKind() == Kind.VARIABLE))
			{
				// Reached for exactly two factors that are even integer powers of sine and cosine
				// in either order, e.g. sin(x)^2·cos(x)^4, where the first power found has a plain
				// variable as its argument; square identities and even sine powers are off while
				// even cosine powers stay allowed, and all four flags go back to true afterwards.
				TrigSquareIdentity.sinEnabled = false;
				TrigSquareIdentity.cosEnabled = false;
				StandardTrigIdentityRule.sinusEvenPowerAllowed = false;
				StandardTrigIdentityRule.cosinusEvenPowerAllowed = true;
				step = evaluator.evaluateChecked((Expression) integral);
				TrigSquareIdentity.sinEnabled = true;
				TrigSquareIdentity.cosEnabled = true;
				StandardTrigIdentityRule.sinusEvenPowerAllowed = true;
				StandardTrigIdentityRule.cosinusEvenPowerAllowed = true;
			}
			else if ((expr.getKind() == Kind.RAISEDEXPRESSION)
				&& ((((Power) expr).getBase().getKind() == Kind.SECANT)
				|| (((Power) expr).getBase().getKind() == Kind.COSECANT)
				|| (((Power) expr).getBase().getKind() == Kind.TANGENT)
				|| (((Power) expr).getBase().getKind() == Kind.COTANGENT)))
			{
				// Power of sec, csc, tan or cot; noReturnOnTangent and skipTangent stay true after
				// this branch, and the later branches read those flags on following calls.
				StandardTrigIdentityRule.noReturnOnNoSin = true;
				StandardTrigIdentityRule.noReturnOnTangent = true;
				SinCosIdentityRule.skipTangent = true;
				// Even integer power of cosecant, e.g. csc(x)^4; restrictedMode is set here and is
				// not cleared before returning.
				if (isCosecantPower(expr.unwrap()))
				{
					TrigSquareIdentity.cosecantEnabled = false;
					StandardTrigIdentityRule.restrictedMode = true;
					step = evaluator.evaluateChecked((Expression) integral);
					TrigSquareIdentity.cosecantEnabled = true;
					StandardTrigIdentityRule.noReturnOnNoSin = false;
				}
				else if (isSecantPower(expr.unwrap()))
				{
					TrigSquareIdentity.secantEnabled = false;
					StandardTrigIdentityRule.restrictedMode = true;
					step = evaluator.evaluateChecked((Expression) integral);
					TrigSquareIdentity.secantEnabled = true;
					StandardTrigIdentityRule.noReturnOnNoSin = false;
				}
				else
				{
					// Odd or non-integer powers, and tangent or cotangent powers, run with the
					// three flags set above; only noReturnOnNoSin is cleared afterwards.
					step = evaluator.evaluateChecked((Expression) integral);
					StandardTrigIdentityRule.noReturnOnNoSin = false;
				}
			}
			else if (isTangentOfSecant(expr.unwrap()))
			{
				// No sine or cosine, a tangent, and secant that isContainsPowerOfParity reports
				// for parity 0 but not parity 1; only the secant square identity is restored
				// afterwards.
				TrigSquareIdentity.secantEnabled = false;
				StandardTrigIdentityRule.noReturnOnTangent = true;
				StandardTrigIdentityRule.noReturnOnNoSin = true;
				SinCosIdentityRule.skipTangent = true;
				step = evaluator.evaluateChecked((Expression) integral);
				TrigSquareIdentity.secantEnabled = true;
			}
			else if (matchesSecantPair(Kind.TANGENT, Kind.SECANT, expr.unwrap()))
			{
				// Any secant, with tangent reported for parity 0 and not parity 1; the tangent
				// square identity is off for the evaluation while the secant one is on.
				TrigSquareIdentity.secantEnabled = true;
				TrigSquareIdentity.tangentEnabled = false;
				StandardTrigIdentityRule.noReturnOnTangent = true;
				StandardTrigIdentityRule.noReturnOnNoSin = true;
				SinCosIdentityRule.skipSecant = true;
				step = evaluator.evaluateChecked((Expression) integral);
				TrigSquareIdentity.tangentEnabled = true;
			}
			else if (matchesSecantPair(Kind.COTANGENT, Kind.COSECANT, expr.unwrap()))
			{
				// Mirror of the previous branch, with cotangent and cosecant in place of tangent
				// and secant.
				TrigSquareIdentity.cosecantEnabled = true;
				TrigSquareIdentity.cotangentEnabled = false;
				StandardTrigIdentityRule.noReturnOnTangent = true;
				StandardTrigIdentityRule.noReturnOnNoSin = true;
				SinCosIdentityRule.skipSecant = true;
				step = evaluator.evaluateChecked((Expression) integral);
				TrigSquareIdentity.cotangentEnabled = true;
			}
			else if (isCosineOfMultiples(expr))
			{
				// The caller's restrictedMode value is saved and put back, so this branch leaves
				// it as it found it.
				boolean restricted = StandardTrigIdentityRule.restrictedMode;
				StandardTrigIdentityRule.restrictedMode = false;
				StandardTrigIdentityRule.cosinusEvenPowerAllowed = false;
				step = evaluator.evaluateChecked((Expression) integral);
				StandardTrigIdentityRule.cosinusEvenPowerAllowed = true;
				StandardTrigIdentityRule.restrictedMode = restricted;
			}
			else if ((expr.getKind() == Kind.QUOTIENT)
					&& ((expr.getChild(1).getKind() == Kind.COSINUS)
						|| ((expr.getChild(1).getKind() == Kind.RAISEDEXPRESSION)
						&& ((Power) expr.getChild(1)).getBase().getKind() == Kind.COSINUS))
					&& (expr.getChild(0).containsKind(Kind.RAISEDEXPRESSION))
					&& (((Power) expr.getChild(0).findSubterm(Kind.RAISEDEXPRESSION)).getBase().getKind() == Kind.SINUS)
					&& (((Power) expr.getChild(0).findSubterm(Kind.RAISEDEXPRESSION)).getExponent().getKind() == Kind.INTEGER)
					&& (((Power) expr.getChild(0).findSubterm(Kind.RAISEDEXPRESSION)).getExponent()
							.intValue() % 2 == 0))
			{
				// Even integer sine power in the numerator over cos or a cos power, e.g.
				// sin(x)^2/cos(x); the two square flags are not reset in this branch.
				TrigSquareIdentity.sinSquaredEnabled = true;
				TrigSquareIdentity.cosSquaredEnabled = false;
				step = evaluator.evaluateChecked((Expression) integral);
			}
			else if ((expr.getKind() == Kind.QUOTIENT)
					&& ((expr.getChild(1).getKind() == Kind.SINUS)
						|| ((expr.getChild(1).getKind() == Kind.RAISEDEXPRESSION)
						&& ((Power) expr.getChild(1)).getBase().getKind() == Kind.SINUS))
					&& (expr.getChild(0).containsKind(Kind.RAISEDEXPRESSION))
					&& (((Power) expr.getChild(0).findSubterm(Kind.RAISEDEXPRESSION)).getBase().getKind() == Kind.COSINUS)
					&& (((Power) expr.getChild(0).findSubterm(Kind.RAISEDEXPRESSION)).getExponent().getKind() == Kind.INTEGER)
					&& (((Power) expr.getChild(0).findSubterm(Kind.RAISEDEXPRESSION)).getExponent()
							.intValue() % 2 == 0))
			{
				// Mirror case: an even cosine power over sin or a sin power.
				TrigSquareIdentity.sinSquaredEnabled = false;
				TrigSquareIdentity.cosSquaredEnabled = true;
				step = evaluator.evaluateChecked((Expression) integral);
			}
			else if (((StandardTrigIdentityRule.restrictedMode) || (StandardTrigIdentityRule.noReturnOnNoSin))
					&& (expr.getKind() == Kind.QUOTIENT)
					&& (!expr.getChild(0).containsFunction())
					&& ((expr.getChild(1).containsKind(Kind.SECANT))
						|| (expr.getChild(1).containsKind(Kind.COSECANT))))
			{
				// Numerator without functions over sec or csc while a restriction flag is on: the
				// current flags are tried first, and if that gives nothing or only a carry-down,
				// all three flags are cleared and the integral is evaluated again.
				step = evaluator.evaluateChecked((Expression) integral);
				if ((step == null) || (step instanceof CarryDownStep))
				{
					StandardTrigIdentityRule.restrictedMode = false;
					StandardTrigIdentityRule.noReturnOnNoSin = false;
					StandardTrigIdentityRule.noReturnOnTangent = false;
					step = evaluator.evaluateChecked((Expression) integral);
				}
			}
			else if (((StandardTrigIdentityRule.restrictedMode) || (StandardTrigIdentityRule.noReturnOnNoSin))
				&& ((expr.containsKind(Kind.SINUS))
				&& (expr.containsKind(Kind.COSECANT))
				|| (expr.containsKind(Kind.COSINUS))
				&& (expr.containsKind(Kind.SECANT))))
			{
				// Sine mixed with cosecant, or cosine mixed with secant, under restriction: the
				// flags are cleared and no step is returned.
				StandardTrigIdentityRule.noReturnOnNoSin = false;
				StandardTrigIdentityRule.restrictedMode = false;
				step = null;
			}
			else if (((StandardTrigIdentityRule.restrictedMode) || (StandardTrigIdentityRule.noReturnOnTangent))
				&& ((expr.containsKind(Kind.SINUS))
				|| (expr.containsKind(Kind.COSINUS)))
				&& ((expr.containsKind(Kind.TANGENT))
				|| (expr.containsKind(Kind.COTANGENT))))
			{
				// Sine or cosine mixed with tangent or cotangent under restriction: the flags are
				// cleared and no step is returned.
				StandardTrigIdentityRule.noReturnOnTangent = false;
				StandardTrigIdentityRule.restrictedMode = false;
				step = null;
			}
			else if (((StandardTrigIdentityRule.restrictedMode) || (StandardTrigIdentityRule.noReturnOnTangent) || (StandardTrigIdentityRule.noReturnOnNoSin))
				&& ((expr.containsKind(Kind.TANGENT))
				|| (expr.containsKind(Kind.COTANGENT))
				|| (expr.containsKind(Kind.SECANT))
				|| (expr.containsKind(Kind.COSECANT))))
			{
				// The first evaluation only probes; if it gives a carry-down, the flags are
				// cleared and the second evaluation's result is returned as is, even if it is
				// itself a CarryDownStep; any other probe result is discarded.
				if (evaluator.evaluateChecked((Expression) integral) instanceof CarryDownStep)
				{
					StandardTrigIdentityRule.restrictedMode = false;
					StandardTrigIdentityRule.noReturnOnTangent = false;
					StandardTrigIdentityRule.noReturnOnNoSin = false;
					result = evaluator.evaluateChecked((Expression) integral);
					finishIntegral(key);
					return result;
				}
				step = null;
			}
			else
			{
				// v is the first variable found; this matches when both sin(v) and sin(2·v) appear
				// as subterms.
				if ((StandardTrigIdentityRule.restrictedMode || StandardTrigIdentityRule.sinusEvenPowerAllowed)
						&& (expr.containsMatchingSubterm(Kind.SINUS, new Sine(
								expr.findSubterm(Kind.VARIABLE))))
						&& (expr.containsMatchingSubterm(Kind.SINUS,
								new Sine(new Product(new IntegerValue(2),
										expr.findSubterm(Kind.VARIABLE))))))
				{
					StandardTrigIdentityRule.restrictedMode = false;
					StandardTrigIdentityRule.sinusEvenPowerAllowed = false;
					result = evaluator.evaluateChecked((Expression) integral);
					// The early return skips the common exit, so the key is released here.
					finishIntegral(key);
					return result;
				}
				if ((StandardTrigIdentityRule.restrictedMode || StandardTrigIdentityRule.cosinusEvenPowerAllowed)
						&& expr.containsMatchingSubterm(Kind.COSINUS,
								new Cosine(expr.findSubterm(
										Kind.VARIABLE)))
						&& expr.containsMatchingSubterm(
								Kind.COSINUS,
								new Cosine(
										new Product(new IntegerValue(2),
												expr.findSubterm(Kind.VARIABLE)))))
				{
					StandardTrigIdentityRule.restrictedMode = false;
					StandardTrigIdentityRule.cosinusEvenPowerAllowed = false;
					result = evaluator.evaluateChecked((Expression) integral);
					finishIntegral(key);
					return result;
				}
				// Only while the evaluator is checking, and only for a denominator that is cos(..)
				// plus or minus one.
				if ((expr.getKind() == Kind.QUOTIENT)
						&& (evaluator.isChecking())
						&& (isCosineSumTerm((Quotient) expr, Kind.COSINUS)))
				{
					// Forms the conjugate from the denominator's two terms: cos(x)+1 gives
					// cos(x)+(-1), and 1+cos(x) gives 1+(-cos(x)).
					Sum newExpr = new Sum(
							expr.getChild(1).getChild(0).deepCopy(),
							expr.getChild(1).getChild(1).deepCopy().negate());
					try
					{
						// The three steps become one function step: MultiplyBothSides with the
						// quotient and the conjugate, the simplification of its result, and an
						// IntegralReturn that restates the integral with the simplified integrand.
						MultiplyBothSides mbs = new MultiplyBothSides(
								(Quotient) expr, newExpr);
						SimplifyStep ss = SimplifyStep.create(mbs.getResult(),
								evaluator);
						step = MathExpressions.newFunction(integral, new BaseStep[] { mbs,
								ss, IntegralReturn.create(integral,
										ss.getResult()) },
								"Rationalize denominator");
					}
					catch (StepException ex)
					{
						// The key is removed again at the common exit; removing an absent key from
						// a HashSet does nothing, and inProgress is recomputed.
						finishIntegral(key);
						step = null;
					}
				}
				else if (expr.getKind() == Kind.QUOTIENT)
				{
					// The quotient must pass matchesTrigTerm for cosine or else for sine; the
					// matching handled flag is false only during the evaluation, and a quotient
					// that fails both returns null.
					if (StandardTrigIdentityRule.matchesTrigTerm(((Quotient) expr).getNumerator(),
							((Quotient) expr).getDenominator(), Kind.COSINUS))
					{
						StandardTrigIdentityRule.cosinusHandled = false;
					}
					else
					{
						if (!StandardTrigIdentityRule.matchesTrigTerm(((Quotient) expr).getNumerator(),
								((Quotient) expr).getDenominator(), Kind.SINUS))
						{
							finishIntegral(key);
							return result;
						}
						StandardTrigIdentityRule.sinusHandled = false;
					}

					step = evaluator.evaluateChecked((Expression) integral);

					StandardTrigIdentityRule.cosinusHandled = true;
					StandardTrigIdentityRule.sinusHandled = true;
				}
				else
				{
					step = null;
				}
			}
			// Common exit for every branch that does not return early.
			finishIntegral(key);
			if (!(step instanceof CarryDownStep))
			{
				result = step;
			}
		}
		return result;
	}

	/**
	 * Because nested calls add their own keys, inProgress stays true until the outermost
	 * integral's key is also removed.
	 */
	private static void finishIntegral(String key)
	{
		activeIntegrals.remove(key);
		inProgress = !activeIntegrals.isEmpty();
	}

	/**
	 * False without kind2; true only when containsPowerOfParity reports kind1 for parity 0 and
	 * does not report it for parity 1.
	 */
	public static boolean matchesSecantPair(Kind kind1, Kind kind2,
			Expression expr)
	{
		if (!(expr.containsKind(kind2)))
		{
			return false;
		}
		if ((expr.containsPowerOfParity(kind1, 0))
				&& (!expr.containsPowerOfParity(kind1, 1)))
		{
			return true;
		}
		return false;
	}

	public static boolean isCosineOfMultiples(Expression expr)
	{
		// Only the first variable found is used, and it must be a Variable; any sine gives false,
		// and true needs cos(v) together with cos(2·v) or cos(4·v).
		Variable v = (Variable) expr.findSubterm(Kind.VARIABLE);
		Cosine c1 = new Cosine(v);
		if(expr.containsKind(Kind.SINUS))
		{
			return false;
		}
		if (expr.containsMatchingSubterm(Kind.COSINUS, c1))
		{
			Cosine c2Var = new Cosine(
					new Product(new IntegerValue(2), v));
			if (expr.containsMatchingSubterm(Kind.COSINUS, c2Var))
			{
				return true;
			}
			Cosine c4Var = new Cosine(
					new Product(new IntegerValue(4), v));
			if (expr.containsMatchingSubterm(Kind.COSINUS, c4Var))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * The base is unwrapped before its kind is compared; a negative even exponent passes, since -2
	 * % 2 == 0.
	 */
	public static boolean isEvenPowerOf(Expression unwrap, Kind sinus)
	{
		return (unwrap.getKind() == Kind.RAISEDEXPRESSION) &&
				(((Power)unwrap).getBase().unwrap().getKind() == sinus) &&
				(((Power)unwrap).getExponent().getKind() == Kind.INTEGER) &&
				(((Power)unwrap).getExponent().intValue() % 2 == 0);
	}

	// True when the denominator is cos(..) plus or minus one
	public static boolean isCosineSumTerm(Quotient expr, Kind sum)
	{
		if (sum == Kind.SINUS)
		{
		}
		expr.findSubterm(Kind.VARIABLE).toString();
		// Needs a two-term Sum with cos(..) and the integer 1 or -1 in either order, e.g. cos(x)-1
		// or 1+cos(x); every other denominator gives false.
		if ((expr.getChild(1).getKind() == Kind.SUM)
				&& (((
						(expr.getChild(1).getChild(0).getKind() == Kind.COSINUS)
						&& (expr.getChild(1).getChild(1).getKind() == Kind.INTEGER) 
						&& (Math.abs(expr.getChild(1).getChild(1).intValue()) == 1) ))
						|| (((expr.getChild(1).getChild(1).getKind() == Kind.COSINUS)
							&& (expr.getChild(1).getChild(0).getKind() == Kind.INTEGER)
							&& (Math.abs(expr.getChild(1).getChild(0).intValue()) == 1)))))
		{
			return true;
		}
		return false;
	}

	/**
	 * True only without sine or cosine, with a tangent present, and with secant reported for
	 * parity 0 but not for parity 1.
	 */
	public static boolean isTangentOfSecant(Expression expr)
	{
		if ((expr.containsKind(Kind.SINUS))
				|| (expr.containsKind(Kind.COSINUS))
				|| (expr.containsPowerOfParity(Kind.SECANT, 1))
				|| !(expr.containsPowerOfParity(Kind.SECANT, 0))
				|| !(expr.containsKind(Kind.TANGENT)))
		{
			return false;
		}
		return true;
	}

	/**
	 * Even integer power of an unwrapped secant base, e.g. sec(x)^2.
	 */
	public static boolean isSecantPower(Expression expr)
	{
		return ((expr.getKind() == Kind.RAISEDEXPRESSION) &&
				(((Power)expr).getBase().unwrap().getKind() == Kind.SECANT) &&
				(((Power)expr).getExponent().getKind() == Kind.INTEGER) &&
				(((Power)expr).getExponent().intValue() % 2 == 0));
	}
	
	/**
	 * Same test as isSecantPower, for a cosecant base.
	 */
	public static boolean isCosecantPower(Expression expr)
	{
		return ((expr.getKind() == Kind.RAISEDEXPRESSION) &&
				(((Power)expr).getBase().unwrap().getKind() == Kind.COSECANT) &&
				(((Power)expr).getExponent().getKind() == Kind.INTEGER) &&
				(((Power)expr).getExponent().intValue() % 2 == 0));
	}
	
	/**
	 * This rule produces no expression of its own; its steps come from tryApply.
	 */
	@Override
	protected Expression computeResult()
	{
		return null;
	}

	/**
	 * Anything that is not an integral is declined with null.
	 */
	@Override
	public BaseStep tryApply(SolveContext context)
	{
		Expression expr = context.getExpression();
		if (expr.getKind() != Kind.INTEGRAL)
		{
			return null;
		}
		return applyChainRule((Integral) expr, context.getSolver());
	}

	@Override
	public StatementText describe()
	{
		StatementText str = new StatementText();
		str.appendTranslated("ChainRule", false, true);
		return str;
	}

}
