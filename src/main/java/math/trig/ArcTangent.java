/*
 * Models arctan as an expression node: floatValue takes atan of the child scaled by rank and, when
 * the exact-value lookup matches, may flip that value by the child's sign; getSign adopts the
 * child's sign except in states 2 and 4.
 */
package math.trig;

import algebra.expr.Expression;
import solver.trig.ExactValueFunction;

public class ArcTangent extends TrigFunction {
    public ArcTangent(){
        setName("arctan");
    }

    public ArcTangent(Expression expression){
        super(expression,"arctan");
    }

    @Override
    public float floatValue(){
        float temp = (float)(Math.atan(children[0].floatValue()) * getRank() );
        Expression exactValue = ExactValueFunction.exactValue(temp);
        if(exactValue != null) {
            if(children[0].isSigned()){
                int state = isDivisionByZero(children[0]);
                // Example: a signed child with sign 1 in state 2 and a looked-up value of 0.785
                // returns −0.785.
                if(state == 2 || state == 4)return -exactValue.floatValue()*children[0].getSign();
            }
            return exactValue.floatValue();
        }else return temp;
    }
    @Override
    public Kind getKind(){return Kind.ARCTAN;}
    @Override
    public String toString(){
        String rtrn = "arctan"+"("+children[0].toString()+")";
        if(isNegative())return "-" + rtrn;
        return rtrn;
    }

    @Override
    public int getSign() {
        int rtrn;
        if(super.getSign() == 0 && children[0].isSigned()){
            int state = isDivisionByZero(children[0]);
            if(state == 2 || state == 4){
                setSign(0);
                rtrn = super.getSign();
            }else {
                setSign(children[0].getSign());
                rtrn = super.getSign();
            }
        }else {
            // An unsigned child stores 0; otherwise an already stored sign is returned as is.
            if(!children[0].isSigned())
                setSign(0);
            rtrn = super.getSign();
        }
        return rtrn;
    }
}
