package app.solver;

import static org.junit.Assert.*;

import algebra.expr.Expression;
import algebra.expr.Variable;
import app.base.VariableSolver;
import app.base.WorkViewFragment;
import com.nortario.apps.main.InputFragment;
import java.util.ArrayList;
import java.util.List;

/**
 * Solve's own path for the math-kind tests: InputFragment.parseExpression, the variable choice of
 * VariableSolver/applyVariableValue, StepSolver.buildSteps, the steps' results.
 */
final class SolvePath {
    private SolvePath() {
    }

    /** The solutions Solve offers for input, solving for symbol (null: its only letter, as VariableSolver picks it). */
    static List<Step> solutions(String input, String symbol, WorkViewFragment session) {
        Expression e = InputFragment.parseExpression(input);
        assertNotNull(input, e);
        Variable found = symbol != null ? new Variable(symbol) : (Variable) e.findSubterm(Expression.Kind.VARIABLE);
        // VariableSolver hands on a new Variable of the one letter; applyVariableValue keeps it
        // only for equations and ranges.
        Variable v = found == null ? null : new Variable(found.getSymbol());
        e = VariableSolver.variableToConstantExcept(e, v == null ? "nan" : v.getSymbol());
        if (e.getKind() != Expression.Kind.EQUATION && e.getKind() != Expression.Kind.RANGE) v = null;
        long start = System.currentTimeMillis();
        List<Step> s = StepSolver.buildSteps(e, v, session);
        // Solve gives up after 15 s; an answer must come well within it.
        assertTrue(input + " took too long", System.currentTimeMillis() - start < 12000);
        return s;
    }

    /** Each offered solution's answer: Simplify's and, unless it is an integral, Factor's. */
    static List<String> answers(String input, WorkViewFragment session) throws Exception {
        List<String> out = new ArrayList<>();
        for (Step s : solutions(input, null, session)) out.add(s.getResult().toString());
        return out;
    }
}
