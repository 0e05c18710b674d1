package algebra.steps;

import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.Leaf;
import algebra.expr.Variable;
import app.steps.BaseStep;
import mm.dispatch.ClickAction;
import mm.dispatch.action.ReplaceAction;

/**
 * Base class for steps in manipulation of expressions.
 * <p>
 * This class also contains utility methods.
 */
abstract public class StepBase extends BaseStep {

	/**
	 * Static and shared by every caller. While true, a bare variable never matches, except inside
	 * roots and absolute values.
	 */
	private static boolean suspendCheck = false;

	/* Term or factor involved in this particular step */
	protected Expression term;
	/* Copy of the term. */
	protected Expression copy;
	/**
	 * A second independent copy, so the two sides of a result need not share a node.
	 */
	protected Expression copyOfCopy;

	/**
	 * Set by subclasses; returned as the step's result.
	 */
	protected Equation result3;
	protected Equation equation;

	protected StepBase(Equation e) {
		this.equation = e;
	}

	/**
	 * Does the expression e contain variable v?
	 * <p>
	 * Roots and absolute values count when
	 * {@link #matchesVariable(Expression, Variable)} finds v in them; other
	 * expressions are searched through their children.
	 * 
	 * @param e
	 * @param v
	 * @return If e contains variable v returns true.
	 */
	static public boolean containsVariable(Expression e, Variable v) {

		// For roots and absolute values, matchesVariable checks the argument with the suspend flag
		// cleared.
		if (e.getKind() == Expression.Kind.ABSOLUTEVALUE
				|| e.getKind() == Expression.Kind.ROOT) {
			if (matchesVariable(e, v)) {
				return true;
			}
		}

		// Leaves other than roots or absolute values cannot contain the variable.
		if (e instanceof Leaf) {
			return false;
		}

		int n = e.childCount();
		for (int i = 0; i < n; ++i) {
			if (containsVariable(e.getChild(i), v)) {
				return true;
			}
		}

		return false;
	}

	public static void setSuspendCheck(boolean b) {
		suspendCheck = b;
	}

	/**
	 * Does the expression e contain variable v?
	 * 
	 * @param e
	 * @param v
	 * @return If e contains variable v returns true.
	 */
	static public boolean matchesVariable(Expression e, Variable v) {
		switch (e.getKind()) {
		case VARIABLE:
			// Symbols are compared with matches(), and a match is ignored while the suspend flag
			// is set.
			if (((Variable) e).getSymbol().matches(v.getSymbol()) && !suspendCheck) {
				return true;
			}

			return false;

		case ROOT:
		case ABSOLUTEVALUE:
			// Inside a root or absolute value the variable counts even when the flag is set.
			return matchesStrictly(e.getChild(0), v);

		default:

			if (e instanceof Leaf) {
				return false;
			}

			int n = e.childCount();
			for (int i = 0; i < n; ++i) {
				if (matchesVariable(e.getChild(i), v)) {
					return true;
				}

			}

			return false;
		}
	}

	/**
	 * The flag is cleared only for this call and then restored, so an outer setting survives
	 * nested calls.
	 */
	static public boolean matchesStrictly(Expression e, Variable v) {
		boolean old = suspendCheck;
		suspendCheck = false;
		boolean result = matchesVariable(e, v);
		suspendCheck = old;
		return result;
	}

	/**
	 * @return Copy of the copy.
	 */
	public Expression getCopyOfCopy() {
		return copyOfCopy;
	}

	/**
	 * @return Get a copy of the term used.
	 */
	public Expression getCopy() {
		return copy;
	}

	public Equation getEquation() {
		return equation;
	}
	
	
	public Expression getTerm() {
		return term;
	}

	@Override
	public ClickAction createStrategy() {
		return new ReplaceAction(this);
	}

}
