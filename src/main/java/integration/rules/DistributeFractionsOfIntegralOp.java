/*
 * Rewrites ∫(p1 + … + pk)/q as ∫(p1/q + … + pk/q) when every piece can be integrated on its own.
 * distribute builds each fraction, tests it by solving an unbounded integral of it, and logs the
 * time taken. It abandons the rule at the first piece whose solve returns null. Otherwise the step
 * holds the rebuilt integral, which computeResult returns.
 */
package integration.rules;

import java.util.Date;

import app.solver.Evaluator;
import app.solver.SolveContext;
import app.base.Logger;
import app.base.StatementText;
import algebra.expr.Expression;
import algebra.expr.Integral;
import algebra.expr.Quotient;
import algebra.expr.Sum;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

/*
Distribute fractions of an integral
 */
public class DistributeFractionsOfIntegralOp extends ExpressionStep implements StepFactory {
  /**
   * Built in distribute around the sum of fractions, with the original variable, bounds and sign.
   */
  private transient final Integral simplifiedIntegral;

  public DistributeFractionsOfIntegralOp(Integral integral, Integral simplifiedIntegral) {
    super(integral);
    this.simplifiedIntegral = simplifiedIntegral;
  }

  public static BaseStep distribute(Integral expression, Evaluator transformer) {
    if (expression
        .getIntegrand()
        .getKind() == Expression.Kind.QUOTIENT
        && ((Quotient) expression.getIntegrand())
          .getNumerator()
          .getKind() == Expression.Kind.SUM) {
      Expression integrand = expression.getIntegrand();
      // One fraction per term of the unwrapped numerator, each over the same denominator.
      Expression[] children = new Expression[((Quotient) integrand)
          .getNumerator().unwrap().childCount()];
      for (int i = 0; i < children.length; i++) {
        children[i] = new Quotient(
            ((Quotient) integrand).getNumerator().unwrap().getChild(i),
            ((Quotient) integrand).getDenominator()
        );
        // A trial integral without bounds, used only to check solvability; its solution is not
        // kept.
        Integral newExpression = new Integral(
            expression.getVariable(),
            children[i].deepCopy()
        );
        long timeStart = new Date().getTime();
        boolean endLoop = newExpression.solve(transformer) == null;
        Logger.logDuration(
            timeStart,
            DistributeFractionsOfIntegralOp.class.getSimpleName(),
            newExpression.toString()
        );
        if (endLoop) {
          return null;
        }
      }
      // The fractions stay together in one integrand rather than being split into separate
      // integrals.
      Sum newSum = new Sum(children);
      Integral simplifiedIntegral = (Integral) new Integral(
          expression.getVariable(),
          newSum,
          expression.getLowerBound(),
          expression.getUpperBound()
      )
          .setNegative(expression.isNegative());
      return new DistributeFractionsOfIntegralOp(expression, simplifiedIntegral);
    }
    return null;
  }

  @Override
  protected Expression computeResult() {
    return simplifiedIntegral;
  }

  @Override
  public BaseStep tryApply(SolveContext context) {
    Expression expr = context.getExpression();
    if (expr.getKind() != Expression.Kind.INTEGRAL) {
      return null;
    }
    return distribute((Integral) expr, context.getSolver());
  }

  @Override
  public StatementText describe() {
    StatementText str = new StatementText();
    str.appendTranslated("DistributeFractionsOfIntegralOp", false, false);
    return str;
  }
}
