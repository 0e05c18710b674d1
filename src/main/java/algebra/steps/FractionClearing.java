/*
 * Clears fractions from an equation or inequality in chained stages. MultiplyBothSides multiplies
 * each side by the product of all top-level denominators, and a SimplifyStep then expands or
 * evaluates each side. Further simplify steps run with the evaluator in mode 1 until hasFraction
 * reports no fraction left. Each stage's result is the next stage's input, and the collected steps
 * become the children of the returned FractionClearing. A failed stage, too many simplify rounds,
 * a remaining quotient with the variable in its denominator, or a StepException all make create
 * return null.
 */
package algebra.steps;

import java.util.ArrayList;
import java.util.List;

import algebra.solver.ProductMultiplier;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.solver.SolverException;
import app.base.StatementText;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Sum;
import algebra.expr.Variable;
import app.steps.BaseStep;
import app.steps.ChainedCompositeStep;
import app.steps.ExpressionStep;
import app.steps.SimplifyStep;
import app.steps.StepException;
import app.steps.StepFactory;
import app.algebra.rules.ExpandProduct;

/**
 * (a/b + c/d + ...)X -> aX/b+cX/d+...
 */
public class FractionClearing extends ChainedCompositeStep implements StepFactory {

	public FractionClearing() {
	}

	private FractionClearing(Equation expression, BaseStep[] children) {
		super(expression, children);
	}

	public static FractionClearing create(Equation equation, Variable var, Evaluator evaluator) {
		Expression left = equation.getLeft();
		Expression right = equation.getRight();
		// Goes on when the left side has a fraction or the right side matches the variable.
		if (!hasFraction(left) &&
		(!StepBase.matchesVariable(right, var)))
			return null;

		// a right side that is a sum starting with a fraction is not handled here
		if (hasSumOfQuotients(right)) return null;

		List<BaseStep> children = new ArrayList<>();

		try {

			// Null when neither side has a top-level quotient, or when an inequality would be
			// multiplied by the variable.
			BaseStep multiply = MultiplyBothSides.create(equation, var);
			if (multiply != null) {

				children.add(multiply);

				// expand the products on both sides
				Equation afterMultiply = (Equation)multiply.getResult();
				BaseStep[] steps = new BaseStep[2];
				for (int i=0; i<2; i++) {
					Expression before = equation.getChild(i);
					Expression after = afterMultiply.getChild(i);
					// A side that was in parentheses or a sum and became a product is expanded by
					// ExpandProduct, and any other side is evaluated directly. A null for either
					// side drops the whole step.
					if (after.getKind() == Expression.Kind.PRODUCT && (before.getKind() == Expression.Kind.PARENTHESES || before.getKind() == Expression.Kind.SUM)) {
						steps[i] = ExpandProduct.fromProduct((Product)after, evaluator);
					} else {
						steps[i] = evaluator.evaluateChecked(after);
					}
					if (steps[i] == null) return null;
				}

				BaseStep simp = new SimplifyStep(afterMultiply, steps);
				children.add(simp);

				Equation afterProduct = (Equation)simp.getResult();

				// now apply simplify steps until no more nested fractions, with the evaluator in mode 1
				int prevMode = evaluator.getMode();
				evaluator.setMode(1);
				int i = 0;
				try {
				for (; i<MAX_LOOPS && hasFraction(afterProduct); i++) {
					BaseStep simplifyStep = SimplifyStep.create(afterProduct, evaluator, true);
					// A side that still holds a fraction but cannot be simplified any further ends
					// the attempt.
					if (simplifyStep == null) {
						// restore the mode before giving up
						evaluator.setMode(prevMode);
						return null;
					}
					children.add(simplifyStep);
					afterProduct = (Equation)simplifyStep.getResult();
				}
				} finally {
					evaluator.setMode(prevMode);
				}
				// The test looks only at the counter, so using all 30 rounds returns null even if
				// the last round removed the final fraction.
				if (i == MAX_LOOPS) {
					// too many loops, something is wrong
					evaluator.setMode(prevMode);
					return null;
				}
				evaluator.setMode(prevMode);

				// reject a remaining fraction with the variable in its denominator
				if (afterProduct.containsFunction()) {
					// Checked only when containsFunction is true, and only on the quotient that
					// findSubterm returns.
					Quotient frac = (Quotient)afterProduct.findSubterm(Expression.Kind.QUOTIENT);
					if (frac != null && frac.getDenominator().containsKind(Expression.Kind.VARIABLE))
						return null;
				}

				return new FractionClearing(equation, children.toArray(new BaseStep[0]));
			}

		} catch (StepException e) {
		}
		return null;

	}


	/**
	 * True for a sum of at least two terms whose first or second term, after unwrap, is a
	 * quotient, e.g. 1/x + 2.
	 */
	private static boolean hasSumOfQuotients(Expression expression) {
		return expression.getKind() == Expression.Kind.SUM && expression.childCount() >= 2 &&
		(expression.getChild(0).unwrap().getKind() == Expression.Kind.QUOTIENT || expression.getChild(1).unwrap().getKind() == Expression.Kind.QUOTIENT);
	}

