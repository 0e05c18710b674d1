package algebra.expr;

import math.trig.TrigFunction;

/**
 * One overload per node type. Each node's accept calls visitor.visit(this), and the overload is
 * chosen by the static type of this. All trigonometric kinds share the TrigFunction overload.
 */
public interface Visitor {
	
	public abstract Object visit(Equation e);
	public abstract Object visit(Limit rl);
	public abstract Object visit(Product product);
	public abstract Object visit(Logarithm log);
	public abstract Object visit(Power power);
	public abstract Object visit(Quotient quotient);
	public abstract Object visit(Root root);
	public abstract Object visit(Sum sum);
	public abstract Object visit(Variable variable);
	public abstract Object visit(Conjunction conjunction);
	public abstract Object visit(Disjunction disjunction);
	public abstract Object visit(EulerNumber euler);
	public abstract Object visit(PlusMinus pm);
	public abstract Object visit(AbsoluteValue abs);
	public abstract Object visit(Pi pi);
	public abstract Object visit(IntegerValue integer);
	public abstract  Object visit(DecimalNumber decimal);
	public abstract Object visit(DegreeAngle ang);
	public abstract Object visit(TrigFunction trig);
	public abstract Object visit(Parentheses pars);
	public abstract Object visit(Integral integral);
	public abstract Object visit(Derivative derivative);
	public abstract Object visit(Infinity infinity);
	public abstract Object visit(UniversalStatement universal);
	public abstract Object visit(Range range);
}
