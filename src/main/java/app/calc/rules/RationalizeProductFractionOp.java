package app.calc.rules;

import java.util.ArrayList;
import java.util.List;

import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Parentheses;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Root;
import algebra.expr.Sum;
import algebra.solver.MathExpressions;
import app.base.StatementText;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.CancelStep;
import app.steps.CarryDownStep;
import app.steps.ChainedCompositeStep;
import app.steps.MultiplyBothSides;
import app.steps.RemoveParenthesesStep;
import app.steps.SimplifyStep;
import app.steps.StepException;
import app.steps.StepFactory;

/**
 * x1x2x3/x4x5x6 is equal to x1x2x3/x4x5x6*(x4x5x6/x4x5x6).
 */
public class RationalizeProductFractionOp extends ChainedCompositeStep implements
		StepFactory {
	/**
	 * Constructor.
	 */
	public RationalizeProductFractionOp() {
		// No setup is needed; instances made this way only serve as the factory whose tryApply
		// builds the real step.
		;
	}

	/**
	 * Holds the original quotient and the ordered steps that rationalize it.
	 */
	private RationalizeProductFractionOp(Quotient quotient, BaseStep[] steps) {
		super(quotient, steps);
	}

	/**
	 * Returns the factor that removes the root from the given denominator
	 * term, or null if the term has no square or cube root to remove.
	 */
	public static Expression rationalizeTerm(Expression partExp) {
		// Changes are made on this copy so the caller's denominator stays as it was.
		Expression term = partExp.deepCopy();

		boolean needToRationalize = false;
		// Only the first square or cube root among the direct children decides the result; roots
		// whose index is not an integer are passed over.
		for (int i = 0; i < partExp.childCount(); i++) {
			if ((partExp.getChild(i)
					.getKind() == Expression.Kind.ROOT)
					&& (((Root) partExp.getChild(i)).getIndex().getKind() == Expression.Kind.INTEGER)) {
				// For a sum with other than two terms the copy has the root term's sign flipped
				// here and is then returned whole.
				if (((Root) partExp.getChild(i)).getIndex()
						.intValue() == 2) {
					needToRationalize = true;
					if (!(term.childCount() == 2)) {
						term.getChild(i).negate();
					}
					break;
				}
				else if (((Root) partExp.getChild(i)).getIndex()
						.intValue() == 3) {
					// A cube root outside a two-term expression is passed over and the scan goes
					// on. For a two-term one, a^3 + b^3 = (a + b)(a^2 - ab + b^2), so for cbrt(x)
					// + 1 this returns cbrt(x)^2 - cbrt(x)*1 + 1^2. The middle sign is minus
					// exactly when both terms have the same sign.
					if (term.childCount() == 2) {
						return new Sum(new Power(term.getChild(0)
								.deepCopy().setNegative(false), 2), new Product(
								term.getChild(0).deepCopy()
										.setNegative(false), term.getChild(1)
										.deepCopy().setNegative(false))
								.setNegative(term.getChild(0).isNegative() == term
										.getChild(1).isNegative()),
								new Power(term.getChild(1).deepCopy()
										.setNegative(false), 2));
					}
				}
				else {
					// Any other integer root index stops the scan, and the result is null unless a
					// square root was already found.
					break;
				}
			}
		}

		if (!needToRationalize) {
			return null;
		}
		else {
			// Normalizes the sign so the leading term of the factor is positive.
			if (!(term.childCount() == 2)) {
				if (term.getChild(0).isNegative()) {
					term.negate();
				}
			}
			else {
				// Two terms give the conjugate: sqrt(x) + 2 becomes sqrt(x) - 2, and -sqrt(x) + 2
				// becomes sqrt(x) + 2.
				if (term.getChild(0).isNegative()) {
					term.getChild(0).negate();
				}
				else {
					term.getChild(1).negate();
				}
			}
			return term;
		}
	}

	/**
	 * Alters the fraction by multiplying both the top and bottom by a factor
	 * of the denominator. Example: \frac{x+a}{\sqrt[2]{x}},
	 * ->\frac{(x+a)\sqrt[2]{x}}{\sqrt[2]{x}\sqrt[2]{x}}. Only uses root degree
	 * 2 and root degree 3 binomials.
	 * 
	 * @param quotient
	 *            The fraction to rationalize.
	 * @param ev
	 *            The evaluator.
	 * @return The rationalizing step or null if none was created.
	 */
	public static RationalizeProductFractionOp rationalizeQuotient(
			Quotient quotient, Evaluator ev) {
		// Saved so every path that switches the evaluator's mode can put the caller's mode back.
		int userMode = ev
				.getMode();

		List<Expression> denominatorTerms = new ArrayList<>(); // the terms
																// to
																// multiply
																// the
																// fraction
																// with
		Expression[] factorArr;
		// A product is scanned factor by factor, and a sum counts as one factor. Any other
		// denominator kind yields no step.
		if (quotient.getDenominator()
				.getKind() == Kind.PRODUCT) {
			factorArr = ((Product) quotient.getDenominator())
					.getChildren();
		}
		else if (quotient.getDenominator()
				.getKind() == Kind.SUM) {
			// single term
			factorArr = new Expression[] { quotient.getDenominator() };
		}
		else { // other form besides product or sum
			return null;
		}

		// take the first element of the denominator that can be rationalized,
		// skipping elements that are fractions
		for (Expression partExp : factorArr) {
			// Parentheses are unwrapped first. A factor is used only if it yields a rationalizing
			// term and the evaluator still reports it unsolved; only the first such factor is
			// used.
			Expression exp = partExp.unwrap();
			if (exp.getKind() == Kind.QUOTIENT) {
				continue;
			}
			Expression newTerm = rationalizeTerm(exp);
			if (newTerm == null || !ev.isUnsolved(exp)) {
				continue;
			}
			denominatorTerms.add(newTerm);
			break;
		}

		// only make the step if there is something to fix
		if (!denominatorTerms.isEmpty()) {
			try {
				ArrayList<BaseStep> steps = new ArrayList<>();
				steps.add(new MultiplyBothSides(quotient,
						denominatorTerms));
				BaseStep lastStep = steps.get(0);
				// Multiplying both parts by the same factor keeps the value; the result is cast
				// back to a quotient for the simplify step.
				Quotient nextExp = (Quotient) lastStep.getResult();

				// simplify the numerator and denominator
				Expression topExp = nextExp.getNumerator();
				Expression bottomExp = nextExp.getDenominator();
				BaseStep numStep;

				// A numerator in parentheses has them removed; any other numerator is carried down
				// unchanged.
				if (topExp.getKind() == Kind.PARENTHESES)
					numStep = new RemoveParenthesesStep(
							(Parentheses) topExp);
				else
					numStep = new CarryDownStep(topExp);
				lastStep = new SimplifyStep(nextExp, new BaseStep[] { numStep,
						new FractionSumRule(bottomExp) });

				// put in the list of steps
				steps.add(lastStep);
				nextExp = (Quotient) lastStep.getResult();
				topExp = nextExp.getNumerator();
				bottomExp = nextExp.getDenominator();

				// check if the denominator can be cancelled out
				if (ev.isLenient()) {
					// Lenient mode first tries a simplified copy of the denominator and keeps it
					// only if evaluating the quotient with it cancels something.
					Object[] trace = ev.simplifyTrace(
							bottomExp.deepCopy(),
							Evaluator.maxSteps);
					// The caller's mode is restored before the quotient is evaluated.
					ev.setMode(userMode);
					Expression simplifiedBottom = trace != null ? (Expression) trace[0] : bottomExp;
					boolean didCancel = trace != null && MathExpressions.containsInstanceOf(ev
							.evaluateChecked(new Quotient(topExp,
									simplifiedBottom)), CancelStep.class);
					if (didCancel) {
						// cancel in lenient mode
						steps.addAll((ArrayList<BaseStep>) trace[1]);
						lastStep = new ReturnQuotientOp(topExp, simplifiedBottom,
								nextExp.isNegative());
						steps.add(lastStep);
						lastStep = ev.evaluateChecked(lastStep.getResult());

						steps.add(lastStep);
						Expression cancelled = lastStep.getResult();
						// If cancelling removed the fraction entirely, rationalizing is complete.
						// Otherwise the remaining fraction goes through the mode 1 pass below.
						if (cancelled.getKind() != Kind.QUOTIENT) {
							return new RationalizeProductFractionOp(quotient,
									steps.toArray(new BaseStep[steps.size()]));
						}
						else {
							// the result is still a fraction
							nextExp = (Quotient) cancelled;
							topExp = nextExp.getNumerator();
							bottomExp = nextExp.getDenominator();
						}
					}
				}

				// otherwise simplify the denominator in mode 1
				ev.setMode(1); // simplify denominator
				Object[] trace = ev.simplifyTrace(bottomExp,
						Evaluator.maxSteps);
				ev.setMode(userMode);
				if (trace != null) {
					steps.addAll((ArrayList<BaseStep>) trace[1]);
					bottomExp = (Expression) trace[0];

				}
				lastStep = new ReturnQuotientOp(topExp, bottomExp,
						nextExp.isNegative());
				steps.add(lastStep);
				return new RationalizeProductFractionOp(quotient,
						steps.toArray(new BaseStep[steps.size()]));

			}
			catch (StepException ex) {
				// couldn't complete rationalizing
				ev.setMode(userMode);
			}
		}

		return null;
	}

	/**
	 * Removes roots from the denominator of a fraction if possible.
	 * 
	 * @return A rationalized fraction or null if none was created.
	 */
	public RationalizeProductFractionOp applyTo(SolveContext context) {
		Expression exp = context.getExpression();
		// Only quotients are handled; every other expression yields no step.
		if (exp.getKind() != Expression.Kind.QUOTIENT) {
			return null;
		}
		return rationalizeQuotient((Quotient) exp, context.getSolver());
	}

	/**
	 * Calls the applyTo(...) method.
	 */
	@Override
	public BaseStep tryApply(SolveContext context) {
		return applyTo(context);
	}

	/**
	 * Gives this step a human readable description.
	 */
	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		text.appendTranslated(
				"RationalizeProductFractionOp", false, true);
		text.appendExpression(expression);

		return text;
	}
}
