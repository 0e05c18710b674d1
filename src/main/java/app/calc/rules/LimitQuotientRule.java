package app.calc.rules;

import algebra.solver.ExpressionMatcher;
import algebra.solver.ExpressionUtils;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.base.StatementText;
import app.base.Translations;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.IntegerValue;
import algebra.expr.Limit;
import algebra.expr.Power;
import algebra.expr.Quotient;
import algebra.expr.Root;
import algebra.expr.Variable;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

/**
 * This class applies a general step to find limits of quotients containing roots,
 * either by raising numerator and denominator to the root index, or by replacing
 * roots with the roots of their highest-order terms.
 */
public class LimitQuotientRule extends ExpressionStep implements StepFactory {
	/**
	 * A copy of the limit that is rewritten by computeResult
	 */
	private Limit expr; 
	
	/**
	 * The index of the root (only filled out in response to a call to 
	 * computeResult)
	 */
	private int rootIndex;
	
	/**
	 * Boolean indicating if we have rewritten the step
	 */
	boolean rewritten = false;
	
	/** 
	 * Whether the resulting root is negated, which is decided by the limit
	 * of the side without the root when the root index is even
	 */
	private boolean negative = false;
	
	/**
	 * Creates a generic instance of the rule.
	 */
	public LimitQuotientRule() {}
	
	/**
	 * computeResult rewrites this copy, while the original in args stays available to describe.
	 */
	private LimitQuotientRule(Limit s) {
		super(s);
		expr = (Limit)s.deepCopy();
	}
	
	/**
	 * Replaces the radicand by its highest-order term, so sqrt(x^2 + 3x) becomes sqrt(x^2). A
	 * power of a sum keeps its exponent, and index and sign are kept.
	 */
	private static Root simplifyRoots(Root root) {
		Expression z = root.getRadicand();
		// simplify nested roots in the radicand
		if (z.containsKind(Kind.ROOT))
			root.setChild(0,simplifyRootsIn(z));
		boolean israised = false;
		if (z.getKind() == Kind.RAISEDEXPRESSION &&	((Power)z).getBase().getKind() == Kind.SUM) {
			israised = true;
			z = ((Power)z).getBase();
		}
		if (z.childCount() == 0 ) {
		}
		if (z.isVariableProduct()) {
			// do nothing, the term has a single subterm
		} else {
			// the expression consists of at least 2 different terms
			Expression child = z.maxOrderTerm();
			// When the highest-order term is the whole radicand, the root is returned unchanged.
			if (child != null && !ExpressionMatcher.isEquivalent(child, z)) {
				if (israised)
					child = new Power(child,((Power)root.getRadicand()).getExponent());
				root = (Root) new Root(child,root.getIndex()).setNegative(root.isNegative());
			}
		}
		return root;
	}
	
	/**
	 * 
	 * @param expr
	 * @return	the expression with each root replaced by the root of its highest-order term where possible
	 */
	public static Expression simplifyRootsIn(Expression expr) {
		// Non-root expressions are changed in place, but a root is replaced, so callers must use
		// the return value.
		if (expr.getKind() == Kind.ROOT)
			expr = simplifyRoots((Root)expr);
		else {
			for (int i = 0; i < expr.childCount(); i++) {
				Expression child = expr.getChild(i);
				if (child.getKind() == Expression.Kind.ROOT) {
					expr.setChild(i, simplifyRoots((Root)child));
					continue;
				}
				// search the child for roots to simplify
				expr.setChild(i, simplifyRootsIn(child));
			}
		}
		return expr;
	}
	
