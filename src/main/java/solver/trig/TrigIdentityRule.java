/*
 * Simplifies a trig function applied directly to an inverse trig function, and arctan of a tangent
 * or cotangent, into algebraic form, and records the identity it used so describe can show it. The
 * static tryApply is the gate. Sine or cosine of an even integer times an arc function, and
 * cotangent, secant or cosecant of an arc function, are handed back to the evaluator whole; for
 * these it first clears StandardTrigIdentityRule switches and sets the shared applying flag, which
 * blocks this rule during that run. The other matching kinds yield a new step. computeResult must
 * run before describe, because computeResult is what sets equation.
 */
package solver.trig;

import app.base.StatementText;
import algebra.expr.Equation;
import algebra.expr.Equation.ComparisonOperator;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.IntegerValue;
import algebra.expr.Pi;
import algebra.expr.Power;
import algebra.expr.Quotient;
import algebra.expr.Root;
import algebra.expr.Sum;
import algebra.expr.Variable;
import math.trig.Cosine;
import math.trig.Cotangent;
import math.trig.Sine;
import math.trig.Tangent;
import math.trig.TrigFunction;
import math.trig.ArcCosine;
import math.trig.ArcSine;
import math.trig.ArcTangent;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

/**
 * The rule applies to expressions containing arcs that can be simplified
 * using one of the following identities:
 * <p> tan(arcsin(x))=x/sqrt{1-x^2}
 * <p> tan(arccos(x))=sqrt{1-x^2}/x
 * <p> tan(arctan(x))=x
 * <p> sin(arcsin(x))=x
 * <p> sin(arccos(x))=sqrt{1-x^2}
 * <p> sin(arctan(x))=x/sqrt{x^2+1}
 * <p> cos(arcsin(x))=sqrt{1-x^2}
 * <p> cos(arccos(x))=x
 * <p> cos(arctan(x))=1/sqrt{x^2+1}
 * <p> arctan(tan(x))=x
 * <p> arctan(cot(x))=arctan(tan(pi/2-x)) */

public class TrigIdentityRule extends ExpressionStep implements StepFactory {
    /** Set while the evaluator runs with this rule disabled */
    public static boolean applying = false;
    /** The identity used, shown in the step description */
    private Equation equation;

    /**
     * Stores the function as args[0]. The static tryApply calls this only after its kind checks,
     * so computeResult's switches find a matching branch.
     */
    public TrigIdentityRule(TrigFunction trig) {
        super(trig);
    }

