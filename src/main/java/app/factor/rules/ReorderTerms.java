/*
 * Reorders a sum's terms by getOrder, highest first, as one step, and returns null when nothing
 * moves. FactorOut also calls sortByDegree as a test before factoring.
 */
package app.factor.rules;

import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Sum;
import app.base.StatementText;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

// Sorts the terms of a sum by descending order
public class ReorderTerms extends ExpressionStep implements StepFactory {

	private Sum sortedTerms;

	public ReorderTerms() {
	}

	private ReorderTerms(Sum original, Sum sortedTerms) {
		super(original);
		this.sortedTerms = sortedTerms;

	}

	public static ReorderTerms sortByDegree(Sum sum) {
		int last = sum.childCount();
		Sum copy = (Sum) sum.deepCopy();

		boolean changed = false;
		while (true) {

			// Bubble sort on a copy. Each pass swaps adjacent terms only when the left one has
			// strictly lower order, so equal orders keep their relative positions, and the next
			// pass stops at the last swap. For orders 0, 2, 1 the first pass gives 2, 1, 0 and the
			// second makes no swap.
			int newLast = 0;
			for (int j = 0; j < last - 1; j++) {
				Expression first = copy.getChild(j);
				Expression second = copy.getChild(j + 1);

				if (first.getOrder() < second.getOrder()) {
					copy.setChild(j, second);
					copy.setChild(j + 1, first);
					newLast = j + 1;
					changed = true;
				}
			}
			last = newLast;

			if (last <= 1)
				break;
		}

		// A sum that is already sorted, including one with zero or one term, gives null, so the
		// step is not offered.
		if (!changed)
			return null;

		return new ReorderTerms(sum, copy);
	}

	@Override
	public Expression computeResult() {
		return sortedTerms;
	}

	public ReorderTerms sortFrom(SolveContext context) {
		Expression source = context.getExpression();
		if (source.getKind() == Kind.SUM) {
			return sortByDegree((Sum) source);
		} else {
			return null;
		}
	}

	@Override
	public BaseStep tryApply(SolveContext context) {
		return sortFrom(context);
	}

	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		text.appendTranslated("Reorder", false, true);
		text.appendExpression(args[0]);
		text.appendTranslated("so highest order terms are first", true, false);
		return text;
	}
}
