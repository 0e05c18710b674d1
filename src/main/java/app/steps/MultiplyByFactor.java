/*
 * Rewrites a product by putting a factor f in front while dividing the last term by f, so a·b
 * becomes f·(a·(b/f)) with the same value. A factor list with several entries is joined into one
 * Product, and an empty list throws IndexOutOfBoundsException.
 */
package app.steps;

import java.util.List;

import algebra.expr.Expression;
import algebra.expr.Product;
import algebra.expr.Quotient;
import app.base.StatementText;

public class MultiplyByFactor extends ExpressionStep {

    private Expression factor;

    public MultiplyByFactor(Product expression, List<Expression> factor) {
        super(expression);

        if (factor.size() > 1)
            this.factor = new Product(factor.toArray(new Expression[0]));
        else
            this.factor = factor.get(0);
    }

    @Override
    public Expression computeResult() {

        return buildMultiplied();
    }

    @Override
    public StatementText describe() {
        StatementText text = new StatementText();
        text.appendTranslated("Multiply", false, true);
        text.appendExpression(this.args[0]);
        text.appendTranslated("top and bottom by", true, true);
        text.appendExpression(factor);
        return text;
    }

    public Product buildMultiplied() {
        Product product = (Product) this.args[0].deepCopy();

        // The copied last child is divided by factor itself; the leading factor on the next line
        // is a separate copy.
        product.setChild(product.childCount() - 1, new Quotient(product
                .getChild(product.childCount() - 1), factor));
        product = new Product(factor.deepCopy(), product);
        product.setNegative(this.args[0].isNegative());

        product.setEnvironment(this);

        return product;
    }

}
