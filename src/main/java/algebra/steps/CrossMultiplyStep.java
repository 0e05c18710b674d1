package algebra.steps;

import app.base.StatementText;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.Variable;
import app.solver.SolveContext;
import app.solver.SolverException;
import app.steps.BaseStep;
import app.steps.CompositeStep;
import app.steps.StepException;
import app.steps.StepFactory;
import app.algebra.rules.Combine;

/**
 * Cross multiplies an equation or inequality whose sides are both quotients.
 * 
 */
public class CrossMultiplyStep extends CompositeStep implements StepFactory
{

    /**
     * Whether the inequality is flipped in the result. Set while building the
     * result; unused if the expression's operator is equality.
     */
    private boolean flipInequality;

    public CrossMultiplyStep()
    {
    }

    private CrossMultiplyStep(Equation source, Combine leftCross,
            Combine rightCross)
    {
        // Exactly two sub-steps, the left and right cross products, in that order.
        super(source, new BaseStep[2]);
        subSteps[0] = leftCross;
        subSteps[1] = rightCross;
    }

    /**
     * Creates a new CrossMultiplyStep to describe the given {@code source}
     * equation, if both sides of the equation are quotients and either the
     * operator is equality or neither denominator strictly matches
     * {@code var}.
     * 
     * @param source the equation to check
     * @param var the variable on which the equation is being solved
     * @return a cross multiplication step describing this operation, or null if
     * one cannot be generated.
     */
    public static CrossMultiplyStep create(Equation source, Variable var)
    {
        CrossMultiplyStep step = null;
        Expression left = source.getLeft(), right = source.getRight();
        if (left.getKind() == Expression.Kind.QUOTIENT
                && right.getKind() == Expression.Kind.QUOTIENT)
        {
            // For an inequality, a denominator that is the solve variable itself is refused. Its
            // sign is unknown, so it cannot be decided whether the inequality flips.
            if (source.getOp() == Equation.ComparisonOperator.EQ
                    || (!StepBase.matchesStrictly(right.getChild(1), var)
                            && !StepBase.matchesStrictly(left.getChild(1), var)))
            {

                // a/b ? c/d becomes a*d ? b*c. The left product pairs the left numerator with the
                // right denominator, and the right product pairs the left denominator with the
                // right numerator.
                Combine cross1 = new Combine(left.getChild(0),
                        right.getChild(1));
                Combine cross2 = new Combine(left.getChild(1),
                        right.getChild(0));
                step = new CrossMultiplyStep(source, cross1, cross2);
            }
        }
        return step;
    }

    @Override
    public Expression computeResult()
    {
        return buildCrossMultiplied();
    }

    public CrossMultiplyStep createFromInput(SolveContext input)
            throws SolverException
    {
        Expression source = input.getExpression();
        if (source.getKind() != Expression.Kind.EQUATION)
        {
            return null;
        }
        return create((Equation) source, input.getSolveVariable());
    }

    @Override
    public BaseStep tryApply(SolveContext input) throws SolverException
    {
        return createFromInput(input);
    }

    @Override
    public StatementText describe()
    {
        StatementText text = new StatementText();
        text.appendTranslated("Cross multiply", false, true);
        text.appendExpression(expression);
        // flipInequality is only set by buildCrossMultiplied, so it stays false until the result
        // has been computed.
        if (((Equation) expression).getOp() != Equation.ComparisonOperator.EQ)
        {
            if (flipInequality)
            {
                text.appendTranslated("and flip the inequality", true, false);
            }
        }
        return text;
    }

    /**
     * Builds the result equation of this step.
     * 
     * @return the result of this step
     */
    public Equation buildCrossMultiplied()
    {
        try
        {
            Expression left = subSteps[0].getResult();
            Expression right = subSteps[1].getResult();
            Equation result = new Equation(left, right,
                    ((Equation) expression).getOp());
            // an odd number of negatives among the left side and the denominators
            // flips the inequality; the right side's sign only moves onto the new
            // right side
            flipInequality = expression.getChild(0).unwrap().isNegative()
                    ^ expression.getChild(0).getChild(1).unwrap().isNegative()
                    ^ expression.getChild(1).getChild(1).unwrap().isNegative();
            // True when exactly one side carries a sign. That sign is moved onto the new right
            // side.
            boolean negation = expression.getChild(0).isNegative()
                    ^ expression.getChild(1).isNegative();
            // The flip is applied to the operator. For EQ it makes no difference to the
            // comparison.
            if (flipInequality)
            {
                result.invert();
            }
            right.negateIf(negation);
            return result;
        }
        catch (StepException e)
        {
            // A StepException from a sub-step is rethrown unchecked because computeResult declares
            // no checked exception.
            throw new RuntimeException(e);
        }
    }

}
