package algebra.solver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import app.base.StatementText;
import mm.dispatch.action.Interruptible;
import app.solver.Evaluator;
import app.solver.Solver;
import algebra.expr.AbstractLeaf;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.IntegerValue;
import algebra.expr.Integral;
import algebra.expr.Logarithm;
import algebra.expr.Pi;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Root;
import algebra.expr.Sum;
import algebra.expr.Variable;
import math.trig.Cosine;
import math.trig.Sine;
import math.trig.TrigFunction;
import app.steps.BaseStep;
import app.steps.CompositeStep;
import app.steps.ChainedCompositeStep;
import app.steps.SimplifyStep;
import app.steps.StepException;
import algebra.steps.Substitute;
import ui.expression.ExpressionScreenBase;

public class MathExpressions {

	/**
	 * Create a new product expression from a list of factors
	 * @param factors list of factors
	 * @return an IntegerValue of 1 if the list is empty, the single element
	 * 		if the list contains only one element, or a Product otherwise.
	 */
	public static Expression product(List<Expression> factors){
		Expression product;
		if(factors.size() == 0)
			product = new IntegerValue(1);
		else if(factors.size() == 1)
			product = factors.get(0);
		else product = new Product(factors.toArray(new Expression[0]));
		return product;
	}

	/**
	 * Creates a new fraction from a list of numerators and denominators
	 * @param numerators list of numerators
	 * @param denominators list of denominators
	 * @return the product of the numerators if the list of denominators is
	 * 		empty (null if that product is the integer 1 or -1).  Otherwise,
	 * 		a Quotient of the product of the numerators over the product
	 * 		of the denominators.
	 */
	public static Expression quotient(ArrayList<Expression> numerators,
			ArrayList<Expression> denominators){
		Expression quotient;
		// product(numerators) is rebuilt for each test. Null marks a numerator of exactly the
		// integer 1 or -1, and empty numerators also give 1 and therefore null.
		if(denominators.size() == 0)
			/*
			 * A lone numerator of 1 or -1 yields null
			 */
			if(product(numerators).getKind() == Kind.INTEGER &&
				(product(numerators).intValue() == 1 ||
				product(numerators).intValue() == -1))
				quotient = null;
			else quotient = product(numerators);
		else quotient = new Quotient(product(numerators), product(denominators));
		return quotient;
	}

	/**
	 * Utility function to remove a factor from a product
	 * @param children a list of factors
	 * @param index index of a factor to remove
	 * @return a Product based on the children array, excluding the factor
	 * 		at the specified index, or the remaining factor if only one is left.
	 */
	public static Expression withoutIndex(Expression[] children, int index){
		// index must satisfy 0 <= index < children.length, otherwise the copy loop writes outside
		// modified. With {a, b, c} and index 1 the result is Product(a, c). With two children, the
		// remaining one is returned alone.
		Expression[] modified = new Expression[children.length-1];
		for(int i = 0; i < children.length; i++)
			if(i < index)
				modified[i] = children[i];
			else if(i > index)
				modified[i-1] = children[i];
		return modified.length == 1 ? modified[0]
				: new Product(modified);
	}

	/**
	 * Creates a new composite step from an expression and
	 * a list of substeps.
	 * @param result expression
	 * @param children array of substeps
	 * @param reason unused
	 * @return a composite step wrapping the substeps
	 */
	public static BaseStep newFunction(Expression result, BaseStep[] children,
			String reason){
		// reason is ignored. The steps are wrapped in an Operation, which supplies no statement
		// text.
		return new Operation(result, children);
	}

	/**
	 * Searches a logical combination of equations recursively
	 * for ones of the form 'var = numValue' and appends
	 * all numValues to the solutions list.
	 * @param solutions array to store the recursive matches
	 * @param expr expression that is recursively searched
	 */
	protected static void collectVariables(ArrayList<Expression> solutions,
			Expression expr){
		if(expr.getKind() == Expression.Kind.DISJUNCTION){
			for(int i = 0; i < expr.childCount(); i++)
				collectVariables(solutions, expr.getChild(i));
		}else if(expr.getKind() == Expression.Kind.EQUATION)
			if(((Equation)expr).getLeft().getKind() == Expression.Kind.VARIABLE)
				solutions.add(((Equation)expr).getRight());
	}

	/**
	 * @return true if and only if the expression screen is ready.
	 */
	public static boolean isAvailable(){
		return ExpressionScreenBase.isReady();
	}

	/**
	 * While set, each StepSolver.resetState flips the signed-value flag; false by default.
	 */
	public static boolean toggled = false;

	public static boolean isToggled(){
		return toggled;
	}

	/**
	 * @param sum a polynomial
	 * @param engine an engine for simplifying sum
	 * @param kind kind of expression that must not appear in the result
	 * @return true if and only if the simplified sum contains no
	 * 		expression of the specified 'kind' and is not an undefined
	 * 		number.
	 */
	public static boolean isUsableAt(Sum sum, Evaluator engine, Kind kind){
		Expression subResult = engine.simplify(sum, 0);
		return !subResult.containsKind(kind) && !isUndefined(subResult);
	}

	/**
	 * @param expr expression to search
	 * @return true if expr contains a sum or a product inside a root.
	 */
	public static boolean hasRootSumOrProduct(Expression expr) {
		if(expr.getKind() == Kind.ROOT &&
				(((Root) expr).getRadicand().containsKind(Kind.SUM) ||
				((Root) expr).getRadicand().containsKind(Kind.PRODUCT)))
			return true;
		for(int i = 0; i < expr.childCount(); i++)
			if(expr.getChild(i).getKind() == Expression.Kind.ROOT &&
					(((Root)expr.getChild(i)).getRadicand().getKind() == Kind.SUM ||
					((Root) expr.getChild(i)).getRadicand().getKind() == Kind.PRODUCT))
				return true;
			else if(hasRootSumOrProduct(expr.getChild(i)))
				return true;
		return false;
	}

