/*
 * Recognises limit expressions that the basic limit laws can split or evaluate, and turns each one
 * into a single solution step. A solver context reaches create through tryApply and fromInput.
 * create runs ordered checks on deep copies of the approach value and the body, and returns a
 * LimitRule only when one check passes, else null. computeResult then picks a law by the body's
 * kind, wraps the sub-parts in new Limit objects and sets the hint and explainer that describe
 * shows. rewriteUntilStable drives the evaluator on a nested limit and coordinates with create
 * through the static fields activeRule, depth, expIsE and steps, which every instance shares.
 */
package app.calc.rules;

import java.util.ArrayList;

import algebra.expr.Constant;
import algebra.expr.Equation;
import algebra.expr.Equation.ComparisonOperator;
import algebra.expr.Expression;
import algebra.expr.Infinity;
import algebra.expr.IntegerValue;
import algebra.expr.Limit;
import algebra.expr.Logarithm;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Sum;
import algebra.expr.Variable;
import algebra.solver.MathExpressions;
import algebra.steps.Substitute;
import app.base.StatementText;
import app.base.Translations;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.CarryDownStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

/**
 * Rule class for handling limit operations.
 * Extends {@link ExpressionStep} to represent a step in the solution process.
 */
public class LimitRule extends ExpressionStep implements StepFactory {

    /**
     * List of steps taken during limit solving.
     */
    public static ArrayList<BaseStep> steps;

    /**
     * Flag indicating if the exponential function is base 'e'.
     */
    public static boolean expIsE = false;

    /**
     * Recursion depth counter for step operations.
     */
    public static byte depth = 0;

    /**
     * Name of the current active rule.
     */
    public static String activeRule = "";

    /**
     * When set, the fallback check skips logarithms containing a variable.
     */
    public static boolean logMode = false;

    /**
     * Description of the applied step.
     */
    private String hint;

    /**
     * Expression shown as explanation for the step.
     */
    private Expression explainer;

    /**
     * Limit expression being evaluated.
     */
    private Limit limitExp;

    /**
     * Default constructor.
     */
    public LimitRule() {
        // Builds a rule with no limit attached. Such an instance serves only as a factory, since
        // fromInput reads all its data from the context.
        super();
    }

    /**
     * Constructs a limit step from a given limit.
     *
     * @param limit      the limit expression
     * @param limitVar   first child of the limit
     * @param expression second child of the limit
     */
    private LimitRule(Limit limit, Expression limitVar, Expression expression) {
        // Two slots: args[0] holds the approach value and args[1] the body, both read from the
        // limit itself and not from the other parameters; computeResult deep-copies them before
        // use.
        super(new Expression[2]);
        this.args[0] = limit.getLimitValue();   // a
        this.args[1] = limit.getExpression();   // f(x)
        // The whole limit is kept so computeResult can read its variable and its negative flag,
        // which every branch XORs into the result's sign.
        this.limitExp = limit;
    }

    /**
     * Creates a new sum, applying the limit to each of its terms.
     *
     * @param expression the full expression (sum of terms)
     * @param a          the limit approach value
     * @param variable   the limit variable
     * @return a sum of limits of each term
     */
    private static Sum buildSumOfLimits(Expression expression, Expression a, Variable variable) {
        // Builds one Limit per child, all sharing the same variable and approach value, so x + 2
        // becomes lim x + lim 2. The children are used as given, so the caller passes a deep copy.
        Expression[] terms = new Expression[expression.childCount()];
        for (int i = 0; i < terms.length; i++) {
            terms[i] = new Limit(variable, a, expression.getChild(i));
        }
        return new Sum(terms);
    }

