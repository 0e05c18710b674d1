/*
 * For an equality whose two sides are both powers of quotients, create checks whether each base is
 * the other turned upside down, with the same sign. If so, it builds a composite of two sub-steps.
 * CarryDownStep takes the left side over unchanged, and ReciprocalPowerRewrite turns the right
 * side (a/b)^n into (b/a)^-n, so that both sides share a base. tryApply passes on only equation
 * inputs.
 */
package algebra.steps;

import algebra.solver.ExpressionMatcher;
import app.base.StatementText;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.Power;
import algebra.expr.Quotient;
import mm.dispatch.action.Interruptible;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.CarryDownStep;
import app.steps.CompositeStep;
import app.steps.StepFactory;
import mm.e.fraction.SimplifyQuotient.MoveExponentAcross;

/**
 * This step is focused on changing:
 * 
 * <pre>
 *      (b/a)^-n = (a/b)^n
 * </pre>
 * 
 */
public class ReciprocalPowerStep extends CompositeStep implements Interruptible,
        StepFactory
{

    public ReciprocalPowerStep()
    {

    }

    private ReciprocalPowerStep(Expression source, BaseStep[] subSteps)
    {
        super(source, subSteps);
    }

    public static BaseStep create(Equation source, Evaluator simplify)
    {
        BaseStep step = null;
        // Only equality is handled.
        if (source.getOp() != Equation.ComparisonOperator.EQ)
        {
            return step;
        }
        // The sub-steps receive these copies, not the nodes of the source equation.
        Expression left = source.getLeft().deepCopy();
        Expression right = source.getRight().deepCopy();
        // The two sides must have the same kind and the same sign, so a power on the left implies
        // a power on the right.
        if (right.getKind() != left.getKind()
                || right.isNegative() != left.isNegative())
        {
            return step;
        }
        if (left.getKind() == Expression.Kind.RAISEDEXPRESSION)
        {
            // check bases for equivalence
            if (((Power) left).getBase().getKind() != Expression.Kind.QUOTIENT
                    || ((Power) right).getBase()
                            .getKind() != Expression.Kind.QUOTIENT)
            {
                return step;
            }
            Quotient leftBase = (Quotient) ((Power) left).getBase();
            Quotient rightBase = (Quotient) ((Power) right).getBase();
            // Example: a left side (b/a)^-n and a right side (a/b)^n. The left denominator a
            // matches the right numerator a, the left numerator b matches the right denominator b,
            // and the sign of each base is then compared.
            if (ExpressionMatcher.isEquivalent(leftBase.getDenominator(),
                    rightBase.getNumerator())
                    && ExpressionMatcher.isEquivalent(
                            leftBase.getNumerator(),
                            rightBase.getDenominator())
                    && leftBase.isNegative() == rightBase.isNegative())
            {
                BaseStep[] subSteps = new BaseStep[2];
                // Only the right side is rewritten; the left is carried down as it stands.
                subSteps[0] = new CarryDownStep(left);
                subSteps[1] = new ReciprocalPowerRewrite(right);
                step = new ReciprocalPowerStep(source, subSteps);
            }
        }
        return step;
    }

    @Override
    public BaseStep tryApply(SolveContext input)
    {
        Expression source = input.getExpression();
        if (source.getKind() != Expression.Kind.EQUATION)
        {
            return null;
        }
        return create((Equation) source, input.getSolver());
    }

    @Override
    public StatementText describe()
    {
        StatementText text = new StatementText();
        text.appendText("a/b = (b/a)^-1");
        return text;
    }

    /**
     * This step rewrites (a/b)^n as (b/a)^-n.
     * 
     */
    public static class ReciprocalPowerRewrite extends MoveExponentAcross
    {

        public ReciprocalPowerRewrite(Expression arg)
        {
            super(arg);
        }

        /**
         * The numerator and denominator are swapped, keeping the quotient's sign, and a copy of
         * the exponent is negated while the power's outer sign is kept. For example, (a/b)^n
         * becomes (b/a)^-n.
         */
        @Override
        public Expression computeResult()
        {
            // flip the base and negate the exponent
            Quotient leftBase = (Quotient) ((Power) args[0]).getBase();
            Quotient flop = (Quotient) new Quotient(leftBase.getChild(1),
                    leftBase.getChild(0)).setNegative(leftBase.isNegative());
            Power result = (Power) new Power(flop,
                    ((Power) args[0]).getExponent().deepCopy().negate())
                            .setNegative(args[0].isNegative());
            // The new base is stored in unwrapped form.
            result.setChild(0, result.getBase().unwrap());
            return result;
        }

    }
}
