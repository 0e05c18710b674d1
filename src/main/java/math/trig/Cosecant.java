/*
 * Cosecant node whose value is the reciprocal of a new Sine over the same argument, times this
 * node's rank. The result is snapped to an exact value when ExactValueFunction recognises one.
 */
package math.trig;

import algebra.expr.Expression;
import solver.trig.ExactValueFunction;

public class Cosecant extends TrigFunction {
    public Cosecant() {
        setName("csc");
    }

    public Cosecant(Expression value) {
        super(value, "csc");
    }

    @Override
    public float floatValue() {
        // The division is done in double, so a sine of exactly zero yields an infinity here rather
        // than throwing.
        float val2 =(float) ( 1.0 / new Sine(children[0]).floatValue()) * getRank();
        Expression expr;
        if((expr = ExactValueFunction.exactValue(val2)) != null) {
            return expr.floatValue();
        }
        return val2;
    }

    @Override
    public Kind getKind() { return Kind.COSECANT; }

    @Override
    public String toString() {
        String result = "csc(" + children[0].toString() + ")";
        if(isNegative()) {
            result = "-" + result;
        }
        return result;
    }
}