    /**
     * Handles powers whose base is a quotient when the limit value is infinity.
     *
     * @param expression the full expression
     * @param limitVar   the limit value
     * @return simplified limit if pattern matches, else null
     */
    private Expression infinityQuotient(Expression expression, Expression limitVar) {
        // Only powers qualify. The power's base, held in the variable named exponent, must unwrap
        // to a quotient, otherwise the method returns null.
        if (expression.getKind() == Expression.Kind.RAISEDEXPRESSION) {
            Expression exponent = ((Power) expression).getBase();
            if (exponent.unwrap().getKind() == Expression.Kind.QUOTIENT) {
                Expression denominator = ((Quotient) exponent.unwrap()).getDenominator();
                Expression numerator = ((Quotient) exponent.unwrap()).getNumerator();

                // Needs an infinite approach value and a numerator and denominator on the same
                // side of 1 in magnitude. 3/2 passes because 3 and 2 are both at least 1, and
                // 0.5/0.25 passes because both are below 1, while 3/0.5 fails and yields null. The
                // grouping makes the infinity test apply to both alternatives.
                if ((limitVar.getKind() == Expression.Kind.INFINITY)
                        && ((Math.abs(numerator.floatValue()) >= 1
                        && Math.abs(denominator.floatValue()) >= 1)
                        || (Math.abs(numerator.floatValue()) < 1
                        && Math.abs(denominator.floatValue()) < 1))) {

                    // The hint is set only once a pattern matches, so a null return leaves hint
                    // and explainer as they were.
                    hint = Translations.translateWithSpacing("Calculate", false, true);

                    // The magnitude of the whole expression's float value picks the branch: above
                    // 1 gives infinity, anything else gives 0.
                    if (Math.abs(expression.floatValue()) > 1) {
                        explainer = new Equation(new Power(new Variable("c"), new Infinity()),
                                new Constant("∞" + Translations.translateWithSpacing("if", true, true) + "c > 1"),
                                ComparisonOperator.EQ);
                        // The infinity's sign is the XOR of the base's and the outer limit's
                        // negative flags, so exactly one negative flag gives negative infinity.
                        return new Infinity().applyNegative((exponent.unwrap().isNegative()) ^ this.limitExp.isNegative());
                    } else {
                        explainer = new Equation(new Power(new Variable("c"), new Infinity()),
                                new Constant("0 " + Translations.translateWithSpacing("if", true, true) + " 0 < c < 1"),
                                ComparisonOperator.EQ);
                        // At a magnitude of at most 1 the result is 0, and the explainer states
                        // the 0 < c < 1 case.
                        return new IntegerValue(0);
                    }
                }
            }
        }
        // Null signals that no c^∞ pattern applied; callers then fall back to their other
        // branches.
        return null;
    }

    /**
     * Repeatedly applies evaluator steps to the limit until no step applies,
     * returning the result if its limit exists, else null.
     */
    public static Expression rewriteUntilStable(Limit limit, Limit toAnswer, Evaluator evaluator, String limitCheck, boolean isMedium) {
        Expression currentExpression;

        // A pending LimitRule marker (set by the logarithm check in create) makes this nested call
        // yield null without rewriting. The marker is cleared here, so only the next call is
        // affected.
        if (activeRule.equals(LimitRule.class.getName())) {
            currentExpression = null;
            activeRule = "";
        } else {
            // The caller's tag is published so that calls the evaluator makes during this rewrite
            // can see it. Passing the full class name arms the marker above for the next nested
            // call, while the simple name used by create's second logarithm check never equals
            // getName() and so arms nothing.
            activeRule = limitCheck;
            // Post-increment means levels 0 to 4 proceed, so the sixth call in a nested chain gets
            // null. Every exit resets depth to 0 instead of decrementing it.
            if (depth++ < 5) {
                currentExpression = toAnswer;
                // The static steps list is replaced on each call, so only the latest rewrite's
                // steps stay reachable.
                steps = new ArrayList<>();
                int guard = 0;
                try {
                    // At most 30 evaluator steps are tried before the current form is accepted.
                    while (guard++ < 30) {
                        // expIsE is raised while a power of e is being rewritten and cleared after
                        // the loop, so only code run within this rewrite sees it.
                        if (currentExpression.getKind() == Expression.Kind.RAISEDEXPRESSION
                                && (((Power) currentExpression).getBase().getKind() == Expression.Kind.E)) {
                            expIsE = true;
                        }
                        // Stops if the rewrite has come back to the given limit's text. create
                        // always passes null here, so this check never fires for its calls.
                        if (limit != null && limit.toString().equals(currentExpression.toString())) {
                            break;
                        }
                        BaseStep step = evaluator.evaluateChecked(currentExpression);
                        // A carry-down step makes no progress, so it ends the loop just like
                        // having no step at all.
                        if (step == null || (step instanceof CarryDownStep)) {
                            break;
                        }
                        currentExpression = step.getResult();
                        // Steps are collected only in medium mode; create always passes false.
                        if (isMedium) {
                            steps.add(step);
                        }
                    }
                    // The final form counts only if its limit exists at the original approach
                    // value; otherwise the call reports failure with null.
                    if (!Limit.limitExists(currentExpression, toAnswer.getLimitValue())) {
                        currentExpression = null;
                    }
                } catch (Exception e) {
                    // Any exception thrown while rewriting also becomes null, and the shared flags
                    // below are still reset because the catch completes normally.
                    currentExpression = null;
                }
                activeRule = "";
                expIsE = false;
                depth = 0;
            } else {
                // The depth limit was reached, so the call gives up and zeroes the counter so
                // later top-level calls start fresh.
                currentExpression = null;
                depth = 0;
            }
        }
        return currentExpression;
    }

