package app.steps;

import java.util.ArrayList;
import java.util.List;

import algebra.expr.AbsoluteValue;
import algebra.expr.Expression;
import algebra.expr.IntegerValue;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Root;
import algebra.solver.ExpressionDivision;
import algebra.solver.ExpressionMatcher;
import app.base.StatementText;
import app.solver.Evaluator;
import app.solver.SolveContext;

/**
 * Checks if a radical can be simplified
 */
public class RootSimplifier extends CompositeStep implements StepFactory {
    /**
     * These flags are static, so they change the behaviour of every RootSimplifier at once.
     */
    public static boolean strictMode = true;
    public static boolean skipWrap = false;
    public static boolean disabled = false;
    public static boolean preferNonVariable = false;
    private BaseStep[] rootSteps;
    private BaseStep[] otherSteps;

    public RootSimplifier() {
    }

    private RootSimplifier(Root expr, BaseStep[] rootSteps, BaseStep[] otherSteps) {
        this.expression = expr;
        this.rootSteps = rootSteps;
        this.otherSteps = otherSteps;
    }

    /**
     * Given an expression that's raised to the given index, returns the expression that is the root (e.g., sqrt(x^4), with index=2, returns x^2)
     * @param e An expression that is a perfect power
     * @param index The index of the root
     * @return The expression that's equal to the perfect root of e, or null if e is not a perfect root
     */
    public static Expression extractRoot(Expression e, int index, String stepClassString) {
        Expression root;
        // Negative integers go on to the switch, because an odd root of a negative integer is
        // still an integer.
        if (e.isNegative() && e.getKind() != Expression.Kind.INTEGER)
            return null;

        // Zero returns 0 here, so a zero power or product never reaches the switch.
        if (e.isNumber() && e.floatValue() == 0)
            return new IntegerValue(0);

        switch (e.getKind()) {
            case INTEGER:
                double value;
                if (e.intValue() >= 0)
                    value = StrictMath.pow(e.intValue(), 1.0 / index);
                else if (index % 2 == 0) // Negative to an even root
                    return null;
                else
                    value = -StrictMath.pow(-e.intValue(), 1.0 / index);

                // Rounds and then compares approximately, so tiny floating-point error still
                // yields an integer. For example, 27 with index 3 gives 3. By contrast, 10 with
                // index 2 gives 3.162..., which is rejected.
                int rounded = (int) StrictMath.rint(value);
                if (ExpressionMatcher.approxEquals(rounded, value))
                    return new IntegerValue(rounded);
                else
                    return null;
            case RAISEDEXPRESSION:
                Expression pow = e.getChild(1);
                // The exponent must be an integer that the index divides evenly. Otherwise there
                // is no perfect root.
                if (pow.getKind() == Expression.Kind.INTEGER && pow.intValue() % index == 0) {
                    pow = new IntegerValue(pow.intValue() / index); // the exponent is divided by the index
                    root = e.getChild(0).deepCopy();
                    // if the exponent ends up being odd and the index is even, apply the absolute value.
                    // (this line is the difference between sqrt(x^2) = x and sqrt(x^2) = |x|)
                    if (stepClassString.equals(RootSimplifier.class.toString()) && (e.getChild(0).isNegative() || e.containsKind(Expression.Kind.VARIABLE))
                            && pow.intValue() % 2 == 1 && index % 2 == 0) {
                        if (pow.intValue() != 1)
                            root = new Power(root, pow);
                        // When skipWrap is set, the odd power is returned without the absolute
                        // value.
                        if (!skipWrap)
                            root = new AbsoluteValue(root);
                    }
                    else if (pow.intValue() != 1)
                        root = new Power(root, pow);
                } else
                    return null;
                break;
            case PRODUCT:
                Expression[] products = new Expression[e.childCount()];
                for (int i = 0; i < products.length; i++) {
                    // Factors are always handled with RootSimplifier's class string, whatever the
                    // caller passed. A single factor that is not a perfect power makes the whole
                    // product fail.
                    products[i] = extractRoot(e.getChild(i), index, RootSimplifier.class.toString());
                    if (products[i] == null)
                        return null;
                }
                root = new Product(products);
                break;
            default:
                return null;
        }
        return root;
    }

