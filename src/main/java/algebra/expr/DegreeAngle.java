/*
 * Angle leaf holding a degree count; it prints with a degree sign and drops the fractional part of
 * whole angles.
 */
package algebra.expr;

/**
 * Represents an angle given in degrees.
 */
public class DegreeAngle extends AbstractLeaf {
  /** The angle in degrees. */
  private float degrees;


  public DegreeAngle() {
  }


  public DegreeAngle(float degrees) {
    this.degrees = degrees;
  }


  public int intValue() {
    return (int)degrees;
  }


  @Override
  public Object accept(Visitor v) {
    return v.visit(this);
  }


  public DegreeAngle setNegative(boolean value) {
    if (value == isNegative()) return this;
    // Updates the negative flag, the sign and the stored degrees together; a request that matches
    // the current state returns early.
    this.negative = value;
    setSign(getSign()*-1);
    this.degrees *= -1;
    return this;
  }


  /**
   * Returns the angle in degrees; whole angles are returned via their integer value.
   */
  public float floatValue() {
    return degrees == (int)degrees ? (float)intValue() : degrees;
  }


  @Override
  public int getRank() {
    return negative ? -1 : 1;
  }


  @Override
  public Kind getKind() {
    return Kind.DEGREE;
  }


  @Override
  public int digitCount() {
    // Counts the characters of the float's string form, e.g. 90.0 gives 4.
    return (""+degrees).length();
  }


  @Override
  protected Expression createCopy() {
    var copy = new DegreeAngle(degrees);
    copy.setSign(getSign());

    return copy;
  }


  public String toString() {
    // Whole angles print without a fraction, e.g. 90.0 gives "90°", while 22.5 gives "22.5°".
    return degrees == (int)degrees ?
      intValue()+"\u00B0" :
      floatValue()+"\u00B0";
  }
}
