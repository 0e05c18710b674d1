/*
 * Runs trigonometry, limits, derivatives and integrals through SolvePath, the same parse, variable
 * choice and step building that Solve uses, and compares the printed results. answer() takes the
 * first offered solution, and quantifier() requires that result to be a statement holding for all
 * numbers or for none. SolvePath.answers is used where both Simplify and Factor are offered and
 * must agree. Every solve shares one worksheet fragment from a freshly started window.
 */
package app.solver;

import static org.junit.Assert.*;


import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.nortario.apps.main.InputFragment;

import algebra.expr.Expression;
import algebra.expr.UniversalStatement;
import algebra.expr.UniversalStatement.Quantifier;
import app.base.VariableSolver;
import app.base.WorkViewFragment;
import testsupport.Screens;

/**
 * The trigonometry and calculus kinds, each through Solve's own path:
 * InputFragment.parseExpression, the variable choice of VariableSolver/applyVariableValue,
 * StepSolver.buildSteps, the steps' results.
 */
@RunWith(RobolectricTestRunner.class)
public class MathKindsCalculusTest {
    private WorkViewFragment session;

    @Before
    public void setUp() throws Exception {
        // Resetting the process first keeps singletons left by an earlier test out of this test's
        // window.
        Screens.freshProcess();
        session = WorkViewFragment.getOrCreate(Screens.start());
    }

    /** The answer of the first offered solution (Simplify, or the Solver of an equation). */
    private String answer(String input) throws Exception {
        List<Step> s = SolvePath.solutions(input, null, session);
        // Fails with the input named instead of letting get(0) throw on an empty list.
        assertFalse(input + " has no solution", s.isEmpty());
        return s.get(0).getResult().toString();
    }

    private Quantifier quantifier(String input) throws Exception {
        // Only the first solution is read; it must be a UniversalStatement, whose quantifier tells
        // whether the equation holds for all numbers or none.
        Expression result = SolvePath.solutions(input, null, session).get(0).getResult();
        assertTrue(input + " gave " + result, result instanceof UniversalStatement);
        return ((UniversalStatement) result).getQuantifier();
    }

    @Test
    public void trigValuesInDegreesAndRadians() throws Exception {
        // tan(240°) = tan(60°) = √3, and Simplify and Factor both give it.
        assertEquals(Arrays.asList("root(2,3)", "root(2,3)"), SolvePath.answers("tan(240°)", session));
        assertEquals("1/2", answer("sin(pi/6)"));
        assertEquals("root(2,3)", answer(" cot (30°)"));
        assertEquals("-1/2", answer(" cos (-240°)"));
        // sec(5π/6) = 1/cos(5π/6) = -2/√3, shown rationalized as -(2√3)/3.
        assertEquals("-(2⋅root(2,3))/3", answer(" sec(5pi/6)"));
    }

    @Test
    public void trigIdentitiesHoldForAllNumbers() throws Exception {
        assertEquals(Quantifier.ALLNUMBERS, quantifier(" ((tanx)^2) (cosx)^2 = 1 - (cosx)^2"));
        // 1 - sin^2 and cos^2 are not rewritten back and forth into each other.
        assertEquals(Quantifier.ALLNUMBERS, quantifier(" (cotx)^2 (sinx)^2 = 1-(sinx)^2"));
    }

    @Test
    public void trigEquationsGivePrincipalValues() throws Exception {
        assertEquals("x = π/6", answer("2sinx-1=0"));
        assertEquals("x = π/2", answer("1-sin x = 0"));
        assertEquals("x = π", answer(" 1 + cos x = 0"));
        // Sine never reaches 2, so no number solves it.
        assertEquals(Quantifier.NONUMBERS, quantifier("sin x = 2"));
        // 2(2cos²x-1)² = 0 holds where 2cos²x-1 = 0, not for all numbers.
        assertEquals("x = π/4 or x = (3⋅π)/4", answer(" 1 + cos (4x) = 0"));
    }

    @Test
    public void sineEqualsCosineIsSquaredAndTheExtraneousRootDropped() throws Exception {
        // Parsed separately so each candidate can be checked against the equation before squaring.
        Expression input = InputFragment.parseExpression(" sin x = cos x");
        Expression candidates = SolvePath.solutions(" sin x = cos x", null, session).get(0).getResult();
        assertEquals("x = π/4 or x = -π/4", candidates.toString());
        // At π/4 both sides are √2/2; at -π/4 sine is -√2/2 and cosine √2/2, so that root came
        // only from squaring.
        assertTrue(EquationStep.create(input, candidates.getChild(0), session).isSolved());
        assertFalse(EquationStep.create(input, candidates.getChild(1), session).isSolved());
    }

    @Test
    public void hyperbolicAndInverseTrig() throws Exception {
        assertEquals(Arrays.asList("π/2", "π/2"), SolvePath.answers("arcsin(1)", session));
        assertEquals("π/4", answer("arctan(1)"));
        assertEquals("1", answer("cosh(0)"));
        assertEquals("1", answer("sech(0)"));
        // Numeric answers: arccosh(2) = ln(2+√3) ≈ 1.316958 and arctanh(1/2) = ln(3)/2 ≈
        // 0.54930615.
        assertEquals("1.316958", answer("arccosh(2)"));
        assertEquals("0.54930615", answer("arctanh(1/2)"));
        assertEquals(Quantifier.ALLNUMBERS, quantifier(" cosh (x) + sinh (x) = e^x"));
        Expression odd = SolvePath.solutions(" sinh(-x) = - sinh (x)", null, session).get(0).getResult();
        assertEquals(Quantifier.ALLNUMBERS, ((UniversalStatement) odd).getQuantifier());
        // Child 0 of the statement is the variable it ranges over.
        assertEquals("x", odd.getChild(0).toString());
    }

