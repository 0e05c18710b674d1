/*
 * Evaluates a logarithm exactly when it is trivial or numerically whole: log_b b gives 1, log_b 1
 * gives 0. Other logarithms whose float value is whole, or infinite with an explicit infinity
 * inside, become that integer or infinity. create filters candidates with the same tests that
 * computeResult then applies to produce the value.
 */
package app.logarithm;

import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Infinity;
import algebra.expr.IntegerValue;
import algebra.expr.Logarithm;
import algebra.solver.ExpressionMatcher;
import app.base.StatementText;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

public class LogEvaluationOp extends ExpressionStep implements StepFactory {

	
	public LogEvaluationOp() { }
	
	private LogEvaluationOp(Logarithm src) {
		super(new Expression[1]);
		args[0] = src;
	}
	
	public static LogEvaluationOp create(Logarithm src) {
		Expression b = src.getBase(), arg = src.getArgument();
		if (ExpressionMatcher.isSameStructure(b, arg) || ExpressionMatcher.isSameStructure(arg, new IntegerValue(1)))
			return new LogEvaluationOp(src);
		// The numeric path skips quotients, powers and roots in base or argument, so log_2 8
		// evaluates to 3 but log_2(2^3) is not handled here.
		if (isIntegerOrInfinite(src) && b.getKind() != Kind.QUOTIENT && arg.getKind() != Kind.QUOTIENT
				&& b.getKind() != Kind.RAISEDEXPRESSION && arg.getKind() != Kind.RAISEDEXPRESSION
				&& b.getKind() != Kind.ROOT && arg.getKind() != Kind.ROOT) {
			return new LogEvaluationOp(src);
		}
		return null;
	}
	
	/**
	 * An infinite value counts only when the logarithm contains an infinity. NaN fails the
	 * whole-number test, and any exception during evaluation gives false.
	 */
	private static boolean isIntegerOrInfinite(Logarithm log) {
		try {
			float v = log.floatValue();
			if (Float.isInfinite(v)) return log.containsKind(Kind.INFINITY);
			else return v == (int) v;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public Expression computeResult() {
		Expression b = ((Logarithm) args[0]).getBase();
		Expression arg = ((Logarithm) args[0]).getArgument();
		// Order matters: equal base and argument give 1 before the argument test, and the numeric
		// path runs last.
		if (ExpressionMatcher.isSameStructure(b, arg)) {
			return new IntegerValue(1);
		} else if (arg.intValue() == 1) {
			return new IntegerValue(0);
		} else if (isIntegerOrInfinite((Logarithm) args[0])) {
			float value = ((Logarithm) args[0]).floatValue();
			if (Float.isInfinite(value)) return new Infinity().applyNegative(value < 0);
			else return new IntegerValue((int) value).applyNegative(value < 0);
		} 
		// Reached only when none of the accepted cases match at compute time.
		return new IntegerValue(0);
	}

	public LogEvaluationOp applyTo(SolveContext c) {
		Expression src = c.getExpression();
		if (src.getKind() != Kind.LOGARITHM) return null;
		return LogEvaluationOp.create((Logarithm) src);
	}

	@Override
	public BaseStep tryApply(SolveContext expr) {
		return applyTo(expr);
	}

	@Override
	public StatementText describe() {
		StatementText txt = new StatementText();
		txt.appendTranslated("CalculateLogarithmOp1", false, true);
		txt.appendExpression(((Logarithm) args[0]).getBase());
		txt.appendTranslated("of", true, true);
		txt.appendExpression(((Logarithm) args[0]).getArgument());
		txt.appendTranslated("is", true, true);
		// result is the value held by the base step after its result was computed.
		txt.appendExpression(result);
		return txt;
	}
}
