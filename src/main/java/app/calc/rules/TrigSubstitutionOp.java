/*
 * Rewrites a limit whose quotient or product body contains sin(u), or a sum accepted by
 * SpecialTrigLimitRule.isSinusSum, where u has a trivial limit. It multiplies by u or 1/u so that
 * the standard sine form appears. create calls rewriteExpression, which finds u with findSinusTerm
 * and then builds a step list with buildProductSteps for a quotient or buildQuotientSteps for a
 * product. The static running flag blocks re-entry, and the static sinusFound flag records whether
 * a plain sine was found. The evaluator's mode is read at the start and passed back to setMode
 * afterwards.
 */
package app.calc.rules;

import java.util.ArrayList;

import algebra.expr.CompositeExpression;
import algebra.expr.Expression;
import algebra.expr.IntegerValue;
import algebra.expr.Limit;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Variable;
import algebra.solver.ExpressionMatcher;
import algebra.solver.MathExpressions;
import app.base.StatementText;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.CarryDownStep;
import app.steps.ChainedCompositeStep;
import app.steps.MultiplyBothSides;
import app.steps.MultiplyByFactor;
import app.steps.SimplifyStep;
import app.steps.StepException;
import app.steps.StepFactory;

public class TrigSubstitutionOp extends ChainedCompositeStep implements StepFactory {
	public TrigSubstitutionOp() {
	}

	private boolean sinusFlag;

	/**
	 * sinusFlag copies the static sinusFound at construction time, so this must run right after
	 * rewriteExpression, before another run resets the flag. The superclass receives a one-slot
	 * array that is filled with the limit afterwards.
	 */
	private TrigSubstitutionOp(Limit expression,ArrayList<BaseStep> result) {
		super(new Expression[1], result.toArray(new BaseStep[0]));
		expressions[0] = expression;
		this.sinusFlag = sinusFound;
	}

	public static boolean running = false;
	private static boolean sinusFound = false;

	/**
	 * Used for a product body. The product is multiplied by the sine argument, the result is
	 * wrapped in a limit over the variable found in that argument, and then simplified. Returns
	 * null when the simplified value is not a known existing limit and either has no constant or
	 * still has a variable.
	 */
	private static ArrayList<BaseStep> buildQuotientSteps(Expression sinus, ArrayList<BaseStep> result, Expression product, int mode,
			Expression limit, Evaluator solver) throws StepException {
		ArrayList<Expression> factors1 = new ArrayList<>();
		factors1.add(sinus);
		result.add(new MultiplyByFactor((Product)product, factors1));
		// Reads index 0, so result must start empty for this to be the MultiplyByFactor step; both
		// callers pass an empty list.
		Product multiplyBothSides = (Product) result.get(0).getResult();
		solver.setMode(mode);
		BaseStep returnLimit = new ReturnLimitOp((Variable)sinus.findSubterm(Expression.Kind.VARIABLE),limit,multiplyBothSides);
		result.add(returnLimit);
		Object[] simplifyStep =
				solver.simplifyTrace(returnLimit.getResult(), Evaluator.maxSteps);
		// The second slot of simplifyTrace's result holds the trace steps, which are appended in
		// order.
		result.addAll((ArrayList<BaseStep>) simplifyStep[1]);
		Expression simplifyAns = (Expression) simplifyStep[0];
		if (!(Limit.limitExists(simplifyAns, limit))
				&& (!simplifyAns.containsKind(Expression.Kind.CONSTANT)
						|| simplifyAns.containsKind(Expression.Kind.VARIABLE))) {
			result = null;
		}else{
			 solver.setMode(mode);
			running = false;
		}
		
		return result;
	}

