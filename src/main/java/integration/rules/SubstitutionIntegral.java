package integration.rules;

import algebra.expr.Constant;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.IntegerValue;
import algebra.expr.Integral;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Root;
import algebra.expr.Variable;
import math.trig.Cosine;
import math.trig.Sine;
import math.trig.TrigFunction;
import algebra.solver.ExpressionMatcher;
import algebra.solver.MathExpressions;
import app.base.Logger;
import app.base.StatementText;
import app.base.VariableSolver;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.solver.Solver;
import app.steps.BaseStep;
import app.steps.ChainedCompositeStep;
import app.steps.StepException;
import app.steps.StepFactory;
import algebra.steps.Substitute;
import app.rules.expand.TrigSquareIdentity;
import app.factor.rules.CombineFractions;
import mm.e.fraction.RationalizeDenominator;
import solver.trig.StandardTrigIdentityRule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Solves integrals using substitution. Reaches out recursively to {@link SubstitutionRule}
 * which computes the transformed integral.
 */
public class SubstitutionIntegral extends ChainedCompositeStep implements StepFactory {

	/** Back substitution of the last successful substitution. */
	private static Expression lastSubstitution;
	/** Whether the last successful substitution used the simplified integrand. */
	private static boolean substituted;
	/** Integrand of the last successful substitution. */
	private static Expression lastExpression;
	/** Substitution in progress for detecting loops. */
	private static Expression pendingSubstitute;
	/** Expression in progress for detecting loops. */
	private static Expression previousExpression;
	/** Last integration variable, used when traversing an expression. */
	private static Variable lastVariable;
	/** List of substeps applied during last substitution. */
	private static ArrayList<BaseStep> steps;
	/** Set while nested substitutions are two or more levels deep. */
	public static boolean suppressed = false;
	/** Back substitutions currently in use; repeating one of them is blocked. */
	public static ArrayList<Expression> substitutions = new ArrayList<>();
	/** Nesting depth of solving substituted integrals. */
	private static byte depth = 0;

	/**
	 * Initializes this composite step with the specified steps.
	 * @param integral initial integral
	 * @param substituteExpr substitution expression
	 * @param steps sequence of substeps
	 */
	public SubstitutionIntegral(Integral integral, Expression substituteExpr, BaseStep[] steps) {
		super(integral, steps);
		// Constructing a step overwrites the shared lastSubstitution.
		lastSubstitution = substituteExpr;
	}

	/**
	 * Solves the equation sub = expr for the integration variable x.
	 * @param expr expression that is set equal to the new variable
	 * @param x integration variable
	 * @param sub new variable
	 * @param evaluator {@link Evaluator}
	 * @return x expressed in terms of sub, or null if it cannot be solved
	 */
	private static Expression solveVariableFor(Expression expr, Expression x, Variable sub, Evaluator evaluator) {
		// The new variable enters the equation as a constant, so the solver treats it as a
		// parameter and isolates only x; constantToVariable turns it back into a variable
		// afterwards.
		Equation.ComparisonOperator sym = Equation.ComparisonOperator.EQ;
		Constant u = new Constant(sub.getSymbol());
		Equation eq = new Equation(u, expr, sym);
		Solver solver = new Solver(eq, null, (Variable)x);
		long start = new Date().getTime();
		Expression solution;
		if (solver.isSolvable()) {
			solution = null;
			try {
				solution = solver.getSolution();
				// Only the first equation of a disjunction is used, e.g. one branch of x =
				// ±sqrt(u).
				if (solution.getKind() == Expression.Kind.DISJUNCTION) {
					solution = solution.findSubterm(Expression.Kind.EQUATION);
				}
				// A result whose left side is not a plain variable counts as unsolved.
				if (solution != null && solution.getKind() == Expression.Kind.EQUATION && ((Equation)solution).getLeft().getKind() == Expression.Kind.VARIABLE) {
					solution = ((Equation)solution).getRight();
					solution = VariableSolver.constantToVariable(solution, sub.getSymbol());
				} else {
					solution = null;
				}
			} catch (StepException e) {
				// On failure the solution stays null, as set above.
				e.printStackTrace();
			}
		} else {
			solution = null;
		}		
		Logger.logDuration(start, " [ExpressVarByU] ", eq.toString());
		return solution;
	}

