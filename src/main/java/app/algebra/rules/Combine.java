/*
 * Rewrites a list of factors, some of which may be fractions, as one product or one quotient and
 * says so in words. All numerators and plain factors go into a single product, all denominators
 * into a second one, and the quotient of the two is returned. Every sign is stripped from the
 * pieces and collected in the optional flag, which becomes the sign of the result.
 */
package app.algebra.rules;

import java.util.ArrayList;
import java.util.List;

import algebra.expr.Expression;
import algebra.expr.Product;
import algebra.expr.Quotient;
import app.base.StatementText;
import app.steps.ExpressionStep;

/**
 * Describes operation for combining an n-ary product,
 * optionally with fractions, into a single expression.
 */
public class Combine extends ExpressionStep {
  
  /**
   * Constructs from two arguments.
   */
  public Combine(Expression t1, Expression t2) {
    // Lets the superclass hold a two-slot argument array, which is then filled with the two
    // operands.
    super(new Expression[2]);
    this.args[0] = t1;
    this.args[1] = t2;
  }
  
  /**
   * Constructs from the specified expressions.
   */
  public Combine(Expression[] expressions) {
    super(expressions);
  }
  
  /**
   * The specified expressions are factors or fractions.
   * Description: combine.
   */
  @Override
  public Expression computeResult() {
    Expression[] nums = new Expression[args.length];
    List<Expression> denoms = new ArrayList<>();
    for (int i=0; i<args.length; i++) {
      Expression fac = args[i];
      if (fac.getKind() == Expression.Kind.QUOTIENT) {
        // Each negative sign found flips the flag; for example, for -a and b/(-c) the flag goes
        // true at -a and false again at -c, so the result is positive.
        optional = optional ^ fac.isNegative();
        nums[i] = fac.getChild(0).deepCopy();
        Expression div = fac.getChild(1).deepCopy();
        optional = optional ^ div.isNegative();
        div.setNegative(false);
        // Denominators are gathered in argument order; a quotient's numerator stays in its
        // original slot in nums.
        denoms.add(div);
      } else     
        nums[i] = fac.deepCopy();
      optional = optional ^ nums[i].isNegative();
      nums[i].setNegative(false);
    }
    Expression result = new Product(nums);
    if (!denoms.isEmpty()) {
      Expression denom;
      // For a·(b/c)·(d/e), denoms holds c and e and the result is (a·b·d)/(c·e); a single
      // denominator is used as it is, without a product around it.
      if (denoms.size() == 1)
        denom = denoms.get(0);
      else
        denom = new Product(denoms.toArray(new Expression[denoms.size()]));
      result = new Quotient(result, denom);
    }
    result.setNegative(optional);
    return result;
  }
  
  @Override
  public StatementText describe() {
    StatementText st = new StatementText();
    st.appendTranslated("Combine", false, true);
    st.appendExpression(args[0]);
    for (int i=1; i<args.length; i++) {
      // Reads as "Combine x and y and z", with "and" between every pair of arguments.
      st.appendTranslated("and", true, true);
      st.appendExpression(args[i]);
    }
    return st;
  }

}
