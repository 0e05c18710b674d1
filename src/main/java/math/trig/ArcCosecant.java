package math.trig;

import algebra.expr.Expression;
import algebra.expr.IntegerValue;
import algebra.expr.Quotient;
import solver.trig.ExactValueFunction;

/**
 * Class for modeling arccsc(x)
 * arccsc(x) = arcsin(1/x)
 * arccsc(negative) = negative*arccsc(positive)
 * arccsc(0) = undefined
 */
public class ArcCosecant extends TrigFunction {
    /** Constructor. */
    public ArcCosecant() {
        setName("arccsc");
    }

    /** Constructor.
     *
     * @param expression expression of function.
     */
    public ArcCosecant(Expression expression) {
        super(expression, "arccsc");
    }

    /** Gives float value of function.
     *
     * @return float value.
     */
    @Override
    public float floatValue() {
        // Evaluated as the arcsine of 1/x, with the rank applied before the exact-value lookup, so
        // the lookup sees the scaled value.
        float temp = new ArcSine(new Quotient(new IntegerValue(1), children[0])).floatValue() * getRank();
        Expression exactValue = ExactValueFunction.exactValue(temp);
        // A matching exact value replaces the rounded float; null means no match, and the rounded
        // value stands.
        if (exactValue != null) return exactValue.floatValue();
        else return temp;
    }

    /** Gives kind of expression.
     *
     * @return ARCCSC kind.
     */
    @Override
    public Kind getKind() {
        return Kind.ARCCSC;
    }

    /** Gives String representation of expression.
     *
     * @return String representation.
     */
    @Override
    public String toString() {
        String rtrn = "arccsc(" + children[0].toString() + ")";
        if (isNegative()) return "-" + rtrn;
        return rtrn;
    }
}
