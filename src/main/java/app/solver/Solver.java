/*
 * Solves an equation or inequality shown on a screen by running an ordered chain of step factories
 * over it. init builds a SolverContext for the initial expression and stores the steps SolverChain
 * returns. solve does the same for any expression and keeps the resulting lists in two parallel
 * lists used as a cache. Rules reach a fresh Evaluator, the solve variable and recursive solving
 * through SolverContext, whose solveFor goes back through the cached solve. end checks equation or
 * disjunction results through an EquationStep before finishing.
 */
package app.solver;

import java.util.ArrayList;
import java.util.List;

import app.base.StatementText;
import app.base.WorkViewFragment;
import algebra.expr.Expression;
import algebra.expr.Variable;
import app.steps.BaseStep;
import algebra.steps.CombineInequalities;
import app.steps.ChainedCompositeStep;
import app.steps.RangeStep;
import app.steps.StepException;
import app.steps.ReplaceEquationStep;
import app.steps.SimplifyStep;
import app.steps.SolveJunctionStep;
import app.steps.StepFactory;
import algebra.steps.AbsoluteValueStep;
import algebra.steps.ClearDenominator;
import algebra.steps.CollectFractionPowersStep;
import algebra.steps.ConstantEquationStep;
import algebra.steps.CrossMultiplyStep;
import algebra.steps.EliminateRootStep;
import algebra.steps.EliminateRoots;
import algebra.steps.EvenPowerInequality;
import algebra.steps.EvenPowerRoot;
import mm.steps.equation.FallbackSolveStep;
import algebra.steps.FlipSignEquation;
import algebra.steps.FractionClearing;
import algebra.steps.FractionSignInequality;
import algebra.steps.JoinJunctionStep;
import algebra.steps.MoveFactorsStep;
import algebra.steps.MoveTermStep;
import algebra.steps.PolynomialFactorization;
import algebra.steps.PowerQuotientCollector;
import algebra.steps.ProductInequalityFactor;
import algebra.steps.QuadraticFormatStep;
import algebra.steps.QuadraticFormulaStep;
import algebra.steps.QuadraticSquareFactor;
import algebra.steps.ReciprocalPowerStep;
import algebra.steps.RemoveParenthesesStep;
import algebra.steps.StepBase;
import algebra.steps.SwapSides;
import algebra.steps.TakeRootStep;
import algebra.steps.ZeroFactorPrinciple;
import app.logarithm.LogEquationOp;
import app.logarithm.LogEquivalenceOp;
import solver.trig.TrigEquationSolver;
import solver.trig.TrigSubstitutionRule;
import ui.expression.ExpressionScreenBase;

public class Solver extends ExpressionScreenBase {
    /**
     * Shared by every Solver and handed to each SolverChain in this order, with FallbackSolveStep
     * last; the same factory instances are reused across all solves.
     */
    private static final StepFactory[] RULES = {
            new ReciprocalPowerStep(),
            new CrossMultiplyStep(),
            new SwapSides(),
            new QuadraticFormatStep(),
            new FractionClearing(),
            new EvenPowerInequality(),
            new PolynomialFactorization(),
            new ProductInequalityFactor(),
            new QuadraticSquareFactor(),
            new TrigEquationSolver(),
            new TrigSubstitutionRule(),
            new QuadraticFormulaStep(),
            new CollectFractionPowersStep(),
            new LogEquivalenceOp(),
            new LogEquationOp(),
            new EliminateRoots(),
            new MoveTermStep(),
            new ClearDenominator(),
            new MoveFactorsStep(),
            new FlipSignEquation(),
            new AbsoluteValueStep(),
            new TakeRootStep(),
            new EliminateRootStep(),
            new ZeroFactorPrinciple(),
            new EvenPowerRoot(),
            new SolveJunctionStep(),
            new SimplifyStep(),
            new ReplaceEquationStep(),
            new RangeStep(),
            new CombineInequalities(),
            new JoinJunctionStep(),
            new ConstantEquationStep(),
            new FractionSignInequality(),
            new PowerQuotientCollector(),
            new RemoveParenthesesStep(),
            new FallbackSolveStep()
    };
    /**
     * Parallel lists: the step list at index i of solutionsCache belongs to the expression at
     * index i here, found with contains and indexOf, so matching depends on the expressions'
     * equals.
     */
    private final List<Expression> seenExpressions = new ArrayList<>();
    private final List<List<BaseStep>> solutionsCache = new ArrayList<>();
    /**
     * The variable being solved for, exposed to rules through getSolveVariable and used when each
     * context sets the suspend check.
     */
    private final Variable options;

