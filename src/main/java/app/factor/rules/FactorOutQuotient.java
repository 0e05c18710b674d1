/*
 * Reduces a quotient whose numerator is a sum by dividing the numerator by the denominator term by
 * term, as in polynomial long division. factorOutSum repeatedly divides the leading term of the
 * current numerator by the denominator's leading term, subtracts quotient times denominator, and
 * has the solver simplify the remainder until it is zero. With allowRemainder it may instead
 * return the partial quotient plus the remainder over the denominator. tryFactorOut wraps its
 * inputs as sums, yields to DifferenceOfSquares and SimplifySum when those apply, and packages the
 * outcome as a step on the numerator.
 */
package app.factor.rules;

import java.util.ArrayList;

import algebra.solver.ExpressionDivision;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.solver.SpecialTerm;
import app.base.StatementText;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.IntegerValue;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Sum;
import app.steps.BaseStep;
import app.steps.CarryDownStep;
import app.steps.ExpressionStep;
import app.steps.StepException;
import app.steps.StepFactory;

/**
 * Factor the denominator of a quotient out of its numerator if possible.
 */
public class FactorOutQuotient extends ExpressionStep implements SpecialTerm, StepFactory {
    /**
     * Holds the finished replacement built by tryFactorOut; computeResult returns a copy of it,
     * and describe shows it.
     */
    private Expression factor;

    public FactorOutQuotient() {
    }

    private FactorOutQuotient(Expression expression, Expression quot) {
        super(expression);
        this.factor = quot;
    }

    /**
     * Try to divide a sum by another sum.
     *
     * @return the quotient, or null if the division does not work out.
     */
    public static Expression factorOutSum(Expression numerator, Expression denominator, Evaluator solver,
                                          boolean allowRemainder) {
        // Any infinity on either side makes the division give up.
        if (numerator.containsKind(Kind.INFINITY) || denominator.containsKind(Kind.INFINITY)) {
            return null;
        }
        Expression originalNum = numerator.deepCopy();
        int numTerms = originalNum.childCount();
        ArrayList<Expression> terms = new ArrayList<>();

        Expression nextNumerator = originalNum;
        Expression quot;
        // At most numTerms + 4 passes are made, so a remainder that never reaches zero ends the
        // search; a three-term numerator gets at most seven divisions.
        for (int iteration = 0; iteration < numTerms + 4; iteration++) {
            try {
                // Without allowRemainder, a non-sum numerator stops the division. With it, a
                // single term is wrapped as a one-term sum so that getChild(0) still works.
                if (nextNumerator.getKind() == Kind.SUM || allowRemainder) {
                    if (nextNumerator.getKind() != Kind.SUM) {
                        nextNumerator = new Sum(new Expression[]{nextNumerator});
                    }
                    // Leading term is divided by leading term. If that fails and the leading term
                    // contains a constant, the second term is tried instead; on a one-term
                    // numerator this throws, and the catch returns null.
                    quot = ExpressionDivision.divide(nextNumerator.getChild(0), denominator.getChild(0));
                    if ((quot == null) && nextNumerator.getChild(0).containsKind(Kind.CONSTANT)) {
                        quot = ExpressionDivision.divide(nextNumerator.getChild(1), denominator.getChild(0));
                    }
                    if (quot != null) {
                        terms.add(quot);
                    }
                } else {
                    quot = null;
                }
            } catch (Exception x1) {
                // Any failure during division gives up entirely, even when a remainder is allowed.
                return null;
            }
            if (quot == null) {
                // If no quotient is found for the current term, allowRemainder returns the terms
                // gathered so far plus nextNumerator over the denominator: after a quotient x with
                // remainder 1 and denominator x+1, the result is x + 1/(x+1).
                if (allowRemainder) {
                    if (terms.size() == 0) {
                        return null;
                    }
                    if (terms.size() == 1) {
                        quot = terms.get(0);
                    } else {
                        quot = new Sum(terms.toArray(new Expression[0]));
                    }
                    return new Sum(quot, new Quotient(nextNumerator, denominator));
                }
                return null;
            }

            // see if subtracting the quotient times the denominator results
            // in 0, carry down, and then try again
            Product subtrahend = new Product(quot, denominator);
            subtrahend.negate();
            Expression remainder = new Sum(nextNumerator, subtrahend);
            // The remainder is evaluated again and again until the solver returns nothing or only
            // carries it down. A bare integer 0 then means the division is exact; anything else
            // becomes the next numerator.
            do {
                int savedMode = solver.getMode();
                solver.setMode(1);
                BaseStep subStep = solver.evaluateChecked(remainder.deepCopy());
                solver.setMode(savedMode);
                if (subStep != null && !(subStep instanceof CarryDownStep)) {
                    try {
                        remainder = subStep.getResult();
                    } catch (StepException x1) {
                        // If a remainder step's result cannot be computed, this inner loop ends
                        // and the remainder reached so far is used for the next pass.
                        break;
                    }
                } else if (remainder instanceof IntegerValue && ((IntegerValue) remainder).intValue() == 0) {
                    // A single collected term is returned as it is; several are summed and
                    // simplified further when buildSum finds like terms among them.
                    if (terms.size() == 1) {
                        return terms.get(0);
                    }
                    Expression sum = new Sum(terms.toArray(new Expression[terms.size()]));
                    SimplifySum sumStep = SimplifySum.buildSum((Sum) sum.deepCopy(), solver);
                    if (sumStep != null) {
                        try {
                            return sumStep.getResult().deepCopy();
                        } catch (StepException x1) {
                            return sum;
                        }
                    }
                    return sum;
                } else {
                    break;
                }
            } while (true);

            nextNumerator = remainder;
        }
        // Pass limit reached: the same quotient-plus-remainder form is returned when allowed,
        // otherwise null.
        if (allowRemainder) {
            if (terms.size() == 0) {
                return null;
            }
            if (terms.size() == 1) {
                quot = terms.get(0);
            } else {
                quot = new Sum(terms.toArray(new Expression[0]));
            }
            return new Sum(quot, new Quotient(nextNumerator, denominator));
        }
        return null;
    }