	/**
	 * @param expression expression to match
	 * @param exponent value the exponent may equal
	 * @return true if 'expression' is raised to the power 'exponent'.
	 */
	public static boolean isRaisedTo(Expression expression, int exponent) {
		// The exponent must be an INTEGER node. x^3 matches 3, but an exponent written as a
		// quotient never matches.
		return expression.getKind() == Kind.RAISEDEXPRESSION &&
			((Power)expression).getExponent().getKind() == Kind.INTEGER &&
			((Power)expression).getExponent().intValue() == exponent;
	}

	/**
	 * @param expr expression to match
	 * @param kind base to match
	 * @return true if and only if the simplified 'expr' is of kind 'kind'
	 * 		or of the form x^2 where x is of kind 'kind'.
	 */
	public static boolean matchesBase(Expression expr, Expression.Kind kind) {
		// Only an integer exponent of exactly 2 counts. With kind VARIABLE, x and x^2 match but
		// x^3 does not.
		return ExpressionMatcher.simplifyTerm(expr).getKind() == kind ||
				(ExpressionMatcher.simplifyTerm(expr).getKind() == Kind.RAISEDEXPRESSION &&
				((Power)ExpressionMatcher.simplifyTerm(expr)).getBase().getKind() == kind &&
				((Power)ExpressionMatcher.simplifyTerm(expr)).getExponent().getKind() ==
					Kind.INTEGER && ((Power)ExpressionMatcher.simplifyTerm(expr)).getExponent().
					intValue() == 2);
	}

	/**
	 * @param expr expression to plug in a value for the variable
	 * @param point point for the variable located in expr
	 * @return true if expr > 0 at the point, or if the substitution fails
	 */
	public static boolean isPositiveAt(Expression expr, Expression point) {
		// This defaults to true, so a failed substitution reports positive. A NaN result compares
		// false and reports not positive.
		boolean positive = true;
		try{
			// The first variable found in expr is replaced by point.
			Substitute sub = new Substitute(expr,
					expr.findSubterm(Kind.VARIABLE), point);
			positive = sub.getResult().floatValue() > 0;
		}catch(StepException se){
		}
		return positive;
	}

	/**
	 * Recursive search on the class property of 'step' and its substeps.
	 * @param step top level step to search
	 * @param clazz a non-primitive class
	 * @return true if and only if a step of the class described by 'clazz'
	 * 		is reachable from 'step'
	 */
	public static boolean containsInstanceOf(BaseStep step, Class clazz) {
		BaseStep[] children;
		if(isInstanceOf(step, clazz))
			return true;
		else{
			// Only these three step types expose substeps, and the first matching test picks the
			// accessor. So ChainedCompositeStep wins over the others, and SimplifyStep wins over
			// CompositeStep. Any other step ends the search.
			if(step instanceof ChainedCompositeStep)
				children = ((ChainedCompositeStep)step).getChildren();
			else if(step instanceof SimplifyStep)
				children = ((SimplifyStep)step).getSubSteps();
			else if(step instanceof CompositeStep)
				children = ((CompositeStep)step).getSubSteps();
			else return false;

			if(children != null)
				for(BaseStep child : children){
					if(isInstanceOf(child, clazz))
						return true;
					else if(containsInstanceOf(child, clazz))
						return true;
				}
		}
		return false;
	}

