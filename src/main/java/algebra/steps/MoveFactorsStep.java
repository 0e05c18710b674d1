package algebra.steps;

import app.solver.Evaluator;
import app.solver.SolveContext;
import app.solver.SolverException;
import app.base.StatementText;
import algebra.expr.Equation;
import algebra.expr.Equation.ComparisonOperator;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.IntegerValue;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Variable;
import app.steps.BaseStep;
import app.steps.ChainedCompositeStep;
import app.steps.SimplifyStep;
import app.steps.StepException;
import app.steps.StepFactory;
import java.util.ArrayList;
import java.util.List;

/** Selects the factor in a product that has the variable that we are solving for,
 *  and then divides both sides by the other factors.  Simplifies the result. */
public class MoveFactorsStep extends ChainedCompositeStep implements StepFactory {
    /**
     * The variable being solved for. describe() names it as the factor that stays on the left.
     */
    private Variable factor;

    public MoveFactorsStep() {}

    private MoveFactorsStep(Equation eq, StepBase a, BaseStep b, Variable factor) {
        super(eq, new BaseStep[2]);
        this.children[0] = a;
        this.children[1] = b;
        this.factor = factor;
    }

    /**
     * Returns null if the right side involves var, the equation contains infinity, no split is
     * possible, or simplifying gives nothing. A StepException from either child also gives null.
     */
    public static MoveFactorsStep create(Equation initial, Variable var, Evaluator eval) {
        MoveFactorsStep result = null;

        // This step only applies to equations that don't have a variable on the right.
        if (!StepBase.matchesVariable(initial.getRight(), var) && !initial.containsKind(Kind.INFINITY)) {
            StepBase first;
            SimplifyStep second;

            try {
                // A null split means there is nothing to divide by, so there is no step.
                first = ProductSplit.create(initial, var);
                if (first == null)
                    return null;

                // The composite needs both children, so a split whose quotient cannot be
                // simplified is dropped.
                second = SimplifyStep.create(first.getResult(), eval);
                if (second != null)
                    result = new MoveFactorsStep(initial, first, second, var);
            }
            catch (StepException ex) {
                result = null;
            }
        }

        return result;
    }

    /** Applies the step if possible, and returns the result. */
    public MoveFactorsStep create(SolveContext context) throws SolverException {
        Expression expr = context.getExpression();
        if (expr.getKind() != Kind.EQUATION)
            return null;

        return MoveFactorsStep.create((Equation) expr, context.getSolveVariable(), context.getSolver());
    }

    @Override
    public BaseStep tryApply(SolveContext context) throws SolverException {
        return create(context);
    }

    @Override
    public StatementText describe() {
        StatementText buf = new StatementText();

        buf.appendTranslated("Move factors not having", false, true);
        buf.appendExpression(factor);
        buf.appendTranslated("from the left side of equation", true, true);
        buf.appendExpression(expression);
        return buf;
    }

    /** Divides both sides of the equation by the factors of the left side
     *  that don't contain the variable.
     */
    private static class ProductSplit extends StepBase {
        private boolean negativeDivisor = false;

        private ProductSplit(Equation initial) {
            super(initial);
        }

        /**
         * The left side must be a product with exactly one factor involving var and at least one
         * other factor. Example: 2*3*x = 12 gives (2*3*x)/(2*3) = 12/(2*3).
         */
        public static ProductSplit create(Equation initial, Variable var) {
            ProductSplit result = new ProductSplit(initial);
            Expression a = initial.getLeft();
            Expression b = initial.getRight();

            Expression factor;
            List<Expression> factors;
            int fcount;

            Expression aNew = null;
            Expression bNew = null;

            // Only a product that contains no zero can be split
            if (a.getKind() == Kind.PRODUCT && !a.containsMatchingSubterm(Kind.INTEGER, new IntegerValue(0))) {
                fcount = a.childCount();
                factors = new ArrayList<Expression>();

                for (int j = 0; j < fcount; j++) {
                    // Each factor is deep-copied, so the divisor built from them shares no nodes
                    // with the initial equation.
                    factor = a.getChild(j).deepCopy();

                    if (StepBase.matchesVariable(factor, var)) {
                        // term holds the single factor with the variable. A second such factor
                        // makes the split impossible.
                        if (result.term != null)
                            return null; // If there's more than one, it can't be solved here
                        result.term = factor;

                    } else {
                        factors.add(factor);
                    }
                }

                if (factors.size() < 1)
                    // Give up if there is nothing to divide by
                    return null;

                if (factors.size() > 1)
                    result.copy = new Product(factors.toArray(new Expression[0]));

                else
                    result.copy = factors.get(0);

                // The divisor takes the minus sign of a negated product, so that sign is divided
                // out as well.
                if (a.isNegative())
                    result.copy.setNegative(true);

                aNew = new Quotient(a.deepCopy(), result.copy);
                // The right side is divided by its own copy, so the two quotients share no nodes.
                result.copyOfCopy = result.copy.deepCopy();
                bNew = new Quotient(b.deepCopy(), result.copyOfCopy);

                result.result3 = new Equation(aNew, bNew, initial.getOp());

                // Inequalities need extra care
                if (initial.getOp() != ComparisonOperator.EQ) {

                    // We can't handle this case now
                    if ( StepBase.matchesStrictly(result.copy, var) )
                        return null;

                    // In other cases, watch out for dividing by a negative number
                    else if (result.copy.isNegative()) {
                        // Dividing an inequality by a negative reverses it. For example, -2x < 6
                        // becomes x > -3 once simplified.
                        result.negativeDivisor = !result.negativeDivisor;
                        result.result3.invert();
                    }
                }

                return result;
            }

            return null;
        }

        @Override
        public Expression computeResult() {
            return this.result3;
        }

        @Override
        public StatementText describe() {
            StatementText buf = new StatementText();

            buf.appendTranslated("Divide both sides of equation", false, true);
            buf.appendExpression(equation);
            buf.appendTranslated("by", true, true);
            buf.appendExpression(copy);

            // Set only for inequalities whose divisor is negative.
            if (negativeDivisor)
                buf.appendTranslated("and flip the inequality because we divided by a negative", true, false);

            return buf;
        }
    }
}
