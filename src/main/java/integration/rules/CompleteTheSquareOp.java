/*
 * Completes the square of a quadratic a·x² + b·x + c, giving a·(x + b/(2a))² + (c − b²/(4a)).
 * computeResult applies this to a bare sum, or to the denominator of a quotient integrand, and
 * then rebuilds the quotient and the integral with the original bounds and sign. completeSquare
 * does the arithmetic, switching the shared evaluator to mode 2 and restoring the earlier mode
 * before each return.
 */
package integration.rules;

import algebra.solver.MathExpressions;
import app.solver.Evaluator;
import app.base.StatementText;
import algebra.expr.CompositeExpression;
import algebra.expr.Expression;
import algebra.expr.IntegerValue;
import algebra.expr.Integral;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Sum;
import algebra.expr.Variable;
import app.steps.ExpressionStep;

/*
Completes the square of a quadratic, writing it as a perfect square plus a constant
 */
public class CompleteTheSquareOp extends ExpressionStep {
  private final Evaluator transformer;

  public CompleteTheSquareOp(Expression expression, Evaluator transformer) {
    super(expression);
    this.transformer = transformer;
  }

  @Override
  protected Expression computeResult() {
    // The quadratic is the integrand's denominator when the argument is an integral of a quotient;
    // otherwise it is the argument itself.
    Expression limit;
    if (args[0].getKind() == Expression.Kind.INTEGRAL
        && ((Integral) args[0])
          .getIntegrand()
          .getKind() == Expression.Kind.QUOTIENT) {
      limit = ((Quotient) ((Integral) args[0]).getIntegrand().deepCopy()).getDenominator();
    } else {
      limit = args[0];
    }
    // The first variable found, with its sign cleared, becomes the variable of the rebuilt
    // integral.
    Variable v = (Variable) limit
      .findSubterm(Expression.Kind.VARIABLE)
      .deepCopy()
      .setNegative(false);
    Expression newEquation = completeSquare(limit);
    if (newEquation == null) {
      return null;
    }
    if (args[0].getKind() == Expression.Kind.INTEGRAL
        && ((Integral) args[0])
          .getIntegrand()
          .getKind() == Expression.Kind.QUOTIENT) {
      newEquation = new Quotient(((Quotient)
          ((Integral) args[0]).getIntegrand()).getNumerator(), newEquation);
    }
    // A sum argument gets back only the completed form; any other argument is cast to Integral
    // below.
    if (args[0].getKind() == Expression.Kind.SUM) {
      return newEquation
        .deepCopy();
    }
    return new Integral(
        v,
        newEquation,
        ((Integral) args[0]).getLowerBound(),
        ((Integral) args[0]).getUpperBound()
    )
        .deepCopy()
        .setNegative(args[0].isNegative());
  }

  public Expression completeSquare(Expression quadratic) {
    Variable v = (Variable) quadratic.findSubterm(Expression.Kind.VARIABLE);
    int oldMode = transformer.getMode();
    transformer.setMode(2);
    float[] coefs = MathExpressions.quadraticCoefficients(quadratic);
    Sum newEquation;
    // Without coefficients or a linear term there is nothing to complete, so null is returned
    // after the mode is restored.
    if (coefs == null || coefs[1] == 0.0F) {
      transformer.setMode(oldMode);
      return null;
    }
    // Coefficients are truncated to int. For x² + 6x + 13 (a = 1, b = 6, c = 13), this term is
    // 6/2, simplified to 3, giving (x + 3)². The constant below is 13 − 36/4, so the result is (x
    // + 3)² + 4.
    Quotient term = new Quotient(
        new IntegerValue((int) coefs[1]),
        new IntegerValue((int) (2.0F * coefs[0]))
    );
    Expression sqr = transformer.simplify(term, 0);
    Power squaredVariable = new Power(new Sum(v, sqr), new IntegerValue(2));
    CompositeExpression sqrtPart = null;
    // A leading coefficient of 1 is left out rather than multiplied in.
    if (coefs[0] != 1.0F) {
      sqrtPart = new Product(new IntegerValue((int) coefs[0]), squaredVariable);
    } else {
      sqrtPart = squaredVariable;
    }
    Sum newExpression = new Sum(
        new IntegerValue((int) coefs[2]),
        new Quotient(
            new IntegerValue((int) (coefs[1] * coefs[1])),
            new IntegerValue((int) (coefs[0] * 4.0F))
        ).setNegative(true)
    );
    Expression simplifiedSquare = transformer.simplify(sqrtPart, 0);
    Expression simplifiedConstant = transformer.simplify(newExpression, 0);
    newEquation = new Sum(simplifiedSquare, simplifiedConstant);
    transformer.setMode(oldMode);
    return newEquation;
  }

  @Override
  public StatementText describe() {
    StatementText str = new StatementText();
    str.appendTranslated("CompleteTheSquareOp", false, false);
    return str;
  }
}
