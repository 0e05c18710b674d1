/*
 * Cosine node that takes the cos of its single argument, converts degree arguments to radians and
 * applies this node's rank as a ±1 factor. floatValue passes the raw result through
 * ExactValueFunction, while numericValue returns the figure without snapping. getSign works out a
 * sign only when no sign is set yet, the argument has no variable and the argument is signed. It
 * stores that sign with setSign, so later calls read the stored value.
 */
package math.trig;

import algebra.expr.Expression;
import solver.trig.ExactValueFunction;

public class Cosine extends TrigFunction {
    public Cosine() {
        setName("cos");
    }

    public Cosine(Expression value) {
        super(value, "cos");
    }

    /**
     * Kind.DEGREE selects the unit. For example, 180 degrees becomes pi radians and Math.cos gives
     * -1; rank -1 on a negated node then turns this into 1.
     */
    private float cosineOf(Expression expr){
        return (expr.getKind() == Kind.DEGREE) ? (float) Math.cos(Math.toRadians(expr.floatValue())) * getRank() : (float) Math.cos(expr.floatValue()) * getRank();
    }

    @Override
    public float floatValue() {
        float val2 = cosineOf(children[0]);
        Expression expr;
        if((expr = ExactValueFunction.exactValue(val2)) != null) {
            return expr.floatValue();
        }
        return val2;
    }

    @Override
    public double numericValue() {
        return cosineOf(children[0]);
    }

    @Override
    public Kind getKind() {return Kind.COSINUS;}

    @Override
    public String toString() {
        String result = "cos(" + children[0].toString() + ")";
        if(isNegative()) {
            result = "-" + result;
        }
        return result;
    }

    @Override
    public int getSign() {
        if(!super.isSigned()) {
            if(!containsKind(Kind.VARIABLE)) {
                if(children[0].isSigned()) {
                    int zeroQuad;
                    if ((zeroQuad = isDivisionByZero(children[0])) == TOP_LEFT && children[0].getSign() == 1 || zeroQuad == BOTTOM_LEFT && children[0].getSign() == -1) {
                        setSign(0);
                        return super.getSign();
                    }
                    // Otherwise the sign comes from comparing a value recomputed from numericValue
                    // with cosineOf. When the two are equal, no sign is set and the stored sign is
                    // returned.
                    double a = children[0].numericValue();
                    float x_1 = (float) ((children[0].getKind() == Kind.DEGREE ? Math.cos(Math.toRadians(a)) : Math.cos(a)) * getRank()), x_2 = cosineOf(children[0]);
                    if (x_1 > x_2) {
                        setSign(1);
                    } else if (x_1 < x_2) {
                        setSign(-1);
                    }
                }
            }
        }
        return super.getSign();
    }
}
