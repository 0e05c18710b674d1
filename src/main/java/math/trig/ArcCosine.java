/*
 * Models arccos as an expression node: floatValue takes acos of the child converted by
 * angleInRadians and passes it through the exact-value lookup, numericValue takes acos of the
 * child's double value, and getSign stores a sign from how the two differ.
 */
package math.trig;

import algebra.expr.Expression;
import solver.trig.ExactValueFunction;

public class ArcCosine extends TrigFunction {
    public ArcCosine() {
        setName("arccos");
    }

    public ArcCosine(Expression expression) {
        super(expression, "arccos");
    }

    @Override
    public float floatValue() {
        // The float cast applies to acos before rank multiplies, so the lookup receives a float.
        float temp = (float) Math.acos(angleInRadians(children[0])) * getRank();
        Expression exactValue = ExactValueFunction.exactValue(temp);
        if (exactValue != null) return exactValue.floatValue();
        else return temp;
    }

    @Override
    public double numericValue() {
        // The result is NaN when the child's magnitude is above 1, as with 1.5.
        return Math.acos(children[0].numericValue()) * getRank();
    }

    @Override
    public Kind getKind() {
        return Kind.ARCCOS;
    }

    @Override
    public String toString() {
        String rtrn = "arccos(" + children[0].toString() + ")";
        if (isNegative()) return "-" + rtrn;
        return rtrn;
    }

    @Override
    public int getSign() {
        if (!super.isSigned() && !containsKind(Kind.VARIABLE) && children[0].isSigned()) {
            int state = isDivisionByZero(children[0]);
            // State 1 with a positive child or state 3 with a negative child stores 0 and skips
            // the numeric comparison.
            if ((state == 1 && children[0].getSign() == 1) || (state == 3 && children[0].getSign() == -1)) {
                setSign(0);
                return super.getSign();
            }
            double numericValue = (float) numericValue();
            double exactValue = floatValue();
            // Raw value above the looked-up one stores 1, below stores -1; equal values leave the
            // stored sign unchanged.
            if (numericValue > exactValue) setSign(1);
            else if (numericValue < exactValue) setSign(-1);
        }
        return super.getSign();
    }
}
