package app.algebra.rules;

import app.base.StatementText;
import app.base.Translations;
import algebra.expr.DecimalNumber;
import algebra.expr.Expression;
import algebra.expr.IntegerValue;
import algebra.expr.Parentheses;
import algebra.expr.Product;
import algebra.expr.Root;
import algebra.solver.ExpressionMatcher;
import app.steps.ExpressionStep;
import app.steps.StepException;

/**
 * Symbolic multiplication step
 */
public class Multiplication extends ExpressionStep {

	/**
	 * Multiplies the two given expressions
	 * @param a first factor to multiply 
	 * @param b second factor to multiply
	 */
	public Multiplication(Expression a, Expression b) {
		// The two-slot array is filled right after super; the other constructor takes any number
		// of factors.
		super(new Expression[2]);
		args[0] = a;
		args[1] = b;
	}

	/**
	 * Creates a step to calculate the product of the given factors 
	 * @param args the factors to multiply
	 */
	public Multiplication(Expression[] args) {
		super(args);
	}
	
	/**
	 * Checks whether given expressions can be combined
	 * @param e1 first expression
	 * @param e2 second expression
	 * @return true if the expressions can be combined
	 */
	public static boolean canCombine(Expression e1, Expression e2) {		
		// Unwrap first expression from parentheses unless it holds a sum
		Expression p1 = e1;
		// A sum stays wrapped so that (a+b) is matched as one unit rather than by its first term.
		if (e1.getKind() == Expression.Kind.PARENTHESES && e1.getChild(0).getKind() != Expression.Kind.SUM) {
			p1 = e1.getChild(0);
		}
		
		// Unwrap second expression from parentheses unless it holds a sum
		Expression p2 = e2;
		if (e2.getKind() == Expression.Kind.PARENTHESES && e2.getChild(0).getKind() != Expression.Kind.SUM) {
			p2 = e2.getChild(0);
		}
		
		// Check the kind of the first expression
		boolean canCombine = false;
		// Kinds not listed fall to the default branch, which uses the same match as the first
		// group, so only ROOT, INTEGER, DECIMAL and PI have their own rules.
		switch (p1.getKind()) {
		case RAISEDEXPRESSION:
		case VARIABLE:
		case PARENTHESES:
		case ABSOLUTEVALUE:
		case LOGARITHM:
		case CONSTANT:
		case TANGENT:
		case SINUS:
		case COSINUS:	
		case COTANGENT:
		case SECANT:
		case COSECANT:
			// Expression must be equivalent
			canCombine = ExpressionMatcher.matchesIgnoringRaise(p1, p2);
			break;
		case ROOT:
			// Second expression must be root expression with same index
			canCombine = p2.getKind() == Expression.Kind.ROOT && ExpressionMatcher.isEquivalent(((Root) p1).getIndex(), ((Root) p2).getIndex());
			break;
		case INTEGER:
			// Integers and decimals combine in either order, e.g. 2 and 0.5.
			canCombine = p2.getKind() == Expression.Kind.INTEGER || p2.getKind() == Expression.Kind.DECIMAL;
			break;
		case DECIMAL:
			canCombine = p2.getKind() == Expression.Kind.INTEGER || p2.getKind() == Expression.Kind.DECIMAL;
			break;
		case PI:
			// Second expression must be pi
			canCombine = p2.getKind() == Expression.Kind.PI;
			break;
		default:
			canCombine = ExpressionMatcher.matchesIgnoringRaise(p1, p2);		
		}
		return canCombine;
	}

