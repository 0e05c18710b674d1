/*
 * Tries Chebyshev's conditions on integrals whose integrand simplifies to a two-factor product
 * x^m·(e + b·x^a)^n, where x^m may be x itself and the sum is under a root or raised to a
 * fractional power. solveChebyshev simplifies the integrand and reads m, n, e, a and b from the
 * two factors. When (m+1)/a is an integer, it passes the substitution u^q = e + b·x^a, with q the
 * denominator of n, to SubstitutionIntegral.integrateBySubstitution.
 * FractionalExponentElimination.disabled is static state shared with other rules, so its entry
 * value is saved and put back before each return.
 */
package integration.rules;

import algebra.solver.ExpressionMatcher;
import algebra.solver.MathExpressions;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.base.StatementText;
import algebra.expr.CompositeExpression;
import algebra.expr.Expression;
import algebra.expr.IntegerValue;
import algebra.expr.Integral;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Root;
import algebra.expr.Sum;
import algebra.expr.Variable;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepException;
import app.steps.StepFactory;
import app.rules.expand.ExponentMove;
import app.rules.expand.FractionalExponentElimination;

/*
Solve integrals by Chebyshev conditions
 */
public class ChebyshevConditionsOp extends ExpressionStep implements StepFactory {
  /**
   * Returns the substitution step, or null when the integrand does not fit, (m+1)/a is not an
   * integer, or substitution fails. Example: for x^3·sqrt(1 + x^2), m = 3, n = 1/2, e = 1 and a =
   * 2, so (m+1)/a = 2 and the substitution is t^2 = 1 + x^2.
   */
  public static BaseStep solveChebyshev(Integral integral, Evaluator transformer) {
    // Saved so that each exit can restore the caller's setting of the shared static flag.
    boolean expOriginal = FractionalExponentElimination.disabled;
    Expression simpl = integral
        .getIntegrand()
        .deepCopy();
    Integral simplIntegral = (Integral) integral.deepCopy();
    FractionalExponentElimination.disabled = true;
    // Simplification runs while FractionalExponentElimination is disabled; element 0 of a non-null
    // trace is the simplified integrand.
    Object[] res = transformer.simplifyTrace(simpl, 0);
    if (res != null) {
      simpl = (Expression) res[0];
      IntegralReturn integralReturn = IntegralReturn.create(integral, simpl);
      try {
        // A StepException leaves simplIntegral as the plain copy made above.
        simplIntegral = (Integral) integralReturn.getResult();
      } catch (StepException ignored) {
      }
    }
    // Only a product of exactly two factors is handled; any other shape reaches the final restore
    // and returns null.
    if (simpl.getKind() == Expression.Kind.PRODUCT
        && simpl.childCount() == 2) {
      // m is the exponent of the bare-variable factor: 1 for a plain variable, otherwise an
      // integer or integer-ratio exponent. The first factor is checked before the second, and the
      // first factor is refused if it is a root of a sum.
      Expression m = null;
      if (simpl
        .getChild(0)
        .getKind() == Expression.Kind.VARIABLE) {
        m = new IntegerValue(1);
      } else if (simpl
          .getChild(0)
          .getKind() == Expression.Kind.RAISEDEXPRESSION
          && isIntegerRatio(((Power) simpl.getChild(0)).getExponent())
          && !MathExpressions.matchesRootOf(simpl.getChild(0), Expression.Kind.SUM)) {
        m = ((Power) simpl.getChild(0)).getExponent();
      } else if (simpl
        .getChild(1)
        .getKind() == Expression.Kind.VARIABLE) {
        m = new IntegerValue(1);
      } else if (simpl
          .getChild(1)
          .getKind() == Expression.Kind.RAISEDEXPRESSION
          && isIntegerRatio(((Power) simpl.getChild(1)).getExponent())) {
        m = ((Power) simpl.getChild(1)).getExponent();
      } else {
        FractionalExponentElimination.disabled = expOriginal;
        return null;
      }
      // n is the exponent on the sum factor: a root of index k gives 1/k, and a power gives its
      // exponent, read as a Quotient.
      Quotient n = null;
      if (MathExpressions.matchesRootOf(simpl.getChild(0),
          Expression.Kind.SUM)) {
        if (simpl
          .getChild(0)
          .getKind() == Expression.Kind.ROOT) {
          n = new Quotient(
              new IntegerValue(1),
              ((Root) simpl.getChild(0)).getIndex()
          );
        } else {
          n = (Quotient) ((Power) simpl.getChild(0)).getExponent();
        }
      } else if (MathExpressions.matchesRootOf(
          simpl.getChild(1),
          Expression.Kind.SUM
      )) {
        if (simpl
          .getChild(1)
          .getKind() == Expression.Kind.ROOT) {
          n = new Quotient(
              new IntegerValue(1),
              ((Root) simpl.getChild(1)).getIndex()
          );
        } else {
          n = (Quotient) ((Power) simpl.getChild(1)).getExponent();
        }
      } else {
        FractionalExponentElimination.disabled = expOriginal;
        return null;
      }
      Expression sum = simpl.findSubterm(Expression.Kind.SUM);
      if (sum == null) {
        FractionalExponentElimination.disabled = expOriginal;
        return null;
      }
      // e must be an integer term of the first SUM subterm, looked for in its first child and then
      // its second; otherwise the rule gives up.
      Expression e = null;
      if (sum
        .getChild(0)
        .getKind() == Expression.Kind.INTEGER) {
        e = sum.getChild(0);
      } else if (sum
          .getChild(1)
          .getKind() == Expression.Kind.INTEGER) {
        e = sum.getChild(1);
      } else {
        FractionalExponentElimination.disabled = expOriginal;
        return null;
      }
      // a and b (ai, bi) come from the variable term. A bare variable gives 1 and 1; a power with
      // an integer or integer-ratio exponent gives that exponent and its constant factor. The
      // second child is tried before the first.
      Expression ai = null;
      Expression bi = null;
      if (ExpressionMatcher
          .simplifyTerm(sum.getChild(1))
          .getKind() == Expression.Kind.VARIABLE) {
        ai = new IntegerValue(1);
        bi = new IntegerValue(1);
      } else if (ExpressionMatcher
          .simplifyTerm(sum.getChild(0))
          .getKind() == Expression.Kind.VARIABLE) {
        ai = new IntegerValue(1);
        bi = new IntegerValue(1);
      } else if (ExpressionMatcher
          .simplifyTerm(sum.getChild(1))
          .getKind() == Expression.Kind.RAISEDEXPRESSION
          && isIntegerRatio(((Power) ExpressionMatcher
              .simplifyTerm(sum.getChild(1)))
                  .getExponent())) {
        ai = ((Power) ExpressionMatcher.simplifyTerm(sum.getChild(1))).getExponent();
        bi = MathExpressions.constantFactor(ExpressionMatcher.simplifyTerm(sum.getChild(1)));
      } else if (ExpressionMatcher
          .simplifyTerm(sum.getChild(0))
          .getKind() == Expression.Kind.RAISEDEXPRESSION
          && isIntegerRatio(
              ((Power) ExpressionMatcher.simplifyTerm(sum.getChild(0))).getExponent()
          )) {
        ai = ((Power) ExpressionMatcher.simplifyTerm(sum.getChild(0))).getExponent();
        bi = MathExpressions.constantFactor(ExpressionMatcher.simplifyTerm(sum.getChild(0)));
      } else {
        FractionalExponentElimination.disabled = expOriginal;
        return null;
      }
      // The new variable is t, unless the integrand's first variable is already named t, in which
      // case it is k, so the two do not clash.
      Variable u = new Variable("t");
      if (simpl
        .findSubterm(Expression.Kind.VARIABLE)
        .toString()
        .equals("t")) {
        u = new Variable("k");
      }
      // (m+1)/a is computed in float: m = 3 with a = 2 gives 2.0, while m = 2 with a = 2 gives
      // 1.5.
      float m1 = (float) ((m.floatValue() + 1.0D) / ai.floatValue());
      // The value is compared with its truncation using a tolerance; a non-integer value ends in
      // null on both inner branches, after the flag is restored.
      if (!ExpressionMatcher.approxEquals(m1, (int) m1)) {
        if (ExpressionMatcher.approxEquals(
            (int) (m.floatValue() + 1.0D) / ai.floatValue() + n.floatValue(),
            (m.floatValue() + 1.0D) / ai.floatValue() + n.floatValue()
        )) {
          Product tCondition = new Product(
              new Power(simpl.findSubterm(Expression.Kind.VARIABLE), ai),
              new Power(u, n.getDenominator())
          );
          Expression xCondition = new Sum(
              new Product(
                  e,
                  new Power(integral.getVariable(), ai
                    .deepCopy()
                    .negate())
              ),
              bi
          );
          FractionalExponentElimination.disabled = expOriginal;
          return null;
        } else {
          FractionalExponentElimination.disabled = expOriginal;
          return null;
        }
      } else {
        // u^q with q the denominator of n, for example t^2 for n = 1/2; the substitution sets this
        // equal to the sum.
        Power roots = new Power(u, n.getDenominator());
        // Solves u^q = e + b·x^a for x, giving x = ((u^q − e)/b)^(1/a), and leaves out the outer
        // power when a is 1. In the example, this is ((t^2 − 1)/b)^(1/2).
        CompositeExpression group = ai.intValue() == 1 ? new Quotient(
            new Sum(
                roots,
                e
                  .deepCopy()
                  .setNegative(true)
            ),
            bi
        ) : new Power(
            new Quotient(
                new Sum(
                    roots,
                    e
                      .deepCopy()
                      .setNegative(true)
                ),
                bi
            ),
            new Quotient(new IntegerValue(1), ai)
        );
        // The expression for x is simplified in mode 2, and the previous mode is set back right
        // after.
        int oldMode = transformer.getMode();

        Expression y1 = null != null ? transformer.simplify(null, 0) : null;
        transformer.setMode(2);
        Expression yExp = transformer.simplify(group, 0);
        transformer.setMode(oldMode);

        // The inner sum is simplified in the caller's mode. The sum and the expression for x are
        // then passed with the traced integral to integrateBySubstitution.
        Expression yExpSimpl = transformer.simplify(sum, 0);

        // The flag is restored before integrateBySubstitution, so nested solving runs with the
        // caller's setting. ExponentMove.disabled is cleared regardless of its earlier value.
        FractionalExponentElimination.disabled = expOriginal;
        ExponentMove.disabled = false;
        BaseStep stp = SubstitutionIntegral.integrateBySubstitution(
            simplIntegral,
            transformer,
            false,
            yExpSimpl,
            yExp,
            y1
        );
        // A null substitution result falls through to the final restore and returns null.
        if (stp != null) {
          return stp;
        }
      }
    }
    FractionalExponentElimination.disabled = expOriginal;
    return null;
  }