    /**
     * Try to factor a sum by a quotient.
     *
     * @return the factoring step, or null if it did not work.
     */
    public static FactorOutQuotient tryFactorOut(Expression numerator, Expression denominator, Evaluator solver,
                                                 boolean allowRemainder) {
        Expression simplifiedNum = numerator.deepCopy();
        Expression simpDenominator = denominator.deepCopy();
        // With allowRemainder, single terms on either side are wrapped as one-term sums; without
        // it, non-sums are rejected just below.
        if (allowRemainder) {
            if (simplifiedNum.getKind() != Kind.SUM) {
                simplifiedNum = new Sum(new Expression[]{simplifiedNum});
            }
            if (simpDenominator.getKind() != Kind.SUM) {
                simpDenominator = new Sum(new Expression[]{simpDenominator});
            }
        }
        if ((simplifiedNum.getKind() != Kind.SUM) || (simpDenominator.getKind() != Kind.SUM)) {
            return null;
        }
        Sum originalNum = (Sum) simplifiedNum.deepCopy();
        Sum originalDenom = (Sum) simpDenominator.deepCopy();

        // leave sums that other rules can simplify to those rules
        if (!allowRemainder) {
            // In strict mode, null is returned when DifferenceOfSquares can factor either side or
            // buildSum can simplify the numerator, so those rules run instead.
            if ((null != DifferenceOfSquares.tryFactor((Sum) originalNum.deepCopy())) ||
                    (null != DifferenceOfSquares.tryFactor((Sum) originalDenom.deepCopy())) ||
                    (SimplifySum.buildSum((Sum) originalNum.deepCopy(), solver) != null)) {
                return null;
            }
        }

        // Divides using the wrapped denominator, so its getChild(0) is the leading term that
        // factorOutSum needs.
        simplifiedNum = factorOutSum(simplifiedNum.deepCopy(), originalDenom, solver, allowRemainder);
        if (simplifiedNum == null) {
            return null;
        }

        // With a one-term denominator, a trailing remainder quotient still has the one-term sum as
        // its denominator; this unwraps it to the bare term.
        if (simpDenominator.childCount() == 1 && simplifiedNum.childCount() > 0) {
            Expression mist = simplifiedNum.getChild(simplifiedNum.childCount() - 1);
            if (mist.getKind() == Kind.QUOTIENT) {
                mist = new Quotient(mist.getChild(0), mist.getChild(1).getChild(0));
            }
            simplifiedNum.setChild(simplifiedNum.childCount() - 1, mist);
        }
        Expression quot;
        // The step's expression is the numerator. With a remainder, the division result replaces
        // it; in strict mode it becomes the factorization, so x^2+3x+2 over x+1 turns into
        // (x+2)(x+1).
        if (allowRemainder) {
            quot = simplifiedNum.deepCopy();
        } else {
            quot = new Product(simplifiedNum.deepCopy(), originalDenom);
        }
        return new FactorOutQuotient(numerator, quot);
    }

    /**
     * Determine if a factor step is possible.
     *
     * @return a factor step if possible, or null.
     */
    @Override
    public FactorOutQuotient tryApply(SolveContext context) {
        Expression expr = context.getExpression();
        if (expr.getKind() != Kind.QUOTIENT) {
            return null;
        }
        // Applied as a rule, the division always runs in strict mode with no remainder allowed.
        return tryFactorOut(((Quotient) expr).getNumerator(), ((Quotient) expr).getDenominator(),
                context.getSolver(), false);
    }

    /**
     * Reduce the quotient by a factoring of the numerator.
     */
    @Override
    public Expression computeResult() {
        return factor.deepCopy();
    }

    /**
     * Describe the step for the solution steps list
     */
    @Override
    public StatementText describe() {
        StatementText results = new StatementText();
        results.appendTranslated("Factor out", false, true);
        results.appendExpression(factor);
        results.appendTranslated("from", true, true);
        results.appendExpression(args[0]);
        return results;
    }
}