    /**
     * Factory method to create a instance from a given input.
     *
     * @param toAnswer the original limit operation
     * @return an instance of {@link LimitRule} if applicable, otherwise {@code null}
     */
    public static LimitRule create(Limit toAnswer, Evaluator evaluator) {
        // Child 0 is the approach value and child 1 the body. Both are deep copies, so the checks
        // below cannot change toAnswer.
        Expression limitValue = toAnswer.getChild(0).deepCopy();
        Expression expression = toAnswer.getChild(1).deepCopy();

        // Bodies that still hold a derivative or another limit are left for other rules.
        if (expression.containsKind(Expression.Kind.DIFFERENTATION) || expression.containsKind(Expression.Kind.LIMITEXPRESSION)) {
            return null;
        }

        // Stays null unless a check below passes. The checks run in order and the first that
        // passes wins, so each later check sees only bodies that failed the earlier ones.
        LimitRule limitSteps = null;          // init of limit instance

        // Contains a variable
        if (expression.containsKind(Expression.Kind.VARIABLE)
                // Calculate and separate factors in front of limit
                && MathExpressions.separateFactors(expression.deepCopy()) != null) {
            // A body with a variable and a separable factor is handled later by pulling that
            // factor out in computeResult.
            limitSteps = new LimitRule(toAnswer, limitValue, expression);
        } else if (expression.getKind() == Expression.Kind.LOGARITHM
                && ((Logarithm) toAnswer.getExpression()).getArgument().unwrap().getKind() != Expression.Kind.RAISEDEXPRESSION
                && rewriteUntilStable(null, new Limit((Variable) toAnswer.getVariable().deepCopy(),
                toAnswer.getLimitValue().deepCopy(),
                ((Logarithm) toAnswer.getExpression().deepCopy()).getArgument()),
                evaluator, LimitRule.class.getName(), false) != null) {
            // A log whose argument is not a power qualifies when rewriting the limit of its
            // argument succeeds. The full class name as tag makes any nested rewriteUntilStable
            // started by this probe return null at once.
            limitSteps = new LimitRule(toAnswer, limitValue, expression);

        } else if (expression.getKind() == Expression.Kind.QUOTIENT && !(((Quotient) expression).getNumerator().containsKind(Expression.Kind.VARIABLE))
                && ((Quotient) expression).getDenominator().containsKind(Expression.Kind.VARIABLE)
                && evaluator.isUnsolved(expression.deepCopy())) {
            // A variable-free numerator over a denominator with a variable qualifies when the
            // evaluator reports the quotient as unsolved.
            limitSteps = new LimitRule(toAnswer, limitValue, expression);
        } else {
            if (expression.getKind() == Expression.Kind.SUM) {
                // For sums the term-wise limits are simplified first. If no Limit remains and the
                // result exists at the approach value, the rule is returned at once, skipping the
                // log and evaluability checks.
                Expression simplified = evaluator.simplify(buildSumOfLimits(expression.deepCopy(), toAnswer.getLimitValue(), toAnswer.getVariable()), 0);
                if (!simplified.containsKind(Expression.Kind.LIMITEXPRESSION) && Limit.limitExists(simplified, toAnswer.getLimitValue())) {
                    return new LimitRule(toAnswer, limitValue, expression);
                }
            }
            // With logMode set, a log containing a variable gets no rule from this fallback, so
            // create returns null.
            if (!(logMode && expression.getKind() == Expression.Kind.LOGARITHM && expression.containsKind(Expression.Kind.VARIABLE))) {
                if (expression.getKind() == Expression.Kind.LOGARITHM && expression.containsKind(Expression.Kind.VARIABLE)
                        && ((Logarithm) toAnswer.getExpression()).getArgument().unwrap().getKind() != Expression.Kind.RAISEDEXPRESSION
                        && rewriteUntilStable(null, new Limit(toAnswer.getVariable(), limitValue,
                        ((Logarithm) expression).getArgument()), evaluator, LimitRule.class.getSimpleName(), false) != null) {
                    // Retries the logarithm probe for bodies with a variable, this time tagged
                    // with the simple class name, so nested calls during it are not
                    // short-circuited.
                    limitSteps = new LimitRule(toAnswer, limitValue, expression);
                } else if (Limit.limitExists(expression, limitValue) || isEvaluable(toAnswer.getExpression().deepCopy(),
                        toAnswer.getLimitValue(), evaluator)) {
                    // As a last resort, accepts when the body's limit exists at the approach
                    // value, or when direct substitution evaluates to a number.
                    limitSteps = new LimitRule(toAnswer, limitValue, expression);
                }
            }
        }
        return limitSteps;
    }

