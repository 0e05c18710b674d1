/*
 * Rewrites a limit at infinity of a fraction by multiplying its numerator and denominator by the
 * reciprocal of the denominator's highest-order term, then simplifying until each part only
 * carries down. The static apply method runs the whole rewrite and records each stage as a chained
 * step, and applyTo and tryApply route a solve context into it. Static switches on TermExpansion,
 * QuotientPowerCollection and RationalizeDenominator are changed during a rewrite and set back on
 * its exit paths. The static running flag blocks this rule while a nested LimitRule rewrite is in
 * progress.
 */
package app.calc.rules;

import java.util.ArrayList;
import java.util.List;

import algebra.solver.ExpressionMatcher;
import algebra.solver.MathExpressions;
import app.base.StatementText;
import app.steps.BaseStep;
import app.steps.CarryDownStep;
import app.steps.ChainedCompositeStep;
import app.steps.MultiplyBothSides;
import app.steps.SimplifyStep;
import app.steps.StepException;
import app.steps.StepFactory;
import app.rules.expand.QuotientPowerCollection;
import app.rules.expand.TermExpansion;
import mm.e.fraction.RationalizeDenominator;
import app.algebra.rules.MultiplyPowers;
import app.solver.Evaluator;
import app.solver.SolveContext;
import algebra.expr.Expression;
import algebra.expr.IntegerValue;
import algebra.expr.Limit;
import algebra.expr.Quotient;
import algebra.expr.Root;
import math.trig.TrigFunction;

public class InfiniteFractionsRule extends ChainedCompositeStep implements StepFactory {

    public InfiniteFractionsRule() {
    }

    /**
     * Keeps the original limit as the step's source and the rewritten limit in its own field, so
     * the result can be read without replaying the steps.
     */
    private InfiniteFractionsRule(Limit source, Expression limit, BaseStep[] steps) {
        super(source, steps);
        this.limit = limit;
    }

    /**
     * Static, so it is shared across calls and threads, and reset to null at the start of each
     * quotient rewrite.
     */
    private static Expression target = null;
    private Expression limit;
    /**
     * While true, apply returns null at once, so the nested rewrite started near the end of apply
     * cannot re-enter this rule.
     */
    public static boolean running = false;


