/*
 * Removes a logarithm from the left side of an equation: log_b x = log_b y becomes x = y, and
 * log_b x = a becomes x = b^a. A negated logarithm on the right is first rewritten as the
 * logarithm of a reciprocal. create checks applicability, and computeResult performs the rewrite
 * and records in branch which case applied, for describe.
 */
package app.logarithm;

import algebra.expr.EulerNumber;
import algebra.expr.Equation;
import algebra.expr.Equation.ComparisonOperator;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.IntegerValue;
import algebra.expr.Logarithm;
import algebra.expr.Power;
import algebra.expr.Variable;
import algebra.solver.ExpressionMatcher;
import app.base.StatementText;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

public class LogEquivalenceOp extends ExpressionStep implements StepFactory {
	/**
	 * Static switch set by LogEquationOp after it takes logarithms of both sides; while it is
	 * true, create returns null.
	 */
	public static boolean suppressed = false;
	private int branch = -1;
	private Evaluator eval;
	
	public LogEquivalenceOp() { }
	
	private LogEquivalenceOp(Expression l, Evaluator solver) {
		super(new Expression[1]);
		args[0] = l;
		eval = solver;
	}
	
	public static LogEquivalenceOp create(Equation l, Evaluator solver) {
		// Only equalities with a non-negated logarithm on the left qualify. The right side must be
		// a logarithm or something the solver reports as unsolved.
		if (l.getOp() != ComparisonOperator.EQ || suppressed)
			return null;
		if (l.getLeft().getKind() != Kind.LOGARITHM || l.getLeft().isNegative())
			return null;
		if (l.getRight().getKind() == Kind.LOGARITHM || solver.isUnsolved(l.getRight()))
			return new LogEquivalenceOp(l, solver);
		return null;
	}

	@Override
	public Expression computeResult() {
		Equation e = (Equation) args[0].deepCopy();
		Expression l = e.getLeft(), r = e.getRight();
		if (l.getKind() == Kind.LOGARITHM && r.getKind() == Kind.LOGARITHM && ExpressionMatcher.isEquivalent(((Logarithm) l).getBase(), ((Logarithm) r).getBase())) {
			// −log_b y is rewritten as log_b(y^−1) instead of having its argument equated, and
			// LogRaisedToProductRule.disabled is set as a static side effect.
			if (r.isNegative()) {
				branch = 0;
				LogRaisedToProductRule.disabled = true;
				return new Equation(l, new Logarithm(((Logarithm) r).getBase(),
						new Power(((Logarithm) r).getArgument(), new IntegerValue(-1))), e.getOp());
			}
			branch = 1;
			// With equal bases and a non-negated right log, log_2(x+1) = log_2 5 becomes x+1 = 5.
			l = ((Logarithm) l).getArgument();
			r = ((Logarithm) r).getArgument();
		} else if (e.getLeft().getKind() == Kind.LOGARITHM) {
			// Any other right side becomes the exponent, so log_2 x = 3 becomes x = 2^3.
			branch = 2;
			Logarithm log = (Logarithm) l.deepCopy();
			l = log.getArgument();
			r = new Power(log.getBase(), r);
		} else {
			// create accepts only a logarithm on the left, so this is not reached through create.
			return null;
		}
		return new Equation(l, r, e.getOp());
	}
	
	public LogEquivalenceOp applyTo(SolveContext c) {
		Expression l = c.getExpression();
		if (l.getKind() != Kind.EQUATION) return null;
		return create((Equation) l, c.getSolver());
	}

	@Override
	public BaseStep tryApply(SolveContext s) {
		return applyTo(s);
	}
	
	@Override
	public StatementText describe() {
		StatementText txt = new StatementText();
		switch (branch) {
		case 0:
			txt.appendExpression(new Equation(new Logarithm(new EulerNumber(), new Variable("x")).setNegative(true),
					new Logarithm(new EulerNumber(), new Power(new Variable("x"), new IntegerValue("-1"))), ComparisonOperator.EQ));
			break;
		case 1:
			txt.appendText("ln x = ln y");
			txt.appendTranslated("then", true, true);
			txt.appendText("x = y");
			break;
		case 2:
			txt.appendExpression(new Equation(new Logarithm(new Variable("b"), new Variable("x")), new Variable("a"), ComparisonOperator.EQ));
			txt.appendTranslated("then", true, true);
			txt.appendExpression(new Equation(new Variable("x"), new Power(new Variable("b"), new Variable("a")), ComparisonOperator.EQ));
			break;
		default:
			txt.appendTranslated("Simplify", false, false);
			break;
		}
		return txt;
	}
}
