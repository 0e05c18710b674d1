package solver.trig;

import java.util.ArrayList;

import mm.dispatch.action.Interruptible;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.base.StatementText;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Variable;
import app.steps.BaseStep;
import app.steps.ChainedCompositeStep;
import app.steps.StepException;
import app.steps.StepFactory;
import algebra.steps.QuadraticFormatStep;
import algebra.steps.QuadraticFormulaStep;
import algebra.steps.Substitute;

/**
 * A composite step that substitutes a variable for the function in an equation and solves the result with the
 * quadratic formula.
 */
public class TrigSubstitutionRule extends ChainedCompositeStep implements Interruptible, StepFactory {
    public static boolean verbose = false;

    public TrigSubstitutionRule() {
    }

    /**
     * @param expression An expression.
     * @param steps      An array of BaseStep objects.
     */
    public TrigSubstitutionRule(final Equation expression, final BaseStep[] steps) {
        super(expression, steps);
    }

    /**
     * Attempts to solve a given equation by substituting a variable for the function it contains and solving the
     * resulting equation with the quadratic formula.
     *
     * @param equation  equation containing a function
     * @param evaluator An evaluator to be passed to QuadraticFormatStep and QuadraticFormulaStep.
     * @return The composite step, or null if the equation cannot be solved this way. The new variable is u, or z if
     * u is already present as a Variable.
     */
    public static BaseStep solveByQuadratic(Equation equation, final Evaluator evaluator) {
        // Only equalities are handled; any other comparison returns null.
        if (equation.getOp() != Equation.ComparisonOperator.EQ) {
            return null;
        }
        final Expression func = equation.findFunction();
        if (func != null) {
            // Proceeds only when containsKindExceptFunction reports false for the function's kind.
            if (!equation.containsKindExceptFunction(func.getKind())) {
                Variable u = new Variable("u");
                final Variable equationVar = (Variable) equation.findSubterm(Expression.Kind.VARIABLE);
                if (equationVar == null) {
                    return null;
                }
                // Only the first variable found is checked. When it is named u, the new variable
                // is z so the two do not clash.
                if (equationVar.getSymbol().equals("u")) {
                    u = new Variable("z");
                }
                // A StepException from any sub-step ends the attempt with null, the same as a
                // non-match.
                try {
                    final ArrayList<BaseStep> steps = new ArrayList<>();
                    u.setContext(equation.getContext());
                    final Substitute sub1 = new Substitute(equation, func, u);
                    steps.add(sub1);
                    final QuadraticFormatStep format = QuadraticFormatStep.create((Equation) sub1.getResult(), u, evaluator);
                    if (format != null) {
                        steps.add(format);
                    }
                    // The format step is optional, so the formula is applied to the result of
                    // whichever step came last.
                    final BaseStep formula = QuadraticFormulaStep.create((Equation) steps.get(steps.size() - 1).getResult(), u, evaluator);
                    if (formula == null) {
                        return null;
                    }
                    steps.add(formula);
                    // Putting func back in place of u turns the roots in u into equations in the
                    // original function.
                    final BaseStep sub2 = new Substitute(steps.get(steps.size() - 1).getResult(), u, func);
                    steps.add(sub2);
                    return new TrigSubstitutionRule(equation, steps.toArray(new BaseStep[steps.size()]));
                } catch (final StepException e) {
                }
            }
        }
        return null;
    }

    @Override
    public BaseStep tryApply(final SolveContext ctx) {
        final Expression expression = ctx.getExpression();
        // Only equations go on; any other expression kind returns null.
        if (expression.getKind() != Kind.EQUATION) {
            return null;
        }
        return solveByQuadratic((Equation) expression, ctx.getSolver());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public StatementText describe() {
        final StatementText st = new StatementText();
        st.appendTranslated("Substitute trig function to solve using quadratic formula", false, false);
        return st;
    }
}
