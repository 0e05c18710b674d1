/*
 * Moves one term of an equation across the equals sign and then simplifies, chaining a
 * subtract-from-both-sides step with a simplify step. findTerm chooses the term: a term without
 * the solve variable on the left, or else a term with the variable on the right. create acts only
 * on equations the evaluator calls unsolved. It also switches off the sine/cosine identity rule, a
 * static flag, while the simplify step is built.
 */
package algebra.steps;

import app.solver.Evaluator;
import app.solver.SolveContext;
import app.solver.SolverException;
import app.base.StatementText;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Sum;
import algebra.expr.Variable;
import app.steps.BaseStep;
import app.steps.ChainedCompositeStep;
import app.steps.SimplifyStep;
import app.steps.StepException;
import app.steps.StepFactory;
import app.factor.rules.SinCosIdentityRule;

/** Moves a term to the other side of the equation and simplifies the result. */
public class MoveTermStep extends ChainedCompositeStep implements StepFactory {
    private Expression movedTerm;

    public MoveTermStep() {}

    public MoveTermStep(Equation eq, StepBase a, BaseStep b) {
        super(eq, new BaseStep[2]);
        this.children[0] = a;
        this.children[1] = b;
        // The moved term is read from the first child so that describe can name it.
        movedTerm = a.getTerm();
    }

    /**
     * Prefers moving a constant off the left before moving a variable term off the right. The
     * third argument is 0 for a term taken from the left child and 1 for a term taken from the
     * right.
     */
    private static SubtractFromBothSides findTerm(Equation equation, Variable var) {
        Expression left = equation.getChild(0);
        Expression right = equation.getChild(1);

        // Look for a constant term that we could move
        if (left.getKind() == Kind.SUM) {
            for (Expression oper : ((Sum) left).getChildren()) {
                // Returns on the first left term that does not match the variable; in 2x + 3 = 7
                // it picks 3.
                if (!StepBase.matchesVariable(oper, var))
                    return new SubtractFromBothSides(equation, oper, 0);
            }
        }

        // Reached when the left side is not a sum or when every left term matches the variable; in
        // 2x = x + 5 this picks x.
        if (right.getKind() == Kind.SUM) {
            for (Expression oper : ((Sum) right).getChildren()) {
                if (StepBase.matchesVariable(oper, var))
                    return new SubtractFromBothSides(equation, oper, 1);
            }
        }

        // If the right side isn't a sum, move the whole right side when it has the variable.
        else if (right.getKind() != Kind.SUM && StepBase.matchesVariable(right, var))
            return new SubtractFromBothSides(equation, right, 1);

        return null;
    }

    public static MoveTermStep create(Equation initial, Variable var, Evaluator eval) {
        MoveTermStep result = null;

        // Equations that the evaluator no longer counts as unsolved are left alone and yield null.
        if (eval.isUnsolved((Expression) initial)) {
            SubtractFromBothSides a = findTerm(initial, var);
            if (a == null)
                return null;

            // A logarithm is only moved when neither side is still unsolved.
            if (a.term.getKind() == Kind.LOGARITHM && (eval.isUnsolved(initial.getLeft()) || eval.isUnsolved(initial.getRight())))
                return null;

            Expression next = null;
            SimplifyStep op1 = null;

            try {
                // Building the subtraction's result may throw StepException, which is caught below
                // and turned into null.
                next = a.getResult();

                // The sine/cosine identity rule is turned off while simplifying.
                SinCosIdentityRule.disabled = true;
                try {
                    op1 = SimplifyStep.create(next, eval);
                } finally {
                    // The reset happens in finally, so the flag goes back to false even when
                    // SimplifyStep.create throws.
                    SinCosIdentityRule.disabled = false;
                }

                // Without a simplification step, no MoveTermStep is built.
                if (op1 == null)
                    return null;

                result = new MoveTermStep(initial, a, op1);

            } catch (StepException ex) {
                result = null;
            }
        }

        return result;
    }

    /** Applies the step if possible, and returns the result. */
    public MoveTermStep create(SolveContext context) throws SolverException {
        Expression expr = context.getExpression();
        if (expr.getKind() != Kind.EQUATION)
            return null;

        return MoveTermStep.create((Equation) expr, context.getSolveVariable(), context.getSolver());
    }

    @Override
    public BaseStep tryApply(SolveContext context) throws SolverException {
        return create(context);
    }

    @Override
    public StatementText describe() {
        StatementText buf = new StatementText();

        buf.appendTranslated("MoveTerm1", false, true);
        buf.appendTranslated("Therefore", false, true);
        buf.appendTranslated("move the term", false, true);
        buf.appendExpression(movedTerm);
        buf.appendTranslated("to the other side of equation", true, true);
        buf.appendExpression(expression);

        return buf;
    }
}
