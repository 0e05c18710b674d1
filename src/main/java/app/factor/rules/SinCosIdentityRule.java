/*
 * Recognises two-term sums that a trigonometric identity shortens and builds a step that rewrites
 * them. It handles sin^2+cos^2 and cosh^2-sinh^2 (to ±1), a constant with a sin or cos square (to
 * the other square), tan^2+1 and sec^2-1 style forms, and sums or differences of two sines or two
 * cosines (to products). tryApply sends any sum to build, which matches the patterns, splits a
 * longer sum into matching pairs plus carried-down leftovers, and switches on static flags of
 * other rules for some matches. computeResult matches args[0] again, produces the rewritten
 * expression and stores the identity in equation, which describe shows, so describe has its
 * identity only after computeResult has run.
 */
package app.factor.rules;

import java.util.ArrayList;
import java.util.List;

import app.base.StatementText;
import algebra.expr.Equation;
import algebra.expr.Equation.ComparisonOperator;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.IntegerValue;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Sum;
import algebra.expr.Variable;
import math.trig.Cosecant;
import math.trig.Cosine;
import math.trig.Cotangent;
import math.trig.Secant;
import math.trig.Sine;
import math.trig.Tangent;
import math.trig.TrigFunction;
import algebra.solver.ExpressionMatcher;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.CarryDownStep;
import app.steps.ExpressionStep;
import app.steps.SimplifyStep;
import app.steps.StepFactory;
import app.algebra.rules.SinCosProductRule;
import app.rules.expand.TrigSquareIdentity;
import solver.trig.StandardTrigIdentityRule;

/**
 * Applies trigonometric identities to sums: Pythagorean identities and the
 * sum-to-product formulas for sine and cosine.
 */
public class SinCosIdentityRule extends ExpressionStep implements StepFactory {

	/**
	 * When true, build rejects sums of two sines or two cosines, including the three-term forms
	 * built on them; the Pythagorean, hyperbolic and constant forms still match.
	 */
	public static boolean restricted = false;
	/**
	 * While true, which is the default, tan^2+1 and cot^2+1 are neither matched in build nor
	 * rewritten in computeResult.
	 */
	public static boolean skipTangent = true;
	/**
	 * While true, which is the default, sec^2-1 and csc^2-1 are neither matched in build nor
	 * rewritten in computeResult.
	 */
	public static boolean skipSecant = true;
	/**
	 * Makes build return null for every sum, which turns the rule off entirely.
	 */
	public static boolean disabled = false;
	/**
	 * One-shot latch for TrigEquationSolver's "sum of sines or cosines = 0" branch, which reads
	 * and clears it. Unlike restricted it does not block this rule. StepSolver.resetState re-arms it.
	 */
	public static boolean active = true;

	/**
	 * Identity shown by describe; it is set only in computeResult and stays null when
	 * computeResult finds no branch.
	 */
	private Equation equation;

	/**
	 * Instance used as a factory through tryApply; the steps that do the work come from build.
	 */
	public SinCosIdentityRule() {
		super();
	}

	/**
	 * Wraps a sum that build has matched; computeResult reads it back as args[0] and casts it to
	 * Sum.
	 */
	private SinCosIdentityRule(Sum sum) {
		super(sum);
	}

