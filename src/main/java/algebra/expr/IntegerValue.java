/*
 * Integer leaf that stores its sign in the value itself, so negation multiplies the value by -1. A
 * separate sign marker lets zero be reported as negative, and it nudges numericValue by epsilon.
 * Copies keep that marker.
 */
package algebra.expr;

public class IntegerValue extends AbstractLeaf {
	public IntegerValue(int value) {
		this.value = value;
	}
	
	public IntegerValue(String value) {
		this.value = Integer.parseInt(value);
	}
	
	public int intValue() {
		return this.value;
	}
	
	private int value;	
	
	public Object accept(Visitor visitor) {
		return visitor.visit(this);
	}
	
	/**
	 * Zero stays 0 after negation, so only the marker can change; when the marker is 0, it stays 0
	 * and zero still reads as non-negative.
	 */
	public IntegerValue applyNegative(boolean negative) {
		if (negative != isNegative()) {
			setSign(getSign() * -1);
			value *= -1;
		}
		
		return this;
	}
	
	public Expression setNegative(boolean n) {
		return applyNegative(n);
	}
	
	public int getRank() {
		return value;
	}
	
	public double numericValue() {
		// Example: value 0 with sign -1 gives -0.001; value 5 with sign 0 gives 5.0.
		return this.intValue() + (epsilon * getSign());
	}
	
	public Kind getKind() {
		return Kind.INTEGER;
	}
	
	public boolean isNegative() {
		// Negative when the value is below zero, or when it is zero and the marker is -1.
		return value == 0 && getSign() == -1 ? true : value < 0 ? true : false;
	}
	
	public String toString() {
		return value+"";
	}
	
	public int digitCount() {
		return Integer.toString(value).length();
	}

	protected Expression createCopy() {
		IntegerValue result = new IntegerValue(value);
		result.setSign(getSign());
		return result;
	}

	public int getValue() {
		return this.value;
	}
}
