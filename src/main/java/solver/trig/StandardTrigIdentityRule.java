/*
 * Rewrites a single trigonometric or hyperbolic term into an equivalent form using a standard
 * identity, as one solver step. fromExpression decides whether a term qualifies and wraps it in a
 * new rule. That decision is steered by public static flags that every instance and caller shares.
 * computeResult then builds the rewritten expression and, as a side effect, stores the generic
 * identity in solutionEquation. describe reads that equation, so it shows the identity only after
 * computeResult has run. tryApply and fromStep take the term from a SolveContext and forward only
 * TrigFunction terms to fromExpression.
 */
package solver.trig;

import algebra.solver.ExpressionMatcher;
import algebra.solver.MathExpressions;
import app.solver.SolveContext;
import app.base.StatementText;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.IntegerValue;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Root;
import algebra.expr.Sum;
import algebra.expr.Variable;
import math.trig.Cosecant;
import math.trig.Cosine;
import math.trig.Cotangent;
import math.trig.Secant;
import math.trig.Sine;
import math.trig.Tangent;
import math.trig.TrigFunction;
import math.trig.ArcCotangent;
import math.trig.ArcTangent;
import hyperbolic.HyperbolicCosecant;
import hyperbolic.HyperbolicCosine;
import hyperbolic.HyperbolicCotangent;
import hyperbolic.HyperbolicSecant;
import hyperbolic.HyperbolicSine;
import hyperbolic.HyperbolicTangent;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

/**
 * Serves as both the step factory (through the no-argument instance) and the step itself (through
 * the private one-argument instance that holds the matched term in args[0]).
 */
public class StandardTrigIdentityRule extends ExpressionStep implements StepFactory {
    /**
     * When true, fromExpression rejects trig terms whose subtree contains no variable, such as
     * sin(6).
     */
    public static boolean restrictedMode = false;
    /**
     * When true, secant and cosecant terms whose argument contains a variable are rejected instead
     * of accepted.
     */
    public static boolean noReturnOnNoSin = false;
    /**
     * When true, a cotangent term is rejected, and so is a tangent term that reaches the generic
     * sin/cos rewrite.
     */
    public static boolean noReturnOnTangent = false;
    /**
     * Static and shared: while either is false, fromExpression also accepts 1/cos or 1/sin
     * quotients. Accepting a secant or cosecant with a variable argument sets both back to true.
     */
    public static boolean sinusHandled = true;
    public static boolean cosinusHandled = true;
    /**
     * With the default true, sine and cosine with an even constant factor (sin(2x), cos(4x)) are
     * not accepted. Setting one false lets that function's double-angle form through, and for
     * tangent it also selects the 2tan/(1-tan²) rewrite in computeResult.
     */
    public static boolean sinusEvenPowerAllowed = true;
    public static boolean cosinusEvenPowerAllowed = true;
    public static boolean tangentEvenPowerAllowed = true;
    /**
     * With the default true, half-angle arguments over the integer 2 are not accepted for sine and
     * cosine. Setting one false makes fromExpression accept that function's x/2 form.
     */
    public static boolean sinusQuotientAllowed = true;
    public static boolean cosinusQuotientAllowed = true;
    public static boolean tangentQuotientAllowed = true;
    /**
     * Generic identity shown by describe; written only by computeResult, so it stays null on a
     * freshly built rule.
     */
    private Equation solutionEquation;
    /**
     * Always empty, so describe falls back to the translated identity label.
     */
    private final String name = "";

    /**
     * Factory instance with no term; args is not set, so only tryApply and fromStep are meaningful
     * on it.
     */
    public StandardTrigIdentityRule() {
    }

    /**
     * Step instance; args[0] holds the whole matched term (function or quotient), not just its
     * argument.
     */
    private StandardTrigIdentityRule(Expression trigFunction) {
        super(new Expression[1]);
        args[0] = trigFunction;
    }

