/*
 * Decides whether a limit can be resolved by l'Hospital's rule and builds the rewritten limit. The
 * static create unwraps one layer of parentheses and accepts a quotient whose numerator and
 * denominator limits are both 0 or both infinite, or a product in which one factor tends to 0 and
 * another to infinity. It finds those limits with LimitRule.rewriteUntilStable and then
 * substitutes the limit value. The static flags inProgress, disabled and depth are shared by all
 * calls and keep the rule from re-entering itself without bound. computeResult then builds the
 * limit of a quotient of derivatives, and describe renders the rule using the static replacement.
 */
package app.calc.rules;

import algebra.expr.Constant;
import algebra.expr.Derivative;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Infinity;
import algebra.expr.IntegerValue;
import algebra.expr.Limit;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Variable;
import algebra.solver.MathExpressions;
import algebra.steps.Substitute;
import app.base.StatementText;
import app.rules.expand.FractionalExponentElimination;
import app.rules.expand.ExponentMove;
import app.rules.expand.LogPower;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.CarryDownStep;
import app.steps.ExpressionStep;
import app.steps.StepException;
import app.steps.StepFactory;

/**
 * a solver rule that determines a limit using l'Hospital's rule:
 * if the limit is of the form f(x)/g(x) and
 * f and g both approach 0, or both approach infinity, as x approaches c,
 * then the limit equals the limit of f'(x)/g'(x) as x approaches c.
 * A product of a factor approaching 0 and a factor approaching infinity is rewritten as such a quotient.
 */
public class LHospitalRule extends ExpressionStep implements StepFactory {

	/**
	 * Deep copy of the source limit that computeResult reads, so the setChild call made there
	 * edits this copy and not the source expression.
	 */
	private Limit limitExpr;
	/**
	 * Evaluator used by computeResult to find the limit of each product factor.
	 */
	private Evaluator context;

	public LHospitalRule() {
	}

	/**
	 * private constructor, use create() as factory method
	 *
	 * @param source
	 */
	private LHospitalRule(Limit source, Evaluator context) {
		super(source);
		this.context = context;
		limitExpr = (Limit) source.deepCopy();
	}

	/**
	 * Zero or infinity shown as the common limit in describe. It is static, so it holds the value
	 * set by whichever create call last passed the quotient check.
	 */
	private static Expression replacement;
	/**
	 * True while create is evaluating sub-limits. A nested create that sees it returns null, so
	 * the numerator and denominator limits are not found by applying this rule again inside
	 * itself.
	 */
	public static boolean inProgress = false;
	/**
	 * When true, create returns null at once. hasRecursiveLimit sets it at the fourth nested trial
	 * and clears it after the trial.
	 */
	public static boolean disabled = false;

	/**
	 * Nesting counter for hasRecursiveLimit. Once it passes 4 the power test is skipped, and it is
	 * reset to 0 whenever a trial ends.
	 */
	public static short depth = 0;

	boolean checking = false;

