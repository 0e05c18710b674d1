/*
 * Builds limit-rewriting steps for limits that contain a power, aimed at the (1 + n/d)^exp form
 * that the identity equation below turns into a power of e. buildStep, reached through tryApply,
 * inspects the power and rewrites its base with simplifyRatioPower when the base is a sum or
 * combineQuotients when it is a quotient, or it handles products factor by factor. It collects the
 * sub-steps in a list that becomes the children of a QuotientStep. Several branches call buildStep
 * again on the rewritten limit and keep the rewrite only if that call also yields a step. The
 * static stepTitle and rewriteTarget carry the title and rule from the helpers to the constructor,
 * so each run resets them and recursive calls save and restore them around the inner run.
 */
package app.calc.rules;

import java.util.ArrayList;
import java.util.List;

import app.base.StatementText;
import app.base.Translations;
import app.solver.Evaluator;
import app.solver.SolveContext;
import algebra.expr.Constant;
import algebra.expr.EulerNumber;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.Infinity;
import algebra.expr.IntegerValue;
import algebra.expr.Limit;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Sum;
import algebra.expr.Variable;
import app.steps.BaseStep;
import app.steps.CarryDownStep;
import app.steps.ChainedCompositeStep;
import app.steps.MultiplyBothSides;
import app.steps.SimplifyStep;
import app.steps.StepException;
import app.steps.StepFactory;
import algebra.solver.ExpressionMatcher;

public class QuotientStep extends ChainedCompositeStep implements StepFactory {

  /**
   * Rule equation set by the helpers while a step is built and copied into ruleExpr by the
   * constructor, so it must hold the intended value when new QuotientStep runs. Being static, it
   * is shared by every build, including nested buildStep calls.
   */
  private static Expression rewriteTarget;
  /**
   * Title counterpart of rewriteTarget, copied into description by the constructor and reset to
   * empty at the start of each buildStep.
   */
  private static String stepTitle = "";
  private final Expression ruleExpr;
  private String description = "";

  /**
   * Takes a snapshot of the current static title and rule, so later builds that overwrite them
   * cannot change what describe reports for this step.
   */
  private QuotientStep(Limit input, List<BaseStep> steps) {
    super(input, steps.toArray(new BaseStep[steps.size()]));
    description = stepTitle;
    ruleExpr = rewriteTarget;
  }

  /**
   * Evaluates expr once with the solver, appends the step to steps and returns the step's result.
   * It returns null when the solver finds no step or only a CarryDownStep. If getResult throws,
   * the step has already been appended and null is returned.
   */
  public static Expression tryRewrite(Expression expr, Evaluator solver, List<BaseStep> steps) {
    Expression result = null;
    BaseStep step = solver.evaluateChecked(expr);
    if (step == null || step instanceof CarryDownStep) {
      return null;
    }
    try {
      steps.add(step);
      result = step.getResult();
    } catch (StepException ignored) {
    }

    return result;
  }

  /**
   * Rewrites a quotient base a/b under exponent as (b/b + (a-b)/b)^exponent, or, when the solver
   * does not report the quotient as unsolved, as its evaluated form raised to exponent. Example:
   * (x+1)/x raised to x becomes (x/x + ((x+1) - x)/x)^x. It returns null when the denominator or
   * exponent is a variable product, when either has no simplified max term, or when exactly one of
   * those max terms is a power.
   */
  private static Expression combineQuotients(Expression limitValue,
      Expression expr,
      Expression exponent,
      Evaluator solver,
      List<BaseStep> steps) {

    Expression result = null;
    // expr must be a Quotient, or these casts throw.
    Expression numerator = ((Quotient) expr).getNumerator();
    Expression denominator = ((Quotient) expr).getDenominator();

    if (denominator.isVariableProduct() || exponent.isVariableProduct()) {
      return null;
    }

    Expression base = denominator.simplifiedMaxTerm();
    Expression exp = exponent.simplifiedMaxTerm();

    if (base != null && exp != null) {
      boolean baseExp = base.getKind() == Expression.Kind.RAISEDEXPRESSION;
      boolean expnt = exp.getKind() == Expression.Kind.RAISEDEXPRESSION;
      // The XOR is true when exactly one max term is a power; that case takes the else branch and
      // gives up, while matching kinds go on.
      if (!((baseExp) ^ (expnt))) {
        if (((base.getKind() == Expression.Kind.RAISEDEXPRESSION) ^ (exp.getKind() == Expression.Kind.RAISEDEXPRESSION))
            && ((((Power) base).getExponent() != ((Power) exponent).getExponent()))) {
          return null;
        }
      }
      else return null;
    }
    else return null;

    // A quotient that is not reported as unsolved goes to tryRewrite, which adds its step to
    // steps; the result keeps the original exponent.
    if (!solver.isUnsolved(expr)) {
      Expression simplification = tryRewrite(expr, solver, steps);
      if (simplification == null) {
        return null;
      }
      result = new Power(simplification, exponent);
      return result;
    }
    else {
      Quotient firstTerm = new Quotient(denominator, denominator);
      // The denominator is negated on a deep copy, so the denominator node reused in both
      // quotients keeps its sign.
      Quotient secondTerm = new Quotient(new Sum(numerator, denominator.deepCopy().negate()), denominator);
      Sum factored = new Sum(firstTerm, secondTerm);
      result = new Power(factored, exponent);
    }

    return result;
  }


