/*
 * Recognises limits that reduce to the standard limits sin(t)/t → 1 and (cos(t) − 1)/t → 0, and
 * offers them as a solution step. forSolution copies the limit and runs the recursive
 * simplifySinusQuotient rewrite. That rewrite finds a sine, or a two-term sum of 1 and a cosine,
 * on one side of a quotient, checks its argument with isTrivialLimit, and cancels that argument
 * from the other side with cancelFactor. A rewrite is accepted only if it changes the expression
 * and the evaluator reduces it to a variable-free, non-NaN value. The static sinusFlag is written
 * by isSinusSum and read by the other methods, so the order of calls decides its value; each step
 * keeps a copy of it, which describe uses to pick the identity to show.
 */
package app.calc.rules;

import java.util.ArrayList;

import algebra.solver.ExpressionMatcher;
import algebra.solver.MathExpressions;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.base.StatementText;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.IntegerValue;
import algebra.expr.Limit;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Sum;
import algebra.expr.Variable;
import math.trig.Cosine;
import math.trig.Sine;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;
import algebra.steps.Substitute;

public class SpecialTrigLimitRule extends ExpressionStep implements StepFactory {
	// set by isSinusSum (cleared for a lone sine): the last checked expression was a sum of 1 and a cosine
	private static boolean sinusFlag = false;
	/**
	 * The rewritten expression from forSolution; computeResult returns it, wrapped in a Limit when
	 * it still holds a variable.
	 */
	private final Expression result4;
	/**
	 * Copy of sinusFlag taken at construction, because later isSinusSum calls overwrite the static
	 * value before describe runs.
	 */
	private final boolean sinusSnapshot;

	/**
	 * Only forSolution builds steps; the limit is kept as the single argument.
	 */
	private SpecialTrigLimitRule(Limit limit, Expression value) {
		super(new Expression[1]);
		this.args[0] = limit;
		this.result4 = value;
		this.sinusSnapshot = sinusFlag;
	}

	/**
	 * The first flag adds the translated heading line. The second flag chooses the cosine identity
	 * lim (cos Θ − 1)/Θ = 0; otherwise lim sin Θ/Θ = 1 is shown. Both use Θ tending to 0.
	 */
	public static StatementText buildPrompt(boolean aPlayer, boolean b) {
		StatementText p = new StatementText();
		if (aPlayer) {
			p.appendTranslated("Prepare the limit to use the rule:", false, true);
		}
		if (b) {
			p.appendExpression(new Equation(
					new Limit(new Variable("\u0398"), new IntegerValue(0),
							new Quotient(new Sum(new Cosine(new Variable("\u0398")), new IntegerValue(-1)),
									new Variable("\u0398"))),
					new IntegerValue(0), Equation.ComparisonOperator.EQ));
		} else {
			p.appendExpression(new Equation(
					new Limit(new Variable("\u0398"), new IntegerValue(0),
							new Quotient(new Sine(new Variable("\u0398")), new Variable("\u0398"))),
					new IntegerValue(1), Equation.ComparisonOperator.EQ));
		}
		return p;
	}

	/**
	 * The exponent gives the number of factors, e.g. sin(x)^2 becomes sin(x)*sin(x). Zero gives
	 * an empty product. A negative, fractional or non-numeric exponent returns null.
	 */
	private static Expression expandRaised(Power power) {
		if (power.getExponent().isNumber()) {
			// The cast truncates, so the comparison rejects fractions: for an exponent of 2.5 the
			// count is 2, and 2 ≠ 2.5 returns null.
			int count = (int) power.getExponent().floatValue();
			if (count < 0 || count != power.getExponent().floatValue())
				return null;
			Expression[] factors = new Expression[count];
			for (int i = 0; i < count; i++)
				factors[i] = power.getBase();
			return new Product(factors);
		}
		return null;
	}

