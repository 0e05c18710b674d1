/*
 * Builds a solver step that removes a leaf denominator of 1 or -1 from a quotient. tryApply passes
 * the context expression through fromExpression to create, which returns null unless the
 * expression is such a quotient. computeResult keeps only a copy of the numerator and folds the
 * denominator's sign and the outer sign into it.
 */
package mm.e.fraction;

import algebra.expr.AbstractLeaf;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Quotient;
import app.base.StatementText;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

public class DropDenominatorOne extends ExpressionStep implements StepFactory
{
   public DropDenominatorOne()
   {
      super();
   }
   private DropDenominatorOne(Expression expression)
   {
      super(expression);
   }
  
   public static DropDenominatorOne create (Quotient expression)
   {   
      DropDenominatorOne rval;
      // Both 1 and -1 qualify; a -1 denominator is handled by the sign folding in computeResult
      // rather than being rejected here.
      if (expression.getChild(1) instanceof AbstractLeaf && (expression.getChild(1).intValue() == 1 || expression.getChild(1).intValue() == -1))
      {
         rval = new DropDenominatorOne(expression);
      }
      else
      {
         rval = null;
      }
      return rval;
   }
   
   @Override
   public Expression computeResult()
   {
      Expression numerator = args[0].getChild(0).deepCopy();
      // The numerator is flipped when exactly one of the denominator and the whole quotient is
      // negative: x/(-1) gives -x, while -(x/(-1)) gives x because the two signs cancel.
      numerator.negateIf(args[0].getChild(1).isNegative() ^ args[0].isNegative());
      return numerator;
   }
   
   public DropDenominatorOne fromExpression( SolveContext context )
   {
      DropDenominatorOne rval;   
      Expression expression = context.getExpression();
      if (expression.getKind() != Kind.QUOTIENT) 
      {
         rval = null;
      }
      else
      {
         rval = DropDenominatorOne.create( (Quotient)expression);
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
      rval.appendTranslated("Drop denominator of one", false, false );
      return rval;
   }  
}
