/*
 * Rewrites a positive even integer power of a trigonometric function using a Pythagorean,
 * half-angle or double-angle square identity. create accepts the power only when one of the static
 * flags makes the function eligible, or when the base is sin(x/2) or cos(x/2) squared.
 * computeResult then picks the identity through its own order of checks and stores the rewritten
 * expression and a display equation in fields. describe shows that equation, so it depends on
 * computeResult having run. The public static flags are shared by every instance, and with their
 * default values only the half-angle form is accepted.
 */
package app.rules.expand;

import app.solver.Evaluator;
import app.solver.SolveContext;
import app.base.StatementText;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.IntegerValue;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Sum;
import algebra.expr.Variable;
import math.trig.Cosecant;
import math.trig.Cosine;
import math.trig.Cotangent;
import math.trig.Secant;
import math.trig.Sine;
import math.trig.Tangent;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

/**
 * Use trigonometrical square identities to rewrite the expression.
 * sin²x = (1-cos2x)/2,
 * cos²x = (1+cos2x)/2,
 * tan²x = sec²x - 1
 * csc²x = 1+ctg²x, etc.
 */
public class TrigSquareIdentity extends ExpressionStep implements StepFactory {
    /**
     * Set to true to disable the rule.
     */
    public static boolean disabled = false;
    /**
     * When set, create accepts any even power of a sine; computeResult then uses 1 - cos² unless
     * the half-angle form applies.
     */
    public static boolean sinSquaredEnabled = false;
    /**
     * When set, create accepts any even power of a cosine, which computeResult turns into 1 - sin²
     * unless the half-angle form applies.
     */
    public static boolean cosSquaredEnabled = false;
    /**
     * The csc, sec, cot and tan flags admit a function when cleared. With secantEnabled false, for
     * example, sec⁴y becomes (1+tan²y)².
     */
    public static boolean cosecantEnabled = true;
    public static boolean cotangentEnabled = true;
    public static boolean secantEnabled = true;
    public static boolean tangentEnabled = true;
    /**
     * Clearing sinEnabled or cosEnabled admits that function only when its argument is a plain
     * variable. If the matching squared flag is also clear, the double-angle form is used.
     */
    public static boolean sinEnabled = true;
    public static boolean cosEnabled = true;
    /**
     * Filled by computeResult, which returns a deep copy of it.
     */
    private Expression result;
    /**
     * Display identity for describe, written with a placeholder variable rather than the real
     * argument.
     */
    private Equation equation;


    public TrigSquareIdentity() {
    }

    private TrigSquareIdentity(Power in) {
        super(new Expression[1]);
        args[0] = in;
    }

    /**
     * Builds (1 - cos(2x))/2 for the square of a sine.
     */
    public static Expression buildIdentity(Power p) {
        // Negates a deep copy of the cosine before it enters the sum. The argument is the base's
        // first child, so the base must be a one-argument function.
        return new Quotient(new Sum(
                new IntegerValue(1),
                new Cosine(
                        new Product(new IntegerValue(2), p.getBase().getChild(0)
                        )
                ).deepCopy().setNegative(true)),
                new IntegerValue(2)
        );
    }

    /**
     * Checks whether the base is a sine or cosine of a quotient and the exponent is two.
     *
     * @param base     The base of the power
     * @param exponent The exponent of the power
     * @return True if the half-angle identity can be used
     */
    protected static boolean isSquaredTrig(Expression base, Expression exponent) {
        // The numerator must be a variable and the denominator the integer two.
        return exponent.getKind() == Expression.Kind.INTEGER
                && exponent.intValue() == 2
                && (base.getKind() == Expression.Kind.COSINUS
                || base.getKind() == Expression.Kind.SINUS)
                && base.getChild(0).getKind() == Expression.Kind.QUOTIENT
                && (((Quotient) base.getChild(0)).getNumerator().getKind() == Expression.Kind.VARIABLE
                && ((Quotient) base.getChild(0)).getDenominator().getKind() == Expression.Kind.INTEGER
                && ((Quotient) base.getChild(0)).getDenominator().intValue() == 2);
    }

    /**
     * Builds (1 + cos(2x))/2 for the square of a cosine.
     */
    public static Expression buildAlternate(Power p) {
        // Same shape as buildIdentity with the cosine left positive; computeResult uses it only
        // for cosines.
        return new Quotient(
                new Sum(
                        new IntegerValue(1),
                        new Cosine(
                                new Product(
                                        new IntegerValue(2),
                                        p.getBase().getChild(0)
                                )
                        )
                ),
                new IntegerValue(2)
        );
    }

