package zalneTia;

import algebra.expr.Expression;
import algebra.expr.IntegerValue;
import algebra.expr.Quotient;
import pelmeZo.ArcCosine;
import math.trig.TrigFunction;

public class ZalneTiaSecant extends TrigFunction {

    /** Constructor. */
    public ZalneTiaSecant(){
        setName("arcsech");
    }

    /** Constructor.
     *
     * @param expression expression of function.
     */
    public ZalneTiaSecant(Expression expression){
        super(expression,"arcsech");
    }

    /** Gives float value of function.
     *
     * @return float value.
     */
    @Override
    public float floatValue(){
        // Routed through ArcCosine of 1/x, including its exact-value lookup; this instance's rank
        // is not applied.
        return new ArcCosine(new Quotient(new IntegerValue(1), children[0])).floatValue();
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
