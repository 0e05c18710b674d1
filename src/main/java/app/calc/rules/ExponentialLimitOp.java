/*
 * Builds limit-rewriting steps for three shapes of limit body: a power, a product ending in a
 * logarithm, and a quotient of a logarithm by a term. The static create method inspects the body,
 * builds a candidate rewrite and usually confirms it through LimitRule.rewriteUntilStable before
 * wrapping it in a step. For products it can chain repeated create calls plus a final
 * simplification into a MultiStepLimitOp. The static fields currentLimit and multiStep carry state
 * across these nested create calls. tryApply is the entry point from a SolveContext.
 */
package app.calc.rules;

import java.util.ArrayList;

import algebra.expr.CompositeExpression;
import algebra.expr.Constant;
import algebra.expr.EulerNumber;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.IntegerValue;
import algebra.expr.Limit;
import algebra.expr.Logarithm;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Sum;
import algebra.solver.ExpressionMatcher;
import algebra.solver.MathExpressions;
import app.base.StatementText;
import app.factor.rules.CombineFractions;
import app.rules.expand.TermExpansion;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.CarryDownStep;
import app.steps.ChainedCompositeStep;
import app.steps.ExpressionStep;
import app.steps.SimplifyStep;
import app.steps.StepException;
import app.steps.StepFactory;
import mm.e.fraction.RationalizeDenominator;
import solver.trig.StandardTrigIdentityRule;

public class ExponentialLimitOp extends ExpressionStep implements StepFactory {
    // Rewrites the limit of a power as e raised to the limit of its logarithm,
    // and handles products and quotients containing logarithms

    public static Limit currentLimit = null;
    /**
     * Set when the product branch splits a limit into a product of two limits. The chaining loop
     * then treats a null follow-up step as the end of the chain rather than a failure, and clears
     * the flag.
     */
    public static boolean multiStep = false;
    boolean disabled = false;
    /**
     * Rewritten expression, held as a private copy. computeResult hands out a further copy of it
     * on each call.
     */
    private final Expression target;

    /**
     * The step's input is the original limit and its result is newExpression. Copying
     * newExpression means later edits to the caller's tree do not reach this step.
     */
    private ExponentialLimitOp(Limit expression, Expression newExpression) {
        super(expression);
        target = newExpression.deepCopy();
    }

    /**
     * Expects exponent to be a Quotient n/d, and the cast fails otherwise. It returns null when n
     * or d is a variable product, or when evaluation yields no step or throws. When the evaluator
     * does not treat the quotient as unsolved, its evaluated result is returned instead of a
     * rewrite. The limit parameter is not read.
     */
    private static Expression rewriteExponent(Expression limit, Expression exponent, Evaluator solver) {
        Expression answer = null;
        Expression numerator = ((Quotient) exponent).getNumerator();
        Expression denominator = ((Quotient) exponent).getDenominator();
        if (!(denominator.isVariableProduct()) && !(numerator.isVariableProduct())) {
            // If the quotient can be evaluated, the evaluated value replaces any split. A
            // StepException from getResult drops through to a null answer.
            if(!(solver.isUnsolved(exponent))){
	        	BaseStep evaluateNumerator = solver.evaluateChecked(exponent);
	        	if (evaluateNumerator != null) {
	        		try {
	        			return evaluateNumerator.getResult();
	        		} catch (StepException ex) {
	        		}
	        	}
	        	answer = null;
	        }
        	else {
	            // separate the exponent into d/d + (n - d)/d
	            Quotient q1 = new Quotient(denominator, denominator);
	            // Example: n = x+3, d = x+1 gives (x+1)/(x+1) + ((x+3) + -(x+1))/(x+1). A copy of
	            // d is negated, so the d instance used as both denominators is not the one passed
	            // to negate.
	            Quotient q2 = new Quotient(new Sum(numerator, denominator.deepCopy().negate()), denominator);
	            answer = new Sum(q1, q2);
            }
        }
        return answer;
    }

