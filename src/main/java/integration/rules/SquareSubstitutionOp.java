package integration.rules;

import java.util.ArrayList;
import java.util.Date;

import app.solver.Evaluator;
import app.solver.SolveContext;
import app.base.Logger;
import app.base.StatementText;
import algebra.expr.Expression;
import algebra.expr.Integral;
import app.steps.BaseStep;
import app.steps.ChainedCompositeStep;
import app.steps.StepFactory;

/*
Solve integrals by completing the square then using substitution
 */
public class SquareSubstitutionOp extends ChainedCompositeStep implements StepFactory {
  /**
   * Reset to null at the start of every solveByCompletingSquare call. SumRootRule.collectSteps
   * stores here the expression whose square it has just completed.
   */
  public static Expression extrema = null;
  /**
   * While true, solveByCompletingSquare returns null at once. Within this method it is only ever
   * set to false, and only when steps were found.
   */
  public static boolean inProgress = false;

  public SquareSubstitutionOp(Expression source, ArrayList<BaseStep> substeps) {
    super(source, substeps.toArray(new BaseStep[0]));
  }

  /**
   * Wraps the steps from SumRootRule.collectSteps into one composite step, or returns null when there
   * are none. The duration is logged in both cases.
   */
  public static SquareSubstitutionOp solveByCompletingSquare(Integral expression,
      Evaluator transformer) {
    if (inProgress) {
      return null;
    }
    extrema = null;
    long timeStart = new Date().getTime();
    ArrayList<BaseStep> subSteps = SumRootRule.collectSteps(
        expression,
        expression.getIntegrand(),
        expression.getVariable(),
        transformer,
        expression.isNegative(),
        true
    );
    SquareSubstitutionOp squareSubstitutionOp = null;
    if (subSteps != null) {
      squareSubstitutionOp = new SquareSubstitutionOp(expression, subSteps);
    }
    if (subSteps != null) {
      inProgress = false;
    }
    Logger.logDuration(
        timeStart,
        SquareSubstitutionOp.class.getSimpleName(),
        expression.toString()
    );
    return squareSubstitutionOp;
  }

  public SquareSubstitutionOp solveIntegral(SolveContext context) {
    Expression expr = context.getExpression();
    if (expr.getKind() != Expression.Kind.INTEGRAL) {
      return null;
    }
    return solveByCompletingSquare((Integral) expr, context.getSolver());
  }

  @Override
  public BaseStep tryApply(SolveContext context) {
    return solveIntegral(context);
  }

  @Override
  public StatementText describe() {
    StatementText str = new StatementText();
    str.appendTranslated(
        "Solve integral by completing the square then using substitution",
        false,
        false
    );
    return str;
  }
}