	/**
	 * Returns null when a quotient cannot be rewritten or the argument is negative. Otherwise it
	 * returns a rewrite: a factor times a standard limit, a product split into two limits, or the
	 * input with rewritten children. It mutates expr, so callers pass a copy.
	 */
	private static Expression simplifySinusQuotient(Expression expr, Expression point, Evaluator evaluator) {
		Expression factor = new IntegerValue(1);
		Expression arg;
		int exponent = 0;
		boolean raised = false;
		// A break to this label skips the rest of the quotient handling and goes straight to the
		// factor check below.
		build: {
			if (expr.getKind() == Expression.Kind.QUOTIENT) {
				// Strips one layer of parentheses from each side so the kind checks below see the
				// content; this changes the caller's expression.
				if (expr.getChild(0).getKind() == Expression.Kind.PARENTHESES) {
					expr.setChild(0, expr.getChild(0).getChild(0));
				}
				if (expr.getChild(1).getKind() == Expression.Kind.PARENTHESES) {
					expr.setChild(1, expr.getChild(1).getChild(0));
				}
				if (expr.getKind() == Expression.Kind.RAISEDEXPRESSION && expr.getChild(1).isNumber()) {
					exponent = expr.getChild(1).intValue();
					expr = expr.getChild(0);
					raised = true;
				} else if (expr.getChild(0).getKind() == Expression.Kind.RAISEDEXPRESSION
						&& expr.getChild(1).getKind() == Expression.Kind.RAISEDEXPRESSION
						&& expr.getChild(0).getChild(1).isNumber()
						&& ExpressionMatcher.isEquivalent(expr.getChild(0).getChild(1), expr.getChild(1).getChild(1))) {
					// (a^n)/(b^n) is handled as (a/b)^n
					exponent = expr.getChild(0).getChild(1).intValue();
					expr = new Quotient(expr.getChild(0).getChild(0), expr.getChild(1).getChild(0));
					raised = true;
				}
				Expression sinusPart;
				Expression other;
				boolean sinusOnTop;
				// The numerator is tried first, so when both sides contain a sine the numerator is
				// used.
				if (containsSinus(expr.getChild(0))) {
					sinusPart = expr.getChild(0);
					other = expr.getChild(1);
					sinusOnTop = true;
				} else if (containsSinus(expr.getChild(1))) {
					sinusPart = expr.getChild(1);
					other = expr.getChild(0);
					sinusOnTop = false;
				} else {
					sinusPart = other = null;
					sinusOnTop = false;
				}
				if (sinusPart == null || other == null) {
					return null;
				}
				switch (sinusPart.getKind()) {
				case SUM:
					if (!isSinusSum(sinusPart))
						return null;
					// The cosine's argument is taken from the first child if that child is the
					// cosine, otherwise from the second.
					if (sinusPart.getChild(0).getKind() == Expression.Kind.COSINUS) {
						arg = sinusPart.getChild(0).getChild(0);
					} else {
						arg = sinusPart.getChild(1).getChild(0);
					}
					break;
				case RAISEDEXPRESSION:
					sinusPart = expandRaised((Power) sinusPart);
					if (sinusPart == null)
						return null;
					// falls through: the power is handled as a product of equal factors
				case PRODUCT: {
					ArrayList<Expression> rest = new ArrayList<Expression>();
					Expression sinus = null;
					boolean found = false;
					arg = null;
					// Because of the trailing "|| found", only the first qualifying sine or cosine
					// sum is kept. It qualifies when its argument passes isTrivialLimit and
					// vanishes at the point; every other factor goes into rest.
					for (int i = 0; i < sinusPart.childCount(); i++) {
						if (sinusPart.getChild(i).getKind() != Expression.Kind.SINUS
								&& !isSinusSum(sinusPart.getChild(i)) || found) {
							rest.add(sinusPart.getChild(i));
						} else {
							sinus = sinusPart.getChild(i);
							if (sinus.getKind() == Expression.Kind.SINUS) {
								arg = sinus.getChild(0);
							} else if (sinus.getChild(0).getKind() == Expression.Kind.COSINUS) {
								arg = sinus.getChild(0).getChild(0);
							} else {
								arg = sinus.getChild(1).getChild(0);
							}
							if (!isTrivialLimit(arg, evaluator, point)) {
								rest.add(sinusPart.getChild(i));
								found = false;
							} else {
								if (arg.getKind() == Expression.Kind.PARENTHESES) {
									arg = arg.getChild(0);
								}
								try {
									// the argument has to vanish at the limit point
									if (new Substitute(arg.deepCopy(), arg.findSubterm(Expression.Kind.VARIABLE),
											point.deepCopy()).getResult().floatValue() != 0.0F) {
										rest.add(sinusPart.getChild(i));
										found = false;
									} else {
										found = true;
									}
								} catch (Exception e) {
									return null;
								}
							}
						}
					}
					if (found) {
						// If the argument is a product such as 3x and does not cancel as a whole,
						// only its second factor x is cancelled and the 3 moves into the remaining
						// factors.
						Expression reduced = cancelFactor(other, arg, point);
						if (reduced == null && arg.getKind() == Expression.Kind.PRODUCT) {
							reduced = cancelFactor(other, arg.getChild(1), point);
							rest.add(arg.getChild(0));
						}
						if (reduced == null) {
							return null;
						}
						Expression remainder = new Product(rest.toArray(new Expression[0]));
						if (rest.size() == 1)
							remainder = remainder.getChild(0);
						if (sinusOnTop) {
							Expression ratio = new Quotient(remainder, reduced);
							if (ratio.containsKind(Expression.Kind.VARIABLE)) {
								ratio = new Limit((Variable) arg.findSubterm(Expression.Kind.VARIABLE), point, ratio);
							}
							factor = new Product(ratio, new Limit((Variable) arg.findSubterm(Expression.Kind.VARIABLE),
									point, new Quotient(sinus, arg)));
						} else {
							Expression ratio = new Quotient(reduced, remainder);
							if (ratio.containsKind(Expression.Kind.VARIABLE)) {
								ratio = new Limit((Variable) arg.findSubterm(Expression.Kind.VARIABLE), point, ratio);
							}
							factor = new Product(ratio, new Limit((Variable) arg.findSubterm(Expression.Kind.VARIABLE),
									point, new Quotient(arg, sinus)));
						}
					} else {
						factor = null;
					}
					break build;
				}
				// A lone sine clears the flag, so later cancelFactor calls give 1 rather than 0
				// for an exact match.
				case SINUS:
					sinusFlag = false;
					arg = null;
					break;
				default:
					return null;
				}
				if (arg == null) {
					arg = sinusPart.getChild(0);
				}
				if (!isTrivialLimit(arg, evaluator, point))
					return null;
				if (arg.getKind() == Expression.Kind.PARENTHESES) {
					arg = arg.getChild(0);
				}
				// Trace for sin(3x)/x at 0: the argument 3x does not cancel x, so x is cancelled
				// alone, giving 1, and factor becomes 3. Since 3 ≠ 1 and the sine is on top, the
				// result is 3 · lim sin(3x)/(3x).
				Expression reduced = cancelFactor(other, arg, point);
				if (reduced == null && arg.getKind() == Expression.Kind.PRODUCT) {
					reduced = cancelFactor(other, arg.getChild(1), point);
					factor = arg.getChild(0);
					if (factor.containsKind(Expression.Kind.VARIABLE)) {
						factor = new Limit((Variable) arg.findSubterm(Expression.Kind.VARIABLE), point, factor);
					}
				}
				if (reduced == null) {
					return null;
				}
				// A cofactor of exactly 1 or 0 with factor still 1 means the quotient was already
				// the standard form. It becomes 0 for the cosine form or when the argument's limit
				// is infinite, e.g. sin(x)/x as x → ∞. Otherwise it stays 1.
				if (reduced.getKind() == Expression.Kind.INTEGER && (reduced.intValue() == 1 || reduced.intValue() == 0)) {
					if (factor.isNumber() && factor.intValue() == 1) {
						if (sinusFlag || hasInfiniteLimit(arg, evaluator, point)) {
							factor = new IntegerValue(0);
						}
					} else if (sinusOnTop) {
						factor = new Product(factor, new Limit((Variable) arg.findSubterm(Expression.Kind.VARIABLE),
								point, new Quotient(sinusPart, arg)));
					} else {
						// With the sine in the denominator the ratio is inverted: 1/factor times
						// lim arg/sin.
						factor = new Product(new Quotient(new IntegerValue(1), factor),
								new Limit((Variable) arg.findSubterm(Expression.Kind.VARIABLE), point,
										new Quotient(arg, sinusPart)));
					}
				} else if (sinusOnTop) {
					Expression ratio = new Quotient(factor, reduced);
					if (ratio.containsKind(Expression.Kind.VARIABLE)) {
						ratio = new Limit((Variable) arg.findSubterm(Expression.Kind.VARIABLE), point, ratio);
					}
					factor = new Product(ratio, new Limit((Variable) arg.findSubterm(Expression.Kind.VARIABLE), point,
							new Quotient(sinusPart, arg)));
				} else {
					Expression ratio = new Quotient(reduced, factor);
					if (ratio.containsKind(Expression.Kind.VARIABLE)) {
						ratio = new Limit((Variable) arg.findSubterm(Expression.Kind.VARIABLE), point, ratio);
					}
					factor = new Product(ratio, new Limit((Variable) arg.findSubterm(Expression.Kind.VARIABLE), point,
							new Quotient(arg, sinusPart)));
				}
			} else if (expr.getKind() == Expression.Kind.PRODUCT) {
				// Here arg holds only the variable; it names the limit variable and feeds the
				// negativity check at the end.
				arg = expr.findSubterm(Expression.Kind.VARIABLE);
				if (arg == null) {
					return null;
				}
				for (int i = 0; i < expr.childCount(); i++) {
					Expression simplified = simplifySinusQuotient(expr.getChild(i), point, evaluator);
					ArrayList<Expression> others = new ArrayList<Expression>();
					if (simplified != null && !ExpressionMatcher.isEquivalent(simplified, expr.getChild(i))) {
						for (int k = 0; k < expr.childCount(); k++) {
							if (k != i)
								others.add(expr.getChild(k));
						}
						// split into the limit of the other factors times the limit of the simplifiable one
						factor = new Product(
								new Limit((Variable) arg.findSubterm(Expression.Kind.VARIABLE), point,
										MathExpressions.product(others)),
								new Limit((Variable) arg.findSubterm(Expression.Kind.VARIABLE), point, expr.getChild(i)));
						break build;
					}
				}
				factor = null;
			} else {
				arg = null;
				factor = null;
			}
		}
		// The children are rewritten on copies and replaced only when the rewrite is non-null.
		// expr is returned even when nothing changed, which is why forSolution compares the result
		// with its input.
		if (factor == null) {
			// nothing to rewrite at this level, try the subexpressions
			for (int i = 0; i < expr.childCount(); i++) {
				Expression simplified = simplifySinusQuotient(expr.getChild(i).deepCopy(), point, evaluator);
				if (simplified != null) {
					expr.setChild(i, simplified);
				}
			}
			return expr;
		}
		// A raised quotient gets its exponent back, e.g. sin(x)^2/x^2 is handled as sin(x)/x, and
		// the factor built for it is raised to 2.
		return arg.isNegative() ? null : raised ? new Power(factor, exponent) : factor;
	}