	/**
	 * Finds the roots of an expression containing either a sine,
	 * a cosine, a tangent, or a quotient inside of this range.
	 * The left endpoint of the range should be smaller than right endpoint.
	 * Returned roots are NOT the endpoints themselves.
	 * If no roots can be found, null is returned.
	 * The solutions between 'fin' and 'ini'.
	 * @param expr trig expression containing a single variable
	 * @param fin right endpoint (excluded)
	 * @param ini left endpoint (excluded)
	 * @return array of solutions to the trig equation or null if no
	 * 		solutions exist.
	 */
	public static Expression[] trigSolutions(Expression expr, float fin, float ini) {
		/*
		 * Proceed as usual if expr is a quotient and the denominator
		 * contains no variables
		 */
		Expression [] solutions;
		// A denominator without a variable does not depend on the variable, so only the numerator
		// is solved, with the same bounds.
		if(expr.getKind() == Expression.Kind.QUOTIENT && !((Quotient)expr).
				getDenominator().containsKind(Kind.VARIABLE))
			return trigSolutions(((Quotient)expr).getNumerator(), fin, ini);
		/*
		 * If we are dealing with some other non-trig expression,
		 * just find its zeros
		 */
		if(!(expr instanceof TrigFunction)){
			// Any other expression is handed to zeros(). A value survives only if it lies strictly
			// between ini and fin and is not approximately equal to either. When zeros exist but
			// none survive, an empty array is returned, not null.
			solutions = zeros(expr);
			if(solutions != null){
				sortByValue(solutions);
				ArrayList<Expression> eliminant = new ArrayList<Expression>();
				for(int i = 0; i < solutions.length; i++){
					float value = solutions[i].floatValue();
					if(value > ini && value < fin &&
						!ExpressionMatcher.approxEquals(value, ini) &&
						!ExpressionMatcher.approxEquals(value, fin))
						eliminant.add(solutions[i]);
				}
				return eliminant.toArray(new Expression[0]);
			}
			return null;
		}
		/*
		 * For trig functions, take the multiples of pi (or pi/2) at the
		 * start of a range shorter than 2*pi; otherwise return null.
		 */
		if(expr.getKind() == Expression.Kind.SINUS ||
			expr.getKind() == Expression.Kind.TANGENT){
			// Only ranges shorter than 2pi get candidate values; a wider range yields null for
			// these kinds.
			if(fin - ini < StrictMath.PI * 2){
				/*
				 * Truncate to a multiple of pi
				 */
				double mark = ((int)(ini / StrictMath.PI)) * StrictMath.PI;
				// Worked example: ini = 4.0 and fin = 7.0 give ini/pi ≈ 1.27, truncated to 1, so
				// mark = pi ≈ 3.14, which is not above ini and moves on to 2pi ≈ 6.28. Because
				// mark + pi is not below fin, only 2pi is returned. The cast truncates toward zero,
				// so ini = -4.0 gives mark = -pi, which already lies above ini.
				if(mark <= ini)
					mark += StrictMath.PI;
				if(mark + StrictMath.PI < fin)
					solutions = new Expression[] {
						DecimalToFraction.convertDouble(mark),
						DecimalToFraction.convertDouble(mark + StrictMath.PI)
					};
				else solutions = new Expression[] {
						DecimalToFraction.convertDouble(mark)
					};
			}else solutions = null;
		}else if(expr.getKind() == Expression.Kind.COSINUS ||
			expr.getKind() == Expression.Kind.COTANGENT){
			if(fin - ini < StrictMath.PI * 2){
				/*
				 * Move to the first odd multiple of pi/2 above ini
				 */
				double mark = (StrictMath.floor((ini - StrictMath.PI / 2.0) / StrictMath.PI) + 1) *
						StrictMath.PI + StrictMath.PI / 2.0;
				// Here mark is an odd multiple of pi/2 above ini. For example, ini = 2.0 gives
				// mark = 3pi/2 ≈ 4.71. The second candidate is still one full pi
				// further on.
				if(mark + StrictMath.PI < fin)
					solutions = new Expression[] {
							DecimalToFraction.convertDouble(mark),
							DecimalToFraction.convertDouble(mark + StrictMath.PI)
					};
				else solutions = new Expression[] {
						DecimalToFraction.convertDouble(mark)
				};
			}else solutions = null;
		}else if(expr.getKind() == Expression.Kind.SECANT){
			// Secant and cosecant are rewritten as 1/cos and 1/sin of the same argument and solved
			// again with the same bounds.
			return trigSolutions(
			new Quotient(new IntegerValue(1),
				new Cosine(expr.getChild(0))),
				fin, ini);
		}else if(expr.getKind() == Expression.Kind.COSECANT){
			return trigSolutions(
			new Quotient(new IntegerValue(1),
				new Sine(expr.getChild(0))),
				fin, ini);
		}else solutions = null;
		/*
		 * If either of the returned zeros are null, just return null.
		 */
		if(solutions == null || solutions[0] == null ||
			solutions.length == 2 && solutions[1] == null)
			return null;
		else return solutions;
	}

	/**
	 * Removes duplicates from a sorted array of expressions
	 * @param solutions array of solutions
	 * @return a new array that contains no duplicate elements
	 */
	public static Expression[] removeDuplicates(Expression[] solutions) {
		if(solutions == null)
			return solutions;
		ArrayList<Expression> solutionList;
		// Null, empty and single-element arrays are returned as the same array.
		if(solutions.length > 1){
			solutionList = new ArrayList<Expression>();
			solutionList.add(solutions[0]);
			for(int i = 1; i < solutions.length; i++){
				// Only the last kept element is compared, so equivalent values collapse only when
				// adjacent: {1, 1, 2, 1} becomes {1, 2, 1}. The input must therefore be sorted.
				if(!ExpressionMatcher.isEquivalent(
					solutionList.get(solutionList.size() - 1),
					solutions[i]))
					solutionList.add(solutions[i]);
			}
			return solutionList.toArray(new Expression[0]);
		}else return solutions;
	}

	/**
	 * Sorts the solutions array from least to greatest.
	 * @param solutions array of solutions
	 */
	protected static void sortByValue(Expression[] solutions) {
		if(solutions != null)
			Arrays.sort(solutions, new Comparator(){
				public int compareValues(Expression e1, Expression e2) {
					// Float.compare puts NaN after every other value and -0.0 before 0.0. The
					// array is sorted in place.
					return Float.compare(e1.floatValue(), e2.floatValue());
				}
				public int compare(Object o1, Object o2) {
					return compareValues((Expression)o1, (Expression)o2);
				}
			});
	}

	/**
	 * @return true if and only if the root expression of the screen is
	 * 		an integral whose copy reports a root in its bounds.
	 */
	public static boolean isIntegralSelected() {
		if(ExpressionScreenBase.root.getKind() ==
			Kind.INTEGRAL)
			if(((Integral)ExpressionScreenBase.root.deepCopy()).hasRootInBounds())
				return true;
		return false;
	}

	/**
	 * Matches any of the form 'x^(p/q)' or 'nroot(x)' where 'x' is an
	 * expression whose kind is 'kind'.
	 * @param expression an expression to search
	 * @param kind the kind of the base of the radical
	 * @return true if and only if the expression is of either form.
	 */
	public static boolean matchesRootOf(Expression expression, Expression.Kind kind) {
		// Any quotient exponent counts, e.g. x^(2/3). A root matches only when its radicand
		// itself, not a subterm, has the kind.
		return (expression.getKind() == Kind.ROOT &&
			((Root)expression).getRadicand().getKind() == kind) ||
			(expression.getKind() == Kind.RAISEDEXPRESSION &&
			((Power)expression).getExponent().getKind() == Kind.QUOTIENT &&
			((Power)expression).getBase().getKind() == kind);
	}

