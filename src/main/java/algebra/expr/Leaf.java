/*
 * Base for childless nodes: child access yields null or does nothing, and text reuses toString.
 */
package algebra.expr;

public abstract class Leaf extends Expression {
	public final Expression getChild(int i) {
		return null;
	}
	
	public void setChild(int i, Expression child) {}
	public int childCount() {
		return 0;
	}
	
	public void setOnlyChild(Expression child) {}
	
	public String toText() {
		return toString();
	}
}