    /**
     * Returns null when the rule does not apply or the rewrite makes no progress, and otherwise
     * returns a rule holding every step from the multiplication to the rebuilt limit.
     */
    public static InfiniteFractionsRule apply(Limit step, Evaluator solver) {
        // Only limits whose value is infinity and which contain no differentiation are considered.
        if (running || step.getLimitValue().getKind() != Expression.Kind.INFINITY || step.containsKind(Expression.Kind.DIFFERENTATION)) {
            return null;
        }
        Expression num0 = step.getExpression();
        if (MathExpressions.hasRootSumOrProduct(num0)) {
            return null;
        }
        if (num0.getKind() == Expression.Kind.PARENTHESES) {
            num0 = num0.getChild(0);
        }
        // Cleared here, so the null check below depends only on the local denominator term.
        target = null;
        ArrayList<BaseStep> baseSteps = new ArrayList<>();

        if (num0.getKind() == Expression.Kind.QUOTIENT) {
            Quotient quotient = (Quotient) num0;
            // A quotient that the evaluator no longer treats as unsolved gives nothing to rewrite.
            if (!new Evaluator().isUnsolved((Expression) quotient)) {
                return null;
            }
            Expression denominator = quotient.getDenominator();
            // This local variable shadows the static field until it is copied into it below.
            Expression target = denominator.maxOrderTerm();
            // A power as the dominant term turns off term expansion and allows quotient power
            // collection, so the later simplification keeps the power together.
            if (target != null && target.getKind() == Expression.Kind.RAISEDEXPRESSION) {
                TermExpansion.disabled = true;
                QuotientPowerCollection.disabled = false;
            }
            if (InfiniteFractionsRule.target == null && target == null) {
                TermExpansion.disabled = false;
                QuotientPowerCollection.disabled = true;
                return null;
            }
            InfiniteFractionsRule.target = target;
            InfiniteFractionsRule.target = ExpressionMatcher.simplifyTerm(InfiniteFractionsRule.target);
            // Dividing by a term with no variable, a trig function, or the integer 1 or -1 cannot
            // reduce the growth of the fraction, so the switches are restored and the rule gives
            // up.
            if (!InfiniteFractionsRule.target.containsKind(Expression.Kind.VARIABLE)
                    || InfiniteFractionsRule.target instanceof TrigFunction
                    || InfiniteFractionsRule.target.getKind() == Expression.Kind.INTEGER && (InfiniteFractionsRule.target.intValue() == 1 || InfiniteFractionsRule.target.intValue() == -1)
            ) {
                TermExpansion.disabled = false;
                QuotientPowerCollection.disabled = true;
                return null;
            }
            List<Expression> rightExpression = new ArrayList<>();
            // When the dominant term is the whole denominator, dividing turns it into 1, which is
            // only useful if the numerator is a sum over a plain variable or power; for example
            // (x+1)/x continues only if isVariableOrPower accepts x.
            if (ExpressionMatcher.isEquivalent(InfiniteFractionsRule.target, ExpressionMatcher.simplifyTerm(denominator))
                    && (quotient.getNumerator().unwrap().getKind() != Expression.Kind.SUM
                    || !MathExpressions.isVariableOrPower(denominator))) {
                TermExpansion.disabled = false;
                QuotientPowerCollection.disabled = true;
                return null;
            }

            // Multiply numerator and denominator by 1 / (highest order term of the denominator)
            rightExpression.add(new Quotient(new IntegerValue(1), InfiniteFractionsRule.target));

            // If the target is x^2, both numerator and denominator are multiplied by 1/x^2.
            BaseStep mult = new MultiplyBothSides(quotient, rightExpression);

            Expression evaluatedResult;
            try {
                baseSteps.add(mult);
                Expression multiplied = mult.getResult();
                int solveMode = solver.getMode();
                // The solver's mode is switched to 1 only for this simplification, and the finally
                // block sets it back even when simplification throws.
                solver.setMode(1);
                // Rationalization stays off for the whole loop, so root terms are not moved back
                // into a denominator.
                RationalizeDenominator.disabled = true;
                try {
                    baseSteps.add(SimplifyStep.create(multiplied, solver));
                } finally {
                    solver.setMode(solveMode);
                }
                evaluatedResult = baseSteps.get(baseSteps.size() - 1).getResult();

                // Evaluate both sides of the fraction until every part is only carried down
                for (int i = 0; i < 10; i++) {
                    BaseStep[] subSteps = new BaseStep[2];
                    BaseStep[] substeps0, substeps1;
                    boolean path0Single, path1Single;
                    // Child 0 is treated as the numerator; a sum or product is evaluated term by
                    // term, so each term gets its own substep.
                    if (evaluatedResult.getChild(0).getKind() == Expression.Kind.SUM || evaluatedResult.getChild(0).getKind() == Expression.Kind.PRODUCT) {
                        substeps0 = new BaseStep[evaluatedResult.getChild(0).childCount()];
                        boolean[] same = new boolean[substeps0.length];
                        for (int j = 0; j < substeps0.length; j++) {
                            Expression child = evaluatedResult.getChild(0).getChild(j);
                            substeps0[j] = solver.evaluateChecked(child);
                            // A term the evaluator cannot change that is a quotient with a root on
                            // top falls back to rootStep, which rewrites the root as an exponent.
                            if (!substeps0[j].isApplicable() && child.getKind() == Expression.Kind.QUOTIENT && child.getChild(0).getKind() == Expression.Kind.ROOT) {
                                substeps0[j] = rootStep((Quotient) child, solver, step.getLimitValue());
                            }
                            same[j] = false;
                        }
                        path0Single = false;
                    } else {
                        path0Single = true;
                        substeps0 = new BaseStep[]{solver.evaluateChecked(evaluatedResult.getChild(0))};
                        if (!substeps0[0].isApplicable() && evaluatedResult.getChild(0).getKind() == Expression.Kind.QUOTIENT && evaluatedResult.getChild(0).getChild(0).getKind() == Expression.Kind.ROOT) {
                            substeps0[0] = rootStep((Quotient) evaluatedResult.getChild(0), solver, step.getLimitValue());
                        }
                    }

                    // Child 1, the denominator, is split and evaluated the same way as the
                    // numerator.
                    if (evaluatedResult.getChild(1).getKind() == Expression.Kind.SUM || evaluatedResult.getChild(1).getKind() == Expression.Kind.PRODUCT) {
                        substeps1 = new BaseStep[evaluatedResult.getChild(1).childCount()];
                        boolean[] same = new boolean[substeps1.length];
                        for (int j = 0; j < substeps1.length; j++) {
                            Expression child = evaluatedResult.getChild(1).getChild(j);
                            substeps1[j] = solver.evaluateChecked(child);
                            if (!substeps1[j].isApplicable() && child.getKind() == Expression.Kind.QUOTIENT && child.getChild(0).getKind() == Expression.Kind.ROOT) {
                                substeps1[j] = rootStep((Quotient) child, solver, step.getLimitValue());
                            }
                            same[j] = false;
                        }

                        path1Single = false;
                    } else {
                        path1Single = true;
                        substeps1 = new BaseStep[]{solver.evaluateChecked(evaluatedResult.getChild(1))};
                        if (!substeps1[0].isApplicable() && evaluatedResult.getChild(1).getKind() == Expression.Kind.QUOTIENT && evaluatedResult.getChild(1).getChild(0).getKind() == Expression.Kind.ROOT) {
                            substeps1[0] = rootStep((Quotient) evaluatedResult.getChild(1), solver, step.getLimitValue());
                        }
                    }

                    // A single substep is used directly, while several are wrapped in a
                    // SimplifyStep over that side.
                    if (substeps0.length == 1) {
                        subSteps[0] = substeps0[0];
                    } else {
                        subSteps[0] = new SimplifyStep(evaluatedResult.getChild(0), substeps0);
                    }
                    if (substeps1.length == 1) {
                        subSteps[1] = substeps1[0];
                    } else {
                        subSteps[1] = new SimplifyStep(evaluatedResult.getChild(1), substeps1);
                    }
                    boolean limitsApplied = true;
                    for (int k = 0; k < substeps1.length; k++) {
                        if (!(substeps1[k] instanceof CarryDownStep)) limitsApplied = false;
                    }
                    for (int k = 0; k < substeps0.length; k++) {
                        if (!(substeps0[k] instanceof CarryDownStep)) limitsApplied = false;
                    }
                    if (limitsApplied) {
                        break;
                    }
                    BaseStep simplify = new SimplifyStep(evaluatedResult, subSteps);

                    evaluatedResult = simplify.getResult();

                    // A side evaluated as one expression can come back wrapped in a one-child
                    // node, so the wrapper is removed to keep the next pass reading the real
                    // numerator and denominator.
                    if (path0Single && evaluatedResult.getChild(0).childCount() == 1) {
                        evaluatedResult.setChild(0, evaluatedResult.getChild(0).getChild(0));
                    }
                    if (path1Single && evaluatedResult.getChild(1).childCount() == 1) {
                        evaluatedResult.setChild(1, evaluatedResult.getChild(1).getChild(0));
                    }
                    baseSteps.add(simplify);
                }
                // The switches are set back before the result is rebuilt into a limit, so later
                // rules see their normal state.
                TermExpansion.disabled = false;
                QuotientPowerCollection.disabled = true;
                RationalizeDenominator.disabled = false;
                ReturnLimitOp backToLimit = new ReturnLimitOp(step.getVariable(), step.getLimitValue(), evaluatedResult);

                evaluatedResult = backToLimit.getResult();
                baseSteps.add(backToLimit);

                // If LimitRule cannot handle the new limit, the rule still continues only when
                // evaluation changes it and a full rewrite to a stable form succeeds.
                if (LimitRule.create((Limit) evaluatedResult, solver) == null) {
                    if (ExpressionMatcher.isEquivalent(step.deepCopy(), solver.evaluateChecked(evaluatedResult).getResult())) {
                        return null;
                    }
                    // Set only around the nested rewrite, and cleared in finally so an exception
                    // cannot leave the rule blocked.
                    running = true;
                    Expression finalResult;
                    try {
                        finalResult = LimitRule.rewriteUntilStable((Limit) step.deepCopy(), (Limit) evaluatedResult.deepCopy(), solver, InfiniteFractionsRule.class.getName(), false);
                    } finally {
                        running = false;
                    }
                    if (finalResult == null) {
                        return null;
                    }
                }
            } catch (Exception err) {
                err.printStackTrace();
                TermExpansion.disabled = false;
                QuotientPowerCollection.disabled = true;
                RationalizeDenominator.disabled = false;
                return null;
            }

            try {
                // A rewrite whose inner expression evaluates back to the original is discarded, so
                // the solver does not loop on the same limit.
                if (ExpressionMatcher.isEquivalent(step.getExpression().deepCopy(), solver.evaluateChecked(((Limit) evaluatedResult).getExpression()).getResult())) {
                    return null;
                }
            } catch (StepException ignored) {
            }
            return new InfiniteFractionsRule(step, evaluatedResult, baseSteps.toArray(new BaseStep[baseSteps.size()]));
        }
        return null;
    }

