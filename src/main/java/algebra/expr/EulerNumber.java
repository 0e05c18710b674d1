/*
 * Leaf for Euler's number e, whose sign lives in the negative flag applied through getRank.
 */
package algebra.expr;

public class EulerNumber extends AbstractLeaf {
  public static float EULER = 2.7182818284f;


  public EulerNumber() {}


  public int intValue() {
    // The cast binds before the multiply, so the result is 2 or -2.
    return (int)EULER*getRank();
  }


  @Override
  public Object accept(Visitor v) {
    return v.visit(this);
  }


  public EulerNumber setNegative(boolean value) {
    if (value == isNegative()) return this;
    setSign(getSign()*-1);
    // Toggles the flag that getRank reads, so floatValue and intValue follow the new sign.
    negative = !negative;

    return this;
  }


  @Override
  public float floatValue() {
    return EULER*getRank();
  }


  @Override
  public int getRank() {
    return negative ? -1 : 1;
  }


  @Override
  public Kind getKind() {
    return Kind.E;
  }


  @Override
  public int digitCount() {
    return ("" + EULER).length();
  }


  @Override
  protected Expression createCopy() {
    return new EulerNumber();
  }


  public String toString() {
    String t = "e";
    return isNegative() ? "-"+t : t;
  }
}
