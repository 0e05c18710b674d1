package app.factor.rules;

import java.util.ArrayList;

import app.solver.Evaluator;
import app.solver.SolveContext;
import app.solver.SpecialTerm;
import app.base.StatementText;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Sum;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

/**
 * Factor a sum of terms that have the same factor. <BR>
 * ax + bx -&gt; x(a+b)
 */
public class FactorCommon extends ExpressionStep implements SpecialTerm, StepFactory {
    /**
     * Static guard set while this rule runs the solver on a sum, so that the nested simplification
     * cannot start this rule again.
     */
    public static boolean inProgress = false;
    private Expression result;

    public FactorCommon() {
    }

    public FactorCommon(Expression sum, Expression result) {
        super(sum);
        this.result = result;
    }

    /**
     * Determine if a factoring is possible.
     *
     * @param sum    the sum to factor.
     * @return a factoring step if possible, or null.
     */
    public static FactorCommon tryFactorOut(Sum sum, Evaluator solver) {

        // Only lenient solvers qualify; a call made while inProgress is set returns null
        // immediately.
        if ((!solver.isLenient()) || (inProgress)) {
            return null; // avoid recursion
        }
        boolean hasFactor = false;
        for (int i = 0; i < sum.childCount(); i++) {
            if (hasSumFactor(sum.getChild(i))) {
                hasFactor = true;
                break;
            }
        }
        if (!hasFactor) {
            return null;
        }

        inProgress = true;
        int mode = solver.getMode();
        try {
        ArrayList<BaseStep> steps = new ArrayList<>();

        // simplify the sum, recording the steps
        solver.setMode(1);
        // simplifyTrace returns the simplified expression at index 0 and the list of steps taken
        // at index 1.
        Object[] simplification = solver.simplifyTrace(sum, 0);
        if (simplification == null) {
            return null;
        }
        Expression simplifiedSum = (Expression) simplification[0];
        steps.addAll((ArrayList<BaseStep>) simplification[1]);

        // simplify the result again in the other mode
        solver.setMode(2);
        Expression result = null;
        // The mode 1 result is simplified again in mode 2; a null trace aborts the factoring.
        simplification = solver.simplifyTrace(simplifiedSum, 0);
        if (simplification != null) {
            result = (Expression) simplification[0];
            steps.addAll((ArrayList<BaseStep>) simplification[1]);
        } else {
            // The guard must be cleared on this early return too, or every later call would be
            // refused.
            inProgress = false;
            return null;
        }
        return new FactorCommon(sum.deepCopy(), result);
        } finally {
            inProgress = false;
            solver.setMode(mode);
        }
    }

    /**
     * Whether the term is a product with more than one factor containing a variable,
     * one of them a sum.
     */
    public static boolean hasSumFactor(Expression expr) {
        if (expr.getKind() == Kind.PRODUCT) {
            byte varCount = 0;
            boolean containsSum = false;
            for (int i = 0; i < expr.childCount(); i++) {
                if (expr.getChild(i).containsKind(Kind.VARIABLE)) {
                    if (expr.getChild(i).unwrap().getKind() == Kind.SUM) {
                        containsSum = true;
                    }
                    varCount++;
                }
            }
            return ((varCount > 1) && containsSum);
        }
        return false;
    }

    /**
     * Actually do the factoring.
     *
     * @return the result of the factoring.
     */
    @Override
    public Expression computeResult() {
        return result;
    }

    /**
     * Determine if a factoring is possible.
     *
     * @return a factoring step if possible, or null.
     */
    @Override
    public FactorCommon tryApply(SolveContext context) {
        Expression expr = context.getExpression();
        return (expr.getKind() != Kind.SUM) ? null : //
                tryFactorOut((Sum) expr, context.getSolver());
    }

    /**
     * Describe the step for the solution steps list
     */
    @Override
    public StatementText describe() {
        StatementText results = new StatementText();
        results.appendTranslated("Factor out", false, true);
        return results;
    }
}
