/*
 * Rewrites trigonometric equations into simpler ones, acting both as a step factory and as the
 * step it produces. tryApply passes an equation to solveEquation, which may first re-evaluate it
 * with square-identity or sin/sin(2x) rule flags switched, then picks a candidate step from the
 * shapes of the two sides; several shapes build a new TrigEquationSolver on the equation. That
 * step's computeResult either squares both sides or applies the inverse function to a lone trig
 * left side, and records in kind which it did so that describe can word the step. The rule flags
 * it changes are static and shared with other rule classes, and only some are restored.
 */
package solver.trig;

import algebra.solver.ExpressionMatcher;
import algebra.solver.MathExpressions;
import app.base.StatementText;
import app.base.Translations;
import app.solver.Evaluator;
import app.solver.SolveContext;
import algebra.expr.AbstractLeaf;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.IntegerValue;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Variable;
import math.trig.Sine;
import math.trig.ArcCosine;
import math.trig.ArcCotangent;
import math.trig.ArcSine;
import math.trig.ArcTangent;
import app.steps.BaseStep;
import app.steps.CarryDownStep;
import app.steps.ExpressionStep;
import app.steps.ReplaceEquationStep;
import app.steps.SimplifyStep;
import app.steps.StepException;
import app.steps.StepFactory;
import app.steps.TrigRangeStep;
import algebra.steps.FlipSignEquation;
import algebra.steps.MoveTermStep;
import algebra.steps.SubtractFromBothSides;
import app.rules.expand.TrigSquareIdentity;
import app.factor.rules.SinCosIdentityRule;

/**
 * Solves equations that contain trigonometric functions.
 */
public class TrigEquationSolver extends ExpressionStep implements StepFactory
{
    /**
     * Set while an equation is being solved, so that nested attempts are skipped.
     */
    public static boolean inProgress = false;
    /**
     * Which rewrite computeResult applied: 0 squares both sides, 1 to 4 apply arcsin, arccos,
     * arctan or arccot; describe reads it, so its text matches the step only after computeResult
     * has run.
     */
    private int kind;
    public TrigEquationSolver()
    {
    }
    /**
     * The equation becomes this step's argument; computeResult reads it back as args[0] and casts
     * it to Equation.
     */
    public TrigEquationSolver(Equation equation)
    {
        super(equation);
    }

