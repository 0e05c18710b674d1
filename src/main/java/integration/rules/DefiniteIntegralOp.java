/*
 * Evaluates a definite integral that is marked reversed and whose integrand contains no further
 * integral. It substitutes both bounds into the integrand and combines the two values as describe
 * shows: f(b) − f(a), with b the lower bound and a the upper bound. tryCreate applies the two
 * checks, applyTo and tryApply route integrals from the solve context to it, and computeResult
 * delegates to computeIntegral.
 */
package integration.rules;

import app.solver.SolveContext;
import app.base.StatementText;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.Integral;
import algebra.expr.Sum;
import algebra.expr.Variable;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepException;
import app.steps.StepFactory;
import algebra.steps.Substitute;

public class DefiniteIntegralOp extends ExpressionStep implements StepFactory {
  public DefiniteIntegralOp(Integral expression) {
    super(expression);
  }

  public static DefiniteIntegralOp tryCreate(Integral expression) {
    if (expression
        .getIntegrand()
        .containsKind(Expression.Kind.INTEGRAL)) {
      return null;
    }
    if (!expression.isReversed()) {
      return null;
    }
    return new DefiniteIntegralOp(expression);
  }

  @Override
  protected Expression computeResult() throws StepException {
    return computeIntegral();
  }

  public DefiniteIntegralOp applyTo(SolveContext context) {
    Expression expr = context.getExpression();
    if (expr.getKind() != Expression.Kind.INTEGRAL) {
      return null;
    }
    return tryCreate((Integral) expr);
  }

  @Override
  public BaseStep tryApply(SolveContext context) {
    return applyTo(context);
  }

  @Override
  public StatementText describe() {
    StatementText str = new StatementText();
    str.appendExpression(
        new Equation(
            new Integral(
                new Variable("t"),
                new Variable("f(t)"),
                new Variable("b"),
                new Variable("a"),
                true
            ),
            new Variable("f(b) - f(a)"),
            Equation.ComparisonOperator.EQ
        )
    );
    return str;
  }

  /**
   * For a non-negative integral, the lower-bound value keeps its sign and the upper-bound value is
   * negated; through the XOR, a negative integral flips both. Example: t² with lower bound 1 and
   * upper bound 2 gives the sum of 1² and −(2²). An integrand without a variable yields null.
   */
  protected Sum computeIntegral() throws StepException {
    Expression expr = ((Integral) args[0]).getIntegrand().deepCopy().unwrap();
    Variable v = (Variable) ((Integral) args[0]).getVariable().deepCopy();
    Expression lower = ((Integral) args[0]).getLowerBound();
    Expression upper = ((Integral) args[0]).getUpperBound();
    if (!expr.containsKind(Expression.Kind.VARIABLE)) {
      return null;
    }
    Expression first = (new Substitute(expr, v, lower))
      .getResult();
    Expression firstBound = first
      .deepCopy()
      .setNegative(first.isNegative() ^ args[0].isNegative());
    Expression second = (new Substitute(expr, v, upper))
      .getResult();
    Expression secondBound = second
      .deepCopy()
      .setNegative(!second.isNegative() ^ args[0].isNegative());
    return new Sum(
        firstBound,
        secondBound
    );
  }
}
