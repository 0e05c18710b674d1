/*
 * Recognizes equations and inequalities that compare an even integer power with zero or a negative
 * constant, and rewrites each into a condition on the power's base. tryApply calls fromEvenPower,
 * which first turns a two-term sum such as x^2 + 1 = 0 into x^2 = -1 by subtraction and
 * evaluation. It then finds which side holds the power and records that in reversed. computeResult
 * reads the stored equation and handles, in turn, strict comparisons with zero, then zero with
 * equality or a non-strict operator, then a fallback chosen by reversed and the operator.
 */
package algebra.steps;

import algebra.expr.Equation;
import algebra.expr.Equation.ComparisonOperator;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.IntegerValue;
import algebra.expr.Power;
import algebra.expr.Variable;
import algebra.expr.Disjunction;
import algebra.solver.MathExpressions;
import app.base.StatementText;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.SimplifyStep;
import app.steps.StepException;
import app.steps.StepFactory;

/**
 * Handles inequalities of the form (expression)^(2k) > 0
 *
 */
public class EvenPowerInequality extends ExpressionStep implements StepFactory {
	/**
	 * True when the power sits on the side that must be smaller, as in x^2 < -3 or -3 > x^2; only
	 * the final fallback of computeResult reads it.
	 */
	private boolean reversed = false;

	public EvenPowerInequality() {
		super();
	}

	public EvenPowerInequality(Expression in, boolean rev) {
		super(in);
		reversed = rev;
	}

	/**
	 * Returns null when the input is not an equation or fits no pattern; a StepException in the
	 * sum rewrite is swallowed and the plain pattern checks still run.
	 */
	public static BaseStep fromEvenPower(Expression in, Evaluator ev) {
		final Expression copy = in.deepCopy();
		if (copy.getKind() != Kind.EQUATION) {
			return null;
		}

		final Equation e = (Equation) copy;
		if (e.getLeft().getKind() == Kind.SUM && e.getRight().getKind() == Kind.INTEGER
				&& e.getRight().intValue() == 0) {
			// off the wall: (x^2+1) = 0
			if (e.getLeft().childCount() == 2 && e.getLeft().getChild(0).getKind() == Kind.RAISEDEXPRESSION) {
				// Example: in x^2 + 1 = 0 the power is x^2 and possibleNum is 1; a constant that
				// is negative or holds a variable skips the rewrite.
				final Power power = (Power) (e.getLeft().getChild(0));
				final Expression possibleNum = e.getLeft().getChild(1);
				if (power.getExponent().getKind() == Kind.INTEGER) {
					if (power.getExponent().intValue() % 2 == 0
							&& !(possibleNum.isNegative() || possibleNum.containsKind(Kind.VARIABLE))) {
						final BaseStep[] subSteps = new BaseStep[2];
						try {
							subSteps[0] = new SubtractFromBothSides((Equation) in, e.getLeft().getChild(1), 1);

							// evaluate this equation
							final Expression toEval = subSteps[0].getResult();
							final BaseStep[] evalSteps = new BaseStep[2];
							// The evaluator runs in mode 2 only for these two evaluations and is
							// restored in finally, so a failed evaluation does not leave the
							// shared evaluator switched.
							final int old = ev.getMode();
							ev.setMode(2);
							try {
								evalSteps[0] = ev.evaluateChecked(toEval.getChild(0));
								evalSteps[1] = ev.evaluateChecked(toEval.getChild(1));
								subSteps[1] = new SimplifyStep(toEval, evalSteps);
							} finally {
								ev.setMode(old); // change this back as soon as possible
							}

							// The recursive call only tests that the simplified form, such as x^2
							// = -1, matches a pattern; the returned composite holds just the
							// subtraction and simplification steps.
							final BaseStep test = fromEvenPower(subSteps[1].getResult(), ev);
							if (test != null) {
								return MathExpressions.newFunction(in, subSteps, "");
							}
						} catch (final StepException ex) {
							// I give up!
						}

					}

				}
			}

		}

		// For < and <=, a power on the left against zero or a negative value sets reversed, as in
		// x^2 < -3; a power on the right, as in -3 < x^2, does not.
		if (e.getOp() == Equation.ComparisonOperator.LT || e.getOp() == Equation.ComparisonOperator.LTE) {
			if (isEvenPowerTerm(e.getChild(0), e.getChild(1), e.getOp())) {
				return new EvenPowerInequality(copy, true);
			}
			if (isEvenPowerTerm(e.getChild(1), e.getChild(0), e.getOp())) {
				return new EvenPowerInequality(copy, false);
			}
		} else {
			// Every other operator, equality included, is read from the power's side: -3 > x^2
			// sets reversed, while x^2 > 0 or x^2 = -1 does not.
			if (isEvenPowerTerm(e.getChild(1), e.getChild(0), Equation.flipOperator(e.getOp()))) { // flip
				return new EvenPowerInequality(copy, true);
			}
			if (isEvenPowerTerm(e.getChild(0), e.getChild(1), Equation.flipOperator(e.getOp()))) {
				return new EvenPowerInequality(copy, false);
			}

		}
		return null;
	}

