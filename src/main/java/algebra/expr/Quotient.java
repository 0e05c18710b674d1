/*
 * Models a fraction with the numerator in child 0 and the denominator in child 1. A zero
 * denominator gets special handling. floatValue returns a signed infinity when the denominator is
 * a one-sided zero and NaN otherwise. numericValue returns NaN, and for other denominators it
 * records through setSign whether the double result lies above or below the float one. isNumber
 * and isEvaluable accept a nonzero value over zero only while a static flag is set
 * (ExpressionScreenBase.getUseFlag and InternalSubstitutionsRule.applied respectively), so their
 * answers depend on that state.
 */
package algebra.expr;

import algebra.solver.ExpressionMatcher;
import app.calc.rules.InternalSubstitutionsRule;
import ui.expression.ExpressionScreenBase;

public class Quotient extends CompositeExpression {

    protected Quotient() {
    }

    public Quotient(Expression numExpr, Expression denExpr) {
        super(new Expression[2]);
        this.children[0] = numExpr;
        this.children[1] = denExpr;
    }

    @Override
    public int intValue() {
        // Infinite values are cast straight to int, which Java clamps to Integer.MAX_VALUE or
        // Integer.MIN_VALUE.
        float value = this.floatValue();
        if (Float.isInfinite(value)) {
            return (int)value;
        }
        // Non-integer children use the truncated float. Only whole children reach integer
        // division, e.g. 7/2 gives 3, or -3 when negated.
        if (this.children[0].floatValue() != (float)this.children[0].intValue() || this.children[1].floatValue() != (float)this.children[1].intValue()) {
            return (int)value;
        }
        return this.negative ? -(this.children[0].intValue() / this.children[1].intValue()) : this.children[0].intValue() / this.children[1].intValue();
    }

    @Override
    public Object accept(Visitor v) {
        return v.visit(this);
    }

    public float floatValue() {
        // NaN stays as the result for a near-zero denominator that the signed branch does not
        // take, such as 0/0 or an unsigned zero.
        float result = Float.NaN;
        if (Float.isNaN(this.children[0].floatValue()) || Float.isNaN(this.children[1].floatValue())) {
            return result;
        }
        // A one-sided zero denominator gives an infinity. The sign is negative when negation XOR a
        // negative numerator holds, and it is then multiplied by the denominator's sign, e.g. 1
        // over a zero with sign -1 gives -infinity. A sign of 0 yields NaN because infinity times
        // 0 is NaN.
        if (this.children[1].isSigned() && ExpressionMatcher.approxEquals(this.children[1].floatValue(), 0.0) && !ExpressionMatcher.approxEquals(this.children[0].floatValue(), 0.0)) {
            result = this.negative ^ this.children[0].floatValue() < 0.0f ? Float.NEGATIVE_INFINITY * (float)this.children[1].getSign() : Float.POSITIVE_INFINITY * (float)this.children[1].getSign();
        } else if (!ExpressionMatcher.approxEquals(this.children[1].floatValue(), 0.0)) {
            result = this.negative ? -(this.children[0].floatValue() / this.children[1].floatValue()) : this.children[0].floatValue() / this.children[1].floatValue();
        }
        return result;
    }

    public int getRank() {
        // A zero numerator over a zero denominator, by value or by rank, ranks -1; otherwise the
        // numerator's rank is used.
        if (this.children[0].getRank() == 0) {
            if (this.children[1].isNumber() && this.children[1].floatValue() == 0.0f || this.children[1].getRank() == 0) {
                return -1;
            }
        }
        return this.children[0].getRank();
    }

    public double numericValue() {
        double result = 0.0;
        // A denominator near zero gives NaN and leaves the sign unchanged.
        if (ExpressionMatcher.approxEquals(this.children[1].numericValue(), 0.0)) {
            result = Double.NaN;
        } else {
            double altResult;
            // When signed, epsilon times the current sign nudges the numerator before dividing;
            // that sign is read before setSign below overwrites it.
            if (this.isSigned()) {
                if (this.negative) {
                    result = -((this.children[0].numericValue() - this.epsilon * (double)this.getSign()) / this.children[1].numericValue());
                    altResult = -(this.children[0].floatValue() / this.children[1].floatValue());
                } else {
                    result = (this.children[0].numericValue() + this.epsilon * (double)this.getSign()) / this.children[1].numericValue();
                    altResult = this.children[0].floatValue() / this.children[1].floatValue();
                }
            } else if (this.negative) {
                result = -(this.children[0].numericValue() / this.children[1].numericValue());
                altResult = -(this.children[0].floatValue() / this.children[1].floatValue());
            } else {
                result = this.children[0].numericValue() / this.children[1].numericValue();
                altResult = this.children[0].floatValue() / this.children[1].floatValue();
            }
            // The double result is compared with the float quotient, and the sign records which
            // side it falls on, e.g. a double above the float gives 1.
            if (result == altResult) {
                this.setSign(0);
            } else if (result > altResult) {
                this.setSign(1);
            } else {
                this.setSign(-1);
            }
        }
        return result;
    }

