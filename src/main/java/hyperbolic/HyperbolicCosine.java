/*
 * Models cosh as an expression node whose value is cosh of the child's float value times rank.
 */
package hyperbolic;

import algebra.expr.Expression;
import math.trig.TrigFunction;

public class HyperbolicCosine extends TrigFunction {
    public HyperbolicCosine(){
        setName("cosh");
    }
    public HyperbolicCosine(Expression expression){
        super(expression,"cosh");
    }

    @Override
    public float floatValue(){
        // The cast binds to cosh before the rank multiply; x = 0 gives 1 × rank.
        return (float) Math.cosh(children[0].floatValue())*getRank();
    }
    @Override
    public Kind getKind(){return Kind.COSINUSH;}
    @Override
    public String toString(){
        String rtrn = "cosh"+"("+children[0].toString()+")";
        if(isNegative())return "-" + rtrn;
        return rtrn;
    }
}
