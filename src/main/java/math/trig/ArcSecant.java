package math.trig;

import algebra.expr.Expression;
import algebra.expr.IntegerValue;
import algebra.expr.Quotient;
import solver.trig.ExactValueFunction;

/**
 * Class for modeling arcsec(x)
 */
public class ArcSecant extends TrigFunction{
    /** Constructor. */
    public ArcSecant(){
        setName("arcsec");
    }

    /** Constructor.
     *
     * @param expression expression of function.
     */
    public ArcSecant(Expression expression){
        super(expression,"arcsec");
    }

    /** Gives float value of function.
     *
     * @return float value.
     */
    @Override
    public float floatValue(){
        // The rank scales the arccosine of 1/x before the exact-value lookup.
        float temp = new ArcCosine(new Quotient(new IntegerValue(1) , children[0])).floatValue() * getRank();
        Expression exactValue = ExactValueFunction.exactValue(temp);
        if(exactValue != null) return exactValue.floatValue();
        else return temp;
    }


    /** Gives kind of expression.
     *
     * @return ARCSEC kind.
     */
    @Override
    public Kind getKind(){return Kind.ARCSEC;}

    /** Gives String representation of expression.
     *
     * @return String representation.
     */
    @Override
    public String toString(){
        String rtrn = "arcsec" + "(" + children[0].toString() + ")";
        if(isNegative())return "-" + rtrn;
        return rtrn;
    }

    /**
     * The sign is read straight from the child; no state check is made and nothing is stored here.
     */
    @Override
    public int getSign(){
        return children[0].getSign();
    }

}