	/**
	 * Finds a substitution for the specified integrand. The children of 'current' are tried
	 * first, before or after recursing into them depending on the kind of 'current', and
	 * finally 'current' itself.
	 * @param i integral
	 * @param current current expression to check for substitution feasibility, once matched, terminates recursion.
	 * @param var integration variable
	 * @param evaluator {@link Evaluator}
	 * @param negativeFlag Flag indicating if integral is negative
	 * @param isStepsEnabled true if steps are enabled
	 * @return substitution expression or null, if none found
	 */
	public static Expression findSubstitution(Integral i, Expression current, Expression var, Evaluator evaluator, boolean negativeFlag, boolean isStepsEnabled) {
		// Loop through children for sum, difference, product, function
		Expression result = null;
		for (int j = 0; j < current.childCount(); j++) {
			Expression expression;
			// For sums, products and functions each child is tried before recursing into it, so
			// outer terms win. For powers and quotients the recursion comes first, so inner terms
			// win. 'current' itself is tried last.
			if (current.getKind() != Expression.Kind.RAISEDEXPRESSION && current.getKind() != Expression.Kind.QUOTIENT) {
				expression = current.getChild(j).deepCopy();
				// Try the child itself
				result = trySubstitution(i, var, expression, evaluator, negativeFlag, isStepsEnabled, null, null);
				if (result != null) {
					return result;
				}
			}
			// Analyse further using a recursive call
			result = findSubstitution(i, current.getChild(j), var, evaluator, negativeFlag, isStepsEnabled);
			if (result != null) {
				return result;
			}
			if (current.getKind() == Expression.Kind.RAISEDEXPRESSION || current.getKind() == Expression.Kind.QUOTIENT) {
				expression = current.getChild(j).deepCopy();		
				// Try the child itself
				result = trySubstitution(i, var, expression, evaluator, negativeFlag, isStepsEnabled, null, null);
				if (result != null) {
					return result;
				}
			}
		}
		// Test function itself
		Expression func = trySubstitution(i, var, current.deepCopy(), evaluator, negativeFlag, isStepsEnabled, null, null);
		if (func != null) {
			result = func;			
		}
		return result;

	}