    /**
     * Turns the root numerator into exponent form and carries the denominator down unchanged,
     * joining both in one SimplifyStep over the quotient.
     */
    private static BaseStep rootStep(Quotient quotient, Evaluator solver, Expression limitValue) {
        BaseStep[] subSteps = new BaseStep[2];
        subSteps[0] = new MultiplyPowers.ConvertToExponent((Root) quotient.getChild(0));
        subSteps[1] = new CarryDownStep(quotient.getChild(1));

        return new SimplifyStep(quotient, subSteps);
    }

    /**
     * Only limit expressions are passed on, and any other kind gives null.
     */
    public InfiniteFractionsRule applyTo(SolveContext input) {
        Expression expression = input.getExpression();
        if (expression.getKind() == Expression.Kind.LIMITEXPRESSION) {
            return apply((Limit) expression, input.getSolver());
        }
        return null;
    }

    /**
     * Makes the rule usable as a step factory by delegating to applyTo.
     */
    @Override
    public BaseStep tryApply(SolveContext input) {
        return applyTo(input);
    }

    /**
     * Produces the translated label for this rule, looked up by its message key.
     */
    @Override
    public StatementText describe() {
        StatementText text = new StatementText();
        text.appendTranslated("InfinitFractionsOp", false, true);
        return text;
    }
}
