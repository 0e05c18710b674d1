/*
 * Multiplies out a product of parenthesized sums. The first two parenthesized sums in the product
 * give one sub-step for each pair of terms, with Multiplication where the pair can be joined and
 * Combine otherwise. Every other factor, including any third or later sum, is wrapped in a
 * carry-down step. The result is the sum of the pair results, put in parentheses after the carried
 * factors when there are any. It is only offered while the evaluator is checking.
 */
package app.algebra.rules;

import java.util.ArrayList;
import java.util.List;

import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Parentheses;
import algebra.expr.Product;
import algebra.expr.Sum;
import app.base.StatementText;
import app.solver.Evaluator;
import app.solver.Marker;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.CarryDownStep;
import app.steps.CompositeStep;
import app.steps.StepException;
import app.steps.StepFactory;

/**
 * Describes the expansion of the product of sums.
 */
public class ExpandSums extends CompositeStep implements Marker, StepFactory {
  
  /**
   * One carry-down per leftover factor, in the order the product lists them.
   */
  private CarryDownStep[] factorTerms; // the non-sum terms
  private Parentheses firstSum;
  private Parentheses secondSum;
  
  public ExpandSums() {
  }
  
  /**
   * Private constructor.
   */
  private ExpandSums(Product product, Parentheses terms1, Parentheses terms2, Expression[] factorTerms) {
    this.expression = product;
    Sum terms1sum = (Sum) terms1.getChild(0);
    Sum terms2sum = (Sum) terms2.getChild(0);
    // The overall sign is the exclusive or of the product sign and the signs of the two
    // parenthesized sums.
    this.optional = product.isNegative() ^ terms1.isNegative() ^ terms2.isNegative();
    int children1 = terms1sum.childCount();
    int children2 = terms2sum.childCount();
    List<BaseStep> steps = new ArrayList<>();
    firstSum = terms1;
    secondSum = terms2;
    Expression term1, term2;
    // Pairs are made row by row: (a+b)(c+d) gives sub-steps for a·c, a·d, b·c and b·d in that
    // order.
    for (int i=0; i<children1; i++) {
      for (int j=0; j<children2; j++) {
        term1 = terms1sum.getChild(i);
        term2 = terms2sum.getChild(j);
        BaseStep step;
        if (Multiplication.canCombine(term1, term2)) {
          step = new Multiplication(term1, term2);
        } else
          step = new Combine(term1, term2);
        // The shared sign is passed to every pair, so it is applied to each term of the expansion.
        step.setOptional(optional);
        steps.add(step);
      }
    }
    this.subSteps = steps.toArray(new BaseStep[0]);
    
    // Leftover factors are kept apart from subSteps, so getSubExpressions sees only the products
    // of the pairs.
    this.factorTerms = new CarryDownStep[factorTerms.length];
    for (int i = 0; i < factorTerms.length; i++)
      this.factorTerms[i] = new CarryDownStep(factorTerms[i]);
  }
  
  /**
   * Returns an expand-sums step for product,
   * if possible, and null otherwise.
   * Only the first two parenthesized sums are expanded;
   * the other factors are carried down.
   */
  public static ExpandSums fromProduct(Product product, Evaluator eval) {
    // Nothing is expanded unless the evaluator is checking.
    if (!eval.isChecking())
      return null;
    
    Expression child;
    int children = product.childCount();
    List<Expression> factors = new ArrayList<>();
    Parentheses sum1 = null;
    Parentheses sum2 = null;
    for (int i=0; i<children; i++) {
      child = product.getChild(i);
      if (child.getKind() == Expression.Kind.PARENTHESES
          && child.getChild(0).getKind() == Expression.Kind.SUM) {
        // The first two sums are taken in order of appearance; any further sum is carried down
        // like a plain factor.
        if (sum1 == null)
          sum1 = (Parentheses) child;
        else if (sum2 == null)
          sum2 = (Parentheses) child;
        else
          factors.add(child);
      }
      else
        factors.add(child);
    }

    // At least two sums are required
    if (sum2 == null)
      return null;
    
    // Expand the two sums and carry down the remaining factors
    return new ExpandSums(product, sum1, sum2, factors.toArray(new Expression[0]));
  }
  
  @Override
  protected Expression computeResult() throws StepException {
    // Sum of all pair results, in the order the constructor built them.
    Sum f = new Sum(getSubExpressions());

    // If there are any factors, multiply by those
    if (factorTerms.length > 0) {
      // Carried factors come first and the parenthesized sum last, so 2·(a+b)·(c+d) becomes
      // 2·(ac+ad+bc+bd).
      Expression[] terms = new Expression[1+factorTerms.length];
      for (int i=0; i<factorTerms.length; i++) {
        terms[i] = factorTerms[i].getResult();
      }
      terms[factorTerms.length] = new Parentheses(f);
      return new Product(terms);
    } else
      return f;
  }

  // ==============================
  // StepFactory interface
  // ==============================
  
  public ExpandSums matchContext(SolveContext context) {
    Expression expression = context.getExpression();
    if (expression.getKind() != Kind.PRODUCT)
      return null;
    return ExpandSums.fromProduct((Product) expression, context.getSolver());
  }

  @Override
  public BaseStep tryApply(SolveContext context) {
    return matchContext(context);
  }
  
  // ==============================
  // Miscellaneous
  // ==============================
  
  @Override
  public StatementText describe() {
    StatementText st = new StatementText();
    st.appendTranslated("Expand the term", false, false);
    return st;
  }
  
}
