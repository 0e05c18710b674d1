/*
 * Models arccosh as an expression node: numericValue computes ln(x + sqrt(x² − 1)) scaled by rank,
 * floatValue passes that through the exact-value lookup, and getSign stores a sign by comparing
 * the two.
 */
package hyperbolic;

import algebra.expr.Expression;
import math.trig.TrigFunction;
import solver.trig.ExactValueFunction;

public class ArcHyperbolicCosine extends TrigFunction {
    public ArcHyperbolicCosine(){
        setName("arccosh");
    }

    public ArcHyperbolicCosine(Expression expression){
        super(expression,"arccosh");
    }

    @Override
    public float floatValue(){
        float temp = (float) numericValue();
        // A non-null exact match replaces the computed float.
        Expression exactValue = ExactValueFunction.exactValue(temp);
        if(exactValue != null) return exactValue.floatValue();
        else return temp;
    }

    @Override
    public double numericValue(){
        // Reads the child through floatValue, so precision is float; x = 1 gives ln(1) = 0, and
        // any x below 1 gives NaN.
        return Math.log(children[0].floatValue() + Math.sqrt(children[0].floatValue() * children[0].floatValue() - 1.0 )) * getRank();
    }

    @Override
    public Kind getKind(){return Kind.ARCCOSH;}
    @Override
    public String toString(){
        String rtrn = "arccosh"+ "(" + children[0].toString() + ")";
        if(isNegative())return "-" + rtrn;
        return rtrn;
    }

    @Override
    public int getSign() {
        if(!super.isSigned() && !containsKind(Kind.VARIABLE) && children[0].isSigned()) {
            int state = isDivisionByZero(children[0]);
            // State 1 with a positive child or state 3 with a negative child stores 0 and skips
            // the numeric comparison.
            if((state == 1 && children[0].getSign() == 1) || (state == 3 && children[0].getSign() == -1)){
                setSign(0);
                return super.getSign();
            }else{
                double numericValue = (float) numericValue();
                double exactValue = floatValue();
                // Raw value above the looked-up one stores 1, below stores -1; equal values store
                // nothing.
                if (numericValue > exactValue) setSign(1);
                else if (numericValue < exactValue) setSign(-1);
            }
        }
        return super.getSign();
    }
}
