package app.solver;

import algebra.expr.Expression;
import algebra.expr.Variable;
import app.steps.BaseStep;

/**
 * Contains the state that we work with while solving.
 *
 */
public interface SolveContext {
    /**
     * SolverChain calls this to hand each step's result to the next search level as a fresh
     * context.
     */
    public SolveContext withExpression(Expression expression);
    public Expression getExpression();
    public Evaluator getSolver();
    public BaseStep solveFor(Expression target) throws SolverException;

    public Variable getSolveVariable() throws SolverException;
}
