package app.steps;

import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Variable;
import mm.dispatch.ClickAction;
import mm.dispatch.action.SkipRefreshAction;

abstract public class ExpressionStep extends BaseStep {

    protected Expression[] args;

    protected ExpressionStep() {
    }

    /**
     * Wraps a single expression as a one-element args array.
     */
    protected ExpressionStep(Expression args) {
        this(new Expression[1]);
        this.args[0] = args;
    }

    protected ExpressionStep(Expression[] args) {
        this.args = args;
    }

    /**
     * Returns the expression itself if it is a variable. Otherwise it returns the last variable
     * found as a direct child during a depth-first walk, or null if there is none.
     */
    public static Variable findVariable(Expression expression) {
        if (expression.getKind() == Kind.VARIABLE) {
            return (Variable) expression;
        } else {
            Variable variable = null;
            for (int i = 0; i < expression.childCount(); i++) {
                if (expression.getChild(i).getKind() == Kind.VARIABLE) {
                    variable = (Variable) expression.getChild(i);
                } else {
                    Variable found = findVariable(expression.getChild(i));
                    if (found != null) {
                        variable = found;
                    }
                }
            }
            return variable;
        }
    }

    public Expression[] getArgs() {
        return args;
    }
    
    @Override
	public ClickAction createStrategy() {
    	return new SkipRefreshAction(this);
    }
}
