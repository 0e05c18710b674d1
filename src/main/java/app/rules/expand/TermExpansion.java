/*
 * Distributes an exponent over the factors of a product, both sides of a quotient, the exponent of
 * a power or the index of a root. create stores the base, without outer parentheses, in args[0]
 * and the exponent in args[1], and records the power's negative flag as optional. computeResult
 * hands both to the recursive expandTerm and applies that flag to the result. Parenthesized sums
 * are not taken, and neither is a base that is negative after unwrap.
 */
package app.rules.expand;

import app.base.StatementText;
import algebra.expr.Expression;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Root;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

/**
 * Distributes an exponent over a product, quotient, power or root.
 */
public class TermExpansion extends ExpressionStep implements StepFactory {

	/**
	 * While true, only bases that are quotients after unwrap are refused; products and powers
	 * still expand.
	 */
	public static boolean disabled = false;
	
    public TermExpansion() {}
    
    private TermExpansion(Expression represented, Expression power) {
        super(new Expression[2]);
        args[0] = represented;
        args[1] = power;
    }
    
    /**
     * Recurses through quotients and products, so (x^2/y)^3 becomes x^(2·3)/y^3; a power
     * multiplies its exponent by pow, and a root divides pow by its index.
     */
    private Expression expandTerm(Expression term, Expression pow){
    	Expression result = null;
		switch(term.getKind()){
			case QUOTIENT:
				Expression left = expandTerm(term.getChild(0),pow);
				Expression right = expandTerm(term.getChild(1), pow);
				result = new Quotient(left, right);
				break;
			case PRODUCT:
				Expression[] exps = new Expression[term.childCount()];
				for(int i=0; i<term.childCount(); i++){
					exps[i] = expandTerm(term.getChild(i), pow);
				}
				result = new Product(exps);
				break;
			case RAISEDEXPRESSION:
				Expression base = term.getChild(0).deepCopy();
				Expression power = new Product(new Expression[]{term.getChild(1).deepCopy(), pow.deepCopy()});
				result = new Power(base, power);
				break;
			case ROOT:
				Root rt = (Root)term;
				Expression power2 = new Quotient(pow.deepCopy(), rt.getIndex());
				base = rt.getRadicand().deepCopy();
				result = base;
				// An exponent that reduces to 1 leaves just the radicand
				if(!(power2.isNumber() && power2.intValue() == 1)){
					result = new Power(base, power2);
				}
				break;
			default:
				result = new Power(term.deepCopy(), pow.deepCopy());
				break;
		}
    	
    	return result;
    }

    public static TermExpansion create(Power power) {
        TermExpansion eval = null;
        Expression left = power.getChild(0);
        Expression right = power.getChild(1);
        // Sign and quotient kind are checked on the unwrapped base, while the switch below tests
        // left as written.
        if(!left.unwrap().isNegative() && (!disabled || left.unwrap().getKind() != Expression.Kind.QUOTIENT)){
	        switch(left.getKind()){
		        case QUOTIENT:
		        case PRODUCT: 
		        case RAISEDEXPRESSION:
		        	eval = new TermExpansion(left, right);
		        	break;
		        case PARENTHESES:
		        	// A parenthesized sum is not expanded by this step.
		        	if(left.getChild(0).getKind() != Expression.Kind.SUM){
		        		eval = new TermExpansion(left.getChild(0), right);
		        	}
		        	break;
		        default:
		        	break;
		    }
	        if(eval != null){
	        	eval.setOptional(power.isNegative());
	        }
        }

        return eval;
    }

    @Override
    protected Expression computeResult() {
        Expression result = expandTerm(args[0], args[1]);
        result.setNegative(optional);
        return result;
    }

    public TermExpansion match(SolveContext ctx) {
        Expression left = ctx.getExpression();
        if (left.getKind() != Expression.Kind.RAISEDEXPRESSION)
            return null;
        return create((Power) left);
    }

    @Override
    public BaseStep tryApply(SolveContext ctx) {
        return match(ctx);
    }

    @Override
    public StatementText describe() {
        StatementText st = new StatementText();
        st.appendTranslated("Expand the term", false, false);
        return st;
    }
}
