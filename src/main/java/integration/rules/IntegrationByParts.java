/*
 * Applies integration by parts, writing the integral of u·dv as u·v minus the integral of v·du.
 * integrateByParts picks u and dv from the integrand's shape, and splitFactors does this for
 * products. du comes from SubstitutionRule.findSubstitution, and v from asking the Evaluator to
 * integrate dv. Many shape checks reject unpromising splits. A step is returned only when the
 * solver can also solve the second integral. The shared static flag disabled turns the rule off.
 * computeResult returns the combined Sum with the original sign, and describe shows the formula
 * with the chosen u, du, v and dv.
 */
package integration.rules;

import java.util.ArrayList;

import algebra.solver.MathExpressions;
import app.base.Logger;
import app.base.StatementText;
import app.solver.Evaluator;
import app.solver.SolveContext;
import algebra.expr.CompositeExpression;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.IntegerValue;
import algebra.expr.Integral;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Sum;
import algebra.expr.Variable;
import math.trig.TrigFunction;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

public class IntegrationByParts extends ExpressionStep implements StepFactory {
   /**
    * Public and static, so setting it affects every caller; while true, integrateByParts returns
    * null for every input.
    */
   public static boolean disabled = false;
   /**
    * Stores u·v, which is a bounded Integral wrapper for definite integrals, plus the negated
    * integral of v·du.
    */
   private final Sum combined;
   private final Expression du;
   private final Expression u;
   private final Expression dv;
   private final Expression v;

   public IntegrationByParts(Integral originalArgument, Sum combined2, Expression u2, Expression du2, Expression v2, Expression dv2) {
      super(originalArgument);
      this.combined = combined2;
      this.du = du2;
      this.u = u2;
      this.dv = dv2;
      this.v = v2;
   }