    /**
     * Checks whether substituting the value into the expression gives a numeric result.
     */
    public static boolean isEvaluable(Expression expression, Expression value, Evaluator evaluator) {
        // Integrals are never treated as evaluable.
        if (expression.getKind() == Expression.Kind.INTEGRAL) {
            return false;
        }
        Variable var = findVariable(expression);
        // When no variable is found, the expression is simplified as it stands.
        Expression checkExp = var != null ? new Substitute(expression, var, value)
                .computeResult() : expression;
        // A null result means simplification failed; otherwise the first entry is the simplified
        // expression.
        Object[] results = evaluator.simplifyTrace(checkExp, Evaluator.maxSteps);
        if (results == null) {
            return false;
        }
        Expression result = (Expression) results[0];
        try {
            float val = result.floatValue();
            // Only NaN is rejected, so an infinite float value still counts as evaluable. A float
            // conversion that throws counts as not evaluable.
            if (!Float.isNaN(val)) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Computes the result of applying the limit rule based on expression type.
     * Follows limit properties.
     *
     * @return the computed limit result
     */
    @Override
    public Expression computeResult() {
        // The approach value and the body are deep-copied, so building new limits never shares
        // nodes with this step's arguments.
        Expression limitExpr = null, limitAppVal = this.args[0].deepCopy(),
                exp = this.args[1].deepCopy();

        // The limit's own variable; its negative flag feeds the VARIABLE case's sign.
        Variable variable = (Variable) limitExp.getVariable().deepCopy();
        Expression curSub = null;
        Expression infQuotient;

        // Has variables (x, y, z)
        if (variable != null) {
            // Replace variables for calculating
            curSub = new Substitute(exp, variable, limitAppVal).computeResult();
            // separateFactors splits the body in two: separated[0] goes in front of a new limit
            // and separated[1] inside it, the same split create tested for. The substituted body
            // computed just above is read only in the default case.
            Expression[] separated = MathExpressions.separateFactors(exp.deepCopy());
            if (separated != null) {
                hint = Translations.translateWithSpacing("pull_const_lim", false, false);
                // negateIf carries the outer limit's minus sign onto the whole product. This
                // branch sets a hint but no explainer.
                limitExpr = new Product(separated[0], new Limit(variable, limitAppVal, separated[1]))
                        .negateIf(limitExp.isNegative());
            } else {
                Expression[] tempLimits;
                // Each case sets the hint and a generic explainer equation, then rebuilds the body
                // with a fresh Limit around each part. Signs combine by XOR, so a negative body
                // inside a negative limit gives a positive result.
                switch (exp.getKind()) {

                    case LOGARITHM:
                        hint = Translations.translateWithSpacing("lim_prop_log", false, true);
                        explainer = new Equation(new Limit(new Variable("x"), new Variable("a"), new Logarithm(new Constant("b"), new Constant("x"))),
                                new Logarithm(new Constant("b"), new Limit(new Variable("x"), new Variable("a"), new Variable("x"))),
                                ComparisonOperator.EQ);
                        Logarithm logarithmExp = (Logarithm) exp.deepCopy();
                        // The base stays outside; only the argument moves into the new limit.
                        limitExpr = new Logarithm(logarithmExp.getBase(), new Limit(variable, limitAppVal.deepCopy(), logarithmExp.getArgument()))
                                .setNegative(exp.isNegative() ^ limitExp.isNegative());
                        break;
                    case SUM:
                        hint = Translations.translateWithSpacing("lim_prop_sum", false, true);
                        explainer = new Equation(new Limit(new Variable("x"), new Variable("a"), new Sum(new Constant("f(x)"),
                                new Constant("g(x)"))), new Sum(new Limit(new Variable("x"), new Variable("a"), new Constant("f(x)"))
                                , new Limit(new Variable("x"), new Variable("a"), new Constant("g(x)"))), ComparisonOperator.EQ);

                        Sum sum = ((Sum) exp);
                        Expression[] sumChildren = sum.getChildren();
                        tempLimits = new Limit[sumChildren.length];
                        for (int i = 0; i != sumChildren.length; i++) {
                            // Each term's own negative flag is set again on its copy, so a term -x
                            // becomes lim(-x).
                            tempLimits[i] = new Limit(variable, limitAppVal.deepCopy(),
                                    sumChildren[i].deepCopy().setNegative(sumChildren[i].isNegative()));
                        }
                        limitExpr = new Sum(tempLimits).setNegative(sum.isNegative() ^ limitExp.isNegative());
                        break;
                    case PRODUCT:
                        hint = Translations.translateWithSpacing("lim_prop_prod", false, true);
                        explainer = new Equation(new Limit(new Variable("x"), new Variable("a"), new Product(new Constant("f(x)"),
                                new Constant("g(x)"))), new Product(new Limit(new Variable("x"), new Variable("a"), new Constant("f(x)"))
                                , new Limit(new Variable("x"), new Variable("a"), new Constant("g(x)"))), ComparisonOperator.EQ);


                        Product product = ((Product) exp);
                        Expression[] productChildren = product.getChildren();
                        // One limit per factor, each with its own copy of the approach value.
                        tempLimits = new Limit[productChildren.length];
                        for (int i = 0; i != productChildren.length; i++) {
                            tempLimits[i] = new Limit(variable, limitAppVal.deepCopy(), productChildren[i].deepCopy());
                        }
                        limitExpr = new Product(tempLimits).setNegative(product.isNegative() ^ limitExp.isNegative());
                        break;
                    case QUOTIENT:
                        hint = Translations.translateWithSpacing("lim_prop_quo", false, true);
                        explainer = new Equation(new Limit(new Variable("x"), new Variable("a"), new Quotient(new Constant("f(x)"),
                                new Constant("g(x)"))), new Quotient(new Limit(new Variable("x"), new Variable("a"), new Constant("f(x)"))
                                , new Limit(new Variable("x"), new Variable("a"), new Constant("g(x)"))), ComparisonOperator.EQ);

                        Quotient quotient = ((Quotient) exp);
                        Expression denominator = quotient.getDenominator();
                        Expression numerator = quotient.getNumerator();
                        Limit numLimit = new Limit(variable, limitAppVal.deepCopy(), numerator.deepCopy());
                        Limit denLimit = new Limit(variable, limitAppVal.deepCopy(), denominator.deepCopy());
                        // Numerator and denominator each get their own limit, and the quotient's
                        // sign XOR the outer limit's sign becomes the new quotient's sign.
                        limitExpr = new Quotient(numLimit, denLimit).setNegative((quotient.isNegative() ^ limitExp.isNegative()));
                        break;
                    case VARIABLE:
                        hint = Translations.translateWithSpacing("lim_var", false, true);
                        explainer = new Equation(new Limit(new Variable("x"), new Variable("a"), new Variable("x")),
                                new Variable("a"), ComparisonOperator.EQ);
                        // The limit of x as x approaches a is a itself. setNegative changes this
                        // copy in place.
                        limitExpr = limitAppVal.deepCopy();
                        // Four flags are XORed. For lim x→-2 of -x with the variable and the limit
                        // unsigned, false ^ true ^ false ^ true = false, so the copied -2 is set
                        // non-negative and the result is 2.
                        limitExpr.setNegative(variable.isNegative() ^ limitAppVal.isNegative() ^ limitExp.isNegative() ^ exp.isNegative());
                        break;
                    case INTEGER:
                        hint = Translations.translateWithSpacing("lim_const_itselft", false, true);
                        explainer = new Equation(new Limit(new Variable("x"), new Variable("a"), new Constant("a")),
                                new Constant("a"), ComparisonOperator.EQ);
                        // An integer body is its own limit, keeping its sign XOR the outer limit's
                        // sign.
                        limitExpr = exp.deepCopy().setNegative(exp.isNegative() ^ limitExp.isNegative());
                        break;
                    default:

                        // Substitute the limit value; c^∞ forms are handled separately
                        infQuotient = infinityQuotient(curSub, limitAppVal);
                        // A c^∞ match has already set hint and explainer inside infinityQuotient,
                        // so only the sign is applied here.
                        if (infQuotient != null) {
                            limitExpr = infQuotient.setNegative(curSub.isNegative() ^ limitExp.isNegative());
                        } else {
                            // Otherwise the result is the body with the approach value
                            // substituted, explained as "a for x".
                            hint = Translations.translateWithSpacing("Substitute", false, true);
                            explainer = new Product(limitAppVal, new Variable("  for  "), variable);
                            limitExpr = curSub.setNegative(curSub.isNegative() ^ limitExp.isNegative());
                        }
                }
            }
        } else if ((infQuotient = infinityQuotient(exp, limitAppVal)) != null) {
            // With no variable, an infinite-power pattern is still tried on the unsubstituted body
            // before the body is treated as a constant.
            limitExpr = infQuotient.setNegative(exp.isNegative() ^ (limitExp.isNegative()));
        } else {
            hint = Translations.translateWithSpacing("lim_const", false, true);
            explainer = new Equation(new Limit(new Variable("x"), new Variable("a"), new Constant("c")),
                    new Constant("c"), ComparisonOperator.EQ);
            // A body free of the variable is its own limit, signed by XOR with the outer limit.
            limitExpr = exp.deepCopy().setNegative(exp.isNegative() ^ limitExp.isNegative());
        }

        return limitExpr;
    }

    /**
     * Only limit expressions go to create. Anything else yields null, meaning the rule does not
     * apply.
     */
    public LimitRule fromInput(SolveContext ctx) {
        Expression exp = ctx.getExpression();
        return exp.getKind() != Expression.Kind.LIMITEXPRESSION ?
                null :
                create((Limit) exp, ctx.getSolver());
    }

    /**
     * Delegates to fromInput; the returned step is a new instance, not this one.
     */
    @Override
    public BaseStep tryApply(SolveContext ctx) {
        return fromInput(ctx);
    }

    /**
     * hint and explainer are filled in by computeResult or infinityQuotient. Calling this before
     * computeResult gives the generic distribute-limit text and no expression.
     */
    @Override
    public StatementText describe() {
        StatementText statementText = new StatementText();
        if (hint != null && !hint.isEmpty()) {
            statementText.appendText(hint);
        } else {
            statementText.appendTranslated("DistributeLimit", false, true);
        }
        if (explainer != null) {
            statementText.appendExpression(explainer);
        }
        return statementText;
    }
}
