/*
 * Builds a composite step that simplifies a sum by handling its terms from highest getOrder down,
 * taking the leftmost term on ties. Each chosen term becomes one sub-step: it is dropped as zero,
 * simplified by the evaluator, merged with loosely matching terms through AddTerms or a
 * CancelStep, freed from its parentheses, or carried down. A taken array marks consumed terms, so
 * each term ends up in exactly one sub-step. computeResult then rebuilds the sum from the
 * sub-steps' results and keeps the original sum's sign.
 */
package app.factor.rules;

import java.util.ArrayList;
import java.util.List;

import algebra.solver.ExpressionMatcher;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.base.StatementText;
import algebra.expr.AbstractLeaf;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.IntegerValue;
import algebra.expr.Parentheses;
import algebra.expr.Sum;
import app.steps.BaseStep;
import app.steps.CancelStep;
import app.steps.CarryDownStep;
import app.steps.CompositeStep;
import app.steps.RemoveParenthesesStep;
import app.steps.SingleExpressionStep;
import app.steps.StepException;
import app.steps.StepFactory;

/**
 * Combine sub-terms of a sum that are alike.
 */
public class SimplifySum extends CompositeStep implements StepFactory {

    public SimplifySum() {
    }

    public SimplifySum(Expression expression, BaseStep[] subSteps) {
        super(expression, subSteps);
    }

    /**
     * Simplify a sum.
     *
     * @param expr the expression to simplify.
     * @return a simplification step, or null if no term could be simplified
     */
    public static SimplifySum buildSum(Sum expr, Evaluator evaluator) {
        // taken[i] marks children already placed in a sub-step; the loop ends once every child is
        // marked.
        boolean[] taken = new boolean[expr.childCount()];
        List<BaseStep> subSteps = new ArrayList<>();

        do {
            // find the left-most term of largest order that has not been taken
            int largestNoMulIndex = -1;
            Expression largesNoMulTerm = null;
            for (int i = 0; i < expr.childCount(); i++) {
                Expression term = expr.getChild(i);
                if (taken[i]) {
                    continue;
                }
                // The strict greater-than keeps the leftmost term when two terms share the highest
                // order.
                if (largesNoMulTerm == null || term.getOrder() > largesNoMulTerm.getOrder()) {
                    largestNoMulIndex = i;
                    largesNoMulTerm = term;
                }
            }

            // Once all terms are taken, the composite is returned only if some sub-step reports
            // isApplicable; otherwise null signals that nothing would change.
            if (largesNoMulTerm == null) {
                //Can't find any terms that have not been taken
                boolean foundAny = false;
                for (BaseStep subStep : subSteps) {
                    if (subStep.isApplicable()) {
                        foundAny = true;
                        break;
                    }
                }

                if (foundAny) {
                    return new SimplifySum(expr, subSteps.toArray(new BaseStep[subSteps.size()]));
                }

                return null;
            }

            taken[largestNoMulIndex] = true;

            if (largesNoMulTerm.getRank() == 0 && !expr.containsCalculus()) {
                // drop a term of rank zero, regardless of its sign
                subSteps.add(new DropZeroTerm(largesNoMulTerm));
            } else if (largesNoMulTerm.getKind() == Kind.PLUSMINUS && (largesNoMulTerm.getChild(0) instanceof AbstractLeaf
                    && ((largesNoMulTerm.getChild(0)).floatValue() == 0.0f))) {
                // drop zero +/-
                subSteps.add(new DropZeroTerm(largesNoMulTerm));
            } else {
                // See if the term we are considering can be simplified by itself.
                BaseStep subStep = evaluator.evaluateChecked(largesNoMulTerm);
                // A term the evaluator can simplify on its own is not merged in this pass; terms
                // that match it stay untaken and are picked later.
                if (subStep != null && subStep.isApplicable()) {
                    subSteps.add(subStep);
                } else {
                    // see if there are other terms like this one, searching the list from left to
                    // right
                    List<Expression> termsToAdd = new ArrayList<>();
                    termsToAdd.add(largesNoMulTerm);

                    for (int i = 0; i < expr.childCount(); i++) {
                        Expression otherTerm = expr.getChild(i);
                        if (taken[i]) {
                            continue;
                        }
                        // Every untaken term that matchesLoosely pairs with the chosen one joins
                        // the group and is marked taken, so it is never picked again.
                        if (ExpressionMatcher.matchesLoosely(otherTerm, largesNoMulTerm)) {
                            taken[i] = true;
                            termsToAdd.add(otherTerm);
                        }
                    }
                    if (termsToAdd.size() > 1) {
                        // Exactly two terms that are negatives of each other, such as 2x and -2x,
                        // become a CancelStep; this is tested by negating a copy of the first
                        // term. Groups containing a limit expression skip the test and go to
                        // AddTerms.
                        if (termsToAdd.size() == 2
                                && ! termsToAdd.get(0).containsKind(Kind.LIMITEXPRESSION)) {

                            Expression opposite = termsToAdd.get(0).deepCopy();
                            opposite.negate();
                            if (ExpressionMatcher.isEquivalent(opposite, termsToAdd.get(1))) {
                                subSteps.add(new CancelStep(termsToAdd.get(0), termsToAdd.get(1)));
                            } else {
                                subSteps.add(new AddTerms(termsToAdd.toArray(new Expression[0])));
                            }
                        } else {
                            subSteps.add(new AddTerms(termsToAdd.toArray(new Expression[0])));
                        }
                    } else if (largesNoMulTerm.getKind() == Kind.PARENTHESES) {
                        // A lone parenthesized term gets a step that removes the parentheses; the
                        // step is optional when the parentheses are negated.
                        BaseStep step = new RemoveParenthesesStep((Parentheses) largesNoMulTerm);
                        step.setOptional(largesNoMulTerm.isNegative());
                        subSteps.add(step);
                    } else {
                        subSteps.add(new CarryDownStep(largesNoMulTerm));
                    }
                }
            }
        } while (true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Expression computeResult() throws StepException {
        Expression results;
        Expression[] children = this.getSubExpressions();
        // Several results form a new sum. A single result is returned directly, with its previous
        // environment saved in subStep and repointed to this step. No results give 0.
        if (children.length > 1) {
            results = new Sum(children);
        } else if (children.length == 1) {
            subStep = children[0].getEnvironment();
            children[0].setEnvironment(this);
            results = children[0];
        } else {
            results = new IntegerValue(0);
        }
        // The original sum's sign carries over, so a negated sum stays negated even when it
        // collapses to one term or to 0.
        results.setSign(expression.getSign());
        return results;
    }

    /**
     * Build a simplification step for a sum in the given context.
     */
    @Override
    public SimplifySum tryApply(SolveContext context) {
        Expression expr = context.getExpression();
        return (expr.getKind() != Kind.SUM) ? null : //
                buildSum((Sum) expr, context.getSolver());
    }

    /**
     * Describe the step for the solution steps list
     */
    @Override
    public StatementText describe() {
        StatementText results = new StatementText();
        results.appendTranslated("Simplify the sum", false, true);
        results.appendExpression(expression);
        return results;
    }

    /**
     * Marks a term that buildSum drops; this class only adds the description shown in the step
     * list.
     */
    private static class DropZeroTerm extends SingleExpressionStep {
        public DropZeroTerm(Expression expression) {
            super(expression);
        }

        @Override
        public StatementText describe() {
            StatementText results = new StatementText();
            results.appendTranslated("Drop zero term", false, false);
            return results;
        }
    }
}