   public static IntegrationByParts integrateByParts(Integral argument, Evaluator solver) {
      // Integrands that SubstitutionIntegral classifies as trigonometric are left to other rules.
      if (!disabled && !SubstitutionIntegral.isTrigonometric(argument.getIntegrand())) {
         Expression expr2 = argument.getIntegrand().deepCopy().unwrap();
         Variable var = argument.getVariable();
         Expression u = null;
         Expression dv = null;
         if (expr2.getKind() == Expression.Kind.PRODUCT) {
            // splitFactors returns {u, dv} or null; with null, u and dv stay null and the later
            // guard rejects the split.
            Expression[] factors = splitFactors((Product)expr2);
            if (factors != null) {
               u = factors[0];
               dv = factors[1];
            }
         } else if (expr2.getKind() == Expression.Kind.QUOTIENT && expr2.getChild(0).containsKind(Expression.Kind.VARIABLE)) {
            // For a product numerator, u is one factor and dv is the remaining factor over the
            // denominator; if splitting fails, u stays null and the guard rejects.
            if (expr2.getChild(0).getKind() == Expression.Kind.PRODUCT) {
               Expression[] factors = splitFactors((Product)expr2.getChild(0));
               Expression dvLocal;
               if (factors != null) {
                  u = factors[0];
                  dvLocal = factors[1];
               } else {
                  dvLocal = null;
               }

               dv = new Quotient(dvLocal, expr2.getChild(1));
            } else if (!expr2.getChild(0).containsKind(Expression.Kind.ROOT)) {
               // Example: x/(x+1) gives u = x and dv = 1/(x+1).
               u = expr2.getChild(0);
               dv = new Quotient(new IntegerValue(1), expr2.getChild(1));
            }
         } else if (expr2.getKind() == Expression.Kind.RAISEDEXPRESSION && (((Power)expr2).getBase().getKind() == Expression.Kind.SINUS || ((Power)expr2).getBase().getKind() == Expression.Kind.COSINUS) && ((Power)expr2).getExponent().getKind() == Expression.Kind.INTEGER && ((Power)expr2).getExponent().intValue() % 2 == 1) {
            // odd power of sin/cos: split off one factor
            int exp = ((Power)expr2).getExponent().intValue();
            Expression base = ((Power)expr2).getBase();
            // Example: sin(x)^5 gives u = sin(x)^4 and dv = sin(x).
            u = new Power(base.deepCopy(), exp - 1);
            dv = base.deepCopy();
         } else if ((expr2.getKind() == Expression.Kind.LOGARITHM || expr2.getKind() == Expression.Kind.RAISEDEXPRESSION && ((Power)expr2).getBase().unwrap().getKind() == Expression.Kind.LOGARITHM || expr2 instanceof TrigFunction && expr2.getKind().toString().startsWith("ARC")) && !expr2.containsKind(Expression.Kind.ROOT)) {
            // Logarithms, powers of logarithms and arc functions have no easy antiderivative, so
            // the whole integrand becomes u and dv is 1; for example, ln(x) gives u = ln(x) and dv
            // = 1.
            dv = new IntegerValue(1);
            u = expr2;
         }

         // The guard requires all of these: no secant or cosecant in u; a root in dv only if dv
         // itself is a root; a trig dv only if u has no function or u is a trig power or a
         // logarithm; no power in u with the variable in its exponent, or in both base and
         // exponent; and if dv holds a power of e, no sine or cosine in u.
         if (u != null && dv != null && (!u.containsKind(Expression.Kind.SECANT) && !u.containsKind(Expression.Kind.COSECANT) && (dv.getKind() == Expression.Kind.ROOT || !dv.containsKind(Expression.Kind.ROOT)) && (!(dv instanceof TrigFunction) || !u.containsFunction() || u.getKind() == Expression.Kind.RAISEDEXPRESSION && ((Power)u).getBase() instanceof TrigFunction || u.getKind() == Expression.Kind.LOGARITHM) && (!u.containsKind(Expression.Kind.RAISEDEXPRESSION) || !((Power)u.findSubterm(Expression.Kind.RAISEDEXPRESSION)).getExponent().containsKind(Expression.Kind.VARIABLE)) && (!u.containsKind(Expression.Kind.RAISEDEXPRESSION) || !u.findSubterm(Expression.Kind.RAISEDEXPRESSION).getChild(0).containsKind(Expression.Kind.VARIABLE) || !u.findSubterm(Expression.Kind.RAISEDEXPRESSION).getChild(1).containsKind(Expression.Kind.VARIABLE)) && (!dv.containsKind(Expression.Kind.RAISEDEXPRESSION) || ((Power)dv.findSubterm(Expression.Kind.RAISEDEXPRESSION)).getBase().getKind() != Expression.Kind.E || !u.containsKind(Expression.Kind.SINUS) && !u.containsKind(Expression.Kind.COSINUS)))) {
            // du is derived from u with respect to the first variable found in u; null aborts the
            // rule.
            Expression du = SubstitutionRule.findSubstitution(u, (Variable)u.findSubterm(Expression.Kind.VARIABLE));
            if (du != null) {
               // If the solver leaves an Integral for dv, v is unknown and the rule gives up.
               Object[] solution = solver.simplifyTrace(new Integral(var, dv), 0);
               if (solution != null && ((Expression)solution[0]).getKind() != Expression.Kind.INTEGRAL) {
                  Expression v = (Expression)solution[0];
                  // Rejects v that contains arc functions, v with a logarithm of the variable, and
                  // the case where u is a power of sin or cos and v is the same function, since
                  // these lead back to harder integrals.
                  if (!v.containsArcFunction() && (u.getKind() != Expression.Kind.RAISEDEXPRESSION || ((Power)u).getBase().getKind() != Expression.Kind.SINUS && ((Power)u).getBase().getKind() != Expression.Kind.COSINUS || v.getKind() != Expression.Kind.SINUS && v.getKind() != Expression.Kind.COSINUS || ((Power)u).getBase().getKind() != v.getKind()) && (v.findSubterm(Expression.Kind.LOGARITHM) == null || !v.findSubterm(Expression.Kind.LOGARITHM).containsKind(Expression.Kind.VARIABLE))) {
                     CompositeExpression uv = new Product(v, u);
                     if (argument.isBounded()) {
                        // For definite integrals, u·v is wrapped in an Integral that carries
                        // copies of the original bounds.
                        uv = new Integral(var, uv, argument.getLowerBound().deepCopy(), argument.getUpperBound().deepCopy(), true);
                     }

                     Expression vdu = new Product(v, du);
                     Expression secondIntegrand = vdu;
                     // When du is exactly 1, the second integrand is just v instead of the product
                     // v·1.
                     if (du.getKind() == Expression.Kind.INTEGER && du.intValue() == 1) {
                        secondIntegrand = v.deepCopy();
                     }

                     // u*v - integral of v*du
                     Integral secFactor = (Integral)(new Integral(var, secondIntegrand, argument.getLowerBound(), argument.getUpperBound())).setNegative(true);
                     Sum combined = new Sum(uv, secFactor);
                     if (Logger.traceEnabled) {
                        System.out.printf("%-40s %-20s %-20s %-20s %-20s %n", "[" + IntegrationByParts.class.getSimpleName() + "]: secFactor= " + secFactor, "u= " + u, "du= " + du, "dv= " + dv, "v= " + v);
                     }

                     // The rule commits only if the second integral is solvable; otherwise it
                     // returns null and the integral stays for other rules.
                     if (secFactor.solve(solver) != null) {
                        return new IntegrationByParts(argument, combined, u, du, v, dv);
                     }
                  }
               }
            }
         }
      }

      return null;
   }