	/**
	 * Looks only one level deep, so a quotient inside a product, such as (1/2)·x, is not counted.
	 */
	private static boolean hasFraction(Expression expression) {
		boolean hasFraction = false;
		if (expression.getKind() == Expression.Kind.EQUATION) {
			if (hasFraction(expression.getChild(0)) ||
			hasFraction(expression.getChild(1)))
				hasFraction = true;
		} else if (expression.getKind() == Expression.Kind.QUOTIENT) {
			hasFraction = true;
		} else if (expression.getKind() == Expression.Kind.SUM) {
			for (Expression child : ((Sum)expression).getChildren()) {
				if (child.getKind() == Expression.Kind.QUOTIENT)
					return true;
			}
		}
		return hasFraction;
	}



	public FractionClearing tryApplyToEquation(SolveContext context)
	throws SolverException {
		Expression expression = context.getExpression();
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
		gs.appendTranslated("Get rid of the fractions in", false, true);
		gs.appendExpression(expression);
		gs.appendTranslated("by multiplying both sides by the lowest common denominator", true, false);
		return gs;
	}





	/**
	 * Multiplies both sides of an equation by one multiplier chosen in create, and leaves the
	 * resulting products for later steps to expand.
	 */
	private static class MultiplyBothSides extends ExpressionStep {

		Expression multiplier;

		private MultiplyBothSides(Equation equation, Expression multiplier) {
			super(equation);
			this.multiplier = multiplier;
		}

		/**
		 * Denominators come from a side that is a quotient or from the quotient terms of a side
		 * that is a sum, and anything deeper is ignored. They are combined with
		 * ProductMultiplier.multiplyExpanded, and a null product rejects the step.
		 */
		public static MultiplyBothSides create(Equation equation, Variable var) {

			// find all the denominators
			List<Expression> denominators = new ArrayList<>();
			for (int i=0; i<2; i++) {
				Expression child = equation.getChild(i);
				if (child.getKind() == Expression.Kind.QUOTIENT) {
					denominators.add(child.getChild(1));
				} else if (child.getKind() == Expression.Kind.SUM) {
					for (Expression term : ((Sum)child).getChildren()) {
						if (term.getKind() == Expression.Kind.QUOTIENT) {
							denominators.add(term.getChild(1));
						}
					}
				}
			}
			if (denominators.isEmpty()) return null;

			// now multiply the denominators together
			Expression multiplier = denominators.get(0);
			for (int i=1; i<denominators.size(); i++) {
				multiplier = ProductMultiplier.multiplyExpanded(multiplier, denominators.get(i));
				if (multiplier == null) return null;  // error, do not handle
			}

			if (equation.getOp() != Equation.ComparisonOperator.EQ && StepBase.matchesStrictly(multiplier, var)) {
				return null;  // Do not multiply an inequality on both sides by the variable.
			}

			return new MultiplyBothSides(equation, multiplier);
		}


		@Override
		public Expression computeResult() {

			// A quotient n/d becomes (m·n)/d and keeps its sign. Inside a sum each quotient term
			// is treated the same way and every other term becomes m·t, and any other side becomes
			// m·side. For x/2 + 1 = 3 with m = 2 this gives (2·x)/2 + 2·1 = 2·3.
			Equation equation = (Equation)args[0];
			Expression[] terms = new Expression[2];
			for (int i=0; i<2; i++) {
				Expression term = equation.getChild(i).deepCopy();
				if (term.getKind() == Expression.Kind.QUOTIENT) {
					// Each use gets its own copy of the multiplier, so terms share no nodes.
					terms[i] = new Quotient(new Product(multiplier.deepCopy(), term.getChild(0)), term.getChild(1));
					terms[i].setNegative(term.isNegative());
				} else if (term.getKind() == Expression.Kind.SUM) {
					Expression[] children = new Expression[term.childCount()];
					for (int j=0; j<children.length; j++) {
						if (term.getChild(j).getKind() == Expression.Kind.QUOTIENT) {
							children[j] = new Quotient(new Product(multiplier.deepCopy(), term.getChild(j).getChild(0)), term.getChild(j).getChild(1));
							children[j].setNegative(term.getChild(j).isNegative());
						} else {
							children[j] = new Product(multiplier.deepCopy(), term.getChild(j));
						}
					}
					terms[i] = new Sum(children);
				} else {
					terms[i] = new Product(multiplier.deepCopy(), term);
				}
			}

			Equation applied = new Equation(terms[0], terms[1], equation.getOp());

			// multiplying by a negative flips the comparison
			if (multiplier.isNegative()) {
				applied.invert();
			}

			return applied;
		}


		@Override
		public StatementText describe() {
			StatementText gs = new StatementText();
			gs.appendTranslated("Multiply both sides of", false, true);
			gs.appendExpression(args[0]);
			gs.appendTranslated("by", true, true);
			gs.appendExpression(multiplier);
			return gs;
		}

	}


	/**
	 * Upper limit on the simplify rounds run in create.
	 */
	final static private int MAX_LOOPS = 30;
}
