/*
 * Logical "and" node over child expressions, rendered infix with " and "; toText and toString read
 * only the first two children.
 */
package algebra.expr;

public class Conjunction extends Junction {
  protected Conjunction() {}


  public Conjunction(Expression left, Expression right) {
    super(left, right);
  }


  public Conjunction(Expression[] children) {
    super(children);
  }


  @Override
  public Object accept(Visitor v) {
    return v.visit(this);
  }


  @Override
  public Kind getKind() {
    return Kind.CONJUNCTION;
  }


  public String toText() {
    String t = "";
    if (isNegative()) t += "-";

    var k0 = getChild(0).getKind();
    var k1 = getChild(1).getKind();

    // A child that is itself a conjunction or disjunction is wrapped in parentheses, so
    // Conjunction(a, Disjunction(b, c)) renders as "a and (b or c)"; a leading "-" marks a
    // negative node.
    if (k0 == Expression.Kind.CONJUNCTION || k0 == Expression.Kind.DISJUNCTION)
      t += "(" + getChild(0).toText() + ")";
    else
      t += getChild(0).toText();

    t += " and ";

    if (k1 == Expression.Kind.CONJUNCTION || k1 == Expression.Kind.DISJUNCTION)
      t += "(" + getChild(1).toText() + ")";
    else
      t += getChild(1).toText();

    return t;
  }


  public String toString() {
    String t = "";
    if (isNegative()) t += "-";

    var k0 = getChild(0).getKind();
    var k1 = getChild(1).getKind();

    // Same layout as toText, but built from the children's toString forms.
    if (k0 == Expression.Kind.CONJUNCTION || k0 == Expression.Kind.DISJUNCTION)
      t += "(" + getChild(0).toString() + ")";
    else
      t += getChild(0).toString();

    t += " and ";

    if (k1 == Expression.Kind.CONJUNCTION || k1 == Expression.Kind.DISJUNCTION)
      t += "(" + getChild(1).toString() + ")";
    else
      t += getChild(1).toString();

    return t;
  }
}