    /**
     * Tries to simplify the given root (e.g. sqrt(x^4) => x^2)
     */
    public static BaseStep simplify(Root root, Evaluator solver) {
        if (disabled)
            return null;

        Expression[] products;
        // The radicand is treated as a list of factors, and each factor is simplified on its own.
        if (root.getRadicand().getKind() == Expression.Kind.PRODUCT)
            products = ((Product) root.getRadicand()).getChildren();
        else
            products = new Expression[]{ root.getRadicand() };

        List<BaseStep> rootSteps = new ArrayList<>();
        List<BaseStep> otherSteps = new ArrayList<>();
        boolean somethingWasSimplified = false;
        boolean resultShouldBeRerooted = false;

        if (root.getIndex().getKind() == Expression.Kind.INTEGER) {
            int index = root.getIndex().intValue();
            for (Expression product : products) {
                ExpressionStep step;
                // A factor that is itself a perfect power is pulled out whole. Only otherwise is a
                // perfect power factored out of it.
                step = RadicalExtractor.extract(product, index);
                if (step != null) {
                    rootSteps.add(step);
                    somethingWasSimplified = true;
                }
                else {
                    // With preferNonVariable set, factors that contain a variable are carried down
                    // unchanged instead of being factored.
                    if (preferNonVariable && product.containsKind(Expression.Kind.VARIABLE))
                        step = null;
                    else
                        step = PerfectPowerFactor.factorPerfectPower(product, index);
                    if (step != null) { // add the perfect root and the new product separately
                        otherSteps.add(step);
                        somethingWasSimplified = true;
                        // Factoring leaves a product under the radical, so the result needs
                        // another simplification pass.
                        resultShouldBeRerooted = true;
                    }
                    else // no change in the expression, so bring it down as a new step
                        otherSteps.add(new CarryDownStep(product));
                }
            }
            if (somethingWasSimplified) {
                RootSimplifier rootSimplifier = new RootSimplifier(root, rootSteps.toArray(new BaseStep[0]), otherSteps.toArray(new BaseStep[0]));
                if (resultShouldBeRerooted) {
                    // Try to simplify the result further
                    RootPuller puller = RootPuller.pullRoots(root, rootSimplifier, solver);
                    if (puller == null)
                        return rootSimplifier;
                    try {
                        // In strict mode a re-rooted result that contains an absolute value is
                        // rejected, and the whole simplification is dropped (returns null),
                        // including the first step. If the result cannot be computed, the puller
                        // is returned anyway.
                        if (!strictMode || !puller.getResult().containsKind(Expression.Kind.ABSOLUTEVALUE))
                            return puller;
                    }
                    catch (StepException ex) {
                        return puller;
                    }
                    return null;
                }
                else
                    return rootSimplifier;
            }
        }

        return null;
    }

    @Override
    public Expression computeResult() throws StepException {
        Expression rootResult = null;
        Expression otherResult = null;
        BaseStep rootSimplifier = null;
        BaseStep carrySimplifier = null;
        if (rootSteps.length > 0) {
            rootSimplifier = new ProductSimplifier(expression, rootSteps);
            rootResult = rootSimplifier.getResult();
        }
        if (otherSteps.length > 0) {
            carrySimplifier = new RootWrapper((Root) expression, otherSteps);
            // RootWrapper always returns a Root, so this cast holds.
            otherResult = (Root) carrySimplifier.getResult();
        }
        Expression result;
        // When factors were both pulled out and kept inside, the result is their product and no
        // single sub-step is set.
        if (rootResult != null && otherResult != null) {
            result = new Product(rootResult, otherResult); // multiple strategies are used, so no single sub-step is recorded
        }
        else {
            if (rootResult != null) {
                result = rootResult;
                subStep = rootSimplifier;
            }
            else {
                result = otherResult;
                subStep = carrySimplifier;
            }
        }
        // The result becomes negative exactly when one of the original root and the computed
        // result is negative.
        result.setNegative(expression.isNegative() ^ result.isNegative());
        result.negateIf(expression.getSign() < 0);
        return result;
    }

