/*
 * Rewrites a sum of more than two terms raised to the integer exponent 1 as that sum alone.
 * tryApply reaches create through match, which accepts only raised expressions. create applies
 * only while the evaluator is checking, and computeResult returns deepCopy of the stored sum.
 */
package app.rules.expand;

import app.base.StatementText;
import algebra.expr.Expression;
import algebra.expr.Power;
import algebra.expr.Sum;
import app.solver.Evaluator;
import app.solver.Marker;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

/**
 * (a + b + c + ...)^1: a sum of more than two terms raised to the power of one.
 */
public class PolynomialExpansion extends ExpressionStep implements Marker, StepFactory {
    
    /**
     * Always 1 once create has built the step, since no other exponent is accepted.
     */
    private int power;
    private Sum sum;

    public PolynomialExpansion() {}
    
    private PolynomialExpansion(Power left, Sum right, int p) {
        super(left);
        this.power = p;
        sum = right;
    }

    public static PolynomialExpansion create(Power power, Evaluator ev) {
        PolynomialExpansion result = null;        
        
        if(!ev.isChecking()) {
        	return null;
        }
        
        // The stored sum comes from deepCopy of the base rather than from the base itself.
        Expression left = power.getChild(0).deepCopy();
        if(left.getKind() == Expression.Kind.PARENTHESES)
			left = left.getChild(0);
        // Sums of exactly two terms are excluded here; BinomialExpansion accepts that case.
        if (left.getKind() == Expression.Kind.SUM && left.childCount() > 2) {
        	Expression right = power.getChild(1);
        	if(right.getKind() == Expression.Kind.INTEGER && right.intValue() == 1){
        		int p = right.intValue();
        		result = new PolynomialExpansion(power, (Sum)left, p);
        	}
        }
        
        return result;
    }
    
    @Override
    protected Expression computeResult() {
    	return sum.deepCopy();        
    }

    public PolynomialExpansion match(SolveContext ctx) {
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
        // Unlike the other expansion steps, no expression follows the translated text.
        st.appendTranslated("Expand the polynomial", false, true);
        return st;
    }
}