	/**
	 * create a LHopital rule
	 *
	 * @param source the source expression
	 * @param s      the solver to use
	 */
	public static LHospitalRule create(Limit source, Evaluator s) {
		if (disabled) return null;
		try {
			Expression expr = source.getExpression().deepCopy();

			// Without a variable there is no f(x) or g(x) to differentiate.
			if (!expr.containsKind(Kind.VARIABLE))
				return null;

			if (MathExpressions.hasRootSumOrProduct(expr)) return null;

			// handle parentheses
			if (expr.getKind() == Kind.PARENTHESES)
				expr = expr.getChild(0);

			if (!((expr.getKind() == Kind.QUOTIENT) || (expr.getKind() == Kind.PRODUCT)))
				return null;

			// skip nested applications and expressions that already contain derivatives
			if (inProgress || expr.containsKind(Kind.DIFFERENTATION)) return null;

			// Set before any sub-limit is evaluated. Every return below, including the
			// StackOverflowError handler, sets it back to false.
			inProgress = true;
			if (expr.getKind() == Kind.QUOTIENT) {
				Quotient quot = (Quotient) expr.deepCopy();
				Expression numExpr = quot.getNumerator();
				Expression denomExpr = quot.getDenominator();

				// fx and gx are the same objects as numExpr and denomExpr. They stand in for a
				// sub-limit that rewriteUntilStable cannot find.
				Expression fx = quot.getNumerator();
				Expression gx = quot.getDenominator();

				// bail if numerator and denominator are both powers with variable base and variable exponent
				if (numExpr.getKind() == Kind.RAISEDEXPRESSION && numExpr.getChild(0).containsKind(Kind.VARIABLE) &&
						numExpr.getChild(1).containsKind(Kind.VARIABLE) && denomExpr.getKind() == Kind.RAISEDEXPRESSION &&
						denomExpr.getChild(0).containsKind(Kind.VARIABLE) && denomExpr.getChild(1).containsKind(Kind.VARIABLE)) {
					inProgress = false;
					return null;
				}

				//determine limit of numerator f(a)
				Expression limitNum = LimitRule.rewriteUntilStable((Limit) source.deepCopy(),
						new Limit(source.getVariable(), source.getLimitValue().deepCopy(), numExpr.deepCopy()), s, LHospitalRule.class.toString(), false);

				// When rewriteUntilStable returns null, the numerator itself is used, and the
				// substitution below turns it into its value at the limit point.
				if (limitNum == null) limitNum = fx;

				//determine limit of denominator g(a)=b
				Expression limitDenom = LimitRule.rewriteUntilStable((Limit) source.deepCopy(),
						new Limit(source.getVariable(), source.getLimitValue().deepCopy(), denomExpr.deepCopy()), s, LHospitalRule.class.toString(), false);
				if (limitDenom == null)
					limitDenom = gx;

				// Any variable left in a sub-limit is replaced by the limit value, so that
				// floatValue below reads a number.
				if (limitDenom.containsKind(Kind.VARIABLE))
					limitDenom = new Substitute(limitDenom, source.getVariable(), source.getLimitValue()).computeResult();
				if (limitNum.containsKind(Kind.VARIABLE))
					limitNum = new Substitute(limitNum, source.getVariable(), source.getLimitValue()).computeResult();

				//determine if g(b) is constant
				if (!InternalSubstitutionsRule.applied && isConstantLimit(source.getLimitValue(), source.getVariable(), denomExpr, s) &&
						!isConstantLimit(source.getLimitValue(), source.getVariable(), numExpr, s)) {
					// Reached when InternalSubstitutionsRule has not run, and the denominator's
					// derivative tends to 0 while the numerator's does not. isConstantLimit is
					// true only when the derivative's limit evaluates to the number 0.
					inProgress = false;
					return null;
				}

				//determine whether numerator and denominator both approach 0 or both approach infinity as x approaches a
				if ((limitNum.floatValue() == 0 && limitDenom.floatValue() == 0) ||
						(Float.isInfinite(limitNum.floatValue()) && (Float.isInfinite(limitDenom.floatValue())))) {

					// Here both sides are 0 or both are infinite. For example, with sin x / x as
					// x→0, if both sub-limits evaluate to 0, replacement becomes 0 and a rule is
					// returned.
					if (limitNum.floatValue() == 0) {
						replacement = new IntegerValue(0);
					} else
						replacement = new Infinity();

					// inProgress is cleared before hasRecursiveLimit runs, because that call
					// evaluates another limit that may itself use this rule.
					inProgress = false;
					// bail out on recursive power expressions
					return hasRecursiveLimit(expr, source.getLimitValue(), s) ? null : new LHospitalRule(source, s);
				}

			} else if (expr.getKind() == Kind.PRODUCT) {

				// A product qualifies when one factor's limit is the number 0 and another factor's
				// limit is infinite. Each factor's limit is found in the same way as in the
				// quotient case.
				Product product = (Product) expr;

				boolean normalFound = false;
				boolean infinityFound = false;

				for (int i = 0; i < product.childCount(); i++) {
					Expression factor = product.getChild(i);
					Expression factorLimit = LimitRule.rewriteUntilStable((Limit) source.deepCopy(),
							new Limit(source.getVariable(), source.getLimitValue(), factor), s, LHospitalRule.class.toString(), false);
					if (factorLimit == null)
						factorLimit = factor;

					if (factorLimit.containsKind(Kind.VARIABLE))
						factorLimit = new Substitute(factorLimit, source.getVariable(), source.getLimitValue()).computeResult();

					// A factor counts only when its limit is a number. A non-numeric limit changes
					// neither flag.
					if (factorLimit.isNumber() && factorLimit.floatValue() == 0)
						normalFound = true;
					else if (factorLimit.isNumber() && Float.isInfinite(factorLimit.floatValue()))
						infinityFound = true;
				}

				if (normalFound && infinityFound) {
					inProgress = false;
					return hasRecursiveLimit(expr, source.getLimitValue(), s) ? null : new LHospitalRule(source, s);
				}
			}
			inProgress = false;
			return null;
		} catch (java.lang.StackOverflowError e) {
			inProgress = false;
			return null;
		}
	}


