/*
 * Turns an equation with a parenthesized side into one with both sides unwrapped, keeping the
 * operator. create decides whether the step applies, and describe names the parenthesized side.
 */
package algebra.steps;

import app.solver.SolveContext;
import app.base.StatementText;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

/** Removes parentheses around an expression */
public class RemoveParenthesesStep extends ExpressionStep implements StepFactory {
    public RemoveParenthesesStep() {}

    public RemoveParenthesesStep(Expression expr) {
        super(expr);
    }

    /** Creates the step if either side of the equation is a parenthesized expression that isn't negated */
    public static RemoveParenthesesStep create(Equation initial) {
        Expression a = initial.getLeft();
        Expression b = initial.getRight();

        // && binds before ||, so the step applies when at least one side is a non-negated
        // PARENTHESES node; -(x+1) = 3 on its own gives null.
        return a.getKind() == Kind.PARENTHESES && !a.isNegative()
            || b.getKind() == Kind.PARENTHESES && !b.isNegative() ? new RemoveParenthesesStep(initial) : null;
    }

    /** Unwraps both sides of the equation. */
    @Override
    protected Expression computeResult() {
        Expression a = ((Equation) args[0]).getLeft();
        Expression b = ((Equation) args[0]).getRight();

        // unwrap is called on both sides, including a side that was never parenthesized.
        return new Equation(a.unwrap(), b.unwrap(), ((Equation) args[0]).getOp());
    }

    
    /** Applies the step if possible, and returns the result. */
    @Override
    public BaseStep tryApply(SolveContext context) {
        Expression expr = context.getExpression();
        if (expr.getKind() != Kind.EQUATION)
            return null;

        return RemoveParenthesesStep.create((Equation) expr);
    }


    
    @Override
    public StatementText describe() {
        StatementText buf = new StatementText();

        buf.appendTranslated("Remove_the_unnecessary_parentheses_for", false, true);

        // When both sides are parenthesized, only the left one is named.
        if (args[0].getChild(0).getKind() == Kind.PARENTHESES)
            buf.appendExpression(args[0].getChild(0));

        else
            buf.appendExpression(args[0].getChild(1));

        return buf;
    }
}