	/**
	 * The operator argument plays no part; a negative even exponent such as -2 also passes,
	 * because -2 % 2 is 0 in Java.
	 */
	private static boolean isEvenPowerTerm(Expression c0, Expression c1, ComparisonOperator op) {
		return ((c0.getKind() == Kind.RAISEDEXPRESSION && (c1.isNegative() || (c1.getKind() == Kind.INTEGER && c1.intValue() == 0))
				&& ((Power) c0).getExponent().getKind() == Kind.INTEGER && ((Power) c0).getExponent().intValue() % 2 == 0));
	}

	@Override
	protected Expression computeResult() {
		Power term = null;
		// The strict case is detected from the string form, with 0 on either side. The result, var
		// < 0 or var > 0, is built on the base of the power.
		if (args[0].toString().endsWith("> 0")) {
			term = (Power) args[0].getChild(0);
		}
		else if (args[0].toString().startsWith("0 <")) {
			term = (Power) args[0].getChild(1);
		}
		// Example: (x-1)^2 > 0 gives x-1 < 0 or x-1 > 0, excluding only the base value 0.
		if (term != null && term.getExponent().getKind() == Kind.INTEGER && term.getExponent().intValue() % 2 == 0) {

			// the main even power inequality result
			final Expression var = term.getBase();
			final Equation lt = new Equation(var, new IntegerValue(0), ComparisonOperator.LT);
			final Equation gt = new Equation(var, new IntegerValue(0), ComparisonOperator.GT);
			return new Disjunction(lt, gt);
		}

		// first separate out all of the special cases
		// An even power equal to 0 holds where its base is 0, and equal to a negative value nowhere.
		final boolean isEquation = ((Equation) args[0]).getOp() == ComparisonOperator.EQ;
		// x^2 <= 0 and x^2 = 0 both reduce to x = 0; the next branch mirrors this for a power on
		// the right, as in 0 >= x^2.
		if (args[0].getChild(1).toString().equals("0") && (((Equation) args[0]).getOp() == ComparisonOperator.LTE || isEquation)) {
			return new Equation(((Power) args[0].getChild(0)).getBase(), new IntegerValue(0), ComparisonOperator.EQ);
		} else if (args[0].getChild(0).toString().equals("0")
				&& (((Equation) args[0])
						.getOp() == ComparisonOperator.GTE || isEquation)) {
			return new Equation(((Power) args[0].getChild(1)).getBase(), new IntegerValue(0), ComparisonOperator.EQ);
		} else if ((args[0].getChild(1).toString().equals("0")
				&& (((Equation) args[0]).getOp() == ComparisonOperator.GTE))
				|| (args[0].getChild(0)
						.toString().equals("0") && (((Equation) args[0])
								.getOp() == ComparisonOperator.LTE))) {
			// Reached for x^2 >= 0 or 0 <= x^2, which hold for every base value.
			return CombineInequalities.toAllNumbers(args[0]);
		} else {
			// Left are comparisons with a nonzero constant: a reversed form such as x^2 < -3 or an
			// equation such as x^2 = -1 has no solution, while x^2 > -3 holds everywhere.
			if (reversed || isEquation) {
				return CombineInequalities.toNoNumbers(args[0].deepCopy());
			} else {
				return CombineInequalities.toAllNumbers(args[0].deepCopy());
			}
		}
	}

	@Override
	public BaseStep tryApply(SolveContext context) {
		return fromEvenPower(context.getExpression(), context.getSolver());
	}

	@Override
	public StatementText describe() {
		final StatementText st = new StatementText();
		st.appendTranslated("Factor the left side of", false, true);
		st.appendTranslated("and set the factors equal to zero", true, false);
		return st;
	}

}