	/**
	 * Removes divisor from expr and returns what is left, or null when it does not divide. A
	 * negated-numerator quotient match sets the negative sign on the result. A power whose base
	 * matches has its exponent lowered by one.
	 */
	private static Expression cancelFactor(Expression expr, Expression divisor, Expression point) {
		Expression result = null;
		boolean negative = false, found = false;
		ArrayList<Expression> remaining;
		switch (expr.getKind()) {
		case PRODUCT:
			remaining = new ArrayList<>();
			for (int i = 0; i < expr.childCount(); i++) {
				if (ExpressionMatcher.isSameStructure(expr.getChild(i), divisor)
						|| (divisor.getKind() == Expression.Kind.QUOTIENT
								&& expr.getChild(i).getKind() == Expression.Kind.QUOTIENT
								&& (ExpressionMatcher.isSameStructure(divisor.getChild(0),
										expr.getChild(i).getChild(0).unwrap().deepCopy().negate()))
								&& ExpressionMatcher.isSameStructure(divisor.getChild(1),
										expr.getChild(i).getChild(1).unwrap()))) {
					negative = !ExpressionMatcher.isSameStructure(expr.getChild(i), divisor);
					found = true;
				} else {
					if (expr.getChild(i).getKind() == Expression.Kind.RAISEDEXPRESSION) {
						if (ExpressionMatcher.isSameStructure(((Power) (expr.getChild(i))).getBase(), divisor)) {
							remaining.add(new Power(((Power) (expr.getChild(i))).getBase(),
									new Sum(((Power) (expr.getChild(i))).getExponent(), new IntegerValue(-1))));
							found = true;
						} else {
							remaining.add(expr.getChild(i));
						}
					} else {
						remaining.add(expr.getChild(i));
					}
				}
			}
			if (found) {
				// When every factor cancels, null is returned instead of 1, so the caller treats
				// it as no match.
				if (remaining.size() != 0) {
					result = new Product(remaining.toArray(new Expression[0]));
					if (remaining.size() == 1) {
						result = result.getChild(0);
					}
					if (result.containsKind(Expression.Kind.LIMITEXPRESSION)) {
						result = new Limit((Variable) divisor.findSubterm(Expression.Kind.VARIABLE), point, result);
					}
					result = result.setNegative(negative);
				} else {
					return null;
				}
			}
			break;
		// x^3 divided by x gives x^(3 + (−1)). A power equal to the divisor gives 0 when the flag
		// is set and 1 otherwise.
		case RAISEDEXPRESSION:
			if (ExpressionMatcher.isSameStructure(((Power) expr).getBase(), divisor)) {
				return new Power(((Power) expr).getBase(), new Sum(((Power) expr).getExponent(), new IntegerValue(-1)));
			}
			if (ExpressionMatcher.isSameStructure(expr, divisor)) {
				if (sinusFlag)
					return new IntegerValue(0);
				else
					return new IntegerValue(1);
			}
			return result;
		default:
			break;
		}
		// A whole-expression match gives 1, or 0 for the cosine form. A quotient whose numerator
		// matches after negation also counts as a match.
		if ((ExpressionMatcher.isSameStructure(expr, divisor))
				|| (divisor.getKind() == Expression.Kind.QUOTIENT && expr.getKind() == Expression.Kind.QUOTIENT
						&& ExpressionMatcher.isSameStructure(divisor.getChild(0), expr.getChild(0).deepCopy().negate())
						&& ExpressionMatcher.isSameStructure(divisor.getChild(1), expr.getChild(1)))) {
			if (sinusFlag) {
				result = new IntegerValue(0);

			} else {
				result = new IntegerValue(1);
			}
			if (!ExpressionMatcher.isSameStructure(expr, divisor))
				result.negate();
		}
		return result;

	}