	/**
	 * Returns a step for the sum, or null. Two-term sums are checked pattern by pattern, while a
	 * longer sum is first searched for pairs that match on their own.
	 */
	public static BaseStep build(Sum sum) {
		BaseStep rule = null;

		if (disabled) {
			rule = null;
		} else {

			int size = sum.childCount();
			// A single term has nothing to combine with.
			if (size < 2) {
				rule = null;
			} else {

				// Each pair is tried through a recursive two-term build, and a term joins at most
				// one pair, taken in index order: for sin(a) + sin(b) + sin(c), only (0,1) pairs
				// and sin(c) is carried down. build runs for every pair, even one whose term is
				// already used, so its static flag updates happen for those pairs too.
				if (size > 2) {

					// pair up terms that can be combined, carry the rest down
					boolean[] usedPositions = new boolean[size];
					List<BaseStep> steps = new ArrayList<BaseStep>();
					boolean factor = false;

					for (int i = 0; i < size - 1; i++)
						for (int j = i + 1; j < size; j++) {
							BaseStep pairRule = SinCosIdentityRule
									.build(new Sum(sum.getChild(i), sum
											.getChild(j)));
							if (!usedPositions[i] && !usedPositions[j]
									&& pairRule != null) {
								usedPositions[i] = true;
								usedPositions[j] = true;
								steps.add(pairRule);

								factor = true;
							}
						}
					// Unpaired terms are carried down unchanged, so the new sum keeps every term
					// of the input.
					if (factor) {
						for (int i = 0; i < usedPositions.length; i++)
							if (!usedPositions[i])
								steps.add(new CarryDownStep(sum.getChild(i)));
						return new SimplifySum(sum,
								steps.toArray(new BaseStep[0]));
					}

				}

				if (size == 3
						&& !SinCosIdentityRule.restricted
						&& sum.getChild(0).getKind() == sum.getChild(1)
								.getKind()
						&& (sum.getChild(0).getKind() == Kind.SINUS || sum
								.getChild(0).getKind() == Kind.COSINUS)
						&& !ExpressionMatcher.isSameStructure(
								sum.getChild(0), sum.getChild(1))) {

					BaseStep[] steps = new BaseStep[2];
					steps[0] = SinCosIdentityRule.build(new Sum(
							sum.getChild(0), sum.getChild(1)));

					steps[1] = new CarryDownStep(sum.getChild(2));

					if (steps[0] != null)
						return new SimplifyStep(sum, steps);
				}

				if (size == 3
						&& !SinCosIdentityRule.restricted
						&& sum.getChild(1).getKind() == sum.getChild(2)
								.getKind()
						&& (sum.getChild(1).getKind() == Kind.SINUS || sum
								.getChild(1).getKind() == Kind.COSINUS)
						&& !ExpressionMatcher.isSameStructure(
								sum.getChild(1), sum.getChild(2))) {

					BaseStep[] steps = new BaseStep[2];
					steps[0] = SinCosIdentityRule.build(new Sum(
							sum.getChild(1), sum.getChild(2)));
					steps[1] = new CarryDownStep(sum.getChild(0));

					if (steps[0] != null)
						return new SimplifyStep(sum, steps);
				}

				// Accepts two shapes. The first is sin+sin or cos+cos whose terms differ in
				// structure and both hold a variable. The second is a sin square and a cos square
				// of equal sign, such as -sin^2(x) - cos^2(x), with both exponents the number 2
				// and the square bases compared after unwrap.
				if ((size == 2
						&& !SinCosIdentityRule.restricted
						&& sum.getChild(0).getKind() == sum.getChild(1)
								.getKind()
						&& (sum.getChild(0).getKind() == Kind.SINUS || sum
								.getChild(0).getKind() == Kind.COSINUS)
						&& sum.getChild(0).containsKind(Kind.VARIABLE)
						&& sum.getChild(1).containsKind(Kind.VARIABLE) && !ExpressionMatcher
							.isSameStructure(sum.getChild(0), sum.getChild(1)))
						|| (sum.getChild(0).getKind() == Kind.RAISEDEXPRESSION
								&& sum.getChild(1).getKind() == Kind.RAISEDEXPRESSION

								&& sum.getChild(0).getChild(1).isNumber()
								&& sum.getChild(0).getChild(1).intValue() == 2
								&& sum.getChild(1).getChild(1).isNumber()
								&& sum.getChild(1).getChild(1).intValue() == 2

								&& sum.getChild(0).isNegative() == sum
										.getChild(1).isNegative() && ((sum
										.getChild(0).getChild(0).unwrap()
										.getKind() == Kind.COSINUS
										&& sum.getChild(1).getChild(0)
												.unwrap().getKind() == Kind.SINUS) || (sum
										.getChild(0).getChild(0).unwrap()
										.getKind() == Kind.SINUS && sum
										.getChild(1).getChild(0).unwrap()
										.getKind() == Kind.COSINUS)))) {

					// These flags are static and shared by every solve, so a match here leaves
					// them switched on for later rules. The Pythagorean pairs set only the
					// StandardTrigIdentityRule flags.
					if (sum.getChild(0).getKind() == Kind.SINUS
							|| sum.getChild(0).getKind() == Kind.COSINUS)
						SinCosProductRule.enabled = true;
					StandardTrigIdentityRule.sinusQuotientAllowed = true;
					StandardTrigIdentityRule.cosinusQuotientAllowed = true;
					// Squares go to the first branch of computeResult, sin or cos pairs to its
					// sum-to-product branch.
					rule = new SinCosIdentityRule(sum);

				} else if (size == 2
						&& sum.getChild(0).getKind() == Kind.RAISEDEXPRESSION
						&& sum.getChild(1).getKind() == Kind.RAISEDEXPRESSION

						&& sum.getChild(0).getChild(1).isNumber()
						&& sum.getChild(0).getChild(1).intValue() == 2
						&& sum.getChild(1).getChild(1).isNumber()
						&& sum.getChild(1).getChild(1).intValue() == 2

						&& sum.getChild(0).isNegative() != sum.getChild(1)
								.isNegative()
						&& ((sum.getChild(0).getChild(0).unwrap().getKind() == Kind.COSINUSH && sum
								.getChild(1).getChild(0).unwrap().getKind() == Kind.SINUSH) || (sum
								.getChild(0).getChild(0).unwrap().getKind() == Kind.SINUSH && sum
								.getChild(1).getChild(0).unwrap().getKind() == Kind.COSINUSH))) {
					// Hyperbolic squares need opposite signs, as in cosh^2(x) - sinh^2(x) or
					// sinh^2(x) - cosh^2(x); a same-sign pair does not reduce to ±1 and is
					// rejected.
					rule = new SinCosIdentityRule(sum);
				} else {

					// Constant-first forms: 1 - sin^2 or -1 + sin^2, and the same with cos^2. Each
					// is accepted only while TrigSquareIdentity does not rewrite the square it
					// would give (1 - sin^2 gives cos^2), or the two rules undo each other.
					if (size == 2
							&& ((sum.getChild(0).getKind() == Kind.INTEGER
									&& sum.getChild(0).intValue() == 1
									&& sum.getChild(1).getKind() == Kind.RAISEDEXPRESSION
									&& sum.getChild(1).getChild(1).isNumber()
									&& sum.getChild(1).getChild(1).intValue() == 2 &&
									((!TrigSquareIdentity.sinSquaredEnabled && sum
											.getChild(1).getChild(0).unwrap()
											.getKind() == Kind.COSINUS) || (!TrigSquareIdentity.cosSquaredEnabled && sum
											.getChild(1).getChild(0).unwrap()
											.getKind() == Kind.SINUS)) && sum
									.getChild(1).isNegative())

							||

							(sum.getChild(0).getKind() == Kind.INTEGER
									&& sum.getChild(0).intValue() == -1
									&& sum.getChild(1).getKind() == Kind.RAISEDEXPRESSION
									&& sum.getChild(1).getChild(1).isNumber()
									&& sum.getChild(1).getChild(1).intValue() == 2 &&
									((!TrigSquareIdentity.sinSquaredEnabled && sum
											.getChild(1).getChild(0).unwrap()
											.getKind() == Kind.COSINUS) || (!TrigSquareIdentity.cosSquaredEnabled && sum
											.getChild(1).getChild(0).unwrap()
											.getKind() == Kind.SINUS)) && !sum
									.getChild(1).isNegative())))
						rule = new SinCosIdentityRule(sum);
					else if (size == 2
							&& ((sum.getChild(1).getKind() == Kind.INTEGER
									&& sum.getChild(1).intValue() == 1
									&& sum.getChild(0).getKind() == Kind.RAISEDEXPRESSION
									&& sum.getChild(0).getChild(1).isNumber()
									&& sum.getChild(0).getChild(1).intValue() == 2 &&
									((!TrigSquareIdentity.sinSquaredEnabled && sum
											.getChild(0).getChild(0).unwrap()
											.getKind() == Kind.COSINUS) || (!TrigSquareIdentity.cosSquaredEnabled && sum
											.getChild(0).getChild(0).unwrap()
											.getKind() == Kind.SINUS)) && sum
									.getChild(0).isNegative())

							||

							(sum.getChild(1).getKind() == Kind.INTEGER
									&& sum.getChild(1).intValue() == -1
									&& sum.getChild(0).getKind() == Kind.RAISEDEXPRESSION
									&& sum.getChild(0).getChild(1).isNumber()
									&& sum.getChild(0).getChild(1).intValue() == 2 &&
									((!TrigSquareIdentity.sinSquaredEnabled && sum
											.getChild(0).getChild(0).unwrap()
											.getKind() == Kind.COSINUS) || (!TrigSquareIdentity.cosSquaredEnabled && sum
											.getChild(0).getChild(0).unwrap()
											.getKind() == Kind.SINUS)) && !sum
									.getChild(0).isNegative())))
						rule = new SinCosIdentityRule(sum);
					// tan^2 + 1
					else if (!SinCosIdentityRule.skipTangent
							&& isTangentPattern(sum, size))
						rule = new SinCosIdentityRule(sum);
					// sec^2 - 1
					else if (!SinCosIdentityRule.skipSecant
							&& isSecantPattern(sum, size))
						rule = new SinCosIdentityRule(sum);

				}
			}
		}

		return rule;
	}

