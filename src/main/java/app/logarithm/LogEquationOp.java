/*
 * Rewrites an equation so that both sides are powers of one base. When the bases match, the
 * exponents are equated; otherwise each side is reworked toward a common base, or, failing that,
 * log10 or ln is taken of both sides. splitPower puts a side into base-and-exponent form, and
 * create uses it to decide whether the rule applies and may chain two steps. computeResult chooses
 * the rewrite and stores which one in variant for describe. Taking logarithms sets
 * LogEquivalenceOp.suppressed, and while that stays true, that rule's create returns null.
 */
package app.logarithm;

import algebra.expr.AbstractLeaf;
import algebra.expr.EulerNumber;
import algebra.expr.Equation;
import algebra.expr.Equation.ComparisonOperator;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.IntegerValue;
import algebra.expr.Logarithm;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Root;
import algebra.expr.Variable;
import algebra.solver.ExpressionMatcher;
import algebra.solver.MathExpressions;
import app.base.StatementText;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepException;
import app.steps.StepFactory;

public class LogEquationOp extends ExpressionStep implements StepFactory {
	/**
	 * −1 until computeResult runs, then 0 for equal bases, 1 for a common-base rewrite, 2 for
	 * log10 and 3 for ln.
	 */
	private int variant = -1;
	
	public LogEquationOp() { }
	
	private LogEquationOp(Expression l) {
		super(new Expression[1]);
		args[0] = l;
	}
	
	/**
	 * Returns ex as a Power whose base is reduced through collapsed powers, a 1/b quotient
	 * (exponent times −1) and a root (exponent divided by the index). It returns null for a power
	 * of a power, or when a non-power input is left unchanged. Example: 1/x gives x^(−1), and an
	 * index-n root of y gives y^(1/n).
	 */
	private static Power splitPower(Expression ex) {
		Expression b = null, exp = null;
		if (ex.getKind() == Kind.RAISEDEXPRESSION) {
			b = ((Power) ex).getBase();
			exp = ((Power) ex).getExponent();
			if (b.unwrap().getKind() == Kind.RAISEDEXPRESSION) return null;
		} else {
			b = ex;
		}
		Power p = LogPowerRule.collapsePowers(b);
		if (p != null) {
			if (exp == null)
				exp = p.getExponent();
			else
				exp = new Product(exp, p.getExponent());
			b = p.getBase();
		}
		// The numerator is compared by its text form, so only a literal 1 qualifies.
		if (b.getKind() == Kind.QUOTIENT && b.getChild(0).toString().equals("1")) {
			exp = exp == null ? new IntegerValue(-1) : new Product(exp, new IntegerValue(-1));
			b = b.getChild(1); 
		}
		if (b.getKind() == Kind.ROOT) {
			exp = exp == null ? new Quotient(new IntegerValue(1), ((Root) b).getIndex()) : new Quotient(exp, ((Root) b).getIndex());
			b = ((Root) b).getRadicand();
		}
		// When ex is not a power and nothing was rewritten, b is still ex and null is returned
		// instead of a copy.
		if (ExpressionMatcher.isEquivalent(b, ex)) return null;
		return new Power(b, exp);
	}
	
	public static BaseStep create(Equation e, Evaluator solver) {
		if (e.isSolved()) return null;
		Expression l = e.getLeft().deepCopy();
		Expression r = e.getRight().deepCopy();
		Power leftPower = splitPower(l);
		Power rightPower = splitPower(r);
		if (leftPower != null && rightPower != null
				&& ExpressionMatcher.isEquivalent(leftPower.getBase(), rightPower.getBase())) {
			try {
				// With a shared base, the equating step is built and the rule is tried again on
				// its result. If that second step exists, both are returned as one combined step;
				// otherwise, or on a StepException, only the single step is returned.
				BaseStep[] steps = new BaseStep[2];
				steps[0] = new LogEquationOp(e);
				steps[1] = LogEquationOp.create((Equation) steps[0].getResult(), solver);
				if (steps[1] != null)
					return MathExpressions.newFunction(e, steps, "");
			} catch (StepException err) {}
			return new LogEquationOp(e);
		}
		if (l.getKind() == Kind.RAISEDEXPRESSION && !((Power) l).getBase().containsKind(Kind.VARIABLE)) {
			if (((Power) l).getExponent().containsKind(Kind.VARIABLE)) {
				// An integer right side must be positive, so 2^x = 8 passes while 2^x = 0 is
				// rejected. Non-integer right sides are accepted.
				if (r.getKind() != Kind.INTEGER || r.intValue() > 0) {
					if (solver.isUnsolved(l) && solver.isUnsolved(r))
						return new LogEquationOp(e);
				}
			}
		}
		return null;
	}