   /**
    * Chooses {u, dv} from a product by priority. A logarithm of the variable or a squared
    * logarithm comes first, then an arc function, then a bare variable or the variable squared;
    * each becomes u with the rest as dv. Failing these, a power with a variable exponent or a trig
    * function of the variable becomes dv with the rest as u. It returns null when nothing fits.
    */
   public static Expression[] splitFactors(Product argument) {
      Expression[] factors = null;
      ArrayList<Expression> list1 = new ArrayList<>();
      ArrayList<Expression> list2 = new ArrayList<>();
      Expression expr1 = null;

      int i;
      for(i = 0; i < argument.childCount(); ++i) {
         // Example: x·ln(x) takes ln(x) as u and collects x, giving {ln(x), x}.
         if (expr1 == null && (argument.getChild(i).unwrap().getKind() == Expression.Kind.LOGARITHM || argument.getChild(i).unwrap().getKind() == Expression.Kind.RAISEDEXPRESSION && ((Power)argument.getChild(i).unwrap()).getExponent().getKind() == Expression.Kind.INTEGER && ((Power)argument.getChild(i).unwrap()).getBase().getKind() == Expression.Kind.LOGARITHM && ((Power)argument.getChild(i).unwrap()).getExponent().intValue() == 2) && argument.getChild(i).unwrap().containsKind(Expression.Kind.VARIABLE)) {
            expr1 = argument.getChild(i).unwrap();
         } else {
            list2.add(argument.getChild(i).unwrap());
         }
      }

      if (expr1 == null) {
         list2.clear();

         for(i = 0; i < argument.childCount(); ++i) {
            // The last arc-function factor seen becomes u; all other factors go to list2.
            if (false || !argument.getChild(i).unwrap().getKind().toString().startsWith("ARC")) {
               list2.add(argument.getChild(i).unwrap());
            } else {
               expr1 = argument.getChild(i).unwrap();
            }
         }
      }

      Expression expr2;
      if (false || expr1 == null) {
         list2.clear();

         for(i = 0; i < argument.childCount(); ++i) {
            // Example: x·e^x takes x as u and leaves e^x in list2, giving {x, e^x}; a non-variable
            // factor that contains a sum cancels this pass.
            if (false || argument.getChild(i).unwrap().getKind() != Expression.Kind.VARIABLE && !argument.getChild(i).unwrap().toString().equals(argument.findSubterm(Expression.Kind.VARIABLE) + "^2")) {
               if (argument.getChild(i).containsKind(Expression.Kind.SUM)) {
                  expr1 = null;
                  break;
               }

               list2.add(argument.getChild(i).unwrap());
            } else {
               expr1 = argument.getChild(i).unwrap();
            }
         }
      }

      expr2 = null;
      if (false || expr1 == null) {
         list2.clear();

         for(i = 0; i < argument.childCount(); ++i) {
            // Here the roles swap: the first power with a non-variable base and a variable
            // exponent becomes dv, and the remaining factors go to list1 to form u.
            if (expr2 == null && argument.getChild(i).unwrap().getKind() == Expression.Kind.RAISEDEXPRESSION && ((Power)argument.getChild(i).unwrap()).getBase().getKind() != Expression.Kind.VARIABLE && ((Power)argument.getChild(i).unwrap()).getExponent().containsKind(Expression.Kind.VARIABLE)) {
               expr2 = argument.getChild(i).unwrap();
            } else {
               list1.add(argument.getChild(i).unwrap());
            }
         }
      }

      if (expr2 == null && expr1 == null) {
         list1.clear();

         for(i = 0; i < argument.childCount(); ++i) {
            // The last resort takes the first trig function whose argument contains the variable
            // as dv.
            if (expr2 == null && argument.getChild(i).unwrap() instanceof TrigFunction && ((TrigFunction)argument.getChild(i).unwrap()).getChild(0).containsKind(Expression.Kind.VARIABLE)) {
               expr2 = argument.getChild(i).unwrap();
            } else {
               list1.add(argument.getChild(i).unwrap());
            }
         }
      }

      if (expr2 != null) {
         // The counterpart side is rebuilt as a single expression from the collected factors.
         expr1 = MathExpressions.product(list1);
      } else if (expr1 != null) {
         expr2 = MathExpressions.product(list2);
      }

      // Rejects the split when dv is a power with a variable-free base that already occurs inside
      // u.
      if (expr1 != null && expr2 != null && (expr2.getKind() != Expression.Kind.RAISEDEXPRESSION || ((Power)expr2).getBase().containsKind(Expression.Kind.VARIABLE) || !expr1.containsMatchingSubterm(expr2.getKind(), expr2))) {
         factors = new Expression[]{expr1, expr2};
      }

      return factors;
   }

