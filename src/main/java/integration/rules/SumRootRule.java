package integration.rules;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import algebra.solver.ExpressionMatcher;
import algebra.solver.MathExpressions;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.base.Logger;
import app.base.StatementText;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.IntegerValue;
import algebra.expr.Integral;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Root;
import algebra.expr.Variable;
import math.trig.Secant;
import math.trig.Sine;
import math.trig.Tangent;
import math.trig.TrigFunction;
import math.trig.ArcSecant;
import math.trig.ArcSine;
import math.trig.ArcTangent;
import app.steps.BaseStep;
import app.steps.ChainedCompositeStep;
import app.steps.StepException;
import app.steps.StepFactory;
import algebra.steps.Substitute;
import app.rules.expand.TrigSquareIdentity;
import app.factor.rules.SinCosIdentityRule;
import solver.trig.StandardTrigIdentityRule;

/**
 * Integrates a square root of a quadratic radicand, either by completing the square and then
 * substituting, or by a tangent, sine or secant substitution chosen from the signs of the two
 * radicand terms.
 */
public class SumRootRule extends ChainedCompositeStep implements StepFactory {
	
	/**
	 * Inverse substitution set by buildSteps and read by solve to put the original variable back.
	 * It is shared across calls, so solve clears it before each search.
	 */
	private static Expression residual;
	/**
	 * True while solve is searching, so nested solve calls made by the inner integration skip the
	 * search.
	 */
	public static boolean solving = false;
	
	// to help describe the specific case
	private static int pendingCase = -1;
	/**
	 * Copied from pendingCase at construction: 0 is sine, 1 is tangent, 2 is secant, and -1 means
	 * no case was recorded.
	 */
	private int caseIndex = -1;
	
	public SumRootRule(Integral f, ArrayList<BaseStep> steps) {
		super(f, steps.toArray(new BaseStep[]{}).clone());
		// record which case
		caseIndex = pendingCase;
	}
	
	/**
	 * Returns null unless expr is a root or power whose radicand this rule handles. With top set,
	 * only completing the square is tried; without it, only the trigonometric cases are tried.
	 */
	private static ArrayList<BaseStep> buildSteps(Integral f, Variable v, Expression expr, Evaluator eval, boolean neg, boolean top) {
		/* look for expressions of the general form
		* a*var^2 + b
		* the radical expression, aka expr can have a leading coefficient with the variable
		*/		
		Variable dummy = new Variable("w");
		// The substitution variable must differ from the integration variable, so w is used unless
		// the integral is already in w.
		Variable var = v.getSymbol().equals("w")?new Variable("z"):dummy;	// get a substitution variable
		f.getIntegrand().deepCopy();

		// if the expression is not a square root, can not solve this case
		ArrayList<BaseStep> steps = new ArrayList<BaseStep>();
		if (expr.getKind() != Kind.ROOT && expr.getKind() != Kind.RAISEDEXPRESSION)
			steps = null;
		else {
			// get the radicand
			Expression raised = null;
			if (expr.getKind() == Kind.ROOT)
				raised = ((Root)expr).getRadicand();	// just the square root
			else if (expr.getKind() == Kind.RAISEDEXPRESSION)
				raised = ((Power)expr).getBase();	// the fractional power 1/2
			
			// This runs only at the top level and outside another square substitution. The
			// radicand must be a degree-2 sum with three terms or two variable terms, such as x^2
			// + 2x + 5 or x^2 + 4x.
			if (top && !SquareSubstitutionOp.inProgress && raised.getKind() == Kind.SUM && MathExpressions.polynomialDegree(raised) == 2 &&
					( raised.childCount() == 3 || (raised.getChild(0).containsKind(Kind.VARIABLE) && raised.getChild(1).containsKind(Kind.VARIABLE) ) ) ) {
				// the sum is quadratic in the variable, so try to complete the square
				try {
					// Keeps the uncompleted radicand, because raised is replaced next and the
					// Substitute below must find the original form in f.
					Expression z = raised.deepCopy();
					CompleteTheSquareOp op = new CompleteTheSquareOp(raised,eval);
					raised = op.getResult();
					if (raised == null) {
						return null;
					} else {
						steps.add(op);
						Substitute sub = new Substitute(f,z,raised);
						steps.add(sub);
						Integral g = (Integral)sub.getResult();
						// try the square substitution strategy before continuing
						if (!top)
							solving = false;
						// Set before the recursive substitution so it does not complete the square
						// again; inProgress is cleared here only on failure.
						SquareSubstitutionOp.extrema = expr;
						SquareSubstitutionOp.inProgress = true;
						BaseStep s = SubstitutionIntegral.integrateBySubstitution(g, eval, false,
								((Power)raised.findSubterm(Kind.RAISEDEXPRESSION)).getBase().unwrap(), null, null);
						if (s != null) {
							steps.add(s);
						} else {
							SquareSubstitutionOp.inProgress = false;
							return null;	// did not find a good form to substitute
						}
						return steps;
					}
				} catch (StepException e) {
					// fall through to the remaining cases
				}
			}		
			
			if (top)
				return null;
			
			// split the sum into a trigonometric substitution
			Expression[] terms = splitSum(raised,var);
			
			if (terms != null) {
				Expression a = terms[0];
				Expression b = terms[1];	// the inverse substitution
				
				// The variable is replaced by a; for 4x^2 + 9 that is 3*tan(w)/2.
				try {
					// substitute the trigonometric expression for the variable
					BaseStep sub = new Substitute(f.getIntegrand(),v,a);
					steps.add(sub);
					Expression s = sub.getResult();
					// simplify the substituted integrand in two evaluator modes
					int mode = eval.getMode();
					// Simplifies in mode 2, then mode 1. The SubstitutionRule step is added only
					// when the first pass yields a result.
					eval.setMode(2);
					try {
					Object[] result = eval.simplifyTrace(s, 0);
					if (result != null) {
						steps.addAll((Collection<? extends BaseStep>) result[1]);
						s = (Expression)result[0];
						eval.setMode(1);
						result = eval.simplifyTrace(s, 0);
						if (result != null) {
							steps.addAll((Collection<? extends BaseStep>) result[1]);
							s = (Expression)result[0];
						}
						eval.setMode(mode);
						steps.add(new SubstitutionRule(f, a, b, s, false));
					}
					} finally {
						eval.setMode(mode);
					}
				} catch (StepException e) {
					return null;
				}
				residual = b;
				return steps;
			}
		}
		return null;
	}
	
