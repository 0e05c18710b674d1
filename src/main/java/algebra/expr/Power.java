package algebra.expr;

import math.trig.TrigFunction;

/**
 * <p>Title: Power</p>
 * <p>Description: An exponential expression with a base and exponent.</p>
 */
public class Power extends CompositeExpression {
	protected Power() {
	}
    
    //convenience constructor
    public Power(Expression base, int exponent) {
    	this(base, new IntegerValue(exponent));
	}
    
    public Power(Expression base, Expression exponent) {
    	super(new Expression[2]);
    	
    	if (isDivisionByZero(base)) {
			children[0] = new Parentheses(base.unwrapOnce());
		} else {
			children[0] = base.unwrapOnce();
		}
    	
    	children[1] = exponent;
	}
    
    public boolean isSigned() {
    	boolean containsVar = containsKind(Expression.Kind.VARIABLE);
    	if (!containsVar) {
    		floatValue();
    	}
    	
    	return super.isSigned();
    }
    
	public int intValue() {
        return (((int)StrictMath.pow(
                    children[0].intValue(), 
                    children[1].intValue()
                )) * getRank()            
            );
    }

    public Object accept(Visitor v) {
        return v.visit(this);
    }

    public float floatValue() {
        if (((children[0].floatValue() == 0.0f) || (Float.isInfinite(children[0].floatValue()))) &&
        		((children[1].floatValue() == 0.0f) || (Float.isInfinite(children[1].floatValue()))) ||
        		Float.isNaN(children[0].floatValue()) || Float.isNaN(children[1].floatValue()) || 
        		(children[0].floatValue() == 1.0f) && Float.isInfinite(children[1].floatValue())) {
    		return Float.NaN;
    	} else {    		
            return (getBase().getKind() == Kind.INFINITY) && getExponent().containsKind(Kind.CONSTANT) ? (float)(StrictMath.pow(
                    children[0].floatValue(), 
                    children[1].numericValue()) * getRank()) :
            	(float)(StrictMath.pow(
                    children[0].floatValue(), 
                    children[1].floatValue()) * getRank());
    	}
    }
    
    /**
     * Return <code>true</code> if the expression is a sum, product, quotient or power,
     * which is wrapped in parentheses when used as a base.
     * 
     * @return <code>true</code> if the expression needs parentheses, otherwise <code>false</code>
     */
    public boolean isDivisionByZero(Expression expression) {
    	boolean result = false;
    	
    	switch(expression.getKind()) {
    	case SUM:
    	case PRODUCT:
    	case QUOTIENT:
    	case RAISEDEXPRESSION:
    		result = true;
    		break;
    	}
    	
    	return result;
    }
    
    /** @return the rank of this term. */
    public int getRank() { return (negative ? -1 : 1); }    

	public double numericValue() {
    	double ev =
            (StrictMath.pow(
                children[0].numericValue(), 
                children[1].numericValue()
            ) * getRank())	
    	;
    	
    	// determine sign
    	if ((ev == StrictMath.rint(ev)) && !Double.isInfinite(ev)) {
    		setSign(0); // equal
    	} else if (ev > (int)ev) {
    		setSign(1); // positive
    	} else {
    		setSign(-1); // negative
    	}
    	
    	return ev;
    }
    
    /** Returns the order of the expression. */
    public int getOrder() {
        float exponent;

        if (children[1].isNumber())    {
            exponent = children[1].floatValue();
        } else {
            exponent = children[1].getOrder();
        }

        int order;

        if (children[0].isNumber() && (exponent > 0))    {            
            float b = children[0].floatValue();

            order = (int) (10000 + (b * (children[1].getOrder() + 10)));
        } else    {
            if (children[0].getKind() == Expression.Kind.VARIABLE && (exponent > 0)) {
                exponent++;
            }

            boolean  isTrigFun = children[0].deepCopy().unwrap() instanceof TrigFunction;

            if (isTrigFun) {
                order = (exponent > 0) ? 1 : -1;
                order = order *
                    (int) Math.abs(
                            children[0].getOrder() + 150 +
                            (exponent + 10)
                        );
            } else {
                order = (int) Math.abs(
                        (children[0].getOrder() + 500) *
                        (exponent + 10)
                    ) * ((exponent > 0) ? 1 : -1);
            }
        }

        return order;
    }

    public Expression.Kind getKind()   { return Expression.Kind.RAISEDEXPRESSION; }

    /** Print in an algebra-only notation. */
    public String toText() {
        String s = "";
        
        if ((getBase().childCount() > 1) || 
            (getBase() instanceof TrigFunction) ||            
            (getBase().isNegative())) {
            s += "(";
            s += getBase().toText();
            s += ")";
        } else {
            s += getBase().toText();
        }

        s += "^";

        if (getExponent().childCount() > 1) {
            s += "(";
            s += getExponent().toText();
            s += ")";
        } else {
            s += getExponent().toText();
        }

        return isNegative() ? "-" + s : s;
    }
    
	public boolean isNumber()   {
    	return super.isNumber() && (Float.isInfinite(children[0].floatValue()) == false);
    }
	
	public Expression getBase() {
		return children[0];
	}
	
	public Expression getExponent() {
		return children[1];
	}
	
	/**
	 * <p>Print infix text of the expression.</p>
     * <p>The text is a built according to the following logic:
     * <ul>
     *   <li>If the base childCount > 1, it is a trig function or it is negative then print parentheses around it.
     *       Append the base to the text.</li>
     *   <li>Append exponentiation symbol/caret: ^</li>
     *   <li>If the exponent childCount > 1 or it is negative then print parentheses around it.
     *       Append exponent to text.</li>
     *   <li>If the expression is negative then prepend text with -.</li>
     * </ul></p>
	 * @return infix text of the expression.
	 */
	public String toString() {
    	String s = "";
    	
    	if ((getBase().childCount() > 1) || 
    		(getBase() instanceof TrigFunction) ||    		
			(getBase().isNegative())) {		
    		s += "(";
        	s += getBase().toString();			
    		s += ")";
    	} else {
    		s += getBase().toString();
    	}
    	
    	s += "^";
    	
    	if ((getExponent().childCount() > 1) || getExponent().isNegative()) {
    		s += "(";
        	s += getExponent().toString();
    		s += ")";
    	} else {
    		s += getExponent().toString();
    	}
        
        return isNegative() ? "-" + s : s;
    }
    
    @Override
    public int getSign() {
    	if (isEvaluable()) {
    		 if (getExponent().isNumber() && (getExponent().floatValue() % 2 == 0)) {
    			 setSign(1);
    		 } else if (getBase().getSign() == 1) {
     			setSign(1);
     		} else if ((getBase().getSign() == -1) && getExponent().isNumber() && (getExponent().floatValue() % 2 == 1)) {
     			setSign(-1);
     		}
    	}
    	
    	return super.getSign();
    }
}
