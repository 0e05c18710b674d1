package app.rules.expand;

import app.solver.SolveContext;
import app.base.StatementText;
import algebra.expr.Expression;
import algebra.expr.Power;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

/**
 * Shifts the negative from the base to the front.
 */
public class NegativeBasePower extends ExpressionStep implements StepFactory {

    public NegativeBasePower() {
    }

    private NegativeBasePower(Expression in) {
        super(in);
    }

    /**
     * Tries to create a step for a power with a negative or plus-minus base
     *
     * @param b The power expression
     * @return The created step
     */
    public static NegativeBasePower create(Power b) {
        // A plus-minus base with an even integer exponent qualifies, for example (±x)^2. A
        // plus-minus base with an odd exponent falls through to the negative-base test.
        if (b.getBase().unwrap().getKind() == Expression.Kind.PLUSMINUS &&
                b.getExponent().getKind() == Expression.Kind.INTEGER &&
                b.getExponent().intValue() % 2 == 0) {
            return new NegativeBasePower(b);
        } else if (!b.getBase().isNegative() || b.getExponent().getKind() != Expression.Kind.INTEGER) {
            return null;
        }
        return new NegativeBasePower(b);
    }

    @Override
    protected Expression computeResult() {
        return simplifySign();
    }

    public NegativeBasePower createFrom(SolveContext context) {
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
        Power p = (Power) args[0];
        text.appendExpression(args[0]);
        if (p.getExponent().intValue() % 2 == 0) {
            text.appendTranslated("has an even exponent, so negative sign of base cancels itself out", true, false);
        } else {
            text.appendTranslated("has an odd exponent, so negative sign of base can be moved to front", true, false);
        }

        return text;
    }

    /**
     * Moves the negation of the base into the final result.
     *
     * @return A copy of the power with the sign of the base removed
     */
    protected Power simplifySign() {
        //This simplifies out the sign in the base and into the front and tries to cancel with
        //	negative in front
        Power p = (Power) args[0].deepCopy();
        // Plus-minus base: the node inside ± becomes the new base and the outer sign is kept, so
        // (±x)^4 becomes x^4.
        if (p.getBase().unwrap().getKind() == Expression.Kind.PLUSMINUS) {
            p = (Power) new Power(p.getBase().unwrap().getChild(0), p.getExponent())
                    .setNegative(args[0].isNegative());
        } else {
            // The base sign is dropped on the copy. An even exponent leaves it at that, so (-x)^2
            // becomes x^2. An odd one negates the whole power, so (-x)^3 becomes -(x^3).
            p.getBase().setNegative(false);
            // In Java, -3 % 2 is -1, so testing != 0 also catches negative odd exponents.
            if (p.getExponent().intValue() % 2 != 0) {
                p.negate();
            }
        }
        return p;
    }
}
