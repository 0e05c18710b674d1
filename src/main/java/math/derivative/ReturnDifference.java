/*
 * Step that puts an expression back under a derivative with respect to the given variable, with an
 * order that defaults to 1. describe shows the expression being returned.
 */
package math.derivative;

import algebra.expr.Derivative;
import algebra.expr.Expression;
import app.base.StatementText;
import app.steps.ExpressionStep;

class ReturnDifference extends ExpressionStep {
    private int power = 1;
    private final Expression variable;

    public ReturnDifference(Expression variable, Expression middleNode) {
        super(new Expression[1]);
        args[0] = middleNode;
        this.variable = variable;
    }

    public ReturnDifference(Expression variable, Expression middleNode, int power) {
        this(variable, middleNode);
        this.power = power;
    }

    @Override
    protected Expression computeResult() {
        // Deep copies keep the new derivative from sharing nodes with the step's arguments.
        Derivative derivative = new Derivative(variable.deepCopy(), args[0].deepCopy());
        derivative.setOrder(power);
        return derivative;
    }

    @Override
    public StatementText describe() {
        StatementText t = new StatementText();
        t.appendTranslated("ReturnDiff", false, true);
        t.appendExpression(args[0]);
        return t;
    }
}
