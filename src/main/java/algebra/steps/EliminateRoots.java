/*
 * Builds a chained step that rids an equation of two radicals containing a variable: it counts
 * radical terms on each side, subtracts one across when two sit in the same sum, raises both sides
 * to the largest integer root index, expands each raised side and simplifies. The static create
 * collects the sub-steps in order, each one built from the equation produced by the one before it,
 * and returns null as soon as a stage does not apply or a step throws. The SolveContext overload
 * and tryApply only check that the expression is an equation before delegating.
 */
package algebra.steps;

import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.Power;
import algebra.expr.Root;
import algebra.expr.Sum;
import algebra.expr.CompositeExpression;
import algebra.expr.Variable;
import app.base.StatementText;
import app.rules.expand.BinomialExpansion;
import app.rules.expand.RootCombine;
import app.rules.expand.TermExpansion;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.solver.SolverException;
import app.steps.BaseStep;
import app.steps.ChainedCompositeStep;
import app.steps.SimplifyStep;
import app.steps.StepException;
import app.steps.StepFactory;
import java.util.ArrayList;
import java.util.List;

/**
 * Eliminates both roots in an equation.
 */
public class EliminateRoots extends ChainedCompositeStep implements StepFactory {

	/**
	 * Default constructor.
	 */
	public EliminateRoots() {

	}

	private EliminateRoots(Equation equation, BaseStep[] steps) {
		super(equation, steps);
	}

	/**
	 * Factory method.
	 *
	 * @return New instance if possible. Otherwise null.
	 */
	static public EliminateRoots create(Equation equation, Variable v, Evaluator e) {
		// k totals the radical terms found on both sides; exactly two are required further down.
		int k = 0;
		// equation2 tracks the latest rewritten equation so later steps build on the isolation
		// done in this loop, while the returned instance is still constructed from the original
		// equation.
		Equation equation2 = equation;
		List<BaseStep> steps = new ArrayList<>();

		for (int i = 0; i < 2; ++i) {
			Expression c = equation.getChild(i);

			int count = 0;

			// Inside a sum each child is tested separately; a side that is not a sum counts as at
			// most one radical.
			if (c.getKind() == Expression.Kind.SUM) {
				Sum s = (Sum) c;

				for (Expression d : s.getChildren()) {

					if (containsRadical(d)) {
						++count;
					}

					// The moment this sum's count reaches two, the term just examined is
					// subtracted from both sides; e.g. sqrt(x) + sqrt(x+1) = 3 reaches the count
					// at sqrt(x+1).
					if (count == 2) {
						// Subtract from both sides of the equation to isolate
						// the one of the roots on one side
						SubtractFromBothSides a = new SubtractFromBothSides(equation2, d, i);
						steps.add(a);

						try {
							BaseStep b = SimplifyStep.create((Equation) a.getResult(), e);
							steps.add(b);
							equation2 = (Equation) b.getResult();
						} catch (StepException ex) {
							return null;
						}
					}
				}
			} else {
				if (containsRadical(c)) {
					count = 1;
				} else {
					count = 0;
				}
			}

			k += count;
		}

		// One radical on each side gives 1 + 1 and passes, while three radical terms in one sum
		// give 3 and are rejected.
		if (k != 2) {
			return null;
		}

		// If both sides are still sums after the isolation, no root stands alone on a side and the
		// step does not apply.
		if (equation2.getChild(0).getKind() == Expression.Kind.SUM
				&& equation2.getChild(1).getKind() == Expression.Kind.SUM) {
			return null;
		}

		// The exponent is the largest integer root index anywhere in the equation, so a square
		// root next to a cube root gives max(2, 3) = 3.
		int maxIndex = maxRootIndex(equation2);

		PowerRaiseStep a = new PowerRaiseStep(equation2, maxIndex);
		steps.add(a);

		try {
			equation2 = (Equation) a.getResult();
			BaseStep[] b = new BaseStep[2];
			for (int i = 0; i < 2; ++i) {
				// Each side of the raised equation is cast to a Power whose child 0 is the base; a
				// parenthesized sum gets binomial expansion, any other parenthesized expression
				// gets term expansion, and anything else, such as a bare root, gets root
				// combination.
				Expression c = equation2.getChild(i).getChild(0);

				if (c.getKind() == Expression.Kind.PARENTHESES) {
					if (c.getChild(0).getKind() == Expression.Kind.SUM) {
						b[i] = BinomialExpansion.create((Power) equation2.getChild(i), e);
					} else {
						b[i] = TermExpansion.create((Power) equation2.getChild(i));
					}
				} else {
					b[i] = RootCombine.create((Power) equation2.getChild(i));
				}
			}

			// A side with no applicable expansion makes the whole step inapplicable.
			if (b[0] == null || b[1] == null) {
				return null;
			}

			// Both expansions are applied together as one simplification, and a further
			// simplification is appended only when SimplifyStep.create returns one.
			SimplifyStep simplify = new SimplifyStep(equation2, b);
			steps.add(simplify);
			SimplifyStep nextStep = SimplifyStep.create((Equation) simplify.getResult(), e);
			if(nextStep != null) {
				steps.add(nextStep);
			}
			
			return new EliminateRoots(equation, steps.toArray(new BaseStep[steps.size()]));
		} catch (StepException ex) {
			return null;
		}
	}

	/**
	 * Does the expression tested contain a radical with a variable?
	 *
	 * Only roots, products and quotients are examined.
	 *
	 * @param e
	 * @return True if contains, otherwise false.
	 */
	public static boolean containsRadical(Expression e) {
		// A root counts only when a variable occurs somewhere beneath it, so sqrt(2) is ignored.
		if (e.getKind() == Expression.Kind.ROOT && e.containsKind(Expression.Kind.VARIABLE)) {
			return true;
		}

		// Only products and quotients are searched further, so 2*sqrt(x) counts, but a root inside
		// a sum or a power, as in (sqrt(x))^2, does not.
		if (e.getKind() == Expression.Kind.PRODUCT || e.getKind() == Expression.Kind.QUOTIENT) {
			for (Expression c : ((CompositeExpression) e).getChildren()) {
				if (containsRadical(c)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Determines the maximum integer root index in the expression.
	 *
	 * @param e
	 * @return The largest index, or 0 if there is none.
	 */
	private static int maxRootIndex(Expression e) {
		// A root with an integer index returns that index at once, so any roots nested inside it
		// are not examined.
		if (e.getKind() == Expression.Kind.ROOT && ((Root) e).getIndex().getKind() == Expression.Kind.INTEGER) {
			return ((Root) e).getIndex().intValue();
		}

		// Other composites yield the maximum over their children; leaves and roots without an
		// integer index that are not composites give 0.
		if (e instanceof CompositeExpression) {
			int t = 0;

			for (Expression c : ((CompositeExpression) e).getChildren()) {
				t = Math.max(t, maxRootIndex(c));
			}

			return t;
		}

		return 0;
	}


	
	/**
	 * Factory method.
	 */
	public EliminateRoots create(SolveContext info) throws SolverException {
		Expression e = info.getExpression();

		// Anything other than an equation yields null.
		if (e.getKind() != Expression.Kind.EQUATION) {
			return null;
		}

		Variable v = info.getSolveVariable();

		return create((Equation) e, v, info.getSolver());
	}

	@Override
	public BaseStep tryApply(SolveContext info) throws SolverException {
		return create(info);
	}


	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		text.appendTranslated("Eliminate both roots in", false, true);
		text.appendExpression(expression);
		return text;
	}
}