	/**
	 * Depth-first: expr itself, then each child directly, then the child's subterms. The first
	 * match wins, and the method returns null when nothing matches.
	 */
	public static ArrayList<BaseStep> collectSteps(Integral f, Expression expr, Variable v, Evaluator eval, boolean neg, boolean top) {
		ArrayList<BaseStep> steps = buildSteps(f,v,expr,eval,neg,top);
		if (steps == null) {
			// search all children for the pattern
			for (int i = 0; i < expr.childCount(); i++) {
				steps = buildSteps(f,v,expr.getChild(i),eval,neg,top);
				if (steps != null)
					return steps;
				steps = collectSteps(f,expr.getChild(i),v,eval,neg,top);
				if (steps != null)
					return steps;
			}
			return null;
		}
		return steps;
	}
	
	/**
	 * Completing the square is tried first. The trigonometric search runs only when no search is
	 * already active.
	 */
	public static BaseStep solve(Integral f, Evaluator eval) {
		// try completing the square first when possible
		ChainedCompositeStep steps = null;
		SquareSubstitutionOp op = SquareSubstitutionOp.solveByCompletingSquare(f, eval);
		if (op != null) {
			steps = op;
		} else if (!solving) {	// skip while a search is already in progress
			residual = null;	// reset the residual variable before looking
			pendingCase = -1;
			long time = new Date().getTime();
			solving = true;
			// top is false, so buildSteps only tries the trigonometric substitution here.
			ArrayList<BaseStep> found = collectSteps(f,f.getIntegrand(),f.getVariable(),eval,f.isNegative(),false);
			if (found != null) {
				// returns the sub-case instance if found
				try {
					Expression result = found.get(found.size()-1).getResult();
					if (result != null && result.getKind() == Kind.INTEGRAL) {
						// first check whether this integral needs absolute values
						AbsoluteValueIntegral ai = AbsoluteValueIntegral.integrateAbsolute((Integral)result, eval);
						// When found, the absolute-value step becomes the last step, so the next
						// line solves its result instead.
						if (ai != null) {
							found.add(ai);	// add this step if the integral evaluates with abs value
						}
						ArrayList<BaseStep> solution = ((Integral)found.get(found.size()-1).getResult()).solve(eval);
						if (solution!= null) {	// check for further solution
							found.addAll(solution);
							// substitute back for the original variable
							BaseStep last = new Substitute(found.get(found.size()-1).getResult(),result.findSubterm(Kind.VARIABLE),residual);
							found.add(last);
							// create the sub-case instance
							steps = new SumRootRule(f,found);
						}
					}
				} catch (StepException e) { }
			}
			Logger.logDuration(time, SumRootRule.class.getSimpleName(), f.toString());
			solving = false;
		}
		return steps;
	}
	
