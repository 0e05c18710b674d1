/*
 * Merges two logarithms of the same base inside a sum into one: log a + log b becomes log(ab), and
 * log a - log b becomes log(a/b). The other terms are kept alongside. fromLogSum decides whether
 * the rule applies and, when it does, sets LogDistributionOp.disabled; computeResult does the
 * merge. describe picks its law from a flag that only computeResult changes, so it shows the
 * product law until the result has been computed.
 */
package app.factor.rules;

import java.util.ArrayList;

import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Logarithm;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Sum;
import algebra.solver.ExpressionMatcher;
import app.base.StatementText;
import app.logarithm.LogDistributionOp;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

public class LogCombine extends ExpressionStep implements StepFactory {

	/**
	 * Cleared when exactly one of the two logs is negative, that is, when a quotient was formed.
	 */
	private boolean combineByProduct = true;
	/**
	 * While set, fromLogSum never offers this step.
	 */
	public static boolean disabled = false;

	public LogCombine() {
	}

	private LogCombine(Sum sum) {
		super(sum);
	}

	private Logarithm combineLogTerms(Logarithm log1, Logarithm log2) {
		Logarithm log;
		// a*b
		if (log1.isNegative() && log2.isNegative()) {
			log = (Logarithm) new Logarithm(log1.getBase(), new Product(log1
					.getArgument(), log2.getArgument())).setNegative(true);
		} else if (log1.isNegative()) {
			// With only the first log negative, log b - log a becomes log(b/a), so the positive
			// term's argument is the numerator.
			combineByProduct = false;
			log = new Logarithm(log1.getBase(), new Quotient(
					log2.getArgument(), log1.getArgument()));
		} else if (log2.isNegative()) {
			combineByProduct = false;
			log = new Logarithm(log1.getBase(), new Quotient(
					log1.getArgument(), log2.getArgument()));
		} else {
			log = new Logarithm(log1.getBase(), new Product(log1.getArgument(),
					log2.getArgument()));
		}
		return log;
	}

	public static LogCombine fromLogSum(Sum sum, Evaluator evaluator) {
		if (disabled)
			return null;

		int children = sum.childCount();
		Expression base = null;
		int logs = 0;
		// Counts at most two logarithms, taking the base from the first and counting later ones
		// only when their base is equivalent. Any logarithm met before the count reaches two whose
		// argument the evaluator does not report as unsolved rejects the sum.
		for (int i = 0; i < children && logs < 2; i++) {
			if (sum.getChild(i).getKind() == Kind.LOGARITHM) {
				if (!evaluator.isUnsolved(((Logarithm) sum.getChild(i))
						.getArgument()))
					return null;
				if (base == null) {
					base = ((Logarithm) sum.getChild(i)).getBase();
					logs++;
				} else {
					if (ExpressionMatcher.isEquivalent(base,
							((Logarithm) sum.getChild(i)).getBase())) {
						logs++;
					}
				}
			}
		}

		// Rejects a sum whose first two terms are logs with equivalent arguments, such as log x +
		// log x.
		if (logs == 2
				&& sum.getChild(0).getKind() == Kind.LOGARITHM
				&& sum.getChild(1).getKind() == Kind.LOGARITHM
				&& ExpressionMatcher.isEquivalent(
						((Logarithm) sum.getChild(0)).getArgument(),
						((Logarithm) sum.getChild(1)).getArgument())) {
			return null;
		}

		if (logs < 2) {
			return null;
		} else {
			LogDistributionOp.disabled = true;
			return new LogCombine(sum);
		}
	}

	@Override
	public Expression computeResult() {
		int len = args[0].childCount();

		ArrayList<Logarithm> list = new ArrayList<Logarithm>();
		ArrayList<Expression> removed = new ArrayList<Expression>();

		Expression base = null;

		// Takes the first logarithm and the next one with an equivalent base. Every other term,
		// including further logs, goes to removed in its original order, so log2(x) + 3 + log2(y)
		// gives Sum(Sum(3), log2(x*y)).
		for (int i = 0; i < len; i++) {

			if (args[0].getChild(i).getKind() == Kind.LOGARITHM) {
				if (base == null) {
					base = ((Logarithm) args[0].getChild(i)).getBase();
					list.add(((Logarithm) args[0].getChild(i)));
				} else if (ExpressionMatcher.isEquivalent(base,
						((Logarithm) args[0].getChild(i)).getBase())
						&& list.size() < 2) {
					list.add((((Logarithm) args[0].getChild(i))));
				} else {
					removed.add(args[0].getChild(i));
				}
			} else {
				removed.add(args[0].getChild(i));
			}
		}

		// list holds two entries here only for a sum that passed fromLogSum's checks.
		Logarithm comb = combineLogTerms(list.get(0), list.get(1));

		if (removed.size() == 0) {
			return comb;
		} else {
			return new Sum(new Sum(
					removed.toArray(new Expression[removed.size()])), comb);
		}
	}

	public LogCombine logSumFrom(SolveContext context) {
		Expression source = context.getExpression();
		if (source.getKind() == Kind.SUM) {
			return fromLogSum((Sum) source, context.getSolver());
		} else {
			return null;
		}
	}

	@Override
	public BaseStep tryApply(SolveContext context) {
		return logSumFrom(context);
	}

	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		if (combineByProduct) {
			text.appendText("log(a) + log(b) = log(a*b)");
		} else {
			text.appendText("log(a) - log(b) = log(a/b)");
		}
		return text;
	}

}
