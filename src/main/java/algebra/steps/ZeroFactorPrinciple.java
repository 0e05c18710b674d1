package algebra.steps;

import algebra.expr.AbstractLeaf;
import algebra.expr.Disjunction;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.Variable;
import app.base.StatementText;
import app.solver.SolveContext;
import app.solver.SolverException;
import app.steps.BaseStep;
import app.steps.CompositeStep;
import app.steps.StepException;
import app.steps.StepFactory;
import java.util.ArrayList;
import java.util.List;

/**
 * Zero Factor Principle.
 * <p>
 * Set factors equal to zero.
 * <p>
 * Example.
 * <p>
 * <math><mrow><mo>(</mo><mrow><mi>x</mi><mo>-</mo><mn>2</mn>
 * </mrow><mo>)</mo></mrow><mo>(</mo><mrow><mi>x</mi><mo>+</mo>
 * <mn>1</mn></mrow><mo>)</mo><mo>=</mo><mn>0</mn>
 * <mo>&#8658;</mo><mi>x</mi><mo>-</mo>
 * <mn>2</mn><mo>=</mo><mn>0</mn><mo> or </mo><mi>x</mi>
 * <mo>+</mo><mn>1</mn><mo>=</mo><mn>0</mn></math>
 */
public class ZeroFactorPrinciple extends CompositeStep implements StepFactory {

	/**
	 * Default constructor.
	 */
	public ZeroFactorPrinciple() {
	}

	private ZeroFactorPrinciple(Equation equation, SetEqualToZero[] steps) {
		super(equation, steps);
	}

	/**
	 * Factory method.
	 * 
	 * @param equation
	 * @param v
	 * @return New instance if creation was possible. Otherwise null.
	 */
	public static BaseStep create(Equation equation, Variable v) {
		Expression left = equation.getChild(0);

		// The left side must be a product and the right side zero
		Expression right = equation.getChild(1);
		// Applies only when the right side is a leaf with value 0 and the left side is a product.
		if (!(right instanceof AbstractLeaf) || right.floatValue() != 0 || !(left.getKind() == Expression.Kind.PRODUCT)) {
			return null;
		}

		int nfj = left.childCount();
		List<SetEqualToZero> steps = new ArrayList<>();
		for (int i = 0; i < nfj; ++i) {
			Expression factor = left.getChild(i);
			// One step per factor, each keeping the equation's operator. SetEqualToZero drops the
			// parentheses and powers around each factor.
			steps.add(new SetEqualToZero(factor, equation.getOp()));

		}

		// Inequalities are only handled with a single factor
		if (steps.size() < 1 || equation.getOp() != Equation.ComparisonOperator.EQ && steps.size() > 1) {
			// An empty product also gives no step.
			return null;
		}
		return new ZeroFactorPrinciple(equation, steps.toArray(new SetEqualToZero[steps.size()]));
	}

	@Override
	protected Expression computeResult() throws StepException {
		Expression[] c = getSubExpressions();
		// A single factor yields its own equation rather than a one-member disjunction.
		return c.length == 1 ? subSteps[0].getResult() : new Disjunction(c);
	}

	@Override
	public BaseStep tryApply(SolveContext info) throws SolverException {
		// Only equations and inequalities are candidates.
		Expression e = info.getExpression();

		if (e.getKind() != Expression.Kind.EQUATION) {
			return null;
		}

		Variable v = info.getSolveVariable();

		return create((Equation) e, v);
	}

	@Override
	public StatementText describe() {
		StatementText t = new StatementText();
		t.appendTranslated("Zero Factor Principle", false, true);
		t.appendTranslated("Since", false, true);
		t.appendExpression(expression);
		t.appendTranslated(", one or more factors must be zero", false, false);
		return t;
	}
}
