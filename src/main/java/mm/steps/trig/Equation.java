/*
 * Rewrites a trigonometric, hyperbolic or inverse function with a negative argument into one with
 * a positive argument: odd kinds move the sign outside, the other listed kinds drop it, and arccos
 * becomes pi minus arccos. Instances come from of, which returns null unless the kind is listed
 * and the first child is negative; tryApply reaches it through fromExpression. computeResult
 * builds the rewrite, and describe shows the identity on a placeholder variable.
 */
package mm.steps.trig;

import app.base.StatementText;
import algebra.expr.Expression;
import algebra.expr.Pi;
import algebra.expr.Sum;
import algebra.expr.Variable;
import math.trig.TrigFunction;
import math.trig.ArcCosine;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

/**
 * Pulls the sign out of a trigonometric function whose argument is negative,
 * using the parity of the function.
 */
public class Equation extends ExpressionStep implements StepFactory {

  public Equation() {
  }

  private Equation(TrigFunction function) {
    super(new Expression[1]);
    args[0] = function;
  }

  /**
   * Returns null for unlisted kinds or a non-negative argument, so callers must check for null
   * before using the step.
   */
  public static Equation of(TrigFunction function) {
    Equation eq = null;
    switch (function.getKind()) {
      case TANGENT:
      case SINUS:
      case COSINUS:
      case COTANGENT:
      case SECANT:
      case COSECANT:
      case TANGENTH:
      case SINUSH:
      case COSINUSH:
      case ARCSIN:
      case ARCCOS:
      case ARCTAN:
      case ARCCOT:
        if (function.getChild(0).isNegative()) {
          eq = new Equation(function);
        }
        break;
      default:
        break;
    }
    return eq;
  }

  @Override
  public Expression computeResult() {
    // The copy's outer sign is cleared so the XOR below takes it from args[0] alone; the
    // argument's sign is dropped next.
    TrigFunction function =
        (TrigFunction) args[0].deepCopy().setNegative(false);
    function.setChild(0, function.getChild(0).setNegative(false));
    Expression result;
    switch (function.getKind()) {
      // odd functions: f(-x) = -f(x)
      case TANGENT:
      case SINUS:
      case COTANGENT:
      case COSECANT:
      case TANGENTH:
      case SINUSH:
      case ARCSIN:
      case ARCTAN:
      case ARCCOT:
        // No break here, on purpose: odd kinds fall into default with the sign set first.
        function.setNegative(true);
      default:
        // The XOR applies the original outer sign, so -sin(-x) gives true XOR true, which is
        // sin(x), while cos(-x) gives false XOR false, which is cos(x).
        result = function.setNegative(function.isNegative() ^ args[0].isNegative());
        break;
      // arccos(-x) = pi - arccos(x)
      case ARCCOS:
        // Any outer sign goes on the whole sum, so -arccos(-x) becomes -(pi - arccos(x)).
        result =
            new Sum(new Pi(), function.deepCopy().negate())
                .setNegative(args[0].isNegative());
        break;
    }
    return result;
  }

  public Equation fromExpression(SolveContext context) {
    Expression expr = context.getExpression();
    return expr instanceof TrigFunction ? of((TrigFunction) expr) : null;
  }

  @Override
  public BaseStep tryApply(SolveContext context) {
    // Returns null when the current expression is not a matching TrigFunction.
    return fromExpression(context);
  }

  @Override
  public StatementText describe() {
    StatementText text = new StatementText();
    Expression left = args[0].deepCopy().setNegative(false);
    left.setChild(0, new Variable("\u0398").setNegative(true));
    // This copies the inherited result and puts the placeholder in its first child; arccos
    // replaces it entirely below.
    Expression right = result.deepCopy().setNegative(false);
    right.setChild(0, new Variable("\u0398"));
    switch (left.getKind()) {
      case TANGENT:
      case SINUS:
      case COTANGENT:
      case COSECANT:
      case TANGENTH:
      case SINUSH:
      case ARCSIN:
      case ARCTAN:
      case ARCCOT:
        right.setNegative(true);
        break;
      case ARCCOS:
        right = new Sum(new Pi(), new ArcCosine(new Variable("\u0398")).setNegative(true));
        break;
      default:
        break;
    }
    text.appendExpression(
        new algebra.expr.Equation(left, right, algebra.expr.Equation.ComparisonOperator.EQ));
    return text;
  }
}
