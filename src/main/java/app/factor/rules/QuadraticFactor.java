/*
 * Factors a sum of the form a·u^2 + b·u + c with integer coefficients into (p·u + r)(q·u + s) by
 * searching integer divisor pairs of a and c. factorQuadratic sorts the terms by order, checks
 * that the leading term is the square of the middle one, picks the base u and stores the first
 * matching pair. computeResult then rebuilds the two parenthesised factors from those stored
 * integers.
 */
package app.factor.rules;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import algebra.expr.Expression;
import algebra.expr.IntegerValue;
import algebra.expr.Parentheses;
import algebra.expr.Product;
import algebra.expr.Sum;
import algebra.solver.ExpressionMatcher;
import algebra.solver.ProductMultiplier;
import app.base.StatementText;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.solver.SpecialTerm;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.RootSimplifier;
import app.steps.StepFactory;

public class QuadraticFactor extends ExpressionStep implements SpecialTerm,
		StepFactory {

	/**
	 * Coefficients of u in the first and second factor. The second is always a positive divisor of
	 * the leading coefficient.
	 */
	private int firstLead;
	private int secondLead;
	/**
	 * Constants of the first and second factor; their product equals the constant term.
	 */
	private int firstConst;
	private int secondConst;
	private Expression variable;

	public QuadraticFactor() {
	}

	private QuadraticFactor(Expression original, int firstLead, int secondLead,
			int firstConst, int secondConst, Expression variable) {
		super(original);

		this.firstLead = firstLead;
		this.secondLead = secondLead;

		this.firstConst = firstConst;
		this.secondConst = secondConst;

		this.variable = variable;
	}

	public static QuadraticFactor factorQuadratic(Sum sum, Evaluator evaluator) {
		Expression variable1 = null;
		Expression var = null;
		int coeff1 = 0;
		int var_coeff = 0;
		int constant = 0;

		// Needs an even order of at least 2, a sum that SimplifySum cannot rebuild, and at most
		// three terms.
		if (sum.getOrder() >= 2 && sum.getOrder() % 2 == 0
				&& SimplifySum.buildSum(sum, evaluator) == null
				&& sum.childCount() <= 3) {
			for (int i = 0; i < sum.childCount(); i++) {
				Expression term = sum.getChild(i);
				int coeff = term.getRank();
				// Terms are sorted into the leading slot (full order), the middle slot (half
				// order) and the constant slot (order 0), with coefficients from getRank. A second
				// term in any slot, or a term of any other order, rejects the sum.
				if (term.getOrder() == sum.getOrder()) {
					if (variable1 != null)
						return null;
					variable1 = term;
					coeff1 = coeff;
				} else if (term.getOrder() == sum.getOrder() / 2) {
					if (var != null)
						return null;
					var = term;
					var_coeff = coeff;
				} else if (term.getOrder() == 0) {
					// A zero constant leaves the slot open and the sum is rejected below. Every
					// accepted sum therefore has a non-zero constant, which keeps the divisions by
					// factor1 defined.
					if (constant != 0)
						return null;
					constant = coeff;
				} else {
					return null;
				}
			}

			if (constant == 0)
				return null;

			// Check to see if this is a square
			if (var != null) {
				if (!ExpressionMatcher.matchesLoosely(variable1,
						ProductMultiplier.multiply(var, var)))
					return null;
			}

			// Get the var
			Expression basicVar = null;
			// Without a middle term, u is the square root of the leading term and var_coeff stays
			// 0, so only pairs whose cross terms cancel match. For x^2 - 4 the search reaches
			// factor1 = 2, factor2 = -2, giving (x + 2)(x - 2).
			if (var != null)
				basicVar = ExpressionMatcher.simplifyTerm(var);
			else {
				basicVar = ExpressionMatcher.simplifyTerm(variable1);
				basicVar = RootSimplifier.extractRoot(basicVar, 2,
						QuadraticFactor.class.toString());
				if (basicVar == null)
					return null;
			}

			List<Integer> factors = new LinkedList<Integer>();
			// Collects every divisor of constant in both signs, each with its cofactor. For 6 the
			// list is 1, 6, -1, -6, 2, 3, -2, -3.
			for (int i = 1; i * i <= Math.abs(constant); i++) {
				int quot = constant / i;
				if (i * quot == constant) {
					factors.add(i);
					factors.add(quot);
					factors.add(-i);
					factors.add(-quot);
				}
			}

			for (int j = 1; j * j <= Math.abs(coeff1); j++) {
				int otherVar = coeff1 / j;
				if (otherVar * j == coeff1) {
					Iterator<Integer> iter = factors.iterator();
					while (iter.hasNext()) {
						int factor1 = iter.next();
						int factor2 = constant / factor1;
						// (otherVar·u + factor1)(j·u + factor2) expands to coeff1·u^2 +
						// (otherVar·factor2 + j·factor1)·u + factor1·factor2, so only the middle
						// coefficient needs checking. For x^2 + 5x + 6, j = 1 and the first hit is
						// factor1 = 2, giving (x + 2)(x + 3).
						if (otherVar * factor2 + j * factor1 == var_coeff) {
							return new QuadraticFactor(sum, otherVar, j,
									factor1, factor2, basicVar);
						}
					}
				}
			}
		}

		return null;
	}

	@Override
	public Expression computeResult() {
		Parentheses p1;
		// A lead of 1 or -1 gives u or -u with no written coefficient.
		if (firstLead == 1)
			p1 = new Parentheses(new Sum(variable.deepCopy(),
					new IntegerValue(firstConst)));
		else if (firstLead == -1)
			p1 = new Parentheses(new Sum(variable.deepCopy().negate(),
					new IntegerValue(firstConst)));
		else
			p1 = new Parentheses(new Sum(new Product(new IntegerValue(
					firstLead), variable.deepCopy()), new IntegerValue(
					firstConst)));

		Parentheses p2;
		if (secondLead == 1)
			p2 = new Parentheses(new Sum(variable.deepCopy(),
					new IntegerValue(secondConst)));
		else if (secondLead == -1)
			p2 = new Parentheses(new Sum(variable.deepCopy().negate(),
					new IntegerValue(secondConst)));
		else
			p2 = new Parentheses(new Sum(new Product(new IntegerValue(
					secondLead), variable.deepCopy()), new IntegerValue(
					secondConst)));

		return new Product(p1, p2);
	}

	public QuadraticFactor factorFrom(SolveContext context) {
		Expression source = context.getExpression();
		if (source.getKind() == Expression.Kind.SUM) {
			return factorQuadratic((Sum) source, context.getSolver());
		} else {
			return null;
		}
	}

	@Override
	public BaseStep tryApply(SolveContext context) {
		return factorFrom(context);
	}

	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		text.appendTranslated("Factor quadratic expression", false, true);
		text.appendExpression(args[0]);
		return text;
	}

}
