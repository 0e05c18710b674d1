package app.algebra.rules;

import java.util.ArrayList;
import java.util.List;

import algebra.expr.AbstractLeaf;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.IntegerValue;
import algebra.expr.Parentheses;
import algebra.expr.Product;
import algebra.solver.ExpressionMatcher;
import app.base.StatementText;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.CarryDownStep;
import app.steps.CompositeStep;
import app.steps.RemoveParenthesesStep;
import app.steps.SingleExpressionStep;
import app.steps.StepException;
import app.steps.StepFactory;

/**
 * Describes how to simplify products.
 */
public class SimplifyProduct extends CompositeStep implements StepFactory {

  public SimplifyProduct(){}
  
  /**
   * Constructs from the specified expression and steps.
   */
  public SimplifyProduct(Expression expr, BaseStep[] steps) {
    super(expr, steps);
  }

  // ==============================
  // Factory method
  // ==============================

  /**
   * Returns a step that simplifies the given product,
   * or null if no applicable simplification is found.
   * The simplification strategy is as follows:
   * <ul>
   * <li>Add drop steps for any factors equal to -1 or 1</li>
   * <li>Collect quotients to be carried down</li>
   * <li>Multiply powers of a common base</li>
   * <li>Multiply any factors that can be combined</li>
   * <li>Evaluate single factors or remove their parentheses</li>
   * <li>Carry down any remaining factors</li>
   * </ul>
   */
  public static BaseStep fromProduct(Product product, Evaluator evaluator) {
    // Products containing an integral or a limit are skipped. The exception is a product of
    // exactly two factors whose first is the integer 1.
    if ((product.containsIntegral() || product.containsKind(Expression.Kind.LIMITEXPRESSION))
        && !(product.childCount()==2 && (product.getChild(0).getKind() == Expression.Kind.INTEGER) &&(product.getChild(0).intValue()==1||product.getChild(0).intValue()==1)))
      return null;
    int childs = product.childCount();
    boolean[] used = new boolean[childs];
    List<BaseStep> steps = new ArrayList<>();
    List<Expression> nonQuotientFactors = new ArrayList<>();
    boolean firstFactorIsQuotient = false;
    
    // Each dropped -1 toggles mult. When there are several steps, mult is XOR-ed into the step's
    // sign.
    boolean mult = false;   // Toggled for each dropped factor of -1

    // Collect steps for combining the quotients and other factors
    Expression firstNonQuotient = null;
    int nonQuotientIndex = -1;

    // Each pass takes the first factor not yet used and marks it used. The loop ends once every
    // factor has been used.
    while(true){
      for (int i=0; i<childs; i++) {
        if (!used[i]) {
          firstNonQuotient = product.getChild(i);
          used[i] = true;
          nonQuotientIndex = i;
          break;
        }          
      }
      if(firstNonQuotient == null)
        break;// all factors have been visited
      // Drop any factor equal to 1 or -1
      if (firstNonQuotient instanceof AbstractLeaf && (firstNonQuotient.floatValue() == 1)) {
        steps.add(new DropUnitFactor(firstNonQuotient));
        
      }
      else if ((firstNonQuotient instanceof AbstractLeaf) && (firstNonQuotient.floatValue() == -1)) {
        // Drop the -1 and negate the product
        steps.add(new DropUnitFactor(firstNonQuotient));
        mult = !mult;
      } 
     
      else if (firstNonQuotient.getKind() == Expression.Kind.QUOTIENT){
        
        // Quotients are not combined here. They are carried down with the remaining factors.
        nonQuotientFactors.add(firstNonQuotient);
        if(nonQuotientIndex == 0)
          firstFactorIsQuotient = true;
      }
      else {
        List<Expression> combineFactors = new ArrayList<>();
        List<Expression> powerFactors = new ArrayList<>();
        boolean[] combined1 = new boolean[childs];
        boolean[] combined2 = new boolean[childs];
        combineFactors.add(firstNonQuotient);
        powerFactors.add(firstNonQuotient);
        // One scan gathers two candidate groups. A factor joins the combine group only if it is
        // unsolved, combines with the first factor and with the last accepted factor, and does not
        // overflow. It joins the power group if it matches the first factor's base, ignoring
        // roots.
        for (int i=0; i<childs; i++) {
          Expression factor2 = product.getChild(i);
          
          // Combine factors
          if (!used[i] && evaluator.isUnsolved(factor2) &&
              Multiplication.canCombine(factor2, firstNonQuotient) &&
              (combineFactors.size() < 2 || Multiplication.canCombine(factor2,combineFactors.get(combineFactors.size()-1))) &&
              !Product.isOverflow(factor2, firstNonQuotient)) {
            combineFactors.add(factor2);
            combined1[i] = true;
          }
          
          // Apply exponent rule to factors
          if (!used[i] && ExpressionMatcher.matchesIgnoringRoot(factor2, firstNonQuotient)) {
            // A numeric factor joins the power group only if its value is 0 and the first factor's
            // value is finite.
            if (!factor2.isNumber() || (factor2.floatValue() == 0 && !Float.isInfinite(firstNonQuotient.floatValue()))) {
              powerFactors.add(factor2);
              combined2[i] = true;
            }
          } 
        }
        
        // Prefer multiplying powers of a common base
        if (powerFactors.size() > combineFactors.size()) {
          BaseStep step = MultiplyPowers.fromFactors(powerFactors.toArray(new Expression[0]));
          if (step != null) {
            steps.add(step);
            for (int i=0; i<childs; i++) {
              used[i] = used[i]|combined2[i];
            }
          } else {
            nonQuotientFactors.add(firstNonQuotient);
          }
        }
        
        // Combine common factors -- assumes at least one factor
        else if (combineFactors.size() == 1) {          
          BaseStep step = evaluator.evaluateChecked(firstNonQuotient);
          if (step != null && step.isApplicable()) {
            steps.add(step);
            
          }
          // Remove parentheses around factors other than sums
          else if (firstNonQuotient.getKind()==Kind.PARENTHESES&&firstNonQuotient.getChild(0).getKind()!=Kind.SUM) {            
            steps.add(new RemoveParenthesesStep((Parentheses) firstNonQuotient));
           
          }
          else {
            
            nonQuotientFactors.add(firstNonQuotient);
            if(nonQuotientIndex == 0)
              firstFactorIsQuotient = true;
          }
        } else {
          steps.add(new Multiplication(combineFactors.toArray(new Expression[0])));          
          for (int i=0; i<childs; i++) {
            used[i] = used[i]|combined1[i];
          }
        }

        
      }
      // Resetting here is what lets the next pass detect that all factors are used.
      nonQuotientIndex = -1;
      firstNonQuotient = null;
    }
    
    // Carry down the remaining factors
    if(nonQuotientFactors.size() == 1) {      
        // A carried factor that came from child 0 goes to the front of the step list, so it stays
        // first in the result.
        if(firstFactorIsQuotient)
          steps.add(0, new CarryDownStep(nonQuotientFactors.get(0)));
        else
          steps.add(new CarryDownStep(nonQuotientFactors.get(0)));      
    }else if(nonQuotientFactors.size() > 1){
        if(firstFactorIsQuotient)
          steps.add(0, new CarryDown(nonQuotientFactors.toArray(new Expression[0])));
        else
          steps.add(new CarryDown(nonQuotientFactors.toArray(new Expression[0])));      
    }
    
    
    BaseStep result;
    // A lone step is returned directly rather than wrapped, and it takes the product's sign.
    if (steps.size() == 1) {
      if (steps.get(0) != null && steps.get(0).isApplicable()) {
        result = steps.get(0);
        result.setOptional(product.isNegative());
        return result;
      } else
        return null;
    } else {
      // Wrapping is worthwhile only if at least one step does something, for example not only
      // CarryDown steps.
      boolean applicable = false;
      for (BaseStep step : steps)
        if (step != null && step.isApplicable()) {
          applicable = true;
          break;
        }
      if (applicable) {
        result = new SimplifyProduct(product, steps.toArray(new BaseStep[0]));
        result.setOptional(product.isNegative() ^ mult);
        return result;
      } else
        return null;
    }    
  }
  
