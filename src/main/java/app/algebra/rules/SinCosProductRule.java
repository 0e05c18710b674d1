package app.algebra.rules;

import app.base.StatementText;
import app.solver.Evaluator;
import app.solver.SolveContext;
import algebra.expr.Expression;
import algebra.expr.IntegerValue;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Sum;
import math.trig.Cosine;
import math.trig.Sine;
import algebra.solver.ExpressionMatcher;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;
import app.factor.rules.SinCosIdentityRule;

/**
 * Rewrites a product of two sines or cosines with the product-to-sum formulas
 */
public class SinCosProductRule extends ExpressionStep implements StepFactory {

	/**
	 * While true, no step is created
	 */
	static public boolean enabled = true;

	/**
	 * Creates the step factory
	 */
	public SinCosProductRule() {}

	/**
	 * @param e the product to rewrite
	 */
	public SinCosProductRule(Product e) {
		super(e);
	}

	/**
	 * 
	 * @param e Product (sin(x), cos(y))
	 * @param solver the evaluator
	 * @return a new step, or null if not applicable
	 */
	public static SinCosProductRule tryCreate(Product e, Evaluator solver) {
		SinCosProductRule step = null;
		// Steps are only created while enabled is false; creating one also sets
		// SinCosIdentityRule.restricted, which stays set after this call.
		if (!SinCosProductRule.enabled && SinCosProductRule.isSinCosPair(e)) {
			// Block SinCosIdentityRule
			SinCosIdentityRule.restricted = true;
			step = new SinCosProductRule(e);
		}
		return step;
	}

	/**
	 * Check the sine's and cosine's of Product e
	 * @param e Product e
	 * @return true when e is a product of two sines or cosines with different arguments
	 */
	public static boolean isSinCosPair(Product e) {
		// Exactly two factors, each a sine or cosine, with arguments that are not equivalent;
		// sin(x)*cos(x) never matches.
		return (e.childCount() == 2 && (e.getChild(0).getKind() == Expression.Kind.SINUS || e.getChild(0).getKind() == Expression.Kind.COSINUS) && (e.getChild(1).getKind() == Expression.Kind.SINUS || e.getChild(1).getKind() == Expression.Kind.COSINUS) && !ExpressionMatcher.isEquivalent(e.getChild(0).getChild(0), e.getChild(1).getChild(0)));
	}

	/**
	 * Computes the sum of the product-to-sum formula divided by 2
	 */
	@Override
	protected Expression computeResult() {
		Product e = (Product) args[0].deepCopy();
		Expression result = null;
		// The four branches cover every pair isSinCosPair accepts; any other product leaves result
		// null. a is the first factor's argument, b the second's.
		if (e.getChild(0).getKind() == Expression.Kind.SINUS && e.getChild(1).getKind() == Expression.Kind.SINUS) {
			// sin(a)*sin(b): cos(a-b) - cos(a+b), with the second cosine negated.
			result = new Sum(new Cosine(new Sum(e.getChild(0).getChild(0), e.getChild(1).getChild(0).deepCopy().setNegative(true))), new Cosine(new Sum(e.getChild(0).getChild(0), e.getChild(1).getChild(0).deepCopy())).setNegative(true));
		} else if (e.getChild(0).getKind() == Expression.Kind.SINUS && e.getChild(1).getKind() == Expression.Kind.COSINUS) {
			// sin(a)*cos(b): sin(a+b) + sin(a-b), e.g. sin(x)*cos(2x) -> (sin(x+2x)+sin(x-2x))/2.
			result = new Sum(new Sine(new Sum(e.getChild(0).getChild(0), e.getChild(1).getChild(0))), new Sine(new Sum(e.getChild(0).getChild(0), e.getChild(1).getChild(0).deepCopy().deepCopy().setNegative(true))));
		} else if (e.getChild(0).getKind() == Expression.Kind.COSINUS && e.getChild(1).getKind() == Expression.Kind.COSINUS) {
			// cos(a)*cos(b): cos(a+b) + cos(a-b).
			result = new Sum(new Cosine(new Sum(e.getChild(0).getChild(0), e.getChild(1).getChild(0))), new Cosine(new Sum(e.getChild(0).getChild(0), e.getChild(1).getChild(0).deepCopy().deepCopy().setNegative(true))));
		} else if (e.getChild(0).getKind() == Expression.Kind.COSINUS && e.getChild(1).getKind() == Expression.Kind.SINUS) {
			// cos(a)*sin(b): sin(a+b) - sin(a-b), with the second sine negated.
			result = new Sum(new Sine(new Sum(e.getChild(0).getChild(0), e.getChild(1).getChild(0))), new Sine(new Sum(e.getChild(0).getChild(0), e.getChild(1).getChild(0).deepCopy().deepCopy().setNegative(true))).setNegative(true));
		}

		// All four formulas share the factor 1/2; the product's sign goes onto the whole quotient.
		Expression num = new Quotient(result, new IntegerValue(2));
		return num.setNegative(args[0].isNegative());
	}

	/**
	 * Tries to create a SinCosProductRule object
	 * @param c The context
	 * @return A SinCosProductRule when input is a sine and cosine product
	 */
	public SinCosProductRule createStep(SolveContext c) {
		Expression e = c.getExpression();
		if (e.getKind() != Expression.Kind.PRODUCT) {
			return null;
		}

		// Create step if applicable
		SinCosProductRule step = SinCosProductRule.tryCreate((Product) e, c.getSolver());
		return step;
	}

	/**
	 * Tries to create a SinCosProductRule step
	 * @param c The context
	 * @return createStep(c)
	 */
	@Override
	public BaseStep tryApply(SolveContext c) {
		return createStep(c);
	}

	/**
	 * 
	 * @return the description of this step
	 */
	@Override
	public StatementText describe() {
		StatementText s = new StatementText();

		// These texts must stay in step with the branches in computeResult.
		if (args[0].getChild(0).getKind() == Expression.Kind.SINUS && args[0].getChild(1).getKind() == Expression.Kind.SINUS) {
			s.appendText("sin(a)*sin(b) = (cos(a-b)-cos(a+b))/2");
		} else if (args[0].getChild(0).getKind() == Expression.Kind.SINUS && args[0].getChild(1).getKind() == Expression.Kind.COSINUS) {
			s.appendText("sin(a)*cos(b) = (sin(a+b)+sin(a-b))/2");
		} else if (args[0].getChild(0).getKind() == Expression.Kind.COSINUS && args[0].getChild(1).getKind() == Expression.Kind.COSINUS) {
			s.appendText("cos(a)*cos(b) = (cos(a+b)+cos(a-b))/2");
		} else {
			s.appendText("cos(a)*sin(b) = (sin(a+b)-sin(a-b))/2");
		}
		return s;
	}
}
