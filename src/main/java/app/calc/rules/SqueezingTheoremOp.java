/*
 * Applies the rule uv → 0 if u → 0 and |v| < 1 to a limit: in a product whose factors include one
 * tending to 0, none tending to infinity and a sine or cosine, those sine and cosine factors are
 * replaced by 1. applySqueeze first requires some sine or cosine with a non-negative argument,
 * then SqueezeBoundOp builds the rewritten function through squeezeSubterms, which walks into
 * nested expressions and calls replaceTrigWithOne on each qualifying product. The new limit is
 * returned as a step only if LimitRule.rewriteUntilStable gives a non-null result for it.
 */
package app.calc.rules;

import java.util.ArrayList;

import algebra.expr.CompositeExpression;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.IntegerValue;
import algebra.expr.Limit;
import algebra.expr.Variable;
import algebra.steps.Substitute;
import app.base.StatementText;
import app.base.Translations;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.ChainedCompositeStep;
import app.steps.ExpressionStep;
import app.steps.StepException;
import app.steps.StepFactory;

public class SqueezingTheoremOp extends ChainedCompositeStep implements StepFactory {
	/**
	 * Constructor.
	 * 
	 * @param beforeExp The starting limit.
	 * @param steps The steps of the operation.
	 */
	public SqueezingTheoremOp(Limit beforeExp, ArrayList<BaseStep> steps) {
		super(beforeExp, steps.toArray(new BaseStep[0]));
	}

	/**
	 * Finds the argument of the first sine or cosine in the expression.
	 */
	public static Expression findTrigArgument(Expression exp, Evaluator context, Expression lim) {
		// Depth-first by child index; the expression passed in is not tested itself, only its
		// descendants, and the first match wins.
		for (int i = 0; i < exp.childCount(); i++) {
			if (exp.getChild(i).getKind() == Kind.SINUS || exp.getChild(i).getKind() == Kind.COSINUS) {
				return exp.getChild(i).getChild(0);
			} else {
				Expression trigSearch = findTrigArgument(exp.getChild(i), context, lim);
				if (trigSearch != null) {
					return trigSearch;
				}
			}
		}

		return null;
	}

	/**
	 * Changes exp in place and returns the same object; callers pass a copy.
	 */
	private static Expression replaceTrigWithOne(Expression exp, Expression lim) {
		for (int i = 0; i < exp.childCount(); i++) {
			// A sine or cosine is replaced only when isBoundedAt reports its argument as infinite
			// or NaN at the limit value.
			if ((exp.getChild(i).getKind() == Kind.SINUS || exp.getChild(i).getKind() == Kind.COSINUS) && isBoundedAt(exp.getChild(i).getChild(0), lim)) {
				exp.setChild(i, new IntegerValue(1));
			}
			else if (exp.getChild(i).childCount() < 1) {
				continue;
			}
			else {
				exp.setChild(i, replaceTrigWithOne(exp.getChild(i), lim));
			}
		}

		return exp;
	}

