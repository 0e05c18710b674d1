/*
 * Cotangent node that divides a new Cosine by a new Sine of the same argument, times rank, then
 * snaps the result to an exact value when ExactValueFunction finds one. A signed argument at a
 * quadrant angle where isDivisionByZero reports TOP_LEFT or BOTTOM_LEFT is handled differently.
 * There the snapped magnitude takes its sign from the product of the two helpers' signs. getSign
 * stores a sign through setSign the first time it finds none.
 */
package math.trig;

import algebra.expr.Expression;
import solver.trig.ExactValueFunction;

public class Cotangent extends TrigFunction {
    public Cotangent() {
        setName("cot");
    }

    public Cotangent(Expression value) {
        super(value, "cot");
    }

    @Override
    public float floatValue() {
        Cosine cosine = new Cosine(children[0]);
        Sine sine = new Sine(children[0]);
        float val2 = cosine.floatValue() / sine.floatValue() * getRank();
        Expression expr;
        if((expr = ExactValueFunction.exactValue(val2)) != null) {
            if(!children[0].isSigned() || cosine.getSign() == 0 || sine.getSign() == 0) {
                val2 = expr.floatValue();
            } else {
                int zeroQuad;
                // Example: a signed argument at pi gives BOTTOM_LEFT, so the result is the
                // absolute exact value times the cosine's sign times the sine's sign.
                if((zeroQuad = isDivisionByZero(children[0])) == TOP_LEFT || zeroQuad == BOTTOM_LEFT) {
                    return Math.abs(expr.floatValue()) * cosine.getSign() * sine.getSign();
                } else {
                    val2 = expr.floatValue();
                }
            }
        }
        return val2;
    }

    @Override
    public Kind getKind() { return Kind.COTANGENT; }

    @Override
    public String toString() {
        String result = "cot(" + children[0].toString() + ")";
        if(isNegative()) {
            result = "-" + result;
        }
        return result;
    }

    @Override
    public int getSign() {
        int sign;
        if(super.getSign() == 0) {
            if(children[0].isSigned()) {
                int zeroQuad;
                // Away from TOP_LEFT and BOTTOM_LEFT the argument's own sign is adopted. On those
                // two quadrants the sign is fixed at 0, and an already non-zero stored sign is
                // returned untouched.
                if((zeroQuad = isDivisionByZero(children[0])) != TOP_LEFT && zeroQuad != BOTTOM_LEFT) {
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