	/**
	 * Tries a new substitution for the specified expression. On success the substeps are stored
	 * in the static state of this class.
	 * @param integ integral
	 * @param x integration variable
	 * @param expr1 (current) expression to check for possible substitution
	 * @param evaluator {@link Evaluator}
	 * @param negativeFlag true for negative integrals
	 * @param isStepsEnabled true if steps are enabled
	 * @param parentNode expression whose variable is used as new variable, or null
	 * @param subterm derivative term of the substitution, or null to compute it
	 * @return the substituted expression, or null if none found
	 */
	private static Expression trySubstitution(Integral integ, Expression x, 
			Expression expr1, Evaluator evaluator, boolean negativeFlag, boolean isStepsEnabled, Expression parentNode, Expression subterm) {
		Expression result = null;
		// Expression as substitution must have a variable term
		if (expr1.containsKind(Expression.Kind.VARIABLE)) {

			// Define a copy that will be substituted
			Expression integrand = integ.getIntegrand().deepCopy();

			// The candidate substitution without its sign
			Expression original = expr1.setNegative(false);	

			// Back substitution x = f(u), if one can be solved for
			Expression reverseSubstitution;

			reverseSubstitution = null;
			// Only some kinds of expressions are considered as substitution
			if(original.getKind() !=Expression.Kind.ROOT && original.getKind() !=Expression.Kind.SUM
					&& original.getKind() != Expression.Kind.RAISEDEXPRESSION
					&& original.getKind() != Expression.Kind.QUOTIENT 
					&& !(original.getKind() == Expression.Kind.PRODUCT && !original.isVariableProduct())
					&& original.getKind() != Expression.Kind.LOGARITHM
					&& !(original instanceof TrigFunction)) {
				return null;
			}

			// Avoid problem sub expressions
			if((original.getKind() == Expression.Kind.ROOT 
					&& (((Root)original).getRadicand().isVariableProduct() 
							|| ((Root)original).getRadicand().containsKind(Expression.Kind.ROOT)))
					|| original.containsVariableProduct()
					|| (original.getKind() == Expression.Kind.QUOTIENT 
					&& original.getChild(1).getKind() == Expression.Kind.SUM 
					&& original.getChild(1).containsKind(Expression.Kind.VARIABLE))) {
				return null;
			}
			// Without a parent node only unsolved expressions are candidates
			if(parentNode == null && !evaluator.isUnsolved(original.deepCopy())) {
				return null;
			}
			// At depth two only linear candidates are accepted
			if (depth == 2 && MathExpressions.polynomialDegree(original) != 1) {
				return null;
			}			
			// Skip quotients with roots in numerator and denominator
			if (original.getKind() == Expression.Kind.QUOTIENT && original.getChild(0).containsKind(Expression.Kind.ROOT) && original.getChild(1).containsKind(Expression.Kind.ROOT)) {
				return null;
			}

			// Choose a substitution symbol different from the integration variable
			char sym = ((Variable)x).getSymbol().charAt(0);
			// Only the first character of the variable's symbol is checked: x gives u, u gives v,
			// v gives w.
			Variable v = sym == 'v' ? new Variable("w") : (sym == 'u' ? new Variable("v") : new Variable("u"));
			if (parentNode != null) {
				// A parent node containing t always yields t; otherwise its first variable is
				// used.
				if (parentNode.containsMatchingSubterm(Expression.Kind.VARIABLE, new Variable("t"))) {
					v = new Variable("t");
				} else {
					v = (Variable)parentNode.findSubterm(Expression.Kind.VARIABLE);
				}				
			}
			// Expressions with a power of a sum or mixed exponents are not solved for x, and
			// reverseSubstitution stays null.
			if (!hasRootOrRaised(original)) {
				reverseSubstitution = solveVariableFor(original.deepCopy(), x, v, evaluator);
			}			
			// Avoid infinite loops and useless trivials common with symbols and powers
			if (isBlocked(pendingSubstitute, reverseSubstitution, original, previousExpression) 
					|| hasProductSum(true, original, integrand)
					|| isSumOverQuotient(original, integrand)) {
				return null;
			}

			// Replace the candidate by the new variable in the integrand
			if (original.getKind() != Expression.Kind.ROOT) {
				try {
					integrand = (new Substitute(integrand, original, v)).getResult();
				} catch (StepException ex) {
					ex.printStackTrace();
				}
			}			

			// These flags belong to other rules and are read during the simplification below. For
			// a sine candidate only the cos-squared identity is enabled, for cosine only the
			// sin-squared one. integrateBySubstitution restores the trig flags and restrictedMode,
			// but not CombineFractions.computing.
			StandardTrigIdentityRule.restrictedMode = false;
			CombineFractions.computing = false;
			if (original.getKind() == Expression.Kind.SINUS) {
				TrigSquareIdentity.cosSquaredEnabled = true;
				TrigSquareIdentity.sinSquaredEnabled = false;
			} else if (original.getKind() == Expression.Kind.COSINUS) {
				TrigSquareIdentity.cosSquaredEnabled = false;
				TrigSquareIdentity.sinSquaredEnabled = true;
			}
			Object[] solution1 = null;
			if (original.getKind() != Expression.Kind.ROOT) {
				if (subterm == null) {
					subterm = SubstitutionRule.findSubstitution(original, v);
				}

				int ruleEvaluationMode = evaluator.getMode();
				// Mode 2 builds the quotient, then mode 1 simplifies its result again; the
				// caller's mode is restored below.
				evaluator.setMode(2);
				// With steps enabled no division is done here, so solution1 stays null and the
				// else branch below requires a back substitution.
				if (subterm != null && !isStepsEnabled) {
					// Divide the substituted integrand by the derivative term and simplify it
					solution1 = evaluator.simplifyTrace(new Quotient(integrand.deepCopy(), subterm), 0);	
					if (solution1 != null) {
						evaluator.setMode(1);
						Object[] solution2 = evaluator.simplifyTrace((Expression)solution1[0], 0);
						if (solution2 != null) {
							solution1 = solution2;
						}
					} else {
						// If simplification fails, the raw quotient is still used.
						solution1 = new Expression[] {new Quotient(integrand.deepCopy(), subterm)};
					}
				}
				evaluator.setMode(ruleEvaluationMode);			
			}			
			StandardTrigIdentityRule.restrictedMode = true;
			Expression expr3;
			Integral i2 = null;
			boolean substitutionFlag;
			if (solution1 != null) {
				expr3 = (Expression)solution1[0];
				// Re-substitute the candidate with the new variable
				try {
					Substitute sb = new Substitute(expr3, original.deepCopy(), v);
					if (sb != null) {
						expr3 = sb.getResult();
					}					
				} catch (StepException ex) {
				}
				// The integration variable must not remain unless it can be expressed by the new one
				if (expr3.containsMatchingSubterm(Expression.Kind.VARIABLE, x) && reverseSubstitution == null) {
					return null;
				}
				if (reverseSubstitution != null) {
					// The back substitution is pushed before the nested integration so that nested
					// attempts cannot repeat it. It is removed again on success, and on the early
					// returns below it stays until integrateBySubstitution trims the list to its
					// saved size.
					substitutions.add(reverseSubstitution);
					try {
						expr3 = (new Substitute(expr3, x, reverseSubstitution)).getResult();
					} catch (StepException ex) {
						ex.printStackTrace();
					}
				}
				substitutionFlag = true;
				i2 = (Integral)SubstitutionRule.integrate(
						expr3, 
						(Integral)(new Integral((Variable)x, integrand, integ.getLowerBound(), integ.getUpperBound())).setNegative(negativeFlag),
						original, reverseSubstitution, true);
				if (isRootQuotientOfVariable(expr3)) {
					return null;
				}
				integrand = expr3;
			} else {
				// Without a simplified integrand, a back substitution is required
				if (reverseSubstitution == null) {
					return null;
				}
				substitutionFlag = false;
				i2 = (Integral)SubstitutionRule.integrate(
						integrand, 
						(Integral)(new Integral((Variable)x, integrand, integ.getLowerBound(), integ.getUpperBound())).setNegative(negativeFlag),
						original, reverseSubstitution, false);
				if (i2 == null) {
					return null;
				}
				substitutions.add(reverseSubstitution);
			}
			if (reverseSubstitution != null) {
				// pendingSubstitute and previousExpression are set before the nested solve so that
				// nested trySubstitution calls see them in isBlocked; the outer previous candidate
				// is kept in 'old' and put back afterwards.
				pendingSubstitute = reverseSubstitution.deepCopy();
			}
			Expression old = null;
			if (previousExpression != null) {
				old = previousExpression.deepCopy(); // restore later
			}
			previousExpression = original.deepCopy();
			if (Logger.traceEnabled) {
				System.out.print(Logger.currentTimestamp() + " ");
				System.out.printf("%-10s %-20s %-20s %-20s %-20s %n", "\tDis=" + depth, "oldEl= "+old, "newEl= " + original, "newSub= " + reverseSubstitution, i2);
			}
			
			steps = new ArrayList<>();
			BaseStep subStep = new SubstitutionRule(integ, reverseSubstitution, original.deepCopy(), integrand.deepCopy(), substitutionFlag);
			try {
				// The rule's result replaces the integral computed above; if it throws, the
				// earlier value is kept.
				i2 = (Integral)subStep.getResult();				
			} catch (StepException ex) {
			}
			boolean success = true;
			if (isStepsEnabled) {
				int ruleEvaluationMode = evaluator.getMode();
				evaluator.setMode(1);
				// Simplify the integrand of the substituted integral with steps
				Object[] complexIntegral = evaluator.simplifyTrace(i2.getIntegrand(), 0);	
				evaluator.setMode(ruleEvaluationMode);				
				BaseStep step1 = null;
				if (complexIntegral != null) {
					Integral integ2 = new Integral(i2.getVariable(), ((Expression)complexIntegral[0]).deepCopy(), i2.getLowerBound(), i2.getUpperBound());
					step1 = DistributeFractionsOfIntegralOp.distribute(integ2, evaluator);
				} else {
					step1 = DistributeFractionsOfIntegralOp.distribute(i2, evaluator);
				}
				if (step1 != null) {
					ArrayList<BaseStep> steps2 = new ArrayList<>();
					if (complexIntegral != null) {
						steps2.addAll((Collection<BaseStep>)complexIntegral[1]);
					}
					steps2.add(step1);
					try {
						Object[] solution2 = evaluator.simplifyTrace(step1.getResult(), 0);	
						if (solution2 != null) {
							steps2.addAll((Collection<BaseStep>)solution2[1]);
						}
						steps = steps2;
					} catch (StepException ex) {
					}
				} else {
					// Without a distributable integral the attempt fails even if simplification
					// succeeded.
					success= false;
				}
			} else {
				success= applySteps(evaluator, i2);
			}
			pendingSubstitute = null;
			previousExpression = null;
			if (old != null) {
				previousExpression = old; // restore
			}
			if (!success) {
				return null;
			}
			// The substitution step always comes first, so steps is never empty after a success.
			steps.add(0, subStep);
			// After a success previousExpression is cleared even if it was just restored, so the
			// restore only matters when the attempt fails.
			previousExpression = null;
			lastSubstitution = reverseSubstitution;
			lastExpression = integrand;
			if (reverseSubstitution != null) {
				substitutions.remove(reverseSubstitution);
			}
			substituted = substitutionFlag;
			result = original;
		}
		return result;
	}

