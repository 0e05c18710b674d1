/*
 * Expands a power of a two-term sum into the sum of its binomial terms, when the exponent is a
 * non-negative integer no larger than 5. tryApply goes through match, which accepts only raised
 * expressions, to create. create also requires the evaluator to be checking, then stores the power
 * as args[0] along with its inner sum and exponent. computeResult builds one term for each k from
 * 0 to the exponent, combining binomialCoefficient with fresh copies of both summands and a sign
 * taken from the power.
 */
package app.rules.expand;

import java.util.ArrayList;
import java.util.List;

import app.base.StatementText;
import algebra.expr.Expression;
import algebra.expr.IntegerValue;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Sum;
import app.solver.Evaluator;
import app.solver.Marker;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

/**
 * (a + b)^n; n <= 5. 
 */
public class BinomialExpansion extends ExpressionStep implements Marker, StepFactory {
    
    /**
     * Exponent read from the matched power; create caps it at 5, so the int products in
     * binomialCoefficient stay small.
     */
    private int power;
    /**
     * Two-term sum found under the power after any parentheses are stripped; its first child is a
     * and its second is b.
     */
    private Sum sum;

    /**
     * Leaves power and sum unset; an instance built this way is used through tryApply, which gets
     * a configured instance from create.
     */
    public BinomialExpansion() {}
    
    private BinomialExpansion(Power left, Sum right, int p) {
        super(left);
        this.power = p;
        sum = right;
    }
    
    /**
     * Computes n!/(k!(n-k)!) as the product of n-k+1 through n divided by k!; for n=5 and k=2,
     * l=3, num=4·5=20 and den=2, giving 10.
     */
    private int binomialCoefficient(int n, int k){
    	if(k == 0) return 1;
    	else{
    		int l=n-k;
    		int num = 1;
    		int den = 1;
    		for(int i=1; i <= k; i++){
    			num *= (l + i);
    			den *= i;
    		}
    		return num/den;
    	}
    }

    public static BinomialExpansion create(Power power, Evaluator ev) {
        BinomialExpansion result = null;        
        
        if(!ev.isChecking()) {
        	return null;
        }
        
        Expression left = power.getChild(0);
        if(left.getKind() == Expression.Kind.PARENTHESES)
			left = left.getChild(0);
        if (left.getKind() == Expression.Kind.SUM && left.childCount() == 2) {
        	Expression right = power.getChild(1);
        	// Any other exponent leaves result null, and the step does not apply.
        	if(right.getKind() == Expression.Kind.INTEGER && !right.isNegative() && right.intValue() <= 5){
        		int p = right.intValue();
        		result = new BinomialExpansion(power, (Sum)left, p);
        	}
        }
        
        return result;
    }

    @Override
    protected Expression computeResult() {
    	Expression[] terms = new Expression[power+1];
    	for(int k = 0; k <= power; k++){
    		Expression a = sum.getChild(0).deepCopy();
    		
    		Expression b = sum.getChild(1).deepCopy();
    		
    		List<Expression> list = new ArrayList<Expression>();
    		
    		int coeff = binomialCoefficient(power, k);
    		if(coeff > 1){
    			list.add(new IntegerValue(coeff));
    		}
    		// a's exponent falls from power to 0: exponent 1 adds a bare a and exponent 0 adds
    		// nothing; b mirrors this with k, so for power 3 and k=1 the list is 3, a^2, b.
    		if(k < power-1){
        		list.add(new Power(a, power-k));
    		} else if(k == power-1) {
    			list.add(a);
    		}
    		if(k > 1){
        		list.add(new Power(b, k));
    		} else if(k == 1){
    			list.add(b);
    		}
    		if(list.size() > 1){
    			terms[k] = new Product(list.toArray(new Expression[list.size()]));
    		} else if(list.isEmpty()) {
    			// only reached for the exponent 0, where the single term is 1
    			terms[k] = new IntegerValue(1);
    		} else {
    			terms[k] = list.get(0);
    		}
    		
    		// When exactly one of the power, and its base raised to an odd exponent, is marked
    		// negative, every term is negated.
    		if(args[0].isNegative() ^ (args[0].getChild(0).isNegative() && power % 2 == 1)){
    			terms[k].negate();
    		}
    	}
    	return new Sum(terms);        
    }

    public BinomialExpansion match(SolveContext ctx) {
        Expression left = ctx.getExpression();
        if (left.getKind() != Expression.Kind.RAISEDEXPRESSION)
            return null;
        return create((Power) left, ctx.getSolver());
    }

    @Override
    public BaseStep tryApply(SolveContext ctx) {
        return match(ctx);
    }

    @Override
    public StatementText describe() {
        StatementText st = new StatementText();
        st.appendTranslated("Expand the binomial", false, true);
        st.appendExpression(args[0]);
        return st;
    }
}
