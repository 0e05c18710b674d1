package app.rules.expand;

import app.solver.SolveContext;
import app.base.StatementText;
import algebra.expr.Expression;
import algebra.expr.Power;
import algebra.expr.Quotient;
import algebra.expr.Root;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

/**
 * Combines a power of a root into a single power whose exponent is the quotient of
 * the exponent and the index of the root.
 */
public class RootCombine extends ExpressionStep implements StepFactory {
    public RootCombine() {
    }

    private RootCombine(Expression in) {
        super(in);
    }

    /**
     * Tries to create a step for a power of a root
     *
     * @param b The power expression
     * @return The created step
     */
    public static RootCombine create(Power b) {
        // Only the kind of the base is checked. Any exponent is accepted, including a symbolic
        // one.
        if (b.getChild(0).getKind() != Expression.Kind.ROOT) {
            return null;
        }
        return new RootCombine(b);
    }

    @Override
    protected Expression computeResult() {
        Root r = (Root) args[0].getChild(0);
        Expression p = args[0].getChild(1);

        // The new exponent is the old exponent over the root index. For example, (cube root of
        // x)^6 gives x^(6/3).
        Quotient exp = new Quotient(p.deepCopy(), r.getIndex());
        Expression radicand = r.getRadicand().deepCopy();

        // When the combined exponent is the number 1, the power is dropped and the radicand is
        // returned, so (sqrt x)^2 becomes x. The XOR merges the outer sign with the radicand's own
        // sign.
        if (exp.isNumber() && exp.intValue() == 1) {
            return radicand.setNegative(args[0].isNegative() ^ radicand.isNegative());
        }
        Power res = new Power(radicand, exp);
        return res.setNegative(args[0].isNegative());
    }

    public RootCombine createFrom(SolveContext context) {
        Expression expression = context.getExpression();
        if (expression.getKind() != Expression.Kind.RAISEDEXPRESSION) {
            return null;
        }
        return create((Power) expression);
    }

    @Override
    public BaseStep tryApply(SolveContext context) {
        return createFrom(context);
    }

    @Override
    public StatementText describe() {
        StatementText text = new StatementText();
        text.appendTranslated("Combine the root and the exponent for", false, true);
        text.appendExpression(args[0]);
        return text;
    }
}
