/*
 * Rewrites an absolute-value expression as its operand with the negative flag cleared, offered as
 * a solver step. tryApply and createFrom are the StepFactory entry points, create decides whether
 * the step applies, computeResult builds the new expression from args[0], and describe chooses the
 * rule text from the operand's negative flag.
 */
package app.steps;

import app.base.StatementText;
import app.base.Translations;
import app.solver.SolveContext;
import algebra.expr.AbsoluteValue;
import algebra.expr.AbstractLeaf;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;

public class AbsoluteValueStep extends ExpressionStep implements StepFactory {

    public AbsoluteValueStep() {
        super();
    }

    private AbsoluteValueStep(AbsoluteValue absoluteValue) {
        super(absoluteValue);
    }

    /**
     * Accepts the operand when it is a leaf, or when it contains neither variables nor constants.
     * Otherwise it returns null, so the caller sees no applicable step; for example, a sum holding
     * a variable inside the bars gives null.
     */
    public static AbsoluteValueStep create(AbsoluteValue absoluteValue) {
        Expression operand = absoluteValue.getOperand();
        if (operand instanceof AbstractLeaf ||
            (!operand.containsKind(Kind.VARIABLE) &&
             !operand.containsKind(Kind.CONSTANT))) {
            return new AbsoluteValueStep(absoluteValue);
        }
        return null;
    }

    @Override
    public Expression computeResult() {
        // The operand's deepCopy has its negative flag cleared, so a negative operand comes out
        // positive.
        Expression result = args[0].getChild(0).deepCopy().setNegative(false);
        // A signed operand also gets its sign set to 1 on the result after the negative flag is
        // cleared.
        if (args[0].getChild(0).isSigned()) {
            result.setSign(1);
        }
        return result;
    }

    public AbsoluteValueStep createFrom(SolveContext context) {
        Expression expression = context.getExpression();
        // Only expressions of kind ABSOLUTEVALUE are tried; any other kind returns null before the
        // cast.
        if (expression.getKind() != Kind.ABSOLUTEVALUE) return null;
        return create((AbsoluteValue)expression);
    }

    @Override
    public BaseStep tryApply(SolveContext context) {
        return createFrom(context);
    }

    @Override
    public StatementText describe() {
        StatementText text = new StatementText();

        // The rule shown follows the operand's negative flag: a negative operand gets the |a| = -a
        // case, and any other operand gets the |a| = a case.
        if (args[0].getChild(0).isNegative()) {
            text.appendText("|a| = -a,"
                + Translations.translateWithSpacing("if", true, true)
                + "a < 0");
        } else {
            text.appendText("|a| = a,"
                + Translations.translateWithSpacing("if", true, true)
                + "a \u2265 0");
        }

        return text;
    }

}
