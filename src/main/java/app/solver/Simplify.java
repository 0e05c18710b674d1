/*
 * Simplifies an expression by running a SolverChain over a delegating factory and
 * ReplaceEquationStep. init creates a fresh Evaluator and runs the chain on a SimplifyContext
 * around initialExpr, storing the steps in order. SimplifyContext exposes that evaluator and
 * refuses solve-for requests. EquationStep extends this class and reuses solverState and init.
 */
package app.solver;

import algebra.expr.Expression;
import algebra.expr.Variable;
import app.base.StatementText;
import app.base.WorkViewFragment;
import app.steps.BaseStep;
import app.steps.DelegatingStepFactory;
import app.steps.ReplaceEquationStep;
import app.steps.StepFactory;
import ui.expression.ExpressionScreenBase;

public class Simplify extends ExpressionScreenBase {
    private static final StepFactory[] defaultSolvers = new StepFactory[] {
        new DelegatingStepFactory(),
        new ReplaceEquationStep(),
    };

    /**
     * Evaluator returned by SimplifyContext.getSolver; init replaces it on each run.
     */
    protected transient Evaluator solverState;

    public Simplify(Expression expression, WorkViewFragment display) {
        super(expression, display);
    }

    @Override
    public StatementText describe() {
        StatementText s = new StatementText();
        s.appendTranslated("Simplify", false, true);
        s.appendExpression(initialExpr);
        return s;
    }

    @Override
    public void init() {
        super.init();
        solverState = new Evaluator();
        SolverChain chain = new SolverChain(defaultSolvers);
        steps = chain.solve(new SimplifyContext(initialExpr));
    }
    
    class SimplifyContext implements SolveContext {
        private final Expression expression;

        public SimplifyContext(Expression expression) {
            this.expression = expression;
        }

        @Override
        public SolveContext withExpression(Expression expression) {
            return new SimplifyContext(expression);
        }

        @Override
        public Expression getExpression() {
            return expression;
        }

        @Override
        public Evaluator getSolver() {
            return solverState;
        }

        /**
         * Simplifying has no target variable; SolverChain catches this and moves on to the next
         * factory.
         */
        @Override
        public BaseStep solveFor(Expression target) throws SolverException {
            throw new SolverException("Can't use solver on simplify");
        }

        @Override
        public Variable getSolveVariable() throws SolverException {
            throw new SolverException("No solve variable on simplify");
        }
    }
}