	/**
	 * Creates a LimitQuotientRule where a root exists that
	 * we can remove (by limit of asymptotic results), or where we can 
	 * raise the numerator and denominator to the root index
	 * @param l	the limit to evaluate
	 * @param eval	the symbolic calculator evaluation context
	 * @return	if one of the above strategies applies, returns the solution step, otherwise null
	 */
	public static LimitQuotientRule create(Limit l, Evaluator eval) {
		Expression limExpr = l.getExpression();
		if (limExpr.getKind() == Kind.PARENTHESES) {
			limExpr = limExpr.getChild(0);
		}
		if (limExpr.getKind() == Kind.QUOTIENT) {
			Evaluator internalEvaluator = new Evaluator();
			Quotient quot = (Quotient)limExpr.deepCopy();
													
			Expression n = quot.getNumerator();
			Expression d = quot.getDenominator();
			// Raising to the root index applies at any limiting point when one side is a root and
			// the other is not a sum of more than two terms.
			if ((n.getKind()==Kind.ROOT && (d.getKind()!=Kind.SUM || d.childCount()<=2)) ||
				(d.getKind()==Kind.ROOT && (n.getKind()!=Kind.SUM || n.childCount()<=2))) {
				return new LimitQuotientRule(l);
			}
			// Replacing radicands by their highest-order terms holds only as the variable goes to
			// infinity.
			if (l.getLimitValue().getKind()==Kind.INFINITY) {//this strategy applies to limits to infinity only
				LimitQuotientRule lqr = null;
				Root root = null;
				// check for a single root term
				if (n.getKind()!=Kind.SUM && d.getKind()!=Kind.SUM) {
					if (n.getKind()==Kind.ROOT && internalEvaluator.isUnsolved(n)) {
						root = (Root)n;
					} else if (d.getKind()==Kind.ROOT && internalEvaluator.isUnsolved(d)) {
						root = (Root)d;
					}
					// With roots on both sides, a placeholder root is used only so that the rule
					// is created below.
					if (n.getKind()==Kind.ROOT && d.getKind()==Kind.ROOT) {
						root = new Root(new IntegerValue(1),1);
					}
					if (root!=null && root.childCount() == 1)
						lqr = new LimitQuotientRule(l);
				}
				if ( containsRemovableRoot(n, internalEvaluator) )
					return new LimitQuotientRule(l);
				if (d.getKind() != Kind.RAISEDEXPRESSION) {
					if (containsRemovableRoot(d, internalEvaluator)) {
						return new LimitQuotientRule(l);
					}
				}
				// root belongs to the copied quotient, so simplifying it leaves l unchanged.
				if (lqr != null && simplifyRoots(root) != null)
					return lqr;
			}
		}
		return null;
	}
	
	/**
	 * Whether the expression is an unsolved root whose radicand can be replaced by its highest-order term
	 * @param rootExpr
	 * @return	true if simplifying the root changes it
	 */
	public static boolean isRootRemovable(Expression rootExpr, Evaluator eval) {
		if (rootExpr.getKind() == Kind.ROOT && eval.isUnsolved(rootExpr)) {
			Expression result = simplifyRoots((Root)rootExpr.deepCopy());
			if (result !=null && !ExpressionMatcher.isEquivalent(rootExpr, result) )
					return true;
		}
		return false;
	}
	