    /**
     * Returns null unless the operator is EQ, the equation holds a variable and no other call is
     * running. The inProgress flag is static, so it guards every instance, and it is cleared
     * before returning by the call that set it.
     */
    public static BaseStep solveEquation(Equation eq, Evaluator evaluator)
    {
        BaseStep step = null;
        if (eq.getOp() == Equation.ComparisonOperator.EQ)
        {
            if (!inProgress && eq.containsKind(Expression.Kind.VARIABLE))
            {
                // Set before any evaluation below, so any nested solveEquation call made during
                // those evaluations returns null at once.
                inProgress = true;
                BaseStep subStep = null;

                // sin occurs together with only even powers of cos
                if (eq.containsKind(Expression.Kind.SINUS) && eq.containsPowerOfParity(Expression.Kind.COSINUS, 0) && !eq.containsPowerOfParity(Expression.Kind.COSINUS, 1) && evaluator.isUnsolved((Expression) eq))
                {
                    // Only the disabled flag is restored afterwards; the cosine-square switch
                    // stays on and the sine-square switch off once this call returns.
                    boolean savedState1 = TrigSquareIdentity.disabled;
                    TrigSquareIdentity.disabled = false;
                    TrigSquareIdentity.cosSquaredEnabled = true;
                    TrigSquareIdentity.sinSquaredEnabled = false;
                    subStep = evaluator.evaluateChecked((Expression) eq);
                    TrigSquareIdentity.disabled = savedState1;
                }
                // cos occurs together with only even powers of sin
                else if (eq.containsKind(Expression.Kind.COSINUS) && eq.containsPowerOfParity(Expression.Kind.SINUS, 0) && !eq.containsPowerOfParity(Expression.Kind.SINUS, 1) && evaluator.isUnsolved((Expression) eq))
                {
                    boolean savedState2 = TrigSquareIdentity.disabled;
                    TrigSquareIdentity.disabled = false;
                    TrigSquareIdentity.sinSquaredEnabled = true;
                    TrigSquareIdentity.cosSquaredEnabled = false;
                    subStep = evaluator.evaluateChecked((Expression) eq);
                    TrigSquareIdentity.disabled = savedState2;
                }
                // The equation contains both sin(x) and sin(2x)
                else if ((StandardTrigIdentityRule.restrictedMode || StandardTrigIdentityRule.sinusEvenPowerAllowed) && eq.containsMatchingSubterm(Expression.Kind.SINUS, new Sine(eq.findSubterm(Expression.Kind.VARIABLE))) && eq.containsMatchingSubterm(Expression.Kind.SINUS, new Sine(new Product(new IntegerValue(2), eq.findSubterm(Expression.Kind.VARIABLE)))))
                {
                    // Both flags are cleared before evaluating, so this branch is not taken again
                    // until one of them is set to true once more.
                    StandardTrigIdentityRule.restrictedMode = false;
                    StandardTrigIdentityRule.sinusEvenPowerAllowed = false;
                    subStep = evaluator.evaluateChecked((Expression) eq);
                }

                // subStep from the blocks above survives only where a branch below falls back to
                // it; the branches for a lone trig function on the left ignore it.
                Expression lhs = eq.getLeft();
                Expression rhs = eq.getRight();
                BaseStep candidate;

                // The first group handles a right side with the variable inside a compound term,
                // or a left side that is not a single sin, cos, tan or cot; otherwise the left
                // side is one such function and the right side is a leaf or free of the variable.
                if ((rhs.containsKind(Expression.Kind.VARIABLE) && !(rhs instanceof AbstractLeaf)) || (lhs.getKind() != Expression.Kind.SINUS && lhs.getKind() != Expression.Kind.COSINUS && lhs.getKind() != Expression.Kind.TANGENT && lhs.getKind() != Expression.Kind.COTANGENT))
                {
                    // sin(u) = cos(u): square both sides
                    if (((ExpressionMatcher.simplifyTerm(lhs).getKind() == Expression.Kind.SINUS && ExpressionMatcher.simplifyTerm(rhs).getKind() == Expression.Kind.COSINUS) || (ExpressionMatcher.simplifyTerm(lhs).getKind() == Expression.Kind.COSINUS && ExpressionMatcher.simplifyTerm(rhs).getKind() == Expression.Kind.SINUS)) && ExpressionMatcher.isEquivalent(ExpressionMatcher.simplifyTerm(lhs).getChild(0), ExpressionMatcher.simplifyTerm(rhs).getChild(0)))
                    {
                        try
                        {
                            // Cleared so the recursive solveEquation call below can run; that call
                            // sets and clears the flag itself, and this outer call clears it again
                            // at the end.
                            inProgress = false;
                            TrigEquationSolver solver1 = new TrigEquationSolver(eq);
                            // computeResult of this new step squares both sides, e.g. sin(x) =
                            // cos(x) becomes sin(x)^2 = cos(x)^2.
                            Equation normalizedEq = (Equation) solver1.getResult();
                            BaseStep innerStep = solveEquation(normalizedEq, evaluator);
                            // With no solver step for the squared equation, the square identity is
                            // enabled for the function on the right side, cosine if it contains
                            // one and otherwise sine, and the equation is simplified instead.
                            if (innerStep == null)
                            {
                                TrigSquareIdentity.disabled = false;
                                if (rhs.containsKind(Expression.Kind.COSINUS))
                                {
                                    TrigSquareIdentity.cosSquaredEnabled = true;
                                    TrigSquareIdentity.sinSquaredEnabled = false;
                                }
                                else
                                {
                                    TrigSquareIdentity.sinSquaredEnabled = true;
                                    TrigSquareIdentity.cosSquaredEnabled = false;
                                }
                                innerStep = SimplifyStep.create(normalizedEq, evaluator);
                            }
                            // A further simplification of the result joins the chain only when it
                            // applies, giving three steps instead of two.
                            BaseStep simplifyStep = innerStep == null ? null : SimplifyStep.create(innerStep.getResult(), evaluator);
                            BaseStep[] eqSteps;
                            if (simplifyStep != null && simplifyStep.isApplicable())
                                eqSteps = new BaseStep[] {solver1, innerStep, simplifyStep};
                            else
                                eqSteps = new BaseStep[] {solver1, innerStep};
                            // Without an inner step, subStep keeps whatever the first blocks
                            // produced, possibly null.
                            if (innerStep != null)
                                subStep = MathExpressions.newFunction(eq, eqSteps, "Simplify");
                            candidate = subStep;
                        }
                        catch (StepException ex)
                        {
                            candidate = subStep;
                        }
                    }
                    else if (ExpressionMatcher.simplifyTerm(lhs).getKind() == Expression.Kind.SINUS && (rhs.getKind() == Expression.Kind.SUM && rhs.childCount() == 2 && rhs.getChild(0) instanceof AbstractLeaf && ExpressionMatcher.simplifyTerm(rhs.getChild(1)).getKind() == Expression.Kind.COSINUS || ExpressionMatcher.simplifyTerm(rhs).getKind() == Expression.Kind.COSINUS) && ExpressionMatcher.isEquivalent(eq.findSubterm(Expression.Kind.SINUS).getChild(0), eq.findSubterm(Expression.Kind.COSINUS).getChild(0)))
                    {
                        try
                        {
                            // This branch covers sin(u) against cos(u) or against a leaf plus
                            // cos(u), with matching arguments; a negative left side gets a
                            // sign-flip step instead of squaring.
                            if (lhs.isNegative())
                            {
                                subStep = FlipSignEquation.createFlipSign(eq, (Variable) eq.findSubterm(Expression.Kind.VARIABLE), evaluator);
                                candidate = subStep;
                            }
                            else
                            {
                                // computeResult squares both sides here, e.g. sin(x) = 1 + cos(x)
                                // becomes sin(x)^2 = (1 + cos(x))^2, which the simplify step then
                                // works on.
                                BaseStep step1 = new TrigEquationSolver(eq);
                                BaseStep simplifyStep = SimplifyStep.create(step1.getResult(), evaluator);
                                candidate = MathExpressions.newFunction(eq, new BaseStep[] {step1, simplifyStep}, " Simplify");
                            }
                        }
                        catch (StepException ex)
                        {
                            candidate = subStep;
                        }
                    }
                    // Sum of two sines or two cosines equal to an expression free of the variable
                    else if (!rhs.containsKind(Expression.Kind.VARIABLE) && isSameTrigSum(lhs))
                    {
                        // The evaluator's mode is switched to 2 for both evaluations and restored
                        // afterwards.
                        int savedMode = evaluator.getMode();
                        evaluator.setMode(2);
                        BaseStep[] eqSteps =
                        { evaluator.evaluateChecked(lhs), null };
                        // The right side is evaluated only if rewriting the left side did
                        // something; otherwise subStep is left as it was.
                        if (eqSteps[0] != null && eqSteps[0].isApplicable())
                        {
                            eqSteps[1] = evaluator.evaluateChecked(rhs);
                            subStep = new SimplifyStep(eq, eqSteps);
                        }
                        evaluator.setMode(savedMode);
                        candidate = subStep;
                    }
                    // a*cos(x) + b*sin(x) = c: move the cosine term to the other side
                    else if (isSinCosPair(lhs, rhs))
                    {
                        try
                        {
                            // The cosine term is child 0 if that contains a cosine, else child 1,
                            // e.g. for sin(x) + 2cos(x) = 1 the term 2cos(x) is subtracted from
                            // both sides.
                            Expression cosSubterm = lhs.getChild(0).containsKind(Expression.Kind.COSINUS) ? lhs.getChild(0) : lhs.getChild(1);
                            SubtractFromBothSides step1 = new SubtractFromBothSides(eq, cosSubterm, 0);
                            SimplifyStep step2 = SimplifyStep.create(step1.getResult(), evaluator);
                            candidate = new MoveTermStep(eq, step1, step2);
                        }
                        catch (StepException ex)
                        {
                            candidate = subStep;
                        }
                    }
                    // Sum of sines or cosines equal to 0
                    else if (rhs.toString().equals("0") && lhs.getKind() == Expression.Kind.SUM && SinCosIdentityRule.active && ((lhs.getChild(0).getKind() == lhs.getChild(1).getKind() && (lhs.getChild(0).getKind() == Expression.Kind.SINUS || lhs.getChild(0).getKind() == Expression.Kind.COSINUS)) || (lhs.childCount() == 3 && lhs.getChild(1).getKind() == lhs.getChild(2).getKind() && (lhs.getChild(0).getKind() == Expression.Kind.SINUS || lhs.getChild(0).getKind() == Expression.Kind.COSINUS))))
                    {
                        // The rule flag is cleared before simplifying, so this branch is skipped
                        // on later calls until the flag is set again; an inapplicable
                        // simplification falls back to subStep, e.g. for sin(x) + sin(3x) = 0.
                        SinCosIdentityRule.active = false;
                        SimplifyStep simplified = SimplifyStep.create(eq, evaluator);
                        candidate = simplified;
                        if (candidate == null || !simplified.isApplicable())
                            candidate = subStep;
                    }
                    else
                    {
                        candidate = subStep;
                    }
                }
                // A single trigonometric function equal to a right side that can still be simplified
                else if (!evaluator.isUnsolved(rhs))
                {
                    // The left side is carried down unchanged while only the right side is
                    // evaluated.
                    BaseStep step1 = new CarryDownStep(lhs);
                    BaseStep s2 = evaluator.evaluateChecked(rhs);
                    BaseStep[] steps = {step1, s2};
                    candidate = new SimplifyStep(eq, steps);
                }
                else if (rhs.getKind() == Expression.Kind.PLUSMINUS)
                    candidate = ReplaceEquationStep.create(eq);
                else if ((lhs.getKind() == Expression.Kind.SINUS || lhs.getKind() == Expression.Kind.COSINUS) && !rhs.containsKind(Expression.Kind.PLUSMINUS) && Math.abs(rhs.floatValue()) > 1)
                    candidate = new TrigRangeStep(eq);
                else
                    candidate = new TrigEquationSolver(eq);
                // A null candidate is returned as is and a non-null one only if it applies; an
                // inapplicable candidate yields null.
                if (candidate == null || candidate.isApplicable())
                    step = candidate;
                // restore state
                inProgress = false;
            }
        }
        return step;
    }

