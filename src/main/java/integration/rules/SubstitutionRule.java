/*
 * Performs a u-substitution on an integral. findSubstitution works out the factor du/dx by
 * simplifying the derivative of the inner expression. integrate rewrites the integrand in the new
 * variable, multiplies it by that factor, and for bounded integrals maps each bound through the
 * inner expression. During simplification, findSubstitution temporarily changes static flags of
 * other rules and restores them on both branches. describe prints the substitution and its
 * differential, computing the factor again.
 */
package integration.rules;

import algebra.expr.Derivative;
import algebra.expr.Expression;
import algebra.expr.IntegerValue;
import algebra.expr.Integral;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Sum;
import algebra.expr.Variable;
import algebra.solver.MathExpressions;
import algebra.steps.Substitute;
import app.base.StatementText;
import app.rules.expand.ExponentMove;
import app.rules.expand.FractionalExponentElimination;
import app.rules.expand.TrigSquareIdentity;
import app.solver.Evaluator;
import app.steps.ExpressionStep;
import app.steps.StepException;
import math.trig.Tangent;
import solver.trig.StandardTrigIdentityRule;

class SubstitutionRule extends ExpressionStep {

    /**
     * The expression substituted for the integration variable in the integrand; it may be null
     * when the integral is definite.
     */
    private final Expression bound;
    private final Expression inner;
    private final Expression integrand;
    private final boolean definite;

    public SubstitutionRule(Integral integral, Expression bound, Expression inner, Expression integrand, boolean definite)
    {
        super(integral);
        this.bound = bound;
        this.inner = inner;
        this.integrand = integrand;
        this.definite = definite;
    }

    /**
     * For tan or cot of a plain variable, the factor is written directly as 1 + u^2 or its
     * negative, with no simplification. For any other inner expression, its derivative with
     * respect to substVar is simplified twice.
     */
    public static Expression findSubstitution(Expression inner, Variable substVar)
    {
        Expression sub;
        if (inner.getKind() == Expression.Kind.TANGENT && inner.getChild(0).unwrap().getKind() == Expression.Kind.VARIABLE) {
            sub = new Sum(new IntegerValue(1), new Power(substVar, 2));
        } else if (inner.getKind() == Expression.Kind.COTANGENT && inner.getChild(0).unwrap().getKind() == Expression.Kind.VARIABLE) {
            sub = new Sum(new IntegerValue(1), new Power(substVar, 2)).setNegative(true);
        } else {
            // These flags are static and shared by every evaluator, so their values are saved here
            // and restored on both the success and the failure paths.
            boolean savedFractionalExponentMode = FractionalExponentElimination.disabled;
            boolean savedExponentMoveMode = ExponentMove.disabled;
            boolean restrictedModeSaved = StandardTrigIdentityRule.restrictedMode;
            boolean trigSquareModeSaved = TrigSquareIdentity.disabled;
            StandardTrigIdentityRule.restrictedMode = true;
            TrigSquareIdentity.disabled = true;
            Evaluator solver = new Evaluator();
            // A null array means simplification produced nothing, and the method then returns
            // null.
            Object[] res = solver.simplifyTrace(new Derivative(substVar, inner), 0);
            FractionalExponentElimination.disabled = savedFractionalExponentMode;
            ExponentMove.disabled = savedExponentMoveMode;
            // The two exponent flags are restored right after the first pass, while the trig flags
            // stay set through the second pass.
            if (res != null) {
                sub = (Expression) res[0];
                res = solver.simplifyTrace(sub, 0);
                if (res != null) sub = (Expression) res[0];

                StandardTrigIdentityRule.restrictedMode = restrictedModeSaved;
                TrigSquareIdentity.disabled = trigSquareModeSaved;

                // A quotient sin(y)/cos(y) with the same argument y is folded into tan(y), keeping
                // the quotient's sign.
                if (sub.getKind() == Expression.Kind.QUOTIENT &&
                        ((Quotient) sub).getNumerator().getKind() == Expression.Kind.SINUS &&
                        ((Quotient) sub).getDenominator().getKind() == Expression.Kind.COSINUS &&
                        ((Quotient) sub).getNumerator().getChild(0).equals(((Quotient) sub).getDenominator().getChild(0)))
                {
                    sub = new Tangent(((Quotient) sub).getNumerator().getChild(0)).deepCopy().setNegative(sub.isNegative());
                }
            } else {
                StandardTrigIdentityRule.restrictedMode = restrictedModeSaved;
                TrigSquareIdentity.disabled = trigSquareModeSaved;
                sub = null;
            }
        }
        return sub;
    }

    /**
     * Returns null when no substitution factor exists, when a mapped bound is NaN or infinite, or
     * when a StepException occurs.
     */
    public static Expression integrate(Expression result, Integral integral, Expression inner, Expression bound, boolean definite)
    {
        Expression expr;
        try {
            Expression residual = bound != null ? new Substitute(result, integral.getVariable(), bound).getResult() : result;
            Variable substVar;
            if (!definite) {
                // On this path bound is dereferenced, so it must be non-null; the new variable is
                // its first variable, taken without sign.
                substVar = (Variable) bound.findSubterm(Expression.Kind.VARIABLE).deepCopy().setNegative(false);
                Expression sub = findSubstitution(bound, substVar);
                if (sub == null)
                    return null;
                // A factor equal to the integer 1 is left out rather than multiplied in.
                if (sub.getKind() != Expression.Kind.INTEGER || sub.intValue() != 1)
                    residual = new Product(residual, sub);
            } else {
                substVar = (Variable) result.findSubterm(Expression.Kind.VARIABLE).deepCopy().setNegative(false);
            }
            if (integral.isBounded()) {
                Expression substLower = integral.getLowerBound();
                // Each new bound is the inner expression evaluated at the old bound; for example,
                // inner x^2 with bounds 1 and 3 gives bounds 1 and 9.
                Expression lower = new Substitute(inner.deepCopy(), integral.getVariable(), substLower).getResult();
                Expression substUpper = integral.getUpperBound();
                Expression upper = new Substitute(inner.deepCopy(), integral.getVariable(), substUpper).getResult();
                expr = MathExpressions.isNaNOrInfinite(lower) || MathExpressions.isNaNOrInfinite(upper) ?
                        null :
                        new Integral(substVar, residual, lower, upper).setNegative(integral.isNegative());
            } else {
                expr = new Integral(substVar, residual).setNegative(integral.isNegative());
            }
        } catch (StepException e) {
            e.printStackTrace();
            expr = null;
        }
        return expr;
    }

    @Override
    protected Expression computeResult() {
        Expression expr = integrate(integrand, (Integral) args[0], inner, bound, definite);
        // The copy keeps the step's result from sharing nodes with the integral built inside
        // integrate.
        return expr != null ? expr.deepCopy() : null;
    }

    @Override
    public StatementText describe() {
        StatementText text = new StatementText();

        // The variable name comes from the computed result, so describe needs computeResult to
        // have produced a non-null result first.
        Variable dx = (Variable) result.findSubterm(Expression.Kind.VARIABLE).deepCopy().setNegative(false);
        text.appendTranslated("Substitute", false, true);
        text.appendExpression(dx);
        text.appendText(" = ");
        text.appendExpression(inner);

        text.appendTranslated("so", true, true);

        text.appendText("d" + dx);
        text.appendText(" = ");
        // The factor is computed again here, using dx as the variable, so describing the step runs
        // the simplifier once more.
        text.appendExpression(SubstitutionRule.findSubstitution(inner, dx));
        text.appendText("d" + inner.findSubterm(Expression.Kind.VARIABLE).toString());

        return text;
    }
}
