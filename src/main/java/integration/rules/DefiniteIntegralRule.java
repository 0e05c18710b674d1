/*
 * Rewrites a definite integral whose integrand has a root at or between its bounds, or whose
 * bounds are infinite, into simpler integrals. When no bound is special it splits the integral at
 * the root into a sum of two integrals, and when one bound is special it wraps the integral in a
 * limit over a fresh variable. tryApply and tryCreate decide whether the step applies.
 * computeResult builds the result and also sets the equation field. describe only renders that
 * equation, so it must run after computeResult.
 */
package integration.rules;

import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.Infinity;
import algebra.expr.IntegerValue;
import algebra.expr.Integral;
import algebra.expr.Limit;
import algebra.expr.Sum;
import algebra.expr.Variable;
import algebra.solver.MathExpressions;
import app.base.StatementText;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;
import app.solver.Evaluator;

public class DefiniteIntegralRule extends ExpressionStep implements StepFactory {

    /**
     * The general rule shown to the user, such as additivity over intervals or the limit form of
     * an improper integral; it stays null until computeResult has run.
     */
    private Equation equation;

    public DefiniteIntegralRule(Integral integral)
    {
        super(integral);
    }

    /**
     * Returns a step only when the integral has a root in its bounds, the integrand contains a
     * variable, and integrateAbsolute cannot already produce an answer; otherwise it returns null.
     */
    public static BaseStep tryCreate(Integral integral, Evaluator evaluator)
    {
        if (integral.hasRootInBounds() && integral.getIntegrand().containsKind(Expression.Kind.VARIABLE) &&
                AbsoluteValueIntegral.integrateAbsolute(integral, evaluator) == null)
        {
            return new DefiniteIntegralRule(integral);
        }

        return null;
    }

