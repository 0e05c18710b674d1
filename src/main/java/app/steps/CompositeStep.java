/*
 * Base for steps that work on an expression's children through sub-steps and then reassemble the
 * expression from their results. computeResult copies the held expression and replaces its
 * children with the non-null sub-step results. It then unwraps a parentheses or a single-factor
 * product. createStrategy exposes the step as a SequenceAction tree.
 */
package app.steps;

import mm.dispatch.ClickAction;
import mm.dispatch.action.SequenceAction;
import algebra.expr.CompositeExpression;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import java.util.ArrayList;
import java.util.List;

public abstract class CompositeStep extends BaseStep {

    protected BaseStep[] subSteps = null;
    protected BaseStep subStep = null;
    protected Expression expression;

    protected CompositeStep() {
        super();
    }

    protected CompositeStep(Expression expression, BaseStep[] subSteps) {
        this.expression = expression;
        this.subSteps = subSteps;
    }

    @Override
    protected Expression computeResult()
            throws StepException {

        /* Rebuild the expression from the sub-step results */
        Expression[] subExpressions = getSubExpressions();
        // The copy is cast to CompositeExpression for setChildren, so the held expression must be
        // composite or the cast fails.
        Expression result = expression.copy();
        ((CompositeExpression)result).setChildren(subExpressions);

        // Parentheses around anything but a sum are dropped, and the outer negative flag is passed
        // to the inner expression through negateIf.
        if (result.getKind() == Kind.PARENTHESES &&
               result.getChild(0).getKind() != Kind.SUM) {
            result = result.getChild(0).negateIf(result.isNegative());
        }

        // A product left with a single child collapses to that child, again keeping the product's
        // negative flag.
        if (result.getKind() == Kind.PRODUCT &&
                result.childCount() == 1) {
            result = result.getChild(0).negateIf(result.isNegative());
        }

        return result;
    }

    public BaseStep getSubStep() {
        return subStep;
    }

    public Expression getExpression() {
        return expression;
    }

    public SequenceAction toTree() {
        return new SequenceAction(this);
    }

    public BaseStep[] getSubSteps() {
        return subSteps;
    }

    /**
     * Null sub-steps and null results are skipped, so the returned array can be shorter than
     * subSteps and later children move to lower positions; a StepException from getResult
     * propagates.
     */
    protected Expression[] getSubExpressions() throws StepException {
        int length = subSteps.length;
        List<Expression> expressions = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            if (subSteps[i] != null) {
                Expression result = subSteps[i].getResult();
                if (result != null) {
                    expressions.add(result);
                }
            }
        }
        return expressions.toArray(new Expression[0]);
    }

    @Override
    public ClickAction createStrategy() {
        return this.toTree();
    }

}
