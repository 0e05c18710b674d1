/*
 * Wraps one expression and forwards value, order and rank to it, adding only its own negation and
 * the enclosing brackets when printed.
 */
package algebra.expr;

public class Parentheses extends CompositeExpression {

	protected Parentheses() {
	}

	public Parentheses(Expression expr) {
		super(new Expression[1]);
		this.children[0] = expr;
	}

	@Override
	public boolean isSigned() {
		return super.isSigned();
	}

	@Override
	public int intValue() {
		return this.children[0].intValue();
	}

	@Override
	public Object accept(Visitor v) {
		return v.visit(this);
	}

	public float floatValue() {
		return this.children[0].floatValue();
	}

	/**
	 * Returns the child's rank, with the sign flipped when this wrapper is negated, e.g. a child
	 * rank of 3 gives -3.
	 */
	public int getRank() {
		int v = this.getChild(0).getRank();
		return this.negative ? v * -1 : v * 1;
	}

	public int getOrder() {
		return this.children[0].getOrder();
	}

	@Override
	public Kind getKind() {
		return Expression.Kind.PARENTHESES;
	}

	/**
	 * A negated wrapper prints as -(inner).
	 */
	public String toText() {
		String result = "(" + this.getChild(0).toText() + ")";
		return this.isNegative() ? "-" + result : result;
	}

	public Expression getInner() {
		return this.children[0];
	}

	public String toString() {
		String result = "(" + this.getChild(0) + ")";
		return this.isNegative() ? "-" + result : result;
	}
}
