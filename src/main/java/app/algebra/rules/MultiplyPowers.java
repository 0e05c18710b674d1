/*
 * Multiplies factors that share a base by adding their exponents. fromFactors checks that every
 * factor matches the first one's base, ignoring raises, wraps roots in a step that turns them into
 * fractional exponents and other factors in carry-down steps, and returns a CombinePowersStep when
 * a power is present and no root is. combinePowers builds the resulting power and folds all signs
 * into it. The outer class is a chained composite holding its sub-steps in order.
 */
package app.algebra.rules;

import java.util.ArrayList;
import java.util.List;

import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.IntegerValue;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Root;
import algebra.expr.Sum;
import algebra.solver.ExpressionMatcher;
import app.base.StatementText;
import app.steps.BaseStep;
import app.steps.CarryDownStep;
import app.steps.ChainedCompositeStep;
import app.steps.ExpressionStep;
import app.steps.StepException;

/**
 * Represents a composite rule that multiplies a list of powers
 * of a common base.
 */
public class MultiplyPowers extends ChainedCompositeStep {

  /**
   * Private constructor.
   */
  private MultiplyPowers(Expression[] expressions, BaseStep[] children) {
    super(expressions, children);
  }
  
  /**
   * Returns a power of the common base whose exponent is
   * the sum of the exponents of the factors.
   * Precondition: factors has at least one factor,
   * and all factors have base base.
   */
  public static Power combinePowers(Expression[] factors, boolean negative) {
    Expression basei;
    Expression base = null;
    // The base comes from the first factor with any raise removed; the precondition makes it valid
    // for all factors.
    basei = factors[0].getKind() ==Kind.RAISEDEXPRESSION ? ((Power) factors[0]).getBase() : factors[0];
    base = basei.deepCopy();
    // The base sign is cleared here; the factor signs are gathered into negative below.
    base.setNegative(false);
    List<Expression> exponents = new ArrayList<>();
    boolean integral = true;
    
    for (Expression factor : factors) {
      if (factor.getKind() == Kind.RAISEDEXPRESSION)
        exponents.add(((Power)factor).getExponent().deepCopy());
      else
        exponents.add(new IntegerValue(1));
      negative = negative ^ factor.isNegative();
      // Stays true only while every exponent so far is an IntegerValue.
      integral = integral && exponents.get(exponents.size() - 1) instanceof IntegerValue;
    }
    Expression exponent = new Sum(exponents.toArray(new Expression[0]));
    // A numeric sum of integer exponents becomes an integer
    if (integral && exponent.isNumber())
      exponent = new IntegerValue(exponent.intValue());
    
    Power result = new Power(base, exponent);
    result.setNegative(negative);
    return result;
  }
  
  /**
   * Returns a step to multiply the specified list of powers,
   * if this is possible, and null otherwise.
   */
  public static BaseStep fromFactors(Expression[] factors) {
    BaseStep result = null;
    BaseStep[] rearranged = new BaseStep[factors.length];
    boolean isRoot = false;
    boolean isPower1 = false;
    Expression base = null;
    // Every factor must match the first factor's base, comparing radicands for roots; the first
    // mismatch returns null.
    for (int i=0; i<factors.length; i++) {
      if (factors[i].getKind() == Kind.ROOT) {
        isRoot = true;
        Root r = (Root) factors[i];
        if (base == null)
          base = r.getRadicand();
        else if (!ExpressionMatcher.matchesIgnoringRaise(r.getRadicand(), base))
          return result;
        // Each root gets a step that rewrites it as a power; every other factor is carried down
        // unchanged.
        rearranged[i] = new ConvertToExponent(r);
      } else {
        if (base == null)
          base = factors[i];
        else if (!ExpressionMatcher.matchesIgnoringRaise(factors[i], base))
          return result;
        rearranged[i] = new CarryDownStep(factors[i]);
      }
      
      if (factors[i].getKind() == Kind.RAISEDEXPRESSION) {
        isPower1 = true;
      }
    }
    
    // A step is returned only when some factor is a raised expression and none is a root; x·x,
    // with no power, gives null.
    if (isPower1 && (!isPower1 || !isRoot)) {
      if (!isRoot) {
        // Works on the original factors, so x²·x gives a step whose result is x³.
        result = new CombinePowersStep(factors);
      } else {        
        Product p;
        BaseStep[] sub = new BaseStep[2];
        sub[0] = new SimplifyProduct(null, rearranged);
        try {
          p = (Product) sub[0].getResult();
        } catch (StepException e) {
          return result;
        }
        sub[1] = new CombinePowersStep(p.getChildren());
        result = new MultiplyPowers(factors, sub);
      }
    }
    return result;
  }
  
  @Override
  public StatementText describe() {
    StatementText st = new StatementText();
    st.appendTranslated("Multiply", false, true);
    // For a, b and c the text reads "Multiply a, b and c": commas before the last two, then "and".
    int len = expressions.length;
    for (int i=0; i<len; i++) {
      st.appendExpression(expressions[i]);
      if (i<len-2)
        st.appendText(", ");
      else if (i==len-2)
        st.appendTranslated("and", true, true);
    }
    return st;
  }

  // ==============================
  // CombinePowersStep class
  // ==============================

  /**
   * Describes combining powers by adding the exponents,
   * assuming the other simplification steps have been
   * applied.
   */
  private static class CombinePowersStep extends ExpressionStep {
    
    /**
     * Adds the exponents of factors already known to share one base.
     */
    public CombinePowersStep(Expression[] factors) {
      super(factors);
    }
    
    @Override
    public Expression computeResult() {
      // The optional flag is the starting sign, which each factor's own sign then flips.
      return combinePowers(args, optional);
    }
    
    @Override
    public StatementText describe() {
      int len = args.length;
      StatementText st = new StatementText();
      st.appendTranslated("Multiply", false, true);
      for (int i=0; i<len; i++) {
        st.appendExpression(args[i]);
        if (i<len-2)
          st.appendText(", ");
        else if (i==len-2)
          st.appendTranslated("and", true, true);
      }
      // The text lists the factors the same way as the outer class and then names the rule.
      st.appendTranslated("by adding the exponents on common base", true, false);
      return st;
    }
    
  }

  // ==============================
  // ConvertToExponent class
  // ==============================

  /**
   * Describes converting a root into an exponent.
   */
  public static class ConvertToExponent extends ExpressionStep {
    
    /**
     * Rewrites a root as a power with a fractional exponent.
     */
    public ConvertToExponent(Root root) {
      super(root);
    }
    
    @Override
    public Expression computeResult() {
      Root r = (Root) args[0];
      // A root with index 3 becomes the radicand raised to 1/3; the sign of the root is kept on
      // the power.
      Quotient q = new Quotient(new IntegerValue(1), r.getIndex());
      return new Power(r.getRadicand().deepCopy(), q).setNegative(args[0].isNegative());
    }
    
    @Override
    public StatementText describe() {
      StatementText st = new StatementText();
      st.appendTranslated("Convert", false, true);
      st.appendExpression(args[0]);
      st.appendTranslated("into exponent form", true, false);
      return st;
    }
    
  }
  
}
