/*
 * Base for expressions holding an array of children: indexed access, all-children checks for
 * number and evaluability, summed digit counts, and copies built by reflection plus per-child deep
 * copies. The array is kept by reference, so setChildren and getChildren share it with callers.
 */
package algebra.expr;

public abstract class CompositeExpression extends Expression {
  protected Expression[] children;


  protected CompositeExpression() {}


  protected CompositeExpression(Expression[] children) {
    this.children = children;
  }


  @Override
  public final Expression getChild(int index) {
    return children[index];
  }


  public void setChild(int index, Expression child) {
    children[index] = child;
  }


  @Override
  protected void setOnlyChild(Expression e) {
    // The target must be a CompositeExpression or the cast throws; it receives a fresh array of
    // deep-copied children, so the copy shares no child with this node.
    var exp = (CompositeExpression)e;
    int len = children.length;
    exp.children = new Expression[len];
    for (int i = 0; i < len; i++)
      exp.children[i] = children[i].deepCopy();
  }


  public void setChildren(Expression[] children) {
    this.children = children;
  }


  @Override
  public boolean isNumber() {
    boolean result = false;
    // Returns false at the first non-numeric child; an empty array yields true.
    for (Expression child : children) {
      if (!child.isNumber())
        return result;
    }

    result = true;
    return result;
  }


  @Override
  public boolean isEvaluable() {
    boolean result = false;
    for (Expression child : children) {
      if (!child.isEvaluable())
        return result;
    }

    result = true;
    return result;
  }


  public int childCount() {
    return children.length;
  }


  public Expression[] getChildren() {
    return children;
  }


  @Override
  public int digitCount() {
    int sum = 0;

    for (Expression child : children)
      sum += child.digitCount();

    return sum;
  }


  @Override
  protected Expression createCopy() {
    try {
      // Needs an accessible no-argument constructor on the runtime class, and any reflection
      // failure is rethrown unchecked. Only the sign is carried over; children are left unset.
      var copy = (CompositeExpression) this.getClass().newInstance();
      copy.setSign(getSign());

      return copy;
    }
    catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  @Override
  public String toString() {
    String t = getKindName() + "[";
    if (isNegative()) t = "-"+t;

    int n = childCount();
    for (int ix = 0; ix < n; ix++) {
      t += children[ix].toString();
      if (ix < n-1) t += ", ";
    }

    return t + "]";
  }
}