	/*
	 * @return true iff the implementation class of 'step' matches
	 * 		'clazz' or if any of the super interfaces of Class
	 * 		match clazz
	 */
	private static boolean isInstanceOf(BaseStep step, Class clazz) {
		// Types are compared by Class.toString. Only the exact runtime class, or an interface it
		// declares directly, matches; superclasses and interfaces inherited through them do not.
		if(!step.getClass().toString().
			equals(clazz.toString())){
			for(Class superIf : step.getClass().getInterfaces())
				if(superIf.toString().equals(clazz.toString()))
					return true;
		}else return true;
		return false;
	}

	/**
	 * Separates a monomial into its constantFactor and variableFactor.
	 * If the monomial does not contain variables (a numeric value) or
	 * if the monomial contains no constant factors then return null.
	 * @param expr expression to separate
	 * @return an array of Expressions whose first element is
	 * 		the constant factor of the monomial, and the second
	 * 		element is the remaining monomial (with its constant
	 * 		factors removed, i.e. the variable factor).
	 * 		null if expr contains no separable components.
	 */
	public static Expression[] separateFactors(Expression expr) {
		expr = expr.unwrap();
		Expression[] factors = new Expression[2];
		ArrayList<Expression> constant = new ArrayList<Expression>();
		ArrayList<Expression> variable = new ArrayList<Expression>();

		if(expr.getKind() == Expression.Kind.PRODUCT){
			for(int i = 0; i < expr.childCount(); i++)
				if(expr.getChild(i).containsKind(Kind.VARIABLE))
					variable.add(expr.getChild(i));
				else constant.add(expr.getChild(i));
			// A product that is all constant or all variable has nothing to separate, so the
			// result is null.
			if(constant.size() == 0 || variable.size() == 0)
				return null;
			factors[0] = product(constant);
			factors[1] = product(variable);
		}else if(expr.getKind() == Expression.Kind.QUOTIENT){
			ArrayList<Expression> numConstant, numVariable, denConstant,
			denVariable;
			numConstant = new ArrayList<Expression>();
			numVariable = new ArrayList<Expression>();
			denConstant = new ArrayList<Expression>();
			denVariable = new ArrayList<Expression>();
			/*
			 * Separate individual factors in the numerator and denominator
			 */
			if(expr.getChild(0).getKind() != Expression.Kind.PRODUCT){
				if(expr.getChild(0).containsKind(Kind.VARIABLE))
					numVariable.add(expr.getChild(0));
				else numConstant.add(expr.getChild(0));
			}else for(int i = 0; i < expr.getChild(0).childCount(); i++){
				if(expr.getChild(0).getChild(i).containsKind(Kind.VARIABLE))
					numVariable.add(expr.getChild(0).getChild(i));
				else numConstant.add(expr.getChild(0).getChild(i));
			}
			if(expr.getChild(1).getKind() != Expression.Kind.PRODUCT){
				if(expr.getChild(1).containsKind(Kind.VARIABLE))
					denVariable.add(expr.getChild(1));
				else denConstant.add(expr.getChild(1));
			}else for(int i = 0; i < expr.getChild(1).childCount(); i++){
				if(expr.getChild(1).getChild(i).containsKind(Kind.VARIABLE))
					denVariable.add(expr.getChild(1).getChild(i));
				else denConstant.add(expr.getChild(1).getChild(i));
			}
			/*
			 * Create the numerator and denominator
			 */
			factors[0] = quotient(numConstant, denConstant);
			// quotient() gives null when a part has no denominators and its numerator product is
			// the integer 1 or -1. For the constant part this happens when neither side has a
			// constant factor, e.g. x/y, and the check below then returns null. With x/(3y) the
			// constant part is 1/3 and the variable part is x/y.
			factors[1] = quotient(numVariable, denVariable);
		}
		if(factors == null || factors[0] == null || factors[1] == null)
			return null;
		/*
		 * Carry the sign of expr and of product numerators/denominators
		 * over to the constant factor
		 */
		factors[0] = factors[0].deepCopy().setNegative(
				factors[0].isNegative() ^ expr.isNegative());
		
		// A numerator or denominator that is a single factor went into the lists whole, so its own
		// sign travels with it. Only a Product child's sign has to be moved onto the constant
		// factor here.
		if(expr.getKind() == Expression.Kind.QUOTIENT)
			if(expr.getChild(0).getKind() == Expression.Kind.PRODUCT)
				factors[0].negateIf(expr.getChild(0).isNegative());
		if(expr.getKind() == Expression.Kind.QUOTIENT)
			if(expr.getChild(1).getKind() == Expression.Kind.PRODUCT)
				factors[0].negateIf(expr.getChild(1).isNegative());
		return factors;
	}

