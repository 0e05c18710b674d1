/*
 * Constant built with the name C, whose order Integer.MIN_VALUE never exceeds another term's
 * order.
 */
package algebra.expr;

public class ComplexConstant extends Constant {

	public ComplexConstant() {
		super("C");
	}
	
	public int getOrder() {
		return Integer.MIN_VALUE;
	}
	
	protected Expression createCopy() {
		return new ComplexConstant();
	}
}