    /** Returns the step for the given function, or null when the rule doesn't apply */
    public static BaseStep tryApply(TrigFunction trig, Evaluator eval) {
        BaseStep res = null;

        // While applying is true, a nested evaluation started below is running. In that case the
        // rule yields null for everything and cannot re-enter itself.
        if (!applying) {
            switch (trig.getKind()) {
                // an even integer times an arc function: evaluate it with this rule disabled
                case SINUS:
                    // Matches sin(k·a) with exactly two factors: an integer k first, then a factor
                    // whose kind name starts with ARC. k counts as even when k % 2 == 0, so 2, 4,
                    // 0 and -2 all qualify. For example, sin(2·arcsin(x)) is delegated, while
                    // sin(3·arcsin(x)) skips this path and goes on to the checks below.
                    if (trig.getChild(0).getKind() == Kind.PRODUCT) {
                        if (trig.getChild(0).childCount() == 2)
                            if (trig.getChild(0).getChild(0).getKind() == Kind.INTEGER)
                                if (trig.getChild(0).getChild(0).intValue() % 2 == 0) {
                                    if (trig.getChild(0).getChild(1).getKind()
                                            .toString().startsWith("ARC")) {
                                        // Clears the StandardTrigIdentityRule switches and disables this
                                        // rule for the nested evaluation. Its step is returned as
                                        // is.
                                        StandardTrigIdentityRule.sinusEvenPowerAllowed = false;
                                        StandardTrigIdentityRule.restrictedMode = false;
                                        // applying is set before the call and cleared in finally.
                                        // This keeps the rule disabled only for the nested
                                        // evaluation, even if evaluateChecked throws.
                                        applying = true;
                                        try {
                                            res = eval.evaluateChecked((Expression) trig);
                                        } finally {
                                            applying = false;
                                        }
                                        // The nested evaluator's step, which may be null, is
                                        // returned in place of a TrigIdentityRule.
                                        return res;
                                    }
                                }
                    }
                    // falls through
                case COSINUS:
                    // The same test applies to cosine. A sine that reached here by fall-through
                    // has already failed it, so it continues on to the arc check. This branch
                    // clears cosinusEvenPowerAllowed, where the sine branch clears
                    // sinusEvenPowerAllowed.
                    if (trig.getChild(0).getKind() == Kind.PRODUCT) {
                        if (trig.getChild(0).childCount() == 2)
                            if (trig.getChild(0).getChild(0).getKind() == Kind.INTEGER)
                                if (trig.getChild(0).getChild(0).intValue() % 2 == 0) {
                                    if (trig.getChild(0).getChild(1).getKind()
                                            .toString().startsWith("ARC")) {
                                        StandardTrigIdentityRule.cosinusEvenPowerAllowed = false;
                                        StandardTrigIdentityRule.restrictedMode = false;
                                        applying = true;
                                        try {
                                            res = eval.evaluateChecked((Expression) trig);
                                        } finally {
                                            applying = false;
                                        }
                                        return res;
                                    }
                                }
                    }
                    // falls through
                case TANGENT:
                    // Sine, cosine and tangent go on to build a step only when the unwrapped
                    // argument is arcsin, arccos or arctan; anything else ends with null.
                    switch (trig.getChild(0).unwrap().getKind()) {
                        case ARCSIN:
                        case ARCCOS:
                        case ARCTAN:
                            break;
                        default:
                            return null;
                    }
                    break;
                case COTANGENT:
                case SECANT:
                case COSECANT:
                    // Cotangent, secant and cosecant of an arc function are not rewritten by this
                    // rule. They are evaluated whole, with this rule disabled and the
                    // StandardTrigIdentityRule switches cleared.
                    switch (trig.getChild(0).unwrap().getKind()) {
                        case ARCSIN:
                        case ARCCOS:
                        case ARCTAN:
                            // These three switches are cleared before the nested evaluation. The
                            // sine and cosine branches clear a different set and leave
                            // noReturnOnTangent and noReturnOnNoSin as they were.
                            StandardTrigIdentityRule.restrictedMode = false;
                            StandardTrigIdentityRule.noReturnOnTangent = false;
                            StandardTrigIdentityRule.noReturnOnNoSin = false;
                            applying = true;
                            try {
                                res = eval.evaluateChecked((Expression) trig);
                            } finally {
                                applying = false;
                            }
                            return res;
                        default:
                            return null;
                    }
                case ARCTAN:
                    // Arctan qualifies only when a tangent or cotangent sits inside, as in
                    // arctan(tan(x)) or arctan(cot(x)).
                    switch (trig.getChild(0).unwrap().getKind()) {
                        case TANGENT:
                        case COTANGENT:
                            break;
                        default:
                            return null;
                    }
                    break;
                default:
                    return null;
            }

            // This line is reached only through the break statements above. So the new step always
            // wraps a pair of kinds that computeResult has a branch for.
            TrigIdentityRule r = new TrigIdentityRule(trig);
            res = r;
        }
        return res;
    }