	/**
	 * Combines the results of rootSolutions and collectSolutions
	 * for a given expression, sorted and without duplicates.
	 * @param expr expression to solve
	 * @param fin right endpoint of the interval
	 * @param ini left endpoint of the interval
	 * @return array of solutions, or null if no solutions exist
	 */
	public static Expression[] combinedSolutions(Expression expr,
			float fin, float ini){
		// rootSolutions and collectSolutions both recurse back into this method for
		// subexpressions, so the same value can arrive by several paths. The recursion stops at
		// expressions without children, which yield null.
		Expression[] roots = rootSolutions(expr, fin, ini);
		Expression[] zeros = collectSolutions(expr, fin, ini);
		Expression[] solutions;
		// There are four null combinations. Both null returns null. Exactly one non-null is used
		// as it is. Both non-null are concatenated, roots first and zeros after.
		if(roots == null || zeros != null){
			if(roots != null || zeros == null){
				if(roots == null && zeros == null)
					return null;
				solutions = new Expression[roots.length + zeros.length];
				for(int j = 0; j < roots.length; j++)
					solutions[j] = roots[j];
				for(int j = 0; j < zeros.length; j++)
					solutions[roots.length + j] = zeros[j];
			}else solutions = zeros;
		}else solutions = roots;
		// Sorting must come first because removeDuplicates only compares each element with the
		// last one it kept.
		sortByValue(solutions);
		return removeDuplicates(solutions);
	}

	/**
	 * Counts the number of children that contain a variable
	 * @param expr parent expression
	 * @return the number of children containing a variable
	 */
	public static int countVariables(Expression expr){
		int count = 0;
		if(expr.getKind() == Expression.Kind.VARIABLE)
			return 1;
		// Counts children that contain a variable, not occurrences: x·x·2 gives 2 and (x + y)·2
		// gives 1.
		for(int i = 0; i < expr.childCount(); i++)
			if(expr.getChild(i).containsKind(Kind.VARIABLE))
				count++;
		return count;
	}

	/**
	 * @param expr equation in which to search for a root
	 * @param fin the maximum value that the root can be
	 * @param ini the minimum value that is not included
	 *		in the returned roots that this function calculates.
	 * @return the function roots of expr that is within the
	 * 		range of 'fin' and 'ini'
	 */
	public static Expression[] rootSolutions(Expression expr,
			float fin, float ini){
		Expression[] roots;
		// A lone variable has no solutions here. A power whose exponent is a fraction with an even
		// integer denominator uses the zeros of its base. A tangent uses the zeros of its argument
		// minus pi/2.
		if(expr.getKind() == Expression.Kind.VARIABLE)
			roots = null;
		else if(expr.getKind() == Expression.Kind.RAISEDEXPRESSION &&
			(((Power)expr).getExponent().getKind() != Kind.QUOTIENT ||
			((Power)expr).getExponent().getChild(1).getKind() != Kind.INTEGER ||
			((Power)expr).getExponent().getChild(1).intValue() % 2 != 0)){
				/*
				 * The second child's solutions are used only when the
				 * first child has none
				 */
				if(combinedSolutions(expr.getChild(0), fin, ini) == null)
					return combinedSolutions(expr.getChild(1), fin, ini);
				roots = null;
		}else if(expr.getKind() == Expression.Kind.RAISEDEXPRESSION &&
			((Power)expr).getExponent().getKind() == Kind.QUOTIENT &&
			((Power)expr).getExponent().getChild(1).getKind() == Kind.INTEGER &&
			((Power)expr).getExponent().getChild(1).intValue() % 2 == 0)
				return zeros(expr.getChild(0));
		else if(expr.getKind() == Expression.Kind.PRODUCT){
			/*
			 * Consider all factors and then return the combination
			 */
			ArrayList<Expression> solutionList = new ArrayList<Expression>();
			// Solutions from all factors are joined unsorted; null only when no factor yields any.
			for(int i = 0; i < expr.childCount(); i++){
				Expression[] children = combinedSolutions(expr.
						getChild(i).unwrap(), fin, ini);
				if(children != null)
					for(int j = 0; j < children.length; j++)
						solutionList.add(children[j]);
			}
			if(solutionList.size() == 0)
				return null;
			else return solutionList.toArray(new Expression[0]);
		}else if(expr.getKind() == Expression.Kind.QUOTIENT){
			roots = zeros(expr.getChild(1));
			if(roots == null || !roots[0].isNumber() || roots[0].floatValue() != fin &&
				roots[0].floatValue() != ini)
				return roots;
			ArrayList<Expression> solutionList = new ArrayList<Expression>();
			for(int i = 1; i < roots.length; i++)
				if(!roots[i].isNumber() || roots[i].floatValue() != fin &&
					roots[i].floatValue() != ini)
					solutionList.add(roots[i]);
			if(solutionList.size() == 0)
				return null;
			return solutionList.toArray(new Expression[0]);
		}
		else if(expr.getKind() == Expression.Kind.COTANGENT ||
			expr.getKind() == Expression.Kind.SECANT ||
			expr.getKind() == Expression.Kind.COSECANT)
			return trigSolutions(expr.getChild(0), fin, ini);
		else if(expr.getKind() == Expression.Kind.TANGENT)
			return zeros(new Sum(expr.getChild(0),
					new Quotient(new Pi(), new IntegerValue(2)).
					setNegative(true)));
		else if(expr.getKind() == Expression.Kind.ROOT){
			/*
			 * Include only even roots
			 */
			if(((Root)expr).getIndex().getKind() == Expression.Kind.INTEGER &&
				((Root)expr).getIndex().intValue() % 2 == 0){
				// Only even integer indices reach this point. Zeros of the radicand approximately
				// equal to fin or ini are dropped, and null means none remained.
				roots = zeros(((Root)expr).getRadicand());
				if(roots == null)
					return null;
				ArrayList<Expression> solutionList = new ArrayList<Expression>();
				for(int i = 0; i < roots.length; i++)
					if(!ExpressionMatcher.approxEquals(fin, roots[i].floatValue()) &&
						!ExpressionMatcher.approxEquals(ini, roots[i].floatValue()))
						solutionList.add(roots[i]);
				if(solutionList.size() == 0)
					return null;
				return solutionList.toArray(new Expression[0]);
			}else return null;
		}else if(expr.getKind() == Expression.Kind.LOGARITHM)
			return zeros(((Logarithm)expr).getArgument());
		else if(expr.getKind() == Expression.Kind.PARENTHESES ||
			expr.getKind() == Expression.Kind.ABSOLUTEVALUE ||
			expr.getKind() == Expression.Kind.ABSOLUTEVALUE)
			return combinedSolutions(expr.getChild(0), fin, ini);
		else roots = null;
		return roots;
	}

