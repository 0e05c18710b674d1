package algebra.expr;

/**
 * <p>Title: AbsoluteValue</p>
 * <p>Description: Represents the absolute value of an expression.</p>
 * 
 */
public class AbsoluteValue extends CompositeExpression {
	protected AbsoluteValue() {
	}
    
    //convenience constructor
    public AbsoluteValue(Expression base) {
    	super(new Expression[1]);
    	children[0] = base.unwrapOnce();
	}    

	@Override
	public int intValue() {
        return Math.abs(children[0].intValue());
    }

	public Object accept(Visitor v) {
        return v.visit(this);
    }
    
    public float floatValue()    {
        return Math.abs(children[0].floatValue());
    }
    
    /** @return the rank of this term. */
    public int getRank() { return (negative ? -1 : 1); }
    
    /** Returns the order of the expression. */
    public int getOrder() {
        return children[0].getOrder();
    }
	
	public Expression getOperand()    { return children[0]; }

    /** Return the kind of this expression. */
    public Expression.Kind getKind()   { return Expression.Kind.ABSOLUTEVALUE; }

    /** Print in an algebra-only notation. */
	public String toText() {
    	String s = "|";
    	if (isNegative())
    		s = "-" + s;
    	
    	int n = childCount();
    	for (int i = 0; i < n; i++ ) {
    		s += children[i].toText();
    		if (i < n - 1) s += ", "; //delimiter    		
    	}

    	s += "|";
	    return s;
    }
	
	/**
	 * <p>Print infix text of the expression.</p>
     * <p>The text is a built according to the following logic:
     * <ul>
     *   <li>If the expression is negative, prepend -</li>
     *   <li>Print the operands using their respective toString() between | and |</li>
     * </ul></p>
	 * @return infix text of the expression.
	 */
	public String toString() {
    	String s = "|";
    	if (isNegative())
    		s = "-" + s;
    	
    	int n = childCount();
    	for (int i = 0; i < n; i++ ) {
    		s += children[i].toString();
    		if (i < n - 1) s += ", "; //delimiter    		
    	}

    	s += "|";
	    return s;
    }
}
