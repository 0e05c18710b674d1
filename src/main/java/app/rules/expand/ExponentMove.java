package app.rules.expand;

import app.solver.SolveContext;
import app.base.StatementText;
import algebra.expr.Expression;
import algebra.expr.IntegerValue;
import algebra.expr.Power;
import algebra.expr.Quotient;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

/**
 * Rewrites a power with a negative exponent as a quotient, changing the sign
 * of the exponent.
 */
public class ExponentMove extends ExpressionStep implements StepFactory {
    /** Set to true to skip powers that contain a variable. */
    public static boolean disabled = false;

    public ExponentMove() {
    }

    private ExponentMove(Expression in) {
        super(in);
    }

    /**
     * Tries to create a step for a power with a negative exponent
     *
     * @param b The power expression
     * @return The created step
     */
    public static ExponentMove create(Power b) {
        // Only a negative exponent qualifies. When disabled is set, powers that contain a variable
        // are skipped, but purely numeric ones are still rewritten.
        if (!b.getChild(1).isNegative() || (disabled && b.containsKind(Expression.Kind.VARIABLE))) {
            return null;
        }

        return new ExponentMove(b);
    }

    @Override
    protected Expression computeResult() {
        Power p = (Power) args[0];
        Expression base = p.getChild(0);
        Expression exponent = p.getChild(1);

        // Builds 1/(base^(-exponent)), for example x^(-3) becomes 1/x^3. The negation is applied
        // to a copy, so the power held in args[0] is left as it was.
        Quotient res = new Quotient(new IntegerValue(1),
                new Power(base, exponent.deepCopy().negate()));
        // The sign in front of the whole power carries over to the quotient, so -(x^(-2)) becomes
        // -(1/x^2).
        res.setNegative(p.isNegative());

        return res;
    }

    public ExponentMove createFrom(SolveContext context) {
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
        text.appendTranslated("Move", false, true);
        text.appendExpression(args[0]);
        text.appendTranslated("to the other side of the division and change the sign of the exponent", true, false);
        return text;
    }
}