	/**
	 * Determine the degree of the polynomial whose terms are separated
	 * by SUM.
	 * @param expr polynomial
	 * @return the largest degree of the monomials, or -1 if expr
	 * 		is not a polynomial
	 */
	public static int polynomialDegree(Expression expr) {
		/*
		 * 1: the expression is a product
		 * 2: the expression has no variables
		 * 3: the expression is just a variable
		 * 4: the expression is a variable raised to an integer power
		 * 5: the expression is an equation
		 * 6: the expression is a sum
		 * */
		int maxPow = -1;
		// A product's degree is the sum of its factors' degrees, e.g. 3·x·x^2 gives 0 + 1 + 2 = 3.
		// One non-polynomial factor makes the whole result -1.
		if(expr.getKind() == Expression.Kind.PRODUCT){
			Expression[] factors = ((Product)expr).getChildren();
			int sum = 0;
			for(int i = 0; i < factors.length; i++){
				maxPow = polynomialDegree(factors[i].unwrap());
				if(maxPow == -1)
					return maxPow;
				sum += maxPow;
			}
			return sum;
		}
		// This is tested before the kind checks, so any variable-free expression, including a sum
		// or quotient of numbers, has degree 0.
		if(!expr.containsKind(Expression.Kind.VARIABLE))
			maxPow = 0;
		else if(expr.getKind() == Expression.Kind.VARIABLE)
			return 1;
		else if(expr.getKind() == Expression.Kind.RAISEDEXPRESSION &&
				((Power)expr).getBase().unwrap().getKind() ==
				Expression.Kind.VARIABLE){
			/*
			 * A zero or non-integer exponent gives -1
			 */
			if(((Power)expr).getExponent().getKind() == Kind.INTEGER){
				int pow = ((Power)expr).getExponent().intValue();
				if(pow != 0)
					return pow;
			}
			// x^0 and non-integer exponents such as x^(1/2) count as non-polynomial.
			return -1;
		}else if(expr.getKind() == Expression.Kind.EQUATION){
			// An equation takes the larger of its two side degrees, or -1 if either side is -1.
			int lhs = polynomialDegree(((Equation)expr).getLeft());
			int rhs = polynomialDegree(((Equation)expr).getRight());
			if(lhs == -1 || rhs == -1)
				return maxPow;
			else return lhs > rhs ? lhs : rhs;
		}
		if(expr.getKind() == Expression.Kind.SUM){
			for(int i = 0; i < expr.childCount(); i++){
				int deg = polynomialDegree(expr.getChild(i));
				// One term of negative degree makes the whole sum -1, e.g. x^-1 + 1.
				if(deg < 0)
					return -1;
				if(deg > maxPow)
					maxPow = deg;
			}
		}
		// Kinds not handled above that contain a variable, such as a quotient or a root, fall
		// through to -1.
		return maxPow;
	}

	/**
	 * Adds the solutions to all equations that are children of 'expr'
	 * @param expr an expression
	 * @param fin the maximum value for a solution
	 * @param ini the minimum value should be excluded
	 * @return array of solutions or null if no solutions exist
	 */
	private static Expression[] collectSolutions(Expression expr,
			float fin, float ini){
		ArrayList<Expression> solutionList = new ArrayList<Expression>();
		// Every child is solved through combinedSolutions; children without solutions are skipped.
		for(int i = 0; i < expr.childCount(); i++){
			Expression zeros[] = combinedSolutions(expr.
				getChild(i), fin, ini);
			if(zeros != null)
				for(int k = 0; k < zeros.length; k++)
					solutionList.add(zeros[k]);
		}
		return solutionList.size() == 0 ? null :
			solutionList.toArray(new Expression[0]);
	}

	/**
	 * @param expr expression to find the constant factor of
	 * @return the constant of the expression. An example input/output
	 * 		pair might be... 2(x+1) ==> 2, while f(x) ==> 1.
	 */
	public static Expression constantFactor(Expression expr) {
		// This is computed once over the whole expression, not per child.
		boolean hasVariable = expr.containsKind(Expression.Kind.VARIABLE);
		if(expr.getKind() == Expression.Kind.PRODUCT){
			List<Expression> factors = new ArrayList<Expression>();
			// Integer factors are always collected, but other variable-free factors only when the
			// whole product contains a variable. So 2·pi·x gives 2·pi, while a variable-free 2·pi
			// gives just 2.
			for(int i = 0; i < expr.childCount(); i++)
				if(expr.getChild(i).getKind() == Expression.Kind.INTEGER ||
					hasVariable && !expr.getChild(i).
					containsKind(Expression.Kind.VARIABLE))
					factors.add(expr.getChild(i).deepCopy().
							setNegative(expr.getChild(i).isNegative()));
			switch(factors.size())
			{
			case 0:
				/*
				 * No constant factors
				 */
				return new IntegerValue(1);
			case 1:
				// A single collected factor takes the product's sign; several factors are wrapped
				// in a new Product carrying that sign.
				return factors.get(0).negateIf(expr.isNegative());
			default:
				/*
				 * Preserve the original expressions negative-ness
				 */
				return new Product(factors.toArray(new Expression[0])).
					setNegative(expr.isNegative());
			}
		}else if(expr.getKind() == Expression.Kind.VARIABLE){
			/*
			 * A lone variable has the factor 1, carrying its sign
			 */
			return new IntegerValue(1).applyNegative(expr.isNegative());
		}else if(!(expr instanceof AbstractLeaf) && (!hasVariable ||
			expr.getKind() != Expression.Kind.CONSTANT))
			/*
			 * Other non-leaf expressions have the factor 1
			 */
			if(!expr.containsKind(Expression.Kind.VARIABLE)){
				return new IntegerValue(1).applyNegative(expr.isNegative());
			}else return new IntegerValue(1).applyNegative(expr.isNegative());
		else return expr.deepCopy().setNegative(expr.isNegative());
	}

