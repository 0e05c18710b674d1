/*
 * Builds a solver step that evaluates a division in two narrow cases: a zero leaf over a nonzero
 * evaluable denominator, or a nonzero number over a signed zero leaf. The solver calls tryApply,
 * which passes the context expression through fromExpression to create. A null from create means
 * the step does not apply. The two operands are kept in args, and the quotient's sign is kept in
 * the inherited optional flag, which computeQuotient reads when it builds the result.
 */
package mm.e.fraction;

import algebra.expr.AbstractLeaf;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.IntegerValue;
import algebra.expr.Quotient;
import app.base.StatementText;
import app.base.Translations;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepException;
import app.steps.StepFactory;

public class DivideQuotient extends ExpressionStep implements StepFactory
{
   public DivideQuotient()
   {
      super();
   }
   private DivideQuotient(Expression a, Expression b)
   {
      super(new Expression[2]);
      args[0] = a;
      args[1] = b;
   }
  
   public static DivideQuotient create (Quotient expression)
   {   
      DivideQuotient rval;
      Expression numerator = expression.getNumerator();
      Expression denominator = expression.getDenominator();
      // The && terms bind before ||, so this accepts either a nonzero number over a signed leaf
      // whose value is zero, or a zero leaf over a nonzero evaluable denominator when the whole
      // quotient is evaluable.
      if( denominator.isSigned() && denominator instanceof AbstractLeaf && numerator.isNumber() && numerator.floatValue() != 0 && denominator.floatValue() == 0
         || numerator instanceof AbstractLeaf && denominator.isEvaluable() && numerator.floatValue() == 0 && denominator.floatValue() != 0 && expression.isEvaluable())                
      {
         rval = new DivideQuotient(numerator, denominator);
         // The optional flag is reused here to carry whether the whole quotient is negative;
         // computeQuotient flips its integer result by it.
         rval.setOptional(expression.isNegative());
      }
      else
      {
         rval = null;
      }
      return rval;
   }
   
   @Override
   public Expression computeResult() throws StepException
   {
      return computeQuotient();
   }
   
   public DivideQuotient fromExpression( SolveContext context )
   {
      DivideQuotient rval;   
      Expression expression = context.getExpression();
      if (expression.getKind() != Kind.QUOTIENT) 
      {
         rval = null;
      }
      else
      {
         rval = DivideQuotient.create ((Quotient)expression);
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
      rval.appendTranslated( "Divide", false, true );
      rval.appendExpression( args[0] );
      rval.appendTranslated( "by", true, true );
      rval.appendExpression( args[1] );
      return rval;
   }  

   public IntegerValue computeQuotient() throws StepException
   {
      IntegerValue rval;
      // A zero numerator gives 0 at once, before any cast or sign handling, so 0/5 yields 0
      // whatever the sign.
      if (args[0].floatValue() == 0)
      {
         rval = new IntegerValue(0);
      }
      else
      {
         // This branch is reached only with a nonzero numerator; for the first pattern in create
         // the denominator value is zero, so the check below raises StepException.
         int den = ((IntegerValue)args[1]).getValue();
         if( den == 0 )
            throw new StepException( Translations.translateWithSpacing("Cannot divide by zero", false, false));  
         
         // Java integer division truncates toward zero, so for example -7/2 gives -3.
         int value = ((IntegerValue)args[0]).getValue() / den;
         
         if(optional)
            value *= -1;
            
         rval = new IntegerValue(value);
      }
      return rval;
   }


}
