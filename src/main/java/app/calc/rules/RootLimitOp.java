/*
 * Rewrites a limit at a finite point as a limit in a new variable that replaces one sine, cosine,
 * tangent or cotangent term, approaching that term's value at the limit point. create does all the
 * work: it rejects limits toward infinity or with differentiation, records sin, cos, sin² and cos²
 * in static flags, uses them to set the TrigSquareIdentity switches, and builds the new Limit.
 * computeResult only returns it.
 */
package app.calc.rules;

import algebra.expr.Constant;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Limit;
import algebra.expr.Power;
import algebra.expr.Variable;
import algebra.steps.Substitute;
import app.base.StatementText;
import app.rules.expand.TrigSquareIdentity;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepException;
import app.steps.StepFactory;

public class RootLimitOp extends ExpressionStep implements StepFactory {
	/** Trigonometric terms (sin, cos, sin^2, cos^2) found while scanning the limit expression. */
	private static boolean hasSinus = false, hasCosinus = false;
	private static boolean hasSinusSquared = false, hasCosinusSquared = false;
	/**
	 * The rewritten limit built by create, returned unchanged as this step's result.
	 */
	private final Limit function;
	
	public RootLimitOp(Limit src, Limit f) {
		super(new Expression[1]);
		args[0] = src;
		this.function = f;
	}

	public static RootLimitOp create(Limit src, Evaluator solver) {
		Expression expr = src.getExpression().deepCopy();
		Expression value = src.getLimitValue().deepCopy();
		if (value.getKind() == Kind.INFINITY || expr.containsKind(Kind.DIFFERENTATION)) return null;
		hasSinus = hasCosinus = hasSinusSquared = hasCosinusSquared = false;
		scanTrig(expr.unwrapDeep());
		// Cosine with sin² but no plain sine enables only the sin² identity, and the mirror case
		// enables only cos². In every other case both static switches keep whatever values they
		// already held.
		if (hasCosinus && !hasSinus && hasSinusSquared) {
			TrigSquareIdentity.sinSquaredEnabled = true;
			TrigSquareIdentity.cosSquaredEnabled = false;
		} else if (!hasCosinus && hasSinus && hasCosinusSquared) {
			TrigSquareIdentity.cosSquaredEnabled = true;
			TrigSquareIdentity.sinSquaredEnabled = false;
		}
		// The first kind found wins, in the order sine, cosine, tangent, cotangent, so an
		// expression with both sin and tan is rewritten around its sine term.
		Expression term = expr.findSubterm(Kind.SINUS);
		if (term == null) term = expr.findSubterm(Kind.COSINUS);
		if (term == null) term = expr.findSubterm(Kind.TANGENT);
		if (term == null) term = expr.findSubterm(Kind.COTANGENT);
		if (term != null) {
			try {
				Variable var = (Variable) expr.findSubterm(Kind.VARIABLE);
				if (var == null) return null;
				Expression newExpr = new Substitute(term, var, value).getResult();
				float num = newExpr.floatValue();
				// A term whose value at the limit point is infinite or NaN gives no usable
				// approach value, so no step is offered.
				if (Float.isInfinite(num) || Float.isNaN(num)) return null;	
				// The new symbol is u, or v when the limit variable is itself named u, so the two
				// never clash.
				Variable v = new Constant("u");
				if (var.getSymbol().equals(v.getSymbol())) v = new Constant("v");
				// Substituting a Constant first means any VARIABLE still found lies outside the
				// chosen term. Example: sin(x)+x keeps x and is rejected.
				if (new Substitute(expr, term, v).getResult().findSubterm(Kind.VARIABLE) != null) return null;
				v = new Variable(v.getSymbol());
				Expression substituted = new Substitute(expr, term, v).getResult();
				return new RootLimitOp(src, new Limit(v, newExpr.deepCopy(), substituted.deepCopy()));
			} catch (StepException e) { e.printStackTrace(); }
		}
		// Reached when no trig term exists or after a StepException was printed.
		return null;
	}
	
	/**
	 * Only children are inspected, never the node passed in. A direct VARIABLE child ends the scan
	 * of that level, skipping its later siblings. The flags are static; create clears them before
	 * each scan, and they are only set to true here.
	 */
	private static void scanTrig(Expression expr) {
		for (int i = 0; i < expr.childCount(); i++) {
			if (expr.getChild(i).getKind() == Kind.VARIABLE) return;
			if (expr.getChild(i).getKind() == Kind.SINUS) hasSinus = true;
			else if (expr.getChild(i).getKind() == Kind.COSINUS) hasCosinus = true;
			else if (expr.getChild(i).getKind() == Kind.RAISEDEXPRESSION && ((Power) expr.getChild(i)).getExponent().floatValue() == 2) {
				if (((Power) expr.getChild(i)).getBase().getKind() == Kind.SINUS) hasSinusSquared = true;
				else if (((Power) expr.getChild(i)).getBase().getKind() == Kind.COSINUS) hasCosinusSquared = true;
				else scanTrig(expr.getChild(i));
			} else scanTrig(expr.getChild(i));
		}
	}

	@Override
	protected Expression computeResult() {
		return function;
	}
	
	public RootLimitOp applyTo(SolveContext c) {
		Expression expr = c.getExpression();
		if (expr instanceof Limit) return create((Limit) expr, c.getSolver());
		return null;	
	}

	@Override
	public BaseStep tryApply(SolveContext expr) {
		return applyTo(expr);
	}

	@Override
	public StatementText describe() {
		StatementText txt = new StatementText();
		txt.appendTranslated("NRootLimitOp", false, true);
		return txt;
	}
}
