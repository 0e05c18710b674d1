/*
 * Builds a solver step that simplifies a quotient of products. It cancels numerator and
 * denominator factors that are equal or opposite, and moves factors raised to a negative leaf
 * exponent to the other side with the exponent's sign changed. create works out every cancel and
 * move ahead of time, tracking in one sign flag how these change the result's sign. It stores the
 * cancels as substeps and wraps each side's moves and carry-downs in a CarryDownOne. computeResult
 * combines the two sides' results, applies the signs and drops a denominator of 1. A null from
 * create means nothing could be cancelled or moved.
 */
package mm.e.fraction;

import java.util.ArrayList;
import java.util.List;

import algebra.expr.AbstractLeaf;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.IntegerValue;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.solver.ExpressionMatcher;
import app.algebra.rules.CarryDown;
import app.algebra.rules.SimplifyProduct;
import app.base.StatementText;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.CancelStep;
import app.steps.CarryDownStep;
import app.steps.CompositeStep;
import app.steps.ExpressionStep;
import app.steps.StepException;
import app.steps.StepFactory;

/**
 * Simplify a product of numerators and denominators in a fraction
 */
public class SimplifyQuotient extends CompositeStep implements StepFactory
{
   /**
    * True when the cancels and moves found by create flip the overall sign; computeResult applies
    * it after the outer and child signs.
    */
   private boolean negated = false;
   private SimplifyProduct numeratorStep;
   private SimplifyProduct denominatorStep;

   public SimplifyQuotient()
   {
   }
   private SimplifyQuotient(Expression expression, 
         CancelStep[] subSteps, 
         BaseStep[] numeratorSteps, 
         BaseStep[] denominatorSteps,
         boolean sign)
   {      
      // The stored expression and subSteps are set directly here; the numerator and denominator
      // move and carry-down steps are kept apart from the cancel substeps.
      super();      
      this.expression = expression;
      this.subSteps = subSteps;
      this.numeratorStep = new CarryDownOne(expression.getChild(0), numeratorSteps, true) ;
      this.denominatorStep = new CarryDownOne(expression.getChild(1), denominatorSteps, false);
      this.negated = sign;
   }
   
