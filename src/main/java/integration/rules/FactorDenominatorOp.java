/*
 * Simplifies only a quotient's denominator, in evaluator mode 2, and restores the earlier mode
 * right after. The traced steps, followed by a ReturnQuotientOp that puts the original numerator
 * and sign over the new denominator, are chained into one composite step. factor returns null when
 * the trace is null.
 */
package integration.rules;

import java.util.ArrayList;

import app.solver.Evaluator;
import app.base.StatementText;
import algebra.expr.Expression;
import algebra.expr.Quotient;
import app.steps.BaseStep;
import app.steps.ChainedCompositeStep;
import app.calc.rules.ReturnQuotientOp;

/*
Class to factor the denominator of a quotient
 */
public class FactorDenominatorOp extends ChainedCompositeStep {
  public FactorDenominatorOp(Quotient original, BaseStep[] factorSteps) {
    super(original, factorSteps);
  }

  public static FactorDenominatorOp factor(Quotient original, Evaluator transformer) {
    FactorDenominatorOp factorDenominatorOp = null;
    int oldMode = transformer.getMode();
    transformer.setMode(2);
    // A non-null trace holds the simplified denominator at index 0 and the list of steps at index
    // 1; the ReturnQuotientOp is appended to that list.
    Object[] stepsDenominator = transformer.simplifyTrace(original.getDenominator(), 0);
    transformer.setMode(oldMode);
    if (stepsDenominator != null) {
      ((ArrayList) stepsDenominator[1]).add(
          new ReturnQuotientOp(
              original.getNumerator(),
              (Expression) stepsDenominator[0],
              original.isNegative()
          )
      );
      factorDenominatorOp = new FactorDenominatorOp(
          original,
          (BaseStep[]) ((ArrayList) stepsDenominator[1]).toArray(new BaseStep[0])
      );
    }
    return factorDenominatorOp;
  }

  @Override
  public StatementText describe() {
    StatementText str = new StatementText();
    str.appendTranslated("FactorDenominatorOp", false, true);
    return str;
  }
}