    /**
     * Returns a step for a qualifying term or null. Every case that ends in break reaches the
     * shared return below, so break means accept and only an explicit return null rejects.
     */
    public static StandardTrigIdentityRule fromExpression(Expression expression) {
        if (expression instanceof TrigFunction) {
            // Copied so that inspecting the argument cannot alter the caller's tree.
            final Expression arg = expression.getChild(0).deepCopy();
            // The variable check looks at the whole term, so sin(3x) passes while sin(3) is
            // rejected in restricted mode.
            if (restrictedMode && !expression.containsKind(Kind.VARIABLE)) {
                return null;
            }
            final Variable variable = (Variable) expression.findSubterm(Kind.VARIABLE);
            switch (expression.getKind()) {
                case SINUS:
                    // The outer test fails, and the term is accepted by breaking, only when the
                    // flag is false and arg is a product whose constant factor is positive and
                    // even. For example, sin(4x) has factor 4, 4 % 2 == 0 and 4 > 0, so it is
                    // accepted as a double-angle case.
                    if (sinusEvenPowerAllowed || arg.getKind() != Kind.PRODUCT || MathExpressions.constantFactor(arg).intValue() % 2 != 0 ||
                            MathExpressions.constantFactor(arg).intValue() <= 0) {
                        if (sinusQuotientAllowed || arg.getKind() != Kind.QUOTIENT || arg.getChild(1).getKind() != Kind.INTEGER ||
                                arg.getChild(1).intValue() != 2) {
                            // With the default flags this is the only way a sine is accepted. The
                            // product's first child must print exactly as "3", so sin(3x)
                            // qualifies, while sin(x) and sin(2x) return null.
                            if (arg.getKind() == Kind.PRODUCT && arg.childCount() == 2 && arg.getChild(0).toString().equals("3")) {
                                return new StandardTrigIdentityRule(expression);
                            } else
                                return null;
                        } else
                            break;
                    } else
                        break;
                // Mirrors the sine gating with the cosine flags. With defaults, only cos(3x) is
                // accepted.
                case COSINUS:
                    if (cosinusEvenPowerAllowed || arg.getKind() != Kind.PRODUCT || MathExpressions.constantFactor(arg).intValue() % 2 != 0 ||
                            MathExpressions.constantFactor(arg).intValue() <= 0) {
                        if (cosinusQuotientAllowed || arg.getKind() != Kind.QUOTIENT || arg.getChild(1).getKind() != Kind.INTEGER ||
                                arg.getChild(1).intValue() != 2) {
                            if (arg.getKind() == Kind.PRODUCT && arg.childCount() == 2 && arg.getChild(0).toString().equals("3")) {
                                return new StandardTrigIdentityRule(expression);
                            } else
                                return null;
                        } else
                            break;
                    } else
                        break;
                // Same gating as sine, but the plain case does not require a factor of 3. Any
                // tangent is accepted unless noReturnOnTangent is set.
                case TANGENT:
                    if (tangentEvenPowerAllowed || arg.getKind() != Kind.PRODUCT || MathExpressions.constantFactor(arg).intValue() % 2 != 0 ||
                            MathExpressions.constantFactor(arg).intValue() <= 0) {
                        if (tangentQuotientAllowed || arg.getKind() != Kind.QUOTIENT || arg.getChild(1).getKind() != Kind.INTEGER ||
                                arg.getChild(1).intValue() != 2) {
                            // With no return here, control falls into the COTANGENT case, which
                            // repeats the same flag check and then breaks to accept.
                            if (noReturnOnTangent) {
                                return null;
                            }
                        } else
                            break;
                    } else
                        break;
                case COTANGENT:
                    if (noReturnOnTangent) {
                        return null;
                    }
                    break;
                case SECANT:
                case COSECANT:
                    // Constant argument: the term is rejected only if it can be evaluated and
                    // yields NaN. For example, sec of a value where cos is zero may give NaN,
                    // while an unevaluable constant is still accepted.
                    if (!arg.containsKind(Kind.VARIABLE)) {
                        if (expression.isEvaluable()) {
                            if (Float.isNaN(expression.floatValue())) {
                                return null;
                            }
                        }
                        break;
                    }
                    if (noReturnOnNoSin) {
                        return null;
                    }
                    // Shared static state: after this, the 1/cos and 1/sin quotient branch stays
                    // disabled for all later callers until something resets these flags.
                    sinusHandled = true;
                    cosinusHandled = true;
                    break;
                case SINUSH:
                case COSINUSH:
                    // Hyperbolic sine and cosine need a product with a positive even constant
                    // factor. For example, sinh(2x) passes; sinh(x), sinh(3x) and sinh(-2x) return
                    // null. A passing term falls through the following labels to break.
                    if (arg.getKind() != Kind.PRODUCT || MathExpressions.constantFactor(arg).intValue() % 2 != 0 ||
                            MathExpressions.constantFactor(arg).intValue() <= 0) {
                        return null;
                    }
                case TANGENTH:
                case COTANGENTH:
                case SECANTH:
                case COSECANTH:
                    break;

                default:
                    return null;
            }
            // Reached after any break above, wrapping the original expression, not the copied
            // argument.
            return new StandardTrigIdentityRule(expression);

        }
        // 1/cos or 1/sin, possibly raised to an integer power
        if (expression.getKind() == Kind.QUOTIENT && !(cosinusHandled && sinusHandled)) {
            // Accepts only 1 over cos or sin, or over an integer power of one, for a function
            // whose handled flag is false. Cosine is tested first.
            final Expression numer = ((Quotient) expression).getNumerator();
            final Expression denom = ((Quotient) expression).getDenominator();
            if (!cosinusHandled && matchesTrigTerm(numer, denom, Kind.COSINUS)) {
                return new StandardTrigIdentityRule(expression);
            } else if (!sinusHandled && matchesTrigTerm(numer, denom, Kind.SINUS)) {
                return new StandardTrigIdentityRule(expression);
            } else
                return null;
        }
        return null;
    }

