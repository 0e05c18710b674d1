/*
 * Rewrites an inverse secant or inverse cosecant as the inverse cosine or inverse sine of the
 * reciprocal of its argument, so arcsec(x) becomes arccos(1/x). The factory path (tryApply,
 * createFrom, create) builds a step only when the context's expression is a trig function of kind
 * ARCSEC or ARCCSC, and gives null otherwise. computeResult and describe both switch on the kind
 * of the single stored function. describe shows the identity used, with Θ in place of the real
 * argument.
 */
package solver.trig;

import app.base.StatementText;
import algebra.expr.Equation;
import algebra.expr.Equation.ComparisonOperator;
import algebra.expr.Expression;
import algebra.expr.IntegerValue;
import algebra.expr.Quotient;
import algebra.expr.Variable;
import math.trig.TrigFunction;
import math.trig.ArcCosine;
import math.trig.ArcSine;
import hyperbolic.HyperbolicCosine;
import hyperbolic.HyperbolicSine;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

public class ReciprocalRule extends ExpressionStep implements StepFactory {

    /**
     * The no-argument instance holds no function of its own; it serves only as the factory, and
     * the real steps come from create.
     */
    public ReciprocalRule() {
    }

    /**
     * Wraps the function as the one and only argument, so args[0] is what computeResult and
     * describe read.
     */
    private ReciprocalRule(TrigFunction g) {
        super(new Expression[1]);
        args[0] = g;
    }

    /**
     * Any kind other than ARCSEC or ARCCSC gives null, which callers read as "rule does not
     * apply".
     */
    public static ReciprocalRule create(TrigFunction g) {
        ReciprocalRule res = null;
        switch (g.getKind()) {
            case ARCSEC, ARCCSC -> {
                res = new ReciprocalRule(g);
            }
            default -> {
                return null;
            }
        }
        return res;
    }

    @Override
    public Expression computeResult() {
        Expression res = null;
        switch (args[0].getKind()) {
            case SECANTH -> {
                res = new HyperbolicCosine(new Quotient(new IntegerValue(1), args[0].getChild(0)))
                        .setNegative(args[0].isNegative());
            }
            case COSECANTH -> {
                res = new HyperbolicSine(new Quotient(new IntegerValue(1), args[0].getChild(0)))
                        .setNegative(args[0].isNegative());
            }
            case ARCSEC -> {
                // The new argument divides 1 by the original argument, e.g. arcsec(2) becomes
                // arccos(1/2). setNegative copies the sign of the whole original term onto the new
                // function.
                res = new ArcCosine(new Quotient(new IntegerValue(1), args[0].getChild(0)))
                        .setNegative(args[0].isNegative());
            }
            case ARCCSC -> {
                res = new ArcSine(new Quotient(new IntegerValue(1), args[0].getChild(0)))
                        .setNegative(args[0].isNegative());
            }
            default -> {
            }
        }
        return res;
    }

    public ReciprocalRule createFrom(SolveContext context) {
        Expression expr = context.getExpression();
        return expr instanceof TrigFunction ? create((TrigFunction) expr) : null;
    }

    @Override
    public BaseStep tryApply(SolveContext context) {
        return createFrom(context);
    }

    @Override
    public StatementText describe() {
        StatementText res = new StatementText();

        // replace by an unknown equal
        Expression arg = args[0].deepCopy();
        // Swapping the argument for Θ turns the left side into the general form f(Θ), which
        // matches the right side built below.
        arg.setChild(0, new Variable("Θ"));
        TrigFunction f;
        switch (args[0].getKind()) {
            case SECANTH -> {
                f = new HyperbolicCosine(new Quotient(new IntegerValue(1), new Variable("Θ")));
            }
            case ARCSEC -> {
                f = new ArcCosine(new Quotient(new IntegerValue(1), new Variable("Θ")));
            }
            case ARCCSC -> {
                f = new ArcSine(new Quotient(new IntegerValue(1), new Variable("Θ")));
            }
            default -> {
                // The default branch covers COSECANTH and any other kind, and gives a hyperbolic
                // sine of 1/Θ.
                f = new HyperbolicSine(new Quotient(new IntegerValue(1), new Variable("Θ")));
            }
        }
        res.appendExpression(new Equation(arg, f, ComparisonOperator.EQ));

        return res;
    }
}
