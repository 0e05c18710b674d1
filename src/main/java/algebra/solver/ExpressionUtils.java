/*
 * Computes common factors of algebraic expressions: integer gcd, the shared factors of two
 * products, and the common factor of two arbitrary expressions. findMatchingPair does the core
 * work, and simplifyPair, simplifySum, commonFactors and hasCommonFactor all route through it. It
 * calls hasCommonFactor in turn, so these methods recurse into one another on subexpressions. Two
 * sums or products are first factored by polynomialGcd; otherwise a staged loop compares the
 * expressions and then their quotients, dispatching on the kind of the first. An integer 1 result
 * means no common factor was found.
 */
package algebra.solver;

import app.solver.Evaluator;
import algebra.expr.DegreeAngle;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.IntegerValue;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Root;
import algebra.expr.Sum;
import app.steps.BaseStep;
import app.steps.CarryDownStep;
import app.factor.rules.FactorOut;
import app.factor.rules.SimplifySum;
import app.algebra.rules.FactorOrdering;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static helpers and no fields, so calls share no state.
 */
public class ExpressionUtils {

	/**
	 * Euclid on absolute values, e.g. gcd(-12, 18): 18%12=6, then 12%6=0, giving 6.
	 */
	public static int gcd(int a, int b) {
		a = Math.abs(a);
		b = Math.abs(b);

		int larger = Math.max(a, b);
		int smaller = Math.min(a, b);

		// A zero argument returns 0 here, e.g. gcd(0, 5) is 0; otherwise the result is at least 1.
		if (smaller == 0)
			return 0;

		// Euclid's Algorithm
		int r;
		while (smaller != 0) {
			r = larger % smaller; // r in [0, smaller-1]
			larger = smaller;
			smaller = r;
		}

		return larger;
	}

	/** combines the common factors of all terms of the sum */
	public static Expression simplifySum(Sum sum) {
		// Folds the terms left to right, each step keeping the common factor of the running result
		// and the next term; one term sharing nothing with the running result ends the fold with
		// 1.
		Expression simplified;
		simplified = sum.getChild(0);
		for (int i = 1; i < sum.childCount(); i++) {
			if (!hasCommonFactor(simplified, sum.getChild(i))) {
				return new IntegerValue(1);
			}
			simplified = simplifyPair(simplified, sum.getChild(i));
		}
		// With three or more terms containing a power, the first and third terms must also share a
		// factor.
		if (sum.childCount() > 2 && sum.containsKind(Kind.RAISEDEXPRESSION)
				&& !hasCommonFactor(sum.getChild(0), sum.getChild(2))) {
			return new IntegerValue(1);
		}
		// The sign is cleared on a copy so the factor is always returned positive.
		return simplified.deepCopy().setNegative(false);
	}

	public static Expression simplifyPair(Expression simplified,
			Expression expression) {
		// Only the first slot is used, and findMatchingPair can leave it null, which
		// hasNonConstantDifference checks for.
		return findMatchingPair(simplified, expression)[0];
	}

	/**
	 * Pairs each factor of a with at most one unused factor of b, an exact structural match first
	 * and otherwise a partial common factor, and multiplies the collected results.
	 */
	public static Expression commonFactors(Product a, Product b) {
		ArrayList<Expression> common = new ArrayList<Expression>();
		ArrayList<Integer> ignore = new ArrayList<Integer>();

		for (int i = 0; i < a.childCount(); i++) {
			for (int j = 0; j != b.childCount(); j++) {

				// A structural match records a's factor and ends the inner loop. It marks j,
				// so the equivalence test below skips that factor. Each factor of b is used at
				// most once.
				if (!ignore.contains(j)
						&& ExpressionMatcher.isSameStructure(a.getChild(i),
								b.getChild(j))) {
					common.add(a.getChild(i));
					ignore.add(j);
					break;
				}
				if (!ignore.contains(j)
						&& hasCommonFactor(a.getChild(i), b.getChild(j))) {

					common.add(simplifyPair(a.getChild(i), b.getChild(j)));

					ignore.add(j);
					break;
				}
			}
		}
		return MathExpressions.product(common);
	}

	/**
	 * False for sums containing infinity and for sums whose common factor is the number 0 or 1 or
	 * has no int value; any non-numeric common factor counts.
	 */
	public static boolean hasNonTrivialValue(Sum sum) {
		boolean ok = false;
		if (sum.containsKind(Kind.INFINITY))
			return false;
		Expression simplified = simplifySum(sum);
		if (simplified.isNumber())
			try {
				int value = simplified.intValue();
				ok = !(value == 0 || value == 1);
			} catch (RuntimeException e) {
			}
		else
			ok = true;
		return ok;

	}