    /**
     * Returns null for any limit that contains a derivative, matches none of the shapes, or fails
     * a check. Otherwise it returns a single ExponentialLimitOp or a MultiStepLimitOp.
     */
    public static BaseStep create(Limit limit, Evaluator evaluator) {
    	BaseStep completeStep = null;
        if (limit.containsKind(Kind.DIFFERENTATION)) {
            return completeStep;
        }
        
        int i;

        Expression expression = limit.getExpression().deepCopy();

        // Only one level of parentheses is removed before the kind tests.
        if (expression.getKind() == Expression.Kind.PARENTHESES) {
            expression = expression.getChild(0);
        }

        if (expression.getKind() == Expression.Kind.RAISEDEXPRESSION) {
        	// While LimitRule.expIsE is set, the power branch produces nothing.
        	if (LimitRule.expIsE) {
                return completeStep;
            }

            Power currentExpression = (Power) expression.deepCopy();
            // If the evaluator can simplify the power directly, this rule returns null and leaves
            // the limit to that route. A carry-down step does not count as such a simplification.
            // Neither does a step containing a trig identity, rationalization, fraction combining
            // or term expansion.
            BaseStep simplify = evaluator.evaluateChecked(currentExpression);
            if (simplify != null && !(simplify instanceof CarryDownStep)
				&& !(MathExpressions.containsInstanceOf(simplify, StandardTrigIdentityRule.class))
					&& !(MathExpressions.containsInstanceOf(simplify, RationalizeDenominator.class))
						&& !(MathExpressions.containsInstanceOf(simplify, CombineFractions.class))
						&& !(MathExpressions.containsInstanceOf(simplify, TermExpansion.class)))
						 {
		                return null;
		            }
            Expression currentExponent = currentExpression.getExponent();

            // Builds lim ln(b^x) with base e and a fresh copy of the limit value, as in lim b^x =
            // e^(lim ln(b^x)).
            Limit exponentLimit = new Limit(limit.getVariable(), limit.getLimitValue().deepCopy(),
                    new Logarithm(new EulerNumber(), currentExpression));

            Expression current_result = new Power(new EulerNumber(), exponentLimit);

            // The check runs after the exponent limit is built, but any exponent containing
            // infinity is refused before anything is recorded.
            if (currentExponent.containsKind(Expression.Kind.INFINITY)) {
                return completeStep;
            }
            
            // Re-entry guard: limits are compared through their string forms, so structurally
            // equal copies count as the same limit.
            if (currentLimit != null && currentLimit.toString().equals(limit.toString())) {
                return completeStep;
            }
            currentLimit = (Limit) limit.deepCopy();
            // logMode stays true for the duration of the rewriteUntilStable call and is reset only
            // in the success branch. The rewritten value itself is discarded, and the step's
            // result stays e^(lim ln(...)).
            LimitRule.logMode = true;
            if (LimitRule.rewriteUntilStable(currentLimit, exponentLimit, evaluator,ExponentialLimitOp.class.toString(), false) != null) {
                LimitRule.logMode = false;
                currentLimit = null;
                return new ExponentialLimitOp(limit, current_result);
            }

        } else if (expression.getKind() == Expression.Kind.PRODUCT) {
            // Products whose last factor is a logarithm
        	
            CompositeExpression newExpression = null;
            Product currentExpression = (Product) expression.deepCopy();
            if (currentExpression.containsKind(Kind.LOGARITHM)) {

                Expression rest = null;
                Expression[] childrenofMainProduct = currentExpression.getChildren();
                // rest is every factor except the last. For a·b·ln(q), rest is a·b. For a
                // two-factor product a·ln(q), rest is the factor a itself rather than a one-factor
                // product.
                if (currentExpression.childCount() > 2) { // all factors but the last
                    Expression[] newChildren = new Expression[currentExpression.childCount() - 1];
                    for (i = 0; i < newChildren.length; i++) {
                        newChildren[i] = currentExpression.getChild(i);
                    }
                    rest = new Product(newChildren);
                } else {
                    rest = currentExpression.getChild(0);
                }

                // Only a logarithm in the last position is rewritten. Otherwise newExpression
                // stays null and the factor-wise branch below runs.
                if (childrenofMainProduct[childrenofMainProduct.length - 1].getKind() == Kind.LOGARITHM) {
                    Logarithm currentLogarithm = (Logarithm) childrenofMainProduct[childrenofMainProduct.length - 1];
                    if (currentLogarithm.getArgument().getKind() == Kind.QUOTIENT) {
                        // ln(n/d) becomes ln(d/d + (n-d)/d), or ln of the evaluated quotient,
                        // times rest. This happens only when rewriteExponent returns non-null.
                        Expression rewrittenCurrentLogarithm = rewriteExponent(limit.getLimitValue().deepCopy(), currentLogarithm.getArgument(), evaluator);
                        if (rewrittenCurrentLogarithm != null) {
                            Logarithm current = new Logarithm(currentLogarithm.getBase(), rewrittenCurrentLogarithm);
                            Product product = new Product(rest, current);
                            newExpression = new Limit(limit.getVariable(), limit.getLimitValue().deepCopy(), product);
                        }
                    }else if(currentLogarithm.getArgument().getKind() == Kind.SUM){
                    	// When the log argument is a sum of exactly two quotients, each term is
                    	// evaluated separately. A term whose evaluation fails or throws is kept as
                    	// it was.
                    	if(currentLogarithm.getArgument().childCount() == 2){
	                    	if((currentLogarithm.getArgument().getChild(0).getKind() == Kind.QUOTIENT)
	                    			&& (currentLogarithm.getArgument().getChild(1).getKind() == Kind.QUOTIENT)){
	                    		Expression numerator = currentLogarithm.getArgument().getChild(0);
	                    		Expression denominator = currentLogarithm.getArgument().getChild(1);
	                    		
	                    		BaseStep simplifyNumerator = evaluator.evaluateChecked(numerator);
	                        	if (simplifyNumerator != null) {
	                        		try {
	                        			numerator = simplifyNumerator.getResult();
	                        		} catch (StepException ex) {
	                        		}
	                        	}
	                        	
	                        	BaseStep simplifyDenominator = evaluator.evaluateChecked(denominator);
	                        	if (simplifyDenominator != null) {
	                        		try {
	                        			denominator = simplifyDenominator.getResult();
	                        		} catch (StepException ex) {
	                        		}
	                        	}
	                        	
	                        	if(numerator != null && numerator.isNumber() && numerator.intValue() != 1){
	                        		
	                        	}
	                        	
	                        	Logarithm current = new Logarithm(currentLogarithm.getBase(), new Sum(numerator,denominator));
	                            Product product = new Product(rest, current);
	                            newExpression = new Limit(limit.getVariable(), limit.getLimitValue().deepCopy(), product);
		                    }
                    	
                    	
                    	// Handles ln(1 + u) where lim u = 0. Example: for x·ln(1 + 1/x) as x → ∞,
                    	// u = 1/x tends to 0, which gives lim(x·(1/x)) · lim(ln(1 + 1/x)/(1/x)).
                    	// This test does not depend on the two-quotient check above.
                    	if((currentLogarithm.getArgument().getChild(0).getKind() == Kind.INTEGER)
                    			&& (currentLogarithm.getArgument().getChild(0).intValue() == 1)){
                    		Limit checkIfZero = new Limit(limit.getVariable(),limit.getLimitValue(),currentLogarithm.getArgument().getChild(1));
	                    	Expression simplifyZeroLimit = LimitRule.rewriteUntilStable(null, checkIfZero, evaluator, ExponentialLimitOp.class.toString(), false);
                        	// The limit of u must evaluate to a number exactly equal to 0 as a
                        	// float. Any other result, or none, refuses the split.
                        	if((simplifyZeroLimit != null) && simplifyZeroLimit.isNumber() && simplifyZeroLimit.floatValue() == 0){
                        		// With two factors, childrenofMainProduct[0] is rest and
                        		// childrenofMainProduct[1] is the logarithm, so both branches
                        		// build the same pair of limits.
                        		if(childrenofMainProduct.length == 2){
                        			multiStep = true;
                        			Limit newFirstProductTerm = new Limit(limit.getVariable(), limit.getLimitValue().deepCopy(), 
                        					new Product(childrenofMainProduct[0].deepCopy(), currentLogarithm.getArgument().getChild(1)));
                        			Limit newSecondProductTerm = new Limit(limit.getVariable(), limit.getLimitValue().deepCopy(),
                        					new Quotient(childrenofMainProduct[1].deepCopy(), currentLogarithm.getArgument().getChild(1)));
                        			newExpression = new Product(newFirstProductTerm, newSecondProductTerm);
                        		} else {
                        			multiStep = true;
	                        		Limit newFirstProductTerm = new Limit(limit.getVariable(), limit.getLimitValue().deepCopy(), 
	                        				new Product(rest, currentLogarithm.getArgument().getChild(1)));
	                        		Limit newSecondProductTerm = new Limit(limit.getVariable(), limit.getLimitValue().deepCopy(),
	                        				new Quotient(childrenofMainProduct[childrenofMainProduct.length - 1].deepCopy(), currentLogarithm.getArgument().getChild(1)));

	                        		newExpression = new Product(newFirstProductTerm, newSecondProductTerm);
                        		}
                        	} else {
                        		newExpression = null;
                        	}
                    	}
                    	
	                    }
                    }
                }
                // Applies create repeatedly while the result is still a single limit, recording
                // each step. A split yields a product of limits, which ends the loop because its
                // kind is no longer LIMITEXPRESSION. A null follow-up fails the whole rule unless
                // multiStep was set.
                if(newExpression != null){
	            	ArrayList<BaseStep> result1=new ArrayList<BaseStep>();
	            	BaseStep executeExpOp = new ExponentialLimitOp(limit,newExpression);
	            	result1.add(executeExpOp);
	            	try{
	            		Expression ansAfter = executeExpOp.getResult();
	            		while(executeExpOp != null && ansAfter.getKind() == Expression.Kind.LIMITEXPRESSION){
	            			executeExpOp = ExponentialLimitOp.create((Limit)ansAfter, evaluator);
	            			if(executeExpOp != null){
		            			ansAfter = executeExpOp.getResult();
		            			result1.add(executeExpOp);
	            			} else{
	            				if(!multiStep){
	            						return null ;
	            				}else{
	            					multiStep = false;
	            					break;
	            				}
	            			}
	            		}
	            		// The chain always ends with a simplification of the last result.
	            		BaseStep simplifyObject = SimplifyStep.create(ansAfter,evaluator);
	            		result1.add(simplifyObject);
	            		// Forces the simplification now, so a StepException surfaces inside this
	            		// try. The catch then falls back to a single step holding the unchained
	            		// newExpression.
	            		simplifyObject.getResult();
	                	
	                	BaseStep answer=new MultiStepLimitOp(limit,result1.toArray(new BaseStep[0]));
	                	return answer;
	            	}catch(StepException e){
	            		return new ExponentialLimitOp(limit,newExpression);
	            	}
	            	
                }else{
                	// Fallback when no log rewrite applies: lim(a·b) becomes lim a · lim b. It is
                	// accepted only if simplifying that product leaves no limit and
                	// rewriteUntilStable confirms the simplified form. The step's result is the
                	// unsimplified product of limits.
                	Limit[] limitedChildren = new Limit[childrenofMainProduct.length];
                	for (i = 0; i != childrenofMainProduct.length; i++) {
                	    limitedChildren[i] = new Limit(limit.getVariable(), limit.getLimitValue().deepCopy(), childrenofMainProduct[i].deepCopy());
                	}
                	newExpression = new Product(limitedChildren);
                	 Object[] simplifyObject = evaluator.simplifyTrace(newExpression, Evaluator.maxSteps);
                	 if(simplifyObject == null){
                	 	return null;
                	 }
                     // simplifyTrace returns an array whose first slot holds the simplified
                     // expression.
                     Expression simplifyNewExpression = (Expression) simplifyObject[0];
                     if(simplifyNewExpression == null || (simplifyNewExpression.containsKind(Kind.LIMITEXPRESSION))){
                    	 return null;
                     }else{
                    	Limit originalExpression = (Limit) limit.deepCopy();
                    	Limit transformedLimit = new Limit(limit.getVariable(),limit.getLimitValue().deepCopy(),simplifyNewExpression);
                    	Expression rewrites = LimitRule.rewriteUntilStable(originalExpression, transformedLimit,
                                                    evaluator, ExponentialLimitOp.class.toString(), false);
                    	 if (rewrites!= null) {
                                return new ExponentialLimitOp(limit, newExpression);
                         }
                     }
                }
                
            }
            
        } else if (expression.getKind() == Expression.Kind.QUOTIENT) { // ln of a two-term argument made of the denominator and 1, over that denominator, becomes 1 when the denominator tends to 0
            Expression numerator = ((Quotient) expression).getNumerator();
            Expression denominator = ((Quotient) expression).getDenominator();
            if (numerator.getKind() == Kind.LOGARITHM &&
            	((Logarithm) numerator).getArgument().childCount() == 2) {
            	// Matches ln(d + 1) or ln(1 + d) over d, using equivalence rather than identity,
            	// and requires the log argument to have exactly two children.
            	if(((ExpressionMatcher.isEquivalent(((Logarithm) numerator).getArgument().getChild(0),denominator)) && 
            			(ExpressionMatcher.isEquivalent(((Logarithm) numerator).getArgument().getChild(1),new IntegerValue(1)))) || 
            			(((ExpressionMatcher.isEquivalent(((Logarithm) numerator).getArgument().getChild(1),denominator)) && 
                    			(ExpressionMatcher.isEquivalent(((Logarithm) numerator).getArgument().getChild(0),new IntegerValue(1)))))){
            				Limit denominatorLimit = new Limit(limit.getVariable(), limit.getLimitValue().deepCopy(), denominator.deepCopy());
            				Expression denominatorValue = LimitRule.rewriteUntilStable(null, denominatorLimit, evaluator, ExponentialLimitOp.class.toString(), false);
            				// Example: ln(1+x)/x as x → 0 has a denominator tending to 0, so the
            				// step's result is the integer 1. The limit of d must evaluate to a
            				// number exactly 0.
            				if ((denominatorValue != null) && denominatorValue.isNumber() && denominatorValue.floatValue() == 0) {
            					return new ExponentialLimitOp(limit, new IntegerValue(1));
            				}
            			}
            }
        }

        return completeStep;
    }

