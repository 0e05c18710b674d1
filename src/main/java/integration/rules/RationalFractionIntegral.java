/*
 * Integrates a quotient of polynomials by one of three routes. When the numerator's degree is at
 * least the denominator's, it divides with FactorOutQuotient. When the denominator is a sum of
 * higher degree, it factors it with FactorDenominatorOp and then expands into partial fractions in
 * integrateFractionSum. For a constant or linear numerator over a quadratic that has no real roots
 * or cannot be factored, it completes the square and then substitutes. Each successful route
 * becomes a ChainedCompositeStep whose sub-steps are listed in the order they apply, and null
 * means the rule does not apply.
 */
package integration.rules;

import java.util.ArrayList;
import java.util.Date;

import algebra.solver.MathExpressions;
import app.base.Logger;
import app.base.StatementText;
import app.solver.Evaluator;
import app.solver.SolveContext;
import algebra.expr.Expression;
import algebra.expr.Integral;
import algebra.expr.Quotient;
import algebra.expr.Sum;
import algebra.expr.Variable;
import app.steps.BaseStep;
import app.steps.ChainedCompositeStep;
import app.steps.StepException;
import app.steps.StepFactory;
import app.factor.rules.CombineFractions;
import app.factor.rules.FactorOutQuotient;

public class RationalFractionIntegral extends ChainedCompositeStep implements StepFactory {
   public RationalFractionIntegral(Expression argument, BaseStep[] subSteps) {
      super(argument, subSteps);
   }

   public static RationalFractionIntegral integrateRationalFraction(Integral argument, Evaluator solver) {
      RationalFractionIntegral step = null;
      // The integrand must unwrap to a quotient, and the integral must fail the
      // hasRootSumOrProduct test.
      if (argument.getIntegrand().unwrap().getKind() == Expression.Kind.QUOTIENT && !MathExpressions.hasRootSumOrProduct(argument)) {
         Quotient input1 = (Quotient)argument.getIntegrand().unwrap().deepCopy();
         Expression numerator = input1.getNumerator().unwrap();
         Expression denominator = input1.getDenominator().unwrap();
         int numeratorDegree = MathExpressions.polynomialDegree(numerator);
         int denominatorDegree = MathExpressions.polynomialDegree(denominator);
         // A degree of -1 marks a non-polynomial part and rejects the whole integral.
         if (denominatorDegree != -1 && numeratorDegree != -1) {
            RationalFractionIntegral sumStep;
            // When the denominator is already a product or power and the fraction is proper,
            // partial fractions are attempted at once, and that result serves as the fallback.
            if (denominator.getKind() != Expression.Kind.PRODUCT && input1.getDenominator().getKind() != Expression.Kind.RAISEDEXPRESSION || denominatorDegree <= numeratorDegree) {
               sumStep = null;
            } else {
               sumStep = integrateFractionSum(argument, solver, null, (Quotient)argument.getIntegrand().unwrap(), null);
            }

            // linear or constant over an irreducible (or unfactorable) quadratic: complete the square
            if (numeratorDegree != 0 && numeratorDegree != 1 || denominatorDegree != 2 || !MathExpressions.hasNoRealRoots(denominator) && FactorDenominatorOp.factor((Quotient)argument.getIntegrand().unwrap(), solver) != null) {
               if (denominatorDegree <= numeratorDegree) {
                  // For an improper fraction, the numerator is divided by the denominator before
                  // integrating.
                  FactorOutQuotient fo = FactorOutQuotient.tryFactorOut(argument.getIntegrand().unwrap().getChild(0), argument.getIntegrand().unwrap().getChild(1), solver, true);
                  Expression result3 = null;

                  // A failed division leaves result3 null and returns step, which is still null on
                  // this path.
                  try {
                     result3 = fo.getResult();
                  } catch (Exception ex) {
                  }

                  if (result3 == null) {
                     return step;
                  }

                  // Only the last child of the division result is test-integrated, with the
                  // original variable.
                  Integral sumIntegral = new Integral((Variable)argument.getVariable().deepCopy(), result3.deepCopy().getChild(result3.childCount() - 1));
                  Logger.logTrace("[IntegrationOfRationalFractionsOp] " + sumIntegral + "    input1= " + input1);
                  if (sumIntegral.solve(solver) != null) {
                     BaseStep[] subSteps = new BaseStep[]{fo, IntegralReturn.create(argument, result3)};
                     return new RationalFractionIntegral(argument, subSteps);
                  }
               } else if (denominatorDegree > numeratorDegree && denominator.getKind() == Expression.Kind.SUM) {
                  try {
                     Logger.logTrace("[IntegrationOfRationalFractionsOp]     input3= " + input1);
                     // Factoring the denominator is the precondition for partial fractions; a
                     // StepException is printed, and control then falls to the fallback.
                     FactorDenominatorOp factorExpr = FactorDenominatorOp.factor((Quotient)argument.getIntegrand().unwrap(), solver);
                     if (factorExpr != null) {
                        Quotient input2 = (Quotient)factorExpr.getResult();
                        // Partial fractions proceed only when factoring produced a product or a
                        // power in the denominator.
                        if (input2.getDenominator().getKind() == Expression.Kind.PRODUCT || input2.getDenominator().getKind() == Expression.Kind.RAISEDEXPRESSION) {
                           return integrateFractionSum(argument, solver, sumStep, input2, factorExpr);
                        }
                     }
                  } catch (StepException ex2) {
                     ex2.printStackTrace();
                  }
               }

               // Reached when neither division nor factoring produced a step, leaving the early
               // partial-fraction attempt as the answer.
               step = sumStep;
            } else {
               CompleteTheSquareOp ctsExpr = new CompleteTheSquareOp(argument, solver);

               try {
                  Integral substituedIntegral = (Integral)ctsExpr.getResult();
                  if (substituedIntegral != null) {
                     // The shared CombineFractions flag is set only around the substitution call
                     // and is cleared right after it returns.
                     CombineFractions.computing = true;
                     // The flag passed to integrateBySubstitution is true only for a linear
                     // numerator.
                     SubstitutionIntegral substExpr = (SubstitutionIntegral)SubstitutionIntegral.integrateBySubstitution(substituedIntegral, solver, numeratorDegree == 1, null, null, null);
                     CombineFractions.computing = false;
                     if (substExpr != null) {
                        BaseStep[] subSteps = new BaseStep[]{ctsExpr, substExpr};
                        step = new RationalFractionIntegral(argument, subSteps);
                     }
                  }
               } catch (StepException ex3) {
                  // If completing the square throws, the early partial-fraction result, possibly
                  // null, is used instead.
                  step = sumStep;
               }
            }
         }

         return step;
      } else {
         return null;
      }
   }

