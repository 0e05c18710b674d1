/*
 * Moves a nonzero integer right side to the left, factors the new left side as far as FactorStep
 * allows, and passes the factored form to a step that solves it. The children form a chain: an
 * optional subtraction, each factoring step and an optional simplification. The chain ends with
 * the first of EvenPowerRoot, ZeroFactorPrinciple or, for inequalities, ProductInequalityFactor
 * that accepts the result. tryApply returns null when the right side does not end up as the
 * integer 0 or no final step applies.
 */
package algebra.steps;

import algebra.expr.AbstractLeaf;
import algebra.expr.CompositeExpression;
import algebra.expr.Equation;
import algebra.expr.Equation.ComparisonOperator;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Power;
import app.base.StatementText;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.solver.SolverException;
import app.steps.BaseStep;
import app.steps.ChainedCompositeStep;
import app.steps.FactorStep;
import app.steps.SimplifyStep;
import app.steps.StepException;
import app.steps.StepFactory;
import java.util.ArrayList;
import java.util.List;

/**
 * Attempts to factor the left side of a polynomial equation, and, on success, sets the factors equal to zero
 *
 */
public class PolynomialFactorization extends ChainedCompositeStep implements StepFactory {
	public PolynomialFactorization() {
	}

	private PolynomialFactorization(Expression expr, BaseStep[] children) {
		super(expr, children);
	}

	@Override
	public BaseStep tryApply(SolveContext context) throws SolverException {
		final Expression originalExpr = context.getExpression();
		Expression toReturn = context.getExpression().deepCopy();
		if (originalExpr.getKind() != Kind.EQUATION) {
			return null;// can't apply to arbitrary expressions
		}

		Expression term = originalExpr.getChild(1);
		final List<BaseStep> stepList = new ArrayList<>();
		// Applies only when the left side is a sum or an even integer power and the right is a
		// nonzero integer, e.g. x^2 + 3x = -2 is moved to a form with 0 on the right.
		if ((originalExpr.getChild(0).getKind() == Kind.SUM || (originalExpr.getChild(0).getKind() == Kind.RAISEDEXPRESSION && 
				((Power)originalExpr.getChild(0)).getExponent().getKind() == Kind.INTEGER 
				&& ((Power)originalExpr.getChild(0)).getExponent().intValue() % 2 == 0)) && 
				term.getKind() == Kind.INTEGER && term.intValue() != 0) {
			final BaseStep sub = new SubtractFromBothSides((Equation) originalExpr, term, 1);
			stepList.add(sub);

			// If either result fails, term keeps its nonzero value and the check below returns
			// null.
			try {
				toReturn = sub.getResult();
				// also simplify the expression to group like terms
				final BaseStep step = SimplifyStep.create(toReturn, context.getSolver());
				toReturn = step.getResult();
				term = toReturn.getChild(1);
			} catch (final StepException ne) {
			}
		}
		// From here term must be a leaf equal to 0, either from the start or after the move above.
		if (!(term instanceof AbstractLeaf && term.intValue() == 0)) {
			return null;
		} else {
			final Evaluator ev = new Evaluator().setMode(2);
			BaseStep browse = FactorStep.buildFactorStep((CompositeExpression) toReturn, ev);
			// check the unfactored portion is not numeric
			if (browse != null && context.getSolver().isUnsolved(toReturn.getChild(0))) {
				try {
					Equation cur;
					// FactorStep is reapplied to each result until it returns null, so cur ends as
					// the most factored form; the body runs at least once, which assigns cur.
					while (true) {
						stepList.add(browse);
						cur = (Equation) browse.getResult();
						browse = FactorStep.buildFactorStep(cur, ev);
						if (browse == null) {
							break;
						}
					}
					// check if we can simplify any more
					browse = SimplifyStep.create(cur, ev);
					if (browse != null) {
						stepList.add(browse);
						cur = (Equation) browse.getResult();
					}

					// EvenPowerRoot is tried first and ZeroFactorPrinciple second;
					// ProductInequalityFactor is a fallback for non-equality operators only.
					BaseStep step = EvenPowerRoot.create(cur);
					if (step == null) {
						step = ZeroFactorPrinciple.create(cur, context.getSolveVariable());
					}
					if (step == null && cur.getOp() != ComparisonOperator.EQ) {
						//We can still try for an inequality
						step = ProductInequalityFactor.fromProductEquation(cur);
					}
					if (step == null) {
						return null;
					}
					stepList.add(step);
				} catch (final StepException ex) {
					return null;
				}

				final BaseStep[] children = stepList.toArray(new BaseStep[0]);

				// The composite keeps the untouched original expression, while the children carry
				// the rewritten forms.
				return new PolynomialFactorization(originalExpr, children);
			}
		}
		return null;
	}

	@Override
	public StatementText describe() {
		final StatementText st = new StatementText();
		st.appendTranslated("Factor the left side of", false, true);
		st.appendExpression(expression);
		st.appendTranslated("and set the factors equal to zero", true, false);
		return st;
	}

}
