/*
 * Symbolic leaf that is never a number and whose intValue throws; it has a fixed order of 100 and
 * a fixed digit count of 10.
 */
package algebra.expr;

public class Variable extends Leaf {
  protected String symbol;


  public Variable(String symbol) {
    this.symbol = symbol;
  }


  public int intValue() {
    throw new RuntimeException("Attempt to calculate a variable");
  }


  @Override
  public Object accept(Visitor v) {
    return v.visit(this);
  }


  @Override
  public int getRank() {
    return negative ? -1 : 1;
  }


  @Override
  public int getOrder() {
    return 100;
  }


  @Override
  public Kind getKind() {
    return Kind.VARIABLE;
  }


  @Override
  public boolean isNumber() {
    return false;
  }


  @Override
  public int digitCount() {
    return 10;
  }


  @Override
  protected Expression createCopy() {
    // Copies only the symbol; the sign is not carried over here.
    return new Variable(symbol);
  }


  public String getSymbol() {
    return symbol;
  }

  public String toString() {
    String t = symbol;
    return isNegative() ? "-"+t : t;
  }
}
