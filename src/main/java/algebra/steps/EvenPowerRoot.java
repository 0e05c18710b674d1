/*
 * Turns an equation of the form power = 0 into base = 0: create accepts only an equality whose
 * right side is a leaf with integer value 0 and whose left side is a raised expression, and stores
 * the base as the step's argument. computeResult builds the new equation from a deep copy of that
 * base with one layer of parentheses removed. The allowsZero flag is set only inside
 * computeResult, so describe adds its extra sentence only after computeResult has run.
 */
package algebra.steps;

import algebra.expr.AbstractLeaf;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.IntegerValue;
import algebra.expr.Power;
import app.base.StatementText;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepException;
import app.steps.StepFactory;

/**
 * Even Power Principle.
 * <p>
 * Example:
 * <p>
 * <math><msup><mrow><mo>(</mo><mrow><mi>x</mi><mo>+</mo><mn>4</mn></mrow><mo>)</mo></mrow><mn>2</mn></msup>
 * <mo>=</mo><mn>0</mn><mo>&#8658;</mo><mi>x</mi><mo>+</mo><mn>4</mn><mo>=</mo><mn>0</mn></math>
 */
public class EvenPowerRoot extends ExpressionStep implements StepFactory {

	/**
	 * Default constructor.
	 */
	public EvenPowerRoot() {
	}

	/**
	 * The base becomes the step's argument, while the whole equation is kept for the operator, the
	 * exponent and the description.
	 */
	private EvenPowerRoot(Expression factor, Equation equation) {
		super(factor);

		this.equation = equation;
	}

	/**
	 * Factory method.
	 * 
	 * @param equation
	 * @return New instance if creation was possible, otherwise null.
	 */
	public static EvenPowerRoot create(Equation equation) {
		// If comparison is equality and the right side is zero and the left
		// side is a power
		Expression left = equation.getChild(0);

		Expression right = equation.getChild(1);
		// All four conditions must hold; e.g. (x+4)^2 = 0 passes, while (x+4)^2 = 1 and x + 4 = 0
		// both return null.
		if (equation.getOp() != Equation.ComparisonOperator.EQ || !(right instanceof AbstractLeaf) || right.intValue() != 0
				|| !(left.getKind() == Expression.Kind.RAISEDEXPRESSION)) {
			return null;
		}

		return new EvenPowerRoot(left.getChild(0), equation);
	}
	
	@Override
	public Expression computeResult() throws StepException {
		Power power = (Power)equation.getLeft();
		Equation.ComparisonOperator op = equation.getOp();
		
		// With an even numeric exponent, such as 4 where 4 % 2 = 0, a less-than comparison throws,
		// and less-or-equal is reduced to equality with allowsZero set.
		if(power.getExponent().isNumber() && power.getExponent().intValue()%2 == 0) {
			if(equation.getOp() == Equation.ComparisonOperator.LT) {
				throw new StepException("A value raised to an even power cannot be negative");
			} else if(equation.getOp() == Equation.ComparisonOperator.LTE) {
				op = Equation.ComparisonOperator.EQ;
				allowsZero = true;
			}
		}
		
		Expression lhs;
		if (args[0].getKind() == Expression.Kind.PARENTHESES) {
			lhs = args[0].getChild(0).deepCopy();
		} else {
			lhs = args[0].deepCopy();
		}
		return new Equation(lhs, new IntegerValue(0), op);
	}

	/**
	 * Factory method.
	 */
	public EvenPowerRoot create(SolveContext info) {
		Expression e = info.getExpression();

		if (e.getKind() != Expression.Kind.EQUATION) {
			return null;
		}

		return create((Equation) e);
	}

	@Override
	public BaseStep tryApply(SolveContext info) {
		return create(info);
	}

	/* Data members. */
	private Equation equation;
	private boolean allowsZero;

	@Override
	public StatementText describe() {
		StatementText t = new StatementText();
		t.appendTranslated("Since", false, true);
		t.appendExpression(equation);
		t.appendTranslated(", the base must also be zero.", false, false);
		if(allowsZero) {
			t.appendTranslated("However, a value raised to an even power cannot be negative", true, false);
		}
		return t;
	}
}
