/*
 * Rewrites an integral containing an absolute value either as one integral without it or as a sum
 * of integrals split at the zeros of the absolute value's argument. For an indefinite integral,
 * integrateAbsolute removes every absolute value. For a definite one, it finds zeros with
 * MathExpressions.zeros, falls back to trigSolutions when the bounds are numeric, and picks the
 * sign from the midpoint of the bounds. It returns null when no case applies. apply and tryApply
 * accept only INTEGRAL input, computeResult reapplies the original integral's sign, and describe
 * shows either the stored message or a generic splitting rule.
 */
package integration.rules;

import algebra.solver.MathExpressions;
import app.base.StatementText;
import app.base.Translations;
import app.solver.Evaluator;
import app.solver.SolveContext;
import algebra.expr.AbsoluteValue;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.IntegerValue;
import algebra.expr.Integral;
import algebra.expr.Quotient;
import algebra.expr.Sum;
import algebra.expr.Variable;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

public class AbsoluteValueIntegral extends ExpressionStep implements StepFactory {
   /**
    * An empty message marks a split result, and describe then shows the generic splitting formula
    * instead of a sign rule.
    */
   private String message = "";
   /**
    * Holds the whole rewritten expression, either a single Integral or a Sum of Integrals, not
    * just an integrand.
    */
   private final Expression integrand;

   public AbsoluteValueIntegral(Integral argument, Expression integrand, String message) {
      super(argument);
      this.integrand = integrand;
      this.message = message;
   }

   public static AbsoluteValueIntegral integrateAbsolute(Integral argument, Evaluator solver) {
      // Works on a deep copy so that replacing subterms never alters the argument's own tree.
      Expression expr1 = argument.getIntegrand().deepCopy();
      if (!argument.isBounded() && argument.getIntegrand().containsKind(Expression.Kind.ABSOLUTEVALUE)) {
         // indefinite integral: drop every absolute value, keeping its sign
         while(true) {
            // The loop ends only when findSubterm finds no absolute value left in the copy.
            Expression value = expr1.findSubterm(Expression.Kind.ABSOLUTEVALUE);
            if (value == null) {
               String message = Translations.translateWithSpacing("because_indefinite_integral_drop_abs", false, false);
               // The new integral keeps the variable of the original integral.
               return new AbsoluteValueIntegral(argument, new Integral(argument.getVariable(), expr1), message);
            }

            // The inner expression takes over the absolute value's negative flag, so a term -|f|
            // becomes -f.
            expr1 = expr1.replaceSubterm(Expression.Kind.ABSOLUTEVALUE, value.getChild(0).deepCopy().setNegative(value.isNegative()));
         }
      }

      if (argument.isBounded() && argument.getIntegrand().containsKind(Expression.Kind.ABSOLUTEVALUE)) {
         // Only the first absolute value found is analysed; its argument supplies the zeros and
         // the sign test.
         AbsoluteValue value = (AbsoluteValue)expr1.findSubterm(Expression.Kind.ABSOLUTEVALUE).deepCopy();
         Expression lowerBound = argument.getLowerBound();
         Expression upperBound = argument.getUpperBound();
         Expression[] zeros = MathExpressions.zeros(value.getChild(0));
         // trigSolutions needs numeric limits, so this fallback runs only when both bounds can be
         // evaluated.
         if (zeros == null && lowerBound.isEvaluable() && upperBound.isEvaluable()) {
            float x1 = lowerBound.floatValue();
            float x2 = upperBound.floatValue();
            zeros = MathExpressions.trigSolutions(value.getChild(0), x1, x2);
         }

         // Non-numeric bounds or no zeros at all skip to the final return null.
         if (lowerBound.isEvaluable() && upperBound.isEvaluable() && zeros != null) {
            float x1 = lowerBound.floatValue();
            float x2 = upperBound.floatValue();
            // sign of the inner expression at the midpoint of the bounds
            boolean positive = MathExpressions.isPositiveAt(value.getChild(0), new Quotient(new Sum(upperBound, lowerBound), new IntegerValue(2)));
            // Example: an unnegated |f| with f negative at the midpoint gives false ^ true = true,
            // so |f| becomes -f. A negated -|f| with f negative gives true ^ true = false, so it
            // becomes f, since -|f| = -(-f).
            boolean reverseAbs = value.isNegative() ^ !positive;
            // The message is plain formula text around the translated word for "if".
            String message = reverseAbs ? "|a| = -a" + Translations.translateWithSpacing("if", false, false) + "a < 0" : "|a| = a" + Translations.translateWithSpacing("if", false, false) + "a > 0";
            Expression result;
            if (zeros.length == 1) {
               double d = zeros[0].floatValue();
               if (d <= x2 || d >= x1) {
                  // The whole integrand copy keeps its other factors; only the absolute value is
                  // swapped for the signed inner expression.
                  result = (new Integral(argument.getVariable(), expr1.deepCopy().replaceSubterm(Expression.Kind.ABSOLUTEVALUE, value.getChild(0).setNegative(reverseAbs)), lowerBound, upperBound)).setNegative(argument.isNegative());
               } else if (d < x1) {
                  // split the integral at the zero
                  message = "";
                  // Both pieces keep the absolute value; the original integral's sign is applied
                  // to the whole sum in computeResult().
                  result = new Sum(new Integral(argument.getVariable(), expr1.deepCopy(), lowerBound, zeros[0]), new Integral(argument.getVariable(), expr1.deepCopy(), zeros[0], upperBound));
               } else {
                  // A null result makes the method fall through to return null.
                  result = null;
               }
            } else if (zeros.length == 2) {
               double d1 = zeros[0].floatValue();
               double d2 = zeros[1].floatValue();
               if (d2 >= x1 || d1 <= x2 || d2 <= x2 && d1 >= x1) {
                  // Recomputes the midpoint sign for the two-zero case, with the Sum operands in
                  // the opposite order.
                  positive = MathExpressions.isPositiveAt(value.getChild(0), new Quotient(new Sum(lowerBound, upperBound), new IntegerValue(2)));
                  reverseAbs = value.isNegative() ^ !positive;
                  message = reverseAbs ? "|a| = -a" + Translations.translateWithSpacing("if", false, false) + "a < 0" : "|a| = a" + Translations.translateWithSpacing("if", false, false) + "a > 0";
                  result = (new Integral(argument.getVariable(), expr1.deepCopy().replaceSubterm(Expression.Kind.ABSOLUTEVALUE, value.getChild(0).setNegative(reverseAbs)), lowerBound, upperBound)).setNegative(argument.isNegative());
               } else if (d2 < x2 && d1 < x1) {
                  // Split points in the order lower, first zero, upper.
                  Expression[] bounds = new Expression[]{lowerBound, zeros[0], upperBound};
                  result = new Sum(new Integral(argument.getVariable(), expr1.deepCopy(), bounds[0], bounds[1]), new Integral(argument.getVariable(), expr1.deepCopy(), bounds[1], bounds[2]));
               } else if (d2 > x2 && d1 < x1) {
                  Expression[] bounds = new Expression[]{lowerBound, zeros[0], zeros[1], upperBound};
                  // With both zeros used as cut points, the interval is split into three pieces in
                  // the order lower, first zero, second zero, upper.
                  result = new Sum(new Integral(argument.getVariable(), expr1.deepCopy(), bounds[0], bounds[1]), new Integral(argument.getVariable(), expr1.deepCopy(), bounds[1], bounds[2]), new Integral(argument.getVariable(), expr1.deepCopy(), bounds[2], bounds[3]));
               } else {
                  result = null;
               }
            } else {
               result = null;
            }

            if (result != null) {
               return new AbsoluteValueIntegral(argument, result, message);
            }
         }
      }

      // Reached for integrals without an absolute value, for unknown zeros, for non-numeric bounds
      // and for zero counts other than one or two.
      return null;
   }

