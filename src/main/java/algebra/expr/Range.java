package algebra.expr;

/**
 * <p>Title: Range</p>
 * <p>Description: Three expressions separated by two comparison operators.
 * Expressions are constructed in this order</p>
 * <code>(expression operator) (expression operator) expression</code> 
 */
public class Range extends CompositeExpression {
    private Equation.ComparisonOperator firstOp;
    private Equation.ComparisonOperator secondOp;

    /** Default constructor */
    protected Range() { }
    
    //convenience constructor
    public Range(
        Expression a, Equation.ComparisonOperator c1, 
        Expression b, Equation.ComparisonOperator c2, 
        Expression c
    ) {
    	super(new Expression[3]);
    	children[0] = a;
    	children[1] = b;
    	children[2] = c;
        firstOp = c1;
        secondOp = c2;
	}
    
    public int intValue() {
        throw new RuntimeException("Attempt to calculate a range");
    }

    public Object accept(Visitor v) {
        return v.visit(this);
    }
    
    public void setOperators(Equation.ComparisonOperator firstOp, Equation.ComparisonOperator secondOp)  {
        this.firstOp = firstOp;
        this.secondOp = secondOp;
    }

    /** @return the rank of this term. */
    public int getRank() {
        throw new RuntimeException("Attempt to combine unlike terms");
    }
    
    /** Returns the order of the expression. */
    public int getOrder() {
        return Math.max(Math.max(children[0].getOrder(),children[1].getOrder()),children[2].getOrder());
    }

    /** Return the kind of this expression. */
    public Expression.Kind getKind()   { return Expression.Kind.RANGE; }

    public String toText()  {
    	String s = isNegative() ? "-(" : "";
    	s += children[0].toText() + " ";
    	s += Equation.operatorSymbol(firstOp) + " ";
    	s += children[1].toText() + " ";
    	s += Equation.operatorSymbol(secondOp) + " ";
    	s += children[2].toText();
    	return isNegative() ? (s + ")") : s ;
    }
    
    protected Expression createCopy() {
        return newEmpty();
    }
    
    protected CompositeExpression newEmpty() {
        Range c = new Range();
        c.setOperators(firstOp, secondOp);
        return c;
    }

    /** @return the first comparison operator of the range */
    public Equation.ComparisonOperator getFirstOp() { return this.firstOp; }

    /** @return the second comparison operator of the range */
    public Equation.ComparisonOperator getSecondOp() { return this.secondOp; }
    
    @Override
    public String toString() {
    	return toText();
    }
}
