/*
 * Rewrites a power as a root whose index is the exponent's denominator, when the exponent is a
 * non-negative quotient with a nonzero integer denominator. Any numerator other than 1 stays as a
 * power under the root. tryApply reaches create through match, which accepts only raised
 * expressions. The static disabled flag turns the rule off for every caller, and computeResult
 * reads the matched power back from args[0].
 */
package app.rules.expand;

import app.base.StatementText;
import algebra.expr.Expression;
import algebra.expr.Power;
import algebra.expr.Root;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.RootSimplifier;
import app.steps.StepFactory;

/**
 * Eliminates a fractional exponent by converting the power to a root.
 */
public class FractionalExponentElimination extends ExpressionStep implements StepFactory {
    
	/**
	 * Shared by all instances; while true, create returns null.
	 */
	public static boolean disabled = false;
	
    public FractionalExponentElimination() {}
    
    private FractionalExponentElimination(Expression ex) {
        super(ex);
    }

    public static FractionalExponentElimination create(Power left) {
        FractionalExponentElimination eval = null;
        if(!disabled){
	        Expression e1 = left.getChild(1);
	        if (e1.getKind() == Expression.Kind.QUOTIENT) {
	            Expression iv = e1.getChild(1);
	            // Checking the denominator through floatValue means an exponent such as 2/0 never
	            // produces a root of index zero.
	            if (iv.getKind() == Expression.Kind.INTEGER && !e1.isNegative() && iv.floatValue() != 0) {
	                RootSimplifier.RadicalExtractor.extract(left.getBase(), iv.intValue());
	                eval = new FractionalExponentElimination(left);
	            }
	        }
        }
        return eval;
    }

    @Override
    protected Expression computeResult() {
        Power param = (Power) args[0];
        Expression base = param.getChild(0);
        Expression exp1 = param.getChild(1);
        Expression exp2 = exp1.getChild(0);
        // Example: x^(2/3) gives iv=3 and numerator 2, so the result is the index-3 root of x^2;
        // x^(1/3) gives just the index-3 root of x.
        int iv = exp1.getChild(1).intValue();
        Expression result = new Root(base.deepCopy(), iv);
        // A numerator other than 1 stays as a power under the root
        if (!exp2.isNumber() || exp2.intValue() != 1){
        	Power power = new Power(base.deepCopy(), exp2.deepCopy());
        	result = new Root(power, iv);
        }
        result.setNegative(param.isNegative());
        return result;
    }

    public FractionalExponentElimination match(SolveContext ctx) {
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
        st.appendTranslated("Eliminate the fractional exponent in", false, true);
        st.appendExpression(args[0]);
        return st;
    }
}
