/*
 * Builds a two-part solver step that reduces a fraction by a factor common to its top and bottom.
 * create first rejects quotients with infinity or with no common factor. It then chains a
 * FactorOutCommon step, which factors the shared factor out of each side, with a SimplifyQuotient
 * step built on that step's result to cancel it. A null result means the step does not apply, and
 * so does any exception raised while these steps are built.
 */
package mm.e.fraction;

import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Quotient;
import algebra.solver.ExpressionUtils;
import app.base.StatementText;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.CompositeStep;
import app.steps.ChainedCompositeStep;
import app.steps.StepException;
import app.steps.StepFactory;

public class ReduceFraction extends ChainedCompositeStep implements StepFactory
{
   public ReduceFraction()
   {
   }
   private ReduceFraction(Quotient expression, BaseStep[] steps)
   {
      super(expression, steps);
   }
   
   public static ReduceFraction create (Quotient expression, Evaluator evaluator)
   {   
      ReduceFraction rval;
      // Quotients containing infinity are left alone.
      if( expression.containsKind( Kind.INFINITY))
      {
         rval = null;
      }
      else if( !ExpressionUtils.hasCommonFactor(expression.getChild(0), expression.getChild(1)))
      {
         rval = null;
      }
      else
      {
         rval = null;
         try
         {
            BaseStep steps[] = new BaseStep[ 2];
            // steps[1] is built from the factored quotient that steps[0] produces, so factoring
            // must succeed before cancelling is tried.
            steps[0] = new FactorOutCommon(expression);
            steps[1] = SimplifyQuotient.create( (Quotient)steps[0].getResult());
            
            // If the factored quotient still offers nothing to cancel, SimplifyQuotient.create
            // returns null and the whole reduction is dropped.
            if( steps[1] == null)
            {
               rval = null;
            }
            else
            {
               rval = new ReduceFraction(expression, steps);
            }
         }
         catch( Exception e)
         {
            // no step when factoring fails
         }
      }
      return rval;
   }

   
   public ReduceFraction fromExpression(SolveContext context)
   {
      Expression expression = context.getExpression();
      return expression.getKind() != Kind.QUOTIENT ? null : ReduceFraction.create((Quotient) expression, context.getSolver());
   }
   
   @Override
   public BaseStep tryApply(SolveContext context)
   {
      return fromExpression(context);
   }
   
   @Override public StatementText describe()
   {
      StatementText rval = new StatementText();
      rval.appendTranslated( "Reduce", false, true );
      rval.appendExpression( expression );
      rval.appendTranslated( "by factoring out and canceling common factors", true, false );
      return rval;
   }
   
   
   /**
    * Factors a matching pair of factors out of the numerator and the denominator as two substeps,
    * then rebuilds the quotient from their results.
    */
   private static class FactorOutCommon extends CompositeStep
   {
      private final Expression commonFactor;
      
      protected FactorOutCommon( Quotient quotient)
      {
         super( quotient, new BaseStep[ 2]);
         
         // findMatchingPair gives the factor for the numerator at index 0 and, when it is present,
         // the factor for the denominator at index 1.
         Expression commonFactors[] = ExpressionUtils.findMatchingPair(quotient.getNumerator(), quotient.getDenominator());
         
         commonFactor = commonFactors[ 0];
         
         // When no separate denominator factor is given, the numerator's factor is used for both
         // sides.
         if( commonFactors[ 1] == null)
         {
            commonFactors[ 1] = commonFactors[ 0];
         }
         
         subSteps[ 0] = new app.factor.rules.FactorOutCommon( quotient.getNumerator(), commonFactors[ 0]);
         subSteps[ 1] = new app.factor.rules.FactorOutCommon( quotient.getDenominator(), commonFactors[ 1]);         
      }

      @Override public Expression computeResult() throws StepException
      {
         // The rebuilt quotient keeps the original outer sign; signs inside each side come from
         // the factoring substeps.
         Quotient rval = new Quotient( subSteps[ 0].getResult(), subSteps[ 1].getResult());
         rval.setNegative(expression.isNegative());
         return rval;
      }

      
      @Override public StatementText describe()
      {
         StatementText rval = new StatementText();
         rval.appendTranslated( "Factor out", false, true );
         rval.appendExpression( commonFactor );
         rval.appendTranslated( "from the top and bottom of the fraction", true, false );
         return rval;
      }
   }
   
}
