package app.calc.rules;

import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Limit;
import algebra.expr.Sum;
import app.base.StatementText;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;
import ui.expression.ExpressionScreenBase;

/**
 * This rule checks whether the limit value has the form a+1 or a-1.
 * If so, the sign of the offset is recorded on a and the limit is taken towards a instead.
 */

public class InternalSubstitutionsRule extends ExpressionStep implements StepFactory {

	private Sum substitution;

	public InternalSubstitutionsRule() {
	}

	/**
	 * private constructor, use create() as factory method
	 *
	 * @param source
	 */
	private InternalSubstitutionsRule(Limit source) {
		super(source);
	}

	/**
	 * Set by substitute and read by LHospitalRule to skip its derivative check. Nothing in this
	 * class resets it.
	 */
	public static boolean applied = false;
	/**
	 * Sign of the offset from the last substitution, either -1 or 1.
	 */
	public static byte sign = 1;

	/**
	 * Mutates the given limit value in place. For a-1, a gets sign -1. For a+1, a gets sign 1.
	 * Returns a, the first summand.
	 */
	public static Expression substitute(Expression denominator) {
		if (denominator.getChild(1).intValue() == -1) {
			sign = -1;
			denominator.getChild(0).setSign(-1);
		} else if (denominator.getChild(1).intValue() == 1) {
			sign = 1;
			denominator.getChild(0).setSign(1);
		}
		ExpressionScreenBase.setUseFlag(true);
		applied = true;
		return denominator.getChild(0);
	}

	/**
	 * create a Substition rule
	 *
	 * @param source the source expression
	 * @param s      the solver to use
	 */
	public static InternalSubstitutionsRule create(Limit source, Evaluator s) {
		// The source's limit value is altered before the rule is built, so args[0] already carries
		// the recorded sign.
		Expression denominator = source.getLimitValue();

		//check if the limit value is suited to use this rule
		if (isSubstitutable(denominator))
			substitute(denominator);
		else
			return null;

		InternalSubstitutionsRule rule = new InternalSubstitutionsRule(source);
		if (denominator instanceof Sum) {
			rule.substitution = (Sum) denominator;
		}
		return rule;
	}

	/**
	 * checks if the limit value is "suited" to use this rule
	 *
	 * @param expr
	 * @return
	 */

	public static boolean isSubstitutable(Expression expr) {
		// Matches only a sum whose second child is the integer 1 or -1, such as x+1 or x-1. Other
		// children are not inspected.
		return (expr.getKind() == Kind.SUM && expr.getChild(1).getKind() == Kind.INTEGER &&
				(expr.getChild(1).intValue() == 1 || expr.getChild(1).intValue() == -1));
	}


	@Override
	protected Expression computeResult() {
		Expression limit = ((Limit) args[0]).getExpression();
		// The new limit value is the first summand, already signed by substitute. The inner
		// expression is kept unchanged.
		Expression var = ((Limit) args[0]).getLimitValue().getChild(0).deepCopy();
		return new Limit(((Limit) args[0]).getVariable(), var.deepCopy(), limit.deepCopy());
	}

	public InternalSubstitutionsRule applyLimit(SolveContext state) {
		Expression expr = state.getExpression();
		if (expr.getKind() == Kind.LIMITEXPRESSION) {
			return create((Limit) expr, state.getSolver());
		}

		return null;
	}

	@Override
	public BaseStep tryApply(SolveContext state) {
		return applyLimit(state);
	}

	@Override
	public StatementText describe() {
		StatementText statementText = new StatementText();
		statementText.appendTranslated("InternalSubstituionsOp", false, true);
		if (substitution != null) {
			statementText.appendExpression(substitution);
		}
		return statementText;
	}
}