	/**
	 * Finds a common factor of the two expressions and returns it in the first
	 * slot. When two sums match, copies of both are returned.
	 */
	public static Expression[] findMatchingPair(Expression a, Expression b) {
		// Slot 0 holds the common factor; both slots are filled only when two sums cancel. Copies
		// are taken before a and b are reassigned below.
		Expression[] simplified = new Expression[2];
		Expression aCPY = a.deepCopy();
		Expression bCPY = b.deepCopy();

		// Equivalent inputs short-circuit. Otherwise, for two sums or products, a polynomialGcd
		// result that is non-null and not integer 1 is kept; else the matching below runs.
		if (ExpressionMatcher.isEquivalent(a, b)) {
			simplified[0] = aCPY;
		} else if (!((a instanceof Sum || a instanceof Product) && (b instanceof Sum || b instanceof Product))
				|| (simplified[0] = polynomialGcd(aCPY, bCPY)) == null
				|| (simplified[0] instanceof IntegerValue && ((IntegerValue) simplified[0])
						.intValue() == 1)) {
			// A plus-minus wrapper is matched by its inner expression.
			a = a.getKind() == Kind.PLUSMINUS ? a.getChild(0) : a;
			b = b.getKind() == Kind.PLUSMINUS ? b.getChild(0) : b;

			// A sum with a non-trivial common term factor is matched through that factor.
			a = a.getKind() == Kind.SUM && hasNonTrivialValue((Sum) a) ? simplifySum((Sum) a)
					: a;
			b = b.getKind() == Kind.SUM && hasNonTrivialValue((Sum) b) ? simplifySum((Sum) b)
					: b;

			// Arguments are swapped so a product comes first; the last else likewise puts a power
			// first.
			if (a.getKind() != Kind.PRODUCT && b.getKind() == Kind.PRODUCT) {
				simplified = findMatchingPair(b, a);
			} else if (a.getKind() == Kind.RAISEDEXPRESSION
					|| a.getKind() == Kind.PRODUCT
					|| b.getKind() != Kind.RAISEDEXPRESSION) {
				// The reduced forms, divided into the original copies in later stages.
				Expression aBase = a.deepCopy();
				Expression bBase = b.deepCopy();
				Expression as;
				Expression bs;

				// 0: match a and b as they are
				// 1: replace b by the division of bCPY by bBase
				// 2: replace a by the division of aCPY by aBase
				// 3: replace both by their divisions
				int to_divide = 0;
				// Each pass advances to_divide; a failed division in stage 1 or 2 skips ahead
				// within the same pass.
				while (to_divide != 4) {
					// A quotient of null, 1 or -1 carries no new factor, so b is kept.
					if (to_divide == 1) {
						bs = ExpressionDivision.divide(bCPY, bBase);
						if (bs == null
								|| (bs instanceof IntegerValue && (bs.intValue() == 1 || bs
										.intValue() == -1))) {
							// move to next division method
							bs = b;
							to_divide++;
						}
					} else {
						bs = b;
					}

					if (to_divide == 2) {
						as = ExpressionDivision.divide(aCPY, aBase);
						if (as == null
								|| (as instanceof IntegerValue && ((IntegerValue) as)
										.intValue() == 1)) {
							as = a;
							to_divide++;
						}
					} else {
						as = a;
					}

					// no more matching can be done when a division fails
					if (to_divide == 3) {
						as = ExpressionDivision.divide(aCPY, aBase);
						bs = ExpressionDivision.divide(bCPY, bBase);

						// Stage 3 needs both divisions to give a real quotient, else the loop ends
						// with 1.
						if (as == null
								|| bs == null
								|| (as instanceof IntegerValue && ((IntegerValue) as)
										.intValue() == 1)
								|| (bs instanceof IntegerValue && ((IntegerValue) bs)
										.intValue() == 1)) {
							break;
						}
					}
					// Dispatch is on the first operand; some cases return, others fall through to
					// the next stage.
					switch (as.getKind()) {
					case SUM: // a,b are sums
						// Sums are compared only with equal term counts. Once a step is built the
						// method returns, storing both bases only when as+bs evaluates to 0.
						if (as.childCount() == bs.childCount()) {
							try {
								BaseStep step = SimplifySum.buildSum(new Sum(
										as, bs), new Evaluator());
								if (step != null) {
									// the sums match when they cancel out
									if ((step.getResult()).floatValue() == 0)

									{
										simplified[0] = aBase.deepCopy();
										simplified[1] = bBase.deepCopy();
									}
									return simplified;
								}
							} catch (Exception e) {
							}
							// retry with the sign of the second sum flipped
							try {
								// Tries as-bs for cancellation; every exit path flips the sign
								// back so bs is not left changed.
								bs.setNegative(!bs.isNegative());
								BaseStep step = SimplifySum.buildSum(new Sum(as, bs),
										new Evaluator());
								if (step != null) {
									int k = step.getResult().intValue();
									bs.setNegative(!bs.isNegative());
									if (k == 0) {
										simplified[0] = aBase.deepCopy();
										simplified[1] = bBase.deepCopy();
									}
									return simplified;
								}
								bs.setNegative(!bs.isNegative());

							} catch (Exception e) {
								bs.setNegative(!bs.isNegative());
							}
						}
						break;

					case PRODUCT: // a = Product
						try {
							List<Expression> common = new ArrayList<Expression>();
							// Against a non-product only the first matching factor is taken;
							// between products each factor on either side is used at most once.
							if (bs.getKind() != Kind.PRODUCT) {
								// first factor matching b
								for (Expression subExpr : ((Product) as)
										.getChildren()) {
									if (hasCommonFactor(subExpr, bs)) {
										common.add(simplifyPair(subExpr, bs));
										break;
									}
								}

							} else {
								// find the common factors

								boolean ignore[] = new boolean[as.childCount()];
								boolean toignore[] = new boolean[bs
										.childCount()];

								for (int i = 0; i < as.childCount(); i++) {
									for (int j = 0; j < bs.childCount(); j++) {
										if (!ignore[i] && !toignore[j]
												&& hasCommonFactor(as.getChild(i),
														bs.getChild(j))) {
											common.add(simplifyPair(
													as.getChild(i),
													bs.getChild(j)));
											ignore[i] = true;
											toignore[j] = true;
										}
									}
								}
							}
							// Exactly one common factor is returned; two or more fall through to
							// the next stage.
							switch (common.size()) {

							case 0:
								// no common factor
								simplified[0] = new IntegerValue(1);
								return simplified;
							case 1:
								simplified[0] = common.get(0);
								return simplified;
							default:
								break;
							}
						} catch (Exception e) {
						}
						break;

					case RAISEDEXPRESSION:
						switch (bs.getKind()) {
						case RAISEDEXPRESSION:
							// a^b, a^c can be simplified as
							// a^(min(b,c))
							if (as.getChild(1).isNumber()
									&& bs.getChild(1).isNumber()
									&& ExpressionMatcher.isSameStructure(
											as.getChild(0), bs.getChild(0))) {
								// Numeric exponents on the same base keep the smaller power, e.g.
								// x^3 and x^5 give x^3.
								int min = Math
										.min(as.getChild(1).intValue(), bs
												.getChild(1).intValue());
								simplified[0] = new Power(as.getChild(0)
										.deepCopy(), new IntegerValue(min));
								return simplified;
							}

							// keep the power with the lower rank exponent
							try {
								// When as divides by bs, the power whose exponent has the lower
								// rank is kept.
								if (ExpressionDivision.divide(as, bs) != null) {
									simplified[0] = as.getChild(1).getRank() < bs
											.getChild(1).getRank() ? as : bs;
									return simplified;
								}
							} catch (Exception e) {
							}

							// same base: combine the exponents
							if (ExpressionMatcher.matchesIgnoringRaise(as, bs)) {
								// Matching bases give a power whose exponent is simplifySum of
								// both exponents.
								Expression[] es = { as.getChild(1).deepCopy(),
										bs.getChild(1).deepCopy() };
								Expression sumExpr = simplifySum(new Sum(es));
								simplified[0] = new Power(as.getChild(0)
										.deepCopy(), sumExpr);
								return simplified;
							}
							break;

						default:
							break;
						}

						// For powers not matched above, the divisor is the common factor.
						try {
							if (ExpressionDivision.divide(as, bs) != null) {
								simplified[0] = bs;
								return simplified;
							}
							if (ExpressionDivision.divide(bs, as) != null) {
								simplified[0] = as;
								return simplified;
							}
						} catch (Exception e) {
						}
						break;
					case ROOT:
						// roots with the same index
						if (bs.getKind() == Kind.ROOT
								&& as.getKind() == Kind.ROOT
								&& ExpressionMatcher.isEquivalent(
										((Root) as).getIndex(), ((Root) bs)
												.getIndex())) {
							// Roots with an equivalent index share the root of their radicands'
							// common factor; a null radicand result falls through.
							Expression bas = simplifyPair(as.getChild(0),
									bs.getChild(0));
							simplified[0] = new Root(bas, ((Root) as)
									.getIndex());
							if (bas != null)
								return simplified;
						}
						break;

					case INTEGER:
					case DEGREE:
						switch (bs.getKind()) {
						case INTEGER:
						case DEGREE:
							// Numeric values use the integer gcd, e.g. 12 and 18 give 6, typed as
							// a degree angle when either operand is one.
							int gcd = gcd(as.intValue(), bs.intValue());
							if (!(as.getKind() == Kind.DEGREE || bs.getKind() == Kind.DEGREE)) {
								simplified[0] = new IntegerValue(gcd);
							} else {
								simplified[0] = new DegreeAngle(gcd);
							}
							return simplified;
						default:
							break;
						}
						break;
					case PARENTHESES:
						if (ExpressionMatcher.matchesIgnoringRaise(as, bs)) {
							simplified[0] = as.deepCopy();
							return simplified;
						}
						break;
					default:
						try {
							if (ExpressionDivision.divide(as, bs) != null) {
								simplified[0] = bs;
								return simplified;
							}
							if (ExpressionDivision.divide(bs, as) != null) {
								simplified[0] = as;
								return simplified;
							}
						} catch (Exception e) {
						}

					}
					// The quotients of this pass become a and b for the next.
					to_divide++;
					b = bs;
					a = as;
				}
				// no common factor found
				simplified[0] = new IntegerValue(1);
			} else {
				// Reached when b is a power and a is neither a power nor a product.
				simplified = findMatchingPair(b, a);
			}
		}

		return simplified;
	}