	/**
	 * Tests whether a candidate substitution should be skipped to avoid loops: it matches
	 * patterns of the previous candidate, repeats the pending substitution or repeats a
	 * back substitution in use.
	 * @param pending pending substitution
	 * @param reverseSubstitution new back substitution to test
	 * @param original candidate substitution
	 * @param old previous candidate substitution
	 * @return true if substitution is unwanted.
	 */
	private static boolean isBlocked(Expression pending, Expression reverseSubstitution, Expression original, Expression old) {
		boolean result = false;
		// The first two branches compare the candidate with the previous candidate. A root
		// candidate is blocked after a non-sum candidate that had a root of a non-variable term or
		// a power with a variable base. A candidate with a non-fractional exponent is blocked
		// after a candidate that also had a power, when that power's exponent was not a fraction
		// or its root's radicand was not a power.
		if (previousExpression != null && original.containsKind(Expression.Kind.ROOT) 
				&& old.getKind() != Expression.Kind.SUM
				&& ((old.containsKind(Expression.Kind.ROOT) && old.findSubterm(Expression.Kind.ROOT).getChild(0).unwrap().getKind() != Expression.Kind.VARIABLE)
						|| (old.containsKind(Expression.Kind.RAISEDEXPRESSION) && ((Power)previousExpression.findSubterm(Expression.Kind.RAISEDEXPRESSION)).getBase().containsKind(Expression.Kind.VARIABLE)))) {
			result = true;
		} else if (previousExpression != null && original.findSubterm(Expression.Kind.RAISEDEXPRESSION) != null 
				&& ((Power)original.findSubterm(Expression.Kind.RAISEDEXPRESSION)).getExponent().getKind() != Expression.Kind.QUOTIENT
				&& old.findSubterm(Expression.Kind.RAISEDEXPRESSION) != null
				&& (((Power)old.findSubterm(Expression.Kind.RAISEDEXPRESSION)).getExponent().getKind() != Expression.Kind.QUOTIENT || (old.containsKind(Expression.Kind.ROOT) && ((Root)old.findSubterm(Expression.Kind.ROOT)).getRadicand().getKind() != Expression.Kind.RAISEDEXPRESSION))) {
			result = true;
		} else if (pending != null && ExpressionMatcher.isEquivalent(original, pending)) {
			result = true;
		} else if (reverseSubstitution != null) {
			for (int i = 0; i < substitutions.size(); i++) {
				if (ExpressionMatcher.isEquivalent(substitutions.get(i), reverseSubstitution)) {
					return true;
				}
			}
			// Sums with the same child count are compared child by child, skipping plain
			// variables. The new back substitution is blocked only when every other child has the
			// same structure as the pending one but the opposite sign, e.g. u - 1 against a
			// pending u + 1.
			if (pending != null && reverseSubstitution.getKind() == Expression.Kind.SUM && pending.getKind() == Expression.Kind.SUM && reverseSubstitution.childCount() == pending.childCount()) {
				for (int i = 0; i < reverseSubstitution.childCount(); i++) {
					if (reverseSubstitution.getChild(i).getKind() == Expression.Kind.VARIABLE) {
						continue;
					}
					if (!ExpressionMatcher.isSameStructure(reverseSubstitution.getChild(i).deepCopy().setNegative(false), pending.getChild(i).deepCopy().setNegative(false))
							|| reverseSubstitution.getChild(i).isNegative() == pending.getChild(i).isNegative()) {
						// One child with a different structure or the same sign makes the sum
						// acceptable; result is still false at this point.
						return result;
					}
				}
				return true;
			}
		}
		return result;
	}