	/**
	 * Used for a quotient body. Numerator and denominator are multiplied by 1/u, each side is
	 * evaluated and the denominator simplified, then the quotient is rebuilt with its sign. If u
	 * has a variable, separate limits of numerator and denominator are taken and their quotient
	 * simplified; otherwise one limit wraps the whole quotient. quotientNumerator is non-null only
	 * on the retry with a quotient u.
	 */
	private static ArrayList<BaseStep> buildProductSteps(Expression sinusTerm, Expression input,
			ArrayList<BaseStep> result, Evaluator solver, int mode,
			Expression limit, Expression quotientNumerator) throws StepException {
		
		ArrayList<Expression> factors2 = new ArrayList<>();
		factors2.add(new Quotient(new IntegerValue(1), sinusTerm));
		result.add(new MultiplyBothSides((Quotient) input, factors2));
		Quotient multiplyBothSides = (Quotient) result.get(result.size() - 1).getResult();
		Expression numerator = multiplyBothSides.getNumerator();
		Expression denominator = multiplyBothSides.getDenominator();
		BaseStep tempStep1;
		// With no variable in u, the numerator is carried down unchanged instead of being
		// evaluated.
		if (((!sinusTerm.containsKind(Expression.Kind.VARIABLE)))) {
			tempStep1 = new CarryDownStep(numerator);
		}else{
			tempStep1 = solver.evaluateChecked(numerator);
		}
		BaseStep tempStep2 = solver.evaluateChecked(denominator);
		BaseStep numeratorStep = new SimplifyStep(multiplyBothSides, new BaseStep[] { tempStep1, tempStep2 });
		result.add(numeratorStep);
		Quotient numeratorStepQuot = (Quotient) numeratorStep.getResult();
		Expression numerator1 = numeratorStepQuot.getNumerator();
		Object[] simplifyDenominatorAns = solver.simplifyTrace(numeratorStepQuot.getDenominator(),Evaluator.maxSteps);
		result.addAll((ArrayList<BaseStep>) simplifyDenominatorAns[1]);
		Expression denominator1 = (Expression) simplifyDenominatorAns[0];
		
		// Regrouping applies only when the simplified denominator is itself a quotient.
		if(denominator1.getKind() == Expression.Kind.QUOTIENT){
			denominator1 = regroupTerms((Quotient)denominator1,quotientNumerator);
		}
		
		if(sinusTerm.containsKind(Expression.Kind.VARIABLE)){
			Object[] stepSimplifyNumeratorAns = solver.simplifyTrace(numerator1, Evaluator.maxSteps);
			result.addAll((ArrayList<BaseStep>) stepSimplifyNumeratorAns[1]);
			numerator1 = (Expression) stepSimplifyNumeratorAns[0];
		}
		
		BaseStep returnQuotient = new ReturnQuotientOp(numerator1, denominator1,numeratorStepQuot.isNegative());
		result.add(returnQuotient);
		Quotient quotientStepAns = (Quotient) returnQuotient.getResult();
		solver.setMode(mode);
		
		Expression ansAfterTaking;
		if((sinusTerm.containsKind(Expression.Kind.VARIABLE))){
			BaseStep numerator3 = new ReturnLimitOp((Variable)sinusTerm.findSubterm(Expression.Kind.VARIABLE),limit,quotientStepAns.getNumerator());
			BaseStep denominator3 = new ReturnLimitOp((Variable)sinusTerm.findSubterm(Expression.Kind.VARIABLE),limit,quotientStepAns.getDenominator());
			result.add(numerator3);
			result.add(denominator3);
			BaseStep returnQuotientOpAns =  new ReturnQuotientOp(numerator3.getResult(),
					denominator3.getResult(),quotientStepAns.isNegative());
			result.add(returnQuotientOpAns);
			Object[] simplifyTraceAns = solver.simplifyTrace(returnQuotientOpAns.getResult(), Evaluator.maxSteps);
            result.addAll((ArrayList<BaseStep>)simplifyTraceAns[1]);
            ansAfterTaking = (Expression) simplifyTraceAns[0];
		}else{
			BaseStep returnQuotientOpAns =  new ReturnQuotientOp(numerator1, denominator1,quotientStepAns.isNegative());
			result.add(returnQuotientOpAns);
			 ansAfterTaking = returnQuotientOpAns.getResult();
			 BaseStep returnLimitFinalAns = new ReturnLimitOp((Variable)sinusTerm.findSubterm(Expression.Kind.VARIABLE),limit,ansAfterTaking);
			 result.add(returnLimitFinalAns);
		}
		
		Limit originalTransformedExpression = new Limit((Variable)sinusTerm.findSubterm(Expression.Kind.VARIABLE),
				limit,input);
		Limit transformedLimit = new Limit((Variable)sinusTerm.findSubterm(Expression.Kind.VARIABLE),
				limit,ansAfterTaking);
		// The original and transformed limits are compared by rewriteUntilStable. If that fails,
		// the steps are kept only when the answer contains a constant and no variable.
		Expression rewrites = LimitRule.rewriteUntilStable(originalTransformedExpression, transformedLimit,
                solver,TrigSubstitutionOp.class.toString(),false);
		
		if(rewrites!=null){
		}else{
			if(!(ansAfterTaking.containsKind(Expression.Kind.CONSTANT)
					&&!ansAfterTaking.containsKind(Expression.Kind.VARIABLE))){
				result = null;
			}
		}
		return result;
	}

