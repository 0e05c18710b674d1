package hyperbolic;

import algebra.expr.Expression;
import math.trig.TrigFunction;

/** Class for the hyperbolic tangent
 * tanh(x) = sinh(x)/cosh(x)
 */
public class HyperbolicTangent extends TrigFunction {

    /** Constructor. */
    public HyperbolicTangent(){
        setName("tanh");
    }

    /** Constructor.
     *
     * @param expression expression inside function.
     */
    public HyperbolicTangent(Expression expression){
        super(expression,"tanh");
    }

    /** Gives float value of function.
     *
     * @return float value.
     */
    @Override
    public float floatValue(){
        // Before rank scaling the result stays between -1 and 1; a child of 1 gives about 0.7616.
        return (float)Math.tanh(children[0].floatValue())*getRank();
    }

    /** Returns kind of expression.
     *
     * @return TANGENTH kind.
     */
    @Override
    public Kind getKind(){return Kind.TANGENTH;}

    /** Returns String representation of expression.
     *
     * @return String representation.
     */
    @Override
    public String toString(){
        String rtrn = "tanh"+"("+children[0].toString()+")";
        // The minus comes from isNegative() alone; the rank is not printed.
        if(isNegative())return "-" + rtrn;
        return rtrn;
    }

}