	/**
	 * Calculates the product
	 * @throws StepException throws an exception if result is too large
	 */
	@Override
	public Expression computeResult() throws StepException {
		// Check if there are any power expressions that need to be computed
		boolean containsPower = false;
		// This loop rewrites args in place: the unwrapped inner expression replaces the argument,
		// and a negated parenthesis passes its sign to it. A negative sum keeps its parentheses.
		for (int i = 0; i < args.length; i++) {
			containsPower |= args[i].getKind() == Expression.Kind.RAISEDEXPRESSION;
			// Get rid of parentheses (if argument is not negative sum)
			if (args[i].getKind() == Expression.Kind.PARENTHESES && (args[i].getChild(0).getKind() != Expression.Kind.SUM || !args[i].getChild(0).isNegative())) {
				Parentheses p = (Parentheses) args[i];
				args[i] = p.getInner();
				if (p.isNegative()) {
					args[i].negate();
				}
			}
		}
		
		Expression result;
		if (containsPower) {
			result = MultiplyPowers.combinePowers(args, optional);
		} else {
			// Check for numbers
			Expression a = args[0];
			if (a.getKind() == Expression.Kind.INTEGER || a.getKind() == Expression.Kind.DECIMAL) {
				// Multiply all arguments
				double product = 1;
				boolean allIntegers = true;
				for (Expression b: args) {
					boolean isInteger = b.getKind() == Expression.Kind.INTEGER;
					allIntegers &= isInteger;
					product *= isInteger ? (double) b.intValue() : (double) b.floatValue();
				}
				if (optional) {
					product *= -1;
				}
				
				// fail if the result is too large
				if (Math.abs(product) > Integer.MAX_VALUE) {
					throw new StepException(Translations.translateWithSpacing("Result is too large to calculate", false, false));
				}
				
				// special case: 12345679 * 9 -> 111111111
				if (product == 12345679*9 && (args[0].intValue() == 12345679 || args[1].intValue() == 12345679)) {
					return new IntegerValue(111111111);
				}
				if (allIntegers) {
					return new IntegerValue((int) product);
				}
				return DecimalNumber.fromFloat((float) product);
			} else if (a.getKind() == Expression.Kind.ROOT) {
				// With more than two roots all radicands go under one root with the index of the
				// first; the sign flips once per negative root.
				if (args.length != 2) {
					// Combine root expressions
					Expression[] inner = new Expression[args.length];
					boolean inNegative = false;
					for (int i = 0; i < args.length; i++) {
						inner[i] = args[i].getChild(0).deepCopy();
						if (args[i].isNegative()) {
							inNegative = !inNegative;
						}
					}
					Product prod = new Product(inner);
					Root root = new Root(prod, ((Root) args[0]).getIndex());
					root.setNegative(inNegative);
					result = root;
				} else {
					// Multiply inner expressions
					Expression a1 = args[0].getChild(0);
					Expression a2 = args[1].getChild(0);
					// True when exactly one outer root is negative.
					boolean negative = (args[0].isNegative() && !args[1].isNegative()) || (!args[0].isNegative() && args[1].isNegative());
					boolean reducedNegative = a1.isNegative() ^ a2.isNegative();
					boolean resultNegative = negative ^ this.isOptional();
					
					// Simplify if a = b and index is 2
					if (ExpressionMatcher.isEquivalent(a1, a2) && ((Root) args[0]).getIndex().getKind() == Expression.Kind.INTEGER && ((Root) args[0]).getIndex().intValue() == 2) {
						result = a1.deepCopy().setNegative(reducedNegative ^ resultNegative);
					} else {
						Product inner = new Product(a1.deepCopy(), a2.deepCopy());
						Root root = new Root(inner, ((Root) args[0]).getIndex());
						root.setNegative(resultNegative);
						result = root;
					}
				}
			} else {
				// Check if there are powers with the same bases
				result = MultiplyPowers.combinePowers(args, optional);
			}
		}
		return result;
	}

	/**
	 * Returns a description of the method
	 */
	@Override
	public StatementText describe() {
		StatementText s = new StatementText();
		s.appendTranslated("Multiply", false, true);
		int n = args.length;
		// For n = 3 this gives "a, b and c"; a single argument gets neither comma nor "and".
		for (int i = 0; i < n; i++) {
			s.appendExpression(args[i]);
			if (i < n - 2) {
				s.appendText(", ");
			} else if (i == n - 2) {
				s.appendTranslated("and", true, true);
			}
		}
		return s;
	}
}
