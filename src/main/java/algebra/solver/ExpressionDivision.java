/*
 * Divides one expression by another, dispatching on the numerator's type through DivisionVisitor.
 * Each visit returns the quotient or null when it cannot divide exactly. Leaf-like types and
 * quotients only divide by a structurally matching divisor, which gives ±1. Powers lower their
 * exponent, roots divide their radicands, sums divide term by term, and products try
 * SimplifyQuotient before pairing factors with divisor factors. Nested calls recurse through
 * divide. Ranges, universal statements, equations, conjunctions and disjunctions throw instead of
 * returning null.
 */
package algebra.solver;

import app.solver.Evaluator;
import algebra.expr.AbsoluteValue;
import algebra.expr.AbstractLeaf;
import algebra.expr.CompositeExpression;
import algebra.expr.Conjunction;
import algebra.expr.DecimalNumber;
import algebra.expr.DegreeAngle;
import algebra.expr.Derivative;
import algebra.expr.Disjunction;
import algebra.expr.Equation;
import algebra.expr.EulerNumber;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Infinity;
import algebra.expr.IntegerValue;
import algebra.expr.Integral;
import algebra.expr.Limit;
import algebra.expr.Logarithm;
import algebra.expr.Parentheses;
import algebra.expr.Pi;
import algebra.expr.PlusMinus;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Range;
import algebra.expr.Root;
import algebra.expr.Sum;
import algebra.expr.UniversalStatement;
import algebra.expr.Variable;
import algebra.expr.Visitor;
import math.trig.TrigFunction;
import app.steps.BaseStep;
import app.steps.StepException;
import app.factor.rules.FactorOutQuotient;
import mm.e.fraction.SimplifyQuotient;

import java.util.ArrayList;
import java.util.List;

/**
 * Divide one expression by another.
 *
 */
public class ExpressionDivision {


/**
     * Divide one expression by another.
     *
     * @param e1 numerator
     * @param e2 divisor
     * @return the quotient, or null if it cannot be divided
     */
    public static Expression divide(Expression e1, Expression e2)
    {
        Expression result;
        // A divisor structurally equal to 1 returns a copy of e1, negated when the divisor is
        // negative; the visitor is skipped.
        if (ExpressionMatcher.isSameStructure(e2, new IntegerValue(1))) {
            result = e1.deepCopy().negateIf(e2.isNegative());
        }
        else result = (Expression) e1.accept(new DivisionVisitor(e2));
        return result;
    }

    /**
     * Gives 1 when ExpressionMatcher.isSameStructure matches the two, negative when exactly one of
     * them is negative; otherwise null.
     */
    static private IntegerValue signFactor(Expression e1, Expression e2)
    {
        IntegerValue result = null;
        if (ExpressionMatcher.isSameStructure(e1, e2)) {
            boolean negative = e1.isNegative() ^ e2.isNegative();
            result = new IntegerValue(1).applyNegative(negative);
        }
        return result;
    }

    /**
     * Each visit divides the visited expression by the divisor field. A null result means it could
     * not be divided, and composite visits pass that null up.
     */
    static private class DivisionVisitor implements Visitor {

        /**
         * Power and Sum visits may replace this with the parenthesised divisor's content. Later
         * visits through the same visitor, such as Sum's terms, then see the unwrapped form.
         */
        Expression divisor;

        DivisionVisitor(Expression divisor)
        {
            this.divisor = divisor;
        }

        /**
         * Exponent 0 gives 1 and exponent 1 gives the base itself, so x^1 never appears.
         */
        private Expression powerOf(Expression base, int power)
        {
            Expression newBase;
            if (power == 0)
                newBase = new IntegerValue(1);
            else if (power == 1)
                newBase = base;
            else {
                newBase = new Power(base, new IntegerValue(power));
            }
            return newBase;
        }

        @Override
        public Object visit(TrigFunction f)
        {
            return signFactor(f, divisor);
        }

