package algebra.expr;

public class Derivative extends CompositeExpression {
  /** The variable with respect to which to differentiate (default is x). */
  private Expression variable;

  /** The order of derivative to evaluate (default is first, i.e. dy/dx only). */
  private int order = 1;

  /** Variable of the most recently created derivative, reused as the default variable. */
  public static Variable derivativeVariable = null;


  protected Derivative() {}


  public Derivative(Expression iVariable, Expression iTerm) {
    super(new Expression[1]);
    children[0] = iTerm;
    variable = iVariable;
    // Only a null variable is filled in: first the previous derivative's variable, then the term's
    // first variable made positive, then x.
    variable = resolveVariable();
    // The cast throws if the resolved expression is not a Variable; the result becomes the default
    // for later derivatives.
    derivativeVariable = (Variable)variable;
  }


  public int intValue() {
    return children[0].intValue();
  }


  @Override
  public Object accept(Visitor v) {
    return v.visit(this);
  }


  @Override
  public float floatValue() {
    return children[0].floatValue();
  }


  /** Force a specific order of derivative, e.g. 3rd order derivative. */
  public void setOrder(int iOrder) {
    order = iOrder;
  }


  public int getRank() {
    if (negative) {
      return -1;
    }

    return 1;
  }


  public int getOrder() {
    return -1000000;
  }


  @Override
  public Kind getKind() {
    return Kind.DIFFERENTATION;
  }


  @Override
  public String toText() {
    // The inner term is printed in parentheses with a single prime, e.g. "(x)'", whatever the
    // order.
    String t = "("+getInner().toText()+")'";
    return isNegative() ? "-"+t : t;
  }


  @Override
  protected Expression createCopy() {
    // The inherited copy sets only the sign, so variable and order are set here; the variable
    // object is shared with the copy, not duplicated.
    var copy = (Derivative)super.createCopy();
    copy.variable = variable;
    copy.order = order;
    return copy;
  }


  public Expression resolveVariable() {
    if (variable == null && derivativeVariable != null) {
      variable = derivativeVariable.deepCopy();
    }

    if (variable == null) {
      variable = getChild(0).findSubterm(Kind.VARIABLE);
      if (variable != null) variable = variable.deepCopy().setNegative(false);
    }

    if (variable == null) variable = new Variable("x");

    return variable;
  }


  public Expression getInner() {
    return children[0];
  }


  public int getOrder2() {
    return order;
  }
}
