/*
 * Rewrites a quotient of two powers with variable exponents as a single power of the quotient of
 * their bases, times any leftover factors. Each power may be multiplied by variable-free factors.
 * collect does the matching and the rebuilding, and returns null whenever the shape does not fit.
 * create runs collect on deepCopy of the quotient, keeps the outcome in collected and records the
 * quotient's negative flag as optional; computeResult applies that flag to a fresh copy. The
 * static disabled flag starts true, so create returns null until the flag is cleared.
 */
package app.rules.expand;

import java.util.ArrayList;

import algebra.solver.MathExpressions;
import app.base.StatementText;
import algebra.expr.Expression;
import algebra.expr.IntegerValue;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Sum;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

/**
 * Applies the rule a^n/b^n = (a/b)^n for a quotient.
 */
public class QuotientPowerCollection extends ExpressionStep implements StepFactory {
    
	public static boolean disabled = true;
	
    /**
     * Rebuilt expression computed once by collect in create; computeResult only changes a deepCopy
     * of it.
     */
    private final Expression collected;

    private QuotientPowerCollection(Expression ex, Expression collected) {
        super(new Expression[1]);
        args[0] = ex;
        this.collected = collected;
    }

    public static Expression collect(Expression left) {
    	Expression result = null;
    	// Collect terms
    	if(left.getKind() == Expression.Kind.QUOTIENT){
    		Expression num = left.getChild(0);
    		Expression den = left.getChild(1);
    		
    		Power powerNum = null;
    		Power powerDen = null;
    		
    		ArrayList<Expression> restNum = new ArrayList<>();
    		ArrayList<Expression> restDen = new ArrayList<>();
    		
    		// Each numerator factor without a variable is set aside; exactly one factor may be a
    		// power, and a second power or any other factor with a variable ends the match with
    		// null.
    		if(num.getKind() == Expression.Kind.PRODUCT){
    			for(int i = 0; i < num.childCount(); i++){
    				if(!num.getChild(i).containsKind(Expression.Kind.VARIABLE)){
    					restNum.add(num.getChild(i));
    				} else if(num.getChild(i).getKind() == Expression.Kind.RAISEDEXPRESSION){
    					if(powerNum != null){
    						return result;
    					}
    					powerNum = (Power) num.getChild(i);
    				} else {
    					return result;
    				}
    			}
    		} else if(num.getKind() == Expression.Kind.RAISEDEXPRESSION){
    			powerNum = (Power) num;
    		} else {
    			return result;
    		}
    		
    		// The denominator is split by the same rules as the numerator.
    		if(den.getKind() == Expression.Kind.PRODUCT){
    			for(int i = 0; i < den.childCount(); i++){
    				if(!den.getChild(i).containsKind(Expression.Kind.VARIABLE)){
    					restDen.add(den.getChild(i));
    				} else if(den.getChild(i).getKind() == Expression.Kind.RAISEDEXPRESSION){
    					if(powerDen != null){
    						return result;
    					}
    					powerDen = (Power) den.getChild(i);
    				} else {
    					return result;
    				}
    			}
    		} else if(den.getKind() == Expression.Kind.RAISEDEXPRESSION){
    			powerDen = (Power) den;
    		} else {
    			return result;
    		}
    		
    		// The numerator is tested on its exponent alone, while the denominator power is tested
    		// as a whole, base included.
    		if(powerNum != null && powerDen != null
    				&& powerNum.getExponent().containsKind(Expression.Kind.VARIABLE)
    				&& powerDen.containsKind(Expression.Kind.VARIABLE)){
    			Expression baseNum = powerNum.getChild(0);
    			Expression baseDen = powerDen.getChild(0);
    			
    			Expression expNum = powerNum.getChild(1);
    			Expression expDen = powerDen.getChild(1);
    			
    			// When the exponents' orders differ, the power with the larger order keeps the
    			// surplus as its base raised to its exponent minus the other. That surplus is
    			// simplified by a fresh Evaluator when simplifyTrace returns a trace. The shared
    			// exponent becomes the smaller one.
    			if(expDen.getOrder() != expNum.getOrder()){
    				if(expDen.getOrder() > expNum.getOrder()){
						Expression neg = expNum.deepCopy().negate();
						Expression denRem = new Sum(expDen, neg);
						
						Power power = new Power(baseDen, denRem);
						
						Object[] trace = new Evaluator().simplifyTrace(power, 0);
						denRem = trace != null ? (Expression) trace[0] : power;
						
						restDen.add(denRem);
    				} else {
    					Expression neg = expDen.deepCopy().negate();
						Expression numRem = new Sum(expNum, neg);
						
						Power power = new Power(baseNum, numRem);
						
						Object[] trace = new Evaluator().simplifyTrace(power, 0);
						numRem = trace != null ? (Expression) trace[0] : power;
						
						restNum.add(numRem);
						
    					expNum = expDen;
    				}
    			}
    			
    			Quotient newBase = new Quotient(baseNum, baseDen);
    			// With equal exponent orders, 3·a^x over b^x becomes 3·(a/b)^x, and a^x over 2·b^x
    			// becomes (1/2)·(a/b)^x; when both lists have leftovers, their products form a
    			// quotient.
    			if(restNum.isEmpty() && restDen.isEmpty()) {
    				result = new Power(newBase, expNum);
    			} else if(!restNum.isEmpty() && restDen.isEmpty()) {
    				result = new Product(MathExpressions.product(restNum), 
    						new Power(newBase, expNum));
    			} else if(restNum.isEmpty() && !restDen.isEmpty()) {
    				result = new Product(
    						new Quotient(new IntegerValue(1), 
    								MathExpressions.product(restDen)), 
    						new Power(newBase, expNum));
    			} else {
    				result = new Product(
    						new Quotient(MathExpressions.product(restNum), 
    								MathExpressions.product(restDen)), 
    						new Power(newBase, expNum));
    			}
    		}
    	}
    	return result;
    }
    
    public static QuotientPowerCollection create(Quotient left) {
        QuotientPowerCollection result = null;
        if(!disabled){
        	// collect works on a deepCopy, so the nodes it reuses come from that copy rather than
        	// from args[0].
        	Expression col = collect(left.deepCopy());
        	if(col != null){
        		result = new QuotientPowerCollection(left, col);
        		if (result != null)
        			result.setOptional(left.isNegative());
        	}
        }
        return result;
    }
    
    @Override
    protected Expression computeResult() {
        Expression reduced = collected.deepCopy();
        // The negative flag comes from optional, which create sets from the quotient's own flag.
        reduced.setNegative(optional);
        return reduced;
    }

    public QuotientPowerCollection match(SolveContext ctx) {
        Expression left = ctx.getExpression();
        if (left.getKind() != Expression.Kind.QUOTIENT)
            return null;
        return create((Quotient) left);
    }

    @Override
    public BaseStep tryApply(SolveContext ctx) {
        return match(ctx);
    }

    @Override
    public StatementText describe() {
        StatementText st = new StatementText();
        st.appendTranslated("Collect", false, true);
        st.appendText(" (a^n)/(b^n) = (a/b)^n ");
        return st;
    }

}
