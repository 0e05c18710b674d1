/*
 * Builds the statement "Cancel X with Y" from two expressions held in args slots 0 and 1.
 */
package app.steps;

import app.base.StatementText;
import algebra.expr.Expression;

public class CancelStep extends SingleExpressionStep {

    public CancelStep(Expression before, Expression beside) {
        // The two-slot array is passed up empty and filled afterwards, so args[0] holds the
        // cancelled expression and args[1] the one it cancels against.
        super(new Expression[2]);
        args[0] = before;
        args[1] = beside;
    }

    @Override
    public StatementText describe() {
        StatementText text = new StatementText();
        text.appendTranslated("Cancel", false, true);
        text.appendExpression(args[0]);
        text.appendTranslated("with", true, true);
        text.appendExpression(args[1]);
        return text;
    }

}
