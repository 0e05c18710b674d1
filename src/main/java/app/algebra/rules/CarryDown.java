package app.algebra.rules;

import algebra.expr.Expression;
import algebra.expr.Product;
import app.base.StatementText;
import app.steps.ExpressionStep;

/**
 * Describes how to carry down factors without change.
 */
public class CarryDown extends ExpressionStep {
  
  /**
   * Each expression is one factor that passes into the result unchanged.
   */
  public CarryDown(Expression[] expressions) {
    super(expressions);
  }

  /**
   * Returns the product of copies of the argument expressions,
   * negated if this step is optional.
   */
  @Override
  public Expression computeResult() {
    // Copies are made so the result shares no nodes with the step's arguments.
    Expression[] factors = new Expression[args.length];
    for (int i=0; i<args.length; i++)
      factors[i] = args[i].deepCopy();
    Product result = new Product(factors);
    if (optional) result.negate();
    return result;
  }

  @Override
  public boolean isApplicable() {
    // Carrying factors down is not a simplification by itself, so SimplifyProduct does not count
    // this step when it decides whether anything applies.
    return false;
  }

  @Override
  public StatementText describe() {
    StatementText st = new StatementText();
    st.appendTranslated("Carry down the unmodified factors", false, true);
    for (int i=0; i<args.length; i++) {
      st.appendExpression(args[i]);
      if (i<args.length-1)
        st.appendText(", ");
    }
    return st;
  }

}
