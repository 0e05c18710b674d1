/*
 * Combines like terms into one expression. The numeric coefficients of all the arguments are
 * summed with BigDecimal. The kind of the first argument then decides how that total is rebuilt:
 * as a plain number, as a sum of numerators over one denominator, or as the total times the first
 * term's non-numeric factors. describe lists the same arguments as "Add together a, b and c".
 */
package app.factor.rules;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import algebra.expr.AbstractLeaf;
import algebra.expr.DecimalNumber;
import algebra.expr.DegreeAngle;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.IntegerValue;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Sum;
import algebra.solver.ExpressionMatcher;
import algebra.solver.MathExpressions;
import app.base.StatementText;
import app.steps.ExpressionStep;

public class AddTerms extends ExpressionStep {

	public AddTerms(Expression[] expressions) {
		super(expressions);
	}

	@Override
	public Expression computeResult() {
		// Running total of the coefficients, with one contribution per term. For terms whose
		// constant factors evaluate to 3 and 5, the total is 8.
		BigDecimal constant = new BigDecimal(0);
		// Set when any argument is of kind E. Such a sum is never collapsed to a bare number, even
		// if the first term is a leaf.
		boolean e = false;

		for (Expression term : args) {
			if (term.getKind() == Kind.E) {
				e = true;
			}
			if (term.isNumber() && !term.isNumeric()) {
				// Parsing the float's text keeps a value such as 0.1 as 0.1, whereas the numeric
				// constructor in the branch below takes the full binary value of the float.
				constant = constant.add(new BigDecimal(term.floatValue()
						+ ""));
			} else if (MathExpressions.constantFactor(term).isEvaluable()) {
				constant = constant.add(new BigDecimal(MathExpressions
						.constantFactor(term).floatValue()));
			} else {
				// When the coefficient of the coefficient is not evaluable or equals 1, 1 is
				// added to the running total.
				if (!MathExpressions.constantFactor(
								MathExpressions.constantFactor(term))
								.isEvaluable()
						|| MathExpressions.constantFactor(
								MathExpressions.constantFactor(term))
								.floatValue() == 1)
					constant = constant.add(new BigDecimal(1));
				else
					constant = constant.add(new BigDecimal(
							MathExpressions.constantFactor(MathExpressions
									.constantFactor(term)).floatValue()));
			}
		}

		Expression result;
		// When the first term is a leaf, possibly inside parentheses, and no term is of kind E,
		// the result is the total alone. It becomes a DegreeAngle when the first term is a degree
		// value.
		if (args[0] instanceof AbstractLeaf && !e
				|| (args[0].getKind() == Kind.PARENTHESES
						&& args[0].getChild(0) instanceof AbstractLeaf && !e)) {
			if (args[0].getKind() == Kind.DEGREE)
				result = new DegreeAngle(constant.floatValue());
			else
				result = DecimalNumber.fromFloat(constant.floatValue());
		} else if (args[0].getKind() == Kind.QUOTIENT) {
			// Each numerator is copied and takes the sign of its own term. The denominator comes
			// from the first term alone, so the result equals the input only when all terms share
			// that denominator.
			Expression[] numerators = new Expression[args.length];
			for (int i = 0; i < args.length; i++) {
				numerators[i] = args[i].getChild(0).deepCopy();
				numerators[i].negateIf(args[i].isNegative());
			}
			// Two numerators that are negatives of each other, as in a/d and -a/d, cancel to 0
			// before any Sum is built.
			if (numerators.length == 2) {
				Expression dup = numerators[1].deepCopy();
				dup.negate();
				if (ExpressionMatcher.isEquivalent(dup, numerators[0])) {
					return new IntegerValue(0);
				}
			}

			Sum num = new Sum(numerators);
			Expression denom = args[0].getChild(1).deepCopy();
			result = new Quotient(num, denom);
		} else {
			// The sign of the total is folded into the inherited optional flag and the coefficient
			// is kept as its absolute value, so the sign sits on the whole product.
			optional = (optional ^ constant
					.floatValue() < 0);
			Expression decNum = DecimalNumber.fromFloat(constant.abs()
					.floatValue());
			// The coefficient goes first. For 3x + 5x, with the first term Product(3, x), the list
			// becomes [8, x].
			List<Expression> productList = new ArrayList<Expression>();
			productList.add(decNum);

			if (args[0].getKind() == Kind.PRODUCT) {
				int children = args[0].childCount();
				for (int i = 0; i < children; i++) {
					Expression ch = args[0].getChild(i);
					// Keeps factors that are not numbers, or that are numeric and free of
					// variables. The first term's own number coefficient is therefore dropped in
					// favour of the total.
					if (!ch.isNumber() || (!ch.containsKind(Kind.VARIABLE)
							&& ch.isNumeric()))
						productList.add(ch.deepCopy());
				}
			} else {
				productList.add(args[0].deepCopy().setNegative(false));
			}
			// A one-element list means no factor was kept, so the bare coefficient is the result.
			if (productList.size() > 1)
				result = new Product(productList.toArray(new Expression[0]));
			else
				result = productList.get(0);
			result.setNegative(optional);
		}

		return result;
	}

	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		text.appendTranslated("Add together", false, true);
		// ", " follows every argument except the last two, " and " sits between the last two, and
		// nothing follows the last. A single argument is shown alone.
		int len = args.length;
		for (int i = 0; i < len; i++) {
			text.appendExpression(args[i]);
			if (i < len - 2) {
				text.appendText(", ");
			} else if (i == len - 2) {
				text.appendTranslated("and", true, true);
			}
		}
		return text;
	}

}
