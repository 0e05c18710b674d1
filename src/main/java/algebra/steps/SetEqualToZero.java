/*
 * Turns one factor into the statement factor relation 0, after stripping every enclosing layer of
 * parentheses and raised-expression wrapping, so (x+1)^2 becomes x + 1 before the equation is
 * built.
 */
package algebra.steps;

import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.IntegerValue;
import app.base.StatementText;
import app.steps.ExpressionStep;

public class SetEqualToZero extends ExpressionStep {

    private Equation.ComparisonOperator relation;

    protected SetEqualToZero(Expression e, Equation.ComparisonOperator op) {
        super(e);

        //Drop parentheses and powers
        args[0] = unwrap(e);

        this.relation = op;
    }

    /**
     * Recurses through child 0 until neither kind matches, so nested wrappers such as ((x+1)^2)^3
     * all fall away.
     */
    private Expression unwrap(Expression e) {
        if (e.getKind() == Kind.RAISEDEXPRESSION ||
                e.getKind() == Kind.PARENTHESES) {
            return unwrap(e.getChild(0));
        }

        return e;
    }

    @Override
    public Expression computeResult() {
        return new Equation(args[0].deepCopy(), new IntegerValue(0), relation);
    }

    @Override
    public StatementText describe() {
        StatementText t = new StatementText();
        t.appendTranslated("Set", false, true);
        t.appendExpression(args[0]);
        t.appendTranslated("equal to zero", true, false);

        return t;
    }
}