  /**
   * Returns null unless the limit contains a power. It then tries, in order, the nested-power and
   * exponent-evaluation cases, then the sum and quotient base cases, and finally the product
   * cases.
   */
  public static BaseStep buildStep(Limit input, Evaluator solver) {

    BaseStep result = null;
    if (!input.containsKind(Expression.Kind.RAISEDEXPRESSION)) {
      return result;
    }
    // Clear the shared title and rule left by any earlier build before the helpers set them for
    // this one.
    stepTitle = "";
    rewriteTarget = null;
    List<BaseStep> steps = new ArrayList<BaseStep>();
    Expression base = null;
    Expression exponent = null;
    Power raisedExp = null;
    Expression unsolved;
    boolean change = false;

    if (input.getExpression().getKind() == Expression.Kind.RAISEDEXPRESSION) {

      raisedExp = ((Power) input.getExpression());
      base = raisedExp.getBase();
      if (base.getKind() == Expression.Kind.PARENTHESES) {
        base = base.getChild(0);
      }

      // For (b^e1)^e2, the outer exponent e2 is kept in exponent, raisedExp moves to the inner
      // power, and change records that the result must be raised to e2 again.
      if (base.getKind() == Expression.Kind.RAISEDEXPRESSION) {
        exponent = raisedExp.getExponent();
        raisedExp = (Power) base;
        base = raisedExp.getBase();
        change = true;
        if (base.getKind() == Expression.Kind.PARENTHESES) {
          base = base.getChild(0);

        }
      }

      // In lenient mode, an exponent that is a product containing a sum, such as x(x+1), ends the
      // search with null.
      if (solver.isLenient()
          && raisedExp.getExponent().getKind() == Expression.Kind.PRODUCT
          && raisedExp.getExponent().containsKind(Expression.Kind.SUM)) {
        return result;
      }

      // An exponent that is not reported as unsolved is evaluated first. The limit is rebuilt with
      // the evaluated exponent, and buildStep must succeed on that new limit for this rewrite to
      // be kept.
      if (!solver.isUnsolved(raisedExp.getExponent())) {
        try {
          BaseStep exponentStep = solver.evaluateChecked(raisedExp.getExponent());
          Expression newExpression = new Power(raisedExp.getBase(), exponentStep.getResult());

          // A result with e but no variable needs no further limit, so a QuotientStep with no
          // children is returned; steps is still empty here.
          if (newExpression.containsKind(Expression.Kind.E) && !newExpression.containsKind(Expression.Kind.VARIABLE)) {
            return new QuotientStep(input, steps);
          }
          Limit newLimit = new Limit(input.getVariable(), input.getLimitValue(), newExpression);
          // Built before the values are saved, so this step takes the title and rule as they stand
          // at this point, which are the freshly reset values.
          RationalizeOp base1Step = new RationalizeOp(input, newLimit, stepTitle, rewriteTarget);
          steps.add(base1Step);
          Expression saveRewriteTarget = rewriteTarget;
          String saveStepTitle = stepTitle;
          Limit base2Step = newLimit;
          // The inner call resets and may overwrite the shared title and rule, so they are
          // restored afterwards and the QuotientStep built here describes this level. The inner
          // step only decides success and is not added to steps.
          BaseStep retStep = buildStep(base2Step, solver);
          if (retStep == null) {
            return result;
          }
          rewriteTarget = saveRewriteTarget;
          stepTitle = saveStepTitle;
          return new QuotientStep(input, steps);
        } catch (StepException ignored) {
        }
        // Reached when getting the evaluated exponent throws.
        return result;
      }

      // The base rewrites below run only when both the base and the exponent contain a variable.
      if (base.containsKind(Expression.Kind.VARIABLE) && raisedExp.getExponent().containsKind(Expression.Kind.VARIABLE)) {

        if (base.getKind() == Expression.Kind.SUM) {
          // simplifyRatioPower may set stepTitle and rewriteTarget; those values are picked up by
          // the RationalizeOp built below.
          unsolved = simplifyRatioPower(input.getLimitValue(), base, raisedExp.getExponent(), solver, steps);
          if (unsolved == null) {
            return result;
          }
          if (change) {
            unsolved = new Power(unsolved, exponent);
          }
          // A result that is a pure power of e, such as e^3, is left bare; anything else is
          // wrapped back into a limit with the original variable and limit value.
          if (!unsolved.containsKind(Expression.Kind.E) || unsolved.containsKind(Expression.Kind.VARIABLE)) {
            unsolved = new Limit(input.getVariable(), input.getLimitValue(), unsolved);
          }
          // With no collected steps, the single RationalizeOp is returned on its own rather than
          // inside a one-child composite.
          if (steps.size() != 0) {
            steps.add(new RationalizeOp(input, unsolved, stepTitle, rewriteTarget));
            result = new QuotientStep(input, steps);
          } else {
            result = new RationalizeOp(input, unsolved, stepTitle, rewriteTarget);
          }
          return result;

        } else if (base.getKind() == Expression.Kind.QUOTIENT) {
          unsolved = combineQuotients(input.getLimitValue(), base, raisedExp.getExponent(), solver, steps);
          if (unsolved == null) {
            return result;
          }

          // Rule shown for this rewrite, a/b = b/b + (a-b)/b; the letters are display symbols
          // only.
          rewriteTarget = new Equation(new Quotient(new Variable("a"), new Variable("b")),
              new Sum(new Quotient(new Variable("b"), new Variable("b")),
              new Quotient(new Variable("a-b"), new Variable("b"))),
              Equation.ComparisonOperator.EQ);

          if (change) {
            unsolved = new Power(unsolved, exponent);
          }
          if (!unsolved.containsKind(Expression.Kind.E) || unsolved.containsKind(Expression.Kind.VARIABLE)) {
            unsolved = new Limit(input.getVariable(), input.getLimitValue(), unsolved);
          }
          Expression saveRewriteTarget = rewriteTarget;
          String saveStepTitle = stepTitle;
          Limit base3Step = (Limit) unsolved;
          // The rewrite is accepted only if buildStep succeeds on the rewritten limit and, when
          // that step's result is another limit, buildStep also succeeds on that one. A getResult
          // failure skips the second check.
          BaseStep retStep = buildStep(base3Step, solver);
          if (retStep != null) {
            try {
              Expression retResult = retStep.getResult();
              if (retResult instanceof Limit && buildStep((Limit) retResult, solver) == null) {
                return result;
              }
            } catch (StepException ignored) {
            }
            // Restore this level's title and rule after the inner calls reset them.
            rewriteTarget = saveRewriteTarget;
            stepTitle = saveStepTitle;
          }
          else
            return result;
          if (steps.size() != 0) {
            steps.add(new RationalizeOp(input, unsolved, stepTitle, rewriteTarget));
            result = new QuotientStep(input, steps);
          } else {
            result = new RationalizeOp(input, unsolved, stepTitle, rewriteTarget);
          }
          return result;
        }
      }
    }


    Expression expr = input.getExpression();
    // Work on the base of the power when that base is a product
    boolean powerFactor = false;
    // base is null unless the limit's expression is a power. When that power's base is a product,
    // the product is worked on, and powerFactor records that the result must be raised to
    // raisedExp's exponent again.
    if (expr.getKind() != Expression.Kind.PRODUCT && base != null
            && base.getKind() == Expression.Kind.PRODUCT) {
      expr = base;
      powerFactor = true;
    }

    if (expr.getKind() == Expression.Kind.PRODUCT) {
      if (expr.containsKind(Expression.Kind.RAISEDEXPRESSION)) {

        // Each factor gets its own solver step, fed to SimplifyStep. The factor is first wrapped
        // as its own limit by ReturnLimitOp, and that step's result, or the bare factor if
        // getResult throws, is evaluated.
        BaseStep[] factorSteps = new BaseStep[expr.childCount()];
        boolean rational = false;

        for (int i = 0; i < factorSteps.length; i++) {
          Expression factor = expr.getChild(i);
          BaseStep carryDown = new ReturnLimitOp(input.getVariable(), input.getLimitValue(), factor);
          steps.add(carryDown);
          Expression carriedDownExpr = factor;
          try {
            carriedDownExpr = carryDown.getResult();
          } catch (StepException ignored) {
          }
          factorSteps[i] = solver.evaluateChecked(carriedDownExpr);

          // The product counts as handled only if some factor was rewritten by this rule or by
          // RationalizeOp. Otherwise null is returned and the collected steps are dropped.
          if (factorSteps[i] instanceof QuotientStep ||
              factorSteps[i] instanceof RationalizeOp) {
            rational = true;
          }
        }

        if (!rational) {
          return result;
        }

        SimplifyStep simplify = new SimplifyStep(expr, factorSteps);
        steps.add(simplify);
        stepTitle = "Simplify factors of the product";
        if (powerFactor) {
          try {
            // Raise the simplified product back to the exponent. If getResult throws, the
            // composite is still returned without this final step.
            Expression ret = new Power(simplify.getResult(), raisedExp.getExponent());
            steps.add(new RationalizeOp(input, ret, stepTitle, rewriteTarget));
          } catch (StepException ignored) {
          }
          return new QuotientStep(input, steps);
        } else {
          return new QuotientStep(input, steps);
        }

      } else if (expr.containsKind(Expression.Kind.QUOTIENT)) {
        // A product with no power but with a quotient is simplified as a whole. The title is set
        // first, so the RationalizeOp and QuotientStep built below pick it up.
        stepTitle = "Simplify the quotient";
        expr = tryRewrite(expr, solver, steps);
        if (expr == null) {
          return result;
        }
        if (powerFactor) {
          Limit newExpression = new Limit(input.getVariable(), input.getLimitValue(),
              new Power(expr, raisedExp.getExponent()));
          steps.add(new RationalizeOp(input, newExpression, stepTitle, rewriteTarget));
          return new QuotientStep(input, steps);
        } else {
          Limit newExpression = new Limit(input.getVariable(), input.getLimitValue(), expr);
          steps.add(new RationalizeOp(input, newExpression, stepTitle, rewriteTarget));
          return new QuotientStep(input, steps);
        }
      }
    }

    return result;
  }

