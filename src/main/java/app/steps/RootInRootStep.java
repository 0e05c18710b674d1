package app.steps;

import algebra.expr.Equation;
import algebra.expr.Equation.ComparisonOperator;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Product;
import algebra.expr.Root;
import algebra.expr.Variable;
import app.base.StatementText;
import app.solver.SolveContext;

public class RootInRootStep extends ExpressionStep implements StepFactory {

    public RootInRootStep() {
    }

    private RootInRootStep(Root expression) {
        super(expression);
    }

    /**
     * Applies only when the radicand is itself a root.
     */
    public static RootInRootStep create(Root expression) {
        if ((expression.getRadicand().getKind() != Kind.ROOT))
            return null;

        return new RootInRootStep(expression);
    }

    @Override
    public Expression computeResult() {
        return buildCombined();
    }

    public RootInRootStep applyTo(SolveContext step) {
        Expression expression = step.getExpression();
        if (expression.getKind() != Kind.ROOT)
            return null;

        return create((Root) expression);
    }

    @Override
    public BaseStep tryApply(SolveContext step) {
        return applyTo(step);
    }

    @Override
    public StatementText describe() {
        StatementText text = new StatementText();
        text.appendTranslated("RootWithinRootOp", false, true);
        // Shows the general rule with placeholder variables, not the actual expression.
        text.appendExpression(new Equation(new Root(new Root(new Variable("x"),
                new Variable("m")), new Variable("n")), new Root(new Variable(
                "x"), new Variable("m*n")), ComparisonOperator.EQ));

        return text;
    }

    /**
     * Merges nested roots by multiplying the indices: the cube root of the square root of x
     * becomes the 3·2 = 6th root of x. The outer index comes first in the product and the result
     * is negative when exactly one of the outer and inner roots is negative.
     */
    public Root buildCombined() {
        Root root = (Root) this.args[0].getChild(0).deepCopy();
        Expression radicand = root.getRadicand();
        Expression index = new Product(((Root) args[0].deepCopy()).getIndex(),
                root.getIndex());

        root = (Root) new Root(radicand, index).setNegative(args[0].isNegative() != root.isNegative());

        return root;
    }

}