    public Solver(Expression initialExpr, WorkViewFragment display, Variable options) {
        super(initialExpr, display);
        this.options = options;
    }

    public BaseStep solve(SolveContext context){
        List<BaseStep> solutions;
        // A cached empty list is reused too, so an expression that failed once returns null again
        // without rerunning the chain.
        if(seenExpressions.contains(context.getExpression())){
            solutions = solutionsCache.get(seenExpressions.indexOf(context.getExpression()));
        }
        else{
            SolverChain solverChain = new SolverChain(RULES);
            SolveContext context2 = context;

            solutions = solverChain.solve(context2);

            // Cached only after solving returns, so a recursive solveFor on the same expression
            // while it is being solved does not find it yet.
            seenExpressions.add(context.getExpression());
            solutionsCache.add(solutions);
        }
        // Wraps the steps in a composite whose description is the translated "Solve equation"
        // followed by the expression.
        return solutions.isEmpty() ? null :
                new ChainedCompositeStep(context.getExpression(), solutions.toArray(new BaseStep[]{})){
            @Override
            public StatementText describe(){
                StatementText f = new StatementText();
                f.appendTranslated("Solve equation", false, true);
                f.appendExpression(expression);
                return f;
            }
        };
    }

    @Override
    public StatementText describe(){
        StatementText f = new StatementText();
        f.appendTranslated("Solve", false, true);
        f.appendExpression(initialExpr);
        return f;
    }

    @Override
    public void init(){
        super.init();
        // Each init uses a new context and thus a new Evaluator; creating it also resets
        // StepBase's suspend check for the initial expression.
        SolverChain solverChain = new SolverChain(RULES);
        SolveContext context = new SolverContext(initialExpr);
        steps = solverChain.solve(context);
    }

    /**
     * Runs the chain on the initial expression once and records its steps as the first cache
     * entry, so configureRules().get(0) is the step list. True when any step was found.
     */
    public boolean isSolvable(){
        if(!started){
            init();
            // Inserted at index 0 of both lists so they stay aligned and solve reuses the initial
            // expression's steps.
            seenExpressions.add(0, initialExpr);
            solutionsCache.add(0, steps);
        }
        return !steps.isEmpty();
    }

    /**
     * The result of the last step, e.g. x = 2 or a disjunction of such equations.
     */
    public Expression getSolution() throws StepException {
        return getResult();
    }

    @Override
    public void end() {
        if (!initialExpr.containsCalculus() &&
                (currentExpr.getKind() == Expression.Kind.EQUATION || currentExpr.getKind() == Expression.Kind.DISJUNCTION)) {
            // Only non-calculus inputs whose current result is an equation or disjunction are
            // checked; every path ends in finish.
            EquationStep equationStep = EquationStep.create(initialExpr, currentExpr, display);
            if (equationStep != null && !equationStep.isSolved()) {
                // setParent runs the check, which reports back through this solver's finish.
                equationStep.setParent(this);
                finish();
            }
            else {
                finish();
            }
        }
        else {
            finish();
        }
    }

    public List<List<BaseStep>> configureRules(){
        return solutionsCache;
    }

    /**
     * Context handed to the rules; as an inner class it reads the outer Solver's options and calls
     * back into its solve.
     */
    class SolverContext implements SolveContext {
        private final Expression expression;
        private final Evaluator evaluator;

        public SolverContext(Expression expression) {
            this.evaluator = new Evaluator();
            this.expression = expression;
            // StepBase's suspend check is static, so each new context overwrites it with whether
            // its own expression contains the solve variable.
            StepBase.setSuspendCheck(StepBase.containsVariable(expression, options));
        }

        @Override
        public SolveContext withExpression(Expression expression) {
            // Returns a fresh context, with a new Evaluator, rather than changing this one.
            return new SolverContext(expression);
        }

        @Override
        public Expression getExpression() {
            return expression;
        }

        @Override
        public Evaluator getSolver() {
            return evaluator;
        }

        @Override
        public BaseStep solveFor(Expression expression){
            // Recursive solving goes through the outer solve, so repeated subexpressions hit the
            // cache.
            return Solver.this.solve(new SolverContext(expression));
        }

        @Override
        public Variable getSolveVariable() {
            return options;
        }
    }
}
