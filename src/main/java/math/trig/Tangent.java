/*
 * Tangent node that divides a new Sine by a new Cosine of the same argument, times rank, and
 * returns ExactValueFunction's snapped value when one is found. getSign follows the same pattern
 * as the cotangent, but is keyed on pi/2 and 3pi/2, where the cosine vanishes, rather than on 0
 * and pi.
 */
package math.trig;

import algebra.expr.Expression;
import solver.trig.ExactValueFunction;

public class Tangent extends TrigFunction {

    public Tangent(){ setName("tan"); }

    public Tangent(Expression value) { super(value, "tan"); }

    @Override
    public float floatValue() {
        // Near pi/2 the cosine is close to zero, so this float quotient can be a very large value
        // or an infinity before snapping.
        float val2 = (new Sine(children[0]).floatValue() / new Cosine(children[0]).floatValue()) * getRank();
        Expression expr;
        if((expr = ExactValueFunction.exactValue(val2)) != null) {
            if(children[0].isSigned()) {
                int zeroQuad = isDivisionByZero(children[0]);
                // At pi/2 or 3pi/2 the snapped value is used directly. At other angles it is
                // also used directly, as it already carries the angle's sign and the rank.
                if (zeroQuad == TOP_RIGHT || zeroQuad == BOTTOM_RIGHT) {
                    val2 = expr.floatValue();
                } else {
                    val2 = expr.floatValue();
                }
            } else { val2 = expr.floatValue(); }
        }
        return val2;
    }

    @Override
    public Kind getKind() { return Kind.TANGENT; }

    @Override
    public String toString() {
        String result = "tan(" + children[0].toString() + ")";
        if(isNegative()) {
            result = "-" + result;
        }
        return result;
    }

    @Override
    public int getSign() {
        int sign;
        if (super.getSign() == 0) {
            if (children[0].isSigned()) {
                int zeroQuad;
                // A signed argument away from pi/2 and 3pi/2 lends its own sign to this node. At
                // those two angles the stored sign becomes 0, and a stored sign that is already
                // non-zero is returned unchanged.
                if ((zeroQuad = isDivisionByZero(children[0])) != TOP_RIGHT && zeroQuad != BOTTOM_RIGHT) {
                    setSign(children[0].getSign());
                    sign = super.getSign();
                } else {
                    setSign(0);
                    sign = super.getSign();
                }
            } else {
                sign = super.getSign();
            }
        } else {
            sign = super.getSign();
        }
        return sign;
    }
}
