/*
 * Factors a sum into a product and records it as two chained steps: the expansion of that product,
 * then the product itself. factorSum is the entry point. It rejects sums that can still be
 * reordered or simplified, then tries a fixed x^4 + 1 split, then a memo of the last input.
 * Otherwise it calls findFactors, which divides the sum by trial quadratic and linear divisors
 * through FactorOutQuotient and recurses on each quotient. Found factors collect in the static
 * candidates list, which factorSum replaces before each search.
 */
package app.factor.rules;

import java.util.ArrayList;
import java.util.Date;

import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.IntegerValue;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Root;
import algebra.expr.Sum;
import algebra.expr.Variable;
import algebra.solver.ExpressionMatcher;
import algebra.solver.MathExpressions;
import app.base.Logger;
import app.base.StatementText;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.solver.SpecialTerm;
import app.steps.BaseStep;
import app.steps.ChainedCompositeStep;
import app.steps.ExpressionStep;
import app.steps.StepException;
import app.steps.StepFactory;
import app.algebra.rules.ExpandSums;

public class FactorOut extends ChainedCompositeStep implements SpecialTerm,
		StepFactory {
	/**
	 * The sum being factored, shown after "from" in describe.
	 */
	private Expression commonFactor;

	/**
	 * Product of the found factors; computeResult returns it as this step's result.
	 */
	private Product factorOut;

	public FactorOut() {
	}

	public FactorOut(Expression original, Product factor, BaseStep[] steps) {
		super(original, steps);

		this.commonFactor = original;
		this.factorOut = factor;
	}

	/**
	 * Recognises only a sum whose first term is a non-negative power of a variable with integer
	 * exponent 4 and whose second term is the integer 1, such as x^4 + 1. Any other sum gives
	 * null.
	 */
	private static Expression[] substituteSquare(Sum sum) {
		Expression[] out = null;
		if (sum.childCount() > 1
				&& sum.getChild(1).getKind() == Kind.INTEGER
				&& sum.getChild(1).intValue() == 1
				&& !sum.getChild(0).isNegative()
				&& sum.getChild(0).getKind() == Kind.RAISEDEXPRESSION
				&& ((Power) sum.getChild(0)).getBase().getKind() == Kind.VARIABLE
				&& ((Power) sum.getChild(0)).getExponent().getKind() == Kind.INTEGER
				&& ((Power) sum.getChild(0)).getExponent().intValue() == 4) {
			out = new Expression[2];

			Variable var = (Variable) sum.findSubterm(Kind.VARIABLE);
			// The two trinomials x^2 - Root(2)x + 1 and x^2 + Root(2)x + 1 multiply to (x^2 + 1)^2
			// - 2x^2 = x^4 + 1 when Root(2) squares to 2.
			out[0] = new Sum(new Power(var.deepCopy(), new IntegerValue(2)),
					new Product(new Root(new IntegerValue(2)), var.deepCopy())
							.setNegative(true), new IntegerValue(1));

			out[1] = new Sum(new Power(var.deepCopy(), new IntegerValue(2)),
					new Product(new Root(new IntegerValue(2)), var.deepCopy()),
					new IntegerValue(1));

		}
		return out;
	}

	/**
	 * Memo of the last sum passed to factorSum, compared by toString, together with the factors
	 * found for it (null when none were found).
	 */
	private static Expression lastInput;
	private static Expression[] lastFactors;
	/**
	 * Accumulator shared by findFactors and its recursive calls. Each divisor and leftover
	 * quotient is appended in the order found, and it must already hold a list before findFactors
	 * runs.
	 */
	private static ArrayList<Expression> candidates;

	/**
	 * Returns null when the sum has no variable, has more than one order-2 term, or has a leading
	 * term that does not simplify to a variable or a power of one. Otherwise it returns the
	 * contents of candidates, or null if that list is still empty.
	 */
	public static Expression[] findFactors(Sum sum, Evaluator evaluator) {
		int leading = 1; // Leading coefficient

		int midTerm = 0;
		Expression variable = ExpressionStep.findVariable(sum);
		if (variable == null)
			return null;

		Expression var = variable.deepCopy().setNegative(false);
		Expression mainVar = var.deepCopy();

		for (int i = 0; i < sum.childCount(); i++) {
			Expression term = sum.getChild(i);

			int coeff = 1;
			// Integer constant factors other than 1 are read through getRank; every other term
			// counts as 1.
			if (MathExpressions.constantFactor(term).getKind() == Kind.INTEGER
					&& MathExpressions.constantFactor(term).intValue() != 1) {
				coeff = term.getRank();
			}

			// Get the middle Term
			if (term.getOrder() == 2) {
				if (midTerm != 0)
					return null; // Must be only one var and coefficient
				midTerm = coeff;
			}
		}

		Expression maxOrderTerm = sum.maxOrderTerm();
		if (ExpressionMatcher.simplifyTerm(maxOrderTerm).getKind() == Kind.VARIABLE
				|| (ExpressionMatcher.simplifyTerm(maxOrderTerm).getKind() == Kind.RAISEDEXPRESSION && ((Power) ExpressionMatcher
						.simplifyTerm(maxOrderTerm)).getBase().getKind() == Kind.VARIABLE)) {

			if (maxOrderTerm.getKind() == Kind.PRODUCT
					&& maxOrderTerm.containsKind(Kind.VARIABLE)) {
				if (MathExpressions.constantFactor(maxOrderTerm).getKind() == Kind.INTEGER
						&& MathExpressions.constantFactor(maxOrderTerm)
								.intValue() != 1)
					leading = maxOrderTerm.getRank();
			}
		} else {
			return null; // No Quadratic Leading Term
		}

		// Without a squared term, a constant counts as 1
		if (midTerm == 0 && sum.containsKind(Kind.CONSTANT)) {
			midTerm = 1;
		}

		Expression quotient = null;
		// Tries each scale k of the variable that divides the leading coefficient, plus |leading|
		// itself, below 11. For leading 6 this is k = 1, 2, 3 and 6, skipping 4 and 5. Once a
		// quotient is found, the next eligible k breaks the loop.
		for (int k = 1; Math.abs(leading) >= k && k < 11; k++) {
			if (leading % k != 0 && k < Math.abs(leading)) {
				continue;
			} else if (quotient != null) {
				break;
			}
			if (k > 1) {
				var = new Product(new IntegerValue(k), mainVar);
			}
			// The quadratic divisors (kx)^2 + 1 and then (kx)^2 + kx + 1 are tried before any
			// linear one.
			Sum test = new Sum(new Power(var, new IntegerValue(2)),
					new IntegerValue(1));

			quotient = FactorOutQuotient.factorOutSum(sum, test, evaluator,
					false);
			if (quotient == null) {
				test = new Sum(new Power(var, new IntegerValue(2)), var,
						new IntegerValue(1));
				quotient = FactorOutQuotient.factorOutSum(sum, test, evaluator,
						false);
			}
			// A missing quotient, or one equal to ±1, counts as no proper factor, so linear
			// divisors are tried.
			if (quotient == null || ((quotient instanceof IntegerValue) && Math.abs(((IntegerValue) quotient).intValue()) == 1)) {
				// i runs up to the rounded square root of |midTerm| and stays below 50. For 12 it
				// takes 1, 2, 3. For 10 it takes 1 and 2, and 3 reaches only the closing check
				// because it equals the rounded root. For 0 the loop does not run.
				for (int i = 1; i < Math.round(Math.sqrt(Math.abs(midTerm))) + 1
						&& i < 50; i++) {
					if (midTerm % i != 0
							&& i != Math.round(Math.sqrt(Math.abs(midTerm)))) {
						continue;
					}

					if (midTerm % i == 0) {
						Sum test2;
						// Divisors are tried in this order: var + i, var - i, var plus the sum's
						// constant subterm, then var minus it.
						test2 = new Sum(var, new IntegerValue(i));

						quotient = FactorOutQuotient.factorOutSum(sum, test2,
								evaluator, false);
						if (quotient == null) {
							test2 = new Sum(var, new IntegerValue(-i));
							quotient = FactorOutQuotient.factorOutSum(sum,
									test2, evaluator, false);
						}
						if (quotient == null && sum.containsKind(Kind.CONSTANT)) {
							test2 = new Sum(var, sum.findSubterm(Kind.CONSTANT));
							quotient = FactorOutQuotient.factorOutSum(sum,
									test2, evaluator, false);
							if (quotient == null) {
								test2 = new Sum(var, sum.findSubterm(
										Kind.CONSTANT).deepCopy()
										.setNegative(true));
								quotient = FactorOutQuotient.factorOutSum(sum,
										test2, evaluator, false);
							}
						}

						if (quotient == null
								|| ((quotient instanceof IntegerValue) && Math.abs(((IntegerValue) quotient)
										.intValue()) == 1)) {
							// On the last i of the final k, with factors already found, the
							// unfactored sum itself is appended as the remaining factor.
							if (i == Math.round(Math.sqrt(Math.abs(midTerm)))
									&& candidates.size() > 0
									&& k == Math.abs(leading)) {
								candidates.add(sum);
							}
							continue;
						}

						// The divisor is appended before recursing on the quotient, which keeps
						// the factors in order. The quotient itself is added only when the
						// recursion appends nothing.
						candidates.add(test2);
						int found = candidates.size();

						if (quotient.getKind() == Kind.SUM) {

							Expression[] recur = findFactors((Sum) quotient,
									evaluator);

							if (recur == null || candidates.size() == found) {
								candidates.add(quotient);
							}
						} else {
							candidates.add(quotient);
						}
						break;
					} else if (i == Math.round(Math.sqrt(Math.abs(midTerm)))
							&& candidates.size() > 0 && k == Math.abs(leading)) {
						candidates.add(sum);
					}
				}
			} else {
				candidates.add(test);
				int found = candidates.size();
				if (quotient.getKind() == Kind.SUM) {
					// The recursion appends straight into candidates; its return value is not used
					// here.
					findFactors((Sum) quotient, evaluator);
				}
				if (candidates.size() == found) {
					candidates.add(quotient);
				}
				break;
			}
		}

		if (candidates.size() == 0)
			return null;

		Expression[] factors = new Expression[candidates.size()];
		int j = 0;
		for (Expression exp : candidates) {
			factors[j] = exp;
			j++;
		}

		return factors;
	}

	public static FactorOut factorSum(Sum sum, Evaluator evaluator) {
		// Only lenient evaluators get this step.
		if (!evaluator.isLenient())
			return null;

		// Skip sums that can still be reordered or simplified
		if (ReorderTerms.sortByDegree((Sum) sum.deepCopy()) != null)
			return null;
		if (SimplifySum.buildSum((Sum) sum.deepCopy(), evaluator) != null)
			return null;

		// A fresh accumulator for this search, because findFactors only appends to it.
		candidates = new ArrayList<Expression>();

		long time = new Date().getTime();

		Sum sumCopy = (Sum) sum.deepCopy();

		Expression[] factorArray = substituteSquare(sumCopy);
		if (factorArray == null) {
			// A repeated input reuses the cached factors. The array is cloned but its expressions
			// are shared with the cache. A cached null leaves factorArray null, and null is
			// returned.
			if (lastInput != null && lastInput.toString().equals(sum.toString())) {
				if (lastFactors != null)
					factorArray = lastFactors.clone();
			} else {
				factorArray = findFactors((Sum) sum.deepCopy(), evaluator);
				lastInput = sum.deepCopy();
				if (factorArray != null) {
					lastFactors = factorArray.clone();
				} else {
					lastFactors = null;
				}
			}
		}

		Logger.logDuration(time, "[findFactors- FactorSumOp]", sum.toString());

		if (factorArray == null) {
			return null;
		}

		final Product factor = new Product(factorArray);

		int mode = evaluator.getMode();
		// ExpandSums is built in mode 1, and the caller's mode is restored right after.
		evaluator.setMode(1);
		final ExpandSums expand = ExpandSums.fromProduct(factor, evaluator);
		evaluator.setMode(mode);

		BaseStep[] steps = new BaseStep[2];
		try {
			// The first step starts at the sum and shows the expansion of the product, which is
			// what the factors multiply back to. The second step starts from that result and
			// yields the product. Any exception while building them makes factorSum return null.
			steps[0] = new ExpressionStep(sum) {

				@Override
				protected Expression computeResult() throws StepException {
					return expand.getResult().deepCopy();
				}

				@Override
				public StatementText describe() {
					return expand.describe();
				}
			};

			steps[1] = new ExpressionStep(steps[0].getResult()) {

				@Override
				protected Expression computeResult() {
					return factor;
				}

				@Override
				public StatementText describe() {
					StatementText text = new StatementText();
					text.appendTranslated("Factor out", false, false);
					return text;
				}
			};
			return new FactorOut(sum, factor, steps);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public Expression computeResult() {
		return getFactorOut();
	}

	public FactorOut factorFrom(SolveContext context) {
		Expression source = context.getExpression();
		// Only expressions of kind SUM are considered.
		if (source.getKind() == Kind.SUM) {
			return factorSum((Sum) source, context.getSolver());
		} else {
			return null;
		}
	}

	@Override
	public BaseStep tryApply(SolveContext context) {
		return factorFrom(context);
	}

	@Override
	public StatementText describe() {
		StatementText text = new StatementText();

		text.appendTranslated("Factor out", false, true);
		text.appendExpression(factorOut);

		text.appendTranslated("from", true, true);
		text.appendExpression(commonFactor);

		return text;
	}

	public Product getFactorOut() {
		return factorOut;
	}
}
