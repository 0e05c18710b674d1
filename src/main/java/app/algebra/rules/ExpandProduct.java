/*
 * Distributes the other factors of a product over its first parenthesized sum. All factors other
 * than that sum form one base, and each term of the sum gets its own sub-step multiplying it by
 * the base. The sub-step results are then added together into a new sum. It is only offered while
 * the evaluator is checking and the product has no integral.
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
import app.steps.CompositeStep;
import app.steps.StepException;
import app.steps.StepFactory;

/**
 * Describes the expansion of a product containing a sum.
 */
public class ExpandProduct extends CompositeStep implements Marker, StepFactory {
  
  private Parentheses sumParens;
  /**
   * The single other factor, or a product of all of them when there are several.
   */
  private Expression base;
  
  public ExpandProduct() {
  }
  
  /**
   * Private constructor.
   * Precondition: terms != null && sum != null && terms.length >=1
   */
  private ExpandProduct(Product product, Expression[] terms, Parentheses sum) {
    this.expression = product;
    this.sumParens = sum;
    // The sign of the expansion comes from the product and from the parenthesized sum, combined by
    // exclusive or.
    this.optional = product.isNegative() ^ sum.isNegative();
    Sum sumTerm = (Sum) sum.getChild(0);
    int children = sumTerm.childCount();
    
    if (terms.length == 1)
      base = terms[0];
    else
      base = new Product(terms);

    // One sub-step per term of the sum, in the order of the terms.
    subSteps = new BaseStep[children];
    for (int i = 0; i < children; i++) {
      Expression term = sumTerm.getChild(i);
      // Multiplication is used when it can join the base with the term, otherwise Combine; for
      // 3·(x+2) the sub-steps pair 3 with x and 3 with 2.
      if (Multiplication.canCombine(base, term)) {
        subSteps[i] = new Multiplication(base, term);
      } else {
        subSteps[i] = new Combine(base, term);
      }
      
      // Every sub-step carries the same sign, so the sign is distributed over all terms.
      subSteps[i].setOptional(optional);
    }
  }
  
  /**
   * Returns an expand-product step for product
   * if possible, and null otherwise.
   * Only the first parenthesized sum is expanded; the
   * other factors are multiplied into each of its terms.
   */
  public static ExpandProduct fromProduct(Product product, Evaluator eval) {
    // No expansion is offered unless the evaluator is in checking mode.
    if (!eval.isChecking())
      return null;
    if (product.containsIntegral())
      return null;
    Expression child;
    int children = product.childCount();
    List<Expression> terms = new ArrayList<>();
    Parentheses sum = null;
    for (int i=0; i<children; i++) {
      child = product.getChild(i);
      // Only the first parenthesized sum is taken; later sums are treated as ordinary factors in
      // terms.
      if (child.getKind() == Expression.Kind.PARENTHESES && sum == null
          && child.getChild(0).getKind() == Expression.Kind.SUM) {
        sum = (Parentheses) child;
        continue;
      }
      terms.add(child);
    }
    
    // Require one sum and at least one factor
    if (sum == null || terms.isEmpty())
      return null;
    
    // Continue simplifying the remaining terms using combine and multiply
    return new ExpandProduct(product, terms.toArray(new Expression[terms.size()]), sum);
  }
  
  @Override
  protected Expression computeResult() throws StepException {
    return buildExpansion();
  }
  
  // ==============================
  // StepFactory interface
  // ==============================
  
  public ExpandProduct matchContext(SolveContext context) {
    Expression expression = context.getExpression();
    if (expression.getKind() != Kind.PRODUCT)
      return null;
    return ExpandProduct.fromProduct((Product) expression, context.getSolver());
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
  
  /**
   * Adds the sub-step results in order; each one may throw StepException.
   */
  protected Sum buildExpansion() throws StepException {
    Expression[] terms = getSubExpressions();
    Sum result = new Sum(terms);
    return result;
  }
  
}
