/*
 * Models coth as an expression node evaluated as the reciprocal of tanh, scaled by rank.
 */
package hyperbolic;

import algebra.expr.Expression;
import math.trig.TrigFunction;

public class HyperbolicCotangent extends TrigFunction {

    public HyperbolicCotangent(){
        setName("coth");
    }

    public HyperbolicCotangent(Expression expression){
        super(expression,"coth");
    }
    @Override
    public float floatValue(){
        // 1f widens to double for the division; x = 1 gives 1/0.7616 ≈ 1.313, and x = 0 gives
        // Infinity.
        return (float)(1f/Math.tanh(children[0].floatValue()))*getRank();
    }
    @Override
    public Kind getKind(){return Kind.COTANGENTH;}
    @Override
    public String toString(){
        String rtrn = "coth"+"("+children[0].toString()+")";
        if(isNegative())return "-" + rtrn;
        return rtrn;
    }
}
