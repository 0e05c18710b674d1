/*
 * Rewrites a limit that contains roots of its variable by replacing the variable with a power of a
 * new variable u, or v when the variable is already u. findRadicalSubstitution walks the
 * expression, records root indices and the radicand in static fields, and derives the replacement.
 * buildSubstitutedStep then substitutes that replacement into the expression and finds the new
 * limit point by putting the old one into the root. The constructor resets the statics, and
 * buildSubstitutedStep must call the search before it reads substitutedTerm, since only the search
 * sets it.
 */
package app.calc.rules;

import java.util.ArrayList;
import java.util.List;

import app.base.StatementText;
import app.solver.Evaluator;
import algebra.expr.Expression;
import algebra.expr.Infinity;
import algebra.expr.IntegerValue;
import algebra.expr.Limit;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Root;
import algebra.expr.Sum;
import algebra.expr.Variable;
import math.trig.TrigFunction;
import app.steps.ExpressionStep;
import algebra.steps.Substitute;
import algebra.solver.ExpressionUtils;

public class SubstitutionStep extends ExpressionStep {
    private Expression rewrittenTerm;
    private Expression originalExpr;
    private Evaluator evaluator;

    /**
     * State shared by findRadicalSubstitution, isBlocked and buildSubstitutedStep. rootLcm starts
     * as the first index found, while rootIndexA and rootIndexB hold later distinct indices. The
     * values persist between instances until a constructor resets them.
     */
    private static int rootLcm = 0;
    private static int rootIndexA = 0;
    private static int rootIndexB = 0;
    /**
     * The radicand under a root with the combined index, set by findRadicalSubstitution; its value
     * at the old limit point becomes the new limit point.
     */
    static Expression substitutedTerm;
    private static Expression radicand = null;
    private static int combinedExponent;
    private static Expression resultExpr;
    private Limit sourceStep;
    private Expression substitution;

    /**
     * Resets the shared statics, so indices and the radicand from an earlier expression do not
     * carry into this search.
     */
    public SubstitutionStep(Limit input, Evaluator solver) {
        super(new Expression[1]);
        args[0] = input;
        originalExpr = input.getExpression();
        sourceStep = input;
        rootIndexB = rootIndexA = rootLcm = 0;
        radicand = null;
        evaluator = solver;
        substitutedTerm = null;
        combinedExponent = 0;
        substitution = null;
    }

    // Looks for a root of a term in the variable and returns the expression that
    // replaces the variable when the root is substituted by a power of u (or v)
    public static Expression findRadicalSubstitution(Expression expr, Evaluator solver) {
        int i;
        for (i = 0; i != expr.childCount(); i++) {
            // Once rootIndexB is set, later roots are not recorded. Each recorded root overwrites
            // radicand, so the last one recorded is the one used.
            if (rootIndexB == 0 && expr.getChild(i).getKind() == Expression.Kind.ROOT &&
                    ((Root) expr.getChild(i)).getIndex().getKind() == Expression.Kind.INTEGER &&
                    expr.getChild(i).containsKind(Expression.Kind.VARIABLE)) {
                if (rootLcm != 0 && rootLcm != ((Root) expr.getChild(i)).getIndex().intValue() &&
                        rootIndexA != 0 && rootIndexA != ((Root) expr.getChild(i)).getIndex().intValue()) {
                    rootIndexB  = ((Root) expr.getChild(i)).getIndex().intValue();
                    rootLcm = (rootLcm * rootIndexB) / ExpressionUtils.gcd(rootLcm, rootIndexB);
                }
                else if (rootLcm != 0 && rootLcm != ((Root) expr.getChild(i)).getIndex().intValue()) {
                    // Example with a square root and then a cube root: rootLcm is first 2; next
                    // rootIndexA = 3 and rootLcm = 2·gcd(2,3) = 2; combinedExponent later becomes
                    // 2·3/1 = 6.
                    rootIndexA  = ((Root) expr.getChild(i)).getIndex().intValue();
                    rootLcm *=  ExpressionUtils.gcd(rootLcm, rootIndexA);
                }
                else {
                    rootLcm = ((Root) expr.getChild(i)).getIndex().intValue();
                }
                radicand = ((Root) expr.getChild(i)).getRadicand();
            }
            else {
                // Children that are not recorded roots are searched recursively. The returned
                // value is discarded and only the statics matter; recorded roots are not descended
                // into.
                findRadicalSubstitution(expr.getChild(i), solver);
            }
        }
        // Gives up when no root was recorded, when the radicand is blocked or a trig function, or
        // when the solver does not report it as unsolved.
        if (radicand == null || isBlocked(radicand) || radicand instanceof TrigFunction ||
                !solver.isUnsolved(radicand.deepCopy())) {
            return null;
        }

        Variable var = (Variable) radicand.findSubterm(Expression.Kind.VARIABLE);

        if (var == null) {
            return null;
        }

        List<Expression> coeffs = new ArrayList<Expression>();

        // For a radicand that is not a power, the variable-free children are collected as copies,
        // such as the 1 in x+1.
        if (radicand.getKind() != Expression.Kind.RAISEDEXPRESSION)
            for (int m = 0; m != radicand.childCount(); m++)
          if (!radicand.getChild(m).containsKind(Expression.Kind.VARIABLE))
              coeffs.add(radicand.getChild(m).deepCopy());
      // A product radicand must have exactly one constant factor, and the result is that factor
      // times the power of u.
      if (radicand.getKind() == Expression.Kind.PRODUCT) {
          if (coeffs.size() != 1) {
              return null;
          }
      }

      substitutedTerm = radicand.deepCopy();
      combinedExponent = rootLcm;
      if (rootIndexA != 0) {
          combinedExponent =  (rootLcm * rootIndexA) / ExpressionUtils.gcd(rootLcm, rootIndexA);
      }
      substitutedTerm = new Root(substitutedTerm, combinedExponent);
      if (substitutedTerm.isNumber()) {
          substitutedTerm = new IntegerValue(substitutedTerm.intValue());
      }
      Expression substitution = new Power(new Variable("u"), combinedExponent);
      if (var.getSymbol().equals("u")) {
          substitution = new Power(new Variable("v"), combinedExponent);
      }
      if (radicand.getKind() == Expression.Kind.PRODUCT)
          return new Product(coeffs.get(0), substitution);

      // For a sum, x + 1 under a square root gives coeffs [1, -u^2], which sum to 1 - u^2 and are
      // negated to u^2 - 1.
      substitution.negate();
      coeffs.add(substitution);

      if (coeffs.size() == 1) {
            resultExpr = coeffs.get(0);
        } else {
            resultExpr = new Sum(coeffs.toArray(new Expression[coeffs.size()]));
        }

        // A negative variable skips the negation: 1 - x gives 1 - u^2.
        if (!var.isNegative()) {
            resultExpr.negate();
        }

        return resultExpr;
    }