	/**
	 * @param expr expression to take the constant factor of
	 * @return constantFactor(expr) if expr contains a variable.  If expr
	 * 		is already free of variables, it is returned unchanged.
	 */
	public static Expression stripVariable(Expression expr) {
		if(expr.containsKind(Expression.Kind.VARIABLE))
			return constantFactor(expr);
		else return expr;
	}

	/**
	 * @param expr a QUADRATIC polynomial
	 * @return true if and only if there exists no real root to the
	 * 		quadratic equation
	 */
	public static boolean hasNoRealRoots(Expression expr) {
		boolean noRealRoots = false;
		float[] coeffs = quadraticCoefficients(expr);
		/*
		 * Solve for the inner expression of the sqrt function to determine
		 * whether the roots will involve imaginary/complex numbers.
		 */
		if(coeffs != null)
			noRealRoots |= (coeffs[1] * coeffs[1] - 4 * coeffs[0] *
					coeffs[2]) < 0;
		return noRealRoots;
	}

	/**
	 * @param expr an expression whose coefficients will be extracted
	 * @return the coefficients of the polynomial (SUM)
	 */
	public static float[] quadraticCoefficients(Expression expr) {
		// Only a SUM can yield coefficients, so a single term like 3x^2 returns null even though
		// it is quadratic.
		if(polynomialDegree(expr) == -1 ||
				expr.getKind() != Expression.Kind.SUM ||
				expr.containsKind(Expression.Kind.CONSTANT))
			return null;
		/*
		 * c*x^2 + b*x^1 + a*x^0
		 */
		float a = 0.0f, b = 0.0f, c = 0.0f;
		for(int i = 0; i < expr.childCount(); i++){
			int pow = polynomialDegree(expr.getChild(i));
			// Terms above degree 2 are skipped without failing, and a later term of the same
			// degree replaces an earlier one. The constant term is read directly, while the x
			// terms go through constantFactor. For example, 3x^2 + 2x + 5 gives {3, 2, 5}.
			if(pow == 0)
				a = expr.getChild(i).floatValue();
			else if(pow == 1)
				b = constantFactor(expr.getChild(i)).floatValue();
			else if(pow == 2)
				c = constantFactor(expr.getChild(i)).floatValue();
		}
		/*
		 * The x^2 coefficient is at index 0, the x^1 coefficient at
		 * index 1 and the constant term at index 2
		 */
		return new float[] { c, b, a };
	}

	/**
	 * Computes the solution to an expression set equal to zero.
	 * @param expr expression to solve (or a leaf)
	 * @return an array of numbers (one of the original equations set equal to zero).
	 * 		If expr is a VARIABLE, then only one root will be returned, 0
	 */
	public static Expression[] zeros(Expression expr) {
		// A variable, or a variable raised to any exponent, has the single zero 0.
		if(expr.getKind() == Expression.Kind.VARIABLE ||
			expr.getKind() == Expression.Kind.RAISEDEXPRESSION &&
			((Power)expr).getBase().getKind() == Expression.Kind.VARIABLE)
			return new Expression[] { new IntegerValue(0) };
		else if(expr.getKind() == Expression.Kind.PRODUCT){
			ArrayList<Expression> solutionList = new ArrayList<Expression>();
			for (int i = 0; i < expr.childCount(); i++){
				// Each factor is unwrapped and solved separately. Factors without zeros are
				// skipped, and null comes back only when none has any.
				Expression[] child = zeros(expr.getChild(i).unwrap());
				if(child != null)
					for(int j = 0; j < child.length; j++)
						solutionList.add(child[j]);
			}
			if(solutionList.size() == 0)
				return null;
			else return solutionList.toArray(new Expression[0]);
		}else if(expr.getKind() == Expression.Kind.QUOTIENT)
			return zeros(expr.getChild(0));
		else if(expr.getKind() == Expression.Kind.LOGARITHM)
			return zeros(new Sum(((Logarithm)expr).getArgument(),
				new IntegerValue(1).setNegative(true)));
		else if(expr.getKind() == Expression.Kind.ROOT ||
			expr.getKind() == Expression.Kind.PARENTHESES ||
			expr.getKind() == Expression.Kind.ABSOLUTEVALUE)
			return zeros(expr.getChild(0));
		else{
			float[] coeffs = quadraticCoefficients(expr);
			// This stays null when both the x^2 and x coefficients are zero, and the method then
			// returns null. With only the x coefficient nonzero, the single root is -constant /
			// x-coefficient, e.g. 2x + 4 gives -2.
			Expression[] solutions = null;
			// No coefficients means a non-polynomial, a lone term, or a sum holding a CONSTANT;
			// a degree above 2 is treated the same way. Those go to the general solver only if a
			// variable is present.
			if(coeffs == null || polynomialDegree(expr) > 2)
				if(!expr.containsKind(Expression.Kind.VARIABLE))
					return null;
				else return solveEquation(expr);
			else if(coeffs[0] != 0){
				/*
				 * Solve using the quadratic formula
				 */
				double lesser = (-coeffs[1] + Math.
						sqrt(coeffs[1]*coeffs[1] - 4*coeffs[0]*
						coeffs[2]))/(2*coeffs[0]);
				double greater = (-coeffs[1] - Math.
						sqrt(coeffs[1]*coeffs[1] - 4*coeffs[0]*
						coeffs[2]))/(2*coeffs[0]);
				// The two quadratic-formula values are swapped when not already ascending, so
				// lesser ends up holding the smaller root. With coefficients {1, -5, 6} (x^2 - 5x
				// + 6) the "+sqrt" value is 3 and the "-sqrt" value is 2, so they swap to lesser =
				// 2 and greater = 3. A NaN from a negative discriminant fails the comparison, so
				// the swap also runs then.
				if(!(lesser < greater)){
					double tmp = lesser;
					lesser = greater;
					greater = tmp;
				}
				// The larger root is placed first, e.g. {3, 2}. Callers that need ascending order
				// sort the result themselves.
				solutions = new Expression[] {
						DecimalToFraction.convertDouble(greater),
						DecimalToFraction.convertDouble(lesser)
				};
			}else if(coeffs[1] != 0)
				solutions = new Expression[] {
					DecimalToFraction.convertDouble(
						(-coeffs[2]*1d)/((double)coeffs[1]))
				};
			/*
			 * If either of the returned roots are null, just return null.
			 */
			if(solutions == null || solutions[0] == null ||
				(solutions.length == 2 && solutions[1] == null))
				return null;
			else return solutions;
		}
	}

