/*
 * Models a product of two or more factors held as children. Every constructor, and also
 * setChildren, wraps sum factors in Parentheses before storing them, and the constructors then run
 * normalizeTerms. numericValue computes the double product and records in the sign which side of
 * its truncation the result lies on. isSigned and getSign call numericValue first for numeric
 * products, so the sign they read is current.
 */
package algebra.expr;

import app.solver.Symbols;

public class Product extends Composite {

	protected Product() {
	}

	public Product(Expression e1, Expression e2) {
		super(new Expression[2]);
		this.children[0] = e1;
		this.children[1] = e2;
		this.normalize();
	}

	public Product(Expression e1, Expression e2, Expression e3) {
		super(new Expression[3]);
		this.children[0] = e1;
		this.children[1] = e2;
		this.children[2] = e3;
		this.normalize();
	}

	public Product(Expression[] exprs) {
		super(exprs);
		this.normalize();
	}

	/**
	 * True only for two INTEGER numbers whose product, computed in float, exceeds
	 * Integer.MAX_VALUE in magnitude, e.g. 50000 and 50000 give 2.5e9.
	 */
	public static boolean isOverflow(Expression numerator, Expression denominator) {
		return numerator.isNumber() && denominator.isNumber() && numerator.getKind() == Expression.Kind.INTEGER
				&& denominator.getKind() == Expression.Kind.INTEGER
				&& Math.abs(numerator.floatValue() * denominator.floatValue()) > Integer.MAX_VALUE;
	}

	private void wrapSums(Expression[] exprs) {
		for (int i = 0; i < exprs.length; ++i) {
			if (exprs[i].getKind() == Expression.Kind.SUM) {
				// Sums used as factors are wrapped in parentheses.
                exprs[i] = new Parentheses(exprs[i]);
            }
        }
    }

    /**
     * Wrapping comes before normalizeTerms, so that step works on the already wrapped children.
     */
    private void normalize() {
        wrapSums(children);
        normalizeTerms();
    }

    /**
     * Uses the same refresh as getSign, so the signed state reflects the current value.
     */
    public boolean isSigned() {
        if (this.isNumber()) {
            this.numericValue();
        }
        return super.isSigned();
    }

    @Override
    public int intValue() {
        // Multiplies the children's integer values; the negation flag flips the final result.
        int result = 1;
        for (Expression c1 : this.children) {
            Expression expression = c1;
            result *= expression.intValue();
        }
        return this.negative ? result * -1 : result;
    }

    @Override
    public Object accept(Visitor v) {
        return v.visit(this);
    }

    @Override
    public void setChildren(Expression[] children) {
        wrapSums(children);
        super.setChildren(children);
    }

    public float floatValue() {
        float result = 1.0f;
        for (Expression c1 : this.children) {
            Expression expression = c1;
            result *= expression.floatValue();
        }
        return this.negative ? result * -1.0f : result;
    }

    /**
     * Multiplied in a long so that leaving the int range can be seen. Infinity, that overflow,
     * or a NaN value all collapse to the value 12345.
     */
    public int getRank() {
        // Example: child ranks 3 and -4 give -12, and a negated product turns that into 12.
        long result = 1;
        for (int i = 0; i < this.children.length; ++i) {
            result *= (long)this.children[i].getRank();
        }
        if (this.containsKind(Expression.Kind.INFINITY) || result > Integer.MAX_VALUE || result < Integer.MIN_VALUE || this.isNumber() && Float.isNaN(this.floatValue())) {
            result = 12345;
        }
        return (int)(this.negative ? result * -1 : result);
    }

    public double numericValue() {
        double result = 1.0;
        for (Expression c1 : this.children) {
            Expression expression = c1;
            result *= expression.numericValue();
        }
        if (this.negative) {
            result *= -1.0;
        }
        // Sign 0 marks a whole number; otherwise the sign is 1 when the result is above its
        // truncation and -1 when below, e.g. 2.5 gives 1, and -2.5 gives -1 because (long)-2.5 is
        // -2.
        if (result == (long)result) {
            this.setSign(0);
        } else if (result > (double)((long)result)) {
            this.setSign(1);
        } else if (result < (double)((long)result)) {
            this.setSign(-1);
        }
        return result;
    }

    @Override
    public int getOrder() {
        // The factors' orders add up, and a total of 0 becomes 2.
        int result = 0;
        for (int i = 0; i < this.children.length; ++i) {
            result += this.children[i].getOrder();
        }
        return result == 0 ? 2 : result;
    }

    @Override
    public Expression.Kind getKind() {
        return Expression.Kind.PRODUCT;
    }

    public String toText() {
        int cz;
        int i;
        String res = "";
        if (this.isNegative()) {
            res = new StringBuilder("-").append("").toString();
        }
        // Factors are joined directly with no separator, and each negative factor is placed inside
        // brackets.
        for (i = 0; i < (cz = this.childCount()); ++i) {
            if (this.children[i].isNegative()) {
                res = new StringBuilder(String.valueOf(res)).append("(").append(this.children[i].toText()).append(")").toString();
                continue;
            }
            res = new StringBuilder(String.valueOf(res)).append(this.children[i].toText()).toString();
        }
        return res;
    }

    public String toString() {
        int i;
        int cz;
        String res = "";
        if (this.isNegative()) {
            res = new StringBuilder("-").append("").toString();
        }
        // Unlike toText, factors are separated by Symbols.DOT and negative factors are not
        // bracketed.
        for (i = 0; i < (cz = this.childCount()); ++i) {
            res = new StringBuilder(String.valueOf(res)).append(this.children[i].toString()).toString();
            if (i >= cz - 1) continue;
            res = new StringBuilder(String.valueOf(res)).append(Symbols.DOT).toString();
        }
        return res;
    }

    @Override
    public int getSign() {
        // Numeric products refresh their sign through numericValue before the parent returns it.
        if (this.isNumber()) {
            this.numericValue();
        }
        return super.getSign();
    }
}
