/*
 * Compares algebraic expression trees, either for exact structural equality or for a looser
 * likeness between terms of equations. isSameStructure walks two trees in step, checking kind,
 * per-kind payloads (symbols, values, operators, bounds) and children. It compares children
 * through isEquivalent, which adds the sign check it leaves out. matchesLoosely picks a comparison
 * by kind, leaning on simplifyTerm, removeIntegerFactors and toAllForm to strip coefficients,
 * signs and constants first. The remaining methods peel off a power, root or parentheses, or sort
 * product factors, before handing over to isSameStructure. Every method is static and no state is
 * shared.
 */
package algebra.solver;

import app.base.VariableSolver;
import app.steps.BaseStep;
import app.steps.StepException;
import app.algebra.rules.FactorOrdering;

import java.util.ArrayList;
import java.util.List;

import algebra.expr.AbstractLeaf;
import algebra.expr.Constant;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.Integral;
import algebra.expr.IntegerValue;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Range;
import algebra.expr.Root;
import algebra.expr.Variable;

public class ExpressionMatcher {

    /**
     * Reduces a term to the part used for matching. Numeric, variable-free input goes through
     * removeIntegerFactors. A product keeps copies of only those factors that are not leaves,
     * contain a variable, and are either non-numeric or pass isPlainBase. Any other input is
     * copied and made positive.
     */
    public static Expression simplifyTerm (Expression e) {

        //simplifies in order to deal with terms of equations
        if (e.isNumeric() && !e.containsKind(Expression.Kind.VARIABLE)) {

            //removes sign and integer coefficients
            e = removeIntegerFactors(e);

        } else if (e.getKind() == Expression.Kind.PRODUCT) {

            //keeps only the non-leaf factors that contain a variable
            List<Expression> factors = new ArrayList<Expression>();
            for (int i = 0; i < e.childCount(); i++) {
                // Any factor that is an AbstractLeaf is dropped whatever its kind, so only
                // compound factors such as powers or sums can survive.
                if (!(e.getChild(i) instanceof AbstractLeaf) &&
                    e.getChild(i).containsKind(Expression.Kind.VARIABLE) &&
                    (!e.getChild(i).isNumeric() || isPlainBase(e.getChild(i))))
                    factors.add(e.getChild(i).deepCopy());
            }
            // With nothing kept, e stays the original, uncopied product. A single survivor
            // replaces the product rather than being wrapped in a one-factor Product.
            switch (factors.size()) {
            case 0: break;
            case 1: e = factors.get(0); break;
            default: e = new Product(factors.toArray(new Expression[0])); break;
            }

        } else {

            //sets to positive
            e = e.deepCopy();
            // The sign is cleared on the copy, so the caller's expression keeps its own sign.
            e.setNegative(false);

        }
        return e;

    }

    //returns true if two double approximate to each other
    public static boolean approxEquals (double x, double y) {
        // A fixed tolerance of 5.96e-06, used as an absolute bound near zero and a relative one
        // elsewhere.
        return approxEqualsWithin(x, y, 5.96e-06);
    }

    public static boolean approxEqualsWithin (double x, double y, double prec) {
        // If either magnitude is below prec, the absolute difference is tested, since a ratio near
        // zero would blow up. Opposite signs fail outright, and otherwise x/y must lie within prec
        // of 1. Example: 1000 and 1000.004 give a ratio off by about 4e-6, so they match; 0 and
        // 5e-6 match by absolute difference.
        return (Math.abs(x) < prec || Math.abs(y) < prec) ? Math.abs(x-y) < prec
        : (x*y < 0) ? false
        : Math.abs(Math.abs(x/y)-1) < prec;
    }
    //returns true if expressions have equivalent internal expressions
    public static boolean isEquivalent (Expression e1, Expression e2) {
        // Sign-aware equality: isSameStructure never looks at the negative flag, so it is checked
        // here. Roots also compare their index expressions. The cast of e2 to Root is reached only
        // after isSameStructure has confirmed both kinds agree, because && short-circuits.
        if(e1.getKind()==Expression.Kind.ROOT) {
            if((e1.getKind()==Expression.Kind.ROOT)) {
                return isSameStructure(e1, e2) && e1.isNegative() == e2.isNegative() &&
                        isEquivalent(((Root) e1).getIndex(), ((Root) e2).getIndex());
            }
            else return false;
        }
        else {
            return isSameStructure(e1, e2) && e1.isNegative() == e2.isNegative();
        }
    }

    //if something doesn't contain a variable, converts it into an 'all' form
    public static Expression toAllForm (Expression e) {
        // Expressions with a variable come back unchanged. Otherwise a copy has its constants
        // renamed to "all" variables, its integer factors stripped, and is then passed to
        // variableToConstantExcept with "all-". Both sides of a comparison thus go through the
        // same rewrite.
        return (e.containsKind(Expression.Kind.VARIABLE)) ? e :
            VariableSolver.variableToConstantExcept(
                            removeIntegerFactors(VariableSolver.constantToVariable(e.deepCopy(), "all")), "all-");
    }