   /**
    * Expands input2 into a sum of simpler fractions and keeps the step only if isUsableAt reports
    * the sum integrable. The sub-steps are: the optional factoring, then the expansion, then the
    * IntegralReturn. The passed-in step is returned when expansion gives nothing or the sum is not
    * usable, and null is returned on any exception.
    */
   public static RationalFractionIntegral integrateFractionSum(Integral argument, Evaluator solver, RationalFractionIntegral step, Quotient input2, FactorDenominatorOp factorStep) {
      try {
         ExpandFractionOp expandFractionOp = ExpandFractionOp.expand(input2, solver);
         if (expandFractionOp != null) {
            Sum sumIntegral = (Sum)expandFractionOp.getResult();
            Logger.logTrace("[IntegrationOfRationalFractionsOp] " + sumIntegral + "    input2= " + input2);
            // The time taken by the integrability check is logged together with the original
            // integral.
            long time = (new Date()).getTime();
            boolean canSolve = MathExpressions.isUsableAt(sumIntegral, solver, Expression.Kind.INTEGRAL);
            Logger.logDuration(time, RationalFractionIntegral.class.getSimpleName(), argument.toString());
            if (canSolve) {
               ArrayList<BaseStep> subSteps = new ArrayList<>();
               if (factorStep != null) {
                  subSteps.add(factorStep);
               }

               subSteps.add(expandFractionOp);
               subSteps.add(IntegralReturn.create(argument, sumIntegral));
               step = new RationalFractionIntegral(argument, subSteps.toArray(new BaseStep[0]));
            }
         }
      } catch (Exception ex) {
         step = null;
      }

      return step;
   }

   public RationalFractionIntegral apply(SolveContext argument) {
      Expression input = argument.getExpression();
      return input.getKind() != Expression.Kind.INTEGRAL ? null : integrateRationalFraction((Integral)input, argument.getSolver());
   }

   @Override
   public BaseStep tryApply(SolveContext argument) {
      return this.apply(argument);
   }

   @Override
   public StatementText describe() {
      StatementText desc = new StatementText();
      // The same translated key is shown whatever route produced the step.
      desc.appendTranslated("ExpandFractionOp", false, false);
      return desc;
   }
}