        @Override
        public Object visit(AbsoluteValue a)
        {
            return signFactor(a, divisor);
        }

        @Override
        public Object visit(Power p)
        {
            // Unwrapping lets (x^2) divide like x^2.
            if (divisor.getKind() == Kind.PARENTHESES)
                divisor = divisor.getChild(0);
            boolean reversed = false;

            // A divisor matching only in negated form is still accepted, and the sign of the
            // result is then flipped.
            if (!ExpressionMatcher.matchesIgnoringRaise(p, divisor)) {
                if (ExpressionMatcher.matchesIgnoringRaise(p, divisor.deepCopy().negate()))
                    reversed = true;
                else
                    return null;
            }

            Expression base = p.getChild(0).deepCopy();
            Expression power = p.getChild(1).deepCopy();
            boolean negative = p.isNegative() ^ divisor.isNegative();
            if (reversed) {
                if (negative)
                    negative = false;
                else
                    negative = true;
            }
            Expression result;
            // RAISEDEXPRESSION divisors subtract exponents, while any other matching divisor
            // counts as the base to the first power.
            switch (divisor.getKind()) {
                case RAISEDEXPRESSION:
                    Expression divisorPower = divisor.getChild(1).deepCopy();
                    if (power.isNumber() && divisorPower.isNumber()) {
                        // A negative difference means the divisor has the higher power, so x^2
                        // over x^5 gives null, while x^5 over x^2 gives x^3.
                        int powerValue = power.intValue() - divisorPower.intValue();
                        if (powerValue < 0)
                            result = null;
                        else {
                            result = powerOf(base, powerValue);
                            result.setNegative(negative ^ divisor.getChild(0).isNegative());
                        }
                    }
                    else {
                        // Non-numeric exponents give base^(p + (−q)). The negation changes the
                        // deep copy, not the divisor.
                        Expression[] powerTerms = {power, divisorPower};
                        powerTerms[1].negate();
                        Sum newPower = new Sum(powerTerms);
                        result = new Power(base, newPower);
                        result.setNegative(negative);
                    }
                    break;
                default:
                    // x^5 over x gives x^4; a symbolic exponent n gives x^(n + (−1)).
                    if (power.isNumber()) {
                        result = powerOf(base, power.intValue() - 1);
                        result.setNegative(negative);
                    }

                    else {
                        Expression[] powerTerms = {power, new IntegerValue(1)};
                        powerTerms[1].negate();
                        Sum newPower = new Sum(powerTerms);
                        result = new Power(base, newPower);
                        result.setNegative(negative);
                    }
                    break;
            }
            return result;
        }

        @Override
        public Object visit(Range r)
        {
            throw new RuntimeException("Attempt to divide a range");
        }

        @Override
        public Object visit(Root r)
        {
            // Only roots of equivalent index divide; √12 over √3 divides 12 by 3 and gives √4,
            // with no further simplification.
            Expression result = null;
            if (divisor.getKind() == Kind.ROOT
                    && (ExpressionMatcher.isEquivalent(r.getIndex(), ((Root) divisor).getIndex()))) {
                Expression innerResult = divide(r.getChild(0), divisor.getChild(0));
                if (innerResult != null) {
                    // A radicand quotient of exactly 1 returns ±1 rather than a root of 1.
                    if(innerResult.getKind() == Kind.INTEGER
                            && innerResult.floatValue() == 1f) {
                        result = new IntegerValue(1).applyNegative(divisor.isNegative() ^ r.isNegative());
                    }
                    else{
                        result = new Root(innerResult, r.getIndex());
                        result.setNegative(divisor.isNegative() ^ r.isNegative());
                    }
                }
            }
            return result;
        }

