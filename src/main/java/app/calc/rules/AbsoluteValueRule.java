package app.calc.rules;

import app.solver.Evaluator;
import app.solver.SolveContext;
import app.base.StatementText;
import app.base.Translations;
import algebra.expr.AbsoluteValue;
import algebra.expr.Expression;
import algebra.expr.Limit;
import algebra.expr.Variable;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

/**
 * This class represents a rule for simplifying absolute values inside a limit, where each
 * absolute value is replaced by its operand or the operand's negation, according to the sign
 * of the operand's limit.
 *
 */

public class AbsoluteValueRule extends ExpressionStep implements StepFactory {
	
	// storage for the instance
	private Limit solvedForm;
	
	/**
	 * Constructor for creating a generic instance of the class
	 */
	public AbsoluteValueRule() {
	}
	
	/**
	 * Constructor for creating an instance with the rewritten limit
	 * @param initial	the original expression
	 * @param modified	the expression with abs values replaced
	 */
	private AbsoluteValueRule(Limit initial, Limit modified) {
		super(initial);
		solvedForm = modified;
	}
	
	/**
	 * Takes the limit of the operand of the absolute value and returns the operand,
	 * or its negation when that limit is negative.
	 * @return	the simplification of the absolute value expression passed in, or null if the limit could not be found
	 */
	private static Expression simplifyAbs(AbsoluteValue abs, Expression a, Variable x, Evaluator eval) {
		// The sign of the operand's limit at the limiting point decides the replacement; a zero
		// limit counts as not negative.
		Limit sub = new Limit(x,a,abs.getOperand());	//([x-->a] operand)
		Expression absValExpr = LimitRule.rewriteUntilStable(null, sub, eval, AbsoluteValueRule.class.toString(), false);
		if (absValExpr!=null) {
			// The sign flip combines with the absolute value's own sign. For -|x| as x goes to -1,
			// the limit of x is -1, so the expression becomes x.
			if (absValExpr.isNegative()) {
				// the operand's limit is negative, so negate the operand
				return abs.getOperand().deepCopy().setNegative(abs.getOperand().isNegative() == abs.isNegative());
			}
			// The operand itself is re-signed and returned, not a copy.
			return abs.getOperand().setNegative(abs.getOperand().isNegative() != abs.isNegative());
		}
		else
			return null;
	}
	
	/**
	 * Replaces the absolute value subterms in the toplevel expression expr. 
	 * @param expr	the expression containing the absolute value expression
	 * @param a		the limiting point
	 * @return	the simplified expression, or null if no absolute value simplification can be done
	 */
	public static Expression substituteAbs(Expression expr, Expression a, Variable x, Evaluator eval) {
		// Rewrites expr in place and returns null as soon as one absolute value has no limit,
		// possibly after earlier ones were already replaced. create passes a copy, so the original
		// limit is unchanged.
		Expression v =  a;
		if (expr.getKind() == Expression.Kind.ABSOLUTEVALUE)
			expr = simplifyAbs((AbsoluteValue)expr, v, x, eval);
		else {
			for (int i = 0; i < expr.childCount(); i++) {
				Expression child = expr.getChild(i);
				if (child.getKind() == Expression.Kind.ABSOLUTEVALUE) {
					Expression subRoot = simplifyAbs((AbsoluteValue)child, v, x, eval);
					if (subRoot == null)
						return null;
					expr.setChild(i, subRoot);
					// A replaced subterm is not searched further, so absolute values nested inside
					// an operand stay as they are.
					continue;
				}
				// search the child for absolute values to replace
				Expression subRoot = substituteAbs(child, v, x, eval);
				if (subRoot == null)
					return null;
				expr.setChild(i, subRoot);
			}
		}
		return expr;
	}

	/**
	 * Creates a new instance of this type or returns null if the limit does not contain an absolute value function
	 * or that particular strategy does not apply.
	 * @param lim	the limit to evaluate, that contains an absolute value function
	 * @return	the new instance with simplified absolute value function, if any
	 */
	public static AbsoluteValueRule create(Limit lim, Evaluator eval) {
		if (!lim.containsKind(Expression.Kind.ABSOLUTEVALUE))
			return null;
		
		Expression limExpr = lim.getExpression().deepCopy();
		Expression result = substituteAbs(limExpr, lim.getLimitValue().deepCopy(), (Variable)lim.getVariable().deepCopy(), eval);
		// returns null when the absolute value can not be simplified
		if (result != null)
			return new AbsoluteValueRule(lim, new Limit(lim.getVariable(),lim.getLimitValue(),result));
		return null;
	}
	
	/**
	 * Computation of the result for the current step
	 */
	@Override
	public Expression computeResult() {
		return getSolvedExpr();
	}
	
	/**
	 * Creates an instance for the expression of the context.
	 * @param c	the solver computation context
	 * @return	null if there is no simplification done, or if the function does not need simplifying
	 */
	public AbsoluteValueRule solve(SolveContext c) {
		Expression expr = c.getExpression();
		if (!(expr instanceof Limit))
			return null;
		return create((Limit)expr, c.getSolver());
	}
	
	@Override
	public BaseStep tryApply(SolveContext c) {
		return solve(c);
	}
	
	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		text.appendText("|a|= a "+Translations.translateWithSpacing("if", true, true)+" a > 0");
		text.appendTranslated("and", true, true);
		text.appendText("|a|=-a "+Translations.translateWithSpacing("if", true, true)+" a < 0");
		return text;
	}
	
	/**
	 * Returns a copy of the solved expression
	 * @return	a copy of the limit with the absolute values replaced
	 */
	public Limit getSolvedExpr() {
		// A copy is returned so callers can change it without affecting this step.
		return (Limit) solvedForm.deepCopy();
	}
}
