/*
 * Leaf base whose instances report order 2 and count as numbers.
 */
package algebra.expr;

public abstract class AbstractLeaf extends Leaf {
	public int getOrder() {
		return 2;
	}

	public boolean isNumber() {
		return true;
	}
}