	@Override
	public Expression computeResult() {
		Expression l = ((Equation) args[0]).getLeft().deepCopy();
		Expression r = ((Equation) args[0]).getRight().deepCopy();
		
		if (l.getKind() == Kind.RAISEDEXPRESSION && r.getKind() == Kind.RAISEDEXPRESSION) {
			Expression base1 = ((Power) l).getBase(), base2 = ((Power) r).getBase();
			
			if (ExpressionMatcher.isEquivalent(base1, base2)) {
				variant = 0;
				l = ((Power) l).getExponent();
				r = ((Power) r).getExponent();
			} else {
				// Each differing base is collapsed, and where that works its side is rebuilt as a
				// power of the collapsed power. If neither collapses, both sides are cleared so
				// the logarithm branch below is used.
				variant = 1;
				Power p1 = LogPowerRule.collapsePowers(base1), p2 = LogPowerRule.collapsePowers(base2);
				if (p1 == null && p2 == null) {
					l = null;
					r = null;
				} else if (p1 != null && p2 == null) {
					base1 = p1.getBase();
					l = new Power(p1, ((Power) l).getExponent());
				} else if (p1 == null && p2 != null) {
					base2 = p2.getBase();
					r = new Power(p2, ((Power) r).getExponent());
				} else {
					l = new Power(p1, ((Power) l).getExponent());
					r = new Power(p2, ((Power) r).getExponent());
				}
			}
		} else {
			variant = 1;
			l = splitPower(l);
			r = splitPower(r);
			// Both splits must give powers with equivalent bases; anything else clears both sides
			// so logarithms are taken instead.
			if (l == null || r == null || l.getKind() != Kind.RAISEDEXPRESSION || r.getKind() != Kind.RAISEDEXPRESSION
					|| !ExpressionMatcher.isEquivalent(((Power) l).getBase(), ((Power) r).getBase())) {
				l = null;
				r = null;
			}
		}
		if (l == null || r == null) {
			// The fallback reads the left side as a Power. A base of 10 takes log10 of both sides,
			// and any other base takes ln.
			Expression base = l = args[0].getChild(0).deepCopy();
			base = ((Power) base).getBase().unwrap();
			AbstractLeaf v;
			if (base.getKind() == Kind.INTEGER && base.intValue() == 10) {
				variant = 2;
				v = new IntegerValue(10);
			} else {
				variant = 3;
				v = new EulerNumber();
			}
			l = new Logarithm(v, l);
			r = new Logarithm(v, args[0].getChild(1).deepCopy());
			LogEquivalenceOp.suppressed = true;
		}
		return new Equation(l, r, ((Equation) args[0]).getOp());
	}
	
	@Override	
	public BaseStep tryApply(SolveContext c) {
		Expression src = c.getExpression();
		if (src.getKind() != Kind.EQUATION) return null;
		return create((Equation) src, c.getSolver());
	}
	
	@Override
	public StatementText describe() {
		StatementText txt = new StatementText();
		// variant is set in computeResult, so before that the generic Simplify text is shown.
		switch (variant) {
		case 0:
			txt.appendExpression(new Equation(new Power(new Variable("b"), new Variable("p")),
					new Power(new Variable("b"), new Variable("q")), ComparisonOperator.EQ));
			txt.appendTranslated("then", true, true);
			txt.appendExpression(new Equation(new Variable("p"), new Variable("q"), ComparisonOperator.EQ));
			break;
		case 1:
			txt.appendTranslated("to_get_same_base", false, true);
			txt.appendExpression(new Power(new Variable("a"), new Variable("n")));
			break;
		case 2:
			txt.appendTranslated("apply_log_sides", false, true);
			break;
		case 3:
			txt.appendTranslated("apply_ln_sides", false, true);
			break;
		default:
			txt.appendTranslated("Simplify", false, false);
			break;
		}
		return txt;
	}
}
