/*
 * Solves equations in which the variable appears only as the exponent of one variable-free base,
 * such as 2^x + 3*2^x = 8. tryCollect finds the first such power and checks that no other variable
 * use or differing power occurs. It then substitutes a fresh variable u for the power, runs a
 * nested Solver on the result and substitutes the power back into that solver's result. The
 * children are the first substitution, the nested solver's steps and the back substitution. An
 * exception or an unsolvable substituted equation gives null.
 */
package algebra.steps;

import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Power;
import algebra.expr.Variable;
import algebra.solver.ExpressionMatcher;
import app.base.StatementText;
import app.solver.SolveContext;
import app.solver.Solver;
import app.steps.BaseStep;
import app.steps.ChainedCompositeStep;
import app.steps.StepFactory;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Collects powers with a variable exponent by substituting a new variable for the power, solving, and substituting back.
 */
public class PowerQuotientCollector extends ChainedCompositeStep implements StepFactory {
	public PowerQuotientCollector() {
		super();
	}

	public PowerQuotientCollector(Equation expr, BaseStep[] children) {
		super(expr, children);
	}

	/**
	 * Searches depth first in child order, and the first power met decides: a non-collectable
	 * power ends the search with null instead of the search going on to later children.
	 */
	private static Power findRaisedExpression(Expression e) {
		Power temp;
		if (e.getKind() == Kind.RAISEDEXPRESSION) {
			return isCollectable((Power) e) ? (Power) e : null;
		}

		for (int i = 0; i < e.childCount(); i++) {
			if (e.getChild(i).getKind() == Kind.RAISEDEXPRESSION) {
				return isCollectable((Power) e.getChild(i)) ? (Power) e.getChild(i) : null;
			} else if ((temp = findRaisedExpression(e.getChild(i))) != null) {
				return temp;
			}
		}
		return null;
	}

	public static PowerQuotientCollector tryCollect(Equation e) {
		final Power example = findRaisedExpression(e);
		if (example == null) {
			return null;
		}
		// The target keeps the example's base and uses the first variable found in the example as
		// its exponent.
		final Power target = new Power(example.getBase(), example.findSubterm(Kind.VARIABLE));
		// Stops when the equation holds a variable outside any power or a power that does not
		// match the target, as in 2^x = x.
		if (containsRaised(e, target)) {
			return null; // jump out early
		}

		ArrayList<BaseStep> stepArray = new ArrayList<>();
		final Variable v = new Variable("u");
		final Substitute sub = new Substitute(e, target, v);

		try {
			final Expression eq = sub.getResult();
			final Solver s = new Solver(eq, null, v);
			if (s.isSolvable()) {
				stepArray.add(sub);

				final List<?> temp = s.configureRules();
				// Only the first list returned by configureRules is taken as the nested solver's
				// steps.
				stepArray.addAll((Collection<BaseStep>) temp.get(0));
				final Expression h = s.getResult();
				
				final BaseStep lastStep = new Substitute(h, v, target);
				stepArray.add(lastStep);

				final BaseStep[] children = stepArray.toArray(new BaseStep[0]);
				return new PowerQuotientCollector(e, children);
			}
		} catch (final Exception ex) {
			// just give up
		}
		return null;
	}

	/**
	 * Example: 2^x and 3^(x) qualify once the exponent simplifies to a variable; x^2 fails because
	 * its base holds a variable.
	 */
	public static boolean isCollectable(Power p) {
		if (p.getBase().containsKind(Kind.VARIABLE)) {
			return false;
		}
		Expression exp = p.getExponent();
		exp = ExpressionMatcher.simplifyTerm(exp);
		return exp.getKind() == Kind.VARIABLE;
	}

	/**
	 * True when the bases are not equivalent or the exponent does not simplify to a single
	 * variable; which variable it is goes unchecked.
	 */
	private static boolean differsDenominator(Power p, Power check) {
		if (!ExpressionMatcher.isEquivalent(p.getBase(), check.getBase())) {
			return true;
		}
		final Expression exp = ExpressionMatcher.simplifyTerm(check.getExponent());
		return (exp.getKind() != Kind.VARIABLE);
	}

	/**
	 * Returns true if a variable, or a raised expression that does not match check, is found
	 */
	private static boolean containsRaised(Expression e, Power check) {
		boolean temp = false;
		// Powers are judged whole and never descended into, so variables inside their exponents
		// are not counted.
		if (e.getKind() == Kind.RAISEDEXPRESSION) {
			return differsDenominator((Power) e, check);
		}
		if (e.getKind() == Kind.VARIABLE) {
			return true;
		}

		for (int i = 0; i < e.childCount(); i++) {
			if (e.getChild(i).getKind() == Kind.RAISEDEXPRESSION) {
				if (differsDenominator((Power) e.getChild(i), check)) {
					return true;
				}
			} else if (containsRaised(e.getChild(i), check)) {
				return true;
			}
		}
		return temp;
	}

	public PowerQuotientCollector factorFrom(SolveContext context) {
		final Expression expr = context.getExpression();
		if (expr.getKind() != Kind.EQUATION) {
			return null;
		}
		return tryCollect((Equation) expr);
	}

	@Override
	public BaseStep tryApply(SolveContext context) {
		return factorFrom(context);
	}

	@Override
	public StatementText describe() {
		final StatementText st = new StatementText();
		st.appendTranslated("Collect", false, true);
		st.appendText(" (a^n)/(b^n) = (a/b)^n ");
		return st;
	}

}
