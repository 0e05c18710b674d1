package algebra.expr;

import math.trig.TrigFunction;

/**
 * One overload per node type. Each node's accept calls visitor.accept(this), and the overload is
 * chosen by the static type of this. All trigonometric kinds share the TrigFunction overload.
 */
public interface Visitor {
	
	public abstract Object accept(Equation e);
	public abstract Object accept(Limit rl);
	public abstract Object accept(Product product);
	public abstract Object accept(Logarithm log);
	public abstract Object accept(Power power);
	public abstract Object accept(Quotient quotient);
	public abstract Object accept(Root root);
	public abstract Object accept(Sum sum);
	public abstract Object accept(Variable variable);
	public abstract Object accept(Conjunction conjunction);
	public abstract Object accept(Disjunction disjunction);
	public abstract Object accept(EulerNumber euler);
	public abstract Object accept(PlusMinus pm);
	public abstract Object accept(AbsoluteValue abs);
	public abstract Object accept(Pi pi);
	public abstract Object accept(IntegerValue integer);
	public abstract  Object accept(DecimalNumber decimal);
	public abstract Object accept(DegreeAngle ang);
	public abstract Object accept(TrigFunction trig);
	public abstract Object accept(Parentheses pars);
	public abstract Object accept(Integral integral);
	public abstract Object accept(Derivative derivative);
	public abstract Object accept(Infinity infinity);
	public abstract Object accept(UniversalStatement universal);
	public abstract Object accept(Range range);
}