    @Test
    public void limitsTwoSidedOneSidedAndAtInfinity() throws Exception {
        assertEquals(Arrays.asList("4", "4"), SolvePath.answers("lim(x_>2,(x^2-4)/(x-2))", session));
        // (3x-21)/(x²-x-42) = 3(x-7)/((x-7)(x+6)), so from the right of 7 it tends to 3/13.
        assertEquals("3/13", answer("lim(x_>7+,(3x-21)/(x^2-x-42))"));
        // No variable is named; near 0 the numerator is about -1, so from the left the quotient
        // grows to +∞ and from the right to -∞.
        assertEquals("∞", answer("lim( 0- , (x^2 - 1) / x)"));
        assertEquals("-∞", answer("lim( 0+ , (x^2 - 1) / x)"));
        assertEquals("1", answer("lim(x_>1,|-x|)"));
        // highest terms
        assertEquals("2", answer(" lim(inf, (2n^2+3)/(n^2+2n-1))"));
        // (1+4/n)^(5n) = ((1+4/n)^n)^5, which tends to (e^4)^5 = e^20.
        assertEquals("e^20", answer(" lim(n _> inf, (1+4/n)^(5n))"));
    }

    @Test
    public void limitsBySqueezeLHospitalAndRationalizing() throws Exception {
        assertEquals("5", answer(" lim(0,(sin(5x))/x)"));
        assertEquals("0", answer(" lim(inf, (sinx)/x)"));
        // Near 0, x - sin x ≈ x³/6 and x - tan x ≈ -x³/3, so the ratio tends to -1/2.
        assertEquals("-1/2", answer("lim(0,(x-sinx)/(x-tanx))"));
        // (√(x+9)-3)/x = 1/(√(x+9)+3), which tends to 1/6.
        assertEquals("1/6", answer("lim(0,(root(2,x+9)-3)/x)"));
        // (√(n²+n)-n)(√(n²+n)+n)/(√(n²+n)+n) = n/(√(n²+n)+n), whose limit is 1/2.
        assertEquals("1/2", answer(" lim(inf, root(2,n^2+n)-n)"));
    }

    @Test
    public void derivativesOfFirstAndHigherOrder() throws Exception {
        // 2x·arcsin x + x²/√(1-x²) over the common denominator √(1-x²).
        assertEquals("(x^2+2⋅(-x^2+1)^(1/2)⋅arcsin(x)⋅x)/((-x^2+1)^(1/2))", answer("dif(x,x^2arcsinx)"));
        assertEquals(Arrays.asList("ln(5)⋅5^x", "ln(5)⋅5^x"), SolvePath.answers("dif( 5^x)", session));
        // dif2 takes the second derivative: x³ gives 3x², then 6x.
        assertEquals("6⋅x", answer("dif2(x,x^3)"));
        assertEquals("cos(x)⋅x+sin(x)", answer("dif( x sin x)"));
    }

    @Test
    public void indefiniteIntegralsByPartsSubstitutionAndPartialFractions() throws Exception {
        // An integral is only simplified, never factored; no "+C" is added.
        assertEquals(Arrays.asList("sin(x)⋅x+cos(x)"), SolvePath.answers("integral(xcosx, x)", session));
        assertEquals("-(ln(e^(-t)+1)^2)/2", answer("integral((e^(-t) ln (1+e^(-t)))/(1+e^(-t)),t)"));
        // 1/(x²-1) = (1/(x-1) - 1/(x+1))/2, which integrates to half the log of |(x-1)/(x+1)|.
        assertEquals("ln(|(x-1)/(x+1)|)/2", answer("integral(1/(x^2-1), x)"));
        assertEquals("-3⋅x", answer(" integral (-3, x)"));
    }

    @Test
    public void integralsByTrigonometricSubstitution() throws Exception {
        // The result is x/√(1-x²), written with the root over 1-x².
        assertEquals("(root(2,-x^2+1)⋅x)/(-x^2+1)", answer("integral(1/sqrt((1-x^2)^3), x)"));
        // x = √(u²+9), the first root of the substitution, not -√(u²+9).
        assertEquals("arctan(root(2,x^2-9)/3)/3", answer(" integral(1/ (x sqrt (x^2 - 9)), x)"));
    }

    @Test
    public void definiteAndImproperIntegrals() throws Exception {
        // The integrand is x+2 for x ≠ 2, and the integral from 1 to 3 is (9/2+6)-(1/2+2) = 8.
        assertEquals("8", answer("integral((x^2-4)/(x-2), x, 1, 3)"));
        assertEquals("1", answer(" integral(1/(x^2), x, 1, inf)"));
        // split at 0 when both bounds are infinite
        assertEquals("π", answer("integral(1/(x^2+1), x, -inf, inf)"));
        assertEquals("(2-root(2,2))/3", answer(" integral((x^3) / sqrt (x^2+1), x, 0, 1)"));
        // split at the zero 1 inside the bounds
        assertEquals("2", answer("integral(|x^2-1|, x, 0, 2)"));
    }
}
