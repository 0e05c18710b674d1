/*
 * Limit node holding the target value, the expression and the variable, in that child order. The
 * static helpers find the expression's variable, substitute the target through Substitute and read
 * the float result. limitExists also rejects the forms infinity^0 and 0^0, and it sends targets at
 * infinity to Infinity.isDefinedAt. Valuing a Limit node reads its inner expression directly.
 */
package algebra.expr;

import algebra.steps.Substitute;
import app.steps.ExpressionStep;

public class Limit extends CompositeExpression {
	protected Limit() {}

	public Limit(Variable variable, Expression limitValue, Expression expression) {
		super(new Expression[3]);		
		children[0] = limitValue;
		// A non-sum loses its outer parentheses in place, with their sign merged in; a sum is
		// wrapped so it stays grouped.
		Expression expr = expression.getKind() != Kind.SUM ? expression.unwrapOnce() : new Parentheses(expression);
		children[1] = expr;
		children[2] = variable;
	}	
	
	public static float limitValue(Expression expr, Expression limitValue) {
		// With no variable, the expression is valued as it stands. At an infinite target the float
		// comes from Infinity.evaluateAt, which substitutes again rather than reusing res.
		float rval;		
		Variable limitVariable = ExpressionStep.findVariable(expr);
		
		// case 1: substitute the limit value for the variable
		if (limitVariable != null) {		
			Substitute sub = new Substitute(expr, limitVariable, limitValue);	
			Expression res = sub.computeResult();
			if (limitValue.getKind() == Expression.Kind.INFINITY) {
				rval = Infinity.evaluateAt(expr, limitVariable, limitValue);
			} else {
				rval = res.floatValue();
			}
			
		// case 2: the limit didn't need to be evaluated because the expression is a number
		} else {
			rval = expr.floatValue();
		}

		return rval;
	}
	
	public static boolean limitExists(Expression expr, Expression limitValue) {
		boolean rval = false;		
		Variable limitVariable = ExpressionStep.findVariable(expr);
		Expression res = expr;
		
		// expression without variable has a limit
		if (limitVariable != null) {
			Substitute sub = new Substitute(expr, limitVariable, limitValue);	
			res = sub.computeResult();	
		} 
		
		// check for the indeterminate forms infinity^0 and 0^0
		if (res.getKind() == Kind.RAISEDEXPRESSION && res.isNumber()) {
			float base = ((Power)res).getBase().floatValue();
			float exponent = ((Power)res).getExponent().floatValue();
			
			// Example: a base of Infinity with exponent 0 is infinity^0 and returns false.
			if (((Float)base).isInfinite() && exponent == 0) {
				return false;
			} else if (base == 0 && exponent == 0) {
				return false;
			}
		}
		
		if (limitValue.getKind() == Expression.Kind.INFINITY) {
			// Decided by substitution into the original expression; the res computed above is not
			// used in this case.
			rval = Infinity.isDefinedAt(expr, limitVariable, limitValue);
		} else {
			try {
				if (!Float.isNaN(res.floatValue())) {
					rval = true;
				}
			} catch (Exception e) {}
		}
		
		
		return rval;
	}
	
	public int intValue() {
		return children[1].intValue();
	}
	
	public Object accept(Visitor visitor) {
		return visitor.visit(this);
	}
	
	public float floatValue() {
		return children[1].floatValue();
	}
	
	public int getRank() {
		if (this.negative) {
			return -1;
		}
		return 1;
	}
	
	public int getOrder() {
		// Very low order, so limits lose order comparisons to most terms.
		return -1000000;
	}
	
	public Kind getKind() {
		return Kind.LIMITEXPRESSION;
	}
	
	public String toText() {
		String rval = "lim(";
		rval = isNegative() ? "-" + rval : rval;
		rval += children[2].toText() + "->";
		rval += children[0].toText() + ",";
		rval += children[1].toText();
		rval += ")";
		// Prints variable, target and expression, as in lim(x->0,sin(x)).
		return rval;
	}

	public Expression getLimitValue() {
		return this.children[0];
	}
	
	public Expression getExpression() {
		return this.children[1];
	}
	
	public Variable getVariable() {
		return (Variable)this.children[2];
	}
	
	public String toString() {
		String rval = "lim(";
		rval = isNegative() ? "-" + rval : rval;
		rval += children[2].toString() + "->";
		rval += children[0].toString() + ",";
		rval += children[1].toString();
		rval += ")";
		return rval;
	}
}
