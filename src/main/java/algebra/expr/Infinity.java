/*
 * Leaf for the infinity symbol, whose float value is positive or negative infinity to match its
 * negative flag. Its static helpers decide limits at infinity by substituting the target value
 * through Substitute and reading the float result. It reports itself as a number, so numeric
 * checks elsewhere treat it as one.
 */
package algebra.expr;

import algebra.steps.Substitute;

public class Infinity extends AbstractLeaf {
	/**
	 * Kept in step with negative by applyNegative, so floatValue gives -Infinity for a negative
	 * node.
	 */
	private float value = Float.POSITIVE_INFINITY; 
	
	public Infinity() {}
	
	/**
	 * Returns whatever float the substituted result yields; a result that cannot be valued may
	 * throw.
	 */
	public static float evaluateAt(Expression function, Variable limitVariable, Expression limitValue) {	
		Substitute sub = new Substitute(function, limitVariable, limitValue);	
		Expression res = sub.computeResult();
		
		return res.floatValue();
	}
	
	// check if function is defined at a certain x value. For example sin(1/x) is not defined
	// at 0, so the limit doesn't exist
	public static boolean isDefinedAt(Expression function, Variable limitVariable, Expression limitValue) {
		boolean rval = false;
		Expression res = function;
		
		// expression without variable has a limit
		if (function.containsKind(Expression.Kind.VARIABLE)) {		
			Substitute sub = new Substitute(function, limitVariable, limitValue);
			res = sub.computeResult();
			
		} 
		// If floatValue throws, the exception is swallowed and the function counts as undefined.
		try {
			if (!Float.isNaN(res.floatValue())) {
				rval = true;
			}
		} catch (Exception e) {
			
		}
		
		return rval;
	}
	
	public int intValue() {
		// Uses the fixed rank 12345 as its integer value.
		return this.getRank();
	}
	
	public Object accept(Visitor visitor) {
		return visitor.visit(this);
	}
	
	/**
	 * Flips value only when the flag actually changes, so calling it twice with the same argument
	 * leaves the sign unchanged.
	 */
	public Infinity applyNegative(boolean negative) {
		if (negative != this.isNegative()) {
			value *= -1;
		}
		
		this.negative = negative;
		return this;
	}
	
	public float floatValue() {
		return this.value;
	}
		
	/**
	 * Routed through applyNegative so the flag and the stored infinity never disagree.
	 */
	public Expression setNegative(boolean negative) {
		return applyNegative(negative);
	}
	
	public int getRank() {
		return 12345;
	}
	
	public Kind getKind() {
		return Kind.INFINITY;
	}
	
	public boolean isNegative() {
		return this.negative;
	}
	
	public boolean isNumber() {
		return true;
	}
	
	public String toString() {
		return (this.isNegative() ? "-" + "\u221e" : "\u221e");
	}
	
	public int digitCount() {
		return (value+"").length();
	}

	protected Expression createCopy() {
		// Applies the sign through applyNegative so the copy's value matches its flag.
		return new Infinity().applyNegative(negative);
	}
}
