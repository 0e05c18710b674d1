package hyperbolic;

import algebra.expr.Expression;
import math.trig.TrigFunction;

/** Class for the hyperbolic arctangent function.
 *
 */
public class ArcHyperbolicTangent extends TrigFunction {
    /** Constructor. */
    public ArcHyperbolicTangent(){
        setName("arctanh");
    }

    /** Constructor.
     *
     * @param expression expression of function.
     */
    public ArcHyperbolicTangent(Expression expression){
        super(expression,"arctanh");
    }

    /** Gives float value of function.
     *
     * @return float value.
     */
    @Override
    public float floatValue(){
        // Double arithmetic: a child of exactly 1 divides by zero and yields infinity rather than
        // throwing.
        return (float)(0.5*Math.log((1.0+children[0].floatValue())/(1.0-children[0].floatValue()))*getRank());
    }

    /** Gives kind of expression.
     *
     * @return ARCTANH kind.
     */
    @Override
    public Kind getKind(){return Kind.ARCTANH;}

    /** Gives String representation of expression.
     *
     * @return String representation.
     */
    @Override
    public String toString(){
        String rtrn = "arctanh"+"("+children[0].toString()+")";
        if(isNegative())return "-" + rtrn;
        return rtrn;
    }

    /**
     * Side effect via setSign. With no stored sign and a signed child, it stores the child's sign,
     * or 0 for states 2 and 4. With an unsigned child it stores 0.
     */
    @Override
    public int getSign(){
        int rtrn;
        if(super.getSign() == 0 && children[0].isSigned()){
            int state = isDivisionByZero(children[0]);
            if(state == 2 || state == 4){
                setSign(0);
                rtrn = super.getSign();
            }else {
                setSign(children[0].getSign());
                rtrn = super.getSign();
            }
        }else {
            if(!children[0].isSigned())
                setSign(0);
            rtrn = super.getSign();
        }
        return rtrn;
    }
}
