/*
 * Builds a solver step that rewrites a compound fraction as a product of its numerator and the
 * inverse of its denominator. tryApply passes the context expression through fromExpression to
 * create, which returns null unless the quotient has a quotient as its numerator or its
 * denominator. invertDenominator then builds the product from deep copies, so the step's stored
 * expression is left unchanged.
 */
package mm.e.fraction;

import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.IntegerValue;
import algebra.expr.Product;
import algebra.expr.Quotient;
import app.base.StatementText;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

public class MultiplyByInverse extends ExpressionStep implements StepFactory
{
   public MultiplyByInverse()
   {
      super();
   }
   private MultiplyByInverse(Quotient expression)
   {
      super(expression);
   }
  
   public static MultiplyByInverse create (Quotient expression)
   {   
      MultiplyByInverse rval;      
      // The step applies when either child is a quotient, so both a/(c/d) and (a/b)/c qualify, but
      // plain a/c does not.
      if (expression.getChild(0).getKind() != Kind.QUOTIENT && expression.getChild(1).getKind() != Kind.QUOTIENT)
      {
         rval = null;
      }
      else
      {
         rval = new MultiplyByInverse(expression);
      }
      return rval;
   }
   
   @Override
   public Expression computeResult()
   {
      return invertDenominator();
   }
   
   public MultiplyByInverse fromExpression( SolveContext context )
   {
      MultiplyByInverse rval;   
      Expression expression = context.getExpression();
      if (expression.getKind() != Kind.QUOTIENT) 
      {
         rval = null;
      }
      else
      {
         rval = MultiplyByInverse.create((Quotient)expression);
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
      rval.appendTranslated("Multiply numerator by inverse of the denominator", false, false );
      return rval;
   }  

   public Product invertDenominator()
   {
      Quotient expr = (Quotient) args[0];
      Expression numerator = expr.getNumerator().deepCopy();
      Expression invertedDenominator;
      // A quotient denominator is flipped, with its own sign kept, so (a/b)/(c/d) becomes
      // (a/b)·(d/c); any other denominator c becomes 1/c, so (a/b)/c becomes (a/b)·(1/c).
      if (expr.getDenominator().getKind() == Kind.QUOTIENT)
      {
         Quotient d = (Quotient)expr.getDenominator();
         invertedDenominator = new Quotient(d.getDenominator().deepCopy(), d.getNumerator().deepCopy());
         invertedDenominator.setNegative(d.isNegative());
      }
      else
         invertedDenominator = new Quotient(new IntegerValue(1), expr.getDenominator().deepCopy());
      Product numContext = new Product(numerator, invertedDenominator);
      // The outer sign of the original quotient is carried onto the new product, so -((a/b)/c)
      // stays negative after the rewrite.
      numContext.setNegative(expr.isNegative() ^ numContext.isNegative());
      return numContext;
   }

}