	/**
	 * Returns null unless the rewrite differs from the expression and simplifies to a finite,
	 * variable-free number.
	 */
	public static SpecialTrigLimitRule forSolution(Limit limit, Evaluator evaluator) {
		Expression point = limit.getLimitValue().deepCopy();
		Expression expr = limit.getExpression().deepCopy();
		// The rewrite runs on a copy, so the unchanged expr is still available for the equivalence
		// test.
		Expression rewritten = simplifySinusQuotient(expr.deepCopy(), point, evaluator);
		if (rewritten != null && !ExpressionMatcher.isEquivalent(rewritten, expr)) {
			Expression value = evaluator.simplify(rewritten.deepCopy(), 0);
			if (value != null && !value.containsKind(Expression.Kind.VARIABLE) && !Float.isNaN(value.floatValue())) {
				// The sign is the XOR of the inner expression's and the limit's negative flags,
				// e.g. both negative gives a positive result.
				return new SpecialTrigLimitRule(limit, rewritten.setNegative(expr.isNegative() ^ limit.isNegative()));
			}
		}
		return null;
	}

	/**
	 * Sets the shared static sinusFlag as a side effect, so every call (including those from
	 * containsSinus) changes what later cancelFactor calls and newly built steps see. Matches a two-term
	 * sum whose terms are each 1 (sign ignored) or a cosine, e.g. 1 - cos(t) or cos(t) + 1.
	 */
	public static boolean isSinusSum(Expression expr) {
		if (expr.getKind() == Expression.Kind.SUM && expr.childCount() == 2
				&& (ExpressionMatcher.isSameStructure(expr.getChild(0).deepCopy().setNegative(false), new IntegerValue(1))
						|| expr.getChild(0).getKind() == Expression.Kind.COSINUS)
				&& (ExpressionMatcher.isSameStructure(expr.getChild(1).deepCopy().setNegative(false), new IntegerValue(1))
						|| expr.getChild(1).getKind() == Expression.Kind.COSINUS)) {
			sinusFlag = true;
		} else {
			sinusFlag = false;
		}
		return sinusFlag;
	}

