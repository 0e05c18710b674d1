/*
 * Merges a conjunction or disjunction of simple relations on one variable into a single statement.
 * combine first handles universal children, which either decide the whole junction or drop out of
 * it. It then checks that every child is a "variable op number" equation or a non-contradictory
 * range, and folds them into a lower and an upper float bound, each with an inclusive flag.
 * buildCombined turns those bounds back into an equation, a one-sided inequality, a Range or an
 * all-numbers statement. tryCreate runs combine on a deep copy only to see whether it succeeds,
 * and computeResult runs it again on a copy of args[0].
 */
package algebra.steps;

import java.util.ArrayList;
import java.util.List;

import app.solver.SolveContext;
import app.base.StatementText;
import algebra.expr.CompositeExpression;
import algebra.expr.AbstractLeaf;
import algebra.expr.Conjunction;
import algebra.expr.Disjunction;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.Junction;
import algebra.expr.DecimalNumber;
import algebra.expr.Range;
import algebra.expr.UniversalStatement;
import algebra.expr.Variable;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

public class CombineInequalities extends ExpressionStep implements StepFactory {

	public CombineInequalities() {
	}

	public CombineInequalities(Expression expression) {
		super(expression);
	}

	/**
	 * An infinite bound means no bound on that side: e.g. bottom 2 inclusive with top 5 exclusive
	 * gives 2 ≤ x < 5, bottom 3 exclusive with top infinite gives 3 < x, and two infinite bounds
	 * give all numbers.
	 */
	private static Expression buildCombined(Expression expression, float bottom, float top, boolean botEq, boolean topEq) {
		AbstractLeaf bottomNum = DecimalNumber.fromFloat(bottom);
		// The variable node is taken from the expression passed in, not copied; both callers of
		// combine pass a deep copy.
		Expression solvevar = expression.findSubterm(Expression.Kind.VARIABLE);
		AbstractLeaf topNum = DecimalNumber.fromFloat(top);

		CompositeExpression result;
		// Equal inclusive bounds, e.g. 3 ≤ x ≤ 3, collapse to x = 3.
		if (bottom == top && botEq && topEq) {
			result = new Equation(solvevar, topNum, Equation.ComparisonOperator.EQ);
		} else {
			Equation.ComparisonOperator bottomComp = botEq ? Equation.ComparisonOperator.LTE : Equation.ComparisonOperator.LT;
			Equation.ComparisonOperator topComp = topEq ? Equation.ComparisonOperator.LTE : Equation.ComparisonOperator.LT;
			if (Float.isInfinite(top) && Float.isInfinite(bottom)) {
				UniversalStatement forAll = new UniversalStatement((Variable)expression.findSubterm(Expression.Kind.VARIABLE), UniversalStatement.Quantifier.ALLNUMBERS);
				return forAll;
			} else if (Float.isInfinite(top)) {
				result = new Equation(bottomNum, solvevar, bottomComp);
			} else if (Float.isInfinite(bottom)) {
				result = new Equation(solvevar, topNum, topComp);
			} else {
				result = new Range(bottomNum, bottomComp, solvevar, topComp, topNum);
			}
		}
		return result;
	}

	public static CombineInequalities tryCreate(Expression expression) {
		// combine works on a copy here so the trial leaves the context's expression unchanged;
		// null means the children could not be merged.
		if (expression instanceof Junction && combine(expression.deepCopy()) != null) {
			return new CombineInequalities(expression);
		}
		return null;
	}

	/**
	 * Both helpers wrap a copy of the first variable that findSubterm returns.
	 */
	public static Expression toNoNumbers(Expression expression) {
		return new UniversalStatement((Variable)expression.findSubterm(Expression.Kind.VARIABLE).deepCopy(), UniversalStatement.Quantifier.NONUMBERS);
	}

	public static Expression toAllNumbers(Expression expression) {
		return new UniversalStatement((Variable)expression.findSubterm(Expression.Kind.VARIABLE).deepCopy(), UniversalStatement.Quantifier.ALLNUMBERS);
	}

