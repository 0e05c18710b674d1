package algebra.expr;

import algebra.solver.MathExpressions;

/**
 * <p>Title: Sum</p>
 * <p>Description: The collection of terms separated by a + sign.</p>
 * 
 */
public class Sum extends Composite {
    protected Sum() {}

    /**
     * Constructs a new sum.
     * @param first the first term
     * @param second the second term
     */
    public Sum(Expression first, Expression second) {
        super(new Expression[2]);
        children[0] = first;
        children[1] = second;
        
        normalizeTerms();
        setSign(getSign());
    }
    
    /**
     * Constructs a new sum.
     * @param first the first term
     * @param second the second term
     * @param third the third term
     */
    public Sum(Expression first, Expression second, Expression third) {
        super(new Expression[3]);
        children[0] = first;
        children[1] = second;
        children[2] = third;
        
        normalizeTerms();
        setSign(getSign());
    }

    /**
     * Constructs a new sum.
     * @param ts the terms to add
     */
    public Sum(Expression[] ts) {
        super(ts);
        
        normalizeTerms();
        setSign(getSign());
    }
    
    @Override
    public boolean isSigned() {
    	return super.isSigned();
    }

    @Override
    public int intValue()   {
        int s = 0;
        
        for (Expression term : children) {
        	s += term.intValue();
        }
        
        return s;
    }

    @Override
    public Object accept(Visitor v)
        { return v.visit(this); }

    @Override
    public float floatValue()    {
        float s = 0.0f;
        
        for (Expression term : children) {
        	s += term.floatValue();
        }
        
        // use absolute value when a constant is contained
        return containsKind(Expression.Kind.CONSTANT) ? 
        	Math.abs(s) : s;
    }
 
    @Override
    /**
     * Reverses the sign of all terms.
     * @param isNegative <code>true</code> will reverse the sign, <code>false</code> will do nothing
     */
    public Expression setNegative(boolean isNegative) { 
    	if(isNegative) {
    		for (Expression term : children) {
    			term.negate();
    		}
    		
    		return this;
    	} else {
    		return this;
    	}
    }
    
    /** @return the rank of this term. */
    @Override
    public int getRank()
        { return 1; }
    
    public double numericValue() {
        double ev = 0.0f;
        double fp = 0.0f;
        
        for (Expression term : children) {
            ev += term.numericValue();
            fp += term.floatValue();
        }
        
        // determine sign 
        if (ev == fp) {
        	setSign(0);
        } else if (ev > fp) {
        	setSign(1);
        } else {
        	setSign(-1);
        }

        return ev;
    }
    
    /** Returns the order of the expression. */
    public int getOrder() {
        int o = 0;

        for (int i = 0; i < children.length; i++) {
             if (children[i].isNegative()) {
                o -= children[i].getOrder();
            } else {
                o += children[i].getOrder();
            }
        }

        if (o == 0) {
            o = -100000;
        }

        return o;
    }

    @Override
    public Expression.Kind getKind()   { return Expression.Kind.SUM; }

    @Override
    public String toText() {
        String s = "";

        if (isNegative()) { 
        	s = "-" + s;
        }

        int n = childCount();
        for (int i = 0; i < n; i++ ) {
            s += children[i].toText();
            
            if ((i < n - 1) && (! children[i + 1].isNegative()))  { 
            	s += "+"; 
            }
        }

        return s;
    }

    @Override
	public String toString()    {
        String appendChars   = "";

        if (isNegative())  { 
        	appendChars = "-" + appendChars; 
        }

        int n = childCount();
        for (int i = 0; i < n; i++)    {            
            appendChars += children[i].toString();
            
            if ((i < n - 1) && (! children[i + 1].isNegative()))  { 
            	appendChars += "+"; 
            }
        }

        return appendChars;
    }
	
	@Override
    public int getSign() {
        int sign = 0;
        
        if (MathExpressions.isAvailable()) {
        	if (containsKind(Kind.VARIABLE) == false && isSigned() == false) {
        		try {
        			numericValue();
        		} catch (RuntimeException e) {
        			return sign;
        		}
        	}
        }
        
		sign = super.getSign();
		
		return sign;
    }
}