    /**
     * True for a two-term sum whose terms simplify to the same kind and both have a sine base or
     * both a cosine base, e.g. sin(x) + sin(3x).
     */
    private static boolean isSameTrigSum(Expression expr)
    {
        return expr.getKind() == Expression.Kind.SUM && expr.childCount() == 2 && (ExpressionMatcher.simplifyTerm(expr.getChild(0))).getKind() == ExpressionMatcher.simplifyTerm(expr.getChild(1)).getKind() && ((MathExpressions.matchesBase(expr.getChild(0), Expression.Kind.SINUS) && MathExpressions.matchesBase(expr.getChild(1), Expression.Kind.SINUS)) || (MathExpressions.matchesBase(expr.getChild(0), Expression.Kind.COSINUS) && MathExpressions.matchesBase(expr.getChild(1), Expression.Kind.COSINUS)));
    }

    /**
     * Checks for a leaf on the right and a two-term sum on the left with no CONSTANT-kind subterm,
     * one term simplifying to a sine and the other to a cosine with equivalent arguments, e.g.
     * cos(x) + sin(x) = 1.
     */
    public static boolean isSinCosPair(Expression eq1, Expression rhs)
    {
        return (rhs instanceof AbstractLeaf) && eq1.getKind() == Expression.Kind.SUM && eq1.childCount() == 2 && !eq1.containsKind(Expression.Kind.CONSTANT) && ((ExpressionMatcher.simplifyTerm(eq1.getChild(0)).getKind() == Expression.Kind.SINUS || ExpressionMatcher.simplifyTerm(eq1.getChild(1)).getKind() == Expression.Kind.SINUS) && (ExpressionMatcher.simplifyTerm(eq1.getChild(0)).getKind() == Expression.Kind.COSINUS || ExpressionMatcher.simplifyTerm(eq1.getChild(1)).getKind() == Expression.Kind.COSINUS) && (ExpressionMatcher.simplifyTerm(eq1.getChild(0)).getKind() != ExpressionMatcher.simplifyTerm(eq1.getChild(1)).getKind()) && ExpressionMatcher.isEquivalent(eq1.findSubterm(Expression.Kind.SINUS).getChild(0), eq1.findSubterm(Expression.Kind.COSINUS).getChild(0)));
    }