    /**
     * Tries to create a step for an even power of a trigonometric function
     *
     * @param b The power expression
     * @param solver The solver in use
     * @return The created step
     */
    public static TrigSquareIdentity create(Power b, Evaluator solver) {
        if (disabled) {
            return null;
        }

        // Only the base is unwrapped; the exponent loses a single layer of parentheses below.
        Expression base = b.getChild(0).unwrap().deepCopy();
        Expression exponent = b.getChild(1).deepCopy();

        if (exponent.getKind() == Expression.Kind.PARENTHESES) {
            exponent = exponent.getChild(0);
        }
        //only even exponents make sense
        if(exponent.getKind() != Expression.Kind.INTEGER
                || exponent.intValue() <= 0
                || exponent.floatValue() % 2 == 1){
            // Drops non-integers, zero, negatives and odd values: 3 gives 3 % 2 = 1 and is
            // rejected, while 4 gives 0 and passes.
            return null;
        }
        // The branches differ only in the flag that admits the base; each builds the same step,
        // and the identity is chosen later in computeResult.
        if((!cosecantEnabled && base.getKind() == Expression.Kind.COSECANT)
                || (!secantEnabled && base.getKind() == Expression.Kind.SECANT)) {
            return new TrigSquareIdentity(b);
        } else if((!cotangentEnabled && base.getKind() == Expression.Kind.COTANGENT)
                || (!tangentEnabled && base.getKind() == Expression.Kind.TANGENT)){
            return new TrigSquareIdentity(b);
        }else if((sinSquaredEnabled && base.getKind() == Expression.Kind.SINUS)
                || (cosSquaredEnabled && base.getKind() == Expression.Kind.COSINUS)){
            return new TrigSquareIdentity(b);
        }else if(((!sinEnabled && base.getKind() == Expression.Kind.SINUS)
                || (!cosEnabled && base.getKind() == Expression.Kind.COSINUS))
                && base.getChild(0).getKind() == Expression.Kind.VARIABLE){
            // The argument must be a plain variable here, so this branch does not admit sin(2y).
            return new TrigSquareIdentity(b);
        }else if(isSquaredTrig(base, exponent)){
            // With default flags only this path remains; isSquaredTrig also requires the exponent
            // to be exactly 2.
            return new TrigSquareIdentity(b);
        }
        return null;
    }