	/**
	 * Builds the limit of expr at the point over its first variable and rewrites it with
	 * LimitRule. A null result counts as not infinite.
	 */
	public static boolean hasInfiniteLimit(Expression expr, Evaluator evaluator, Expression point) {
		Expression limit = LimitRule.rewriteUntilStable(null,
				new Limit((Variable) expr.findSubterm(Expression.Kind.VARIABLE), point, expr), evaluator,
				SpecialTrigLimitRule.class.toString(), false);
		return limit != null && Float.isInfinite(limit.floatValue());
	}

	/**
	 * Returns true when no evaluator is given or when the argument tends to 0 or infinity. A
	 * product containing a constant passes without evaluation when the point is infinity or 0.
	 */
	public static boolean isTrivialLimit(Expression expr, Evaluator evaluator, Expression point) {
		if (evaluator == null) {
			return true;
		}
		if (expr.unwrap().getKind() == Expression.Kind.PRODUCT
				&& expr.containsKind(Expression.Kind.CONSTANT)
				&& (point.getKind() == Expression.Kind.INFINITY || point.floatValue() == 0)) {
			return true;
		}
		Variable variable = (Variable) expr.findSubterm(Expression.Kind.VARIABLE);
		if (variable == null) {
			// With no variable in expr, a variable named x is used so a Limit can still be built.
			variable = new Variable("x");
		}
		Expression limit = LimitRule.rewriteUntilStable(null, new Limit(variable, point, expr), evaluator,
				SpecialTrigLimitRule.class.toString(), false);
		if (limit != null && Float.isInfinite(limit.floatValue()))
			return true;
		if (limit != null && limit.floatValue() == 0)
			return true;
		return false;

	}