   public static SimplifyQuotient create (Quotient expression)
   {   
      SimplifyQuotient rval;
      if (expression.containsIntegral())
      {
         rval = null;
      }
      else
      {         
         // A side that is not a product is treated as a single factor, so x/(x·y) is scanned as
         // [x] over [x, y].
         Expression[][] factors = new Expression[2][];
         
         for(int i = 0; i < 2; i++)
            if(expression.getChild(i).getKind() == Kind.PRODUCT)
               factors[i] = ((Product)expression.getChild(i)).getChildren();
            else
            {
               factors[i] = new Expression[1];
               factors[i][0] = expression.getChild(i);
            }
           
         List<CancelStep> cancelSteps = new ArrayList<CancelStep>();
         List<BaseStep> numeratorSteps = new ArrayList<BaseStep>();
         List<BaseStep> denominatorSteps = new ArrayList<BaseStep>();
         List<Expression> remainingNumeratorItems = new ArrayList<Expression>();
         List<Expression> remainingDenominatorItems = new ArrayList<Expression>();   
         int countNum = factors[0].length;
         int countDen = factors[1].length;
         
         boolean[] cancelledNumeratorFactors = new boolean[countNum];
         boolean[] cancelledDenominatorFactors = new boolean[countDen];
         boolean madeMove = false;
         boolean movedFromNumerator = false;
         boolean sign = false;
         
         // Each numerator factor cancels against the first remaining matching denominator factor
         // and then stops, so each factor on either side is used at most once: (x·x)/(x) cancels
         // one x and leaves x over nothing.
         for( int iNum = 0; iNum < countNum; iNum++ )
         {
            Expression numItem = factors[0][iNum];
            
            for( int iDen = 0; iDen < countDen; iDen++ )
            {
               Expression denItem = factors[1][iDen];

               if( !cancelledDenominatorFactors[iDen] && canCancel(numItem, denItem))
               {
                  cancelSteps.add( new CancelStep(numItem, denItem));
                  cancelledNumeratorFactors[iNum] = true;
                  cancelledDenominatorFactors[iDen] = true;     
                  // Cancelling a negative parenthesized factor that is the only factor on its
                  // side, against a side with several factors, flips the sign, but only when the
                  // whole quotient is not already negative.
                  if (!expression.isNegative() && (factors[1].length ==1 && denItem.isNegative() == true && denItem.getKind() == Kind.PARENTHESES && factors[0].length != 1 
                        || factors[0].length ==1 && numItem.isNegative() == true && numItem.getKind() == Kind.PARENTHESES && factors[1].length != 1) )
                  {
                     if (sign == true) sign = false; else sign = true;
                  }
                  // Parentheses are stripped before the comparison below, as canCancel does, so a
                  // matched pair that is equal only after negation is recognized here.
                  Expression num = numItem.deepCopy();
                  Expression den = denItem.deepCopy();
                  if (num.getKind() == Kind.PARENTHESES)
                     num = numItem.getChild(0);
                  if (den.getKind() == Kind.PARENTHESES)
                     den = denItem.getChild(0);
                  // cancelling opposite factors flips the sign when neither part is negative
                  if (!ExpressionMatcher.isEquivalent(num, den)
                        && !expression.getNumerator().isNegative() && !expression.getDenominator().isNegative())
                  {
                     // For example (x-1)/(1-x) cancels the two opposite factors, and this flip
                     // makes the result negative.
                     sign = !sign;
                  }
                  madeMove = true;
                  break;
               }
            }
            // Only a factor that did not cancel and whose exponent is a negative leaf is moved:
            // x^-2 in the numerator becomes x^2 in the denominator.
            if( !cancelledNumeratorFactors[iNum] && numItem.getKind() == Kind.RAISEDEXPRESSION)
            {
               Power rExpr = (Power)numItem;
               if (rExpr.getExponent() instanceof AbstractLeaf && rExpr.getExponent().isNegative())
               {
                  //then move to denominator
                  denominatorSteps.add(new MoveExponentAcross(rExpr));
                  cancelledNumeratorFactors[iNum] = true;
                  madeMove = true;
                  movedFromNumerator = true;
                  // When the moved power was the only numerator factor, its own negative sign is
                  // carried through the sign flag.
                  if (countNum == 1)
                     if (rExpr.isNegative())
                        sign = !sign;
                  // With a single negative denominator factor the sign flips, and it flips back
                  // when some numerator factor has the same structure as the denominator once both
                  // signs are cleared.
                  if (countDen == 1)
                     if (expression.getDenominator().isNegative())
                     {
                        if (sign == true) sign = false; else sign = true;
                        if (expression.getNumerator().getKind() == Kind.PRODUCT)
                           for (int i = 0; i < expression.getNumerator().childCount(); i ++)
                              if (ExpressionMatcher.isSameStructure(expression.getNumerator().getChild(i).deepCopy().setNegative(false),expression.getDenominator().deepCopy().setNegative(false)))
                              {
                                 sign = !sign;
                                 break;
                              }
                     }
               }
            }
            if( !cancelledNumeratorFactors[iNum] ) 
            {
               remainingNumeratorItems.add( numItem );  
            }
         }
         
         // Denominator factors left after cancelling are checked the same way for negative leaf
         // exponents and moved up to the numerator.
         for( int iDen = 0; iDen < countDen; iDen++ )
         {
            Expression item = factors[1][iDen];
            if( !cancelledDenominatorFactors[iDen] && item.getKind() == Kind.RAISEDEXPRESSION)
            {
               Power rExpr = (Power)item;
               if (rExpr.getExponent() instanceof AbstractLeaf && rExpr.getExponent().isNegative() )
               {
                  //then move to numerator
                  numeratorSteps.add( new MoveExponentAcross(rExpr));
                  madeMove = true;
                  cancelledDenominatorFactors[iDen] = true;
                  if (countDen == 1)
                     if (rExpr.isNegative())
                        sign = !sign;
                  // A negative side that is not a product, or is a one-factor product, flips the
                  // sign: the denominator when something already moved down from the numerator,
                  // otherwise the numerator.
                  if (movedFromNumerator && expression.getDenominator().isNegative() && (expression.getDenominator().getKind() != Kind.PRODUCT || expression.getDenominator().childCount() == 1)
                        || !movedFromNumerator && expression.getNumerator().isNegative() && (expression.getNumerator().getKind() != Kind.PRODUCT || expression.getNumerator().childCount() == 1))
                  {
                     sign = !sign;
                  }
               }
            }
            if( !cancelledDenominatorFactors[iDen]) 
            {
               remainingDenominatorItems.add( item );  
            }
         }   
         
         // Without any cancel or move the step does not apply; this keeps the solver from offering
         // a step that changes nothing.
         if( madeMove)
         {
            // The carry-down steps are added after any moved powers, so each side's step list
            // lists what arrives from the other side first and what stayed behind after; a side
            // with nothing left gets no carry-down step.
            if( remainingNumeratorItems.size() == 1)
            {
               numeratorSteps.add( new CarryDownStep(remainingNumeratorItems.get(0)));
            }            
            else if( remainingNumeratorItems.size() > 1)
            {
               numeratorSteps.add( new CarryDown( remainingNumeratorItems.toArray( new Expression[0])));
            }
   
            if( remainingDenominatorItems.size() == 1)
            {
               denominatorSteps.add( new CarryDownStep(remainingDenominatorItems.get(0)));
            }            
            else if( remainingDenominatorItems.size() > 1)
            {
               denominatorSteps.add( new CarryDown( remainingDenominatorItems.toArray( new Expression[0])));
            }
                  
            rval = new SimplifyQuotient(
               expression, cancelSteps.toArray( new CancelStep[0] ),
               numeratorSteps.toArray( new BaseStep[0] ), 
               denominatorSteps.toArray( new BaseStep[0] ),
               sign );          
         }
         else
         {
            rval = null;
         }
      }
      return rval;
   }
   