    @Override
    protected Expression computeResult()
    {
        // Both sides are deep-copied so the new equation shares no nodes with the input equation.
        Expression lhs = ((Equation) args[0]).getLeft().deepCopy();
        Expression rhs = ((Equation) args[0]).getRight().deepCopy();
        Equation result = null;
        // sine against cosine: square both sides
        if ((ExpressionMatcher.simplifyTerm(lhs).getKind() == Expression.Kind.SINUS && ExpressionMatcher.simplifyTerm(rhs).getKind() == Expression.Kind.COSINUS) || (ExpressionMatcher.simplifyTerm(lhs).getKind() == Expression.Kind.COSINUS && ExpressionMatcher.simplifyTerm(rhs).getKind() == Expression.Kind.SINUS) || (ExpressionMatcher.simplifyTerm(lhs).getKind() == Expression.Kind.SINUS && (rhs.getKind() == Expression.Kind.SUM && rhs.childCount() == 2 && rhs.getChild(0) instanceof AbstractLeaf && ExpressionMatcher.simplifyTerm(rhs.getChild(1)).getKind() == Expression.Kind.COSINUS || ExpressionMatcher.simplifyTerm(rhs).getKind() == Expression.Kind.COSINUS)))
        {
            // Taken for sin against cos either way round, or sin against a leaf plus cos, matching
            // the shapes solveEquation sends here; the arguments are not compared in this method.
            result = new Equation(new Power(lhs, 2), new Power(rhs, 2), Equation.ComparisonOperator.EQ);
            kind = 0;
        }
        // sin(x) = c => x = arcsin(c)
        else if (lhs.getKind() == Expression.Kind.SINUS)
        {
            // The sign is moved onto the inverse function's argument as lhs negative XOR rhs
            // negative, so -sin(x) = 1/2 gives x = arcsin(-1/2), while -sin(x) = -1/2 gives x =
            // arcsin(1/2).
            ArcSine arcSine = new ArcSine(rhs.deepCopy().setNegative(lhs.isNegative() ^ rhs.isNegative()));
            result = new Equation(lhs.getChild(0), arcSine, Equation.ComparisonOperator.EQ);
            kind = 1;
        }
        // cos(x) = c => x = arccos(c)
        else if (lhs.getKind() == Expression.Kind.COSINUS)
        {
            ArcCosine cosine1 = new ArcCosine(rhs.deepCopy().setNegative(lhs.isNegative() ^ rhs.isNegative()));
            result = new Equation(lhs.getChild(0), cosine1, Equation.ComparisonOperator.EQ);
            kind = 2;
        }
        // tan(x) = c => x = arctan(c)
        else if (lhs.getKind() == Expression.Kind.TANGENT)
        {
            ArcTangent arcTan = new ArcTangent(rhs.deepCopy().setNegative(lhs.isNegative() ^ rhs.isNegative()));
            result = new Equation(lhs.getChild(0), arcTan, Equation.ComparisonOperator.EQ);
            kind = 3;
        }
        // cot(x) = c => x = arccot(c)
        else if (lhs.getKind() == Expression.Kind.COTANGENT)
        {
            ArcCotangent arcCotan = new ArcCotangent(rhs.deepCopy().setNegative(lhs.isNegative() ^ rhs.isNegative()));
            result = new Equation(lhs.getChild(0), arcCotan, Equation.ComparisonOperator.EQ);
            kind = 4;
        }
        // Null when the left side is none of these shapes.
        return result;
    }

