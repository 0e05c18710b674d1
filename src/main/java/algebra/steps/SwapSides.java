/*
 * Exchanges the two sides of an equation and flips its comparison operator, so that the solve
 * variable ends up on the left. create returns a step only when StepBase.matchesVariable finds the
 * variable on the right side and not on the left. swapped builds the result from deep copies and
 * also stores them, so getNewLeft and getNewRight stay null until computeResult or swapped has
 * run.
 */
package algebra.steps;

import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.Variable;
import app.base.StatementText;
import app.solver.SolveContext;
import app.solver.SolverException;
import app.steps.BaseStep;
import app.steps.StepFactory;
import mm.dispatch.ClickAction;
import mm.dispatch.action.TransitionAction;

public class SwapSides extends BaseStep implements StepFactory {
	private Expression newRight;
	private Expression newLeft;
	private Equation equation;
	private Expression left;
	private Expression right;

	public SwapSides() {

	}

	public SwapSides(Equation equation) {
		this.equation = equation;
		left = equation.getLeft();
		right = equation.getRight();
		
	}
	
	/**
	 * Factory method.
	 * 
	 * @param equation
	 * @param v
	 * @return New instance if the sides should be swapped, otherwise null.
	 */
	static public SwapSides create(Equation equation, Variable v) {

		// If left side is already or won't be the solve variable do nothing.
		Expression left = equation.getLeft();
		// For 5 = 2x the sides are swapped; x + 1 = 5 and 2x = 3x return null because the left
		// side already holds x.
		if (StepBase.matchesVariable(left, v) || !StepBase.matchesVariable(equation.getRight(), v)) {
			return null;
		}

		return new SwapSides(equation);
	}


	@Override
	public Expression computeResult() {
		return swapped();
	}


	public SwapSides create(SolveContext info) throws SolverException {

		Expression e = info.getExpression();

		if (e.getKind() != Expression.Kind.EQUATION) {
			return null;
		}

		Variable v = info.getSolveVariable();

		return SwapSides.create((Equation) e, v);
	}

	@Override
	public BaseStep tryApply(SolveContext info) throws SolverException {
		return create(info);
	}
	
	@Override
	public StatementText describe() {
		StatementText t = new StatementText();
		t.appendTranslated("Swap the sides of equation", false, true);
		t.appendExpression(equation);
		// The extra sentence is added for every operator except EQ, matching the flip that swapped
		// applies.
		if(equation.getOp() != Equation.ComparisonOperator.EQ) {
			t.appendTranslated("Also, flip the inequality.", true, false);
		}
		return t;
	}

	public Equation swapped() {
		newRight = left.deepCopy();
		newLeft = right.deepCopy();
		return new Equation(newLeft, newRight, Equation.flipOperator(equation.getOp()));
	}


	public TransitionAction createNode() {
		return new TransitionAction(this);
	}
	
	public Equation getEquation() {
		return equation;
	}
	
	public Expression getLeft() {
		return left;
	}
	
	public Expression getRight() {
		return right;
	}


	@Override
	public ClickAction createStrategy() {
		return createNode();
	}


	
	public Expression getNewLeft() {
		return newLeft;
	}

	public Expression getNewRight() {
		return newRight;
	}
}
