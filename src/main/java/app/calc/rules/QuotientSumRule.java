/*
 * Resolves a limit whose body is a quotient or a sum. It first changes the limit with RootLimitOp,
 * or with a SubstitutionStep when RootLimitOp does not apply. It then evaluates the new body until
 * the evaluator stops, wraps it back into a limit with ReturnLimitOp, and keeps simplifying or
 * evaluating that limit. All steps are kept as a chain. The rule is returned only if
 * Limit.limitExists accepts the final expression for the limit value; any exception gives null.
 */
package app.calc.rules;

import java.util.ArrayList;
import java.util.List;

import app.base.StatementText;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.CarryDownStep;
import app.steps.ChainedCompositeStep;
import app.steps.StepFactory;
import algebra.expr.Expression;
import algebra.expr.Limit;
import app.calc.rules.RootLimitOp;
import app.calc.rules.SubstitutionStep;
import app.calc.rules.ReturnLimitOp;
import app.steps.SimplifyStep;
import mm.dispatch.action.Interruptible;

public class QuotientSumRule extends ChainedCompositeStep implements Interruptible, StepFactory {
    public QuotientSumRule() {
    }

    /**
     * private constructor, use create() as factory method
     *
     */
    private QuotientSumRule(Limit source, BaseStep[] subSteps) {
        super(source, subSteps);
    }

    public static QuotientSumRule create(Limit limit, Evaluator s) {

        if (limit.getExpression().getKind() != Expression.Kind.QUOTIENT && limit.getExpression().getKind() != Expression.Kind.SUM )
            return null;

        BaseStep result = null;
        Expression temp;

        List<BaseStep> substeps = new ArrayList<>();

        try {
            // RootLimitOp takes priority. SubstitutionStep is used whenever RootLimitOp.create
            // returns null.
            result = RootLimitOp.create(limit, s);
            if (result == null)
                result = new SubstitutionStep(limit, s);

            Limit modlimit = (Limit) result.getResult();
            if (modlimit == null)
                return null;
            substeps.add(result);
            temp = modlimit.getExpression();
            // From here on, the changed limit's own variable and limit value are used, not those
            // of the original limit.
            Expression limitValue = modlimit.getLimitValue();

            if (temp == null)
                return null;

            // Evaluates the changed body until the evaluator returns null or a CarryDownStep. Only
            // steps that change something are recorded.
            while (true) {
                result = s.evaluateChecked(temp);
                if (result == null || result instanceof CarryDownStep)
                    break;
                else {
                    substeps.add(result);
                    temp = result.getResult();
                }
            }

            result = new ReturnLimitOp(modlimit.getVariable(), limitValue, temp);
            substeps.add(result);
            temp = result.getResult();

            while (true) {

                // A limit whose first child the solver does not report as unsolved is handled by
                // SimplifyStep.create; anything else goes through plain evaluation.
                if(temp instanceof Limit && !s.isUnsolved(temp.getChild(0)))
                    result = SimplifyStep.create(temp, s);
                else
                    result = s.evaluateChecked(temp);


                // When no further step applies, the chain is kept only if limitExists accepts the
                // final expression for the limit value; otherwise the rule does not apply.
                if (result == null || result instanceof CarryDownStep)
                    return Limit.limitExists(temp, limitValue)
                            ? new QuotientSumRule(limit, substeps.toArray(new BaseStep[substeps.size()])) : null;



                else {
                    substeps.add(result);
                    temp = result.getResult();
                }
            }
        } catch (Exception e) {
            return null;
        }
    }

    public QuotientSumRule applyLimit(SolveContext state) {
        Expression expr = state.getExpression();
        if (expr.getKind() == Expression.Kind.LIMITEXPRESSION) {
            return QuotientSumRule.create((Limit) expr, state.getSolver());
        }

        return null;
    }

    @Override
    public BaseStep tryApply(SolveContext state) {
        return applyLimit(state);
    }

	@Override
	public StatementText describe() {
		return null;
	}
}
