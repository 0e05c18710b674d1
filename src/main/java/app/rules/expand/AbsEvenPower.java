package app.rules.expand;

import app.solver.Evaluator;
import app.solver.SolveContext;
import app.base.StatementText;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.Power;
import algebra.expr.Variable;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

/**
 * Removes the absolute value from the base of a power with an even exponent.
 */
public class AbsEvenPower extends ExpressionStep implements StepFactory {
    public AbsEvenPower() {
    }

    private AbsEvenPower(Power in) {
        super(new Expression[1]);
        args[0] = in;
    }

    /**
     * Tries to create a step for a power of an absolute value
     *
     * @param b The power expression
     * @param solver The solver in use
     * @return The created step
     */
    public static AbsEvenPower create(Power b, Evaluator solver) {
        // Copies are inspected here, so unwrapping the exponent never touches the expression being
        // solved.
        Expression base = b.getChild(0).deepCopy();
        Expression exp = b.getChild(1).deepCopy();

        // One layer of parentheses is removed so that an exponent written as (4) is still seen as
        // a number.
        if (exp.getKind() == Expression.Kind.PARENTHESES) {
            exp = exp.getChild(0);
        }

        // Rejects a base that is not an absolute value, and any exponent whose number, or whose
        // first factor, is not a multiple of 2 (3, 2.5 or n, for example). 2n passes.
        Expression even = exp.getKind() == Expression.Kind.PRODUCT ? exp.getChild(0) : exp;
        if (base.getKind() != Expression.Kind.ABSOLUTEVALUE ||
                !even.isNumber() || even.floatValue() % 2 != 0) {
            return null;
        }

        return new AbsEvenPower(b);
    }

    @Override
    public Expression computeResult() {
        Power p = (Power) args[0].deepCopy();
        Expression b = p.getChild(0);
        Expression exp = p.getChild(1);

        if (exp.getKind() == Expression.Kind.PARENTHESES) {
            exp = exp.getChild(0);
        }

        // The child of the absolute value becomes the new base, so |x|^4 becomes x^4.
        Power res = new Power(b.getChild(0), exp);
        // Carries the sign of the original power over to the new one.
        res.setNegative(p.isNegative() ^ res.isNegative());

        return res;
    }

    public AbsEvenPower createFrom(SolveContext context) {
        Expression expression = context.getExpression();
        if (expression.getKind() != Expression.Kind.RAISEDEXPRESSION) {
            return null;
        }

        return create((Power) expression, context.getSolver());
    }

    @Override
    public BaseStep tryApply(SolveContext context) {
        return createFrom(context);
    }

    @Override
    public StatementText describe() {
        StatementText text = new StatementText();
        text.appendTranslated("remove_abs_even_pow", false, true);
        // The rule is shown generically as |x|^(2n) = x^(2n), using display-only variables.
        Equation eq = new Equation(
                new Power(new Variable("|x|"), new Variable("2n")),
                new Power(new Variable("x"), new Variable("2n")), Equation.ComparisonOperator.EQ);
        text.appendExpression(eq);

        return text;
    }
}