    @Override
    public BaseStep tryApply(SolveContext context) {
        // If the passed expression is a root, try to simplify it
        Expression expr = context.getExpression();
        if (expr.getKind() != Expression.Kind.ROOT)
            return null;
        return simplify((Root) expr, context.getSolver());
    }

    @Override
    public StatementText describe() {
        StatementText text = new StatementText();
        text.appendTranslated("Simplify the root", false, true);
        text.appendExpression(expression);
        return text;
    }

    /**
     * Combines the perfect roots pulled out of a radical into a product
     */
    private static class ProductSimplifier extends CompositeStep {
        ProductSimplifier(Expression expr, BaseStep[] subSteps) {
            super(expr, subSteps);
            getStrategy().setEnabled(false);
        }

        @Override
        protected Expression computeResult() throws StepException {
            Expression result;
            Expression[] subexpressions = getSubExpressions();
            // With no sub-expressions the result is 1. With exactly one, the term is used directly
            // and its environment becomes the sub-step.
            if (subexpressions.length > 1)
                result = new Product(subexpressions);
            else if (subexpressions.length == 1) { // just one term, so the result is that term itself
                result = subexpressions[0];
                subStep = subexpressions[0].getEnvironment();
                result.setEnvironment(this);
            }
            else
                result = new IntegerValue(1);
            result.negateIf(optional);
            return result;
        }

        @Override
        public StatementText describe() {
            return null;
        }
    }

    /**
     * Factors a perfect power out of an integer or a power (e.g. sqrt(8) -> sqrt(4 * 2))
     */
    private static class PerfectPowerFactor extends ExpressionStep {
        Expression index;

        private PerfectPowerFactor(Expression expression, Expression index) {
            super(new Expression[1]);
            this.args[0] = expression;
            this.index = index;
        }

        public static PerfectPowerFactor factorPerfectPower(Expression expressionIn, int index) {
            switch (expressionIn.getKind()) {
                case INTEGER:
                    int factor = 1;
                    int val = expressionIn.intValue();
                    int current = (int) StrictMath.pow(2, index);
                    if (current == 0)
                        return null; // overflow when dealing with huge numbers
                    // Strict '>' leaves a value equal to 2^index unfactored; extractRoot already
                    // handles that case. Example with index 2: 72 gives factor 4 and val 18, then
                    // 9 divides 18, so factor 36 and val 2, meaning sqrt(72) -> sqrt(36 * 2).
                    while (val > current && val % current == 0) { // 2^index
                        factor *= current;
                        val /= current;
                    }
                    current = (int) StrictMath.pow(3, index);
                    int n = 3;
                    // Only odd bases 3, 5, 7, ... are tried, and only while base^index is below
                    // the remaining value. Negative integers never enter either loop, so they are
                    // never factored.
                    while (current < val) {
                        while (val % current == 0) {
                            factor *= current;
                            val /= current;
                        }
                        n += 2;
                        current = (int) StrictMath.pow(n, index);
                    }
                    if (factor <= 1)
                        return null;
                    return new PerfectPowerFactor(expressionIn, new IntegerValue(factor));
                case RAISEDEXPRESSION:
                    Expression exponent = expressionIn.getChild(1);
                    // The exponent must exceed the index. An exponent equal to the index is
                    // already handled as a perfect root.
                    if (exponent.getKind() != Expression.Kind.INTEGER || exponent.intValue() <= index)
                        return null;
                    // Largest multiple of the index not above the exponent. For example, x^7 with
                    // index 3 factors out x^6, leaving x.
                    int dividedExponent = (exponent.intValue() / index) * index;
                    return new PerfectPowerFactor(expressionIn, new Power(expressionIn.getChild(0).deepCopy(), dividedExponent));
            }
            // Kinds other than integers and powers are never factored.
            return null;
        }

