/*
 * Models arcsin as an expression node whose float value is asin of the child converted by
 * angleInRadians, scaled by rank and passed through the exact-value lookup; getSign stores a sign
 * from the child's state or a numeric comparison.
 */
package math.trig;

import algebra.expr.Expression;
import solver.trig.ExactValueFunction;

public class ArcSine extends TrigFunction {

    public ArcSine(){
        setName("arcsin");
    }

    public ArcSine(Expression expression){
        super(expression,"arcsin");
    }

    @Override
    public float floatValue(){
        float temp = (float)Math.asin(angleInRadians(children[0]))*getRank();
        Expression exactValue = ExactValueFunction.exactValue(temp);
        if(exactValue != null)return exactValue.floatValue();
        else return temp;
    }
    @Override
    public Kind getKind(){return Kind.ARCSIN;}
    @Override
    public String toString(){
        String rtrn = "arcsin("+children[0].toString()+")";
        if(isNegative())return "-" + rtrn;
        return rtrn;
    }

    @Override
    public int getSign() {
        int rtrn;
        if(super.getSign() == 0 && children[0].isSigned()){
            int state = isDivisionByZero(children[0]);
            // State 2 with a positive child or state 4 with a negative child stores 0.
            if((state == 2 && children[0].getSign() == 1) || (state == 4 && children[0].getSign() == -1)){
                setSign(0);
                rtrn = super.getSign();
            }else {
                double numericValue = (float) numericValue();
                // Recomputes asin without the exact-value lookup, so the comparison is between the
                // inherited numericValue and this raw float; equal values store nothing.
                double exactValue = (float) (Math.asin(angleInRadians(children[0])) * getRank());
                if (numericValue > exactValue) setSign(1);
                else if (numericValue < exactValue) setSign(-1);
                rtrn = super.getSign();
            }
        }else {
            // An unsigned child forces a stored sign of 0.
            if(!children[0].isSigned())
                setSign(0);
            rtrn = super.getSign();
        }
        return rtrn;
    }
}