	/**
	 * Returns null while a run is already in progress, for bodies other than a quotient or
	 * product, for a negative u, or when any exception occurs. When the first attempt fails and u
	 * is a quotient, it retries with u's denominator. Every exit path clears running.
	 */
	public static ArrayList<BaseStep> rewriteExpression(Expression e, Expression limit, Evaluator solver) {
		ArrayList<BaseStep> result = null;
		if (running) {
			// we have already run this rule, bail out to avoid an infinite loop
			result = null;
		} else {
			running = true;
			// Reset so that the flag reflects only the sine found in this run.
			sinusFound = false;
			int mode = solver.getMode();
			ArrayList<BaseStep> newList = new ArrayList<>();
			if (e.getKind() == Expression.Kind.QUOTIENT) {
				// setChild strips one level of parentheses from numerator and denominator of e
				// itself, not of a copy.
				if(e.getChild(0).getKind()==Expression.Kind.PARENTHESES){
					e.setChild(0,e.getChild(0).getChild(0));
				}
				if(e.getChild(1).getKind()==Expression.Kind.PARENTHESES){
					e.setChild(1,e.getChild(1).getChild(0));
				}
				Expression sinusTerm;
				try {
					sinusTerm = findSinusTerm(e, solver, limit);
					if (sinusTerm == null || (sinusTerm.isNegative())) {
						running = false;
						return null;
					} else if ((sinusTerm != null)) {
						// Each attempt works on a fresh clone of the empty list, so a failed
						// attempt leaves no steps behind.
						result = buildProductSteps(sinusTerm, e, (ArrayList<BaseStep>) newList.clone(), solver,
									mode, limit,null);
						if(result==null && sinusTerm.getKind()==Expression.Kind.QUOTIENT){
							result = buildProductSteps(sinusTerm.getChild(1), e, (ArrayList<BaseStep>) newList.clone(), solver,
									mode, limit,sinusTerm);
						}
						running = false;
						return result;
					}
				} catch (Exception e1) {
				}
			} else if (e.getKind() == Expression.Kind.PRODUCT) {
				 Expression sinusTerm;
					try {
						sinusTerm = findSinusTerm(e, solver, limit);
						 if( (sinusTerm == null) || (sinusTerm.isNegative())){
							 running = false;
							return null;
						} else if((sinusTerm != null)){
								result = buildQuotientSteps(sinusTerm, newList, e, mode, limit, solver);
								if(result==null && sinusTerm.getKind()==Expression.Kind.QUOTIENT){
									result = buildQuotientSteps(sinusTerm.getChild(1), new ArrayList<BaseStep>(), e, mode, limit, solver);
								}
								running=false;
								return result;	
						}
					} catch (Exception ex) {
					}
					
			}
			
			solver.setMode(mode);
			running = false;
			result = null;
		}
		return result;
	}