    @Override
    public BaseStep tryApply(SolveContext context)
    {
        Expression expr = context.getExpression();
        if (expr.getKind() == Expression.Kind.EQUATION)
        {
            // Only whole equations are handled; the context's solver serves as the evaluator.
            return solveEquation((Equation) expr, context.getSolver());
        }
        return null;
    }

    @Override
    public StatementText describe()
    {
        StatementText stmt = new StatementText();
        // Case 0 inserts the original equation between two translated phrases; cases 1 to 4 are
        // fixed formulas in which only the word "then" is translated.
        switch (kind)
        {
        case 0:
            stmt.appendTranslated("Raise both sides of", false, true);
            stmt.appendExpression(args[0]);
            stmt.appendTranslated("to_pow2", true, false);
            break;
        case 1:
            stmt.appendText("sin x = c  " + Translations.translateWithSpacing("then", true, true) + "  x = arcsin x");
            break;
        case 2:
            stmt.appendText("cos x = c  " + Translations.translateWithSpacing("then", true, true) + "  x = arccos x");
            break;
        case 3:
            stmt.appendText("tan x = c  " + Translations.translateWithSpacing("then", true, true) + "  x = arctan x");
            break;
        case 4:
            stmt.appendText("cot x = c  " + Translations.translateWithSpacing("then", true, true) + "  x = arccot x");
            break;
        default:
            stmt.appendTranslated("Simplify", false, false);
        }
        return stmt;
    }
}
