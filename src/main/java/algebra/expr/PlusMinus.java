/*
 * Represents a ± term around one child. It reports itself as neither a number nor evaluable, and
 * it throws on integer evaluation.
 */
package algebra.expr;

public class PlusMinus extends CompositeExpression {
    protected PlusMinus() {
    }

    public PlusMinus(Expression expr) {
        super(new Expression[1]);
        this.children[0] = expr;
    }

    public int intValue() {
        throw new RuntimeException("Attempt to calculate a plus/minus term");
    }

    @Override
    public Object accept(Visitor v) {
        return v.visit(this);
    }

    /**
     * Fixed at 1 regardless of the child or of negation.
     */
    public int getRank() {
        return 1;
    }

    public int getOrder() {
        return this.children[0].getOrder();
    }

    @Override
    public Expression.Kind getKind() {
        return Expression.Kind.PLUSMINUS;
    }

    /**
     * Prints each child inside ±[...], separated by commas, with a leading '-' when negated, e.g.
     * ±[x] or -±[x].
     */
    public String toText() {
        String res = "\u00b1[";
        if (this.isNegative()) {
            res = new StringBuilder("-").append("\u00b1[").toString();
        }
        int cz = this.childCount();
        for (int i = 0; i < cz; ++i) {
            res = new StringBuilder(String.valueOf(res)).append(this.children[i].toText()).toString();
            if (i < cz - 1) {
                res = new StringBuilder(String.valueOf(res)).append(", ").toString();
            }
        }
        return new StringBuilder(String.valueOf(res)).append("]").toString();
    }

    @Override
    public boolean isNumber() {
        return false;
    }
    public boolean isEvaluable() {
        return false;
    }
    /**
     * The first child, the expression under the ± sign.
     */
    public Expression term() {
        return this.children[0];
    }
}