	/**
	 * Matches a two-term quadratic sum of a squared variable term and a constant term, and
	 * chooses a trigonometric substitution from the signs of the two terms.
	 * @param expr	the radicand
	 * @param v	the trigonometric substitution variable
	 * @return	the expression to substitute for the variable and its inverse expression, or null
	 */
	private static Expression[] splitSum(Expression expr, Variable v) {
		Expression[] terms = null;
		// Matches a two-term degree-2 sum whose first term simplifies to a power of a variable and
		// whose second term has no variable, like 4x^2 + 9.
		if (expr.getKind() == Kind.SUM && expr.childCount() == 2 && MathExpressions.polynomialDegree(expr) == 2 &&
				ExpressionMatcher.simplifyTerm(expr.getChild(0)).getKind() == Kind.RAISEDEXPRESSION &&
				((Power)ExpressionMatcher.simplifyTerm(expr.getChild(0))).getBase().getKind() == Kind.VARIABLE &&
				!expr.getChild(1).containsKind(Kind.VARIABLE)) {
			// square roots of the constant factors of both terms
			Expression constantCoeff = MathExpressions.constantFactor(expr.getChild(1));
			constantCoeff = constantCoeff.deepCopy().setNegative(false);
			Expression squareCoeff = MathExpressions.constantFactor(expr.getChild(0));
			squareCoeff = squareCoeff.deepCopy().setNegative(false);
			// For 4x^2 + 9, a = 3 and b = 2, the roots of the absolute constant factors.
			Expression a = new Root(constantCoeff);
			Expression b = new Root(squareCoeff);
			if (a.isNumber())
				a = new IntegerValue(a.intValue());
			if (b.isNumber())
				b = new IntegerValue(b.intValue());
			TrigFunction inverse;
			Product product;
			boolean isNeg0 = expr.getChild(0).isNegative();
			boolean isNeg1 = expr.getChild(1).isNegative();
			// Both terms positive gives tangent. A negative square term gives sine (9 - 4x^2), and
			// a negative constant gives secant (4x^2 - 9). Both negative matches no case.
			if (!isNeg0 && !isNeg1) {
				// tangent substitution
				product = new Product(a,new Tangent(v));
				inverse = new ArcTangent(new Quotient(new Product(expr.findSubterm(Kind.VARIABLE).deepCopy().setNegative(false),b),a));
				// Static switches of other rules are set for this case; nothing here resets them.
				StandardTrigIdentityRule.noReturnOnTangent = true;
				StandardTrigIdentityRule.noReturnOnNoSin = true;
				SinCosIdentityRule.skipTangent = false;
				pendingCase = 1;
			} else if (isNeg0 && !isNeg1) {
				// sine substitution
				product = new Product(a,new Sine(v));
				inverse = new ArcSine(new Quotient(new Product(expr.findSubterm(Kind.VARIABLE).deepCopy().setNegative(false),b),a));
				pendingCase = 0;
			} else if (!isNeg0 && isNeg1) {
				// secant substitution
				product = new Product(a,new Secant(v));
				inverse = new ArcSecant(new Quotient(new Product(expr.findSubterm(Kind.VARIABLE).deepCopy().setNegative(false),b),a));
				TrigSquareIdentity.secantEnabled = true;
				StandardTrigIdentityRule.noReturnOnTangent = true;
				StandardTrigIdentityRule.noReturnOnNoSin = true;
				SinCosIdentityRule.skipSecant = false;
				pendingCase = 2;
			} else
				return null;
			if (b.getKind() == Kind.INTEGER && b.intValue() == 1)
				terms = new Expression[] { product, inverse };
			else
				terms = new Expression[] { new Quotient(product,b), inverse };
		}
		return terms;
	}
	
	@Override
	public BaseStep tryApply(SolveContext c) {
		Expression expr = c.getExpression();
		if (expr.getKind() != Kind.INTEGRAL)
			return null;
		else
			return solve((Integral)expr, c.getSolver());
	}
	
	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		if (caseIndex == 0) {
			text.appendTranslated("since_we_have_1", false, false);
		} else if (caseIndex == 1) {
			text.appendTranslated("since_we_have_2", false, false);
		} else if (caseIndex == 2) {
			text.appendTranslated("since_we_have_3", false, false);
		} else
			text.appendTranslated("solve_use_trig", false, false);
		return text;
	}

}
