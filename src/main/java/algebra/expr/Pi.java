/*
 * Represents the constant pi as a Constant whose stored float value carries the sign, so negation
 * changes the number itself and not only a flag.
 */
package algebra.expr;

public class Pi extends Constant {
	private float value;

	public Pi() {
		super("\u03c0");
		this.value = 3.1415927f;
	}

	@Override
	public int intValue() {
		return (int) this.value;
	}

	@Override
	public Object accept(Visitor v) {
		return v.visit(this);
	}

	/**
	 * Value and epsilon flip only when the sign actually changes, so calling this twice with the
	 * same flag leaves them as they are.
	 */
	public Pi applyNegative(boolean n) {
		if (n != this.isNegative()) {
			this.epsilon *= -1;
			this.value *= -1;
		}
		this.negative = n;
		return this;
	}

	public float floatValue() {
		return this.value;
	}

	@Override
	public Expression setNegative(boolean b) {
		return this.applyNegative(b);
	}

	/**
	 * The truncated signed value, so 3 or -3.
	 */
	public int getRank() {
		return (int) this.value;
	}

	/**
	 * Offsets the float value by epsilon in the direction of the sign.
	 */
	public double numericValue() {
		return this.floatValue() + this.epsilon * this.getSign();
	}

	@Override
	public int getOrder() {
		return 2;
	}

	@Override
	public Expression.Kind getKind() {
		return Expression.Kind.PI;
	}

	public boolean isNumber() {
		return true;
	}

	@Override
	public int digitCount() {
		return 1;
	}

	/**
	 * The copy is a new Pi with the sign, value and epsilon carried over.
	 */
	@Override
	protected Expression createCopy() {
		Pi p = new Pi();
		p.setSign(this.getSign());
		p.value = this.value;
		p.epsilon = this.epsilon;
		return p;
	}

	public String toString() {
		return this.isNegative() ? new StringBuilder("-").append("\u03c0").toString() : "\u03c0";
	}
}