	/**
	 * Integrates the specified integral by substitution.
	 * @param integral integral to solve
	 * @param evaluator {@link Evaluator}
	 * @param isStepsEnabled true if steps are enabled
	 * @param substitution substitution to try, or null to search one
	 * @param parentNode expression whose variable is used as new variable, or null
	 * @param subterm derivative term of the substitution, or null
	 * @return step solving the integral, or null
	 */
	public static BaseStep integrateBySubstitution(Integral integral, Evaluator evaluator, boolean isStepsEnabled, 
		Expression substitution, Expression parentNode, Expression subterm) {
		BaseStep step = null;
		
		// Set by applySteps while two or more nested substitutions are active.
		if (suppressed) {
			return null;
		}
		// For rational expressions, other rules should be attempted first
		if (integral.getIntegrand().getKind() == Expression.Kind.QUOTIENT 
				&& MathExpressions.isVariableOrPower(integral.getIntegrand().getChild(1))) {
			BaseStep simplified = DistributeFractionsOfIntegralOp.distribute(integral, evaluator);
			if (simplified != null) {
				return null;
			}
		}
		// Do not try substitution for these trigonometric integrands
		if (isTrigonometric(integral.getIntegrand())) {
			return null;
		}
		// Substitutions added by this call, including ones left by failed attempts, are removed
		// below by truncating to this size.
		int stackSize = substitutions.size();
		boolean disabled = RationalizeDenominator.disabled;
		// Rationalizing denominators would rewrite candidates during the search; the previous
		// setting is restored below.
		RationalizeDenominator.disabled = true;
		boolean restricted = StandardTrigIdentityRule.restrictedMode;
		StandardTrigIdentityRule.restrictedMode = true;
		boolean trigActive = TrigSquareIdentity.sinSquaredEnabled;
		boolean trigActive2 = TrigSquareIdentity.cosSquaredEnabled;
		Expression solution = null;
		// Strip factors
		Expression integrandCopy = integral.getIntegrand().deepCopy().unwrap();
		Expression x = integral.getVariable().deepCopy();
		long start = new Date().getTime();
		if (substitution != null) {
			solution = trySubstitution(integral, x, substitution, evaluator, integral.isNegative(), isStepsEnabled, parentNode, subterm);
		} else {
			solution = findSubstitution(integral, integrandCopy, x, evaluator, integral.isNegative(), isStepsEnabled);
		}
		Logger.logDuration(start, SubstitutionIntegral.class.getSimpleName(), integral.toString());
		SubstitutionIntegral integStep = null;
		if (solution != null) {
			ArrayList<BaseStep> cSteps = new ArrayList<>();
			boolean success = false;
			try {
				Variable v;
				// The new variable comes from the back substitution, or from the integrand when
				// none was solved.
				if (lastSubstitution != null) {
					v = (Variable)lastSubstitution.findSubterm(Expression.Kind.VARIABLE);
				} else {
					v = (Variable)lastExpression.findSubterm(Expression.Kind.VARIABLE);
				}
				cSteps.addAll(steps);
				Expression last = cSteps.get(cSteps.size()-1).getResult();
				if (last.containsKind(Expression.Kind.INTEGRAL)) {
					success = true;
				} else if (last.containsMatchingSubterm(Expression.Kind.VARIABLE, v)) {
					// Substitute back the original expression for the new variable
					cSteps.add(new Substitute(last, v, integral.findMatchingSubterm(solution.getKind(), solution).deepCopy().setNegative(false)));
				}
			} catch (StepException ex) {
				success = true;			
				ex.printStackTrace();
			}
			// No step while the result still contains an integral
			integStep = success ? null : new SubstitutionIntegral(integral, lastSubstitution, cSteps.toArray(new BaseStep[0]));
			// A later substitution in the same variable clears the loop state and restores the
			// flags before the common restore below.
			if (lastVariable == null) {
				lastVariable = (Variable)solution.findSubterm(Expression.Kind.VARIABLE);
			} else {
				// Same variable as before: clear loop detection state and restore flags
				if (lastVariable.getSymbol().equals(((Variable)solution.findSubterm(Expression.Kind.VARIABLE)).getSymbol())) {
					previousExpression = null;
					pendingSubstitute = null;
					StandardTrigIdentityRule.restrictedMode = restricted;
					TrigSquareIdentity.sinSquaredEnabled = trigActive;
					TrigSquareIdentity.cosSquaredEnabled = trigActive2;
					RationalizeDenominator.disabled = disabled;				
				}
			}
		}		
		// For a power with a constant base, e.g. 2^x, integration by parts is tried first; the
		// substitution step is the fallback.
		if (solution != null && solution.getKind() == Expression.Kind.RAISEDEXPRESSION && !((Power)solution).getBase().containsKind(Expression.Kind.VARIABLE)) {		
			step = IntegrationByParts.integrateByParts(integral, evaluator);
		}
		if (step == null) {
			step = integStep;
		}
		RationalizeDenominator.disabled = disabled;
		// Restore previous factor settings
		StandardTrigIdentityRule.restrictedMode = restricted;
		TrigSquareIdentity.sinSquaredEnabled = trigActive;
		TrigSquareIdentity.cosSquaredEnabled = trigActive2;
		// Revert all added substitutions
		while (substitutions.size() > stackSize) {
			substitutions.remove(stackSize);
		}
		// Only the outermost call clears the shared static state.
		if (depth == 0) {
			reset();
		}		
		// The sum-of-roots rule is a fallback at the top level, inside a square substitution at
		// depth 1, or after a power candidate.
		if (step == null && (depth == 0 || (depth == 1 && SquareSubstitutionOp.inProgress) || (previousExpression != null && previousExpression.getKind() == Expression.Kind.RAISEDEXPRESSION))) {
			BaseStep step2 = SumRootRule.solve(integral, evaluator);
			if (step2 != null) {
				return step2;
			}
		}
		return step;
	}

