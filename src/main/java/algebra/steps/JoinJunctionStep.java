package algebra.steps;

import app.base.StatementText;
import algebra.expr.Conjunction;
import algebra.expr.Disjunction;
import algebra.expr.Equation;
import algebra.expr.Expression;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

/**
 * Combines a conjunction of an equation and a disjunction into one
 * disjunction containing two conjunctions. Distributes AND across OR.
 * 
 */
public class JoinJunctionStep extends ExpressionStep implements StepFactory
{

    public JoinJunctionStep()
    {

    }

    /**
     * Denotes a {@link Disjunction} describing the distribution of ANDs across
     * the conjunction described by {@code source}.
     * 
     * @param source a conjunction
     */
    public JoinJunctionStep(Expression source)
    {
        super(source);
    }

    public static JoinJunctionStep create(Expression source)
    {
        if (source instanceof Conjunction)
        {
            // Splitting is probed on a copy. The step is only made when the conjunction joins an
            // equation with a disjunction.
            if (splitJunction(source.deepCopy().unwrap()) != null)
            {
                return new JoinJunctionStep(source);
            }
        }
        return null;
    }

    /**
     * Returns the {@code source} expression as a disjunction containing two
     * conjunctions.
     * 
     * @param source a conjunction.
     * @return a disjunction describing the conjunction as the product of
     * distributing AND across OR, or null if {@code source} does not join an
     * equation with a disjunction.
     */
    private static Disjunction splitJunction(Expression source)
    {
        // The equation may be either child. For example, x=1 AND (y=2 OR y=3) becomes (x=1 AND
        // y=2) OR (x=1 AND y=3).
        Equation eq1;
        Disjunction dis;
        if (source.getChild(0).getKind() == Expression.Kind.EQUATION
                && source.getChild(1).getKind() == Expression.Kind.DISJUNCTION)
        {
            eq1 = (Equation) source.getChild(0);
            dis = (Disjunction) source.getChild(1);
        }
        else if (source.getChild(1).getKind() == Expression.Kind.EQUATION
                && source.getChild(0).getKind() == Expression.Kind.DISJUNCTION)
        {
            eq1 = (Equation) source.getChild(1);
            dis = (Disjunction) source.getChild(0);
        }
        else
        {
            return null;
        }
        // Each conjunction gets its own copy of the equation so the two branches share no equation
        // node. The disjunction's children are used as they are.
        Conjunction c1 = new Conjunction(eq1.deepCopy(), dis.getChild(0));
        Conjunction c2 = new Conjunction(eq1.deepCopy(), dis.getChild(1));
        return new Disjunction(c1, c2);
    }

    @Override
    protected Expression computeResult()
    {
        Expression arg = args[0].deepCopy();
        return splitJunction(arg);
    }

    @Override
    public BaseStep tryApply(SolveContext input)
    {
        return create(input.getExpression());
    }

    @Override
    public StatementText describe()
    {
        StatementText text = new StatementText();
        text.appendText("Join junction");
        return text;
    }

}
