/*
 * Multiplies a quotient's numerator and denominator by the same factor, so a/b becomes
 * (a·f)/(b·f), or (f·a)/(f·b) when the list-first constructor sets reversed. A factor list with
 * several entries is joined into one Product, so [2, x] gives (a·(2·x))/(b·(2·x)). The quotient's
 * negative flag carries over, and the result is tied to this step as its environment.
 */
package app.steps;

import java.util.List;

import algebra.expr.Expression;
import algebra.expr.Product;
import algebra.expr.Quotient;
import app.base.StatementText;

public class MultiplyBothSides extends ExpressionStep {

    private Expression factor;
    private boolean reversed = false;

    /**
     * Takes the same arguments as the next constructor in swapped order; that order alone selects
     * factor-first products.
     */
    public MultiplyBothSides(List<Expression> factor, Quotient expression) {
        super(expression);

        // An empty list reaches factor.get(0) and throws IndexOutOfBoundsException.
        if (factor.size() > 1)
            this.factor = new Product(factor.toArray(new Expression[0]));
        else
            this.factor = factor.get(0);

        this.reversed = true;
    }

    public MultiplyBothSides(Quotient expression, List<Expression> factor) {
        super(expression);

        if (factor.size() > 1)
            this.factor = new Product(factor.toArray(new Expression[0]));
        else
            this.factor = factor.get(0);
    }

    public MultiplyBothSides(Quotient expression, Expression factor) {
        super(expression);

        this.factor = factor;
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

    public Quotient buildMultiplied() {
        Quotient quotient = (Quotient) this.args[0];

        Product numerator;
        Product denominator;

        if (reversed) {
            // Each side gets its own copy of the factor and of the original child, so numerator,
            // denominator and the argument share no node.
            numerator = new Product(factor.deepCopy(), quotient.getChild(0)
                    .deepCopy());
            denominator = new Product(factor.deepCopy(), quotient.getChild(1)
                    .deepCopy());

        } else {
            numerator = new Product(quotient.getChild(0).deepCopy(),
                    factor.deepCopy());
            denominator = new Product(quotient.getChild(1).deepCopy(),
                    factor.deepCopy());
        }

        quotient = (Quotient) new Quotient(numerator, denominator)
                .setNegative(this.args[0].isNegative());
        quotient.setEnvironment(this);

        return quotient;
    }
}