   @Override
   protected Expression computeResult() {
      // Applies the original integral's sign to the whole u·v minus integral of v·du expression.
      return this.combined.deepCopy().setNegative(this.args[0].isNegative());
   }

   public IntegrationByParts apply(SolveContext argument) {
      Expression input = argument.getExpression();
      return input.getKind() != Expression.Kind.INTEGRAL ? null : integrateByParts((Integral)input, argument.getSolver());
   }

   @Override
   public BaseStep tryApply(SolveContext argument) {
      return this.apply(argument);
   }

   @Override
   public StatementText describe() {
      StatementText desc = new StatementText();
      desc.appendTranslated("Integration by parts:", false, true);
      // Placeholder variables render the generic rule; the second argument of each Integral is
      // shown as its differential.
      desc.appendExpression(new Equation(new Integral(new Variable("v"), new Variable("u")), new Sum(new Variable("u*v"), (new Integral(new Variable("u"), new Variable("v"))).setNegative(true)), Equation.ComparisonOperator.EQ));
      desc.appendTranslated("where: u =", true, true);
      desc.appendExpression(this.u);
      desc.appendText(" → du = ");
      desc.appendExpression(this.du);
      desc.appendTranslated("and", true, true);
      desc.appendText("v = ");
      desc.appendExpression(this.v);
      desc.appendText(" → dv = ");
      desc.appendExpression(this.dv);
      return desc;
   }
}
