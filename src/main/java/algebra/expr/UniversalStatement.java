/*
 * Wraps one variable under a quantifier that applies to all numbers or to none. It cannot be
 * computed or combined: intValue and getRank throw. Text output is the quantifier name followed by
 * the children in brackets.
 */
package algebra.expr;

/**
 * <p>Description: A statement about a variable with a quantifier.</p>
 */
public class UniversalStatement extends CompositeExpression {

    public static enum Quantifier {
        ALLNUMBERS, NONUMBERS
    }

    private Quantifier quantifier;

    /**
     * Default constructor
     */
    protected UniversalStatement() {
    }

    //convenience constructor
    public UniversalStatement(Variable v, Quantifier quantifier) {
        super(new Expression[1]);
        children[0] = v;
        this.quantifier = quantifier;
    }

    public int intValue() {
        throw new RuntimeException("Attempt to calculate a universal statement");
    }

    public Object accept(Visitor v) {
        return v.visit(this);
    }

    /**
     * @return the rank of this term.
     */
    public int getRank() {
        throw new RuntimeException("Attempt to combine unlike terms");
    }

    /**
     * Returns the order of the expression.
     */
    public int getOrder() {
        return 1;
    }

    /**
     * Return the kind of this expression.
     */
    public Expression.Kind getKind() {
        return Expression.Kind.UNIVERSAL;
    }

    public String toText() {
        // The enum constant name, such as ALLNUMBERS, opens the text, and a leading minus is
        // placed in front of it when the expression is negative.
        String s = getQuantifier().toString() + "[";

        if (isNegative()) {
            s = "-" + s;
        }

        int n = childCount();

        for (int i = 0; i < n; i++) {
            s += children[i].toText();
            if (i < n - 1) {
                s += ", ";
            }
        }

        s += "]";

        return s;
    }

    public int digitCount() {
        return 1;
    }

    @Override
    protected Expression createCopy() {
        try {
            // Reflection creates the runtime class, so subclasses copy as themselves; a subclass
            // needs an accessible no-arg constructor. Any failure is rethrown unchecked. Sign and
            // quantifier carry over, but no children are set here.
            UniversalStatement u = (UniversalStatement) getClass().newInstance();
            u.setSign(getSign());
            u.quantifier = quantifier;

            return u;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public Quantifier getQuantifier() {
        return quantifier;
    }
}
