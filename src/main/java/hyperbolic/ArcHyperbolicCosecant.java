/*
 * Models arccsch as an expression node: arccsch(x) is evaluated as arcsinh(1/x), and printing adds
 * a leading minus when the node is negative.
 */
package hyperbolic;

import algebra.expr.Expression;
import algebra.expr.IntegerValue;
import algebra.expr.Quotient;
import math.trig.TrigFunction;

public class ArcHyperbolicCosecant extends TrigFunction {
    public ArcHyperbolicCosecant(){
        setName("arccsch");
    }
    public ArcHyperbolicCosecant(Expression expression){
        super(expression,"arccsch");
    }

    @Override
    public float floatValue(){
        // Example: x = 2 gives arcsinh(0.5) = ln(0.5 + 1.118) ≈ 0.481.
        return new ArcHyperbolicSine(new Quotient(new IntegerValue(1), children[0])).floatValue();
    }
    @Override
    public Kind getKind(){return Kind.ARCCSCH;}
    @Override
    public String toString(){
        String rtrn = "arccsch"+"("+children[0].toString()+")";
        if(isNegative())return "-" + rtrn ;
        return rtrn;
    }
}
