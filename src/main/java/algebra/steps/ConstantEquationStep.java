/*
 * Handles a comparison whose two sides are both AbstractLeaf nodes. createFromInput accepts such
 * an equation and records the solve variable. computeSolutionSet evaluates both sides as floats
 * and compares them under the operator, giving a UniversalStatement over that variable that holds
 * for all numbers or for none. computeResult and describe both call computeSolutionSet, so the
 * comparison is redone on each call.
 */
package algebra.steps;

import app.base.StatementText;
import algebra.expr.AbstractLeaf;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.UniversalStatement;
import algebra.expr.Variable;
import app.solver.SolveContext;
import app.solver.SolverException;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

/**
 * A step for an equation whose sides are both constants. The result states
 * whether the comparison holds for all numbers or for none.
 * 
 */
public class ConstantEquationStep extends ExpressionStep implements StepFactory
{

    /**
     * The variable on which the equation initially attempted to be solved.
     */
    private Variable context;

    public ConstantEquationStep()
    {
    }

    private ConstantEquationStep(Equation source, Variable var)
    {
        super(source);
        // Kept only to build the UniversalStatement in computeSolutionSet.
        this.context = var;
    }

    @Override
    public Expression computeResult()
    {
        return computeSolutionSet();
    }

    public ConstantEquationStep createFromInput(SolveContext input)
            throws SolverException
    {
        Expression source = input.getExpression();
        // The equation's two children must both be AbstractLeaf instances; any other shape returns
        // null.
        if (source.getKind() == Expression.Kind.EQUATION
                && source.getChild(0) instanceof AbstractLeaf
                && source.getChild(1) instanceof AbstractLeaf)
        {
            return new ConstantEquationStep((Equation) source,
                    input.getSolveVariable());
        }
        return null;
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
        UniversalStatement sol = computeSolutionSet();
        // The message follows the computed quantifier: a contradiction for NONUMBERS, an identity
        // otherwise.
        if (sol.getQuantifier() == UniversalStatement.Quantifier.NONUMBERS)
        {
            text.appendTranslated("no_solution_contradiction", false, false);
        }
        else
        {
            text.appendTranslated("identity_solution", false, false);
        }
        return text;
    }

    public UniversalStatement computeSolutionSet()
    {
        Equation eq = (Equation) args[0];
        Equation.ComparisonOperator op = eq.getOp();
        // The sides are compared as float values, so EQ is exact float equality. For example, 2 =
        // 3 gives NONUMBERS and 4 >= 4 gives ALLNUMBERS.
        float left = eq.getLeft().floatValue();
        float right = eq.getRight().floatValue();
        UniversalStatement.Quantifier innerState;
        switch (op)
        {
            case EQ:
                innerState = (left == right)
                        ? UniversalStatement.Quantifier.ALLNUMBERS
                        : UniversalStatement.Quantifier.NONUMBERS;
                break;
            case GT:
                innerState = (left > right)
                        ? UniversalStatement.Quantifier.ALLNUMBERS
                        : UniversalStatement.Quantifier.NONUMBERS;
                break;
            case LT:
                innerState = (left < right)
                        ? UniversalStatement.Quantifier.ALLNUMBERS
                        : UniversalStatement.Quantifier.NONUMBERS;
                break;
            case GTE:
                innerState = (left >= right)
                        ? UniversalStatement.Quantifier.ALLNUMBERS
                        : UniversalStatement.Quantifier.NONUMBERS;
                break;
            // Every operator not listed above is evaluated as <=; for example, 5 <= 2 gives
            // NONUMBERS.
            default:
                innerState = (left <= right)
                        ? UniversalStatement.Quantifier.ALLNUMBERS
                        : UniversalStatement.Quantifier.NONUMBERS;
                break;
        }
        // context is set only by the private constructor, so this needs an instance built by
        // createFromInput. The variable is copied so that the result does not share the node.
        return new UniversalStatement((Variable) context.deepCopy(), innerState);
    }

}
