/*
 * Models a logarithm as two children whose layout depends on the base: a base of kind E goes to
 * slot 1 with the argument in slot 0, so childCount reports 1, while any other base takes slot 0.
 * getBase and getArgument read the slots according to that count. getOrder, isNumber and
 * isEvaluable all call floatValue and treat an exception from it as a non-numeric result.
 */
package algebra.expr;

import algebra.solver.MathExpressions;

public class Logarithm extends CompositeExpression {
	/**
	 * getBase falls back to this field only when childCount is 1, and creates an EulerNumber if
	 * the field is null.
	 */
	private Expression base;
	private Expression argument;
	protected Logarithm() {
	}

	public Logarithm(Expression base, Expression arg) {
		super(new Expression[2]);
		// An argument e under another base is wrapped too, so [base, e] is not read as ln(base).
		if (arg.getKind() == Expression.Kind.SUM || (arg.getKind() == Kind.E && base.getKind() != Kind.E)) {
			arg = new Parentheses(arg);
		}
		if(base.getKind()==Kind.E) {
			this.children[1] = base;
			this.children[0] = arg;
		}else {
			this.children[0] = base;
			children[1] = arg;
		}
		
		
		this.base=base;
		this.argument=arg;
		
	}

	@Override
	public int intValue() {

		return (int) floatValue();
	}

	@Override
	public Object accept(Visitor v) {
		return v.visit(this);
	}

	/**
	 * A single expression becomes the argument of a natural log: it goes into slot 0 with a new
	 * EulerNumber in slot 1, the same layout the constructor uses.
	 */
	public void setChildren(Expression[] exprs) {
		if (exprs.length == 1) {
			this.children = new Expression[2];
			this.children[1] = new EulerNumber();
			this.children[0] = exprs[0];
		} else {
			super.setChildren(exprs);
		}
	}

	public float floatValue() {
		// The checks run in order. A zero argument without the MathExpressions backend gives NaN.
		// A zero argument approached from above (sign 1) gives an infinity. Otherwise the
		// change-of-base ratio is used, e.g. log(2,8) = log10(8)/log10(2) = 3.
		if (!MathExpressions.isAvailable() && this.getArgument().floatValue() == 0)
			return Float.NaN;
		else if (this.getArgument().isSigned() && this.getArgument().getSign() == 1
				&& this.getArgument().floatValue() == 0) {
			// Near 0+, a log with a base below 1 tends to +infinity and any other base to
			// -infinity; getRank flips the result when this is negated.
			if (this.getBase().floatValue() < 1) {
				return Float.POSITIVE_INFINITY * this.getRank();
			}
			return Float.NEGATIVE_INFINITY * this.getRank();
		} else {
			return (float) (Math.log10(this.getArgument().floatValue()) / Math.log10(this.getBase().floatValue()))
					* this.getRank();
		}
	}

	public int getRank() {
		return negative ? -1 : 1;
	}

	public double numericValue() {
		return (float) (Math.log10(this.getArgument().numericValue()) / Math.log10(this.getBase().numericValue()))
				* this.getRank();
	}

	@Override
	public int getOrder() {
		// Logs over variables or infinity get an order 33 below their argument's order. Otherwise
		// the order is the truncated value, e.g. log(2,8) gives 3. Any evaluation failure falls
		// back to the argument rule.
		try {
			if (this.containsKind(Expression.Kind.VARIABLE) || this.containsKind(Expression.Kind.INFINITY))
				return this.getArgument().getOrder() - 33;
			return (int) floatValue();
		} catch (Exception E) {
			return this.getArgument().getOrder() - 33;
		}
	}

	@Override
	public Kind getKind() {
		return Expression.Kind.LOGARITHM;
	}

	public boolean isNumber() {
		boolean isNumber=false;
		try {
			floatValue();
		} catch (Exception E) {
			return isNumber;
		}
		return super.isNumber();
	}
	public boolean isEvaluable() {
		boolean isEvaluable=false;
		try {
			floatValue();
			isEvaluable=true;
		} catch (Exception E) {
		}
		return isEvaluable;
	}

	public String toText() {
		String result;
		if (this.getBase().getKind()==Kind.E) {
			result = "ln(" + this.getArgument().unwrap().toText() + ")";
		} else {
			result = "log(" + this.getBase().toText() + "," + this.getArgument().unwrap().toText() + ")";
		}
		return negative ? "-" + result : result;
	}

	public int childCount() {
		return this.children.length == 1 || this.children[1].getKind() == Expression.Kind.E ? 1 : 2;
	}

	public Expression getBase() {
		if (this.childCount() == 1) {
			if (this.base == null)
				this.base = new EulerNumber();
			return this.base;
		} else {
			return this.children[0];
		}
	}

	public Expression getArgument() {
		if (this.childCount() == 1) {
			return this.children[0];
		} else {
			return this.children[1];
		}
	}

	public String toString() {
		String result;
		if (this.getBase().getKind()==Kind.E) {
			result = "ln(" + this.getArgument().unwrap() + ")";
		} else {
			result = "log(" + this.getBase() + "," + this.getArgument().unwrap() + ")";
		}
		return negative ? "-" + result : result;
	}
}
