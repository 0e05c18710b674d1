/*
 * Secant node that takes the reciprocal of a new Cosine of the same argument, times rank. When
 * ExactValueFunction recognises the result, isDivisionByZero decides how the snapped value is
 * signed; otherwise the raw float is returned.
 */
package math.trig;

import algebra.expr.Expression;
import solver.trig.ExactValueFunction;

public class Secant extends TrigFunction {

    public Secant() {
        setName("sec");
    }

    public Secant(Expression value) {
        super(value, "sec");
    }

    @Override
    public float floatValue() {
        float val2 = (float) (1.0 / new Cosine(children[0]).floatValue()) * getRank();
        Expression expr;
        if((expr = ExactValueFunction.exactValue(val2)) != null) {
            int zeroQuad = isDivisionByZero(children[0]);
            // For a signed argument at pi/2 (TOP_RIGHT), the snapped value is negated and
            // multiplied by the argument's sign. At 3pi/2 (BOTTOM_RIGHT) it is only multiplied. An
            // unsigned argument at either angle gives NaN, and every other angle returns the
            // snapped value as it is.
            if(children[0].isSigned()) {
                if(zeroQuad == TOP_RIGHT) {
                    return -expr.floatValue() * children[0].getSign();
                } else if(zeroQuad == BOTTOM_RIGHT) {
                    return expr.floatValue() * children[0].getSign();
                } else {
                    return expr.floatValue();
                }
            } else if(zeroQuad == TOP_RIGHT || zeroQuad == BOTTOM_RIGHT) {
                return Float.NaN;
            } else {
                return expr.floatValue();
            }
        } else {
            return val2;
        }
    }

    @Override
    public Kind getKind() { return Kind.SECANT; }

    @Override
    public String toString() {
        String result = "sec(" + children[0].toString() + ")";
        if(isNegative()) {
            result = "-" + result;
        }
        return result;
    }

    @Override
    public int getSign() { return children[0].getSign(); }


}
