package app.solver;

import java.util.ArrayList;
import java.util.List;

import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Junction;
import algebra.expr.UniversalStatement;
import algebra.expr.UniversalStatement.Quantifier;
import app.base.Logger;
import app.steps.BaseStep;
import app.steps.StepException;
import app.steps.StepFactory;
import ui.expression.ExpressionScreenBase;

/**
 * SolverChain solves using a single chain.
 */
public class SolverChain {
    private BaseStep solution;
    private SolverChain next;

    // The score for the solution.  This is the total score for
    // all the steps including nested chains, if present.
    // Only valid if we have a solution.
    private float score;

    private boolean hasSolution = false;
    private boolean attempted = false;
    // Set once a step yields a result that covers all solutions.
    public static boolean foundAllSolutions = false;

    private final StepFactory[] methods;

    public SolverChain(StepFactory[] methods) {
        this.methods = methods;
    }

    /**
     * Collects the fully solved steps into a list.
     *
     * @param results the steps that are part of the solution.
     */
    private void collectSteps(List<BaseStep> results) {
        // Follows the next links from chains that found a solution.
        if (solution != null) {
            results.add(solution);
            if (next != null) {
                next.collectSteps(results);
            }
        }
    }

    /**
     * Searches for a potential solution, given the current remaining search depth.
     *
     * @param context          the current state
     * @param remainingBudget the remaining budget for us doing the search.
     * @param depth           the search depth
     */
    private void search(SolveContext context, float remainingBudget, int depth)
          {
        // Gives up once the shared deadline has passed, even in the middle of a search.
        if (System.currentTimeMillis() > ExpressionScreenBase.lastUpdate) return;
        // A later method that succeeds replaces the solution from an earlier one at this level,
        // unless foundAllSolutions stops the loop.
        for (StepFactory method : methods) {

            BaseStep step;
            try {
                step = method.tryApply(context);
                if (step != null) {
                    attempted = true;
                    Expression result;
                    try {
                        result = step.getResult();
                        Logger.logDebug(result.toString() + " " + method.getClass().getSimpleName());
                    } catch (StepException ex) {
                        // A step whose result cannot be computed is taken as the final step, with
                        // score 0.
                        solution = step;
                        score = 0;
                        hasSolution = true;
                        next = null;
                        attempted = true;
                        return;
                    }
                    float thisScore = step.getDifficulty();
                    // If we took more than the remaining budget it always fails.
                    if (thisScore > remainingBudget) {
                        continue;
                    }
                    {    // Chain the step and attempt to solve.
                        SolverChain chain = new SolverChain(methods);
                        SolveContext stepContext = context.withExpression(result);
                        chain.search(stepContext, remainingBudget - thisScore,
                              depth + 1);
                        if (chain.hasSolution) {
                            solution = step;
                            next = chain;
                            hasSolution = true;
                            // store left branch as being successful.
                            score = next.score + thisScore;
                        } else if (!chain.attempted) {
                            hasSolution = true;
                            solution = step;
                            score = thisScore;
                            next = null;
                            // Result covers all numbers, or gives the variable a value free of variables
                            if ((result.getKind() == Kind.UNIVERSAL &&
                                  ((UniversalStatement)result).getQuantifier() == Quantifier.ALLNUMBERS) ||
                                  (result.getKind() == Kind.EQUATION && result.getChild(0).getKind() == Kind.VARIABLE
                                        && !result.getChild(1).containsKind(Kind.VARIABLE))) {
                                foundAllSolutions = true;
                            }
                        }
                        if (foundAllSolutions) {
                            boolean isJunction = result instanceof Junction;
                            return;
                        }
                    }
                }
            } catch (SolverException e) { /*not solution of this method; try different factory.*/}
        }
    }


    public List<BaseStep> solve(SolveContext context){
        beginSearch(context);
        List<BaseStep> steps = new ArrayList<BaseStep>();
        this.collectSteps(steps);
        return steps;
    }

    public void beginSearch(SolveContext context){
        // Each step's difficulty is subtracted from this budget. With steps of 4000 each, two fit
        // (8000) and a third is pruned, because only 2000 remains.
        int init = 10000;
        this.search(context, init, 0 );
    }

}
