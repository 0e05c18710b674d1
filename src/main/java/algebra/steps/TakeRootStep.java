package algebra.steps;

import app.base.StatementText;
import algebra.expr.CompositeExpression;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.PlusMinus;
import algebra.expr.Power;
import algebra.expr.Root;
import algebra.expr.Variable;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.solver.SolverException;
import app.steps.BaseStep;
import app.steps.ChainedCompositeStep;
import app.steps.ExpressionStep;
import app.steps.SimplifyStep;
import app.steps.StepException;
import app.steps.StepFactory;
import app.steps.TrigRangeStep;

/**
 * Rewrites the equation <code>x^n = y</code> by taking the n-th root of both
 * sides, with a PlusMinus structure on the right if the exponent is even.
 * 
 */
public class TakeRootStep extends ChainedCompositeStep implements StepFactory
{

    public TakeRootStep()
    {

    }

    private TakeRootStep(Equation source, RootSideRewrite arg,
            SimplifyStep simplify)
    {
        // Children hold the rewrite and then its simplification, in that order.
        super(source, new BaseStep[2]);
        children[0] = arg;
        children[1] = simplify;
    }

    /**
     * Tries to create a step of type TakeRootStep.
     * 
     * @param source An equation that is to be solved for {@code var}.
     * @param var the variable being solved for.
     * @param eval evaluator for potential children.
     * @return null unless the left side of {@code source} is a power and the
     * operator is equals. A negative left side is delegated to
     * {@link FlipSignEquation}. Otherwise the right side must not match
     * {@code var}, and the exponent must be an integer of at least 1 or a
     * constant. An even numeric exponent with a negative right side gives a
     * {@link TrigRangeStep}; anything else gives a step taking the root of
     * both sides.
     */
    public static BaseStep create(Equation source, Variable var, Evaluator eval)
    {
        BaseStep result = null;
        Expression left = source.getLeft(), right = source.getRight();
        if (left.getKind() != Expression.Kind.RAISEDEXPRESSION
                || source.getOp() != Equation.ComparisonOperator.EQ)
        {
            return result;
        }

        // A negated power is handed over to FlipSignEquation instead.
        if (left.isNegative())
        {
            result = FlipSignEquation.createFlipSign(source, var, eval);
        }
        else if (!StepBase.matchesVariable(right, var))
        {
            Expression exponent = left.getChild(1);
            // Integer exponents below 1 are refused. For example, x^2 and x^3 qualify while x^0
            // and x^-2 do not. Constant exponents pass regardless of value.
            if ((exponent.getKind() == Expression.Kind.INTEGER
                    && !(exponent.floatValue() < 1))
                    || exponent.getKind() == Expression.Kind.CONSTANT)
            {
                // An even power cannot equal a negative number, e.g. x^2 = -4, so that case goes
                // to TrigRangeStep. It needs a numeric exponent and a right side that evaluates
                // below zero.
                if (exponent.isNumber() && exponent.intValue() % 2 == 0
                        && right.isNegative() && right.isEvaluable()
                        && right.floatValue() < 0)
                {
                    // number is negative, TrigRangeStep
                    result = new TrigRangeStep(source);
                }
                else
                {
                    RootSideRewrite takeRoot = new RootSideRewrite(source);
                    try
                    {
                        // A null from SimplifyStep.create passes through the cast and becomes the
                        // second child.
                        BaseStep simplify = SimplifyStep
                                .create(takeRoot.getResult(), eval);
                        result = new TakeRootStep(source, takeRoot,
                                (SimplifyStep) simplify);
                    }
                    catch (StepException e)
                    {

                    }
                }
            }
        }

        return result;
    }

    @Override
    public BaseStep tryApply(SolveContext input) throws SolverException
    {
        Expression source = input.getExpression();
        if (source.getKind() != Expression.Kind.EQUATION)
        {
            return null;
        }
        return create((Equation) source, input.getSolveVariable(),
                input.getSolver());
    }

    @Override
    public StatementText describe()
    {
        StatementText text = new StatementText();
        text.appendTranslated("Take the root of both sides of", false, true);
        text.appendExpression(expression);
        text.appendTranslated("to eliminate the exponent on the left side",
                true, false);
        return text;
    }

    /**
     * A sub-step describing the rewrite of <code>x^n = y</code> as
     * <code>root(x^n, n) = root(y, n)</code>, with a PlusMinus around the
     * right side if {@code n} is even.
     * 
     */
    private static class RootSideRewrite extends ExpressionStep
    {

        public RootSideRewrite(Equation source)
        {
            super(source);
        }

        @Override
        protected Expression computeResult()
        {
            Power left = (Power) args[0].getChild(0);
            Expression index = left.getExponent();
            Root rightRoot = new Root(left.deepCopy(), index);
            CompositeExpression right;
            // An even index needs plus-minus because both roots solve the equation. For example,
            // x^2 = 9 gives root(x^2, 2) = ±root(9, 2). The parity is taken from intValue even for
            // a constant index.
            if (index.intValue() % 2 == 0)
            {
                right = new Root(args[0].getChild(1).deepCopy(), index);
                right = new PlusMinus(right);
            }
            else
            {
                right = new Root(args[0].getChild(1).deepCopy(), index);
            }
            // The operator is copied from the source, which create only accepts as EQ.
            return new Equation(rightRoot, right, ((Equation) args[0]).getOp());
        }

        @Override
        public StatementText describe()
        {
            StatementText text = new StatementText();
            text.appendTranslated("Take the root of both sides of", false,
                    true);
            text.appendExpression(args[0]);
            return text;
        }
    }
}