    //compares the structure of expressions in various ways
    public static boolean matchesLoosely (Expression e1, Expression e2) {
        // Anything involving infinity never matches loosely.
        if(e1.containsKind(Expression.Kind.INFINITY)|| e2.containsKind(Expression.Kind.INFINITY))
            return false;
        // When both sides agree on holding a variable but differ in being numeric, they are
        // rejected before the kind switch.
        if(e1.containsKind(Expression.Kind.VARIABLE)==e2.containsKind(Expression.Kind.VARIABLE)&&e1.isNumeric()!=e2.isNumeric())
            return false;
        switch (e1.getKind()) {
            case INTEGER:
            case DECIMAL:
                // Any integer or decimal matches any other integer or decimal, whatever their
                // values.
                return e2.getKind() == Expression.Kind.INTEGER ||
                        e2.getKind() == Expression.Kind.DECIMAL;
            case PRODUCT:

                //compares Products including constants by changing the constants into variables
                if ((e1.containsKind(Expression.Kind.CONSTANT) || e2.containsKind(Expression.Kind.CONSTANT) ||
                                e1.containsKind(Expression.Kind.PI) || e2.containsKind(Expression.Kind.PI)) &&
                                !ExpressionMatcher.isSameStructure(ExpressionMatcher.toAllForm(e1),
                                        ExpressionMatcher.toAllForm(e2)))
                    return false;

                //numeric constant factors have to match
                if ((MathExpressions.constantFactor(e1).isNumeric() || MathExpressions.constantFactor(e2).isNumeric()) &&
                        !isSameStructure(MathExpressions.constantFactor(e1), MathExpressions.constantFactor(e2)))
                    return false;

                //compares the simplified terms
                return isEquivalent(simplifyTerm(e1), simplifyTerm(e2));

            case PLUSMINUS:
                return false;
            case DEGREE:
                return e2.getKind() == Expression.Kind.DEGREE;
            case QUOTIENT:
                // Quotients match on equivalent denominators, neither a literal zero; numerators
                // are never compared. Example: (x+1)/2 and 5/2 pass.
                return (e2.getKind() == Expression.Kind.QUOTIENT) &&
                        isEquivalent(e1.getChild(1), e2.getChild(1)) &&
                        !(e1.getChild(1).isNumber() && e1.getChild(1).floatValue() == 0) &&
                        !(e2.getChild(1).isNumber() && e2.getChild(1).floatValue() == 0);
            default:
                return isEquivalent(simplifyTerm(e1), simplifyTerm(e2));
        }

    }

    /**
     * Non-powers count as plain; a power counts only when its exponent contains a variable, so x^2
     * fails and 2^x passes.
     */
    private static boolean isPlainBase (Expression e) {
        if (e.getKind() != Expression.Kind.RAISEDEXPRESSION)
            return true;
        Expression exponent = ((Power)e).getExponent();

        return exponent.containsKind(Expression.Kind.VARIABLE);
    }

