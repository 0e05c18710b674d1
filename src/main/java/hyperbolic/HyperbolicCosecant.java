/*
 * Models csch as an expression node, evaluating 1/sinh(x) in float and scaling by rank.
 */
package hyperbolic;

import algebra.expr.Expression;
import math.trig.TrigFunction;

public class HyperbolicCosecant extends TrigFunction {

    public HyperbolicCosecant(){
        setName("csch");
    }

    public HyperbolicCosecant(Expression expression){
        super(expression,"csch");
    }

    @Override
    public float floatValue(){
        // At x = 0 sinh is 0, so float division yields Infinity instead of throwing.
        return (1f/(float)Math.sinh(children[0].floatValue()))*getRank();
    }
    @Override
    public Kind getKind(){return Kind.COSECANTH;}
    @Override
    public String toString(){
        String rtrn = "csch"+"("+children[0].toString()+")";
        if(isNegative())return "-" + rtrn;
        return rtrn;
    }
}
