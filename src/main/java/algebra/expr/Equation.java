/*
 * Comparison between a left and a right expression joined by one of five operators. Helpers flip
 * the operator's direction and map it to a display symbol; an equation counts as solved when a
 * variable stands alone on the left with no variable on the right. Numeric evaluation and rank
 * throw, and its order is the larger of its two sides' orders.
 */
package algebra.expr;

public class Equation extends CompositeExpression {
  /** Different kinds of comparison operators */
  public enum ComparisonOperator {
    EQ,
    GT,
    LT,
    GTE,
    LTE
  }

  private ComparisonOperator op = ComparisonOperator.EQ;

  protected Equation() {}


  public Equation(Expression iLeft, Expression iRight, ComparisonOperator iOp) {
    // Index 0 is the left side and index 1 the right; getLeft, getRight and getOrder rely on that
    // layout.
    super(new Expression[2]);
    children[0] = iLeft;
    children[1] = iRight;
    op = iOp;
  }


  public Equation(Expression[] iChildren, ComparisonOperator iOp) {
    super(iChildren);
    op = iOp;
  }


  public int intValue() {
    throw new RuntimeException("Attempt to calculate an equation");
  }


  public static ComparisonOperator flipOperator(ComparisonOperator iOp) {
    ComparisonOperator result;
    // GT and LT swap, GTE and LTE swap, and EQ maps to itself.
    switch (iOp) {
      case GT:
        result = ComparisonOperator.LT;
        break;
      case LT:
        result = ComparisonOperator.GT;
        break;
      case GTE:
        result = ComparisonOperator.LTE;
        break;
      case LTE:
        result = ComparisonOperator.GTE;
        break;
      default:
        result = ComparisonOperator.EQ;
    }

    return result;
  }


  public static String operatorSymbol(ComparisonOperator iOp) {
    // Matches on the constant's name; EQ and anything unmatched render as "=".
    return iOp.toString().equals("GT")  ? ">"
         : iOp.toString().equals("GTE") ? "\u2265"
         : iOp.toString().equals("LTE") ? "\u2264"
         : iOp.toString().equals("LT")  ? "<"
         :                                "=";
  }

  @Override
  public Object accept(Visitor v) {
    return v.visit(this);
  }


  @Override
  public int getRank() {
    throw new RuntimeException("Attempt to combine unlike terms");
  }


  @Override
  public int getOrder() {
    return Math.max(children[0].getOrder(), children[1].getOrder());
  }


  @Override
  public Kind getKind() {
    return Kind.EQUATION;
  }


  public String toText() {
    // The minus prefixes the whole rendered comparison, e.g. "-x = 3".
    String t = isNegative() ? "-" : "";
    return t + getLeft().toText() + " " + operatorSymbol(getOp()) + " " + getRight().toText();
  }


  @Override
  public int digitCount() {
    // An equation of the form "x = a" (no variable on the right) counts as a single digit.
    if (getLeft().getKind() == Kind.VARIABLE && !getRight().containsKind(Kind.VARIABLE))
      return 1;

    return super.digitCount();
  }


  @Override
  protected Expression createCopy() {
    // The copy receives only the operator from copyWithOp; sign and children are not set there.
    return copyWithOp();
  }


  public void invert() {
    // Changes only the operator; the two sides stay where they are.
    op = flipOperator(op);
  }


  public ComparisonOperator getOp() {
    return op;
  }


  /**
   * Solved means "variable = value", with no variable left on the right side.
   */
  public boolean isSolved() {
    return getLeft().getKind() == Kind.VARIABLE && !getRight().containsKind(Kind.VARIABLE);
  }


  public Expression getLeft() {
    return children[0];
  }


  public Expression getRight() {
    return children[1];
  }


  protected CompositeExpression copyWithOp() {
    var e = new Equation();
    e.op = op;
    return e;
  }


  public String toString() {
    String t = isNegative() ? "-" : "";
    return t + getLeft().toString() + " " + operatorSymbol(op) + " " + getRight().toString();
  }
}