  /**
   * True for an integer, or for a quotient of two integers with a nonzero denominator: 3 and 3/2
   * pass, while 3/0 and x/2 do not. && binds tighter than ||, so the child checks apply only to
   * quotients.
   */
  public static boolean isIntegerRatio(Expression expression) {
    return expression.getKind() == Expression.Kind.INTEGER || expression.getKind() == Expression.Kind.QUOTIENT
        && expression
          .getChild(0)
          .getKind() == Expression.Kind.INTEGER
        && expression
          .getChild(1)
          .getKind() == Expression.Kind.INTEGER
        && expression
          .getChild(1)
          .intValue() != 0;
  }

  @Override
  protected Expression computeResult() {
    ((Integral) args[0])
      .getIntegrand()
      .getKind();
    Expression.Kind kind = Expression.Kind.PRODUCT;
    return null;
  }

  /**
   * Non-integrals are rejected before solveChebyshev, which casts its argument to Integral.
   */
  @Override
  public BaseStep tryApply(SolveContext context) {
    Expression expr = context.getExpression();
    if (expr.getKind() != Expression.Kind.INTEGRAL) {
      return null;
    }
    return solveChebyshev((Integral) expr, context.getSolver());
  }

  @Override
  public StatementText describe() {
    StatementText str = new StatementText();
    str.appendTranslated("Chebyshev's conditions", false, false);
    return str;
  }
}