  /**
   * Rewrites a sum base expr under exponent exp into a new power or product, or returns null. The
   * branches may set stepTitle and rewriteTarget, which the caller passes on to the steps it
   * builds.
   */
  private static Expression simplifyRatioPower(Expression limitValue, Expression expr, Expression exp, Evaluator solver, List<BaseStep> steps) {

    // The 1 + n/d case applies only when the second term, unwrapped, is a quotient whose
    // denominator d has an infinite limit at limitValue.
    if (expr.childCount() == 2 && expr.getChild(0).getKind() == Expression.Kind.INTEGER &&
        expr.getChild(0).intValue() == 1) {
      Expression ret = expr.getChild(1).unwrap();
      if (ret.getKind() == Expression.Kind.QUOTIENT) {
        Expression numerator = ((Quotient) ret).getNumerator();
        Expression denominator = ((Quotient) ret).getDenominator();
        numerator = numerator.unwrap();
        denominator = denominator.unwrap();
        exp = exp.unwrap();

        if (Limit.limitExists(denominator, limitValue) &&
                Float.isInfinite(Limit.limitValue(denominator, limitValue))) {
          // A negative n/d has its sign moved into the numerator: 1 - n/d becomes (1 +
          // (-n)/d)^exp.
          if (ret.isNegative()) {
            Expression term1 = expr.getChild(0);
            Expression numerator2 = numerator.deepCopy();
            Expression term2 = new Quotient(numerator2.negate(), denominator);
            expr = new Sum(term1, term2);
            return new Power(expr, exp);
          }
          else if (ExpressionMatcher.isSameStructure(denominator, exp) || ExpressionMatcher.sameUpToFactorOrder(denominator, exp)) {
            // When d and exp match, the identity gives e raised to the numerator: (1 + 3/x)^x
            // becomes e^3. The sign of that exponent is the XOR of the signs of d, exp and the
            // numerator, so flipping any one of them flips it.
            rewriteTarget = identityEquation;
            EulerNumber e = new EulerNumber();
            Expression term1 = numerator.deepCopy();
            Expression term2 = term1.setNegative(denominator.isNegative() ^ exp.isNegative() ^ numerator.isNegative());
            return new Power(e, term2);
          } else {
            // Leading terms used to compare the orders of denominator and exponent
            Expression denominatorTerm = denominator.deepCopy();
            Expression exponentTerm = exp.deepCopy();
            if (denominator.getKind() == Expression.Kind.SUM) {
              denominatorTerm = denominator.maxOrderTerm().unwrap();
            }
            if (exp.getKind() == Expression.Kind.SUM) {
              exponentTerm = exp.maxOrderTerm().unwrap();
            }
            // An exponent whose leading term is a quotient is split as a^x = (a^d)^(x/d): (1 +
            // 1/x)^(x/2) becomes ((1 + 1/x)^x)^((x/2)·(1/x)).
            if (exponentTerm.getKind() == Expression.Kind.QUOTIENT) {
              rewriteTarget = new Equation(new Power(new Constant("a"), new Variable("x")),
                      new Power(new Power(new Constant("a"), new Constant("k")),
                      new Product(new Variable("x"), new Quotient(new IntegerValue(1), new Constant("k")))),
                      Equation.ComparisonOperator.EQ);
              expr = new Power(expr, denominator);
              Expression denom = new Quotient(new IntegerValue(1), denominator);
              exp = new Product(exp, denom);
              return new Power(expr, exp);
            }
            // When the leading terms have equal rank and match, exactly d is split off the
            // exponent: (1 + 1/x)^(x+2) becomes (1 + 1/x)^x · (1 + 1/x)^(x+2-x).
            if (denominatorTerm.getRank() == exponentTerm.getRank() && (ExpressionMatcher.matchesLoosely(denominatorTerm, exponentTerm) ||
                    ExpressionMatcher.sameUpToFactorOrder(denominatorTerm, exponentTerm))) {
              rewriteTarget = new Equation(new Power(new Constant("a"), new Variable("x")),
                      new Product(new Power(new Constant("a"), new Constant("k")),
                      new Power(new Constant("a"), new Sum(new Variable("x"), new Constant("k").setNegative(true)))),
                      Equation.ComparisonOperator.EQ);
              expr = new Product(new Power(expr, denominator),
                      new Power(expr, new Sum(exp, denominator.deepCopy().negate())));
              return expr;
            }
            else if (denominatorTerm.getRank() > exponentTerm.getRank() &&
                  ExpressionMatcher.matchesLoosely(denominatorTerm, exponentTerm)) {
              // The denominator's leading term has the higher rank here. quot, prod and sum are
              // replaced by their evaluated forms when the solver finds a step whose result can be
              // read, and are otherwise kept as built.
              Expression quot = new Quotient(exponentTerm, denominatorTerm);
              BaseStep step1 = solver.evaluateChecked(quot);
              Expression prod = new Product(exp, new IntegerValue(denominatorTerm.getRank()));
              BaseStep step2 = solver.evaluateChecked(prod);
              Expression sum = new Sum(exp, exponentTerm.deepCopy().negate());
              BaseStep step3 = solver.evaluateChecked(sum);
              if (step1 != null) {
                try {
                  quot = step1.getResult();
                } catch (StepException ignored) {}
              }
              if (step2 != null) {
                try {
                  prod = step2.getResult();
                } catch (StepException ignored) {}
              }
              if (step3 != null) {
                try {
                  sum = step3.getResult();
                } catch (StepException ignored) {}
              }
              // A sum exponent is split into its leading term and the rest. Otherwise the base is
              // raised to exp times the denominator's rank and then to the quotient of the leading
              // terms.
              if (exp.getKind() == Expression.Kind.SUM) {
                rewriteTarget = new Equation(new Power(new Constant("a"), new Sum(new Variable("kx"), new Constant("m"))),
                        new Product(new Power(new Constant("a"), new Constant("kx")),
                        new Power(new Constant("a"), new Constant("m"))), Equation.ComparisonOperator.EQ);
                return new Product(new Power(expr, exponentTerm), new Power(expr, sum));
              }
              else {
                rewriteTarget = new Equation(new Power(new Constant("a"), new Variable("x")),
                        new Power(new Power(new Constant("a"), new Variable("kx")),
                        new Quotient(new IntegerValue(1), new Variable("k"))), Equation.ComparisonOperator.EQ);
                return new Power(new Power(expr, prod), quot);
              }
            }
            else if (denominatorTerm.getRank() < exponentTerm.getRank() &&
                ExpressionMatcher.matchesLoosely(denominatorTerm, exponentTerm)) {

              // The denominator's leading term has the lower rank here, so the quotient is
              // multiplied top and bottom by the exponent's rank and 1 plus the new quotient is
              // kept under exp. If the multiplication throws, the method falls through to null.
              stepTitle = Translations.translate("Multiply") + Translations.translateWithSpacing(
                  "top and bottom by", true, true) + exponentTerm.getRank();
              List<Expression> operands = new ArrayList<Expression>();
              operands.add(new IntegerValue(exponentTerm.getRank()));
              BaseStep multiply = new MultiplyBothSides(operands, (Quotient) ret);
              try {
                Expression newExpression = multiply.getResult();
                Expression term1 = expr.getChild(0);
                Expression term2 = newExpression;
                return new Power(new Sum(term1, term2), exp);
              } catch (StepException ignored) {
              }
            }

          }
        }
      }
      }
    else if (expr.childCount() == 2 &&expr.getChild(0).getKind() == Expression.Kind.QUOTIENT &&
            expr.getChild(1).getKind() == Expression.Kind.QUOTIENT) {
      // For a sum of two quotients, both are evaluated. If the first comes out as the number 1,
      // the result is 1 plus the second under exp; otherwise it is null.
      Expression num = expr.getChild(0);
      Expression denrom = expr.getChild(1);
      BaseStep step1 = solver.evaluateChecked(num);
      if (step1 != null) {
        try {
          num = step1.getResult();
        } catch (StepException ignored) {}
      }
      BaseStep step2 = solver.evaluateChecked(denrom);
      if (step2 != null) {
        try {
          denrom = step2.getResult();
        } catch (StepException ignored) {}
      }
      if (num != null && num.isNumber() && num.intValue() == 1) {
        stepTitle = " Simplify the quotient ";
        expr = new Sum(num, denrom);
        return new Power(expr, exp);
      }
      else return null;
    } else if (expr.getKind() == Expression.Kind.QUOTIENT) {
      combineQuotients(limitValue, expr, exp, solver, steps);
    }
    return null;
    }

  @Override
  public BaseStep tryApply(SolveContext context) {
    // Only limit expressions are handled; anything else yields null.
    Expression expr = context.getExpression();
    BaseStep result = null;

    if (expr.getKind() == Expression.Kind.LIMITEXPRESSION) {
      Limit input = (Limit) expr;
      result = buildStep(input, context.getSolver());
    }

    return result;
  }

  @Override
  public StatementText describe() {
    // Uses the title and rule captured at construction, not the static values, which later builds
    // may have changed.
    return RationalizeOp.buildRuleInfo(description, ruleExpr);
  }

  /**
   * The limit of (1 + 1/n)^n as x tends to infinity equals e.
   */
  public static Equation identityEquation = new Equation(new Limit(new Variable("x"),
          new Infinity(), new Power(new Sum(new IntegerValue(1),
          new Quotient(new IntegerValue(1), new Variable("n"))),
          new Variable("n"))), new EulerNumber(), Equation.ComparisonOperator.EQ);

}
