package app.algebra.rules;

import app.base.Logger;
import app.base.StatementText;
import app.solver.SolveContext;
import algebra.expr.Expression;
import algebra.expr.IntegerValue;
import algebra.expr.Product;
import math.trig.TrigFunction;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;
import ui.expression.ExpressionScreenBase;

/**
 * Sets a product with a zero factor to zero
 */
public class ZeroProductRule extends ExpressionStep implements StepFactory {

	/**
	 * Creates the step factory
	 */
	public ZeroProductRule() {}

	/**
	 * Creates a new zero product step
	 * @param e the product to set zero
	 */
	private ZeroProductRule(Product e) {
		super(e);
	}

	/**
	 * Creates a new zero product step
	 * @param e the product to check
	 * @return Created ZeroProductRule
	 */
	public static ZeroProductRule tryCreate(Product e) {
		// Check whether one of the arguments equals zero
		boolean zero = false;
		// A zero factor only gives a step when no other factor evaluates to infinity or NaN, since
		// 0 times such a value is not zero.
		boolean infinite = false;
		int n = e.childCount();
		try {
			for (int i=0; i<n; i++) {
				final Expression child = e.getChild(i);
				if (child.getKind() == Expression.Kind.INTEGER) {
					// Only integer literals are tested for zero; a decimal 0.0 or an expression
					// equal to zero does not count.
					zero |= ((IntegerValue) child).getValue() == 0;
				} else if (!child.containsKind(Expression.Kind.VARIABLE) && !child.containsKind(Expression.Kind.CONSTANT) && !child.containsKind(Expression.Kind.PLUSMINUS)
						&& (Float.isInfinite(child.floatValue()) || Float.isNaN(child.floatValue()))) {
					infinite = true;
				}
				
				// While the current screen expression is a limit, any factor with a variable,
				// other than an arc trig function, stops the rule even if a zero was already
				// found.
				if(child.containsKind(Expression.Kind.VARIABLE) && (!(child instanceof TrigFunction) || !child.getKind().toString().startsWith("ARC"))){
					if(ExpressionScreenBase.root.getKind() == Expression.Kind.LIMITEXPRESSION){
						return null;	
					}
				}
			}
			
			// If an argument equals zero, make step
			if (zero && !infinite) {
				return new ZeroProductRule(e);
			}
		} catch (Exception ex) {
			Logger.logError("ZeroFact", e.toString());
		}
		
		return null;
	}

	/**
	 * Returns the result of the computation
	 * @return the result of this step
	 */
	@Override
	public Expression computeResult() {
		return createZero();
	}

	/**
	 * Detects whether the expression contains a zero product factor
	 * @param c the solve context
	 * @return a new ZeroProductRule on the input, or null if there are no zero product factors
	 */
	public ZeroProductRule createStep(SolveContext c) {
		// Should be a product
		Expression e = c.getExpression();
		if (e.getKind() != Expression.Kind.PRODUCT) {
			return null;
		}
		
		// Check the result
		return tryCreate((Product) e);
	}

	/**
	 * Detects whether the expression contains a zero product factor
	 * @param c the solve context
	 * @return a new ZeroProductRule on the input, or null if there are no zero product factors
	 */
	@Override
	public BaseStep tryApply(SolveContext c) {
		return createStep(c);
	}

	/**
	 * Returns a description of the method
	 * @return description of the operation
	 */
	@Override
	public StatementText describe() {
		StatementText s = new StatementText();
		s.appendTranslated("Product with factor zero is zero", false, false);
		return s;
	}
	
	/**
	 * Creates a zero with the same sign as the given expression
	 * @return zero
	 */
	public IntegerValue createZero() {
		IntegerValue zero = new IntegerValue(0);
		// The zero takes the product's sign, so a negative product gives a negative zero.
		zero.setSign(this.args[0].getSign());
		return zero;
	}
}