    /** Produce the result as an expression */
    @Override
    protected Expression computeResult() {

        // base is the inner function with its wrapping removed, and res starts as that function's
        // own unwrapped argument. Identities whose right side is just that argument leave res
        // unchanged.
        Expression base = args[0].getChild(0).unwrap();
        Expression res = base.getChild(0).unwrap();

        // check if the rule doesn't apply
        switch (args[0].getKind()) {
            case TANGENT -> {
                switch (base.getKind()) {
                    case ARCSIN -> {
                        // Builds x/sqrt(1 - x²) from the inner argument x. For example,
                        // tan(arcsin(1/2)) becomes (1/2)/sqrt(1 - (1/2)²).
                        Root r = new Root(new Sum(new IntegerValue(1), new Power(res, 2).negate()));
                        res = new Quotient(res, r);

                        // documentation
                        equation = new Equation(new Tangent(new ArcSine(new Variable("Θ"))),
                                new Quotient(new Variable("Θ"),
                                        new Root(new Sum(new IntegerValue(1),
                                                (new Power(new Variable("Θ"), 2)).negate()))),
                                ComparisonOperator.EQ);
                    }
                    case ARCCOS -> {
                        // tan(arccos(x)) flips the arcsin form: the root goes on top and x becomes
                        // the divisor.
                        res = new Quotient(new Root(new Sum(new IntegerValue(1), new Power(res, 2).negate())), res);

                        // documentation
                        equation = new Equation(new Tangent(new ArcCosine(new Variable("Θ"))),
                                new Quotient(new Root(new Sum(new IntegerValue(1),
                                        (new Power(new Variable("Θ"), 2)).negate())), new Variable("Θ")),
                                ComparisonOperator.EQ);
                    }
                    // tan(arctan(x)) is x, so res keeps the inner argument and only the identity
                    // is recorded.
                    case ARCTAN -> {
                        // documentation
                        equation = new Equation(new Tangent(new ArcTangent(new Variable("Θ"))), new Variable("Θ"),
                                ComparisonOperator.EQ);
                    }
                    default -> {
                        return null;
                    }
                }
            }
            case SINUS -> {
                switch (base.getKind()) {
                    case ARCSIN -> {
                        // documentation
                        equation = new Equation(new Sine(new ArcSine(new Variable("Θ"))), new Variable("Θ"),
                                ComparisonOperator.EQ);
                    }
                    case ARCCOS -> {
                        // sin(arccos(x)) becomes sqrt(1 - x²). For x = 0.6, that is sqrt(1 -
                        // 0.36).
                        Root r = new Root(new Sum(new IntegerValue(1), new Power(res, 2).negate()));
                        res = r;

                        // documentation
                        equation = new Equation(new Sine(new ArcCosine(new Variable("Θ"))),
                                new Root(new Sum(new IntegerValue(1), (new Power(new Variable("Θ"), 2)).negate())),
                                ComparisonOperator.EQ);
                    }
                    case ARCTAN -> {
                        // For arctan the sum is x² + 1, not 1 - x². For example, sin(arctan(3))
                        // becomes 3/sqrt(3² + 1).
                        Root r = new Root(new Sum(new Power(res, 2), new IntegerValue(1)));
                        res = new Quotient(res, r);

                        // documentation
                        equation = new Equation(new Sine(new ArcTangent(new Variable("Θ"))),
                                new Quotient(new Variable("Θ"),
                                        new Root(new Sum((new Power(new Variable("Θ"), 2)), new IntegerValue(1)))),
                                ComparisonOperator.EQ);
                    }
                    default -> {
                        return null;
                    }
                }
            }
            case COSINUS -> {
                switch (base.getKind()) {
                    case ARCSIN -> {
                        // cos(arcsin(x)) uses the same root as sin(arccos(x)), with no quotient
                        // around it.
                        Root r = new Root(new Sum(new IntegerValue(1), new Power(res, 2).negate()));
                        res = r;

                        // documentation
                        equation = new Equation(new Cosine(new ArcSine(new Variable("Θ"))),
                                new Root(new Sum(new IntegerValue(1), (new Power(new Variable("Θ"), 2)).negate())),
                                ComparisonOperator.EQ);
                    }
                    case ARCCOS -> {
                        // documentation
                        equation = new Equation(new Cosine(new ArcCosine(new Variable("Θ"))), new Variable("Θ"),
                                ComparisonOperator.EQ);
                    }
                    case ARCTAN -> {
                        // cos(arctan(x)) becomes 1/sqrt(x² + 1). For x = 3, the result is
                        // 1/sqrt(3² + 1).
                        Root r = new Root(new Sum(new Power(res, 2), new IntegerValue(1)));
                        res = new Quotient(new IntegerValue(1), r);

                        // documentation
                        equation = new Equation(new Cosine(new ArcTangent(new Variable("Θ"))),
                                new Quotient(new IntegerValue(1),
                                        new Root(new Sum((new Power(new Variable("Θ"), 2)), new IntegerValue(1)))),
                                ComparisonOperator.EQ);
                    }
                    default -> {
                        return null;
                    }
                }
            }
            case ARCTAN -> {
                switch (base.getKind()) {
                    case TANGENT -> {
                        // documentation
                        equation = new Equation(new ArcTangent(new Tangent(new Variable("Θ"))), new Variable("Θ"),
                                ComparisonOperator.EQ);
                    }
                    case COTANGENT -> {
                        // The cotangent is rewritten as a tangent of π/2 minus the argument and
                        // kept inside arctan, so arctan(cot(x)) becomes arctan(tan(π/2 - x)). The
                        // subtracted term is built from a deepCopy of x.
                        res = new ArcTangent(new Tangent(
                                new Sum(new Quotient(new Pi(), new IntegerValue(2)), res.deepCopy().negate())));

                        // documentation
                        equation = new Equation(
                                new ArcTangent(new Cotangent(new Variable("Θ"))), new ArcTangent(
                                        new Tangent(new Sum(new Quotient(new Pi(), new IntegerValue(2)),
                                                new Variable("Θ").deepCopy().negate()))),
                                ComparisonOperator.EQ);
                    }
                    default -> {
                        return null;
                    }
                }
            }
            // Outer kinds other than tangent, sine, cosine and arctan give null.
            default -> {
                return null;
            }
        }

        // The sign of the outer function carries onto the result, so -sin(arcsin(x)) yields -x.
        return res.setNegative(args[0].isNegative());
    }

    @Override
    public BaseStep tryApply(SolveContext context) {
        // Factory entry point. A trig expression goes to the static tryApply, with the context's
        // solver as the evaluator; any other expression gives null.
        Expression expr = context.getExpression();
        return expr instanceof TrigFunction ? tryApply((TrigFunction) expr, context.getSolver()) : null;
    }

    /** Returns the step description */
    @Override
    public StatementText describe() {
        StatementText res = new StatementText();

        // equation is set only by computeResult. So this text shows the identity from the last
        // computeResult call on this instance.
        res.appendTranslated("UseTheIdentity", false, true);
        res.appendExpression(equation);

        return res;
    }
}
