package hyperbolic;

import algebra.expr.Expression;
import math.trig.TrigFunction;

/** Class for modeling the hyperbolic sine function.
 *
 *  sinh(x) = (1/2)[e^x - e^(-x)]
 *  sinh(-x) = -sinh(x)
 */
public class HyperbolicSine extends TrigFunction {

    /** Constructor */
    public HyperbolicSine(){
        setName("sinh");
    }

    /** Constructor
     *
     * @param expression expression inside function.
     */
    public HyperbolicSine(Expression expression){
        super(expression,"sinh");
    }

    /** Gives float value of function.
     *
     * @return float value.
     */
    @Override
    public float floatValue(){
        // Odd function: a child of -1 gives about -1.1752 before getRank() scales it.
        return (float)Math.sinh(children[0].floatValue())*getRank();
    }

    /** Returns kind of expression.
     *
     * @return SINUSH kind.
     */
    @Override
    public Kind getKind(){return Kind.SINUSH;}

    /** Returns String representation of expression.
     *
     * @return String representation.
     */
    @Override
    public String toString(){
        String rtrn = "sinh"+"("+children[0].toString()+")";
        // Only isNegative() adds the leading minus; getRank() affects floatValue() but not this
        // text.
        if(isNegative())return "-" + rtrn;
        return rtrn;
    }

}
