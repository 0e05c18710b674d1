/*
 * Integral node whose children are laid out as integrand, variable and, when bounded, lower and
 * upper bound. A sum integrand is wrapped in parentheses first. A null variable falls back to the
 * first variable in the integrand, then to x. solve asks the Evaluator for a simplification trace
 * and keeps its steps only if the integral was resolved to a valid result. The node cannot be
 * valued directly, and its very high order makes it win order comparisons against ordinary terms.
 */
package algebra.expr;

import algebra.solver.MathExpressions;
import app.solver.Evaluator;
import app.steps.BaseStep;
import java.util.ArrayList;

public class Integral extends CompositeExpression {

	protected Integral() {}
	
	public static String SYMBOL = "\u222B";	
	/**
	 * Set only by the four-child constructor; the bound getters key off the array length instead.
	 */
	private boolean bounded = false;
	private Expression variable;
	/**
	 * Set only when a lower bound exists and reverse is requested.
	 */
	private boolean reversed;
	
	public void setUpperBound(Expression upper) {
		this.children[3] = upper;
	}

	public void setLowerBound(Expression lower) {
		this.children[2] = lower;
	}
	
	public Integral(Variable variable, Expression integrand) {
		// Two slots: integrand at 0 and variable at 1.
		super(new Expression[2]);

		if (integrand.getKind() == Kind.SUM) {
			integrand = new Parentheses(integrand);
		}

		children[0] = integrand;
		this.variable = variable;
		
		if (this.variable == null) {
			// findSubterm returns the first variable met depth first, e.g. x for x*y.
			this.variable = integrand.findSubterm(Kind.VARIABLE);
		}
		
		if (this.variable == null) {
			this.variable = new Variable("x");
		}
		
		children[1] = this.variable;
	}
	
	public Integral (Variable variable, Expression integrand, Expression lower, Expression upper, boolean reverse) {
		this(variable, integrand, lower, upper);
		// A reverse request without a lower bound is ignored.
		if ((lower != null) && (reverse)) {
			this.reversed = true;
		} 
	}
	
	/**
	 * A null lower bound gives the two-child unbounded form even if upper is non-null.
	 */
	public Integral(Variable variable, Expression integrand, Expression lower, Expression upper) {		
		if (lower == null) {
			children = new Expression[2];
		} else {
			children = new Expression[4];
			children[2] = lower;
			children[3] = upper;
			bounded = true;
			
			setLowerBound(lower);
			setUpperBound(upper);
		}
		
		if (integrand.getKind() == Kind.SUM) {
			integrand = new Parentheses(integrand);
		}
		
		
		children[0] = integrand;
		this.variable = variable;
		
		if (this.variable == null) {
			this.variable = integrand.findSubterm(Kind.VARIABLE);
		}
		
		if (this.variable == null) {
			this.variable = new Variable("x");
		}
		
		children[1] = this.variable;
	}

	/**
	 * Checks whether a bound is infinite or a root of the integrand lies between
	 * the bounds, which makes the integral improper.
	 */
	public boolean hasRootInBounds() {
		boolean rval = false;
		
		if (this.isBounded()) {

			// an infinite bound makes the integral improper
			if (this.getLowerBound().getKind() == Expression.Kind.INFINITY || this.getUpperBound().getKind() == Expression.Kind.INFINITY) {
				rval = true;
			} else {
				// Both bounds must be evaluable; otherwise the integral is not treated as
				// improper.
				if (this.getLowerBound().isEvaluable() && this.getUpperBound().isEvaluable()) {
					
					// solve equation and check if one of the escape points is contained in the domain
					Expression ks[] = MathExpressions.combinedSolutions(this.getIntegrand(), this.getLowerBound().floatValue(), this.getUpperBound().floatValue());
					if ( (ks != null) && (ks.length != 0)) {					
						
						// if there are roots in the domain
						if ( (ks[0].floatValue() >= this.getUpperBound().floatValue() && ks[0].floatValue() <= this.getLowerBound().floatValue()) ||
								((ks.length > 1) && (ks[1].floatValue() >= this.getUpperBound().floatValue() && ks[1].floatValue() <= this.getLowerBound().floatValue()) ) ) {

							// the integral is not defined there so it is improper
							rval = true;
						}
					}
				}
			}
		}
		
		return rval;
	}
	
	public int intValue() {
		return this.children[0].intValue();
	}
	
	public Object accept(Visitor visitor) {
		return visitor.visit(this);
	}
	
	public ArrayList<BaseStep> solve(Evaluator evaluator) {
		// res[0] holds the simplified expression and res[1] the list of steps that produced it.
		Object[] res = evaluator.simplifyTrace(this, 0);
		
		if (res != null) {
			// if the integral is still unresolved or the result is division by zero, we consider the expression unintegrable
			if (((Expression)res[0]).containsKind(Kind.INTEGRAL) || ((Expression)res[0]).isEvaluable() && Float.isNaN(((Expression)res[0]).floatValue()) || ((Expression)res[0]).containsDivisionByZero()) {
				return null;
			} else {
				return (ArrayList<BaseStep>)res[1];
			}
		} else {
			return null;
		}
	}
	
	public float floatValue() {
		// An integral has no direct value; callers must solve it first.
		throw new RuntimeException("Attempt to calculate an integral");
	}
	
	public int getRank() {
		// Rank is only the sign: -1 when negated, 1 otherwise.
		return negative ? -1 : 1;
	}
	
	public int getOrder() {
		// High order lets maxOrderTerm and simplifiedMaxTerm pick an integral over most terms.
		return 1000000;
	}
	
	public Kind getKind() {
		return Kind.INTEGRAL;
	}
	
	public String toText() {
		String rval;
		
		if (isBounded()) {
			// Upper bound comes first: from 0 to 1 of x prints as (1,0)∫(x)dx.
			rval = "(" + getUpperBound().toText() + "," + getLowerBound().toText() + ")" + Integral.SYMBOL + "(" + getIntegrand().toText() + ")" + "d" + getVariable().toText();
		} else {
			rval = Integral.SYMBOL + "(" + getIntegrand().toText() + ")" + "d" + getVariable().toText();
		}
		
		return isNegative() ?  "-" + rval : rval;
	}
	
	public boolean isNumber() {
		return false;
	}
	
	protected Expression createCopy() {
		// Carries the bounded and reversed flags onto the copy made by the superclass.
		Integral result = (Integral)super.createCopy();
		result.bounded = bounded;
		result.reversed = reversed;
		return result;
	}

	public Variable getVariable() {
		return (Variable) children[1];
	}

	public Expression getUpperBound() {
		// Returns null for the two-child unbounded layout.
		return children.length == 2 ? null : children[3];
	}

	public Expression getIntegrand() {
		return children[0];
	}

	public Expression getLowerBound() {
		return children.length == 2 ? null : children[2];
	}
	
	public boolean isBounded() {
		return this.bounded;
	}
	
	public boolean isReversed() {
		return this.reversed;
	}
		
	public String toString() {
		String rval = getKindName() + "[";
		
		rval = isNegative() ? "-" + rval : rval;
		rval += this.getIntegrand().toString() + ", " + this.getVariable().toString();
		
		// if bounds are present, print the bound part
		if (isBounded()) {
			// Upper before lower, matching toText; since equals compares toString, the bound order
			// matters for equality.
			rval += ", " + this.getUpperBound().toString() + ", " + this.getLowerBound().toString();
		}
		
		rval += "]";
		
		return rval;
	}
}
