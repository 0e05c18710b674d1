/*
 * Sine node that takes the sin of its argument, with degrees converted to radians and the result
 * multiplied by this node's rank. floatValue passes the raw figure through ExactValueFunction.
 * getSign fills in a sign only when the stored one is 0 and the argument is signed, then keeps it
 * with setSign so the work is not repeated.
 */
package math.trig;

import algebra.expr.Expression;
import solver.trig.ExactValueFunction;

public class Sine extends TrigFunction {
    public Sine() {
        setName("sin");
    }

    public Sine(Expression value) { super(value, "sin"); }

    /**
     * For example, 90 degrees becomes pi/2 radians and sin gives 1; rank -1 on a negated node
     * makes it -1.
     */
    private float sineOf(Expression expr){
        return (expr.getKind() == Kind.DEGREE) ? (float) Math.sin(Math.toRadians(expr.floatValue())) * getRank(): (float) Math.sin(expr.floatValue()) * getRank();
    }

    @Override
    public float floatValue() {
        float val2 = sineOf(children[0]);
        Expression expr;
        if((expr = ExactValueFunction.exactValue(val2)) != null) {
            return expr.floatValue();
        }
        return val2;
    }

    @Override
    public Kind getKind() { return Kind.SINUS; }

    @Override
    public String toString() {
        String result = "sin(" + children[0].toString() + ")";
        if(isNegative()) {
            result = "-" + result;
        }
        return result;
    }

    @Override
    public int getSign() {
        int sign;
        if(super.getSign() == 0) {
            if (children[0].isSigned()) {
                int zeroQuad;
                if ((zeroQuad = isDivisionByZero(children[0])) == TOP_RIGHT && children[0].getSign() == 1 || zeroQuad == BOTTOM_RIGHT && children[0].getSign() == -1) {
                    //If it's zero, we know for certain its sign is zero.
                    setSign(0);
                    sign = super.getSign();
                    //Otherwise, we need to grab the sign from context.
                } else {
                    // x_1 comes from numericValue and x_2 from sineOf. When they compare equal, no
                    // sign is set and the stored 0 is returned.
                    float x_1 = (float) numericValue(), x_2 = sineOf(children[0]);
                    if (x_1 > x_2) {
                        setSign(1);
                    } else if (x_1 < x_2) {
                        setSign(-1);
                    }
                    sign = super.getSign();
                }
            } else {
                sign = super.getSign();
            }
        } else{ sign = super.getSign(); }
        return sign;
    }

}