        @Override
        public Expression computeResult() {
            Expression root = ExpressionDivision.divide(args[0], index);
            // The factored perfect power is multiplied by the quotient left after dividing it out.
            return new Product(index, root);
        }

        @Override
        public StatementText describe() {
            StatementText text = new StatementText();
            text.appendTranslated("Factor out the perfect root", false, true);
            text.appendExpression(index);
            text.appendTranslated("from", true, true);
            text.appendExpression(args[0]);
            return text;
        }
    }

    /**
     * Puts the remaining factors back under the radical
     */
    private static class RootWrapper extends CompositeStep {
        RootWrapper(Root expression, BaseStep[] subSteps) {
            super(expression, subSteps);
        }

        @Override
        public Expression computeResult() throws StepException {
            Expression result;
            Expression[] subexpressions = getSubExpressions();
            // This is only built when there is at least one carried or factored step, so index 0
            // exists.
            if (subexpressions.length > 1)
                result = new Product(subexpressions);
            else
                result = subexpressions[0];
            result.negateIf(optional);
            // The remaining factors go back under a root with the original index.
            return new Root(result, ((Root)expression).getIndex());
        }

        @Override
        public StatementText describe() {
            return null;
        }
    }

    /**
     * Follows a root simplification with a further simplification of its result
     */
    private static class RootPuller extends ChainedCompositeStep {
        public RootPuller(Root root, RootSimplifier firstStep, BaseStep secondStep) {
            super(root, new BaseStep[2]);
            this.children[0] = firstStep;
            this.children[1] = secondStep;
        }

        /**
         * Takes the result of the first step and tries to simplify it more.
         * @param original The original root expression
         * @param firstStep A step taking 'original' as an argument and then simplifying the expression
         * @param solver The Evaluator to be used for the further simplification
         * @return A RootPuller made of the first step and the further simplification, or null if there is none
         */
        public static RootPuller pullRoots(Root original, RootSimplifier firstStep, Evaluator solver) {
            BaseStep secondStep;
            try {
                Expression result = firstStep.getResult();
                // A result that is still a root gets another root simplification. Any other result
                // goes through general simplification.
                if (result.getKind() == Expression.Kind.ROOT)
                    secondStep = RootSimplifier.simplify((Root) result, solver);
                else
                    secondStep = SimplifyStep.create(result, solver, false);
                // Returns null when nothing further simplifies, instead of a two-step chain with
                // an empty second step.
                return secondStep == null ? null : new RootPuller(original, firstStep, secondStep);
            }
            catch (StepException ex) {
                return null;
            }
        }

        @Override
        public StatementText describe() {
            StatementText text = new StatementText();
            text.appendTranslated("Pull perfect roots out of", false, true);
            text.appendExpression(expression);
            return text;
        }
    }

    /**
     * Takes a perfect root and pulls it out of the radical (e.g., sqrt(x^2) -> abs(x))
     */
    public static class RadicalExtractor extends ExpressionStep {
        Expression root;

        private RadicalExtractor(Expression expression, Expression root) {
            super(new Expression[1]);
            this.args[0] = expression;
            this.root = root;
        }

        public static RadicalExtractor extract(Expression expressionIn, int rootIndex) {
            Expression root = RootSimplifier.extractRoot(expressionIn, rootIndex, RootSimplifier.class.toString());
            return root == null ? null : new RadicalExtractor(expressionIn, root);
        }

        @Override
        public Expression computeResult() {
            return root;
        }

        @Override
        public StatementText describe() {
            StatementText text = new StatementText();
            text.appendTranslated("Pull the perfect root of", false, true);
            text.appendExpression(args[0]);
            text.appendTranslated("outside the radical", true, false);
            return  text;
        }
    }
}
