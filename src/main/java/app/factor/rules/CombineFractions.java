/*
 * Builds a multi-step solution that turns a sum containing a quotient into a single quotient over
 * the product of its denominators. tryCombine chains the steps in a fixed order: LcdFinder
 * rewrites each term over that product using one LcdAdjuster per term, each rewritten term is then
 * simplified or carried down, AddTerms joins them, and in lenient mode the numerator is evaluated
 * again pass by pass. Each stage reads the result of the stage before it, so the sub-steps cannot
 * be reordered. The static computing flag is shared state that switches the whole rule off while
 * it is set.
 */
package app.factor.rules;

import java.util.ArrayList;
import java.util.List;

import algebra.solver.ExpressionDivision;
import algebra.solver.ExpressionMatcher;
import algebra.solver.ProductMultiplier;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.base.StatementText;
import algebra.expr.ComplexConstant;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Sum;
import app.steps.BaseStep;
import app.steps.CarryDownStep;
import app.steps.ChainedCompositeStep;
import app.steps.ExpressionStep;
import app.steps.SimplifyStep;
import app.steps.StepFactory;

/**
 * Serves two roles: the public no-argument instance acts as a factory through tryApply, and the
 * private constructor holds a finished chain of sub-steps over the original sum.
 */
public class CombineFractions extends ChainedCompositeStep implements StepFactory {
    // when set, no attempt is made to combine fractions
    public static boolean computing = false;

    public CombineFractions() {
    }

    private CombineFractions(Sum sum, BaseStep[] subSteps) {
        super(sum, subSteps);
    }

    /**
     * Combine fractions in a sum
     */
    public static CombineFractions tryCombine(Sum sum, Evaluator solver) {
        // Holds the index of the first quotient child, or -1 when the sum has none, in which case
        // null is returned.
        int quotientIndex = -1;

        // Sums containing an infinity are left alone, and so is every sum while computing is set.
        if ((computing) || sum.containsKind(Kind.INFINITY)) {
            return null;
        }
        for (int i = 0; i < sum.childCount(); i++) {
            if (sum.getChild(i).getKind() == Kind.QUOTIENT) {
                quotientIndex = i;
                break;
            }
        }
        if (quotientIndex < 0) {
            return null;
        }
        // Only the first quotient's denominator is tested for a literal zero, so for 1/0 + x the
        // rule gives up here.
        if (sum.getChild(quotientIndex).getChild(1).isNumber()
                && sum.getChild(quotientIndex).getChild(1).floatValue() == 0) {
            return null; // x/0 not allowed
        }
        CombineFractions results = null;
        // Any exception thrown while the chain is built, such as a failed cast or a result that
        // cannot be computed, is swallowed, and the method then returns null instead of a partial
        // chain.
        try {
            List<BaseStep> subSteps = new ArrayList<>();

            // find and factor out LCD
            subSteps.add(new LcdFinder(sum));

            // simplify each term with LCD as its new denominator
            Sum newSum = (Sum) subSteps.get(0).getResult();
            // Builds one sub-step per term, in the same positions as the adjusted sum's children;
            // a term that SimplifyStep.create cannot handle is carried down, so the array has no
            // gaps.
            BaseStep[] sstmp = new BaseStep[sum.childCount()];
            for (int i = 0; i < sum.childCount(); i++) {
                BaseStep ss = SimplifyStep.create(newSum.getChild(i), solver, true);
                if (ss == null) {
                    ss = new CarryDownStep(newSum.getChild(i));
                }
                sstmp[i] = ss;
            }
            subSteps.add(new SimplifySum(newSum, sstmp));

            // combine terms
            newSum = (Sum) subSteps.get(1).getResult();
            subSteps.add(new AddTerms(newSum.getChildren()));

            // simplify & reduce until quotient with non-trivial numerator
            Quotient combined = (Quotient) subSteps.get(2).getResult();
            // In lenient mode only, the solver runs in mode 1 and the numerator is evaluated
            // repeatedly; each pass appends a SimplifyStep that rewrites the numerator and carries
            // the denominator down, until isUnsolved reports the numerator.
            if (solver.isLenient()) {
                int mode = solver.getMode();
                solver.setMode(1);
                try {
                do {
                    if (!solver.isUnsolved(combined.getNumerator())) {
                        sstmp = new BaseStep[2];
                        sstmp[0] = solver.evaluateChecked(combined.getNumerator());
                        sstmp[1] = new CarryDownStep(combined.getDenominator());
                        subSteps.add(new SimplifyStep(combined, sstmp));
                    } else {
                        break;
                    }
                    combined = (Quotient) subSteps.get(subSteps.size() - 1).getResult();
                } while (true);
                } finally {
                    // Restores the caller's mode even when evaluation throws, so the mode switch
                    // never leaks out of this method.
                    solver.setMode(mode);
                }
            }
            // The chain keeps the original sum as its expression, so describe shows the terms as
            // they were before combining.
            results = new CombineFractions(sum, subSteps.toArray(new BaseStep[0]));
        } catch (Exception x1) {
        }
        return results;
    }

    @Override
    public StatementText describe() {
        StatementText results = new StatementText();
        results.appendTranslated("Combine the terms in", false, true);
        results.appendExpression(expression);
        results.appendTranslated("using the lowest common denominator (LCD)", true, false);
        return results;
    }