	/**
	 * Solves the equation 'expr = 0' for the variable of expr.
	 * @param expr expression to solve
	 * @return sorted array of solution expressions, or null
	 */ 
	protected static Expression[] solveEquation(Expression expr) {
		// Solves expr = 0 for the first variable found in expr.
		Equation equation = new Equation(expr, new IntegerValue(0),
				Equation.ComparisonOperator.EQ);
		// A new Solver restarts the shared deadline; this nested solve keeps the deadline of the
		// run that asked for it.
		long deadline = Solver.lastUpdate;
		Solver solver = new Solver(
				equation, null, (Variable) expr.findSubterm(Kind.VARIABLE));
		Solver.lastUpdate = deadline;
		/*
		 * Ensure that we were able to eliminate the variable
		 */
		if(solver.isSolvable()){
			try{
				/*
				 * If we were successful, isolating the variable, then take
				 * the solutions and dump them into an array for further
				 * processing/simplification.
				 */
				ArrayList<Expression> roots = new ArrayList<Expression>();
				// Only the right-hand sides of 'variable = value' equations are gathered, whether
				// standing alone or inside nested disjunctions; other forms are ignored.
				collectVariables(roots, solver.getSolution());
				if(roots.size() > 0){
					Expression[] solutions = roots.toArray(new Expression[0]);
					sortByValue(solutions);
					return solutions;
				}
			}catch(StepException se){
				// A StepException is printed and the method returns null.
				se.printStackTrace();
			}
		}return null;
	}

	/**
	 * @param expression expression to match a variable or a x^n
	 * @return true if and only if expression has the form 'variable' or
	 * 		'variable^n' for any exponent 'n'
	 */
	public static boolean isVariableOrPower(Expression expression){
		return ExpressionMatcher.simplifyTerm(expression).getKind() ==
				Kind.VARIABLE ||
			(ExpressionMatcher.simplifyTerm(expression).getKind() == Kind.
			RAISEDEXPRESSION && ((Power)ExpressionMatcher.simplifyTerm(
					expression)).getBase().getKind() == Kind.VARIABLE);
	}

	/**
	 * @return true if and only if expr evaluates to NaN or Infinity.
	 */
	public static boolean isNaNOrInfinite(Expression expr){
		// Non-numeric expressions give false without being evaluated.
		return expr.isNumber() && (Float.isNaN(expr.floatValue()) ||
				Float.isInfinite(expr.floatValue()));
	}

	/**
	 * Not a constant, but can be approximated
	 * @param expression to check
	 * @return true if and only if expression is a group of expressions that
	 * 		can be evaluated/approximated
	 */
	public static boolean isApproximate(Expression expression) {
		// A numeric expression counts only if it is not a plain integer, decimal, degree or
		// infinity value and contains no CONSTANT.
		return expression.isNumber() && !expression.containsKind(Kind.CONSTANT) &&
				expression.getKind() != Kind.INTEGER && expression.getKind() !=
				Kind.DECIMAL && expression.getKind() != Kind.DEGREE &&
				expression.getKind() != Kind.INFINITY;
	}

	/**
	 * @param expression expression to check
	 * @return true if and only if expression is a undefined number value
	 */
	private static boolean isUndefined(Expression expression){
		return expression.isNumber() && Float.isNaN(expression.floatValue());
	}

	static class Operation extends ChainedCompositeStep implements Interruptible
	{
		public Operation(Expression result, BaseStep[] children)
		{
			super(result, children);
		}
		@Override
		public StatementText describe()
		{return null;}
	}
}