    //returns true if structures of two expression match exactly
    public static boolean isSameStructure (Expression e1, Expression e2) {
        // Exact structural comparison that ignores the top-level sign, though children go through
        // isEquivalent so their signs do count.
        if (e1.getKind() != e2.getKind())
            return false;

        switch (e1.getKind()) {

            case ROOT:
                return isEquivalent(e1.getChild(0), e2.getChild(0)) &&
                        isEquivalent(((Root) e1).getIndex(), ((Root) e2).getIndex());
            case CONSTANT: return ((Constant) e1).getSymbol().equals(((Constant) e2).getSymbol());
            // Degrees and decimals are compared by exact float equality with no tolerance;
            // approxEquals is not used here.
            case DEGREE: return e1.floatValue() == e2.floatValue();
            case VARIABLE: return ((Variable)e1).getSymbol().equals(((Variable)e2).getSymbol());
            case INTEGER: return ((IntegerValue)e1).getValue() == ((IntegerValue)e2).getValue();
            case INTEGRAL:
                // The bounded and reversed flags must agree before bounds or children are looked
                // at.
                if(e2.getKind()!=Expression.Kind.INTEGRAL||
                        ((Integral)e1).isBounded()!=((Integral)e2).isBounded()||
                        ((Integral)e1).isReversed()!=((Integral)e2).isReversed()
                        )
                    return false;

                // Bounds are compared only when e1 carries a lower bound, and the upper bound is
                // checked alongside it.
                if(((Integral)e1).getLowerBound()!=null&&
                        (!isEquivalent(((Integral)e1).getLowerBound(),((Integral)e2).getLowerBound())||
                        !isEquivalent(((Integral)e1).getUpperBound(),((Integral)e2).getUpperBound())))
                    return false;

                for(int i=0;i<e1.childCount();i++)
                    if(!isEquivalent(e1.getChild(i),e2.getChild(i)))
                        return false;

                // Integrals return here, so the generic child loop below is skipped.
                return true;
            case DECIMAL: return e1.floatValue() == e2.floatValue();
            case PLUSMINUS: return false;
            case QUOTIENT:
            {

                // Differing child counts or a literal zero denominator on either side fail.
                // Otherwise break falls through to the shared child loop.
                if (!(e1.childCount() == e2.childCount()) ||
                        (e1.getKind() == Expression.Kind.QUOTIENT && e1.getChild(1).isNumber() && e1.getChild(1).floatValue() == 0) ||
                        (e2.getKind() == Expression.Kind.QUOTIENT && e2.getChild(1).isNumber() && e2.getChild(1).floatValue() == 0))

                    return false;
                break;
            }

            // Every other kind only needs equal child counts before the pairwise loop.
            default: if(e1.childCount() != e2.childCount())
                return false;

        }

        // Children are compared position by position, so factor order matters; sameUpToFactorOrder
        // sorts factors first for that reason.
        for (int i = 0; i < e1.childCount(); i++) {
            if (!isEquivalent(e1.getChild(i), e2.getChild(i)))
                return false;
        }

        // Equations and ranges must also share their relational operators after their children
        // match.
        if (e1.getKind() == Expression.Kind.EQUATION)
            if (((Equation)e1).getOp() != ((Equation)e2).getOp())
                return false;
        if (e1.getKind() == Expression.Kind.RANGE){
            Range r1=(Range)e1;
            Range r2=(Range)e2;
            if(r1.getFirstOp()!=r2.getFirstOp() || r1.getSecondOp()!=r2.getSecondOp())
                return false;

        }
        return true;
    }

    /**
     * For a product, copies every factor whose kind is not INTEGER, so decimals and constants
     * stay: 3·(x+1)·pi becomes (x+1)·pi. An all-integer product comes back as the original,
     * uncopied. Non-products are copied and made positive.
     */
    private static Expression removeIntegerFactors(Expression e)
    {
        if (e.getKind() == Expression.Kind.PRODUCT)
        {
            List<Expression> factors = new ArrayList<>();
            for (int i = 0; i < e.childCount(); i++)
                if (e.getChild(i).getKind() != Expression.Kind.INTEGER)
                    factors.add(e.getChild(i).deepCopy());
            switch (factors.size())
            {
                case 0: break;
                case 1: e = factors.get(0); break;
                default: e = new Product(factors.toArray(new Expression[0]));
            }
        }
        else
        {
            e = e.deepCopy();
            e.setNegative(false);
        }
        return e;
    }

    //compares two products after sorting their factors
    public static boolean sameUpToFactorOrder(Expression e1, Expression e2)
    {
        // Only two products can match here; any other kind gives false.
        if (e1.getKind() != Expression.Kind.PRODUCT || e2.getKind() != Expression.Kind.PRODUCT)
            return false;
        try
        {
            // A null step leaves that operand in its current order.
            BaseStep step = FactorOrdering.sortFactors((Product)e1);
            if (step != null)
                e1 = step.getResult();
            step = FactorOrdering.sortFactors((Product)e2);
            if (step != null)
                e2 = step.getResult();
        }
        catch (StepException exc) {}

        return isSameStructure(e1, e2);
    }

    //compares the bases, ignoring powers and parentheses
    public static boolean matchesIgnoringRaise (Expression e1, Expression e2) {
        // Strips at most one power layer and then one parentheses layer from each side, in that
        // order. A power whose base is parenthesised x+1 thus reduces to x+1, and its exponent is
        // ignored.
        if (e1.getKind() == Expression.Kind.RAISEDEXPRESSION)
            e1 = e1.getChild(0);
        if (e2.getKind() == Expression.Kind.RAISEDEXPRESSION)
            e2 = e2.getChild(0);

        if (e1.getKind() == Expression.Kind.PARENTHESES)
            e1 = e1.getChild(0);
        if (e2.getKind() == Expression.Kind.PARENTHESES)
            e2 = e2.getChild(0);

        return isSameStructure(e1, e2);
    }

    /**
     * Drops one power or root wrapper, so x^3 and a root of x both reduce to the base x, ignoring
     * exponent and index.
     */
    public static boolean matchesIgnoringRoot (Expression e1, Expression e2) {
        if (e1.getKind() == Expression.Kind.RAISEDEXPRESSION || e1.getKind() == Expression.Kind.ROOT)
            e1 = e1.getChild(0);
        if (e2.getKind() == Expression.Kind.RAISEDEXPRESSION || e2.getKind() == Expression.Kind.ROOT)
            e2 = e2.getChild(0);

        return isSameStructure(e1, e2);
    }



}