    @Override
    public CombineFractions tryApply(SolveContext context) {
        Expression expr = context.getExpression();
        // Only sums are handled; any other kind gives null, so the rule is skipped.
        return (expr.getKind() != Kind.SUM) ? null : //
                tryCombine((Sum) expr, context.getSolver());
    }

    /**
     * First stage of the chain: a SimplifySum whose sub-steps are one LcdAdjuster per term, so its
     * result is the sum with every term written over the common denominator.
     */
    private static class LcdFinder extends SimplifySum {
        Expression lcd = null;

        public LcdFinder(Sum sum) {
            // The sub-step array starts empty; if the constructor returns early, it stays all null
            // and lcd stays null.
            super(sum, new BaseStep[sum.childCount()]);
            List<Expression> denoms = new ArrayList<>();
            int i;

            // find LCD by expanding products of denominators
            for (Expression expr : sum.getChildren()) {
                if (expr instanceof ComplexConstant) {
                    return; // don't hack on complex numbers
                }
                if (expr.getKind() == Kind.QUOTIENT) {
                    if (expr.getChild(1).containsKind(Kind.ROOT) &&
                            expr.getChild(1).findSubterm(Kind.ROOT).containsKind(Kind.VARIABLE)) {
                        return; // don't adjust roots of variables
                    }
                    denoms.add(expr.getChild(1));
                }
            }
            // Denominators are multiplied in order of appearance, and equal denominators are not
            // merged: for 1/2 + 1/3 the LCD is the product of 2 and 3. Reading index 0 needs at
            // least one quotient, which tryCombine has already found.
            lcd = denoms.get(0);
            for (i = 1; i < denoms.size(); i++) {
                lcd = ProductMultiplier.multiplyExpanded(lcd, denoms.get(i));
            }

            // adjust all terms based on LCD
            subSteps = new LcdAdjuster[sum.childCount()];
            for (i = 0; i < sum.childCount(); i++) {
                subSteps[i] = new LcdAdjuster(sum.getChild(i), lcd);
            }
        }

        /**
         * Describe the step for the solution steps list
         */
        @Override
        public StatementText describe() {
            StatementText results = new StatementText();
            results.appendTranslated("Adjust the terms based on (LCD) which is", false, true);
            results.appendExpression(lcd);
            return results;
        }
    }

    /**
     * Rewrites one term over the common denominator. The constructor picks the multiplier: none
     * when the denominator already equals the LCD, the LCD divided by the denominator for other
     * quotients, and the whole LCD for a term with no denominator.
     */
    private static class LcdAdjuster extends ExpressionStep {
        private final Expression lcd;
        private Expression multiplier;
        private boolean alreadyLcd = false;

        protected LcdAdjuster(Expression expr, Expression lcd) {
            super(expr);
            this.lcd = lcd;
            if (expr.getKind() == Kind.QUOTIENT) {
                if (ExpressionMatcher.isEquivalent(expr.getChild(1), this.lcd)) {
                    alreadyLcd = true;
                } else {
                    // For example, a/2 with LCD 6 gets 6 divided by 2 as its multiplier.
                    multiplier = ExpressionDivision.divide(this.lcd, expr.getChild(1));
                }
            } else {
                // A term with no denominator, such as x with LCD 6, is multiplied by the full LCD
                // and later placed over it.
                multiplier = this.lcd;
            }
        }

        @Override
        public Expression computeResult() {
            Product prod;
            Quotient result = null;
            Expression[] children = new Expression[2];

            if (alreadyLcd) {
                // A term that already has the LCD is returned as a copy, unchanged.
                return args[0].deepCopy();
            } else if (args[0].getKind() == Kind.QUOTIENT) {
                // Both numerator and denominator gain the multiplier as a second factor, so a/2
                // with multiplier 3 becomes (a·3)/(2·3); negateIf then reapplies the original
                // term's sign.
                children[0] = args[0].getChild(0).deepCopy();
                children[1] = multiplier.deepCopy();
                Expression[] denomChildren = new Expression[2];
                denomChildren[0] = args[0].getChild(1).deepCopy();
                denomChildren[1] = multiplier.deepCopy();
                result = new Quotient(new Product(children), new Product(denomChildren));
                result.negateIf(args[0].isNegative());
            } else {
                children[0] = args[0].deepCopy();
                children[1] = multiplier.deepCopy();
                prod = new Product(children);
                // Builds (x·LCD)/LCD for a term that had no denominator.
                result = new Quotient(prod, lcd.deepCopy());
            }

            result.setEnvironment(this);

            return result;
        }

        @Override
        public StatementText describe() {
            StatementText results = new StatementText();
            // When no multiplication is needed, the description says the term is only carried
            // down.
            if (alreadyLcd) {
                results.appendExpression(args[0]);
                results.appendTranslated("already has LCD so just carry it down", true, false);
                return results;
            }
            results.appendTranslated("Multiply", false, true);
            results.appendExpression(args[0]);
            results.appendTranslated("top and bottom by", true, true);
            results.appendExpression(multiplier);
            results.appendTranslated("to get LCD", true, true);
            results.appendExpression(lcd);
            return results;
        }
    }
}