	/**
	 * True only for a non-negative square of tan or cot followed by a term whose text is exactly
	 * "1", in that order, so 1 + tan^2(x) does not match; the exponent must be the integer 2.
	 */
	public static boolean isTangentPattern(Sum sum, int size) {
		return size == 2
				&& sum.getChild(1).toString().equals("1")
				&& sum.getChild(0).getKind() == Kind.RAISEDEXPRESSION
				&& !sum.getChild(0).isNegative()
				&& ((Power) sum.getChild(0)).getExponent().getKind() == Expression.Kind.INTEGER
				&& ((Power) sum.getChild(0)).getExponent().intValue() == 2
				&& (((Power) sum.getChild(0)).getBase().getKind() == Expression.Kind.TANGENT || ((Power) sum
						.getChild(0)).getBase().getKind() == Expression.Kind.COTANGENT);
	}

	/**
	 * Same shape as isTangentPattern, but with a trailing term whose text is "-1" and a sec or csc
	 * base, as in sec^2(x) - 1.
	 */
	private static boolean isSecantPattern(Sum sum, int size) {
		return size == 2
				&& sum.getChild(1).toString().equals("-1")
				&& sum.getChild(0).getKind() == Kind.RAISEDEXPRESSION
				&& !sum.getChild(0).isNegative()
				&& ((Power) sum.getChild(0)).getExponent().getKind() == Expression.Kind.INTEGER
				&& ((Power) sum.getChild(0)).getExponent().intValue() == 2
				&& (((Power) sum.getChild(0)).getBase().getKind() == Expression.Kind.SECANT || ((Power) sum
						.getChild(0)).getBase().getKind() == Expression.Kind.COSECANT);
	}

