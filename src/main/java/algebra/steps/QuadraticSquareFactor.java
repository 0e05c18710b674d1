/*
 * Factors the left side of an equation whose left is a sum and whose right holds no variable. The
 * result is accepted only when at most one factor contains the variable and that factor is the
 * variable itself or its square. The children are the repeated factoring steps plus an optional
 * simplification. The method returns null when the factored left is still a sum, the factor check
 * fails or a StepException occurs.
 */
package algebra.steps;

import algebra.expr.CompositeExpression;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import app.base.StatementText;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.ChainedCompositeStep;
import app.steps.FactorStep;
import app.steps.SimplifyStep;
import app.steps.StepException;
import app.steps.StepFactory;
import java.util.ArrayList;
import java.util.List;

public class QuadraticSquareFactor extends ChainedCompositeStep implements StepFactory {
	public QuadraticSquareFactor() {
	}

	private QuadraticSquareFactor(Expression expr, BaseStep[] children) {
		super(expr, children);
	}

	@Override
	public BaseStep tryApply(SolveContext context) {
		// Two separate copies are taken: factoring reads originalExpr, while the composite is
		// built on toReturn.
		final Expression toReturn = context.getExpression().deepCopy();
		final Expression originalExpr = context.getExpression().deepCopy();
		if (toReturn.getKind() != Kind.EQUATION) {
			return null;// can't apply to arbitrary expressions
		}

		final Expression term = toReturn.getChild(1);
		final List<BaseStep> stepList = new ArrayList<>();
		if (toReturn.getChild(0).getKind() == Kind.SUM && !term.containsKind(Kind.VARIABLE)
				&& context.getSolver().isUnsolved(term)) {
			// ok, this expression has the right shape to go on
			final Evaluator ev = new Evaluator().setMode(2);
			BaseStep browse = FactorStep.buildFactorStep((CompositeExpression) originalExpr, ev);
			// check the unfactored portion is not numeric
			if (browse != null && context.getSolver().isUnsolved(originalExpr.getChild(0))) {
				try {
					Equation cur;
					// Factoring repeats until FactorStep returns null; the first pass always
					// assigns cur.
					while (true) {
						stepList.add(browse);
						cur = (Equation) browse.getResult();
						browse =  FactorStep.buildFactorStep(cur, ev);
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
					
					if (cur.getChild(0).getKind() != Kind.SUM) {
						boolean flag = false;
						// Example: 3*x^2 passes with one variable factor, while x*(x+1) fails
						// because a second factor holding the variable appears after flag is set.
						for (int i = 0; i < cur.getChild(0).childCount(); i++) {
							if (cur.getChild(0).getChild(i).containsKind(Kind.VARIABLE)) {
								if (flag) {
									return null;
								}
								
								if (cur.getChild(0).getChild(i).getKind() == Kind.VARIABLE) {
									//We have a first degree term
									flag = true;
									continue;
								}
								// Compared as text with the first variable found followed by ^2,
								// so only that exact printed form counts as the square.
								if (cur.getChild(0).getChild(i).toString().equals(cur.findSubterm(Kind.VARIABLE).toString() + "^2")) {
									//We have a quadratic term
									flag = true;
									continue;
								}
								return null;
							}
						}

						final BaseStep[] children = stepList.toArray(new BaseStep[0]);

						return new QuadraticSquareFactor(toReturn, children);
					}
				} catch (final StepException ex) {
				}
			}
		}
		return null;
	}

	@Override
	public StatementText describe() {
		final StatementText st = new StatementText();
		st.appendTranslated("Factor the left side of", false, true);
		st.appendExpression(expression);
		return st;
	}

}
