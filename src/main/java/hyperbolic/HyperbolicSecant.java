package hyperbolic;

import algebra.expr.Expression;
import math.trig.TrigFunction;

public class HyperbolicSecant extends TrigFunction {

    public HyperbolicSecant(){
        setName("sech");
    }

    public HyperbolicSecant(Expression expression){
        super(expression,"sech");
    }
    @Override
    public float floatValue(){
        // A zero child makes the reciprocal infinite, so no exception is thrown here; rank scales
        // afterwards.
        return (float)Math.cosh(1f/children[0].floatValue())*getRank();
    }
    @Override
    public Kind getKind(){return Kind.SECANTH;}
    @Override
    public String toString(){
        String rtrn = "sech"+"("+children[0].toString()+")";
        if(isNegative())return "-" + rtrn;
        return rtrn;
    }

}
