/*
 * Turns an inequality of the form product < 0, <= 0, > 0 or >= 0 into sign cases of its factors.
 * fromProductEquation accepts only a variable product of at most four factors compared with the
 * integer 0. computeResult splits that product into two groups and returns a disjunction of two
 * conjunctions: same signs for > and >=, opposite signs for < and <=.
 */
package algebra.steps;

import algebra.expr.Conjunction;
import algebra.expr.Disjunction;
import algebra.expr.Equation;
import algebra.expr.Equation.ComparisonOperator;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.IntegerValue;
import algebra.expr.Product;
import app.base.StatementText;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

public class ProductInequalityFactor extends ExpressionStep implements StepFactory {
	public ProductInequalityFactor() {
		super();
	}
	
	public ProductInequalityFactor(Expression expr) {
		super(expr);
	}
	
	public static ProductInequalityFactor fromProductEquation(Expression expr) {
		// Works on a copy, so the step holds its own equation rather than the caller's.
		expr = expr.deepCopy();
		final Kind k = expr.getKind();
		if (k != Kind.EQUATION) {
			return null;
		}
		final Equation e = (Equation)expr;
		if (e.getOp() == ComparisonOperator.EQ) {
			return null;
		}
		
		if (e.getChild(0).getKind() == Kind.PRODUCT) {
			if (e.getChild(1).getKind() == Kind.INTEGER && e.getChild(1).intValue() == 0) {
				//now go through the children and make sure everything looks good
				final Product p = (Product)(e.getChild(0));
				if (!p.isVariableProduct()) {
					return null;
				}
				
				// computeResult can only group up to four factors into two halves, so larger
				// products are refused here.
				if (p.childCount() > 4) {
					return null;
				}
				
				return new ProductInequalityFactor(expr);
			}
		}
		return null;
	}
	

	@Override
	protected Expression computeResult() {
		final Equation e = (Equation)args[0].deepCopy();
		final Product p = (Product)e.getChild(0);
		if (!p.isVariableProduct()) {
			return null;
		}
		
		Expression left, right;
		// Three factors a*b*c split as a and b*c, and four as a*b and c*d, so the sign analysis
		// always sees exactly two groups.
		if (p.childCount() == 2) {
			left = p.getChild(0);
			right = p.getChild(1);
		}
		else if (p.childCount() == 3) {
			left = p.getChild(0);
			right = new Product(p.getChild(1), p.getChild(2));
		}
		else { //4 children
			left= new Product(p.getChild(0), p.getChild(1));
			right = new Product(p.getChild(2), p.getChild(3));
		}
		
		left = left.unwrap();
		right = right.unwrap();
		
		//This might be a poor choice of names, the 0 is of course on the right
		
		if ((e.getOp() == ComparisonOperator.GT  || e.getOp() == ComparisonOperator.GTE)) {
			final Equation posPos = new Equation(left, new IntegerValue(0), e.getOp());
			final Equation posPos2 = new Equation(right, new IntegerValue(0), e.getOp());
			final Conjunction posPosC = new Conjunction(posPos, posPos2);
			final Equation negNeg = new Equation(left, new IntegerValue(0), Equation.flipOperator(e.getOp()));
			final Equation negNeg2 = new Equation(right, new IntegerValue(0), Equation.flipOperator(e.getOp()));
			final Conjunction negNegC = new Conjunction(negNeg, negNeg2);
			return new Disjunction(posPosC, negNegC);

		}
		
		// For < and <= the groups must differ in sign: (x-1)(x+2) < 0 gives (x-1 < 0 and x+2 > 0)
		// or (x-1 > 0 and x+2 < 0).
		final Equation posPos = new Equation(left, new IntegerValue(0), e.getOp());
		final Equation posPos2 = new Equation(right, new IntegerValue(0), Equation.flipOperator(e.getOp()));
		final Conjunction posPosC = new Conjunction(posPos, posPos2);
		final Equation negNeg = new Equation(left, new IntegerValue(0), Equation.flipOperator(e.getOp()));
		final Equation negNeg2 = new Equation(right, new IntegerValue(0), e.getOp());
		final Conjunction negNegC = new Conjunction(negNeg, negNeg2);
		
		return new Disjunction(posPosC, negNegC);
		
	}

	@Override
	public BaseStep tryApply(SolveContext context) {
		return fromProductEquation(context.getExpression());
	}

	@Override
	public StatementText describe() {
		final StatementText st = new StatementText();
		st.appendTranslated("Factor the left side of", false, true);
		st.appendTranslated("and set the factors equal to zero", true, false);
		return st;
	}

}