	/**
	 * Finds subterms that are roots and for which the radical can be simplified further by taking their maximum order term.
	 * @param eval	symbolic calculator evaluation context
	 * @return	true if a root can be removed
	 */
	public static boolean containsRemovableRoot(Expression expr, Evaluator eval) {
		boolean result = false;
		if (expr.getKind() == Kind.ROOT) {
			result = isRootRemovable(expr, eval);
			if (result)
				return result;
		}
		for (int i = 0; i < expr.childCount(); i++) {
			Expression child = expr.getChild(i);
			if (child.getKind() == Expression.Kind.ROOT) {
				result = isRootRemovable(expr.getChild(i), eval);
				if ( result ) {
					result = true;
					break;
				}
			} else {
				// check whether any other child contains a root that is removable
				if (containsRemovableRoot(expr.getChild(i), eval)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	@Override
	protected Expression computeResult() {
		Expression eObj = expr.getExpression();
		if (eObj.getKind() == Kind.PARENTHESES) {
			eObj = eObj.getChild(0);
		}
		// case of a quotient expression that needs asymptotic results taken for its subterms
		if (eObj.getKind() == Kind.QUOTIENT) {
			Quotient quot = (Quotient)eObj;
			Expression n = quot.getNumerator();
			Expression d = quot.getDenominator();
			Root r = null;
			// Both sides are raised to the least common multiple of the indices; indices 2 and 3
			// give 6.
			if (n.getKind()==Kind.ROOT && d.getKind()==Kind.ROOT) {
				// least common multiple of both root indices
				int indexN = ((Root)n).getIndex().intValue();
				int indexD = ((Root)d).getIndex().intValue();
				rootIndex = indexN*indexD/ExpressionUtils.gcd(indexN,indexD);
				r = new Root(new IntegerValue(1),rootIndex);
			} else if (n.getKind()==Kind.ROOT && (d.getKind()!=Kind.SUM || d.childCount()<=2)) {
				r = (Root)n;
				rootIndex = r.getIndex().intValue();
				// An even power loses the sign of the other side, so a negative limit there
				// negates the result. sqrt(x^2 + 1)/x as x goes to -infinity gives -sqrt(lim
				// (sqrt(x^2 + 1))^2/x^2).
				if (rootIndex%2==0) {
					Limit toSolve = new Limit(expr.getVariable(),expr.getLimitValue(),d);
					// When that limit cannot be found, the result stays non-negative.
					Expression result = LimitRule.rewriteUntilStable(null, toSolve, new Evaluator(), toString(), false);
					if (result!=null) {
						negative = result.isNegative();
					}
				}
			} else if (d.getKind()==Kind.ROOT && (n.getKind()!=Kind.SUM || n.childCount()<=2)) {
				r = (Root)d;
				rootIndex = r.getIndex().intValue();
				if (rootIndex%2==0) {
					Limit toSolve = new Limit(expr.getVariable(),expr.getLimitValue(),n);
					Expression result = LimitRule.rewriteUntilStable(null, toSolve, new Evaluator(), toString(), false);
					if (result!=null) {
						negative = result.isNegative();
					}
				}
			}
		
			if (r!=null && r.childCount() == 1) {
				r.setChild(0,r.getChild(0).unwrap());//strip parens
				// Both sides are raised to the index, so sqrt(x + 1)/x becomes (sqrt(x +
				// 1))^2/x^2.
				Power n2 = new Power(n,r.getIndex());
				Power d2 = new Power(d,r.getIndex());
				quot.setChild(0, n2);
				quot.setChild(1, d2);
				// Child 1 of the limit is its expression; the result is the root of this rewritten
				// limit.
				expr.setChild(1, quot);//replace the limit's expression
				rewritten = true;//strategy used, so write different step to be described by describe()
				rootIndex = r.getIndex().intValue();
				return (new Root(expr,rootIndex)).setNegative(negative);//root of the rewritten limit
			}

			if (n.getKind() == Kind.SUM) {
				d.maxOrderTerm();
			}
			if (d.getKind() == Kind.SUM) {
				d.maxOrderTerm();
			}
			// Otherwise every root on both sides is replaced by the root of its highest-order
			// term.
			n = simplifyRootsIn(n);
			d = simplifyRootsIn(d);
			quot.setChild(0, n);
			quot.setChild(1, d);
			expr.setChild(1, quot);
		}
		return expr;
	}
	
	public LimitQuotientRule solve(SolveContext c) {
		Expression expr = c.getExpression();
		return expr.getKind() != Kind.LIMITEXPRESSION ? null : create((Limit)expr, c.getSolver());
	}
	
	@Override
	public BaseStep tryApply(SolveContext c) {
		return solve(c);
	}
	
	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		// rewritten is set only by computeResult, so the text depends on the result having been
		// computed first.
		if (rewritten) {
			text.appendTranslated("raise_num_denom_to_power", false, true);
			text.appendText(rootIndex+": ");
			// the root is in the numerator
			if (args[0].getChild(1).unwrap().getChild(0).containsKind(Kind.ROOT)) {
				text.appendExpression(new Quotient(new Root(new Variable("a")),new Variable("b")));
				text.appendText(" ~ ");
				text.appendExpression(new Root(new Quotient(new Variable("a"), new Power(new Variable("b"),new IntegerValue(2)))).setNegative(negative));
				if (negative)
					text.appendText(Translations.translateWithSpacing("if", true, true) + " b<0");
			} else {
				text.appendExpression(new Quotient(new Variable("a"),new Root(new Variable("b"))));
				text.appendText(" ~ ");
				text.appendExpression(new Root(new Quotient(new Power(new Variable("a"),new IntegerValue(2)),new Variable("b"))).setNegative(negative));
				if (negative)
					text.appendText(Translations.translateWithSpacing("if", true, true) + " a<0");
			}	
		} else {
			text.appendTranslated("Asymptotic analysis", false, true);
			text.appendText("\n     ");
			text.appendTranslated("Since", false, true);
			text.appendExpression(findVariable(args[0]));
			text.appendText(" --> \u221e :\t");
			// Only the sides changed by the asymptotic replacement are shown.
			if (!ExpressionMatcher.isEquivalent(args[0].getChild(1).unwrap().getChild(0), expr.getChild(1).getChild(0))) {
				text.appendExpression(args[0].getChild(1).unwrap().getChild(0));
				text.appendText(" ~ ");
				text.appendExpression(expr.getChild(1).getChild(0));
			}
			if (!ExpressionMatcher.isEquivalent(args[0].getChild(1).unwrap().getChild(1), expr.getChild(1).getChild(1))) {
				text.appendExpression(args[0].getChild(1).unwrap().getChild(1));
				text.appendText(" ~ ");
				text.appendExpression(expr.getChild(1).getChild(1));
			}
		}
		return text;
	}
}
