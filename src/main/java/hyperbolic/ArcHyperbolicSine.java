package hyperbolic;

import algebra.expr.Expression;
import math.trig.TrigFunction;

/** Class for the hyperbolic arcsine function.
 * arcsinh(x) = ln{x + sqrt(x^2+1)}
 */
public class ArcHyperbolicSine extends TrigFunction {

    /** Constructor. */
    public ArcHyperbolicSine(){
        setName("arcsinh");
    }

    /** Constructor.
     *
     * @param expression expression of function.
     */
    public ArcHyperbolicSine(Expression expression){
        super(expression,"arcsinh");
    }

    /** Gives float value of function.
     *
     * @return float value.
     */
    @Override
    public float floatValue(){
        // The square-root argument is at least 1 for any finite child; a child of 0 gives ln(1) =
        // 0.
        return (float) (Math.log(children[0].floatValue() + Math.sqrt(children[0].floatValue() * children[0].floatValue() + 1.0 )) * getRank());
    }

    /** Gives kind of expression.
     *
     * @return ARCSINH kind.
     */
    @Override
    public Kind getKind(){return Kind.ARCSINH;}

    /** Gives String representation of expression.
     *
     * @return String representation.
     */
    @Override
    public String toString(){
        String rtrn = "arcsinh"+ "(" + children[0].toString() + ")";
        if(isNegative())return "-" + rtrn;
        return rtrn;
    }

    /**
     * Side effect via setSign. State 2 with a positive child or state 4 with a negative child
     * stores 0. Otherwise the sign comes from comparing numericValue() with floatValue().
     */
    @Override
    public int getSign() {
        int rtrn;
        if(super.getSign() == 0 && children[0].isSigned()) {
            int state = isDivisionByZero(children[0]);
            if((state == 2 && children[0].getSign() == 1) || (state == 4 && children[0].getSign() == -1)){
                setSign(0);
                rtrn = super.getSign();
            }else {
                // Narrowing numericValue() to float puts both sides at the same precision; equal
                // values store no sign.
                double numericValue = (float) numericValue();
                double exactValue = floatValue();
                if (numericValue > exactValue) setSign(1);
                else if (numericValue < exactValue) setSign(-1);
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
