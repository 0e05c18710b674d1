/*
 * Rewrites an expression by replacing each subterm that matches a pattern, recording every
 * replaced term and its replacement for the batch click action. computeResult walks the target
 * from the root, and substitute appends to both lists at the same moment, so getOldTerms()[i] was
 * replaced by getNewTerms()[i]. The lists are never cleared, so each call to computeResult appends
 * further entries.
 */
package algebra.steps;

import algebra.expr.CompositeExpression;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Leaf;
import algebra.expr.Power;
import algebra.solver.ExpressionMatcher;
import algebra.solver.MathExpressions;
import app.base.StatementText;
import app.steps.BaseStep;
import java.util.ArrayList;
import java.util.List;
import mm.dispatch.ClickAction;
import mm.dispatch.action.BatchAction;

/**
 * Substitute one expression with another.
 * <p>
 * Examples:
 * <ul>
 * <li>substitute <math><mi>x</mi></math> for <math><mrow><mi>y</mi>
 * <mo>+</mo><mn>3</mn></mrow></math> in <math><msup>
 * <mrow><mo>(</mo><mrow><mi>y</mi><mo>+</mo><mn>3</mn>
 * </mrow><mo>)</mo></mrow><mn>2</mn></msup><mo>+</mo><mi>z</mi>
 * </math></li>
 * <li>substitute <math><mi>x</mi></math> for <math><mrow><mo>(</mo>
 * <mrow><msup><mi>x</mi><mn>2</mn></msup><mo>+</mo><mn>2</mn><mi>x</mi>
 * </mrow><mo>)</mo></mrow></math> in <math><msup>
 * <mrow><mo>(</mo><msup><mi>x</mi><mn>2</mn></msup><mo>+</mo><mn>2</mn>
 * <mi>x</mi><mo>+</mo><mn>4</mn><mo>)</mo></mrow><mn>2</mn></msup></math></li>
 * </ul>
 */
public class Substitute extends BaseStep {

	private final List<Expression> substitutedFrom = new ArrayList<>();
	private final List<Expression> substitutedTo = new ArrayList<>();
	private final Expression target;
	private final Expression pattern;
	private final Expression replacement;

	public Substitute(Expression target, Expression pattern, Expression replacement) {
		this.target = target;
		this.pattern = pattern;
		this.replacement = replacement;
	}

	/*
	 * Replaces every match of the pattern with the replacement and records
	 * the old and the new terms.
	 */
	private Expression substitute(Expression e) {

		Expression result;

		// A structural match is replaced by a fresh copy of the replacement, negated when the
		// matched term is negative so its sign survives; the matched term's children are not
		// searched further.
		if (ExpressionMatcher.isSameStructure(e, pattern)) {
			substitutedFrom.add(e);
			result = replacement.deepCopy().negateIf(e.isNegative());
			substitutedTo.add(result);
		} else if(pattern.getKind() == Kind.RAISEDEXPRESSION &&
				e.getKind() == Kind.RAISEDEXPRESSION &&
				((Power)pattern).getBase().getKind() != Kind.VARIABLE &&
				ExpressionMatcher.isSameStructure(((Power)e).getBase(), ((Power)pattern).getBase()) &&
				((Power)pattern).getExponent().getKind() == Kind.VARIABLE &&
				ExpressionMatcher.isSameStructure(pattern.findSubterm(Kind.VARIABLE),
				                                  e.findSubterm(Kind.VARIABLE)) &&
				ExpressionMatcher.simplifyTerm(((Power)e).getExponent()).getKind() == Kind.VARIABLE) {

			// A power whose base matches the pattern's non-variable base, with the same variable
			// in both and an exponent that simplifies to a variable, is rebuilt as the replacement
			// raised to MathExpressions.constantFactor of that exponent, again keeping the sign.
			substitutedFrom.add(e);
			Expression term = replacement.deepCopy();
			result = new Power(term, MathExpressions.constantFactor(((Power)e).getExponent())).deepCopy().negateIf(e.isNegative());
			substitutedTo.add(result);
		} else if (!(e instanceof Leaf)) {

			// Any other composite is rebuilt from a copy of the node with each child substituted
			// recursively, left to right; leaves are deep-copied unchanged.
			result = e.copy();
			int nc = e.childCount();
			Expression[] c = new Expression[nc];

			for (int i = 0; i < nc; ++i) {
				c[i] = substitute(e.getChild(i));
			}

			((CompositeExpression)result).setChildren(c);
		} else {
			result = e.deepCopy();
		}
		
		return result;
	}

	@Override
	public Expression computeResult() {
		return substitute(target);
	}

	@Override
	public StatementText describe() {
		StatementText t = new StatementText();
		t.appendTranslated("For", false, true);
		t.appendExpression(target);
		t.appendTranslated("substitute", true, true);
		t.appendExpression(replacement);
		t.appendTranslated("for", true, true);
		t.appendExpression(pattern);

		return t;
	}

	public BatchAction createNode() {
		return new BatchAction(this);
	}
	
	public Expression getReplacement() {
		return replacement;
	}

	/**
	 * Returns a new array each time, in the order the walk found the matches: a node before its
	 * children, children left to right.
	 */
	public Expression[] getNewTerms() {
		return substitutedTo.toArray(new Expression[0]);
	}

	public Expression[] getOldTerms() {
		return substitutedFrom.toArray(new Expression[0]);
	}

	@Override
	public ClickAction createStrategy() {
		return createNode();
	}
}
