/*
 * Finds the limit of a sum. It first rewrites the sum with HighestTermOp, then simplifies the
 * parts for up to five rounds, wraps the result back into a limit with ReturnLimitOp, and finishes
 * with LimitRule. Every step is kept in order as the sub-steps of the chain. Null is returned for
 * a limit containing a derivative, for a body that is not a sum after removing one layer of
 * parentheses, when HighestTermOp or LimitRule gives no result, or on any exception.
 */
package app.calc.rules;

import java.util.ArrayList;
import java.util.List;

import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Limit;
import app.base.StatementText;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.CarryDownStep;
import app.steps.ChainedCompositeStep;
import app.steps.SimplifyStep;
import app.steps.StepFactory;

/**
 * a solver rule that determines the limit of a polynomial sum by taking out its highest term
 */
public class PolynomialLimitRule extends ChainedCompositeStep implements StepFactory {

    /**
     * Static, so it holds the source of the most recently built instance and is shared by all
     * instances.
     */
    private static Limit sourceExpr;

    /**
     * private constructor, use create() as factory method
     *
     * @param source
     */
    private PolynomialLimitRule(Limit source, BaseStep[] subSteps) {
        super(source, subSteps);
        sourceExpr = source;
    }

    /**
     * create a Limit rule
     *
     * @param source the source expression
     * @param s      the solver to use
     */
    public static PolynomialLimitRule create(Limit source, Evaluator s) {
        Expression expr = source.getExpression();

        if (source.containsKind(Kind.DIFFERENTATION)) {
            return null;
        }

        List<BaseStep> subSteps = new ArrayList<BaseStep>();

        expr = expr.deepCopy();
        if (expr.getKind() == Kind.PARENTHESES)
            expr = expr.getChild(0);

        if (expr.getKind() == Kind.SUM) {

            try {
                // The HighestTermOp result is the base that the rounds below take apart: child 0,
                // and the children of the first child of child 1.
                BaseStep step = new HighestTermOp(expr, s);
                expr = step.getResult();
                if (expr == null)
                    return null;
                subSteps.add(step);

                // Each round evaluates child 0 and each child of the first child of child 1. It
                // wraps those steps in nested SimplifyStep objects and continues from their
                // result. At most five rounds run.
                for (int i = 0; i < 5; i++) {
                    BaseStep[] children = new BaseStep[2];
                    BaseStep headStep = s.evaluateChecked(expr.getChild(0));
                    children[0] = new SimplifyStep(expr, new BaseStep[]{headStep});
                    int childCount = expr.getChild(1).getChild(0).childCount();
                    BaseStep[] temp = new BaseStep[childCount];
                    byte counter = 0;
                    for (int j = 0; j < childCount; j++) {
                        temp[j] = s.evaluateChecked(expr.getChild(1).getChild(0).getChild(j));
                        // counter counts the summands that return a CarryDownStep. For example, if
                        // there are three summands and all three carry down, counter reaches 3,
                        // which equals childCount.
                        counter += temp[j] instanceof CarryDownStep ? 1 : 0;
                    }
                    // The highest term and every remaining summand returned a CarryDownStep, so there
                    // is nothing more to simplify.
                    if (counter == childCount && headStep instanceof CarryDownStep)
                        break;
                    children[1] = new SimplifyStep(expr.getChild(1).getChild(0), temp);
                    step = new SimplifyStep(expr, children);
                    expr = step.getResult();
                    subSteps.add(step);
                }


                // ReturnLimitOp wraps the simplified expression back into a limit with the
                // source's variable and limit value, which LimitRule then resolves. If LimitRule
                // returns null, the rule does not apply.
                step = new ReturnLimitOp(source.getVariable(), source.getLimitValue(), expr);
                expr = step.getResult();
                subSteps.add(step);

                step = LimitRule.create((Limit) expr, s);

                if (step == null)
                    return null;
                expr = step.getResult();

                subSteps.add(step);
            } catch (Exception e) {
                // Any exception while building the chain means the rule does not apply.
                return null;
            }
        } else
            return null;

        return new PolynomialLimitRule(source, subSteps.toArray(new BaseStep[subSteps.size()]));
    }

    @Override
    public BaseStep tryApply(SolveContext state) {
        Expression expr = state.getExpression();
        if (expr.getKind() == Kind.LIMITEXPRESSION) {
            return create((Limit) expr, state.getSolver());
        }

        return null;
    }

    @Override
    public StatementText describe() {
        StatementText statementText = new StatementText();
        statementText.appendTranslated("PolynomialLimitOp", false, true);
        return statementText;
    }
}