	/**
	 * Branches on the shape of args[0] in roughly the order build tested it. Each branch builds
	 * its result from the sum's own arguments and sets equation to the general identity written
	 * over a placeholder variable.
	 */
	@Override
	protected Expression computeResult() {

		Expression result = null;

		// sin^2(x)+cos^2(x) or cosh^2(x)-sinh^2(x)
		if (args[0].getChild(0).getKind() == Kind.RAISEDEXPRESSION
				&& args[0].getChild(1).getKind() == Kind.RAISEDEXPRESSION) {

			// Both children are powers. A sine inside means the Pythagorean pair, which build
			// accepted only with equal signs, so the result is 1 carrying the first term's sign:
			// -sin^2(x) - cos^2(x) gives -1.
			if (args[0].containsKind(Kind.SINUS)) {
				result = new IntegerValue(1).applyNegative(args[0].getChild(0)
						.isNegative());

				equation = new Equation(new Sum(new Power(new Sine(new Variable(
						"\u0398")), 2), new Power(new Cosine(
						new Variable("\u0398")), 2)),
						new IntegerValue(1), ComparisonOperator.EQ);
			} else {

				// In the hyperbolic pair the sign comes from whichever term is the cosh square, so
				// cosh^2 - sinh^2 gives 1 and -cosh^2 + sinh^2 gives -1.
				boolean negate = args[0].getChild(0).getChild(0).getKind() == Kind.COSINUSH ? args[0]
						.getChild(0).isNegative() : args[0].getChild(1)
						.isNegative();

				result = new IntegerValue(1).applyNegative(negate);

				equation = new Equation(new Sum(new Power(new Cosine(
						new Variable("\u0398")), 2), new Power(
						new Sine(new Variable("\u0398"))
								.setNegative(true), 2)), new IntegerValue(1),
						ComparisonOperator.EQ);
			}
		} else if (args[0].getChild(0).getKind() == Kind.INTEGER
				&& args[0].getChild(1).getKind() == Kind.RAISEDEXPRESSION) {

			// Leading constant: a sin square becomes a cos square of the same argument and the
			// other way round, taking the constant's sign. So 1 - sin^2(x) gives cos^2(x) and -1 +
			// sin^2(x) gives -cos^2(x).
			if (args[0].getChild(1).getChild(0).getKind() == Kind.SINUS) {

				result = new Power(new Cosine(args[0].getChild(1).getChild(0)
						.getChild(0)), new IntegerValue(2))
						.setNegative(args[0].getChild(0).isNegative());
				equation = new Equation(new Sum(new IntegerValue(1), new Power(
						new Sine(new Variable("\u0398")), 2)
								.setNegative(true)), new Power(new Cosine(
						new Variable("\u0398")), 2),
						ComparisonOperator.EQ);
			} else {
				result = new Power(new Sine(args[0].getChild(1).getChild(0)
						.getChild(0)), new IntegerValue(2))
						.setNegative(args[0].getChild(0).isNegative());

				equation = new Equation(new Sum(new IntegerValue(1), new Power(
						new Cosine(new Variable("\u0398")), 2)
								.setNegative(true)), new Power(new Sine(
						new Variable("\u0398")), 2),
						ComparisonOperator.EQ);
			}
		} else if (args[0].getChild(1).getKind() == Kind.INTEGER
				&& args[0].getChild(0).getKind() == Kind.RAISEDEXPRESSION

				&& (((Power) args[0].getChild(0)).getBase().getKind() == Expression.Kind.SINUS || ((Power) args[0]
						.getChild(0)).getBase().getKind() == Expression.Kind.COSINUS)) {
			// Trailing constant, with the sign again taken from the constant: sin^2(x) - 1 gives
			// -cos^2(x) and -sin^2(x) + 1 gives cos^2(x). The sin-or-cos base check above keeps
			// tan^2+1 and sec^2-1, which share this shape, out of this branch.
			if (args[0].getChild(0).getChild(0).getKind() == Kind.SINUS) {

				result = new Power(new Cosine(args[0].getChild(0).getChild(0)
						.getChild(0)), new IntegerValue(2))
						.setNegative(args[0].getChild(1).isNegative());
				equation = new Equation(new Sum(new IntegerValue(1), new Power(
						new Sine(new Variable("\u0398"))
								.setNegative(true), 2)), new Power(new Cosine(
						new Variable("\u0398")), 2),
						ComparisonOperator.EQ);
			} else {
				result = new Power(new Sine(args[0].getChild(0).getChild(0)
						.getChild(0)), new IntegerValue(2))
						.setNegative(args[0].getChild(1).isNegative());

				equation = new Equation(new Sum(new IntegerValue(1), new Power(
						new Cosine(new Variable("\u0398"))
								.setNegative(true), 2)), new Power(new Sine(
						new Variable("\u0398")), 2),
						ComparisonOperator.EQ);
			}

			// tan^2(x)+1
		} else if (!SinCosIdentityRule.skipTangent
				&& isTangentPattern((Sum) args[0], args[0].childCount())) {

			// The skip flags are read again here rather than carried over from build. A tangent
			// base gives sec^2 of the tangent's argument, and a cotangent base gives csc^2.
			if (args[0].containsKind(Kind.TANGENT)) {
				equation = new Equation(new Sum(new Power(new Tangent(
						new Variable("\u0398")), 2),
						new IntegerValue(1)), new Power(new Secant(
						new Variable("\u0398")), 2),
						ComparisonOperator.EQ);
				result = new Power(new Secant(
						((Power) args[0].getChild(0)).getBase().getChild(0)),
						new IntegerValue(2));

			} else {
				equation = new Equation(new Sum(new Power(new Cotangent(
						new Variable("\u0398")), 2),
						new IntegerValue(1)), new Power(new Cosecant(
						new Variable("\u0398")), 2),
						ComparisonOperator.EQ);
				result = new Power(new Cosecant(
						((Power) args[0].getChild(0)).getBase().getChild(0)),
						new IntegerValue(2));
			}

			// sec^2(x)-1
		} else if (!SinCosIdentityRule.skipSecant
				&& isSecantPattern((Sum) args[0], args[0].childCount())) {

			// A secant base gives tan^2 of its argument, so sec^2(x) - 1 gives tan^2(x); csc^2(x)
			// - 1 gives cot^2(x).
			if (args[0].containsKind(Kind.SECANT)) {
				equation = new Equation(new Sum(new Power(new Secant(
						new Variable("\u0398")), 2),
						new IntegerValue(-1)), new Power(new Tangent(
						new Variable("\u0398")), 2),
						ComparisonOperator.EQ);
				result = new Power(new Tangent(
						((Power) args[0].getChild(0)).getBase().getChild(0)),
						new IntegerValue(2));

			} else {
				equation = new Equation(new Sum(new Power(new Cosecant(
						new Variable("\u0398")), 2),
						new IntegerValue(-1)), new Power(new Cotangent(
						new Variable("\u0398")), 2),
						ComparisonOperator.EQ);
				result = new Power(new Cotangent(
						((Power) args[0].getChild(0)).getBase().getChild(0)),
						new IntegerValue(2));
			}
		} else {

			// The remaining case is the sin or cos pair from build, so both children are cast to
			// trig functions.
			TrigFunction term1 = (TrigFunction) args[0].getChild(0);
			TrigFunction term2 = (TrigFunction) args[0].getChild(1);

			switch (term1.getKind()) {
			case SINUS:
				// sin(x)+sin(y)

				boolean negatedSinus = false;

				// A leading minus is factored out: the sum's own two children are negated so term1
				// is positive, and the product is negated again at the end. So -sin(a) - sin(b)
				// gives -2 sin((a+b)/2) cos((a-b)/2).
				if (term1.isNegative()) {

					term1.negate();
					term2.negate();
					negatedSinus = true;
				}

				Product changedEq = new Product(new IntegerValue(2), new Sine(
						new Quotient(new Sum(new Variable("x"), new Variable(
								"y")), new IntegerValue(2))),
						new Cosine(new Quotient(new Sum(new Variable("x"),
								new Variable("y").setNegative(true)), new IntegerValue(2))));
				equation = new Equation(new Variable("sin(x)+sin(y)"),
						changedEq, ComparisonOperator.EQ);
				// When term2 is negative its argument is negated inside the sine and kept inside
				// the cosine, so sin(a) - sin(b) gives 2 sin((a-b)/2) cos((a+b)/2). When term2 is
				// positive, sin(a) + sin(b) gives 2 sin((a+b)/2) cos((a-b)/2).
				result = new Product(
						new IntegerValue(2),
						new Sine(new Quotient(new Sum(term1.getChild(0), term2
								.getChild(0).deepCopy()
								.negateIf(term2.isNegative())),
								new IntegerValue(2))), new Cosine(new Quotient(
								new Sum(term1.getChild(0), term2.getChild(0)
										.deepCopy()
										.negateIf(!term2.isNegative())),
								new IntegerValue(2)))).deepCopy().setNegative(
						negatedSinus);

				break;
			case COSINUS:
				// cos(a) - cos(b) becomes -2 sin((a+b)/2) sin((a-b)/2), so that product is
				// negative unless a leading minus was factored out, as in -cos(a) + cos(b). cos(a)
				// + cos(b) becomes 2 cos((a+b)/2) cos((a-b)/2).
				boolean negatedCosinus = false;

				// Same sign normalisation as for sines, done before term2's sign picks the
				// formula.
				if (term1.isNegative()) {
					term1.negate();
					term2.negate();
					negatedCosinus = true;
				}

				// cos(x)+cos(y)
				if (term2.isNegative())
					result = new Product(new IntegerValue(2), new Sine(
							new Quotient(new Sum(term1.getChild(0), term2
									.getChild(0)), new IntegerValue(2))),
							new Sine(new Quotient(new Sum(term1.getChild(0),
									term2.getChild(0).deepCopy()
											.negateIf(true)),
									new IntegerValue(2)))).setNegative(
							!negatedCosinus);
				else
					result = new Product(new IntegerValue(2), new Cosine(
							new Quotient(new Sum(term1.getChild(0), term2
									.getChild(0).deepCopy()
									.negateIf(term2.isNegative())),
									new IntegerValue(2))), new Cosine(new Quotient(new Sum(
									term1.getChild(0), term2.getChild(0)
											.deepCopy().negateIf(true)),
									new IntegerValue(2)))).deepCopy().setNegative(
							negatedCosinus);

				// term2's sign here is the one after normalisation, so the displayed identity
				// follows the formula chosen above.
				Product changedEq2 = term2.isNegative() ? new Product(new IntegerValue(-2), new Sine(
						new Quotient(new Sum(new Variable("x"), new Variable(
								"y")), new IntegerValue(2))), new Sine(
						new Quotient(new Sum(new Variable("x"), new Variable(
								"y").setNegative(true)), new IntegerValue(2))))
						: new Product(new IntegerValue(2), new Cosine(
						new Quotient(new Sum(new Variable("x"), new Variable(
								"y")), new IntegerValue(2))), new Cosine(
						new Quotient(new Sum(new Variable("x"), new Variable(
								"y").setNegative(true)), new IntegerValue(2))));
				equation = new Equation(new Variable(term2.isNegative() ? "cos(x)-cos(y)" : "cos(x)+cos(y)"),
						changedEq2, ComparisonOperator.EQ);
				break;
			// Any other kind gives a null result and leaves equation unset.
			default:
				result = null;
				break;
			}

		}

		return result;
	}

	/**
	 * Only sums are considered, and any other expression gives null; all matching is done in
	 * build.
	 */
	@Override
	public BaseStep tryApply(SolveContext context) {
		BaseStep result = null;
		Expression exp = context.getExpression();

		if (exp.getKind() == Kind.SUM) {
			result = SinCosIdentityRule.build((Sum) exp);
		}

		return result;
	}

	/**
	 * A translated lead-in followed by the identity that computeResult stored; before
	 * computeResult runs, equation is still null.
	 */
	@Override
	public StatementText describe() {
		StatementText res = new StatementText();
		res.appendTranslated("UseTheIdentity", false, true);
		res.appendExpression(equation);

		return res;
	}
}