	/**
	 * Looks at the expression and its direct children only, e.g. 2·sin(x) matches but 2·(3·sin(x))
	 * does not. Each isSinusSum call overwrites sinusFlag.
	 */
	private static boolean containsSinus(Expression expr) {
		boolean s = false;
		if (expr.getKind() == Expression.Kind.PARENTHESES) {
			expr = expr.getChild(0);
		}
		if (expr.getKind() == Expression.Kind.SINUS || isSinusSum(expr))
			return true;
		for (int i = 0; i < expr.childCount(); i++) {
			if (expr.getChild(i).getKind() == Expression.Kind.SINUS || isSinusSum(expr.getChild(i)))
				return true;
		}
		return s;
	}

	@Override
	public Expression computeResult() {
		Limit limit = (Limit) this.args[0].deepCopy();
		Expression p = limit.getLimitValue(), s = limit.getExpression();
		Expression value = this.result4;
		if (value.containsKind(Expression.Kind.VARIABLE) && !value.containsKind(Expression.Kind.LIMITEXPRESSION)) {
			value = new Limit(limit.getVariable(), p, value);
		}
		return value;
	}

	/**
	 * Only a Limit can use this rule; any other expression returns null.
	 */
	public SpecialTrigLimitRule fromSolver(SolveContext ctx) {
		Expression p = ctx.getExpression();
		return (p instanceof Limit) ? forSolution((Limit) p, ctx.getSolver()) : null;
	}

	@Override
	public BaseStep tryApply(SolveContext context) {
		return fromSolver(context);
	}

	@Override
	public StatementText describe() {
		return buildPrompt(result.getKind() == Expression.Kind.LIMITEXPRESSION, sinusSnapshot);
	}
}