    @Override
    public int getOrder() {
        // Order is the numerator's order minus the denominator's, e.g. 3 over 1 gives 2.
        return this.children[0].getOrder() - this.children[1].getOrder();
    }

    @Override
    public Expression.Kind getKind() {
        return Expression.Kind.QUOTIENT;
    }

    /**
     * A side reporting more than one child is bracketed, so a two-child numerator n over d prints
     * as (n)/d.
     */
    public String toText() {
        String numStr = "";
        if (this.getNumerator().childCount() > 1) {
            numStr = new StringBuilder(String.valueOf(numStr)).append("(").append(this.getNumerator().toText()).append(")").toString();
        } else {
            numStr = new StringBuilder(String.valueOf(numStr)).append(this.getNumerator().toText()).toString();
        }
        numStr = new StringBuilder(String.valueOf(numStr)).append("/").toString();
        if (this.getDenominator().childCount() > 1) {
            numStr = new StringBuilder(String.valueOf(numStr)).append("(").append(this.getDenominator().toText()).append(")").toString();
        } else {
            numStr = new StringBuilder(String.valueOf(numStr)).append(this.getDenominator().toText()).toString();
        }
        return this.isNegative() ? "-" + numStr : numStr;
    }

    public boolean isNumber() {
        boolean isNumber = true;
        // While signed (one-sided) values are in use, a nonzero number over zero still counts as a
        // number.
        if (ExpressionScreenBase.getUseFlag() && this.children[1].isNumber() && this.children[0].isNumber() && ExpressionMatcher.approxEquals(this.children[1].floatValue(), 0.0) && !ExpressionMatcher.approxEquals(this.children[0].floatValue(), 0.0)) {
            return true;
        }
        // Outside the flag case, a zero denominator is never a number.
        if (this.children[1].isNumber() && ExpressionMatcher.approxEquals(this.children[1].floatValue(), 0.0)) {
            return false;
        }
        // Otherwise it stays a number if the parent check passes and the numerator is a multiple
        // of the denominator, e.g. 6/3, since 6 % 3 is 0, but not 7/2. A quotient containing
        // infinity that passes the parent check with a non-NaN value also counts.
        if ((!super.isNumber() || this.children[0].floatValue() % this.children[1].floatValue() != 0.0f)
                && (!this.containsKind(Expression.Kind.INFINITY) || !super.isNumber() || Float.isNaN(this.floatValue()))) {
            isNumber = false;
        }
        return isNumber;
    }
    public boolean isEvaluable() {
        boolean isEvaluable = true;
        // While that static flag is set, a nonzero value over zero counts as evaluable.
        if (InternalSubstitutionsRule.applied && this.children[1].isEvaluable() && this.children[0].isEvaluable() && ExpressionMatcher.approxEquals(this.children[1].floatValue(), 0.0) && !ExpressionMatcher.approxEquals(this.children[0].floatValue(), 0.0)) {
            return true;
        }
        // Otherwise a zero denominator or a non-evaluable child makes the quotient non-evaluable.
        if (this.children[1].isEvaluable() && ExpressionMatcher.approxEquals(this.children[1].floatValue(), 0.0)) {
            isEvaluable = false;
        } else if (!this.children[0].isEvaluable() || !this.children[1].isEvaluable()) {
            isEvaluable = false;
        }
        return isEvaluable;
    }

    public Expression getDenominator() {
        return this.children[1];
    }

    public Expression getNumerator() {
        return this.children[0];
    }

    public String toString() {
        String numStr = "";
        // Uses the same bracketing as toText, built from the toString of each side.
        if (this.getNumerator().childCount() > 1) {
            numStr = new StringBuilder(String.valueOf(numStr)).append("(").append(this.getNumerator().toString()).append(")").toString();
        } else {
            numStr = new StringBuilder(String.valueOf(numStr)).append(this.getNumerator().toString()).toString();
        }
        numStr = new StringBuilder(String.valueOf(numStr)).append("/").toString();
        if (this.getDenominator().childCount() > 1) {
            numStr = new StringBuilder(String.valueOf(numStr)).append("(").append(this.getDenominator().toString()).append(")").toString();
        } else {
            numStr = new StringBuilder(String.valueOf(numStr)).append(this.getDenominator().toString()).toString();
        }
        return this.isNegative() ? new StringBuilder("-").append(numStr).toString() : numStr;
    }
}