    @Override
    protected Expression computeResult() {
        Expression result = null;
        Integral integral = (Integral) args[0];
        // The limit variable defaults to t and switches to k when the first variable found in the
        // integral is named t, so the limit variable does not clash with it; only that first
        // variable is checked.
        Variable v = new Variable("t");
        if (integral.findSubterm(Expression.Kind.VARIABLE).toString().equals("t"))
            v = new Variable("k");
        // Bounds are deep-copied so that replacing them with v and copying them into result never
        // shares nodes with the input integral.
        Expression lower = integral.getLowerBound().deepCopy();
        Expression upper = integral.getUpperBound().deepCopy();

        new Variable("b");
        new Variable("a");

        int importantPoints = 0;
        Expression[] solutions = null;
        // Roots are searched only when both bounds evaluate to numbers; otherwise solutions stays
        // null and only infinite bounds can count as special points.
        if (lower.isEvaluable() && upper.isEvaluable()) {
            solutions = MathExpressions.combinedSolutions(integral.getIntegrand(), lower.floatValue(), upper.floatValue());
        }

        // Each special bound is replaced by v, and result holds the value v approaches. When
        // several bounds match, the last match sets result, and importantPoints counts the
        // matches.
        if (integral.getLowerBound().getKind() == Expression.Kind.INFINITY)
        {
            importantPoints++;
            result = lower.deepCopy();
            lower = v;
        }
        if (integral.getUpperBound().getKind() == Expression.Kind.INFINITY)
        {
            importantPoints++;
            result = upper.deepCopy();
            upper = v;
        }

        // Only the first root is compared, with exact float equality, so a root that merely lies
        // close to a bound does not count.
        if (solutions != null && integral.getUpperBound().floatValue() == solutions[0].floatValue()) {
            importantPoints++;
            result = upper.deepCopy();
            result.setSign(1);
            upper = v;
        }

        if (solutions != null && integral.getLowerBound().floatValue() == solutions[0].floatValue()) {
            importantPoints++;
            result = lower.deepCopy();
            result.setSign(-1);
            lower = v;
        }

        // For example, bounds 0 and 4 with root 2 give the integral from 2 to 4 plus the integral
        // from 0 to 2.
        if (importantPoints == 0) { // integral contains root inside interval
            result = new Sum(
                    new Integral(integral.getVariable(), integral.getIntegrand(), solutions[0], upper),
                    new Integral(integral.getVariable(), integral.getIntegrand(), lower, solutions[0])
            );

            equation = new Equation(
                    new Integral(new Variable("t"), new Variable("f(t)"), new Variable("c"), new Variable("a")),
                    new Sum(
                            new Integral(new Variable("t"), new Variable("f(t)"), new Variable("b"), new Variable("a")),
                            new Integral(new Variable("t"), new Variable("f(t)"), new Variable("c"), new Variable("b"))
                    ),
                    Equation.ComparisonOperator.EQ
            );
        } else if (importantPoints == 2) { // both bounds are special points
            // The split point is root + 1, kept as an integer when the root is an integer. For
            // example, root 3 gives 4. Two infinite bounds, with no root searched, split at 0. The
            // original bounds are used here, not v.
            Expression solution;
            if (solutions == null) {
                solution = new IntegerValue(0);
            } else if (solutions[0].getKind() == Expression.Kind.INTEGER) {
                solution = new IntegerValue(solutions[0].intValue() + 1);
            } else {
                solution = new Sum(solutions[0], new IntegerValue(1));
            }
            result = new Sum(
                    new Integral(integral.getVariable(), integral.getIntegrand(), solution, integral.getUpperBound()),
                    new Integral(integral.getVariable(), integral.getIntegrand(), integral.getLowerBound(), solution)
            );

            equation = new Equation(
                    new Integral(new Variable("t"), new Variable("f(t)"), new Variable("c"), new Variable("a")),
                    new Sum(
                            new Integral(new Variable("t"), new Variable("f(t)"), new Variable("b"), new Variable("a")),
                            new Integral(new Variable("t"), new Variable("f(t)"), new Variable("c"), new Variable("b"))
                    ),
                    Equation.ComparisonOperator.EQ
            );
        } else {
            // With one special point, that bound has been replaced by v and result holds its
            // original value. For example, bounds -infinity and 5 give the limit, as v approaches
            // -infinity, of the integral from v to 5.
            Expression limited = new Integral(integral.getVariable(), integral.getIntegrand(), lower, upper);
            result = new Limit(v, result, limited);

            // The displayed rule follows this order: infinite lower bound, infinite upper bound,
            // upper bound equal to the root, and otherwise the lower-bound case.
            if (integral.getLowerBound().getKind() == Expression.Kind.INFINITY) {
                equation = new Equation(
                        new Integral(
                                new Variable("t"),
                                new Variable("f(t)"),
                                new Infinity(),
                                new Variable("a")
                        ),
                        new Limit(
                                new Variable("u"),
                                new Infinity(),
                                new Integral(
                                        new Variable("t"),
                                        new Variable("f(t)"),
                                        new Variable("u"),
                                        new Variable("a")
                                )
                        ),
                        Equation.ComparisonOperator.EQ);
            } else if (integral.getUpperBound().getKind() == Expression.Kind.INFINITY) {
                equation = new Equation(
                        new Integral(
                                new Variable("t"),
                                new Variable("f(t)"),
                                new Variable("b"),
                                new Infinity()
                        ),
                        new Limit(new Variable("u"), new Infinity(),
                                new Integral(new Variable("t"), new Variable("f(t)"), new Variable("b"), new Variable("u"))),
                        Equation.ComparisonOperator.EQ);
            } else if (solutions != null && integral.getUpperBound().floatValue() == solutions[0].floatValue()) {
                equation = new Equation(
                        new Integral(new Variable("t"), new Variable("f(t)"), new Variable("b"), new Variable("a")),
                        new Limit(new Variable("u"), new Variable("a+"), new Integral(new Variable("t"), new Variable("f(t)"), new Variable("b"), new Variable("u"))),
                        Equation.ComparisonOperator.EQ);
            } else {
                equation = new Equation(
                        new Integral(new Variable("t"), new Variable("f(t)"), new Variable("b"), new Variable("a")),
                        new Limit(new Variable("u"), new Variable("b+"), new Integral(new Variable("t"), new Variable("f(t)"), new Variable("u"), new Variable("a"))),
                        Equation.ComparisonOperator.EQ);
            }
        }

        // The sign of the original integral is carried over to the rewritten expression.
        return result.setNegative(args[0].isNegative());
    }

    @Override
    public BaseStep tryApply(SolveContext context) {
        Expression expr = context.getExpression();
        // Only expressions of kind INTEGRAL are considered, and the context's solver serves as the
        // evaluator.
        return expr.getKind() == Expression.Kind.INTEGRAL ? tryCreate((Integral) expr, context.getSolver()) : null;
    }

    @Override
    public StatementText describe() {
        StatementText text = new StatementText();
        text.appendExpression(equation);
        return text;
    }
}