	/**
	 * Returns null when any child is not a simple relation, or when a disjunction cannot be
	 * written as one piece.
	 */
	private static Expression combine(Expression expression) {
		boolean rangeStatements = true;
		for (int i=0; i!=expression.childCount(); i++) {
			// All numbers inside a disjunction, or no numbers inside a conjunction, decides the
			// whole junction. The opposite pairing adds nothing, so that child is dropped and the
			// method returns at once with the remaining children.
			if (expression.getChild(i).getKind() == Expression.Kind.UNIVERSAL) {
				if ((expression.getKind() == Expression.Kind.DISJUNCTION && ((UniversalStatement)expression.getChild(i)).getQuantifier() == UniversalStatement.Quantifier.ALLNUMBERS) ||
					(expression.getKind() == Expression.Kind.CONJUNCTION && ((UniversalStatement)expression.getChild(i)).getQuantifier() == UniversalStatement.Quantifier.NONUMBERS)) {

					return expression.getChild(i);

				} else if ((expression.getKind() == Expression.Kind.CONJUNCTION && ((UniversalStatement)expression.getChild(i)).getQuantifier() == UniversalStatement.Quantifier.ALLNUMBERS) ||
					(expression.getKind() == Expression.Kind.DISJUNCTION && ((UniversalStatement)expression.getChild(i)).getQuantifier() == UniversalStatement.Quantifier.NONUMBERS)) {
					List<Expression> newExpression = new ArrayList<>();
					for (int j=0; j!=expression.childCount(); j++) {
						if (j != i) {
							newExpression.add(expression.getChild(j));
						}
					}
					// With two children, dropping one leaves a bare statement rather than a
					// one-child junction.
					if (newExpression.size() == 1)
						return newExpression.get(0);
					else if (expression.getKind() == Expression.Kind.CONJUNCTION)
						return new Conjunction(newExpression.toArray(new Expression[0]));
					else
						return new Disjunction(newExpression.toArray(new Expression[0]));
				}
			}
			// A child qualifies as an Equation with a variable on the left and an evaluable right
			// side, or as a Range that RangeFactoring would not accept as contradictory while the
			// whole expression contains no disjunction.
			if (!((expression.getChild(i).getKind() == Expression.Kind.EQUATION &&
			expression.getChild(i).getChild(1).isEvaluable() &&
			expression.getChild(i).getChild(0).getKind() == Expression.Kind.VARIABLE) ||
			(expression.getChild(i).getKind() == Expression.Kind.RANGE &&
			(RangeFactoring.tryCreate(expression.getChild(i)) == null && !expression.containsKind(Expression.Kind.DISJUNCTION))))) {
				rangeStatements = false;
			}
		}

		if (rangeStatements) {


			// A conjunction intersects its children, starting from the unbounded interval with
			// both ends exclusive.
			if (expression.getKind() == Expression.Kind.CONJUNCTION) {
				boolean botEq = false;
				boolean topEq = false;
				float top = Float.POSITIVE_INFINITY;
				float bottom = Float.NEGATIVE_INFINITY;
				for (int i=0; i!=expression.childCount(); i++) {
					if (expression.getChild(i).getKind() == Expression.Kind.RANGE) {
						float newBot;
						float newTop;
						boolean newBotEq;
						boolean newTopEq;
						Range range = (Range)expression.getChild(i);
						// A range written with greater-than operators, e.g. 5 > x ≥ 2, holds its
						// upper bound first, so its children and flags are read in swapped order.
						if (range.getFirstOp() == Equation.ComparisonOperator.GT || range.getFirstOp() == Equation.ComparisonOperator.GTE) {
							newBot = range.getChild(2).floatValue();
							newTop = range.getChild(0).floatValue();
							newBotEq = (range.getSecondOp() == Equation.ComparisonOperator.GTE);
							newTopEq = (range.getFirstOp() == Equation.ComparisonOperator.GTE);
						} else {
							newBot = range.getChild(0).floatValue();
							newTop = range.getChild(2).floatValue();
							newBotEq = (range.getFirstOp() == Equation.ComparisonOperator.LTE);
							newTopEq = (range.getSecondOp() == Equation.ComparisonOperator.LTE);
						}
						// A higher lower bound replaces the current one; on a tie with different
						// inclusiveness the exclusive end is kept, as an intersection takes the
						// stricter bound.
						if (bottom < newBot) {
							bottom = newBot;
							botEq = newBotEq;
						} else if (bottom == newBot && botEq != newBotEq) {
							botEq = false;
						} else if (newBot > top) {
							return toNoNumbers(expression);
						}
						// The same rule for the upper bound, keeping the smaller value.
						if (top > newTop) {
							top = newTop;
							topEq = newTopEq;
						} else if (top == newTop && topEq != newTopEq) {
							topEq = false;
						} else if (newTop < bottom) {
							return toNoNumbers(expression);
						}
					} else {
						Equation relation = (Equation)expression.getChild(i);
						float num = relation.getRight().floatValue();
						if (relation.getOp() == Equation.ComparisonOperator.EQ) {
							// A point outside the interval, or on an exclusive end, meets no
							// number, e.g. x < 5 and x = 5. Otherwise the interval shrinks to that
							// single point.
							if (top < num || bottom > num || (top == num && !topEq) || (bottom == num && !botEq)) {
								return toNoNumbers(expression);
							} else if (top >= num) {
								top = num;
								bottom = num;
								botEq = true;
								topEq = true;
							}
						} else if (relation.getOp() == Equation.ComparisonOperator.GT || relation.getOp() == Equation.ComparisonOperator.GTE) {
							// A lower bound only ever raises bottom. It is then checked
							// against top for a contradiction.
							if (bottom < num) {
								bottom = num;
								botEq = (relation.getOp() == Equation.ComparisonOperator.GTE);
							}
							// Equal bounds survive only when both are inclusive: x ≤ 3 and x ≥ 3
							// leaves bottom = top = 3 and becomes x = 3, while x < 3 and x ≥ 3
							// yields no numbers.
							if (top < num || (top == num && !(topEq && relation.getOp() == Equation.ComparisonOperator.GTE))) {
								return toNoNumbers(expression);
							}
						} else if (relation.getOp() == Equation.ComparisonOperator.LT || relation.getOp() == Equation.ComparisonOperator.LTE) {
							if (top > num) {
								top = num;
								topEq = (relation.getOp() == Equation.ComparisonOperator.LTE);
							}
							// The same test, mirrored for an upper bound.
							if (bottom > num || (bottom == num && !(botEq && relation.getOp() == Equation.ComparisonOperator.LTE))) {
								return toNoNumbers(expression);
							}
						}
					}
				}
				return buildCombined(expression, bottom, top, botEq, topEq);
			} else if (expression.getKind() == Expression.Kind.DISJUNCTION) {
				// A disjunction forms a union, accepted only when the union can be written as one
				// point, ray or interval.
				boolean botEq = false;
				boolean topEq = false;
				float top = Float.POSITIVE_INFINITY;
				float bottom = Float.NEGATIVE_INFINITY;
				for (int i=0; i!=expression.childCount(); i++) {
					Equation relation = (Equation)expression.getChild(i);
					float num = relation.getRight().floatValue();
					if (relation.getOp() == Equation.ComparisonOperator.EQ) {
						// The first point sets a closed one-point interval. A later point on an
						// open end closes that end, e.g. x > 3 or x = 3 becomes x ≥ 3.
						if (Float.isInfinite(bottom) && Float.isInfinite(top)) {
							top = num;
							bottom = num;
							botEq = true;
							topEq = true;
						} else if (!topEq && top == num) {
							topEq = true;
						} else if (!botEq && bottom == num) {
							botEq = true;
						} else if (num < top && num > bottom) {
							// fine
						} else {
							return null;
						}
					} else if (relation.getOp() == Equation.ComparisonOperator.GT || relation.getOp() == Equation.ComparisonOperator.GTE) {
						// A lower bound becomes the new bottom when there is no bottom yet, or
						// when it lies below the bottom of an upward ray, e.g. x > 5 or x > 3
						// gives x > 3.
						if (Float.isInfinite(bottom) || (Float.isInfinite(top) && bottom > num)) {
							bottom = num;
							botEq = (relation.getOp() == Equation.ComparisonOperator.GTE);
						} else if (Float.isInfinite(top) && bottom < num) {
							// already covered by the lower bound
						} else if (!botEq && bottom == num && relation.getOp() == Equation.ComparisonOperator.GTE) {
							// E.g. x > 3 or x ≥ 3 closes the lower end at 3.
							botEq = true;
						} else if (top == num && botEq && relation.getOp() == Equation.ComparisonOperator.GTE) {
							// x = num or x ≥ num is x ≥ num.
							top = Float.POSITIVE_INFINITY;
						} else {
							return null;
						}
					} else if (relation.getOp() == Equation.ComparisonOperator.LT || relation.getOp() == Equation.ComparisonOperator.LTE) {
						// top starts at +infinity, so this only raises a finite top, such as one
						// set by a point.
						if (top < num) {
							top = num;
							topEq = (relation.getOp() == Equation.ComparisonOperator.LTE);
						} else if (!topEq && top == num && relation.getOp() == Equation.ComparisonOperator.LTE) {
							topEq = true;
						} else if (bottom == num && botEq && Float.isInfinite(top) && relation.getOp() == Equation.ComparisonOperator.LTE) {
							// E.g. x ≥ 4 or x ≤ 4 covers every number.
							return toAllNumbers(expression);
						} else {
							return null;
						}
					}
				}
				return buildCombined(expression, bottom, top, botEq, topEq);
			}
		}
		return null;
	}

	@Override
	protected Expression computeResult() {
		// Recomputes from a fresh copy so the step's input stays intact.
		return combine(args[0].deepCopy());
	}


	@Override
	public BaseStep tryApply(SolveContext context) {
		// create this step if the conjunction or disjunction can be combined into one statement
		return tryCreate(context.getExpression());
	}

	@Override
	public StatementText describe() {
		StatementText gs = new StatementText();
		gs.appendText("Combine the two inequalities");
		return gs;
	}

}