    /**
     * Returns a new copy on every call, so callers can change the result without touching target.
     */
    @Override
    protected Expression computeResult() {
        return target.deepCopy();
    }

    /**
     * Only limit expressions are passed to create; any other expression yields null.
     */
    @Override
    public BaseStep tryApply(SolveContext context) {
        Expression e = context.getExpression();
        if (e.getKind() == Expression.Kind.LIMITEXPRESSION) {
            return create((Limit) e, context.getSolver());
        } else {
            return null;
        }
    }

    /**
     * Wraps the chained rewrite steps and final simplification from the product branch, with the
     * original limit as input. Its description is the translated rule name followed by the raw
     * text "MultiStepOp".
     */
    static class MultiStepLimitOp extends ChainedCompositeStep {
        public MultiStepLimitOp(Expression pre, BaseStep[] rewrites) {
            super(pre, rewrites);
        }

        @Override
        public StatementText describe() {
            StatementText prompt = new StatementText();
            prompt.appendTranslated("ExponentialLimitsOp", false, false);
            prompt.appendText("MultiStepOp");
            return prompt;
        }
    }

    /**
     * Shows the general identity lim_{x→a} b^x = e^(lim_{x→a} ln(b^x)) using the constants x, a
     * and b, whatever limit the step was actually applied to.
     */
    @Override
    public StatementText describe() {
        StatementText prompt = new StatementText();
        prompt.appendTranslated("ExponentialLimitsOp", false, false);
        prompt.appendExpression(new Equation(new Limit(new Constant("x"), new Constant("a"),
                new Power(new Constant("b"), new Constant("x"))),
                new Power(new EulerNumber(),
                        new Limit(new Constant("x"), new Constant("a"),new Logarithm(new EulerNumber(),new Power(new Constant("b"), new Constant("x"))))),
                Equation.ComparisonOperator.EQ));
        return prompt;
    }
}
