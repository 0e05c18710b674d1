/*
 * Builds a two-part chained step that clears one denominator from an equation or inequality.
 * DenominatorPlan multiplies both sides by a denominator, and a SimplifyStep then simplifies that
 * product. The plan looks first at a quotient on the left side, then at one on the right side. For
 * inequalities it refuses a multiplier that strictly matches the variable, and it flips the
 * comparison when the multiplier is negative. create returns the finished step or null, and the
 * denominator kept from the plan feeds describe.
 */
package algebra.steps;

import app.solver.Evaluator;
import app.solver.SolveContext;
import app.solver.SolverException;
import app.base.StatementText;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Variable;
import app.steps.BaseStep;
import app.steps.ChainedCompositeStep;
import app.steps.SimplifyStep;
import app.steps.StepException;
import app.steps.StepFactory;

/**
 * Get rid of the fractions
 */
public class ClearDenominator extends ChainedCompositeStep implements StepFactory {

	/**
	 * Expression representing the term that both sides are multiplied by.
	 */
	private Expression denominator;

	/**
	 * Leaves denominator null, so describe only gives full text on instances built by create.
	 */
	public ClearDenominator() {
	}

	/**
	 * Children run in order: the plan's result is the simplify step's input, which is why create
	 * builds the SimplifyStep from plan.getResult().
	 */
	private ClearDenominator(Expression expression, StepBase plan, BaseStep simplifyStep) {
		super(expression, new BaseStep[2]);
		this.children[0] = plan;
		this.children[1] = simplifyStep;
		denominator = plan.getTerm();
	}

	/**
	 * Returns null when neither side has the expected quotient, when an inequality would be
	 * multiplied by the variable, when the multiplied equation does not simplify (the step would
	 * have no result), or when a StepException occurs.
	 */
	public static ClearDenominator create(Equation equation, Variable var, Evaluator evaluator) {
		// Stays null on every rejection path, including a StepException that is caught and
		// ignored.
		ClearDenominator simpleClearDenominator = null;

		try {

			// determine the first step
			DenominatorPlan plan = DenominatorPlan.create(equation, var);
			if (plan != null) {
				// A null here means the multiplied equation had nothing to simplify, and the whole
				// step is dropped.
				SimplifyStep simplifyStep = SimplifyStep.create(plan.getResult(), evaluator);
				if (simplifyStep != null)
					simpleClearDenominator = new ClearDenominator(equation, plan, simplifyStep);
			}
		} catch (StepException e) {
		}
		return simpleClearDenominator;

	}


	public ClearDenominator tryApplyToEquation(SolveContext context)
	throws SolverException {
		Expression expression = context.getExpression();
		// Non-equations are skipped, and the context's solver serves as the evaluator.
		if (expression.getKind() != Expression.Kind.EQUATION) return null;
		return create((Equation)expression, context.getSolveVariable(), context.getSolver());
	}



	@Override
	public BaseStep tryApply(SolveContext context) throws SolverException {
		return tryApplyToEquation(context);
	}

	@Override
	public StatementText describe() {
		StatementText gs = new StatementText();
		gs.appendTranslated("Get rid of the denominator", false, true);
		gs.appendExpression(denominator);
		gs.appendTranslated("in the equation", true, true);
		gs.appendExpression(expression);
		return gs;
	}





	/**
	 * Holds the multiplied equation, which create computes ahead of time so computeResult only
	 * returns it, plus its own explanation text.
	 */
	private static class DenominatorPlan extends StepBase {

		StatementText explanation = new StatementText();

		private DenominatorPlan(Equation expression) {
			super(expression);
		}

		/**
		 * Returns null when neither side offers a suitable quotient or when an inequality would be
		 * multiplied by the variable.
		 */
		public static DenominatorPlan create(Equation equation, Variable var) {

			DenominatorPlan multiplicationPlan = null;
			DenominatorPlan plan = new DenominatorPlan(equation);
			Expression left = equation.getLeft();
			Expression right = equation.getRight();
			// On the left, the variable is matched against the quotient's first child, while the
			// multiplier taken is its second child.
			if (left.getKind() == Expression.Kind.QUOTIENT &&
			StepBase.matchesVariable(left.getChild(0), var)) {
				plan.term = left.getChild(1);
				// Two separate copies of the term keep the two sides of the new equation from
				// sharing nodes, and copy is also the one tested for sign below.
				plan.copy = plan.term.deepCopy();
				plan.copyOfCopy = plan.copy.deepCopy();
				Product numer = new Product(plan.copy, left.getChild(0).deepCopy());
				// The result is left unsimplified, e.g. x/3 = 2 gives (3·x)/3 = 3·2, and the
				// cancelling is left to the SimplifyStep.
				Expression frac = new Quotient(numer, left.getChild(1).deepCopy());
				frac.setNegative(left.isNegative());
				plan.result = new Equation(frac, new Product(plan.copyOfCopy, right.deepCopy()), equation.getOp());

				plan.explanation.appendTranslated("Multiply both sides of", false, true);
				plan.explanation.appendExpression(equation);
				plan.explanation.appendTranslated("by", true, true);
				plan.explanation.appendExpression(plan.term);
			} else if (right.getKind() == Expression.Kind.QUOTIENT &&
			StepBase.matchesVariable(right.getChild(1), var)) {
				Expression term = right.getChild(1);
				// For a product denominator such as 2·x, the first factor matching the variable
				// becomes the multiplier, here x.
				if (term.getKind() == Expression.Kind.PRODUCT) {
					// use the first factor that matches the variable
					int childCount = term.childCount();
					for (int i=0; i<childCount; i++) {
						Expression child = term.getChild(i);
						if (StepBase.matchesVariable(child, var)) {
							plan.term = child;
							break;
						}
					}
				} else {
					plan.term = term;
				}
				plan.copy = plan.term.deepCopy();
				plan.copyOfCopy = plan.copy.deepCopy();
				// Mirrors the left branch: e.g. 4 = 8/x multiplied by x gives x·4 = (x·8)/x.
				Product numer = new Product(plan.copy, right.getChild(0).deepCopy());
				Expression frac = new Quotient(numer, right.getChild(1).deepCopy());
				frac.setNegative(right.isNegative());
				plan.result = new Equation(new Product(plan.copyOfCopy, left.deepCopy()), frac, equation.getOp());

				plan.explanation.appendTranslated("Multiply both sides of", false, true);
				plan.explanation.appendExpression(equation);
				plan.explanation.appendTranslated("by", true, true);
				plan.explanation.appendExpression(plan.term);
			} else {
				return multiplicationPlan;
			}


			// Plain equations skip both checks below.
			if (equation.getOp() != Equation.ComparisonOperator.EQ) {

				// The sign of the variable is unknown, so no direction for the resulting
				// inequality could be chosen.
				if (StepBase.matchesStrictly(plan.copy, var)) {
					// Do not multiply an inequality on both sides by the variable.
					return null;

				} else if (plan.copy.isNegative()) {
					((Equation) plan.result).invert();
					// The result was already inverted in place, and this note makes the
					// explanation say so.
					plan.explanation.appendText("\n - ");
					plan.explanation.appendTranslated("Also flip inequality because we are multiplying by a negative", true, false);
				}
			}

			multiplicationPlan = plan;

			return multiplicationPlan;
		}

		@Override
		public Expression computeResult() {
			return result;
		}

		@Override
		public StatementText describe() {
			return explanation;
		}

	}




}
