/*
 * Floating-point number leaf; its factories return an IntegerValue instead whenever the float is
 * whole.
 */
package algebra.expr;

public class DecimalNumber extends AbstractLeaf {
  private float value;


  public DecimalNumber() {}


  public DecimalNumber(float value) {
    this.value = value;
  }


  public static AbstractLeaf fromFloat(float f) {
    AbstractLeaf result;
    // A float equals its int cast only when it is whole and within int range, so 3.0f becomes
    // IntegerValue(3), while 2.5f or 1e10f stays a DecimalNumber.
    if (f == (int)f) result = new IntegerValue((int)f);
    else result = new DecimalNumber(f);

    return result;
  }


  public static AbstractLeaf parse(String t0, String t1) {
    // The two strings are concatenated before parsing, e.g. "3" and ".25" give 3.25; unparseable
    // text throws NumberFormatException.
    float f = new Float(t0+t1);

    AbstractLeaf result;
    if (f == (int)f) result = new IntegerValue((int)f);
    else result = new DecimalNumber(f);

    return result;
  }


  public int intValue() {
    return (int)(value*getRank());
  }


  @Override
  public Object accept(Visitor v) {
    return v.visit(this);
  }


  public DecimalNumber setNegative(boolean value) {
    if (value == isNegative()) return this;
    setSign(getSign()*-1);
    this.value *= -1;
    return this;
  }


  @Override
  public float floatValue() {
    return value;
  }


  @Override
  public int getRank() {
    return negative ? -1 : 1;
  }


  @Override
  public Kind getKind() {
    return Kind.DECIMAL;
  }


  @Override
  public boolean isNegative() {
    // Also true for a zero value whose sign is -1, so a negated zero still reports negative.
    return (value == 0f && getSign() == -1) || (value < 0f);
  }


  @Override
  public int digitCount() {
    return ("" + value).length();
  }


  @Override
  protected Expression createCopy() {
    DecimalNumber other = new DecimalNumber(value);
    other.setSign(getSign());

    return other;
  }


  public String toString() {
    return ""+value;
  }
}