	/*
	 * Factors both expressions and returns their common factors
	 */
	public static Expression polynomialGcd(Expression a, Expression b) {
		// Mode 2 is set on the evaluator passed to factorSum.
		Evaluator eval = new Evaluator();
		eval.setMode(2);
		Expression gcd = null;
		try {
			Product factoredA;
			Product factoredB;

			if (a instanceof Sum) {
				BaseStep step = FactorOut.factorSum((Sum) a, eval);
				// An unfactorable sum is wrapped as sum*1 so commonFactors still receives a
				// product.
				factoredA = step != null ? (Product) step.getResult()
						: new Product(a, new IntegerValue(1));

			} else {
				// Operands that are neither sum nor product give null here.
				factoredA = a instanceof Product ? (Product) a : null;
			}
			if (b instanceof Sum) { // b is sum
				BaseStep step = FactorOut.factorSum((Sum) b, eval);
				factoredB = step != null ? (Product) step.getResult()
						: new Product(b, new IntegerValue(1));
			} else {
				factoredB = b instanceof Product ? (Product) b : null;
			}
			// Any exception while factoring or matching is swallowed and null is returned.
			gcd = commonFactors(factoredA, factoredB);

		} catch (Exception e) {
		}
		return gcd;
	}

	/**
	 * True when the two share a common factor other than 0 or 1; it does not test equality.
	 */
	public static boolean hasCommonFactor(Expression a, Expression b) {
		// Delegates to hasNonConstantDifference.
		return hasNonConstantDifference(a, b);
	}

	public static boolean hasNonConstantDifference(Expression a, Expression b) {
		boolean ok = false;
		// This recurses through findMatchingPair, which in turn calls hasCommonFactor.
		Expression s = simplifyPair(a, b);
		// A null common factor means no factor was found.
		if (s != null) {
			if (s.isNumber()) {
				try {
					int value = s.intValue();
					// 0 and 1 are trivial common factors
					ok = !(value == 0 || value == 1);
				} catch (RuntimeException e) {
				}
			} else {
				// evaluate a copy of the non constant common factor
				BaseStep postStep;
				// A non-numeric factor counts when evaluating a copy in mode 2 yields no step, a
				// CarryDownStep or a FactorOrdering step.
				Evaluator powerEval = new Evaluator();
				powerEval.setMode(2);
				postStep = powerEval.evaluateChecked(s.deepCopy());
				ok = postStep == null
						|| postStep instanceof CarryDownStep
						|| postStep instanceof FactorOrdering;
			}
		}
		return ok;
	}

}
