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
        // cosh is never zero, so the reciprocal stays finite and no exception is thrown here; rank scales
        // afterwards.
        return (float)(1d/Math.cosh(children[0].floatValue()))*getRank();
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
