/*
 * Multiplies both sides of an equation by -1 when its left side holds a variable and is negative,
 * flipping any inequality, and then simplifies the result. createFlipSign chains a FlipSignStep,
 * which builds the multiplied equation, with a SimplifyStep. That step takes its left side from
 * ResolveSignsStep and its right side from the evaluator. A third simplification is added when the
 * right side is still a negative parenthesized value. A StepException along the way makes the
 * factory return null.
 */
package algebra.steps;

import algebra.expr.Equation;
import algebra.expr.Equation.ComparisonOperator;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.IntegerValue;
import algebra.expr.Product;
import algebra.expr.Variable;
import app.base.StatementText;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.solver.SolverException;
import app.steps.BaseStep;
import app.steps.ChainedCompositeStep;
import app.steps.ExpressionStep;
import app.steps.SimplifyStep;
import app.steps.StepException;
import app.steps.StepFactory;

public class FlipSignEquation extends ChainedCompositeStep implements StepFactory {
	/**
	 * The left side that was multiplied by -1, taken from the flip step and shown by describe.
	 */
	private Expression flipStep;

	public FlipSignEquation() {
		super();
	}

	private FlipSignEquation(Equation expr, FlipSignStep flip, BaseStep toFactor) {
		super(expr, new BaseStep[2]);
		children[0] = flip;
		children[1] = toFactor;
		flipStep = flip.getTerm();
	}
	
	private FlipSignEquation(Equation expr, FlipSignStep flip, BaseStep first, BaseStep last) {
		super(expr, new BaseStep[3]);
		children[0] = flip;
		children[1] = first;
		children[2] = last;
		flipStep = flip.getTerm();
	}


	@SuppressWarnings("unused")
	public static FlipSignEquation createFlipSign(Equation eq, Variable solveFor, Evaluator ev) {
		final Expression left = eq.getChild(0);

		FlipSignStep flip;
		BaseStep evalStep = null;
		BaseStep evalStep2 = null;
		try {
			// Example: if -x counts as negative, -x < 4 is first rewritten by the flip step as
			// (-x)(-1) > 4(-1), with the operator flipped.
			if (left.containsKind(Kind.VARIABLE) && left.isNegative()) {
				flip = FlipSignStep.create(eq);
				if (flip == null) {
					return null;
				}

				final Equation flipped = (Equation) flip.getResult();
				
				BaseStep[] toSimp = new BaseStep[2];
				// The flipped left side is not evaluated; it is replaced by the negation of the
				// original left side, while only the right side goes through the evaluator.
				toSimp[0] = ResolveSignsStep.create(flipped.getChild(0), eq.getChild(0));
				
				toSimp[1] = ev.evaluateChecked(flipped.getChild(1));
				evalStep = new SimplifyStep(flipped, toSimp);
				final Equation simplified = (Equation) evalStep.getResult();
				
				// A right side that is still a negative parenthesized value gets one more
				// simplification, which gives a three-step chain instead of two.
				if (simplified.getChild(1).getKind() == Kind.PARENTHESES && simplified.getChild(1).isNegative()) {
					evalStep2 = SimplifyStep.create(simplified, ev, true);
					return new FlipSignEquation(eq, flip, evalStep, evalStep2);
				}
				else {
					return new FlipSignEquation(eq, flip, evalStep);
				}
			}
		} catch (final StepException ex) {
			return null;
		}

		return null;
	}

	public FlipSignEquation factorFrom(SolveContext context) throws SolverException {
		final Expression expr = context.getExpression();
		if (expr.getKind() != Kind.EQUATION) {
			return null;
		}
		return createFlipSign((Equation) expr, context.getSolveVariable(), context.getSolver());
	}

	@Override
	public BaseStep tryApply(SolveContext context) throws SolverException {
		return factorFrom(context);
	}

	@Override
	public StatementText describe() {
		final StatementText st = new StatementText();
		st.appendTranslated("Flip the sign of", false, true);
		st.appendExpression(flipStep);
		return st;
	}

	private static class FlipSignStep extends StepBase {

		private FlipSignStep(Equation equation) {
			super(equation);
		}

		public static FlipSignStep create(Equation expr) {
			final FlipSignStep flipStep = new FlipSignStep(expr);
			
			final Expression left = expr.getChild(0);
			final Expression right = expr.getChild(1);
			flipStep.term = left;
			// The right product gets a deep copy of this -1 rather than the same node, so the two
			// sides of the new equation share no node.
			flipStep.copy = new IntegerValue(-1);
			flipStep.copyOfCopy = flipStep.copy.deepCopy();
			
			flipStep.result3 = new Equation(new Product(left.deepCopy(), flipStep.copy), new Product(right.deepCopy(), flipStep.copyOfCopy), 
					Equation.flipOperator(expr.getOp()));
			
			return flipStep;
		}

		@Override
		public Expression computeResult() {
			return result3;
		}

		@Override
		public StatementText describe() {
			final StatementText st = new StatementText();
			st.appendTranslated("Multiply both sides by -1.", false, false);
			// Equations need no note about the operator; every other comparison gets the extra
			// sentence about flipping.
			if (equation.getOp() != ComparisonOperator.EQ) {
				st.appendTranslated("Also, flip the inequality.", true, false);
			}

			return st;
		}

	}
	
	/**
	 * Reports a result fixed at construction: create stores the negation of a copy of the
	 * unflipped left side, while args[0] keeps the flipped product, so describe shows the product
	 * and the result is the resolved form.
	 */
	private static class ResolveSignsStep extends ExpressionStep {
		private final Expression resolved;

		protected ResolveSignsStep(Expression in, Expression cleaned) {
			super(in);
			resolved = cleaned;
		}
		
		public static ResolveSignsStep create(Expression in, Expression unCleaned) {
			final Expression toSimp = unCleaned.deepCopy().negate();

			return new ResolveSignsStep(in, toSimp);
		}
		
		@Override
		public Expression computeResult() {
			return resolved;
		}
	
		@Override
		public StatementText describe() {
			final StatementText st = new StatementText();
			st.appendTranslated("Resolve the signs for", false, true);
			st.appendExpression(args[0]);
			return st;
		}

	}
	
}
