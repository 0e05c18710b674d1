/*
 * Splits a logarithm of a product or quotient into a sum or difference of logarithms, for example
 * log_b(c·d) into log_b c + log_b d. create decides whether the rule applies and, on success, sets
 * LogCombine.disabled and LogPowerRule.enabled, static switches that outlast this step.
 * computeResult builds the split form and sets the instance flag absolute. describe reads that
 * flag for its positivity note, so its text is complete only after the result has been computed.
 */
package app.logarithm;

import algebra.expr.AbsoluteValue;
import algebra.expr.Equation;
import algebra.expr.Equation.ComparisonOperator;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Logarithm;
import algebra.expr.Quotient;
import algebra.expr.Sum;
import algebra.expr.Variable;
import app.algebra.rules.LogPowerRule;
import app.base.StatementText;
import app.factor.rules.LogCombine;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.steps.NonNegativeAbsoluteValueStep;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

public class LogDistributionOp extends ExpressionStep implements StepFactory {
	/**
	 * Starts true, and while it is true create returns null, so the rule is offered only once
	 * other code clears it.
	 */
	public static boolean disabled = true;
	/**
	 * Set by computeResult, not by create.
	 */
	private boolean absolute = false;
	
	public LogDistributionOp() { }
	
	private LogDistributionOp(Logarithm src) {
		super(src);
	}
	
	public static LogDistributionOp create(Logarithm l, Evaluator solver) {
		// The solver must report the argument as unsolved. The accepted shapes are a product, a
		// non-numeric quotient, or an absolute value wrapping either of those.
		if (disabled || !solver.isUnsolved(l.getArgument())) return null;
		Expression arg = l.getArgument().unwrap();
		switch (arg.getKind()) {
		case PRODUCT:
			break;
		case QUOTIENT:
			if (arg.isNumber()) return null;
			break;
		case ABSOLUTEVALUE:
			if (arg.getChild(0).getKind() == Kind.PRODUCT || arg.getChild(0).getKind() == Kind.QUOTIENT)
				break;
			return null;
		default:
			return null;
		}
		LogCombine.disabled = true;
		LogPowerRule.enabled = true;
		return new LogDistributionOp(l);
	}
	
	@Override
	public Expression computeResult() {
		Expression b = ((Logarithm) args[0]).getBase().deepCopy();
		Expression arg = ((Logarithm) args[0]).getArgument().unwrap().deepCopy();
		// The absolute value is peeled off and reapplied to each part, so log_b|x·y| becomes
		// log_b|x| + log_b|y|.
		if (arg.getKind() == Kind.ABSOLUTEVALUE) {
			absolute = true;
			arg = arg.getChild(0);
		}
		switch (arg.getKind()) {
		case PRODUCT:
			Expression[] ex = new Expression[arg.childCount()]; 
			for (int i = 0; i < arg.childCount(); i++)
				if (absolute)
					ex[i] = new Logarithm(b, new AbsoluteValue(arg.getChild(i)));
				else
					ex[i] = new Logarithm(b, arg.getChild(i));
			// The sum takes the sign of the original logarithm, so −log_b(x·y) becomes −(log_b x +
			// log_b y).
			return new Sum(ex).setNegative(args[0].isNegative());
		case QUOTIENT:
			Quotient q = ((Quotient) arg);
			// bars keeps the original absolute-value state for building the parts, while absolute
			// is toggled only for the note. Example: log_b((x−1)/(x+2)) without bars, with neither
			// part known to be non-negative, sets absolute and so gets the note. With bars, the
			// same argument clears absolute and drops the note.
			boolean bars = absolute;
			// Both parts depend on the variable and may be negative: toggle the positivity note
			if (q.getNumerator().containsKind(Kind.VARIABLE) && q.getDenominator().containsKind(Kind.VARIABLE)
					&& !NonNegativeAbsoluteValueStep.isNonNegative(q.getNumerator()) && !NonNegativeAbsoluteValueStep.isNonNegative(q.getDenominator()))
				absolute = !absolute;
				
			ex = new Expression[] { new Logarithm(b, bars ? new AbsoluteValue(q.getNumerator()) : q.getNumerator()),
					 new Logarithm(b, bars ? new AbsoluteValue(q.getDenominator()) : q.getDenominator()).setNegative(true) }; 
		return new Sum(ex).setNegative(args[0].isNegative());
		default:
		}
		// Reached for any other argument kind, which create does not accept.
		return null;
	}
	
	public LogDistributionOp applyTo(SolveContext c) {
		Expression src = c.getExpression();
		if (src.getKind() != Kind.LOGARITHM) return null;
		return LogDistributionOp.create((Logarithm) src, c.getSolver());
	}

	@Override
	public BaseStep tryApply(SolveContext c) {
		return applyTo(c);
	}

	@Override
	public StatementText describe() {
		StatementText txt = new StatementText();
		Expression a = ((Logarithm) args[0]).getArgument().unwrap();
		if (a.getKind() == Kind.ABSOLUTEVALUE)
			a = a.getChild(0);
		if (a.getKind() == Kind.PRODUCT) {
			txt.appendTranslated("LogDistributionOpProduct", false, true);
			txt.appendExpression(new Equation(new Logarithm(new Variable("b"), new Variable("c*d")), new Sum(
					new Logarithm(new Variable("b"), new Variable("c")),
					new Logarithm(new Variable("b"), new Variable("d"))), ComparisonOperator.EQ));
		} else {
			txt.appendTranslated("LogDistributionOpQuotient", false, true);
			txt.appendExpression(new Equation(new Logarithm(new Variable("b"), new Variable("c/d")), new Sum(
					new Logarithm(new Variable("b"), new Variable("c")),
					new Logarithm(new Variable("b"), new Variable("d")).setNegative(true)), ComparisonOperator.EQ));
		}
		if (absolute)
			txt.appendTranslated("assuming c and d are positive", true, false);
		return txt;
	}
}
