/*
 * Removes absolute-value bars when the operand can be shown to be non-negative, using |a| = a for
 * a ≥ 0. create works on a copy of the operand, rejects it if it is marked negative, unwraps it,
 * and accepts it when isNonNegativeQuadratic or the recursive isNonNegative check succeeds.
 * isNonNegative recognises a fixed set of forms and answers false for anything else, so an operand
 * it cannot prove leaves the bars in place. computeResult then copies the operand and settles its
 * sign.
 */
package app.steps;

import algebra.expr.AbsoluteValue;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Logarithm;
import algebra.expr.Power;
import algebra.expr.Root;
import algebra.expr.Sum;
import algebra.solver.MathExpressions;
import app.base.StatementText;
import app.base.Translations;
import app.solver.SolveContext;

public class NonNegativeAbsoluteValueStep extends ExpressionStep implements StepFactory {

    public NonNegativeAbsoluteValueStep() {
    }

    private NonNegativeAbsoluteValueStep(AbsoluteValue expression) {
        super(expression);
    }

    public static NonNegativeAbsoluteValueStep create(AbsoluteValue expression) {
        NonNegativeAbsoluteValueStep step;
        // Copied so that unwrapping cannot touch the original operand.
        Expression operand = expression.getOperand().deepCopy();
        if (operand.isNegative())
            step = null;
        else {
            operand = operand.unwrap();

        	// The nested branches reduce to accepting when either check holds; the childCount test
        	// changes nothing, since a leaf that passes isNonNegative still enters the outer
        	// branch.
        	if (isNonNegativeQuadratic(operand))
        		step = new NonNegativeAbsoluteValueStep(expression);
            else if (operand.childCount() >= 1 || isNonNegative(operand))
            {
                if (isNonNegative(operand))
                    step = new NonNegativeAbsoluteValueStep(expression);
                else
                	step = null;
            }
        	else
        		step = null;
        }
        return step;
    }

	/**
	 * Matches a two-term sum whose first term evaluates to at least 1 and whose second term is a
	 * sine or cosine, such as 2 + cos x, which stays at or above 1 because cosine is at least -1
	 * for real arguments.
	 */
	private static boolean isPerfectSquareTerm(Sum operand) {
		return operand.childCount() == 2 && operand.getChild(0).isEvaluable()
					&& operand.getChild(0).floatValue() >= 1
					&& (operand.getChild(1).getKind() == Kind.SINUS
					|| operand.getChild(1).getKind() == Kind.COSINUS);
	}

	public static boolean isNonNegative(Expression operand) {
        // The sign flag is checked before unwrapping, so a negated term fails at once even if its
        // body would pass.
        if (operand.isNegative()) {
            return false;
        }
        operand = operand.unwrap();
        if (operand.isNumber() && (operand.floatValue() >= 0)){
            return true;
        }
        // The exponent must be an even number, tested on its float value: x^4 passes because 4 % 2
        // == 0, and x^3 fails.
        if (operand.getKind() == Kind.RAISEDEXPRESSION
                && ((Power) operand).getExponent().isNumber()
                && ((Power) operand).getExponent().floatValue() % 2 == 0) {
            return true;
        }
        if (operand.getKind() == Kind.ABSOLUTEVALUE) {
            return true;
        }
        // Base and argument must both evaluate to at least 1, as in log base 2 of 8 = 3.
        if ((operand.getKind() == Kind.LOGARITHM
                && ((Logarithm) operand).getBase().isEvaluable() && ((Logarithm) operand)
                .getBase().floatValue() >= 1)
                && (((Logarithm) operand).getArgument().isEvaluable() && ((Logarithm) operand)
                        .getArgument().floatValue() >= 1)) {
            return true;
        }
        // A root with an even numeric index, such as a square root, counts as non-negative
        // whatever its radicand.
        if (operand.getKind() == Kind.ROOT
                && ((Root) operand).getIndex().isNumber()
                && ((Root) operand).getIndex().floatValue() % 2 == 0) {
            return true;
        }
        
        if (operand.getKind() == Kind.RAISEDEXPRESSION
                && ((Power) operand).getBase().isNumber() && ((Power) operand).getBase().floatValue() > 0) {
			return true;
		}
        
        // Every factor or term must pass recursively, and one failure stops the loop, so x²·|y|
        // passes while x²·y does not. A product or sum with no children passes.
        if (operand.getKind() == Kind.PRODUCT || operand.getKind() == Kind.SUM) {
            boolean nonNegativeChildren = true;
            for (int i = 0; i < operand.childCount(); i++) {
                if (!isNonNegative(operand.getChild(i))) {
                    nonNegativeChildren = false;
                    break;
                }
            }
            if (nonNegativeChildren) {
                return true;
            }
        }
		// A sum whose terms did not all pass may still qualify as a whole, as x² + 2x + 1 does
		// through its zero discriminant.
		if (operand.getKind() == Kind.SUM
		&& (isNonNegativeQuadratic(operand) || isPerfectSquareTerm((Sum) operand)))
			return true;

        return false;
    }

    /**
     * True when coefficients[0] > 0 and b² − 4·c0·c2 ≤ 0, e.g. x² + 2x + 1 gives 4 − 4 = 0. The
     * discriminant is kept as a float, so a value between 0 and 1 stays positive.
     */
    private static boolean isNonNegativeQuadratic(Expression operand) {
		if (operand.getKind() == Expression.Kind.SUM && MathExpressions.polynomialDegree(operand) == 2) {
			float[] coefficients = MathExpressions.quadraticCoefficients(operand);
			if (coefficients != null) {
				float radicand = coefficients[1] * coefficients[1] - 4 * coefficients[0] * coefficients[2];
				if( (radicand == 0 || radicand < 0) && coefficients[0] > 0)
					return true;
			}
		}
		return false;
	}

    @Override
    public Expression computeResult() {
        // Child 0 is the operand. The result is negative when exactly one of the bars and the
        // operand is marked negative, so -|x² + 1| gives -(x² + 1).
        Expression result = args[0].getChild(0).deepCopy();
        return result.setNegative(args[0].isNegative() ^ args[0].getChild(0).isNegative());
    }

    public NonNegativeAbsoluteValueStep applyTo(SolveContext step) {
        Expression logExpression = step.getExpression();
        if (logExpression.getKind() != Kind.ABSOLUTEVALUE)
            return null;

        return NonNegativeAbsoluteValueStep.create((AbsoluteValue) logExpression);
    }

    @Override
    public BaseStep tryApply(SolveContext step) {
        return applyTo(step);
    }

    @Override
    public StatementText describe() {
        StatementText text = new StatementText();
        text.appendTranslated("Since", false, true);
        text.appendExpression(this.args[0].getChild(0));
        text.appendText(" >= 0, " + Translations.translateWithSpacing("then", true, true) + " |a| = a " + Translations.translateWithSpacing("if", true, true) + " a \u2265 0");
        return text;
    }
}
