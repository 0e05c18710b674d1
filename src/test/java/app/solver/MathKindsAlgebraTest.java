package app.solver;

import static org.junit.Assert.*;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.nortario.apps.main.InputFragment;

import algebra.expr.Expression;
import algebra.expr.UniversalStatement;
import app.base.VariableSolver;
import app.base.WorkViewFragment;
import testsupport.Screens;

/**
 * The algebra kinds, each through Solve's own path: InputFragment.parseExpression, the
 * variable choice of VariableSolver/applyVariableValue, StepSolver.buildSteps, the steps' results.
 */
@RunWith(RobolectricTestRunner.class)
public class MathKindsAlgebraTest {
    private WorkViewFragment session;

    @Before
    public void setUp() {
        session = WorkViewFragment.getOrCreate(Screens.start());
    }

    /** The one answer an equation's Solver reaches. */
    private Expression solved(String input, String symbol) throws Exception {
        List<Step> s = SolvePath.solutions(input, symbol, session);
        assertEquals(input, 1, s.size());
        assertTrue(s.get(0) instanceof Solver);
        return s.get(0).getResult();
    }

    /** The alternatives of "x = a or x = b", in a fixed order. */
    private static List<String> alternatives(Expression answer) {
        List<String> parts = new ArrayList<>(Arrays.asList(answer.toString().split(" or ")));
        parts.sort(null);
        return parts;
    }

    @Test
    public void fractionsAddToOneFraction() throws Exception {
        assertEquals(Arrays.asList("3/4", "3/4"), SolvePath.answers("1/2+1/4", session));
    }

    @Test
    public void rationalExpressionsSimplifyAndFactor() throws Exception {
        // Solution 1 (Simplify) reduces, Solution 2 (Factor) factors then cancels.
        assertEquals(Arrays.asList("x+2", "x+2"), SolvePath.answers("(x^2-4)/(x-2)", session));
        assertEquals(Arrays.asList("(x^2+x+1)/(x^3)", "(x^2+x+1)/(x^3)"), SolvePath.answers("1/x+1/(x^2)+1/(x^3)", session));
    }

    @Test
    public void trinomialFactors() throws Exception {
        List<Step> s = SolvePath.solutions("x^2-5x+6", null, session);
        assertEquals(1, s.size());
        assertTrue(s.get(0) instanceof Factor);
        assertEquals("(x-2)⋅(x-3)", s.get(0).getResult().toString());
    }

    @Test
    public void quadraticEquations() throws Exception {
        assertEquals("x = 2 or x = 3", solved("x^2-5x+6=0", null).toString());
        // A nonzero right side is first moved over.
        assertEquals("x = 2 or x = -2", solved("x^2=4", null).toString());
        // the terms after the second make up the constant, c = y+2
        assertEquals("x = (-3+root(2,-4⋅y+1))/2 or x = (-3-root(2,-4⋅y+1))/2", solved("x^2+3x+y+2=0", "x").toString());
        // a product equal to 0.5 is not zero, so its factors are not set to zero
        assertNotEquals("x = 0 or x = -1", solved("x(x+1)=0.5", null).toString());
    }

    @Test
    public void identityHoldsForAllNumbersAndContradictionForNone() throws Exception {
        Expression identity = solved("(x^2 + y^2)(x- y)(x+y) + y^4 = x^4", "x");
        assertEquals(UniversalStatement.Quantifier.ALLNUMBERS, ((UniversalStatement) identity).getQuantifier());
        Expression contradiction = solved("x+1=x+2", null);
        assertTrue(contradiction.toString(), contradiction instanceof UniversalStatement);
        assertEquals(UniversalStatement.Quantifier.NONUMBERS, ((UniversalStatement) contradiction).getQuantifier());
    }

    @Test
    public void absoluteValueEquation() throws Exception {
        assertEquals("x = 3 or x = -1", solved("|x-1|=2", null).toString());
    }

    @Test
    public void inequalities() throws Exception {
        assertEquals("x < 1", solved("3x-1<2", null).toString());
        assertEquals("-1 < x < 2", solved("-1<2x+1<5", null).toString());
        // an even power is positive away from the zero of its base
        assertEquals("x < 1 or x > 1", solved("(x-1)^2>0", null).toString());
        // an absolute value is above every negative number
        assertEquals("x > -3 or x < 3", solved("|x|>-3", null).toString());
        // x = 1 zeroes the denominator too, so it counts only where the denominator is not zero
        assertEquals("(((x > 1 or x < 0) and (x > 1 or x < -1)) or 0 < x < 1) or ((x = 1 or x = 0) and (-1 < x < 1 or (x > 1 or x < -1)))",
                solved("(x^2-x)/(x^2-1)≥0", null).toString());
    }

    @Test
    public void exponentialEquation() throws Exception {
        assertEquals(Arrays.asList("x = 0", "x = 3"), alternatives(solved("8^x = 2^(x^2)", null)));
    }

    @Test
    public void logarithms() throws Exception {
        assertEquals(Arrays.asList("x+3⋅ln(x)", "x+3⋅ln(x)"), SolvePath.answers("ln(x^3e^x)", session));
        assertEquals("x = 2", solved("log (9, 81) = x", null).toString());
        assertEquals("x = 5/4", solved("log (x) + log (8) = 1", null).toString());
        // base 2, argument e: 1/ln(2), not ln(2)
        assertEquals(Arrays.asList("1.442695", "1.442695"), SolvePath.answers("log(2,e)", session));
    }

    @Test
    public void absoluteValueToAnEvenPowerDropsTheBars() throws Exception {
        assertEquals(Arrays.asList("x^(2⋅a)", "x^(2⋅a)"), SolvePath.answers("|x|^(2a)", session));
        // an exponent that may be odd keeps them
        assertFalse(SolvePath.answers("|x|^a", session).contains("x^a"));
    }
}