        @Override
        public Object visit(Sum s)
        {
            // Unwrapping lets a parenthesised sum divisor reach the sum-by-sum factoring below.
            if (divisor.getKind() == Kind.PARENTHESES) {
                divisor = divisor.getChild(0);
            }
            Expression result = null;
            // A sum over a sum is first tried as a common factor; if that yields nothing,
            // term-wise division follows.
            if (divisor.getKind() == Kind.SUM) {
                result = FactorOutQuotient.factorOutSum(
                        s, divisor, new Evaluator(), false);
                if (result != null)
                    return result;
            }
            int size = s.childCount();
            Expression[] terms = new Expression[size];
            // Every term must divide, so (4 + 6)/2 gives 2 + 3, while (4 + 5)/2 gives null because
            // 5/2 fails.
            for (int i = 0; i < size; i++) {
                terms[i] = (Expression) s.getChild(i).accept(this);
                if (terms[i] == null) {
                    return null;
                }
            }
            result = new Sum(terms);
            return result;
        }

        @Override
        public Object visit(UniversalStatement u)
        {
            throw new RuntimeException("Attempt to divide a Universal statement");
        }

        @Override
        public Object visit(Variable v)
        {
            return signFactor(v, divisor);
        }

        @Override
        public Object visit(Conjunction j)
        {
            throw new RuntimeException("Attempt to divide a disjunction");
        }

        @Override
        public Object visit(DecimalNumber d)
        {
            return signFactor(d, divisor);
        }

        @Override
        public Object visit(DegreeAngle g)
        {
            // The angle divides as an integer, and an integer result is wrapped back as a degree
            // angle.
            Object result = visit(new IntegerValue(g.intValue()));
            if (result != null)
                result = new DegreeAngle(((IntegerValue) result).intValue());
            return result;
        }

        @Override
        public Object visit(Derivative d)
        {
            return null;
        }

        @Override
        public Object visit(Disjunction d)
        {
            throw new RuntimeException("Attempt to divide a disjunction");
        }

        @Override
        public Object visit(EulerNumber e)
        {
            return signFactor(e, divisor);
        }

        @Override
        public Object visit(Equation e)
        {
            throw new RuntimeException("Attempt to divide an equation");
        }

        @Override
        public Object visit(Infinity e)
        {
            // Infinity divided by any leaf stays infinity unchanged; a composite divisor gives
            // null.
            return !(divisor instanceof AbstractLeaf) ? null : e;
        }

        @Override
        public Object visit(IntegerValue e)
        {
            IntegerValue result = null;
            // Composite divisors and an integer 0 divisor give null.
            if (!(divisor instanceof AbstractLeaf)
                    || (divisor.getKind() == Kind.INTEGER && divisor.intValue() == 0)) {
                return null;
            }
            // Integer divisors must divide exactly, so 12/3 gives 4 and 12/5 gives null. Other
            // leaf divisors use their float value: 3 over 1.5 has remainder 0 and rounds to 2.
            if (divisor.getKind() != Kind.INTEGER || e.intValue() % divisor.intValue() == 0) {
                if (divisor.getKind() == Kind.INTEGER || e.intValue() % divisor.floatValue() == 0) {
                    int divisionResult = divisor.getKind() == Kind.INTEGER
                            ? e.intValue() / divisor.intValue()
                            : Math.round(e.intValue() / divisor.floatValue());
                    // A zero quotient, as for 0/5, is reported as null, not 0.
                    if (divisionResult != 0)
                        result = new IntegerValue(divisionResult);
                }
            }
            return result;
        }

        @Override
        public Object visit(Integral i)
        {
            return signFactor(i, divisor);
        }

        @Override
        public Object visit(Limit l)
        {
            return signFactor(l, divisor);
        }

        @Override
        public Object visit(Logarithm l)
        {
            return signFactor(l, divisor);
        }

        @Override
        public Object visit(Parentheses p)
        {
            Expression result;
            // Parentheses over parentheses only match as a whole to ±1; otherwise the inside is
            // divided and wrapped again.
            if (divisor.getKind() == Kind.PARENTHESES)
                result = signFactor(p, divisor);
            else {
                Expression expression = (Expression) p.getChild(0).accept(this);
                result = expression == null ? null : new Parentheses(expression);
            }
            return result;
        }

