/*
 * Rewrites an equality whose two sides are a power and a quotient, in either order, so that each
 * side is a single power. create compares the sides and runs extractPower on each. It accepts the
 * equation only when the extracted bases match, the exponents match, or one base is the swapped
 * fraction of the other. computeResult repeats extractPower on a copy of the stored equation and
 * unwraps each base. tryApply reaches create through createFromInput, which takes the current
 * expression from the SolveContext.
 */
package algebra.steps;

import algebra.solver.ExpressionMatcher;
import app.base.StatementText;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.IntegerValue;
import algebra.expr.Power;
import algebra.expr.Quotient;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;
import app.logarithm.LogPowerRule;

/**
 * Rewrites both sides of an equation as powers, collecting a quotient of
 * powers into a single fraction raised to a power.
 * <p>
 * 
 * <pre>
 *      a^n/b^n = (a/b)^n
 * </pre>
 * 
 */
public class CollectFractionPowersStep extends ExpressionStep
        implements StepFactory
{

    /**
     * Creates an instance with no source equation; tryApply on it returns separate steps built
     * around a source.
     */
    public CollectFractionPowersStep()
    {

    }

    /**
     * Only create calls this, after extractPower has returned a power for both sides;
     * computeResult depends on that, since it uses the extracted powers without null checks.
     */
    private CollectFractionPowersStep(Expression source)
    {
        super(source);
    }

    /**
     * Extracts a single power from the given expression, recombining quotients
     * if possible.
     * 
     * @param expr the expression to latch onto
     * @return a Power object representing this expression, or null if
     * {@code expr} cannot be rewritten as one.
     */
    private static Power extractPower(Expression expr)
    {
        // Stays null for any kind other than a power or a quotient, and for quotients that none of
        // the rules below cover.
        Power result = null;
        if (expr.getKind() == Expression.Kind.RAISEDEXPRESSION)
        {
            // A power comes back as a deep copy, so changes made later with setChild never reach
            // the caller's expression.
            result = (Power) expr.deepCopy();
        }
        else if (expr.getKind() == Expression.Kind.QUOTIENT)
        {

            // Each side of the quotient must collapse to one power; if either side fails, the
            // quotient cannot be written as a ratio of powers and null is returned.
            Power left = LogPowerRule.collapsePowers(expr.getChild(0));
            Power right = LogPowerRule.collapsePowers(expr.getChild(1));

            if (left == null || right == null)
            {
                return result;
            }
            else if (ExpressionMatcher.isEquivalent(left.getExponent(),
                    right.getExponent()))
            {
                // Equal exponents: a^n/b^n becomes (a/b)^n, keeping the numerator's exponent.
                result = new Power(new Quotient(left.getBase(), right.getBase()),
                        left.getExponent());
            }
            else if (left.getExponent().getKind() == Expression.Kind.INTEGER
                    && right.getExponent().getKind() == Expression.Kind.INTEGER)
            {
                int leftExp = left.getExponent().intValue();
                int rightExp = right.getExponent().intValue();
                // The guard against zero keeps the modulo from dividing by zero. Example: x^2/y^4
                // gives 2 and 4, and 4 % 2 == 0, so the denominator becomes y^(4/2) and the result
                // is (x/y^2)^2.
                if (leftExp != 0 && leftExp < rightExp && rightExp % leftExp == 0)
                {
                    Expression base = new Power(right.getBase(), rightExp / leftExp);
                    // A purely numeric base such as 3^2 is replaced by its integer value 9, so the
                    // fraction holds a plain number.
                    base = base.isNumber()
                            ? new IntegerValue(base.intValue())
                            : base;
                    result = new Power(new Quotient(left.getBase(), base),
                            new IntegerValue(leftExp));

                }
                else if (rightExp != 0 && rightExp < leftExp && leftExp % rightExp == 0)
                {
                    // Mirror case, where the numerator exponent is the multiple: a^6/b^3 becomes
                    // (a^2/b)^3.
                    Expression base = new Power(left.getBase(), leftExp / rightExp);
                    base = base.isNumber()
                            ? new IntegerValue(base.intValue())
                            : base;
                    result = new Power(new Quotient(base, right.getBase()),
                            new IntegerValue(rightExp));
                }
            }
        }
        return result;
    }

    /**
     * Returns null unless every check below passes; a non-null result always wraps the original,
     * uncopied equation.
     */
    public static CollectFractionPowersStep create(Equation source)
    {
        CollectFractionPowersStep result = null;
        // Only equality is handled; any inequality gives null.
        if (source.getOp() != Equation.ComparisonOperator.EQ)
        {
            return result;
        }
        Expression left = source.getLeft().deepCopy();
        Expression right = source.getRight().deepCopy();

        // initial safety checks
        if (right.getKind() != left.getKind()
                && right.isNegative() == left.isNegative()
                && (left.getKind() == Expression.Kind.RAISEDEXPRESSION
                        || left.getKind() == Expression.Kind.QUOTIENT)
                && (right.getKind() == Expression.Kind.RAISEDEXPRESSION
                        || right.getKind() == Expression.Kind.QUOTIENT))
        {

            // Reached only when one side is a power and the other a quotient, and both sides have
            // the same sign.
            Power leftPow = extractPower(left);
            Power rightPow = extractPower(right);
            if (leftPow == null || rightPow == null)
            {
                return null;
            }
            else if (ExpressionMatcher.isEquivalent(
                    leftPow.getBase().unwrap(),
                    rightPow.getBase().unwrap())
                    || ExpressionMatcher.isEquivalent(leftPow.getExponent(),
                            rightPow.getExponent()))
            {
                // trivial cases, return correct application of power rule if
                // succesful.
                result = new CollectFractionPowersStep(source);
            }
            else if (leftPow.getBase().unwrap().getKind() == Expression.Kind.QUOTIENT
                    && rightPow.getBase().unwrap().getKind() == Expression.Kind.QUOTIENT)
            {
                // compare the reciprocal of the left base with the right
                // base
                Quotient flop = (Quotient) leftPow.getBase().unwrap()
                        .deepCopy();
                // Swapping the numerator and denominator of the left base lets a/b on the left
                // match b/a on the right.
                flop = new Quotient(flop.getDenominator(), flop.getNumerator());
                if (ExpressionMatcher.isEquivalent(flop,
                        rightPow.getBase().unwrap()))
                {
                    result = new CollectFractionPowersStep(source);
                }
            }
        }
        // Null when the initial checks fail or no relation between the bases or exponents is
        // found.
        return result;
    }

    @Override
    public Expression computeResult()
    {
        // The step works on a copy, so the stored source is never changed by setChild.
        Equation result = (Equation) args[0].deepCopy();
        Expression left = result.getLeft();
        Expression right = result.getRight();
        Power leftPow = extractPower(left);
        Power rightPow = extractPower(right);

        // The bases are replaced by their unwrapped form, which is the same form create compared.
        leftPow.setChild(0, leftPow.getBase().unwrap());
        rightPow.setChild(0, rightPow.getBase().unwrap());
        
        // The original operator is kept; create allows only EQ.
        return new Equation(leftPow, rightPow, result.getOp());
    }

    public CollectFractionPowersStep createFromInput(SolveContext input)
    {
        Expression source = input.getExpression();
        if (source.getKind() != Expression.Kind.EQUATION)
        {
            return null;
        }
        return create((Equation) source);
    }

    @Override
    public BaseStep tryApply(SolveContext input)
    {
        return createFromInput(input);
    }

    @Override
    public StatementText describe()
    {
        StatementText text = new StatementText();
        text.appendTranslated("Collect", false, true);
        text.appendText(" (a^n)/(b^n) = (a/b)^n ");
        return text;
    }
}