    /**
     * True when numer is the integer 1 and denom is either the given function or a power whose
     * unwrapped base is that function and whose unwrapped exponent is an integer. For example,
     * 1/cos(x)^2 matches COSINUS.
     */
    public static boolean matchesTrigTerm(final Expression numer, final Expression denom, final Kind trigFn) {
        return numer.getKind() == Kind.INTEGER && numer.intValue() == 1 && (denom.getKind() == trigFn ||
                (denom.getKind() == Kind.RAISEDEXPRESSION &&
                        ((Power) denom).getBase().unwrap().getKind() == trigFn &&
                        ((Power) denom).getExponent().unwrap().getKind() == Kind.INTEGER));
    }

    @Override
    public Expression computeResult() {
        Expression result = null;
        // Working copy of the function argument. For a QUOTIENT term this is the numerator, which
        // that case does not use.
        final Expression arg = args[0].getChild(0).deepCopy();
        switch (args[0].getKind()) {
            case SINUS:
                // Triple-angle form. For sin(3x) this gives 3·sin(t) - 4·sin(t)³, where t is
                // simplifyTerm applied to 3x. The second summand is marked negative rather than
                // subtracted.
                if (arg.getKind() == Kind.PRODUCT && arg.childCount() == 2 && arg.getChild(0).toString().equals("3")) {
                    result = new Sum(new Product(new IntegerValue(3), new Sine(ExpressionMatcher.simplifyTerm(arg))),
                            new Product(new IntegerValue(4), new Power(new Sine(ExpressionMatcher.simplifyTerm(arg)), new IntegerValue(3)))
                            .deepCopy().setNegative(true));
                    solutionEquation = new Equation(new Sine(new Variable("3x")), new Sum(new Product(new IntegerValue(3), new Sine(new Variable("x"))),
                            new Product(new IntegerValue(4), new Power(new Sine(new Variable("x")), new IntegerValue(3))).deepCopy().setNegative(true)),
                            Equation.ComparisonOperator.EQ);
                    break;
                } else if (arg.getKind() == Kind.QUOTIENT && arg.getChild(1).getKind() == Kind.INTEGER &&
                        arg.getChild(1).intValue() == 2) {
                    // Half-angle form: for sin(θ/2) the numerator θ becomes the inner term of
                    // sqrt((1 - cos θ)/2). Only the square root itself is built, with no ± sign.
                    final Expression inner = arg.getChild(0).deepCopy();
                    result = new Root(new Quotient(new Sum(new IntegerValue(1), new Cosine(inner).setNegative(true)),
                            new IntegerValue(2)), 2);
                    solutionEquation = new Equation(new Sine(new Variable("\u0398/2")), new Root(new Quotient(new Sum(new IntegerValue(1),
                            new Cosine(new Variable("\u0398")).setNegative(true)), new IntegerValue(2)), 2), Equation.ComparisonOperator.EQ);
                    break;
                }
                // Double-angle path, reached from fromExpression's even-factor branch. The
                // constant factor k is read first and the argument is rebuilt as (k/2)·term with
                // integer division. For sin(6x), k = 6 gives the argument 3·term, so the result is
                // 2·sin(3·term)·cos(3·term). For k = 2 the term is used alone.
                IntegerValue expn = new IntegerValue(MathExpressions.constantFactor(arg).intValue());
                Expression argument = ExpressionMatcher.simplifyTerm(arg);
                if (expn.intValue() != 2) {
                    argument = new Product(new IntegerValue(expn.intValue() / 2), argument);
                }
                result = new Product(new IntegerValue(2), new Sine(argument), new Cosine(argument));
                // Display-only equation built from placeholder variables, independent of the
                // actual argument.
                solutionEquation = new Equation(new Sine(new Variable("2*\u0398")), new Product(new IntegerValue(2),
                        new Sine(new Variable("\u0398")), new Cosine(new Variable("\u0398"))), Equation.ComparisonOperator.EQ);
                break;
            case COSINUS:
                if (arg.getKind() == Kind.PRODUCT && arg.childCount() == 2 && arg.getChild(0).toString().equals("3")) {
                    result = new Sum(new Product(new IntegerValue(4), new Power(new Cosine(ExpressionMatcher.simplifyTerm(arg)),
                            new IntegerValue(3))).deepCopy(), new Product(new IntegerValue(3),
                            new Cosine(ExpressionMatcher.simplifyTerm(arg))).deepCopy().setNegative(true));
                    solutionEquation = new Equation(new Cosine(new Variable("3x")), new Sum(new Product(new IntegerValue(4),
                            new Power(new Cosine(new Variable("x")), new IntegerValue(3))).deepCopy(),
                            new Product(new IntegerValue(3), new Cosine(new Variable("x"))).deepCopy().setNegative(true)), Equation.ComparisonOperator.EQ);
                    break;
                } else if (arg.getKind() == Kind.QUOTIENT && arg.getChild(1).getKind() == Kind.INTEGER &&
                        arg.getChild(1).intValue() == 2) {
                    final Expression inner = arg.getChild(0).deepCopy();
                    // cos(θ/2) becomes sqrt((1 + cos θ)/2), again with only the square root.
                    result = new Root(new Quotient(new Sum(new IntegerValue(1), new Cosine(inner)), new IntegerValue(2)), 2);
                    solutionEquation = new Equation(new Cosine(new Variable("\u0398/2")), new Root(new Quotient(new Sum(new IntegerValue(1),
                            new Cosine(new Variable("\u0398"))), new IntegerValue(2)), 2), Equation.ComparisonOperator.EQ);
                    break;
                }
                // Same half-factor rebuilding as the sine path, feeding the 2cos² - 1 form below.
                expn = new IntegerValue(MathExpressions.constantFactor(arg).intValue());
                argument = ExpressionMatcher.simplifyTerm(arg);
                if (expn.intValue() != 2) {
                    argument = new Product(new IntegerValue(expn.intValue() / 2), argument);
                }
                result = new Sum(new Product(new IntegerValue(2), new Power(new Cosine(argument), 2)), new IntegerValue(-1).applyNegative(true));
                solutionEquation = new Equation(new Cosine(new Variable("2*\u0398")), new Sum(new Product(new IntegerValue(2),
                        new Power(new Cosine(new Variable("\u0398")), 2)), new IntegerValue(-1)), Equation.ComparisonOperator.EQ);
                break;
            case TANGENT:
                if (arg.getKind() == Kind.QUOTIENT && arg.getChild(1).getKind() == Kind.INTEGER && arg.getChild(1).intValue() == 2) {
                    final Expression inner = arg.getChild(0).deepCopy();
                    result = new Quotient(new Sine(inner), new Sum(new IntegerValue(1), new Cosine(inner)));
                    solutionEquation = new Equation(new Tangent(new Variable("\u0398/2")), new Quotient(new Sine(new Variable("\u0398")),
                            new Sum(new IntegerValue(1), new Cosine(new Variable("\u0398")))), Equation.ComparisonOperator.EQ);
                    break;
                } else if (!tangentEvenPowerAllowed && arg.getKind() == Kind.PRODUCT && MathExpressions.constantFactor(arg).intValue() % 2 == 0) {
                    expn = new IntegerValue(MathExpressions.constantFactor(arg).intValue());
                    argument = ExpressionMatcher.simplifyTerm(arg);
                    if (expn.intValue() != 2) {
                        argument = new Product(new IntegerValue(expn.intValue() / 2), argument);
                    }
                    result = new Quotient(new Product(new IntegerValue(2), new Tangent(argument)), new Sum(new IntegerValue(1),
                            new Power(new Tangent(argument), 2).deepCopy().negate()));
                    solutionEquation = new Equation(new Tangent(new Variable("2*\u0398")), new Quotient(new Product(new IntegerValue(2),
                            new Tangent(new Variable("\u0398"))), new Sum(new IntegerValue(1),
                            new Power(new Tangent(new Variable("\u0398")), 2).deepCopy().negate())), Equation.ComparisonOperator.EQ);
                    break;
                }
                // Default tangent rewrite, reached for any tangent argument that matched neither
                // branch above: tan(a) becomes sin(a)/cos(a).
                result = new Quotient(new Sine(arg), new Cosine(arg));
                solutionEquation = new Equation(new Tangent(new Variable("\u0398")), new Quotient(new Sine(new Variable("\u0398")),
                        new Cosine(new Variable("\u0398"))), Equation.ComparisonOperator.EQ);
                break;
            case COTANGENT:
                if (arg.getKind() == Kind.QUOTIENT && arg.getChild(1).getKind() == Kind.INTEGER &&
                        arg.getChild(1).intValue() == 2) {
                    // The whole argument, including the division by 2, stays inside the tangent:
                    // cot(θ/2) becomes 1/tan(θ/2).
                    result = new Quotient(new IntegerValue(1), new Tangent(arg));
                    solutionEquation = new Equation(new Cotangent(new Quotient(new Variable("\u0398"), new IntegerValue(2))),
                            new Quotient(new IntegerValue(1), new Tangent(new Quotient(new Variable("\u0398"), new IntegerValue(2)))),
                            Equation.ComparisonOperator.EQ);
                    break;
                }
                // Default cotangent rewrite: cot(a) becomes cos(a)/sin(a).
                result = new Quotient(new Cosine(arg), new Sine(arg));
                solutionEquation = new Equation(new Cotangent(new Variable("\u0398")), new Quotient(new Cosine(new Variable("\u0398")),
                        new Sine(new Variable("\u0398"))), Equation.ComparisonOperator.EQ);
                break;
            case SECANT:
                // Reciprocal definitions: sec(a) becomes 1/cos(a), and csc(a) below becomes
                // 1/sin(a).
                result = new Quotient(new IntegerValue(1), new Cosine(arg));
                solutionEquation = new Equation(new Secant(new Variable("\u0398")), new Quotient(new IntegerValue(1),
                        new Cosine(new Variable("\u0398"))), Equation.ComparisonOperator.EQ);
                break;
            case COSECANT:
                result = new Quotient(new IntegerValue(1), new Sine(arg));
                solutionEquation = new Equation(new Cosecant(new Variable("\u0398")), new Quotient(new IntegerValue(1),
                        new Sine(new Variable("\u0398"))), Equation.ComparisonOperator.EQ);
                break;
            case SINUSH:
                // Uses the same constant-factor halving as the circular double angle.
                // fromExpression admits only positive even factors here, so k/2 is exact.
                expn = new IntegerValue(MathExpressions.constantFactor(arg).intValue());
                argument = ExpressionMatcher.simplifyTerm(arg);
                if (expn.intValue() != 2) {
                    argument = new Product(new IntegerValue(expn.intValue() / 2), argument);
                }
                result = new Product(new IntegerValue(2), new HyperbolicSine(argument), new HyperbolicCosine(argument));
                solutionEquation = new Equation(new HyperbolicSine(new Variable("2*\u0398")), new Product(new IntegerValue(2),
                        new HyperbolicSine(new Variable("\u0398")), new HyperbolicCosine(new Variable("\u0398"))), Equation.ComparisonOperator.EQ);
                break;
            case COSINUSH:
                expn = new IntegerValue(MathExpressions.constantFactor(arg).intValue());
                argument = ExpressionMatcher.simplifyTerm(arg);
                if (expn.intValue() != 2) {
                    argument = new Product(new IntegerValue(expn.intValue() / 2), argument);
                }
                // Builds sinh² + cosh² of the halved argument. For cosh(2x), k = 2 leaves the term
                // alone.
                result = new Sum(new Power(new HyperbolicSine(argument), 2), new Power(new HyperbolicCosine(argument), 2));
                solutionEquation = new Equation(new HyperbolicCosine(new Variable("2*\u0398")), new Sum(new Power(new HyperbolicSine(new Variable("\u0398")), 2),
                        new Power(new HyperbolicCosine(new Variable("\u0398")), 2)), Equation.ComparisonOperator.EQ);
                break;
            case TANGENTH:
                // Hyperbolic quotient and reciprocal forms are built directly from the unmodified
                // argument.
                result = new Quotient(new HyperbolicSine(arg), new HyperbolicCosine(arg));
                solutionEquation = new Equation(new HyperbolicTangent(new Variable("\u0398")), new Quotient(new HyperbolicSine(new Variable("\u0398")),
                        new HyperbolicCosine(new Variable("\u0398"))), Equation.ComparisonOperator.EQ);
                break;
            case COTANGENTH:
                result = new Quotient(new HyperbolicCosine(arg), new HyperbolicSine(arg));
                solutionEquation = new Equation(new HyperbolicCotangent(new Variable("\u0398")), new Quotient(new HyperbolicCosine(new Variable("\u0398")),
                        new HyperbolicSine(new Variable("\u0398"))), Equation.ComparisonOperator.EQ);
                break;
            case SECANTH:
                result = new Quotient(new IntegerValue(1), new HyperbolicCosine(arg));
                solutionEquation = new Equation(new HyperbolicSecant(new Variable("\u0398")), new Quotient(new IntegerValue(1),
                        new HyperbolicCosine(new Variable("\u0398"))), Equation.ComparisonOperator.EQ);
                break;
            case COSECANTH:
                result = new Quotient(new IntegerValue(1), new HyperbolicSine(arg));
                solutionEquation = new Equation(new HyperbolicCosecant(new Variable("\u0398")), new Quotient(new IntegerValue(1),
                        new HyperbolicSine(new Variable("\u0398"))), Equation.ComparisonOperator.EQ);
                break;
            case ARCCOT:
                // Builds arctan(1/a) from arccot(a).
                result = new ArcTangent(new Quotient(new IntegerValue(1), arg));
                solutionEquation = new Equation(new ArcCotangent(new Variable("\u0398")), new Quotient(new IntegerValue(1),
                        new ArcTangent(new Variable("\u0398"))), Equation.ComparisonOperator.EQ);
                break;
            case QUOTIENT:
                final Expression numer = ((Quotient) args[0]).getNumerator();
                final Expression denom = ((Quotient) args[0]).getDenominator();
                // Reverse direction: 1/cos(a) becomes sec(a), taking a directly from the
                // denominator.
                if (numer.getKind() == Kind.INTEGER && numer.intValue() == 1 && denom.getKind() == Kind.COSINUS) {
                    result = new Secant(denom.getChild(0));
                    solutionEquation = new Equation(new Quotient(new IntegerValue(1), new Cosine(new Variable("\u0398"))),
                            new Secant(new Variable("\u0398")), Equation.ComparisonOperator.EQ);
                    break;
                } else if (denom.getKind() == Kind.RAISEDEXPRESSION &&
                        ((Power) denom).getBase().unwrap().getKind() == Kind.COSINUS &&
                        ((Power) denom).getExponent().unwrap().getKind() == Kind.INTEGER) {
                    // A power of cosine becomes the same power of secant: 1/cos(a)^3 gives
                    // sec(a)^3. The exponent object is reused, not copied, and the numerator is
                    // not rechecked here.
                    result = new Power(new Secant(((Power) denom).getBase().getChild(0)), ((Power) denom).getExponent());
                    solutionEquation = new Equation(new Quotient(new IntegerValue(1), new Cosine(new Variable("\u0398"))),
                            new Secant(new Variable("\u0398")), Equation.ComparisonOperator.EQ);
                    break;
                } else if (numer.getKind() == Kind.INTEGER && numer.intValue() == 1 && denom.getKind() == Kind.SINUS) {
                    result = new Cosecant(denom.getChild(0));
                    solutionEquation = new Equation(new Quotient(new IntegerValue(1), new Sine(new Variable("\u0398"))),
                            new Cosecant(new Variable("\u0398")), Equation.ComparisonOperator.EQ);
                    break;
                } else if (denom.getKind() == Kind.RAISEDEXPRESSION &&
                        ((Power) denom).getBase().unwrap().getKind() == Kind.SINUS &&
                        ((Power) denom).getExponent().unwrap().getKind() == Kind.INTEGER) {
                    result = new Power(new Cosecant(((Power) denom).getBase().getChild(0)), ((Power) denom).getExponent());
                    solutionEquation = new Equation(new Quotient(new IntegerValue(1), new Sine(new Variable("\u0398"))),
                            new Cosecant(new Variable("\u0398")), Equation.ComparisonOperator.EQ);
                    break;
                }
        }
        // The result is copied and given the original term's sign flag, so -sec(x) becomes the
        // negative of 1/cos(x).
        return result.deepCopy().setNegative(args[0].isNegative());
    }

    /**
     * Non-trig expressions, including quotients, return null here before fromExpression is called.
     */
    public StandardTrigIdentityRule fromStep(final SolveContext ctx) {
        final Expression expression = ctx.getExpression();
        return (expression instanceof TrigFunction) ? fromExpression(expression) : null;
    }

    @Override
    public BaseStep tryApply(final SolveContext ctx) {
        // The rule returned is the step to apply; null means this identity does not apply to the
        // current expression.
        return fromStep(ctx);
    }

    @Override
    public StatementText describe() {
        final StatementText st = new StatementText();
        // Uses a custom label when one is set, otherwise the translated "UseTheIdentity" text.
        if (!name.equals(""))
            st.appendText(name);
        else
            st.appendTranslated("UseTheIdentity", false, true);
        // Null until computeResult has run, in which case only the label is shown.
        if (solutionEquation != null) {
            st.appendExpression(solutionEquation);
        }
        return st;
    }
}