  @Override
  protected Expression computeResult() throws StepException {
    Expression result;
    Expression[] results = getSubExpressions();
    // If no sub-results remain, for example when every factor was 1 or -1, the result is the
    // integer 1.
    if (results.length > 1) {
      result = new Product(results);
    } else if (results.length == 1) {
      result = results[0];
      // A single result adopts its own environment and takes this step as its context.
      subStep = results[0].getEnvironment();
      result.setEnvironment(this);
    } else
      result = new IntegerValue(1);
    // optional negates the result first, then the original expression's sign setting is applied.
    result.negateIf(optional);
    result.setSign(expression.getSign());
    return result;
  }
  
  @Override
  public BaseStep tryApply(SolveContext context) {
    Expression expr = context.getExpression();
    if (expr.getKind() != Expression.Kind.PRODUCT)
      return null;
    return fromProduct((Product) expr, context.getSolver());
  }

  @Override
  public StatementText describe() {
    // MultiplyPowers builds instances with a null expression, so those have no description.
    if (expression == null)
      return null;
    StatementText st = new StatementText();
    st.appendTranslated("Simplify the product", false, true);
    st.appendExpression(expression);
    return st;
  }

  // ==============================
  // DropUnitFactor class
  // ==============================

  /**
   * Represents a simplify-product step that simply drops a factor of one or minus one.
   */
  private static class DropUnitFactor extends SingleExpressionStep {

    public DropUnitFactor(Expression e) {
      super(e);
    }

    @Override
    public StatementText describe() {
      StatementText st = new StatementText();
      // The same text is shown when the dropped factor is -1.
      st.appendTranslated("Drop factor of one", false, false);
      return st;
    }
  };

}