	/**
	 * determines if a limit is constant
	 *
	 * @param limit    the limit
	 * @param variable the limit variable
	 * @param expr     the expression
	 * @param solver   solver
	 */
	private static boolean isConstantLimit(Expression limit, Variable variable, Expression expr, Evaluator solver) {
		// Differentiates expr and keeps evaluating until the solver returns null or a
		// CarryDownStep, then does the same for the limit of that derivative. The result is true
		// only if the final expression is the number 0. A StepException at any stage gives false.
		Derivative derivative = new Derivative(variable, expr);
		BaseStep step = solver.evaluateChecked(derivative);
		try {
			// expr starts as the unevaluated derivative. If the first step is already null or a
			// CarryDownStep, the derivative itself is then used.
			expr = derivative;
			while (step != null && !(step instanceof CarryDownStep)) {
				expr = step.getResult();
				step = solver.evaluateChecked(expr);
			}
			if (expr != null) {
				expr = new Limit(variable, limit, expr);
				step = solver.evaluateChecked(expr);
				while (step != null && !(step instanceof CarryDownStep)) {
					expr = step.getResult();
					step = solver.evaluateChecked(expr);
				}
				if (expr != null && expr.isNumber() && expr.floatValue() == 0) {
					// Both exits set the static disabled flags of FractionalExponentElimination,
					// ExponentMove and LogPower to false.
					FractionalExponentElimination.disabled = false;
					ExponentMove.disabled = false;
					LogPower.disabled = false;
					return true;
				}
			}
		} catch (StepException e) {
		}

		FractionalExponentElimination.disabled = false;
		ExponentMove.disabled = false;
		LogPower.disabled = false;
		return false;
	}

	/**
	 * Tests the power that findSubterm returns. A power is probed only when its base is
	 * variable-free and its exponent contains a variable, as in 2^x. The probe builds this rule's
	 * result on expr and tries to rewrite it; a non-null limit gives false, while null or an
	 * exception gives true. No power, any other power, or depth above 4 gives false.
	 */
	public static boolean hasRecursiveLimit(Expression expr, Expression limitValue, Evaluator s) {
		Power power = (Power) expr.findSubterm(Kind.RAISEDEXPRESSION);
		boolean recursivePowerExpr;
		if (depth > 4 || power == null || (power.getBase().containsKind(Kind.VARIABLE)) || !power.getExponent().containsKind(Kind.VARIABLE))
			recursivePowerExpr = false;
		else {
			// depth counts nested probes. At the fourth probe disabled makes create refuse, so the
			// probe's own evaluation opens no further levels.
			depth++;
			if (depth == 4)
				disabled = true;
			try {
				// The variable of the probe limit is the variable subterm found in expr, not the
				// source limit's variable.
				LHospitalRule lh = new LHospitalRule(new Limit((Variable) expr.findSubterm(Kind.VARIABLE), limitValue, expr), s);
				Expression limit = LimitRule.rewriteUntilStable(null, (Limit) lh.getResult(), s, LHospitalRule.class.toString(), false);
				// disabled is cleared on both the success and the exception path, and depth is
				// reset afterwards, so later create calls are not blocked.
				disabled = false;
				if (limit != null) {
					depth = 0;
					return false;
				}


			} catch (Exception e) {
				disabled = false;
			}
			depth = 0;
			recursivePowerExpr = true;
		}
		return recursivePowerExpr;
	}