	/**
	 * Solves the specified integral and stores its steps instead of returning them.
	 * @param evaluator {@link Evaluator}
	 * @param integral integral expression to solve
	 * @return true if solution is found
	 */
	public static boolean applySteps(Evaluator evaluator, Integral integral) {
		boolean success = false;
		if (integral != null) {
			// Entering with depth already at 2 sets suppressed, so nested substitutions stop at
			// the third level: depth goes 0→1→2, the next call raises it to 3 and
			// integrateBySubstitution then returns null right away.
			if (depth >= 2) {
				suppressed = true;
			}
			depth++;
			ArrayList<BaseStep> solution = integral.solve(evaluator);
			if (solution != null) {
				// steps is shared with nested substitutions, which may have replaced or refilled
				// it during integral.solve; more than one entry is discarded before the nested
				// solution is appended.
				if (steps.size() > 1) {
					steps.clear();
				}
				steps.addAll(solution);
			}
			// depth never goes below zero.
			if (depth > 0) {
				depth--;
			}			
			if (depth < 2) {
				suppressed = false;
			}
			if (solution != null) {
				success = true;
			}
		}
		// Integral result is saved into 'steps' instead of returned.
		return success;
	}

	/**
	 * Tests if the integrand contains sine or cosine of both x and 2x, or of only one of them
	 * together with sine or cosine of 4x. An integrand without a variable also gives true.
	 * @param integrand expression to test
	 * @return true if substitution should not be tried
	 */
	public static boolean isTrigonometric(Expression integrand) {
		// Only the first variable found is checked, and only the exact forms 2·x and 4·x match.
		// Example: sin(x) with cos(2x) gives true; sin(2x) alone gives true only if sin(4x) or
		// cos(4x) is also present.
		Variable var = (Variable)integrand.findSubterm(Expression.Kind.VARIABLE);
		if (var == null) {
			return true;
		}
		boolean result = false;
		boolean sinFound = integrand.containsMatchingSubterm(Expression.Kind.SINUS, new Sine(var));
		if (!sinFound) {
			sinFound = integrand.containsMatchingSubterm(Expression.Kind.COSINUS, new Cosine(var));
		}
		boolean doubleAngleFound = integrand.containsMatchingSubterm(Expression.Kind.SINUS, new Sine(new Product(new IntegerValue(2), var)));
		if (!doubleAngleFound) {
			doubleAngleFound = integrand.containsMatchingSubterm(Expression.Kind.COSINUS, new Cosine(new Product(new IntegerValue(2), var)));
		}
		if (sinFound && doubleAngleFound) {
			result = true;
		} else if (!sinFound && !doubleAngleFound) {
			result = false;
		} else {
			boolean quadAngleFound = integrand.containsMatchingSubterm(Expression.Kind.SINUS, new Sine(new Product(new IntegerValue(4), var)));
			if (!quadAngleFound) {
				quadAngleFound = integrand.containsMatchingSubterm(Expression.Kind.COSINUS, new Cosine(new Product(new IntegerValue(4), var)));
			}
			result = quadAngleFound;
		}
		return result;		
	}

