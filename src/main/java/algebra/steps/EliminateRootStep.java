/*
 * For an equation whose left side is a root, create looks for an integer root index. It takes it
 * from the first side that supplies one: the side's own root index, or the last integer-indexed
 * root inside a product. It then chains two children: a PowerRaiseStep that raises both sides to
 * that index, and a SimplifyStep over the raised sides. The left side is simplified by
 * RootCombine, or by the evaluator if RootCombine gives nothing; the right side always goes
 * through the evaluator. Null results cover the case where EliminateRoots applies, the case where
 * no index is found, and any StepException.
 */
package algebra.steps;

import app.base.StatementText;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Root;
import algebra.expr.Variable;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.solver.SolverException;
import app.steps.BaseStep;
import app.steps.ChainedCompositeStep;
import app.steps.SimplifyStep;
import app.steps.StepException;
import app.steps.StepFactory;
import app.rules.expand.RootCombine;

/**
 * Raises both sides of an equation with a root on its left side to the power
 * of a root index found on either side, then simplifies both sides. Does not
 * apply if {@link EliminateRoots} does.
 */
public class EliminateRootStep extends ChainedCompositeStep implements StepFactory
{

    public EliminateRootStep()
    {

    }

    private EliminateRootStep(Equation source, PowerRaiseStep raiseStep,
            SimplifyStep eval)
    {
        super(source, new BaseStep[2]);
        children[0] = raiseStep;
        children[1] = eval;
    }

    public static EliminateRootStep create(Equation source, Variable var,
            Evaluator eval)
    {
        // The left side must itself be a root, even though the index may later come from the right
        // side.
        if (source.getChild(0).getKind() != Expression.Kind.ROOT)
        {
            return null;
        }
        else if (EliminateRoots.create(source, var, eval) != null)
        {
            // Gives way whenever EliminateRoots builds a step for the same equation.
            return null;
        }
        // Tries the left side and then the right; the first side that yields an index decides the
        // step.
        for (int i = 0; i < 2; i++)
        {
            Expression side = source.getChild(i);
            int index;
            if (side.getKind() == Expression.Kind.ROOT
                    && ((Root) side)
                            .getIndex().getKind() == Expression.Kind.INTEGER)
            {
                // A root whose index is the integer 3 gives index 3.
                index = ((Root) side).getIndex().intValue();
            }
            else
            {
                // Zero marks that no index has been found yet.
                index = 0;
                if (side.getKind() == Expression.Kind.PRODUCT)
                {
                    // the last integer root index in the product wins
                    for (Expression term : ((Product) side).getChildren())
                    {
                        // For a product such as sqrt(x)*cbrt(y), where the indexes are the
                        // integers 2 and 3, the loop ends with 3.
                        index = (term.getKind() == Expression.Kind.ROOT
                                && ((Root) term).getIndex()
                                        .getKind() == Expression.Kind.INTEGER)
                                                ? ((Root) term).getIndex().intValue()
                                                : index;
                    }
                }
                if (index == 0)
                {
                    // A side with no integer root index is skipped.
                    continue;
                }
            }

            PowerRaiseStep raiseStep = new PowerRaiseStep(source, index);
            try
            {
                Equation raised = (Equation) raiseStep.getResult();
                BaseStep[] sideSteps = new BaseStep[2];
                // RootCombine is tried on the raised left side, which is treated as a Power here.
                sideSteps[0] = RootCombine.create((Power) raised.getLeft());
                if (sideSteps[0] == null)
                {
                    sideSteps[0] = eval.evaluateChecked(raised.getLeft());
                }
                sideSteps[1] = eval.evaluateChecked(raised.getRight());
                BaseStep simplifyEquation = new SimplifyStep(raised,
                        sideSteps);
                return new EliminateRootStep(source, raiseStep,
                        (SimplifyStep) simplifyEquation);
            }
            catch (StepException e)
            {
                // A StepException ends the search with null; the other side is not tried.
                return null;
            }
        }
        // Neither side gave an integer root index.
        return null;
    }

    public EliminateRootStep createFromInput(SolveContext input)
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
        text.appendTranslated("Eliminate the root in", false, true);
        text.appendExpression(expression);
        return text;
    }
}
