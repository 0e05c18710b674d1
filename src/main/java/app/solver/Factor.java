/*
 * Produces factoring steps for an expression. init creates an Evaluator in mode 2, then runs a
 * SolverChain over the factor rules on a FactorContext wrapping initialExpr, and stores the
 * returned steps. FactorContext gives every factory the same solver and refuses solve-for
 * requests, so rules that need a variable throw SolverException and the chain tries the next rule.
 * hasSpecialStep reports whether the steps contain SpecialTerm steps, with a one-shot true on its
 * first call.
 */
package app.solver;

import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Variable;
import algebra.solver.MathExpressions;
import app.base.StatementText;
import app.base.WorkViewFragment;
import app.factor.rules.DifferenceOfSquares;
import app.factor.rules.FactorOutCommon;
import app.factor.rules.FactorSumOfCubes;
import app.factor.rules.QuadraticFactor;
import app.steps.BaseStep;
import app.steps.DelegatingStepFactory;
import app.steps.FactorStep;
import app.steps.StepException;
import app.steps.StepFactory;
import ui.expression.ExpressionScreenBase;

public class Factor extends ExpressionScreenBase {
    /**
     * SolverChain tries these factories in array order at each search level, so earlier rules win
     * when several apply.
     */
    private static final StepFactory[] solveMethods = new StepFactory[] {
        new FactorOutCommon(),
        new FactorSumOfCubes(),
        new DifferenceOfSquares(),
        new QuadraticFactor(),
        new FactorStep(),
        new DelegatingStepFactory()
    };

    /**
     * Shared by every FactorContext through getSolver; it is set in init, so contexts used before
     * init see null.
     */
    private transient Evaluator solver;

    /**
     * One-shot: hasSpecialStep reports true on its first call with steps present, then clears it.
     */
    private boolean checkSpecialSteps = true;

    public Factor(Expression expression, WorkViewFragment display) {
        super(expression, display);
    }

    @Override
    public StatementText describe() {
        StatementText s = new StatementText();
        String title = getTitle();
        if (!title.isEmpty()) {
            s.appendText(title);
        } else {
            s.appendTranslated("Factor", false, true);
            s.appendExpression(initialExpr);
        }
        return s;
    }

    /**
     * True when super agrees and a step is or contains a SpecialTerm. It returns false early when
     * root and the last step's result are the same limit, derivative or integral kind. The first
     * call with steps present is forced true once.
     */
    @Override
    public boolean hasSpecialStep() {
        boolean hasSpecial = false;
        if (super.hasSpecialStep()) {
            for (BaseStep i : steps) {
                if (i instanceof SpecialTerm || MathExpressions.containsInstanceOf(i, SpecialTerm.class)) {
                    hasSpecial = true;
                    break;
                }
            }
        }
        if (steps.size() > 0) {
            try {
                Expression s = steps.get(steps.size() - 1).getResult();
                if ((root.getKind() != Kind.LIMITEXPRESSION && root.getKind() != Kind.DIFFERENTATION && root.getKind() != Kind.INTEGRAL) || root.getKind() != s.getKind()) {

                } else return false;
            } catch (StepException e) {

            }
        }

        if (checkSpecialSteps && steps != null && steps.size() > 0) {
            checkSpecialSteps = false;
            hasSpecial = true;
        }
        return hasSpecial;
    }


    @Override
    public void init() {
        super.init();
        solver = new Evaluator();
        solver.setMode(2);
        SolverChain chain = new SolverChain(solveMethods);
        steps = chain.solve(new FactorContext(initialExpr));
    }

    class FactorContext implements SolveContext {
        private final Expression expression;

        public FactorContext(Expression expression) {
            this.expression = expression;
        }

        @Override
        public SolveContext withExpression(Expression expression) {
            // Each step gets a fresh context holding its result but the same shared solver.
            return new FactorContext(expression);
        }

        @Override
        public Expression getExpression() {
            return expression;
        }

        @Override
        public Evaluator getSolver() {
            return solver;
        }

        @Override
        public BaseStep solveFor(Expression target) throws SolverException {
            // factor doesn't support solve for
            throw new SolverException("Can't use solver when factoring");
        }

        @Override
        public Variable getSolveVariable() throws SolverException {
            throw new SolverException("No solve variable when factoring");
        }
    }

}