    /**
     * A radicand without powers is never blocked. Any power together with a sum, or a power that
     * is not the radicand itself, blocks it. A bare power is blocked only when its base is a
     * variable and its numeric exponent equals a recorded index, as with x^2 under a square root.
     */
    public static boolean isBlocked(Expression expr) {
      boolean isBlocked;
      if (!expr.containsKind(Expression.Kind.RAISEDEXPRESSION)) {
            isBlocked = false;
        }
        else if (expr.containsKind(Expression.Kind.SUM)) {
            isBlocked = true;
        }
        else if (expr.getKind() == Expression.Kind.RAISEDEXPRESSION) {
            // A power of the variable is blocked when its exponent is one of the root indices
            float exponent = ((Power) expr).getExponent().floatValue();
            isBlocked =  ((Power) expr).getBase().getKind() == Expression.Kind.VARIABLE &&
                    ((Power) expr).getExponent().isNumber() && (exponent == rootLcm ||
                    exponent == rootIndexA || exponent == rootIndexB);
        }
        else {
            isBlocked = true;
        }
        return isBlocked;
    }

    @Override
    protected Expression computeResult() {
        return buildSubstitutedStep();
    }


    @Override
    public StatementText describe() {
      StatementText str = new StatementText();
      str.appendTranslated("InternalSubstituionsOp", false, true);
      str.appendExpression(substitution);
      return str;
    }

    /**
     * Returns the limit in the new variable, or null when no substitution is found or any step
     * throws.
     */
    protected Limit buildSubstitutedStep() {
        substitution = findRadicalSubstitution(originalExpr, evaluator);
        if (substitution == null) {
            return null;
        }
        // Clears radicand so a later search starts without it.
        radicand = null;
        rewrittenTerm = substitutedTerm.deepCopy();

        try {
            Variable variable = findVariable(rewrittenTerm);
            Expression limitValue = sourceStep.getLimitValue().deepCopy();
            // The new limit point is the combined root evaluated at the old limit value; a
            // non-numeric result gives NaN here.
            Expression rootInfinity = new Substitute(rewrittenTerm, variable, limitValue).getResult();
            float value;

            if (rootInfinity.isNumber()) {
                value = rootInfinity.floatValue();
            } else {
                value = Float.NaN;
            }

            Expression expr = new Substitute(originalExpr, variable, substitution).getResult();
            Expression result;
            if (Float.isInfinite(value)) {
                // For an infinite value, the new variable is taken positive and the sign of the
                // value picks +∞ or −∞.
                Variable newVar = (Variable) substitution.findSubterm(Expression.Kind.VARIABLE).deepCopy().setNegative(false);
                Expression newValue = new Infinity().applyNegative(value < 0);
                return new Limit(newVar, newValue, expr.deepCopy());
            }
            else if (!Float.isNaN(value)) {
                // A finite numeric value is truncated to an integer by the cast and given the
                // root's sign; a non-numeric value is used as it stands.
                result = new IntegerValue((int) value);
                result.setSign(rootInfinity.getSign());
            }
            else result = rootInfinity;
            Variable newVar = (Variable) substitution.findSubterm(Expression.Kind.VARIABLE).deepCopy().setNegative(false);
            return new Limit(newVar, result.deepCopy(), expr.deepCopy());
        } catch (Exception ignored) {
            return null;
        }
    }

}
