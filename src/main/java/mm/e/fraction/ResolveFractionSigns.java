/*
 * Builds a solver step that moves the signs of a fraction's numerator and denominator onto the
 * fraction as a whole. tryApply passes the context expression through fromExpression to create,
 * which returns null when neither part is negative or when either part is the number zero.
 * computeResult works on a deep copy, so the stored expression is not changed.
 */
package mm.e.fraction;

import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Quotient;
import app.base.StatementText;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

public class ResolveFractionSigns extends ExpressionStep implements StepFactory
{
   public ResolveFractionSigns()
   {
   }
   private ResolveFractionSigns(Quotient quotient)
   {
      super(quotient);
   }
   
   public static ResolveFractionSigns create (Quotient quotient)
   {
      ResolveFractionSigns rval; 
      // nothing to resolve without a negative part, and zero parts are left alone
      if (!quotient.getNumerator().isNegative() && !quotient.getDenominator().isNegative()
         || (quotient.getNumerator().isNumber() && quotient.getNumerator().floatValue() == 0)
         || (quotient.getDenominator().isNumber() && quotient.getDenominator().floatValue() == 0))
      {
         rval = null;
      }
      else
      {
         rval = new ResolveFractionSigns(quotient);
      }
      return rval;
   }
   
   @Override
   public Expression computeResult()
   {
      Quotient quotient = (Quotient) args[0].deepCopy();
      // The whole quotient flips when exactly one part is negative, and then both parts are
      // cleared: (-a)/b gives -(a/b), (-a)/(-b) gives a/b, and -((-a)/b) gives a/b.
      quotient.negateIf(quotient.getNumerator().isNegative() ^ quotient.getDenominator().isNegative());
      quotient.getNumerator().setNegative(false);
      quotient.getDenominator().setNegative(false);
      return quotient;
   }
   
   public ResolveFractionSigns fromExpression( SolveContext context )
   {
      ResolveFractionSigns rval;   
      Expression expression = context.getExpression();
      if (expression.getKind() != Kind.QUOTIENT) 
      {
         rval = null;
      }
      else
      {
         rval = ResolveFractionSigns.create( (Quotient)expression);
      }
      return rval;
   }
   
   @Override
   public BaseStep tryApply(SolveContext context)
   {
      return fromExpression(context);
   }
   
   @Override public StatementText describe()
   {
      StatementText rval = new StatementText();
      rval.appendTranslated( "Resolve signs on fraction", false, true );
      rval.appendExpression( args[0] );
      return rval;
   }
}
