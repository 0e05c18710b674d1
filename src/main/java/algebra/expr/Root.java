/*
 * Represents an nth root with a single child, the radicand, while the index is held in a separate
 * field and defaults to the integer 2. intValue and floatValue both compute radicand^(1/index);
 * for a negative radicand they take the root of its magnitude and negate it, and the expression's
 * own negative flag flips the result once more. isNumber accepts only an integer index whose root
 * comes out exact. isEvaluable drops that exactness test. emptyCopy passes the same index object
 * on to the copy.
 */
package algebra.expr;

/**
 * <p>Title: Root</p>
 * <p>Description: The represents the root of an expression with a specified degree.</p>
 */
public class Root extends CompositeExpression
{
    /**
     * Giving the field a default means the protected no-arg constructor also produces a square
     * root.
     */
    private Expression index = new IntegerValue(2);

    protected Root() { }
    
    //convenience constructor
    public Root(Expression radicand) {
    	super(new Expression[1]);
    	children[0] = radicand;
    	index = new IntegerValue(2);
	}

    public Root(Expression radicand, int index) {
    	super(new Expression[1]);
    	children[0] = radicand;
    	this.index = new IntegerValue(index);
	}
    
    public Root(Expression radicand, Expression index) {
        super(new Expression[1]);
        children[0] = radicand;
        this.index = index;
   	}

    public boolean isSigned() {
    	return getRadicand().isSigned();
    }
    
    public int intValue() {
        int result;

        if (!getRadicand().isNegative()) {
            // Rounding with rint absorbs floating error: radicand 8, index 3 gives pow(8, 0.333…)
            // ≈ 2.0, which becomes 2.
            result = (int)StrictMath.rint(StrictMath.pow(getRadicand().intValue(), 1.0 / index.intValue()));
        } else {
            // Negative radicand: for -8 with index 3, -(-8) = 8, the root is 2, and negating gives
            // -2.
            result = (int)-StrictMath.rint(StrictMath.pow(-getRadicand().intValue(), 1.0 / index.intValue()));
        }

        if (isNegative()) {
            result *= -1;
        }

        return result;
    }

    public Object accept(Visitor v)
        { return v.visit(this); }
    
    public float floatValue() {
        float result;

        if (getRadicand().floatValue() >= 0) {
            result = (float)StrictMath.pow(getRadicand().floatValue(), 1.0 / index.floatValue());
        } else {
            // An even index over a negative radicand has no real root, so NaN is returned before
            // the sign flip below is reached.
            if(index.intValue() % 2 == 0) {
            	return Float.NaN;
            } else {
            	result = -(float)StrictMath.pow(-getRadicand().floatValue(), 1.0 / index.floatValue());
            }
        }

        if (isNegative()) {
            result *= -1;
        }

        return result;
    }
    
    /** @return the rank of this term. */
    public int getRank()
        { return (negative ? -1 : 1); }
    
    /** Returns the order of the expression. */
    public int getOrder()
        { return -1000000; }

    /** Return the kind of this expression. */
    public Expression.Kind getKind()   { return Expression.Kind.ROOT; }

    public String toText() {
        String s = "";

        if (index.getKind() == Expression.Kind.INTEGER && index.intValue() == 2) {
            // square root
            if (index.intValue() == 2) {
                s += "\u221A"; //omit 2 - just use √
            }
            s += "(";
            s += getRadicand().toText();
            s += ")";
        } else {
            // other
            s += "\u221A(";
            // The index is concatenated through its own toString, not toText.
            s += getIndex();
            s += ",";
            s += getRadicand().toText();
            s += ")";
        }

        return isNegative() ? "-" + s : s;
    }
    
    public boolean isNumber() {
    	boolean result;
    	
    	if (getIndex().getKind() != Expression.Kind.INTEGER) {
            result = false;
        } else {
            Expression radicand = getRadicand();
            
            if (!radicand.isNumber()) {
            	result = false;
            } else {
            	// An even root of a negative radicand is never treated as a number.
            	if (radicand.isNegative() && (index.intValue() % 2 == 0)) {
            		result = false;
            	} else {
            		double number;
                    if (!radicand.isNegative()){
                        number = StrictMath.pow((double)radicand.intValue(),1/(double)index.intValue());
                    } 
                    else{
                        number = -StrictMath.pow((double)-radicand.intValue(),1/(double)index.intValue());
                    }
                    
                    // The root must be an exact integer: radicand 8, index 3 gives 2.0, and 2^3 =
                    // 8, so true. Radicand 10, index 2 gives about 3.16, which rounds to 3, and
                    // 3^2 = 9 ≠ 10, so false.
                    result = StrictMath.pow(StrictMath.rint(number), index.intValue()) == radicand.intValue();
            	}
            }
        }
    	
    	return result;
    }
    
    public boolean isEvaluable() {
    	boolean result = false;
    	
    	if (getIndex().getKind() == Expression.Kind.INTEGER) {
            Expression radicand = getRadicand();
            // Unlike isNumber, any real root is accepted here, so radicand 10, index 2 counts as
            // evaluable.
            if (radicand.isNumber()) {
            	if (radicand.isNegative() && (index.intValue() % 2 == 0)) {
            		result = false;
            	} else {
            		result = true;
            	}
            }
        }
    	
    	return result;
    }
    
    protected Expression createCopy() {
        return emptyCopy();
    }

	public Expression getIndex() {
		return index;
	}
	
	public Expression getRadicand() {
		return children[0];
	}
    
    protected CompositeExpression emptyCopy() {
        Root result = new Root();
        // The index reference is shared with the copy, not cloned.
        result.index = index;
        return result;
    }
	
	/**
	 * <p>Print infix text of the expression.</p>
     * <p>The text is a built according to the following logic:
     * <ul>
     *   <li>If the expression is negative, prepend with -</li>
     *   <li>Prepend root(</li>
     *   <li>Append index expression toString()</li>
     *   <li>Append a comma</li>
     *   <li>Append radicand expression toString()</li>
     *   <li>Append )</li>
     * </ul></p>
	 * @return infix text of the expression.
	 */
	public String toString() {
    	String s = isNegative() ? "-" + "root(" : "root(";
        s += getIndex() + ",";
        s += getRadicand().toString();
    	return s + ")";
    }

   @Override
   public int getSign() {
       // The sign comes from the radicand alone; the index and this expression's negative flag do
       // not change it.
       return getRadicand().getSign();
   }
}