	@Override
	protected Expression computeResult() {
		Expression expr = limitExpr.getExpression();

		Limit result;
		// handle brackets
		if (expr.getKind() == Kind.PARENTHESES)
			expr = expr.getChild(0);

		// For example, sin x / x as x→0 becomes the limit of (d sin x/dx)/(dx/dx) at the same
		// point. The quotient's negative flag is carried onto the new quotient.
		if (expr.getKind() == Kind.QUOTIENT) {

			//lHopital's rule limit
			Variable var = ExpressionStep.findVariable(limitExpr);

			Quotient quotient = (Quotient) expr;
			Expression numerator = quotient.getNumerator();
			Expression denominator = quotient.getDenominator();

			//take derivative of numerator and denominator
			result = new Limit(limitExpr.getVariable(), limitExpr.getLimitValue(),
					(new Quotient(new Derivative(var, numerator), new Derivative(var, denominator))).setNegative(quotient.isNegative()));

		} else if (expr.getKind() == Kind.PRODUCT) {

			Product product = (Product) expr;
			Expression factor = null;

			boolean normalFound = false;
			boolean infinityFound = false;

			// The first zero-limit factor is moved out as factor and replaced by 1, turning 0·∞ into
			// ∞/(1/0). Example: for x·ln x, factor = x and product = 1·ln x. The result is lim
			// d(1·ln x)/d(1/x).
			for (int i = 0; i < product.childCount(); i++) {

				// Each factor's limit is found on a copy, because the product itself is edited
				// below.
				Expression child = product.getChild(i).deepCopy();
				Expression factorLimit = LimitRule.rewriteUntilStable(null, new Limit(limitExpr.getVariable(), limitExpr.getLimitValue(), child), context, LHospitalRule.class.toString(), false);
				if (factorLimit == null)
					factorLimit = child;

				if (factorLimit.containsKind(Kind.VARIABLE))
					factorLimit = new Substitute(factorLimit, ExpressionStep.findVariable(factorLimit), limitExpr.getLimitValue()).computeResult();
				if (factorLimit.isNumber() && factorLimit.floatValue() == 0) {
					normalFound = true;
					// Only the first zero-limit factor is moved out. Any later zero-limit factor
					// stays in the product.
					if (factor == null) {
						factor = product.getChild(i).deepCopy();
						product.setChild(i, new IntegerValue(1));
					}
				} else if (factorLimit.isNumber() && Float.isInfinite(factorLimit.floatValue()))
					infinityFound = true;

			}

			// If the factors do not show both a 0 limit and an infinite limit, the limit is
			// returned unchanged.
			if (!normalFound || !infinityFound) return limitExpr;

			//lHopital's rule limit with respect to product of non-zero functions
			result = new Limit(limitExpr.getVariable(), limitExpr.getLimitValue(),
					new Quotient(new Derivative(ExpressionStep.findVariable(limitExpr), product),
							new Derivative(ExpressionStep.findVariable(limitExpr), new Quotient(new IntegerValue(1), factor))).setNegative(product.isNegative()));
		} else
			result = limitExpr;

		return result;
	}

	/**
	 * Only a limit expression is passed to create; any other expression gives null.
	 */
	public LHospitalRule applyLimit(SolveContext state) {
		Expression expr = state.getExpression();
		if (expr.getKind() == Kind.LIMITEXPRESSION) {
			return LHospitalRule.create((Limit) expr, state.getSolver());
		}

		return null;
	}

	@Override
	public BaseStep tryApply(SolveContext state) {
		return applyLimit(state);
	}

	@Override
	public StatementText describe() {
		// The statement is built from placeholder constants x, c, f(x) and g(x), not from the
		// actual limit.
		Equation eq = new Equation(new Limit(new Constant("x"), new Constant("c"), new Variable("f(x)")), new Limit(new Constant("x"), new Constant
				("c"), new Variable("g(x)")), Equation.ComparisonOperator.EQ);

		StatementText statementText = new StatementText();
		statementText.appendTranslated("LHospialRule", false, true);
		statementText.appendText(":");
		statementText.appendTranslated("if", true, true);

		// replacement stays null until a quotient check in create sets it. In that case infinity
		// is shown if args[0] contains infinity, and 0 otherwise.
		if (replacement == null) {
			if (args[0].containsKind(Kind.INFINITY))
				replacement = new Infinity();
			else
				replacement = new IntegerValue(0);
		}

		statementText.appendExpression(new Equation(eq, replacement, Equation.ComparisonOperator.EQ));
		statementText.appendTranslated("then", true, true);

		statementText.appendExpression(new Equation((new Quotient(new Limit(new Constant("x"), new Constant("c"), new Variable("f(x)")),
				new Limit(new Constant("x"), new Constant("c"), new Variable("g(x)")))),
				(new Quotient(new Derivative(new Variable("x"), new Limit(new Constant("x"), new Constant("c"), new Variable("f(x)")))
						, new Derivative(new Variable("x"), new Limit(new Constant("x"), new Constant("c"), new Variable("g(x)"))))), Equation.ComparisonOperator.EQ));
		return
				statementText;

	}
}
