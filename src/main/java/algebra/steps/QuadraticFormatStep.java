/*
 * Recognizes degree-two equations that must be rearranged before the quadratic formula can apply.
 * create first requires no plus-minus, no quotient among the checked terms, at least three terms
 * across both sides, a term of degree one, and a right side that is not the leaf 0. It then
 * records steps in order: SwapSides if the right side has the higher degree, SubtractFromBothSides
 * to move the right side over, and SimplifyStep repeatedly until none applies. The chain is kept
 * only if QuadraticFormulaStep.create accepts the final equation; otherwise the result is null.
 */
package algebra.steps;

import algebra.solver.MathExpressions;
import app.base.Logger;
import app.base.StatementText;
import algebra.expr.AbstractLeaf;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.Variable;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.solver.SolverException;
import app.steps.BaseStep;
import app.steps.ChainedCompositeStep;
import app.steps.SimplifyStep;
import app.steps.StepException;
import app.steps.StepFactory;
import java.util.ArrayList;
import java.util.List;

/**
 * Moves the terms of a quadratic equation to the left side so that the
 * quadratic formula can be applied to it.
 * 
 */
public class QuadraticFormatStep extends ChainedCompositeStep implements StepFactory
{

    public QuadraticFormatStep()
    {
    }

    private QuadraticFormatStep(Expression source,
            BaseStep[] subSteps)
    {
        super(source, subSteps);
    }

    public static QuadraticFormatStep create(Equation input,
            Variable var, Evaluator simple)
    {
        QuadraticFormatStep step = null;
        // Only degree 2 passes; every other degree returns null.
        int degree = MathExpressions.polynomialDegree(input);
        if (degree == 2)
        {
            if (!input.containsKind(Expression.Kind.PLUSMINUS))
            {
                // Set when some term has degree degree / 2, which is 1 for a quadratic.
                boolean linearFound = false;
                int termCount = 0;
                for (int i = 0; i < 2; i++)
                {
                    if (input.getChild(i).getKind() == Expression.Kind.SUM)
                    {
                        int children = input.getChild(i).childCount();
                        int childDegree;
                        // All children of a sum are counted before the scan, so ending the scan
                        // early does not change termCount.
                        termCount += children;
                        for (int j = 0; j < children; j++)
                        {
                            if (input.getChild(i).getChild(j)
                                    .getKind() == Expression.Kind.QUOTIENT)
                            {
                                // no support for split fractions
                                return null;
                            }
                            childDegree = MathExpressions
                                    .polynomialDegree(input.getChild(i)
                                            .getChild(j));
                            // Once a linear term is found, break ends the scan of this sum.
                            if (childDegree == degree / 2)
                            {
                                linearFound = true;
                                break;
                            }
                        }
                    }
                    else
                    {
                        // A side that is not a sum counts as one term.
                        termCount++;
                        if (input.getChild(i)
                                .getKind() == Expression.Kind.QUOTIENT)
                        {
                            // no support for split fractions
                            return null;
                        }
                        int childDegree = MathExpressions
                                .polynomialDegree(input.getChild(i));
                        if (childDegree == degree / 2)
                        {
                            linearFound = true;
                        }
                    }
                }
                // For example, x^2 + 2x = 3 has 2 + 1 = 3 terms and the linear term 2x, so it
                // proceeds; x^2 = 4 has only 2 terms and returns null.
                if (termCount >= 3 && linearFound)
                {

                    // make sure 0 isn't on the right
                    Expression right = input.getRight();
                    // An equation that already has the leaf 0 on the right is left to other steps.
                    if (right instanceof AbstractLeaf && right.intValue() == 0)
                    {
                        return null;
                    }
                    // current always holds the equation after the last recorded step.
                    Expression current = input;
                    try
                    {
                        List<BaseStep> steps = new ArrayList<BaseStep>();
                        // For example, 3 = x^2 + 2x is swapped so that the quadratic side ends up
                        // on the left.
                        if (MathExpressions.polynomialDegree(input.getLeft()) < MathExpressions
                                .polynomialDegree(input.getRight()))
                        {
                            BaseStep t = new SwapSides(input);
                            steps.add(t);
                            current = t.getResult();
                        }
                        // Subtracts the current right side from both sides.
                        BaseStep sfb = new SubtractFromBothSides(
                                (Equation) current, current.getChild(1), 1);
                        if (sfb == null)
                        {
                            return null;
                        }
                        // keep simplifying until no further step applies
                        boolean cont;
                        // Each pass records the pending step and moves current to its result. It
                        // then asks SimplifyStep.create for another step, and stops when that
                        // returns null. The subtraction is the first step recorded.
                        do
                        {
                            cont = false;
                            steps.add(sfb);
                            current = sfb.getResult();
                            BaseStep s = SimplifyStep.create(current, simple);
                            if (s != null)
                            {
                                cont = true;
                                sfb = s;
                            }
                        } while (cont);
                        // QuadraticFormulaStep receives a copy, so its check cannot change the
                        // last step's result.
                        Equation copy = (Equation) current.deepCopy();
                        BaseStep qf = QuadraticFormulaStep
                                .create(copy, var, simple);
                        if (qf == null)
                        {
                            // Logs a warning when the rearranged equation is still not accepted by
                            // QuadraticFormulaStep.
                            Logger.logWarn("CollQuad " + input.toString());
                            return null;
                        }
                        // The step is built around the original input, even when the chain starts
                        // with a swap.
                        return new QuadraticFormatStep(input,
                                steps.toArray(new BaseStep[0]));
                    }
                    catch (StepException e)
                    {

                    }
                }
            }
        }
        // Still null here on every failure path, including a StepException thrown inside the
        // chain.
        return step;
    }

    public QuadraticFormatStep createFromInput(SolveContext input)
            throws SolverException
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
    public BaseStep tryApply(SolveContext input) throws SolverException
    {
        return createFromInput(input);
    }

    @Override
    public StatementText describe()
    {
        StatementText text = new StatementText();
        text.appendTranslated("Move terms around in", false, true);
        text.appendExpression(expression);
        text.appendTranslated("to fit quadratic equation format", true, false);
        return text;
    }
}