   /**
    * Two factors cancel when, after parentheses are stripped, they are equivalent or one is
    * equivalent to the negation of the other; zero denominators and factors containing infinity
    * never cancel.
    */
   private static boolean canCancel( Expression numItem, Expression denItem)
   {
      boolean rval = false;
      
      if( denItem.isNumber() && denItem.floatValue() == 0) //don't do 0's
      {
         rval = false;
      }
      else if( numItem.containsKind( Kind.INFINITY) || denItem.containsKind( Kind.INFINITY))
      {         
         rval = false;
      }
      else
      {
         if (numItem.getKind() == Kind.PARENTHESES)
         {
            numItem = numItem.getChild(0);
         }
         if (denItem.getKind() == Kind.PARENTHESES)
         {
            denItem = denItem.getChild(0);
         }
         if( ExpressionMatcher.isEquivalent(numItem, denItem) )
         {
            rval = true;
         }
         else if (ExpressionMatcher.isEquivalent(numItem.deepCopy(), denItem.deepCopy().negate()))
         {
            rval = true;
         }
      }
      return rval;
   }
   
   
   @Override
   public Expression computeResult() throws StepException
   {
      boolean den = denominatorStep.getExpression().isNegative();
      boolean num = numeratorStep.getExpression().isNegative();
      Expression quotient = new Quotient( numeratorStep.getResult(),denominatorStep.getResult());
      // The outer sign is combined with both child signs by XOR, since each side's result is
      // rebuilt from its factors: -((-a)/b) gives true ^ true ^ false, a positive result.
      quotient.setNegative(expression.isNegative() ^ expression.getChild(0).isNegative() ^ expression.getChild(1).isNegative());
      quotient.negateIf(negated);
      // a denominator of one is dropped
      if (quotient.getChild(1) instanceof AbstractLeaf && quotient.getChild(1).intValue() == 1)
      {
         // The numerator replaces the quotient, keeping the combined sign; for example a result of
         // 2/1 becomes 2, and one pair of parentheses around the numerator is unwrapped with its
         // sign folded in.
         boolean sign = quotient.isNegative() ^ quotient.getChild(0).isNegative();
         quotient = quotient.getChild(0);
         if (quotient.getKind() == Kind.PARENTHESES)
         {
            quotient = quotient.getChild(0);
            sign = sign ^ quotient.isNegative();
         }
         quotient.setNegative(sign);
      }
      return quotient;
   }
   
   public SimplifyQuotient fromExpression( SolveContext context )
   {
      SimplifyQuotient rval;   
      Expression expression = context.getExpression();
      if (expression.getKind() != Kind.QUOTIENT) 
      {
         rval = null;
      }
      else
      {
         rval = SimplifyQuotient.create( (Quotient)expression);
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
      rval.appendTranslated( "Simplify the quotient", false, true );
      rval.appendExpression( expression );
      return rval;
   }
   
   
   /**
    * Carry down one if the product is empty.
    */
   private static class CarryDownOne extends SimplifyProduct
   {
      /**
       * Selects whether describe names the numerator or the denominator.
       */
      private final boolean numerator;
         
      CarryDownOne( Expression expression, BaseStep[] steps, boolean numerator)
      {
         super(expression, steps);
         this.numerator = numerator;
      }
      
      @Override public StatementText describe()
      {
         StatementText rval;
         
         // A description is given only when the side has no substeps of its own; otherwise null is
         // returned and no text is produced for this side.
         if( subSteps.length == 0 )
         {
            rval = new StatementText();
            rval.appendTranslated( "Carry down a one for the", false, true );
            
            if( numerator)
            {
               rval.appendTranslated( "numerator", false, false);           
            }
            else
            {
               rval.appendTranslated( "denominator", false, false);
            }           
         }
         else
         {
            rval = null;        
         }
         return rval;
      }
   }
   
   
   /**
    * Public so it can be used outside this class; it gives the power on the other side of the
    * division with its exponent's sign changed.
    */
   public static class MoveExponentAcross extends ExpressionStep
   {
      public MoveExponentAcross(Expression expression)
      {
         super(expression);   
      }
      
      @Override
      public Expression computeResult()
      {
         Power rval;
         // A quotient argument yields its denominator raised to -1; a power argument is
         // deep-copied and its exponent negated, so x^-2 gives x^2 and the stored argument is left
         // unchanged.
         if (args[0].getKind() == Kind.QUOTIENT)
         {
            rval = new Power(args[0].getChild(1), new IntegerValue(-1));
         }
         else
         {
            rval = (Power) args[0].deepCopy();
            rval.getExponent().negate();
         }
         return rval;
      }
      
      @Override public StatementText describe()
      {
         StatementText rval = new StatementText();
         rval.appendTranslated( "Move", false, true );
         rval.appendExpression( args[0]);
         rval.appendTranslated( "to the other side of the division and change the sign of the exponent", true, false );
         return rval;
      }
   }
}
