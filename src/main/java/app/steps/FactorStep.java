/*
 * Builds a factoring step by trying factoring rules on the parts of an expression and combining
 * what they find. buildFactorStep recurses through composite children and, for a quotient, first
 * tries factoring numerator and denominator against each other. Each sum goes through a fixed
 * chain of sum rules, and parts that no rule matches become CarryDownSteps. The result is null
 * when no part was factored, the single sub-step when there is one part or a parentheses, and
 * otherwise a FactorStep. That FactorStep's CompositeStep result rebuilds the expression from the
 * sub-step results.
 */
package app.steps;

import app.base.StatementText;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.solver.SpecialTerm;
import algebra.expr.CompositeExpression;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Power;
import algebra.expr.Quotient;
import algebra.expr.Sum;
import algebra.solver.MathExpressions;
import app.factor.rules.DifferenceOfSquares;
import app.factor.rules.FactorOut;
import app.factor.rules.FactorOutCommon;
import app.factor.rules.FactorOutQuotient;
import app.factor.rules.FactorSumOfCubes;
import app.factor.rules.FactorSumOfQuartics;
import app.factor.rules.QuadraticFactor;

public class FactorStep extends CompositeStep
        implements SpecialTerm, StepFactory {

    public FactorStep() {
        super();
    }

    private FactorStep(Expression expression, BaseStep[] substeps) {
        super(expression, substeps);
    }

    /**
     * Builds a step that factors the parts of the expression.
     *
     * @param expr expression to factor
     * @param evaluator evaluator of the current solve
     * @return the factoring step, or null if nothing can be factored
     */
    public static BaseStep buildFactorStep(
            CompositeExpression expr,
            Evaluator evaluator) {

        BaseStep result;

        // Factoring is offered only when the evaluator is lenient; expressions containing
        // differentiation are left alone, and so are powers whose exponent isUnsolved rejects.
        if (!evaluator.isLenient()) {
            result = null;
        } else if (expr.containsKind(Kind.DIFFERENTATION)) {
            result = null;
        } else if (expr.getKind() == Kind.RAISEDEXPRESSION
                && !evaluator.isUnsolved(((Power) expr).getExponent())) {
            result = null;
        } else {
            int children = expr.childCount();
            // With one slot, the array holds exactly one step for the whole sum, and the later
            // length check returns that step directly.
            if (expr.getKind() == Kind.SUM) {
                // A sum is factored as a whole
                children = 1;
            }
            BaseStep[] subSteps = new BaseStep[children];
            boolean factorStepUsed = false;

            // For quotients, first try factoring across numerator and denominator
            FactorOutQuotient factorStepFromQuotient = null;
            // subSteps has one slot per child, so the quotient's two children fill slots 0 and 1.
            // Factoring the numerator against the denominator goes in slot 0 with the denominator
            // carried down. Otherwise the reverse attempt puts the factoring in slot 1 and carries
            // the numerator down.
            if (expr.getKind() == Kind.QUOTIENT) {
                Expression denom = ((Quotient)expr).getDenominator();
                Expression numer = ((Quotient)expr).getNumerator();
                factorStepFromQuotient =
                        FactorOutQuotient.tryFactorOut(
                                numer, denom, evaluator, false);
                if (factorStepFromQuotient != null) {
                    subSteps[0] = factorStepFromQuotient;
                    subSteps[1] = new CarryDownStep(expr.getChild(1));
                    factorStepUsed = true;
                } else {
                    factorStepFromQuotient =
                            FactorOutQuotient.tryFactorOut(
                                    denom, numer, evaluator, false);
                    if (factorStepFromQuotient != null) {
                        subSteps[0] = new CarryDownStep(expr.getChild(0));
                        subSteps[1] = factorStepFromQuotient;
                        factorStepUsed = true;
                    }
                }
            }

            // The per-part loop runs only when quotient cross-factoring found nothing, which
            // includes every expression that is not a quotient.
            if (factorStepFromQuotient == null) {
                for (int i = 0; i < children; i++) {
                    BaseStep subStep = null;
                    Expression subExpression = expr.getChild(i);
                    if (expr.getKind() == Kind.SUM) {
                        // The sum is passed whole to the sum factoring rules
                        subExpression = expr;
                    }
                    if (subExpression.getKind() == Kind.SUM) {
                        // Only the first two terms are checked for a zero exponent, and a
                        // single-term sum skips the check. The return ends this buildFactorStep
                        // call with null: at the top level nothing is factored, and in a recursive
                        // call that part is carried down.
                        if (subExpression.childCount() > 1
                                && (MathExpressions.isRaisedTo(
                                        subExpression.getChild(0), 0)
                                || MathExpressions.isRaisedTo(
                                        subExpression.getChild(1), 0))) {
                            // Give up when a leading term is raised to the power 0
                            return null;
                        }
                        // Rules are tried in a fixed order and the first non-null step wins, so a
                        // sum with a common factor is factored out before difference of squares or
                        // the quadratic rule is tried.
                        subStep = FactorOut.factorSum(
                                (Sum) subExpression, evaluator);
                        if (subStep == null) {
                            subStep = FactorOutCommon.tryFactor(
                                    (Sum) subExpression, evaluator);
                        }
                        if (subStep == null) {
                            subStep = FactorSumOfCubes.tryMatch(
                                    (Sum) subExpression, evaluator);
                        }
                        if (subStep == null) {
                            subStep = FactorSumOfQuartics.tryMatch(
                                    (Sum) subExpression);
                        }
                        if (subStep == null) {
                            subStep = DifferenceOfSquares.tryFactor(
                                    (Sum) subExpression);
                        }
                        if (subStep == null) {
                            subStep = QuadraticFactor.factorQuadratic(
                                    (Sum) subExpression, evaluator);
                        }
                    } else if (subExpression instanceof CompositeExpression) {
                        // Composite parts that are not sums recurse, so factoring can happen at
                        // any depth; leaves match no rule and are carried down.
                        subStep = buildFactorStep(
                                (CompositeExpression) subExpression,
                                evaluator);
                    }
                    // factorStepUsed records whether any part was really factored, since a set of
                    // CarryDownSteps alone does not change the expression.
                    if (subStep == null) {
                        subStep = new CarryDownStep(subExpression);
                    } else {
                        factorStepUsed = true;
                    }
                    subSteps[i] = subStep;
                }
            }

            if (factorStepUsed) {
                // Parentheses and one-part expressions return the single sub-step itself rather
                // than a wrapper; for a sum this is the matching rule's step.
                if (expr.getKind() == Kind.PARENTHESES
                        || subSteps.length == 1) {
                    result = subSteps[0];
                } else {
                    // For example, a product of 2 and a factorable sum gets sub-steps
                    // [CarryDownStep of 2, the sum rule's step], and CompositeStep rebuilds the
                    // product from their results.
                    result = new FactorStep(expr, subSteps);
                }
            } else {
                result = null;
            }
        }

        return result;
    }

    @Override
    public BaseStep tryApply(SolveContext context) {
        Expression expression = context.getExpression();
        if (expression instanceof CompositeExpression) {
            // The solver from the context is passed as the evaluator, and anything that is not
            // composite returns null.
            return buildFactorStep(
                    (CompositeExpression) expression, context.getSolver());
        }
        return null;
    }

    @Override
    public StatementText describe() {
        StatementText text = new StatementText();
        text.appendTranslated("Factor parts of the expression", false, true);
        text.appendExpression(expression);
        return text;
    }

}
