package math.trig;

import algebra.expr.Expression;
import algebra.expr.IntegerValue;
import algebra.expr.Quotient;
import solver.trig.ExactValueFunction;

/**
 * arccot(x) =arctan(1/x)
 * arccot(0) = pi/2
 */
public class ArcCotangent extends TrigFunction {

    /** Constructor. */
    public ArcCotangent(){
        setName("arccot");
    }

    /** Constructor.
     *
     * @param expression expression of function.
     */
    public ArcCotangent(Expression expression){
        super(expression,"arccot");
    }

    /** Gives float value of function.
     *
     * @return float value.
     */
    @Override
    public float floatValue(){
        float temp;
        // Zero takes pi/2 directly, about 1.5708 before rank, so the quotient 1/0 is never built.
        if(angleInRadians(children[0]) == 0)
            temp = (float)(Math.PI/2)*getRank();
        else
            temp = new ArcTangent(new Quotient(new IntegerValue(1) , children[0])).floatValue() * getRank();
        // The exact-value match is tried on the rank-scaled result.
        Expression exactValue = ExactValueFunction.exactValue(temp);
        if(exactValue != null)return exactValue.floatValue();
        else return temp;
    }

    /** Gives kind of expression.
     *
     * @return ARCCOT kind.
     */
    @Override
    public Kind getKind(){return Kind.ARCCOT;}

    /** Gives String representation of expression.
     *
     * @return String representation.
     */
    @Override
    public String toString(){
        String rtrn = "arccot"+"("+children[0].toString()+")";
        if(isNegative())return "-" + rtrn;
        return rtrn;
    }

    /**
     * Has side effects through setSign. With no stored sign and a signed child, it adopts the
     * child's sign unless state is 1 or 3. With an unsigned child it stores 0.
     */
    @Override
    public int getSign(){
        int rtrn;
        if(super.getSign() == 0 && children[0].isSigned()){
            int state = isDivisionByZero(children[0]);
            if(state == 1 || state == 3){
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