	/**
	 * Attempts to apply the squeezing theorem to a trigonometric
	 * limit.
	 * 
	 * @param exp The limit to squeeze.
	 * @param context The evaluator context.
	 * @return A step with the squeezed limit, or null.
	 */
	public static BaseStep applySqueeze(Limit exp, Evaluator context) {
		// The work is done on a deep copy so the original limit is not changed.
		Expression initial = exp.getExpression().unwrap().deepCopy();
		Expression trig = findTrigArgument(initial, context, exp.getLimitValue());
		// A negative trig argument rejects the squeeze at once.
		if (trig == null || trig.isNegative()) {
			return null;
		}
		else {
			trig = trig.unwrap();
		}
		ArrayList<BaseStep> steps = new ArrayList<>();
		try {
			// convert all boundable terms to their bounds
			BaseStep simplified = new SqueezeBoundOp(initial, context, exp.getLimitValue(), exp.getVariable());
			Limit limExp = (Limit) simplified.getResult();
			// SqueezeBoundOp gives null when no factor could be replaced.
			if (limExp == null) {
				return null;
			}
			// The audit runs on a copy; a null result rejects the squeeze.
			if (LimitRule.rewriteUntilStable(null, (Limit) limExp.deepCopy(), context, SqueezingTheoremOp.class.toString(), false) == null) {
				return null;
			}
			else {
				steps.add(simplified);
				return new SqueezingTheoremOp(exp, steps);
			}
		}
		catch (StepException ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * In products whose other factors tend to zero, replaces the sine and
	 * cosine factors by 1.
	 */
	private static Expression squeezeSubterms(Expression exp, Evaluator context, Expression lim, Expression var) {
		// Non-products are only searched: each child that contains a function is rewritten in
		// place.
		if (exp.getKind() != Kind.PRODUCT) {
			if (exp instanceof CompositeExpression) {
				for (int i = 0; i < exp.childCount(); i++) {
					if (exp.getChild(i).containsFunction()) {
						exp.setChild(i, squeezeSubterms(exp.getChild(i), context, lim, var));
					}
				}
			}

			return exp;
		}
		else {
			boolean trigFound = false;
			boolean boundedFound = false;
			boolean unboundedFound = false; // handle unbounded terms with bounded terms
			for (int i = 0; i < exp.childCount(); i++) {
				// Each factor's limit is evaluated on its own. For x·sin(1/x) with x → 0, the
				// factor x gives 0 and sets boundedFound; the sine sets trigFound unless its own
				// limit comes back as 0 or infinite.
				Expression limSub = LimitRule.rewriteUntilStable(null, new Limit((Variable) var, lim, exp.getChild(i)), context, SqueezingTheoremOp.class.toString(), false);
				// A limit that still contains a variable counts as neither 0 nor infinite.
				boolean containsUnknowns = limSub != null ? limSub.containsKind(Kind.VARIABLE) : false;
				if (limSub != null && !containsUnknowns && limSub.floatValue() == 0) {
					boundedFound = true;
				}
				else if (limSub != null && !containsUnknowns && Float.isInfinite(limSub.floatValue())) {
					unboundedFound = true;
				}
				else if (exp.getChild(i).getKind() == Kind.SINUS
						|| exp.getChild(i).getKind() == Kind.COSINUS) {
					trigFound = true;
				}
			}

			// All three must hold: a factor tending to 0, none tending to infinity, and a sine or
			// cosine factor.
			if (boundedFound && !unboundedFound && trigFound) {
				exp = replaceTrigWithOne(exp, lim);
			}

			return exp;
		}
	}

	/**
	 * Determines if a given expression evaluates to an infinite or undefined
	 * value at the limit.
	 */
	private static boolean isBoundedAt(Expression exp, Expression lim) {
		try {
			// The limit value is substituted for the first variable found; an expression with no
			// variable is evaluated directly.
			float a = !exp.containsKind(Kind.VARIABLE) ? exp.floatValue() : new Substitute(exp, exp.findSubterm(Expression.Kind.VARIABLE), lim).getResult().floatValue();
			// true for an infinite or NaN value; a finite value or a StepException gives false.
			if (Float.isInfinite(a) || Float.isNaN(a)) {
				return true;
			}
		}
		catch (StepException ex) {
			// do nothing
		}

		return false;
	}

	/**
	 * Applies the squeezing theorem to the limit expression.
	 * 
	 * @param context The evaluator context.
	 */
	@Override
	public BaseStep tryApply(SolveContext context) {
		Expression exp = context.getExpression();
		return exp instanceof Limit ? applySqueeze((Limit) exp, context.getSolver()) : null;
	}

	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		text.appendTranslated("Use squeezing theorem", false, false);
		return text;
	}

	/**
	 * Computes its bound once, in the constructor; slot 0 holds the original function and slot 1
	 * the limit value.
	 */
	static class SqueezeBoundOp extends ExpressionStep {
		private Expression bound;
		private final Variable v;

		public SqueezeBoundOp(Expression fun, Evaluator context, Expression lim, Expression var) {
			super(new Expression[2]);
			args[0] = fun;
			args[1] = lim;
			// The limit variable is the first variable found inside var.
			v = (Variable) var.findSubterm(Kind.VARIABLE);
			bound = squeezeSubterms(fun.deepCopy(), context, lim, v);
			// A bound whose string form equals the input means nothing was replaced, so the step
			// yields null.
			if (bound == null || bound.toString().equals(fun.toString())) {
				bound = null;
			}
		}

		@Override
		protected Expression computeResult() {
			return bound == null ? null : new Limit(v, args[1], bound);
		}

		@Override
		public StatementText describe() {
			StatementText text = new StatementText();
			text.appendTranslated("Calculate", false, true);
			text.appendTranslated("Use the rule", false, true);
			text.appendText("uv -> 0 " + Translations.translateWithSpacing("if", true, true) + " u -> 0 " + Translations.translateWithSpacing("and", true, true) + " |v| < 1");
			text.appendExpression(args[0]);
			return text;
		}
	}
}
