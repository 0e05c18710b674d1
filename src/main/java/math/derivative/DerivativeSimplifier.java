/*
 * Simplifies the expression under a derivative before it is differentiated. The evaluator runs on
 * the inner expression step by step, and the steps are chained with a final ReturnDifference that
 * puts the simplified expression back under a derivative. tryApply accepts only differentiation
 * nodes.
 */
package math.derivative;

import java.util.ArrayList;
import java.util.List;

import algebra.expr.Derivative;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.solver.MathExpressions;
import app.base.StatementText;
import app.rules.expand.ExponentMove;
import app.rules.expand.LogPower;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.CarryDownStep;
import app.steps.ChainedCompositeStep;
import app.steps.StepException;
import app.steps.StepFactory;
import app.steps.SimplifyStep;
import mm.e.fraction.RationalizeDenominator;
import solver.trig.StandardTrigIdentityRule;
import app.rules.expand.FractionalExponentElimination;

public class DerivativeSimplifier extends ChainedCompositeStep implements StepFactory {

    public DerivativeSimplifier(Expression input, BaseStep[] steps) {
        super(input, steps);
    }

    /**
     * Returns null when no step applies, a SimplifyStep when exactly one does, and otherwise the
     * full chain.
     */
    public static BaseStep deriveRepeatedly(Derivative input, Evaluator evaluator) {
        
        Expression last = input.getInner();
        Expression variable = input.resolveVariable();
        List<BaseStep> steps = new ArrayList<BaseStep>();

        // repeatedly simplify the inner expression, at most 50 steps
        int counter = 0;
        // The post-increment check runs the body at most 50 times (counter 0 to 49).
        while (counter++ < 50) {
            try {
                // These static flags are off only during each evaluation, and the finally block
                // turns them back on even when it throws.
                ExponentMove.disabled = true; LogPower.disabled = true;
                BaseStep step;
                try {
                    step = evaluator.evaluateChecked(last);
                } finally {
                    ExponentMove.disabled = false; LogPower.disabled = false;
                }
                if (step == null)
                    break;
                // The loop stops before keeping a carry-down step or one that contains these three
                // rules; the expression reached so far stays as the result.
                if (step instanceof CarryDownStep)
                    break;
                if (MathExpressions.containsInstanceOf(step, FractionalExponentElimination.class))
                    break;
                if (MathExpressions.containsInstanceOf(step, RationalizeDenominator.class))
                    break;
                if (MathExpressions.containsInstanceOf(step, StandardTrigIdentityRule.class))
                    break;
                steps.add(step);
                last = step.getResult();
            } catch (StepException exception) {
                exception.printStackTrace();
                break;
            }
        }

        BaseStep result;
        if (steps.size() == 0) {
            result = null;
        } else if (steps.size() == 1) {
            // With one step, a SimplifyStep built from the original derivative is returned instead
            // of the collected step.
            result = SimplifyStep.create(input, evaluator, true);
        } else {
            steps.add(new ReturnDifference(variable, last));
            result = new DerivativeSimplifier(input, steps.toArray(new BaseStep[0]));
        }
        return result;
    }

    @Override
    public BaseStep tryApply(SolveContext node) {
        Expression ex = node.getExpression();
        if (ex.getKind() != Kind.DIFFERENTATION) return null;
        return deriveRepeatedly((Derivative) ex, node.getSolver());
    }

    @Override
    public StatementText describe() {
        StatementText text = new StatementText();
        text.appendTranslated("Simplify contents of differentation before derivating", false, false);
        return text;
    }
}
