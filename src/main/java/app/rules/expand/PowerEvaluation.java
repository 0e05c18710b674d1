/*
 * Replaces a power with its value when the base and exponent allow it: a zero base, a one base, or
 * an integer exponent. tryApply reaches create through match, which accepts only raised
 * expressions. create strips parentheses from the exponent and picks the accepting case. For the
 * general cases it runs computeResult once in advance and rejects results that hit the int limits.
 * computeResult works on deepCopy of args[0] and applies the power's sign and negative flag to the
 * value it builds.
 */
package app.rules.expand;

import app.base.StatementText;
import algebra.expr.Expression;
import algebra.expr.IntegerValue;
import algebra.expr.Power;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;
import ui.expression.ExpressionScreenBase;

/**
 * Evaluates a power of integers to its numeric value.
 */
public class PowerEvaluation extends ExpressionStep implements StepFactory {

	public PowerEvaluation() {}

	private PowerEvaluation(Power ex) {
		super(new Expression[1]);
		args[0] = ex;
	}

	public static PowerEvaluation create(Power power, Evaluator ev) {
		Expression base = power.getChild(0);
		Expression exp = power.getChild(1);
		
		if(exp.getKind() == Expression.Kind.PARENTHESES)
			exp = exp.getChild(0);
		
		PowerEvaluation result = null;
		// 0 raised to an exponent containing a variable, outside of calculus
		if(base.getKind() == Expression.Kind.INTEGER && base.intValue() == 0
				&& exp.containsKind(Expression.Kind.VARIABLE)
				&& !ExpressionScreenBase.root.containsCalculus()){
			
			// Accepted whatever the exponent's value, since computeResult maps any zero base to 0;
			// the calculus check looks at the screen's shared root expression, not at this power.
			result = new PowerEvaluation(power);
			
		}
		// 0 raised to a positive evaluable exponent
		else if(base.getKind() == Expression.Kind.INTEGER && base.intValue() == 0
				&& exp.isEvaluable()
				&& exp.floatValue() > 0){
			
			result = new PowerEvaluation(power);
			
		}
		
		else if ((exp.getKind() == Expression.Kind.INTEGER && !exp.isNegative() && base instanceof IntegerValue) ||
				(exp.getKind() == Expression.Kind.INTEGER && (exp.intValue() == 1 || exp.intValue() == 0)) ||
				(exp.getKind() == Expression.Kind.PI && (exp.intValue() == 1 || exp.intValue() == 0)) ||
				(base.getKind() == Expression.Kind.INTEGER && base.intValue() == 1 && !exp.containsKind(Expression.Kind.INFINITY) && !exp.containsKind(Expression.Kind.VARIABLE) && ev.isUnsolved(exp))) {
			if (!power.containsKind(Expression.Kind.VARIABLE) && Float.isNaN(power.floatValue()))
				return null;
			result = new PowerEvaluation(power);
			// A result at the int limits means the computation overflowed
			Expression after = result.computeResult();
			// (int) StrictMath.pow clamps out-of-range doubles to the int limits, so 2^40 becomes
			// 2147483647 and is refused here.
			if (after.isNumber() && (after.floatValue() == Integer.MAX_VALUE || after.floatValue() == Integer.MIN_VALUE))
				result = null;
		}

		return result;
	}

	@Override
	public Expression computeResult() {
		Power power = (Power) ((Power) args[0]).deepCopy();
		Expression base = power.getChild(0);
		Expression exp = power.getChild(1);
		
		if(exp.getKind() == Expression.Kind.PARENTHESES)
			exp = exp.getChild(0);
		
		Expression result;
		// The zero-base and one-base checks run before any exponent cast, so those cases do not
		// need an IntegerValue exponent.
		if (base.getKind() == Expression.Kind.INTEGER && base.intValue() == 0)
			result = new IntegerValue(0);
		else if (base.getKind() == Expression.Kind.INTEGER && ((IntegerValue) base).getValue() == 1) {
			// optional, an inherited flag, turns the value into its negation here and in the other
			// value branches.
			if (optional)
				result = new IntegerValue(-1);
			else
				result = new IntegerValue(1);
		}
		else if (((IntegerValue) exp).getValue() == 0) {
			if (optional)
				result = new IntegerValue(-1);
			else
				result = new IntegerValue(1);
		}
		else if (((IntegerValue) exp).getValue() == 1)
			result = base.deepCopy().setNegative(base.isNegative());
		else {
			// General case, e.g. base 3 and exponent 4: StrictMath.pow gives 81.0, which is cast
			// to 81.
			int i = (int) StrictMath.pow(((IntegerValue) base).getValue(), ((IntegerValue) exp).getValue());
			result = new IntegerValue(optional ? -1 * i : i);
		}
		result.setSign(power.getSign());
		// XORs the power's negative flag with the value's own, so a negative power whose value is
		// 8 yields -8.
		result.setNegative(power.isNegative() ^ result.isNegative());
		return result;
	}

	public PowerEvaluation match(SolveContext ctx) {
		Expression left = ctx.getExpression();
		if (left.getKind() != Expression.Kind.RAISEDEXPRESSION)
			return null;
		return create((Power) left, ctx.getSolver());
	}

	@Override
	public BaseStep tryApply(SolveContext ctx) {
		return match(ctx);
	}

	@Override
	public StatementText describe() {
		StatementText st = new StatementText();
		st.appendTranslated("Calculate", false, true);
		st.appendExpression(args[0].getChild(0));
		st.appendTranslated("to the power of", true, true);
		st.appendExpression(args[0].getChild(1));
		return st;
	}
}
