package hyperbolic;

import algebra.expr.Expression;
import algebra.expr.IntegerValue;
import algebra.expr.Quotient;
import math.trig.ArcTangent;
import math.trig.TrigFunction;

public class ArcHyperbolicCotangent extends TrigFunction {
    public ArcHyperbolicCotangent(){
        setName("arccoth");
    }

    public ArcHyperbolicCotangent(Expression expression){
        super(expression,"arccoth");
    }

    @Override
    public float floatValue(){
        // Computed as the hyperbolic arctangent of 1/x; no rank is used here.
        double y = new Quotient(new IntegerValue(1), children[0]).floatValue();
        return (float) (0.5 * Math.log((1 + y) / (1 - y)));
    }
    @Override
    public Kind getKind(){return Kind.ARCCOTH;}
    @Override
    public String toString(){
        String rtrn = "arccoth"+"("+children[0].toString()+")";
        if(isNegative())return "-" + rtrn;
        return rtrn;
    }

    /**
     * Side effect: stores the child's sign, or 0 for states 1 and 3 or when the preconditions
     * fail for an unsigned child.
     */
    @Override
    public int getSign() {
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