    @Override
    public Expression computeResult() {
        Power a = (Power) args[0].deepCopy();

        Expression base = a.getChild(0).unwrap();
        // create admits only positive even integers, so intValue gives the exponent exactly.
        int exponent = a.getChild(1).intValue();
        // Half-angle case first, with y as the quotient's numerator: sin(y/2)² negates the cosine
        // of y, giving (1 - cos y)/2, and cos(y/2)² gives (1 + cos y)/2.
        if(isSquaredTrig(base, a.getChild(1))){
            Cosine cosine = new Cosine(base.getChild(0).getChild(0));
            if (base.getKind() == Expression.Kind.SINUS) {
                cosine.setNegative(true);
            }
            result = new Quotient(new Sum(new IntegerValue(1), cosine.deepCopy()), new IntegerValue(2));

            // The shown equation uses a generic x instead of the real numerator, and its cosine
            // takes the same sign as the computed one.
            Expression shown = new Cosine(new Quotient(new Variable("x"), new IntegerValue(2)));
            Cosine shownCosine = new Cosine(new Variable("x"));
            if (base.getKind() == Expression.Kind.SINUS) {
                shown = new Sine(new Quotient(new Variable("x"), new IntegerValue(2)));
                shownCosine.setNegative(true);
            }
            equation = new Equation(new Power(shown,
                    new IntegerValue(2)),
                    new Quotient(new Sum(new IntegerValue(1), shownCosine),
                            new IntegerValue(2)), Equation.ComparisonOperator.EQ);
        }
        else if(!sinSquaredEnabled && !sinEnabled && base.getKind() == Expression.Kind.SINUS) {
            // Reached for sines only when both sine flags are clear; create then required a
            // variable argument, so sin²y becomes (1 - cos 2y)/2.
            result = buildIdentity(a);

            Power p = new Power(new Sine(new Variable("\u0398")), 2);
            equation = new Equation(p, buildIdentity(p), Equation.ComparisonOperator.EQ);
        }
        else if (!cosSquaredEnabled && !cosEnabled && base.getKind() == Expression.Kind.COSINUS) {
            result = buildAlternate(a);

            Power p = new Power(new Cosine(new Variable("\u0398")), 2);
            equation = new Equation(p, buildAlternate(p), Equation.ComparisonOperator.EQ);
        } else if (base.getKind() == Expression.Kind.COSECANT) {
            // The csc, sec, tan and cot cases apply 1+cot², 1+tan², sec²-1 and csc²-1 to the same
            // argument.
            result = new Sum(
                    new IntegerValue(1), new Power(
                    new Cotangent(base.getChild(0)),
                    2));

            equation = new Equation(new Power(new Cosecant(new Variable("\u0398")), 2),
                    new Sum(new IntegerValue(1), new Power(new Cotangent(new Variable("\u0398")), 2)),
                    Equation.ComparisonOperator.EQ);
        } else if (base.getKind() == Expression.Kind.SECANT) {
            result = new Sum(
                    new IntegerValue(1), new Power(
                    new Tangent(base.getChild(0)),
                    2));

            equation = new Equation(new Power(new Secant(new Variable("\u0398")),
                    2),
                    new Sum(new IntegerValue(1),
                            new Power(new Tangent(new Variable("\u0398")), 2)),
                    Equation.ComparisonOperator.EQ);

        } else if (base.getKind() == Expression.Kind.TANGENT) {
            result = new Sum(new Power(
                    new Secant(base.getChild(0)),
                    2), new IntegerValue(-1));

            equation = new Equation(new Power(new Tangent(new Variable("\u0398")), 2),
                    new Sum(new Power(new Secant(new Variable("\u0398")), 2), new IntegerValue(-1)),
                    Equation.ComparisonOperator.EQ);

        } else if (base.getKind() == Expression.Kind.COTANGENT) {
            result = new Sum(
                    new Power(new Cosecant(base.getChild(0)), 2),
                    new IntegerValue(-1));

            equation = new Equation(new Power(new Cotangent(new Variable("\u0398")), 2),
                    new Sum(new Power(new Cosecant(new Variable("\u0398")), 2), new IntegerValue(-1)),
                    Equation.ComparisonOperator.EQ);

        } else if (base.getKind() == Expression.Kind.SINUS) {

            // A sine reaches here when sinSquaredEnabled admitted it, and it becomes 1 - cos².
            result = new Sum(new IntegerValue(1),
                    new Power(new Cosine(base.getChild(0)), 2).setNegative(true));

            equation = new Equation(new Power(new Sine(new Variable("\u0398")), 2),
                    new Sum(new IntegerValue(1),
                            new Power(new Cosine(new Variable("\u0398")), 2).setNegative(true)),
                    Equation.ComparisonOperator.EQ);
        } else {
            // Only cosines remain at this point among the bases create admits, giving 1 - sin².
            result = new Sum(
                    new IntegerValue(1),
                    new Power(new Sine(base.getChild(0)), 2).setNegative(true));

            equation = new Equation(new Power(new Cosine(new Variable("\u0398")),
                    2),
                    new Sum(new IntegerValue(1),
                            new Power(new Sine(new Variable("\u0398")),
                                    2).setNegative(true)), Equation.ComparisonOperator.EQ);

        }
        // higher even powers become a power of the rewritten square
        if (exponent > 2) {
            // Integer division halves the exponent because base^n = (base²)^(n/2), so tan⁶y
            // becomes (sec²y - 1)^3.
            result = new Power(result, exponent / 2);
        }
        // XOR joins the power's outer sign with any sign the result already has: a negated power
        // with a positive result turns negative, and two negatives cancel.
        result.setNegative(a.isNegative() ^ result.isNegative());

        return result.deepCopy();
    }

    public TrigSquareIdentity createFrom(SolveContext context) {
        Expression expression = context.getExpression();
        if (expression.getKind() != Expression.Kind.RAISEDEXPRESSION) {
            return null;
        }
        return create((Power) expression, context.getSolver());
    }

    @Override
    public BaseStep tryApply(SolveContext context) {
        return createFrom(context);
    }

    @Override
    public StatementText describe() {
        StatementText text = new StatementText();
        text.appendTranslated("Use", false, true);
        // describe shows the identity chosen by the most recent computeResult call.
        text.appendExpression(equation);

        return text;
    }
}
