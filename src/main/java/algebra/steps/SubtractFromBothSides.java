package algebra.steps;

import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.Sum;
import app.base.StatementText;
import java.util.ArrayList;
import java.util.List;

/**
 * Subtract term from both sides of the equation.
 * <p>
 * Example.
 * <p>
 * <math><mn>2</mn><mi>x</mi><mo>=</mo><mn>5</mn><mo>&#8658;</mo><mn>2</mn>
 * <mi>x</mi><mo>-</mo><mn>5</mn><mo>=</mo><mn>5</mn><mo>-</mo><mn>5</mn>
 * </math>
 */
public class SubtractFromBothSides extends StepBase {

	/**
	 * Constructor.
	 * 
	 * @param e
	 *            - the equation.
	 * @param term
	 *            - subtracted from both sides.
	 * @param side
	 *            - index of the side that contains the term.
	 */
	public SubtractFromBothSides(Equation e, Expression term, int side) {
		// The constructor builds the whole result, so the step is fixed once created.
		super(e);

		this.term = term;
		// Negated deep copy of the term; adding it to a side subtracts the term.
		this.copy = term.deepCopy().negate();

		Expression side1 = e.getChild(side);

		Expression[] c = new Expression[2];

		// Reference comparison: the term is the whole side, so the side becomes side + (-term).
		if (side1 == term) {
			c[side] = new Sum(side1.deepCopy(), copy);
		} else {
			int n = side1.childCount();
			List<Expression> nodes = new ArrayList<Expression>();
			for (int i = 0; i < n; ++i) {

				Expression child = side1.getChild(i);

				nodes.add(side1.getChild(i).deepCopy());

				// Matches by reference, not by structure. The negated copy goes right after the
				// matching child, so 2x + 5 with term 5 gives 2x + 5 - 5.
				if (child == term) {
					nodes.add(copy);
				}
			}

			// A side without children that is not the term itself is kept and the negated term is
			// appended.
			if (n == 0) {
				nodes.add(side1);
				nodes.add(copy);
			}

			c[side] = new Sum(nodes.toArray(new Expression[0]));
		}

		// The other side gets its own copy so the two sides share no node.
		this.copyOfCopy = copy.deepCopy();

		// Index of the other side; side is expected to be 0 or 1.
		int inv = side == 0 ? 1 : 0;
		c[inv] = new Sum(e.getChild(inv).deepCopy(), copyOfCopy);

		result3 = new Equation(c, e.getOp());
	}

	@Override
	public Expression computeResult() {
		return result3;
	}

	@Override
	public StatementText describe() {
		StatementText t = new StatementText();
		t.appendTranslated("Subtract", false, true);
		t.appendExpression(term);
		t.appendTranslated("from both sides of the equation", true, false);

		return t;
	}
}