	/**
	 * Parses recursively through expression tree and tests if one of following conditions is true:
	 * <ol>
	 * 	<li>a term is a power of a variable term whose exponent differs from the given one</li>
	 * 	<li>a term is a root of a variable term whose reciprocal index differs from the given one</li>
	 * 	<li>a term is a plain variable</li>
	 * </ol>
	 * @param sub sub expression for substitution
	 * @param multinomial expression to test
	 * @return true if integrand has an unsafe term.
	 */
	public static boolean containsUnsafeTerm(Expression sub, Expression multinomial) {
		boolean result = false;
		for (int i = 0; i < multinomial.childCount(); i++) {
			// The exponent must equal sub; e.g. with sub 1/2, x^(3/2) is unsafe and x^(1/2) is
			// not.
			if (multinomial.getChild(i).getKind() == Expression.Kind.RAISEDEXPRESSION 
					&& ((Power)multinomial.getChild(i)).getBase().containsKind(Expression.Kind.VARIABLE)) {
				if (!ExpressionMatcher.isEquivalent(((Power)multinomial.getChild(i)).getExponent(), sub)) {
					return true;
				}
			} else if (multinomial.getChild(i).getKind() == Expression.Kind.ROOT 
					&& ((Root)multinomial.getChild(i)).getRadicand().containsKind(Expression.Kind.VARIABLE)) {
				// A root counts by its reciprocal index, so a square root matches sub 1/2.
				if (!ExpressionMatcher.isEquivalent(new Quotient(new IntegerValue(1), ((Root)multinomial.getChild(i)).getIndex()), sub)) {
					return true;
				}
			} else if (multinomial.getChild(i).getKind() == Expression.Kind.VARIABLE) {
				return true;
			} else {
				if (containsUnsafeTerm(sub, multinomial.getChild(i))) {
					return true;
				}
			}
		}
		return result;
	}