        @Override
        public Object visit(Pi p)
        {
            return signFactor(p, divisor);
        }

        @Override
        public Object visit(PlusMinus p)
        {
            // The ± term is divided and wrapped again, and null passes through.
            Expression child = (Expression) p.term().accept(this);
            return child != null ? new PlusMinus(child) : child;
        }

        @Override
        public Object visit(Product m)
        {
            Expression result;
            // First the whole product is simplified as a quotient. A remaining quotient is divided
            // once more, num by den, keeping its sign.
            BaseStep step = SimplifyQuotient.create(new Quotient(m.deepCopy(), divisor.deepCopy()));
            if (step != null) {
                try {
                    result = step.getResult().deepCopy();
                    if (result != null) {
                        // A simplified result of exactly 1, a null step or a StepException all go
                        // to factor-by-factor division below.
                        if (!(result instanceof IntegerValue && ((IntegerValue) result).intValue() == 1)) {
                            if (result.getKind() == Kind.QUOTIENT) {
                                Expression divide = divide(result.getChild(0), result.getChild(1));
                                if (divide != null)
                                    result = divide.negateIf(result.isNegative());
                            }
                            return result;
                        }
                    }
                } catch (StepException ex) {
                    // fall back to dividing term by term
                }
            }
            // Each product factor is divided by every unused divisor factor in turn, and each
            // divisor factor can be used once. For 6·x·y over 2·x, when only 6 by 2 and x by x
            // succeed, 6 becomes 3, x becomes 1 and is dropped, and y stays, giving 3·y.
            List<Expression> newTerms = new ArrayList<>();
            Expression[] multiplicands = m.getChildren();
            Expression[] divisors;
            boolean[] used;
            if (divisor.getKind() == Kind.PRODUCT) {
                divisors = ((Product) divisor).getChildren();
                used = new boolean[divisors.length];
            }
            else {
                divisors = new Expression[]{divisor};
                used = new boolean[1];
            }

            for (Expression multiplicand : multiplicands) {
                for (int i = 0; i < divisors.length; i++) {
                    if (used[i] == false) {
                        Expression termResult = divide(multiplicand, divisors[i]);
                        if (termResult != null) {
                            used[i] = true;
                            multiplicand = termResult.deepCopy().setNegative(multiplicand.isNegative());
                            // Once a factor has become 1, no further divisor factor is spent on
                            // it.
                            if (multiplicand.getKind() == Kind.INTEGER && ((IntegerValue) multiplicand).getValue() == 1) {
                                break;
                            }
                        }
                    }

                }
                // Factors equal to 1 are dropped, and so are composites with no first child.
                if (!ExpressionMatcher.isEquivalent(multiplicand, new IntegerValue(1))){
                    if (multiplicand instanceof CompositeExpression) {
                        if ((multiplicand.getChild(0) != null)) {
                            newTerms.add(multiplicand);
                        }
                    } else {
                        newTerms.add(multiplicand);
                    }
                }
            }
            // Any divisor factor left unused means the division failed.
            for (boolean b : used) {
                if (!b)
                    return null;
            }

            // No factors left gives 1, one gives itself unwrapped, and more give a new product.
            switch (newTerms.size()) {
                case 0:
                    result = new IntegerValue(1);
                    break;
                case 1:
                    result = newTerms.get(0);
                    break;
                default:
                    result = new Product(newTerms.toArray(new Expression[0]));
            }
            // The sign is set once from the operands' signs, which overrides signs carried by the
            // kept factors.
            result.setNegative(m.isNegative() ^ divisor.isNegative());
            return result;
        }

        @Override
        public Object visit(Quotient q)
        {
            return signFactor(q, divisor);
        }

    }
}
