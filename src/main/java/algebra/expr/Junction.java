/*
 * Composite of side-by-side expressions that cannot be valued or ranked, since both intValue and
 * getRank throw. Its order is the highest order among its children.
 */
package algebra.expr;

public abstract class Junction extends CompositeExpression {
	protected Junction() {}

	public Junction(Expression leftHandSide, Expression rightHandSide) {
		this(new Expression[2]);
		children[0] = leftHandSide;
		children[1] = rightHandSide;
	}
	
	public Junction(Expression[] children) {
		super(children);
	}
	
	public int intValue() {
		throw new RuntimeException("Attempt to calculate a junction");
	}
	
	public int getRank() {
		throw new RuntimeException("Attempt to combine a junction");
	}
	
	public int getOrder() {
		// Needs at least one child; an empty array would throw here.
		int oMax = children[0].getOrder();
		
		for (int i = 1; i < children.length; i++) {
			oMax = Math.max(oMax, children[i].getOrder());
		}
		
		return oMax;
	}
}
