/*
 * Handles derivatives whose order is not 1 by letting the solver simplify the derivative. It then
 * appends a ReturnDifference step that carries the simplified result with the order lowered by
 * one. The composite step wraps the solver's steps followed by that final step.
 */
package math.derivative;

import app.solver.Evaluator;
import app.solver.SolveContext;
import app.base.StatementText;
import algebra.expr.Derivative;
import algebra.expr.Expression;
import app.steps.BaseStep;
import app.steps.ChainedCompositeStep;
import app.steps.StepFactory;

import java.util.ArrayList;

public class DerivativeFinder extends ChainedCompositeStep implements StepFactory {
    /**
     * Shared static flag set only around simplifyTrace, so any create reached during that trace
     * returns null instead of starting another nested trace.
     */
    public static boolean inProgress = false;

    private DerivativeFinder(final Derivative expression, final BaseStep[] steps) {
        super(expression, steps);
    }

    public static BaseStep create(final Derivative deriv, final Evaluator solver) {
        DerivativeFinder ret = null;

        if (!inProgress && deriv.getOrder2() != 1) {
            int order = deriv.getOrder2();
            inProgress = true;
            // trace[0] holds the simplified expression and trace[1] the list of steps; a null
            // trace leaves ret null.
            final Object[] trace = solver.simplifyTrace(deriv, Evaluator.maxSteps);
            inProgress = false;

            if (trace != null) {
                // The pre-decrement passes the lowered order, so a third-order derivative hands
                // order 2 to ReturnDifference.
                final BaseStep last = new ReturnDifference(deriv.resolveVariable(), (Expression) trace[0], --order);
                ((ArrayList<BaseStep>) trace[1]).add(last);
                ret = new DerivativeFinder(deriv, ((ArrayList<BaseStep>) trace[1]).toArray(new BaseStep[0]));
            }
        }

        return ret;
    }

    @Override
    public BaseStep tryApply(final SolveContext context) {
        final Expression e = context.getExpression();
        if (e.getKind() != Expression.Kind.DIFFERENTATION) {
            return null;
        }
        return create((Derivative) e, context.getSolver());
    }

    @Override
    public StatementText describe() {
        final StatementText ret = new StatementText();
        ret.appendTranslated("Find the derivative of", false, true);
        ret.appendExpression(((Derivative) this.expressions[0]).getInner());
        return ret;
    }
}
