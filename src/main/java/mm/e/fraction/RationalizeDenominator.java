/*
 * Builds a two-part solver step that removes square roots from a denominator. create scans the
 * denominator, or each factor when it is a product, for roots. It collects square roots that have
 * nothing to extract. It then chains a MultiplyConjugate step, which multiplies top and bottom by
 * those roots, with a SimplifyStep applied to that step's result. A null result means the step
 * does not apply: it is turned off, calculus is present, no square roots were found, a root of
 * another kind is present, or simplification failed. The static disabled flag is shared by every
 * caller.
 */
package mm.e.fraction;

import java.util.ArrayList;
import java.util.List;

import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Root;
import app.base.StatementText;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.ChainedCompositeStep;
import app.steps.ExpressionStep;
import app.steps.RootSimplifier.RadicalExtractor;
import app.steps.SimplifyStep;
import app.steps.StepException;
import app.steps.StepFactory;

public class RationalizeDenominator extends ChainedCompositeStep implements StepFactory
{
   public RationalizeDenominator()
   {
   }
   private RationalizeDenominator(Quotient expression, BaseStep[] steps)
   {
      super(expression, steps);
   }
   
   /**
    * A single static switch: setting it true makes create return null for every expression across
    * the whole program.
    */
   public static boolean disabled = false;
   
   
   public static RationalizeDenominator create (Quotient expression, Evaluator evaluator)
   {   
      RationalizeDenominator rval;
      if(disabled)
      {
         rval = null; 
      }
      else
      {
         // Fractions containing calculus are never rationalized by this step.
         if( expression.containsCalculus())
         {
            rval = null;
         }
         else
         {
            Expression denominators[];
            List<Expression> radicals = new ArrayList<Expression>();
            // A product denominator is scanned factor by factor, and any other denominator is
            // scanned as a single item, so both √2 and 3·√2 are found.
            if( expression.getDenominator().getKind() == Kind.PRODUCT)
            {
               denominators = ((Product)expression.getDenominator()).getChildren();
            }
            else
            {
               denominators = new Expression[]{expression.getDenominator()};
            }
            for(Expression item : denominators)
            {   
               if(item.getKind() == Kind.ROOT )
               {
                  // Only an integer index of 2 whose radicand yields nothing from RadicalExtractor
                  // is collected; any other root returns null at once, so the step is dropped even
                  // when other square roots are present.
                  if (RadicalExtractor.extract(((Root)item).getRadicand(), ((Root)item).getIndex().intValue()) == null && ((Root)item).getIndex().getKind() == Kind.INTEGER && ((Root)item).getIndex().intValue() == 2)
                     radicals.add(item);
                  else // don't do this process if there is a radical (with degree 3+ or degree 2 and a square factor), even if there are other radicals
                     return null;
               }
            }
            
            if(!radicals.isEmpty())
            {         
               rval = null;
               try
               {
                  // The second step works on the first step's result, so the quotient after
                  // multiplying must be available before SimplifyStep.create runs; a StepException
                  // from either leaves rval null.
                  BaseStep steps[] = new BaseStep[ 2];
                  
                  steps[0] = new MultiplyConjugate(expression, radicals );
                  steps[1] = SimplifyStep.create( (Quotient)steps[0].getResult(), evaluator, true);
                  
                  rval = new RationalizeDenominator(expression, steps);
               
               }
               catch( StepException e)
               {
                  // no step when the product cannot be simplified
               }
            }
            else
            {
               rval = null;
            }
         }
      }
      return rval;
   }
   
   public RationalizeDenominator fromExpression(SolveContext context)
   {
      Expression expression = context.getExpression();
      // The solver held by the context serves as the Evaluator passed down to SimplifyStep.
      return expression.getKind() != Kind.QUOTIENT ? null : RationalizeDenominator.create( (Quotient)expression, context.getSolver()); 
   }
   
   @Override
   public BaseStep tryApply(SolveContext context)
   {
      return fromExpression(context);
   }
   
   @Override public StatementText describe()
   {
      StatementText rval = new StatementText();
      rval.appendTranslated( "Get rid of square root in denominator of", false, true );
      rval.appendExpression(expression);
      return rval;
   }
   
   
   /**
    * Multiplies numerator and denominator by the collected roots; with one root √2, the fraction
    * 1/√2 becomes (1·√2)/(√2·√2), and SimplifyStep then works on that.
    */
   private static class MultiplyConjugate extends ExpressionStep
   {
      private Expression conjugate;
      private MultiplyConjugate(Quotient expression, List<Expression> radicals)
      {
         super( expression);
         // Several roots are multiplied together into one factor, so 1/(√2·√3) is multiplied top
         // and bottom by √2·√3.
         if (radicals.size() > 1)
            conjugate = new Product(radicals.toArray(new Expression[]{}));
         else
            conjugate = radicals.get(0);
      }

      @Override public Expression computeResult()
      {
         return multiplyConjugate();
      }
      
      @Override public StatementText describe()
      {
         StatementText rval = new StatementText();
         rval.appendTranslated( "Multiply", false, true );
         rval.appendExpression(args[0]);
         rval.appendTranslated("top and bottom by", true, true);
         rval.appendExpression(conjugate);
         return rval;
      }

      public Quotient multiplyConjugate()
      {
         Quotient expr = (Quotient)args[0];
         // Each side gets its own deep copy of the factor, so the numerator and denominator never
         // share a node.
         Product num = new Product(expr.getChild(0).deepCopy(), conjugate.deepCopy());
         Product den = new Product(expr.getChild(1).deepCopy(), conjugate.deepCopy());
         Quotient rval = new Quotient(num, den);
         rval.setEnvironment(this);
         // Only the outer sign of the original quotient is carried over; the child signs stay
         // inside the copied numerator and denominator.
         rval.setNegative(args[0].isNegative());
         return rval;
      }
   }
   
}