	/**
	 * Tests if integrand has a <i>product of sums</i> expression not eligible for integration.
	 * @param onceFlag flag that indicates initial analysis of product
	 * @param i expression must be {@link Expression.Kind#PRODUCT}
	 * @param integrand children are analysed for {@link Expression.Kind#SUM}
	 * @return true if sum product found
	 */
	private static boolean hasProductSum(boolean onceFlag, Expression i, Expression integrand) {
		boolean result = false;
		// Only product candidates are checked. Any node of the integrand that has a sum child and
		// contains a product gives true.
		if (onceFlag && i.getKind() == Expression.Kind.PRODUCT) {
			for (int j = 0; j < integrand.childCount(); j++) {
				if (integrand.getChild(j).getKind() == Expression.Kind.SUM && integrand.containsKind(Expression.Kind.PRODUCT)) {
					return true;
				}
				if (hasProductSum(onceFlag, i, integrand.getChild(j))) {
					return true;
				}
			}
		}
		return result;
	}

	/**
	 * Recursively checks if expression has a {@link Root} or {@link Power} that makes it
	 * unsuitable for solving the back substitution.
	 * @param expr expression to test
	 * @return true if expression contains such a root or power
	 */
	private static boolean hasRootOrRaised(Expression expr) {
		boolean result = false;
		if (expr.containsVariableProduct()) {
			return true;
		}
		if (expr.getKind() == Expression.Kind.ROOT) {
			result = hasRootOrRaised(((Root)expr).getRadicand());
		} else if (expr.getKind() == Expression.Kind.RAISEDEXPRESSION) {
			// A power of a sum, e.g. (x+1)^2, is always unsuitable.
			if (((Power)expr).getBase().unwrap().getKind() == Expression.Kind.SUM) {
				result = true;
			} else {
				result = hasRootOrRaised(((Power)expr).getBase());
			}
		} else {
			// The first power's exponent, or else the first root's reciprocal index, becomes the
			// reference that all other terms must match.
			Expression sub = expr.findSubterm(Expression.Kind.RAISEDEXPRESSION);
			if (sub != null) {
				sub = ((Power)sub).getExponent();
			} else {
				sub = expr.findSubterm(Expression.Kind.ROOT);
				if (sub != null) {
					sub = new Quotient(new IntegerValue(1), ((Root)sub).getIndex());
				}
			}
			if (sub == null) {
				result = false;
			} else {
				result = containsUnsafeTerm(sub, expr);			
			}
		}
		return result;
	}

	/**
	 * Tests if the candidate is a sum and the integrand is a quotient whose denominator
	 * contains the variable but not the candidate sum.
	 * @param i1 candidate substitution
	 * @param i2 integrand
	 * @return true if the candidate should be skipped
	 */
	private static boolean isSumOverQuotient(Expression i1, Expression i2) {
		// Example: candidate x+1 with integrand x/(x^2+1) is skipped.
		if (i1.getKind() == Expression.Kind.SUM && i2.getKind() == Expression.Kind.QUOTIENT 
				&& ((Quotient)i2).getDenominator().containsKind(Expression.Kind.VARIABLE)
				&& !((Quotient)i2).getDenominator().containsMatchingSubterm(Expression.Kind.SUM, i1)) {

			return true;
		}
		return false;
	}

	/**
	 * Tests if expression is a quotient whose denominator contains a root of a variable term.
	 * @param expr expression to check
	 * @return true if expression has such a root in its denominator
	 */
	private static boolean isRootQuotientOfVariable(Expression expr) {
		if (expr.getKind() == Expression.Kind.QUOTIENT) {
			Root subterm = (Root)((Quotient)expr).getDenominator().findSubterm(Expression.Kind.ROOT);
			if (subterm != null && subterm.containsKind(Expression.Kind.VARIABLE)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Resets settings to their defaults.
	 */
	public static void reset() {
		lastSubstitution = null;
		lastExpression = null;
		suppressed = false;
		depth = 0;
		pendingSubstitute = null;
		previousExpression = null;
		substitutions.clear();
		steps = null;
		lastVariable = null;				
	}

	@Override
	public BaseStep tryApply(SolveContext ctx) {
		Expression expr = ctx.getExpression();
		if(expr.getKind() == Expression.Kind.INTEGRAL) {
			// Steps are disabled and no substitution or derivative term is preset.
			return integrateBySubstitution((Integral)expr, ctx.getSolver(), false, null, null, null);
		}
		return null;
	}

	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		text.appendTranslated("Solve integral by substitution.", false, false);
		return text;
	}
}