   @Override
   protected Expression computeResult() {
      // The original integral's negative flag is applied to the stored expression, so a negated
      // input stays negated after the rewrite.
      return this.integrand.deepCopy().setNegative(this.args[0].isNegative());
   }

   public AbsoluteValueIntegral apply(SolveContext argument) {
      Expression input = argument.getExpression();
      // Any input that is not an integral yields null, so the engine can try other rules.
      return input.getKind() != Expression.Kind.INTEGRAL ? null : integrateAbsolute((Integral)input, argument.getSolver());
   }

   @Override
   public BaseStep tryApply(SolveContext argument) {
      return this.apply(argument);
   }

   @Override
   public StatementText describe() {
      StatementText desc = new StatementText();
      // An empty message means the integral was split, so the generic rule is shown using the
      // placeholder names t, f, a, b and c.
      if (this.message.equals("")) {
         desc.appendTranslated("Break", true, true);
         desc.appendExpression(new Integral(new Variable("t"), new Variable("|f(t)|")));
         desc.appendTranslated("at zeros of f", true, true);
         desc.appendExpression(new Equation(new Integral(new Variable("t"), new Variable("f(t)"), new Variable("c"), new Variable("a")), new Sum(new Integral(new Variable("t"), new Variable("f(t)"), new Variable("b"), new Variable("a")), new Integral(new Variable("t"), new Variable("f(t)"), new Variable("c"), new Variable("b"))), Equation.ComparisonOperator.EQ));
      } else {
         desc.appendText(this.message);
      }

      return desc;
   }
}
