package hyperbolic;

import algebra.expr.Expression;
import algebra.expr.IntegerValue;
import algebra.expr.Quotient;
import math.trig.ArcCosine;
import math.trig.TrigFunction;

public class ArcHyperbolicSecant extends TrigFunction {

    /** Constructor. */
    public ArcHyperbolicSecant(){
        setName("arcsech");
    }

    /** Constructor.
     *
     * @param expression expression of function.
     */
    public ArcHyperbolicSecant(Expression expression){
        super(expression,"arcsech");
    }

    /** Gives float value of function.
     *
     * @return float value.
     */
    @Override
    public float floatValue(){
        // Computed as the inverse hyperbolic cosine of 1/x; this instance's rank
        // is not applied.
        double x = children[0].floatValue();
        return (float)Math.log((1.0 + Math.sqrt(1.0 - x * x)) / x);
    }

    /** Gives kind of expression.
     *
     * @return ARCSECH kind.
     */
    @Override
    public Kind getKind(){return Kind.ARCSECH;}

    /** Gives String representation of expression.
     *
     * @return String representation.
     */
    @Override
    public String toString(){
        String rtrn = "arcsech"+"("+children[0].toString()+")";
        if(isNegative())return "-" + rtrn;
        return rtrn;
    }

    /**
     * The sign mirrors the child's sign and is never stored on this instance.
     */
    @Override
    public int getSign(){
        return children[0].getSign();
    }

}