	/**
	 * Depth-first, left-to-right search for the first child that is sin(v), or a sinus sum, and
	 * whose first child has a trivial limit. For sin(v) it returns v and sets sinusFound, so
	 * sin(3x) gives 3x. For a sinus sum it returns the argument of child 0 when that child is a
	 * cosine, otherwise the argument of child 1.
	 */
	public static Expression findSinusTerm(Expression input, Evaluator solver, Expression limit) {
		for (int i = 0; i < input.childCount(); i++) {
			if ((((input.getChild(i).getKind() == Expression.Kind.SINUS)
					|| (SpecialTrigLimitRule.isSinusSum(input.getChild(i))))
					&&(SpecialTrigLimitRule.isTrivialLimit(input.getChild(i).getChild(0), solver, limit)))){
				Expression sinusTerm;
				if(input.getChild(i).getKind()==Expression.Kind.SINUS){
					sinusFound = true;
					sinusTerm = input.getChild(i).getChild(0);
				}else{
					if(input.getChild(i).getChild(0).getKind()==Expression.Kind.COSINUS){
						sinusTerm = input.getChild(i).getChild(0).getChild(0);
					}else{
						sinusTerm = input.getChild(i).getChild(1).getChild(0);
					}
					
				}
				return sinusTerm;
			} else {
				Expression recurse = findSinusTerm(input.getChild(i), solver, limit);
				if (recurse != null) {
					return recurse;
				}
			}
		}
		return null;
	}
	
	/**
	 * Takes the factor of the numerator product that matches the numerator of quotientNumerator
	 * (or its negation) and puts it over the denominator of quotientNumerator
	 * @param denominator1 - term/term
	 * @param quotientNumerator - intended denominator
	 */

	private static Expression regroupTerms(Quotient denominator1, Expression quotientNumerator) {
		CompositeExpression answer = denominator1;
		 // Returns the quotient unchanged when there is nothing to regroup against, or when its
		 // numerator has a single child.
		 if(quotientNumerator==null|| denominator1.getChild(0).childCount()== 1){
			 return answer;
		 }
		 ArrayList<Expression> remainingTerms = new ArrayList<>();
		 Expression the1 = null;
		 for(int i=0;i<denominator1.getChild(0).childCount();i++){
			 // Factors are unwrapped before comparison, and a factor equal to either the numerator
			 // of quotientNumerator or its negation counts as the match.
			 if((ExpressionMatcher.isSameStructure(denominator1.getChild(0).
					 getChild(i).unwrap(), quotientNumerator.getChild(0)))||
					 ExpressionMatcher.isSameStructure(
							 denominator1.getChild(0).getChild(i).unwrap() , 
							 quotientNumerator.getChild(0).deepCopy().negate())){
				the1 = denominator1.getChild(0).getChild(i);
			 }else{
				 remainingTerms.add(denominator1.getChild(0).getChild(i));
			 }
		 }
		 if(the1!=null){
			 // The result is built only from the remaining numerator factors and
			 // quotientNumerator's denominator. Example: numerator 3·x with quotientNumerator x/5
			 // gives 3·(x/5).
			 answer = new Product(MathExpressions.product(remainingTerms),new Quotient(the1,quotientNumerator.getChild(1)));
		 }
		 return answer;
	}

	/**
	 * The limit value is what the rewritten limits tend to, and the body is passed as it is to
	 * rewriteExpression. Returns null when no step list was built.
	 */
	public static TrigSubstitutionOp create(Limit input, Evaluator solver) {
		Expression limit = input.getLimitValue();
		ArrayList<BaseStep> newRewrites = TrigSubstitutionOp.rewriteExpression(input.getExpression(), limit, solver);
		if (newRewrites != null) {
			return new TrigSubstitutionOp(input, newRewrites);
		} else {
			return null;
		}
	}

	/**
	 * Any expression that is not a Limit yields null.
	 */
	public TrigSubstitutionOp applyTo(SolveContext context) {
		Expression e = context.getExpression();
		if (e instanceof Limit) {
			return create((Limit) e, context.getSolver());
		} else {
			return null;
		}
	}

	@Override
	public BaseStep tryApply(SolveContext context) {
		return applyTo(context);
	}
	
	@Override
	public StatementText describe() {
		// The second argument is true when the match came from a sinus sum rather than a plain
		// sine.
		return SpecialTrigLimitRule.buildPrompt(true,!sinusFlag);
	}
}
