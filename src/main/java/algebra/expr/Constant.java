/*
 * Named constant leaf whose numeric value is derived from its symbol.
 */
package algebra.expr;

public class Constant extends Variable {
  public Constant(String symbol) {
    super(symbol);
  }


  public int intValue() {
    return (int)floatValue();
  }


  @Override
  public Object accept(Visitor v) {
    return v.visit(this);
  }


  @Override
  public float floatValue() {
    // Shifts the code of the symbol's first character by a fixed amount and multiplies by the
    // rank, so a negative constant yields the negated value.
    return (symbol.charAt(0)+12345)*getRank();
  }


  @Override
  public double numericValue() {
    return floatValue();
  }


  @Override
  public int getOrder() {
    return 53;
  }


  @Override
  public Kind getKind() {
    return Kind.CONSTANT;
  }


  @Override
  protected Expression createCopy() {
    return new Constant(symbol);
  }
}
