package mm.steps.equation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import algebra.expr.Disjunction;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Sum;
import algebra.expr.Variable;
import algebra.solver.MathExpressions;
import app.base.StatementText;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.solver.SolverException;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

/**
 * The last rule of Solver.RULES. An equation that still holds the solve variable, and that no
 * rule before it has brought to "variable = value", is solved through the zeros of
 * left - right (MathExpressions.zeros). The result is "variable = root", or a disjunction of
 * such equations when there are several roots.
 */
public class FallbackSolveStep extends ExpressionStep implements StepFactory {

    /**
     * Set while zeros runs: for an expression that is not a polynomial, zeros solves
     * "left - right = 0" with a new Solver, whose rules end with this one again.
     */
    private static boolean solving = false;

    private Variable variable;
    private Expression[] roots;

    public FallbackSolveStep() {
    }

    private FallbackSolveStep(Equation equation, Variable variable, Expression[] roots) {
        super(equation);
        this.variable = variable;
        this.roots = roots;
    }

    /**
     * Returns null for anything but an unsolved equation (=) in the solve variable alone, for
     * anything but a polynomial of degree 1 or 2 with numeric coefficients (zeros only reads the
     * terms up to x^2, and hands a sum holding a constant to a new Solver), and when no real root
     * is found.
     */
    public static FallbackSolveStep create(Equation equation, Variable variable) {
        if (solving || variable == null || equation.getOp() != Equation.ComparisonOperator.EQ
                || equation.isSolved() || !equation.containsKind(Kind.VARIABLE)
                || equation.containsKind(Kind.CONSTANT) || !hasOnlyVariable(equation, variable)) {
            return null;
        }
        Expression right = equation.getRight();
        Expression difference = right.isNumber() && right.floatValue() == 0
                ? equation.getLeft().deepCopy()
                : new Sum(equation.getLeft().deepCopy(), right.deepCopy().negate());
        // zeros reads coefficients term by term, so like terms are collected first: x-(x+1) is -1.
        difference = new Evaluator().simplify(difference, 0);
        int degree = MathExpressions.polynomialDegree(difference);
        if (degree < 1 || degree > 2 || MathExpressions.hasNoRealRoots(difference)) {
            return null;
        }
        Expression[] zeros;
        solving = true;
        try {
            zeros = MathExpressions.zeros(difference);
        } finally {
            solving = false;
        }
        if (zeros == null) {
            return null;
        }
        ArrayList<Expression> kept = new ArrayList<Expression>();
        for (Expression root : zeros) {
            if (root != null && !root.containsKind(Kind.VARIABLE) && !MathExpressions.isNaNOrInfinite(root)) {
                kept.add(root);
            }
        }
        zeros = kept.toArray(new Expression[0]);
        Arrays.sort(zeros, new Comparator<Expression>() {
            public int compare(Expression e1, Expression e2) {
                return Float.compare(e1.floatValue(), e2.floatValue());
            }
        });
        zeros = MathExpressions.removeDuplicates(zeros);
        return zeros.length == 0 ? null : new FallbackSolveStep(equation, variable, zeros);
    }

    /**
     * True when every variable in e is the solve variable, since zeros solves for the first
     * variable it finds.
     */
    private static boolean hasOnlyVariable(Expression e, Variable variable) {
        if (e.getKind() == Kind.VARIABLE) {
            return ((Variable) e).getSymbol().equals(variable.getSymbol());
        }
        for (int i = 0; i < e.childCount(); i++) {
            if (!hasOnlyVariable(e.getChild(i), variable)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public BaseStep tryApply(SolveContext context) throws SolverException {
        Expression expression = context.getExpression();
        if (expression.getKind() != Kind.EQUATION) {
            return null;
        }
        return create((Equation) expression, context.getSolveVariable());
    }

    @Override
    protected Expression computeResult() {
        Expression[] solutions = new Expression[roots.length];
        for (int i = 0; i < roots.length; i++) {
            solutions[i] = new Equation(variable.deepCopy(), roots[i].deepCopy(),
                    Equation.ComparisonOperator.EQ);
        }
        return solutions.length == 1 ? solutions[0] : new Disjunction(solutions);
    }

    @Override
    public StatementText describe() {
        StatementText text = new StatementText();
        text.appendTranslated("Solve equation", false, true);
        text.appendExpression(args[0]);
        return text;
    }
}
