/*
 * Turns a product that contains at least one fraction into a single fraction. The product is split
 * into two sub-steps: a Combine of the numerators together with the plain factors, and either a
 * carry-down of the only denominator or a Combine of all the denominators. The final quotient is
 * built from the two sub-step results. It is offered as a step factory that matches products from
 * the solve context.
 */
package app.algebra.rules;

import java.util.ArrayList;
import java.util.List;

import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Product;
import algebra.expr.Quotient;
import app.base.StatementText;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.CarryDownStep;
import app.steps.CompositeStep;
import app.steps.StepException;
import app.steps.StepFactory;

/**
 * Describes how to combine factors with a fraction
 * into a new fraction.
 */
public class CombineFractions extends CompositeStep implements StepFactory {

  /**
   * Empty instance used only as a factory through tryApply.
   */
  public CombineFractions() {
  }
  
  /**
   * Constructs from the specified product.
   */
  private CombineFractions(Product product){
    // Two sub-steps: numerator combination first, denominator second, as buildCombined reads them.
    super(product, new BaseStep[2]);
    // Signs of the product and of each quotient are folded into the flag; numerator signs are
    // handled inside the Combine sub-step.
    optional = optional ^ product.isNegative();
    int children = product.childCount();
    Expression[] terms = new Expression[children];

    List<Expression> fractions = new ArrayList<>();
    for (int i=0; i<children; i++) {
      if (product.getChild(i).getKind() == Kind.QUOTIENT) {
        // Numerators keep the position of their fraction, so 2·(x/3)·(y/z) gives terms 2, x, y and
        // fractions 3, z, and the result is 2xy/(3z).
        terms[i] = product.getChild(i).getChild(0);
        fractions.add(product.getChild(i).getChild(1));
        optional = optional ^ product.getChild(i).isNegative();
      } else
        terms[i] = product.getChild(i);
    }
    subSteps[0] = new Combine(terms);
    // fromProduct only constructs this when a quotient exists, so the list is never empty here.
    if (fractions.size() < 2)
      subSteps[1] = new CarryDownStep(fractions.get(0));
    else
      subSteps[1] = new Combine(fractions.toArray(new Expression[0]));
  }
  
  /**
   * Returns an instance if possible, and null otherwise.
   */
  public static CombineFractions fromProduct(Product product) {
    // Products that contain an integral are never rewritten by this rule.
    if (product.containsIntegral())
      return null;
    int children = product.childCount();
    // One quotient among the children is enough to apply the rule.
    for (int i=0; i<children; i++) {
      if (product.getChild(i).getKind() == Kind.QUOTIENT) {
        return new CombineFractions(product);
      }
    }
    return null;
  }
  
  // ==============================
  // StepFactory interface
  // ==============================
  public CombineFractions matchContext(SolveContext context) {
    Expression expression = context.getExpression();
    // Only products are matched; anything else yields null.
    if (expression.getKind() != Kind.PRODUCT)
      return null;
    return CombineFractions.fromProduct((Product) expression);
  }

  @Override
  public BaseStep tryApply(SolveContext context) {
    // Null means the rule does not apply to the current expression.
    return matchContext(context);
  }
  
  // ==============================
  // Other methods
  // ==============================
  @Override
  public Expression computeResult() throws StepException {
    return buildCombined();
  }
  
  @Override
  public StatementText describe() {
    StatementText st = new StatementText();
    st.appendTranslated("Combine fractions and factors", false, true);
    return st;
  }
  
  /**
   * Reads both sub-step results, so either may throw StepException; the quotient takes the sign
   * gathered in the constructor.
   */
  public Quotient buildCombined() throws StepException {
    Expression num, denom;
    num = subSteps[0].getResult();
    denom = subSteps[1].getResult();
    Quotient result = new Quotient(num, denom);
    result.setNegative(isOptional());
    return result;
  }

}
