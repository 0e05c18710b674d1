/*
 * Rewrites a power whose exponent holds a logarithm matching the power's base, so that the two
 * cancel. create looks at the unwrapped base and exponent and then does one of three things: it
 * returns a LogPower step for a bare matching logarithm, wraps a sum exponent in a two-step
 * function step, or splits a product exponent with LogPowerRule. computeResult builds the
 * rewritten expression and fills the equation and description fields, and describe reads those
 * fields, so describe has text only after a result has been computed. The static disabled flag and
 * LogPowerRule.enabled are shared by every instance.
 */
package app.rules.expand;

import algebra.solver.ExpressionMatcher;
import algebra.solver.MathExpressions;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.base.StatementText;
import app.base.Translations;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.IntegerValue;
import algebra.expr.Logarithm;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Sum;
import algebra.expr.Variable;
import app.steps.BaseStep;
import app.steps.CarryDownStep;
import app.steps.ExpressionStep;
import app.steps.SimplifyStep;
import app.steps.StepException;
import app.steps.StepFactory;
import app.algebra.rules.LogPowerRule;

import java.util.ArrayList;
import java.util.List;

/**
 * Simplifies a power whose exponent contains a logarithm to the same base,
 * for example e^(lnx) = x.
 * If the exponent is a sum or a product, the power is split up so that
 * the logarithm can be cancelled.
 */
public class LogPower extends ExpressionStep implements StepFactory {
    /**
     * Set to true to disable the rule.
     */
    public static boolean disabled = false;
    /**
     * Identity shown by describe; it stays null until computeResult picks a case that sets it.
     */
    private Expression equation;
    /**
     * Set only in the case where the base is re-expressed as a power; describe skips it while it
     * is empty.
     */
    private String description = "";

    public LogPower() {
    }

    /**
     * Holds the whole power as the single argument; computeResult reads the base and exponent back
     * from args[0].
     */
    private LogPower(Power in) {
        super(new Expression[1]);
        args[0] = in;
    }

    /**
     * Tries to create a LogPower instance.
     *
     * @param base   The power expression
     * @param solver The solver in use
     * @return A step or null if none could be created
     */
    public static BaseStep create(Power base, Evaluator solver) {
        // Checked before anything else, so no step of any shape is produced while the flag is set.
        if (disabled) {
            return null;
        }

        Expression b = base.getChild(0).unwrap();
        Expression x = base.getChild(1).unwrap();

        // collapsePowers gives null unless b can be written as a power. When the power's base
        // equals the logarithm's base, the step rewrites the base before cancelling.
        Power newBase = app.logarithm.LogPowerRule.collapsePowers(b);
        if (newBase != null && x.getKind() == Expression.Kind.LOGARITHM &&
                ExpressionMatcher.isEquivalent(newBase.getBase(), ((Logarithm) x).getBase())) {
            return new LogPower(base);
        }

        // Limit exponents are left alone before the sum and product checks.
        if (x.getKind() == Expression.Kind.LIMITEXPRESSION) {
            return null;
        }

        if (x.getKind() == Expression.Kind.PRODUCT ||
                x.getKind() == Expression.Kind.SUM) {
            // Only a logarithm child whose base matches b starts the split, and the first such
            // child decides the step because each path returns.
            for (int i = 0; i < x.childCount(); i++) {
                Expression c = x.getChild(i);
                if (c.getKind() == Expression.Kind.LOGARITHM &&
                        ExpressionMatcher.isEquivalent(((Logarithm) c).getBase(), b)) {
                    // For base e and exponent ln y + 2, the step pairs a LogPower, whose result is
                    // the product e^(ln y)·e^2, with a SimplifyStep on that result. A
                    // StepException while simplifying drops the rule.
                    if (x.getKind() == Expression.Kind.SUM) {
                        try {
                            BaseStep[] steps = new BaseStep[2];
                            steps[0] = new LogPower(base);
                            steps[1] = SimplifyStep.create(steps[0].getResult(), solver);
                            return MathExpressions.newFunction(base, steps, "a^(x+y) = a^x+a^y");
                        } catch (StepException e) {
                            return null;
                        }
                    }
                    // x is a product here, because sums return above. LogPowerRule is switched off
                    // while its step is built. The earlier setting is restored only when no step
                    // results; on success the flag is set to true.
                    boolean wasEnabled = LogPowerRule.enabled;
                    LogPowerRule.enabled = false;
                    BaseStep[] steps = new BaseStep[]{
                            new CarryDownStep(b),
                            LogPowerRule.tryCreate((Product) x),
                    };

                    if (steps[1] == null) {
                        LogPowerRule.enabled = wasEnabled;
                        return null;
                    }

                    LogPowerRule.enabled = true;
                    // The product case gives a SimplifyStep that carries b down and then applies
                    // the LogPowerRule step, not a LogPower.
                    return new SimplifyStep(base, steps);
                }
            }
        } else if (x.getKind() == Expression.Kind.LOGARITHM
                && ExpressionMatcher.isEquivalent(((Logarithm) x).getBase(), b)) {
            // A bare matching logarithm, such as e^(ln y), is handled by LogPower itself.
            return new LogPower(base);
        }


        return null;
    }

    @Override
    public Expression computeResult() {
        Expression result = null;

        // Works on unwrapped deep copies, so the stored argument is not altered while parts are
        // rebuilt.
        Expression b = args[0].getChild(0).unwrap().deepCopy();
        Expression x = args[0].getChild(1).unwrap().deepCopy();
        if (x.getKind() == Expression.Kind.LOGARITHM) {
            Power newBase = app.logarithm.LogPowerRule.collapsePowers(b);
            if (newBase != null && ExpressionMatcher.isEquivalent(newBase.getBase(),
                    ((Logarithm) x).getBase())) {
                description = Translations.translate("Express") + " " + b + " "
                        + Translations.translate("as a power of") + " " + newBase.getBase();
                // The new base keeps the logarithm as its exponent, and the sign of the whole
                // power carries over.
                result = new Power(newBase, x).setNegative(args[0].isNegative());
            } else if (x.isNegative()) {
                equation = new Equation(new Power(new Variable("e"), new Product(new Variable("n"), new Variable("lnx"))),
                        new Equation(new Power(new Power(new Variable("e"), new Variable("lnx")), new Variable("n")),
                                new Power(new Variable("x"), new Variable("n")), Equation.ComparisonOperator.EQ), Equation.ComparisonOperator.EQ);
                result = new Power(((Logarithm) x).getArgument(), new IntegerValue(-1)).setNegative(args[0].isNegative());
            } else {
                equation = new Equation(new Power(new Variable("e"), new Variable("lnx")), new Variable("x"), Equation.ComparisonOperator.EQ);
                // Plain case: e^(ln y) gives y, with the outer sign of the power copied onto it.
                result = ((Logarithm) x).getArgument().setNegative(args[0].isNegative());
            }
        } else if (x.getKind() == Expression.Kind.PRODUCT) {
            Logarithm l = null;
            List<Expression> newExp = new ArrayList<>();
            // Splits the factors into the matching logarithm (the last one if several match) and
            // the rest; for e^(3·ln y), l is ln y and newExp holds 3.
            for (int i = 0; i < x.childCount(); i++) {
                Expression c = x.getChild(i);
                if (c.getKind() == Expression.Kind.LOGARITHM &&
                        ExpressionMatcher.isEquivalent(((Logarithm) c).getBase(), b)) {
                    l = (Logarithm) x.getChild(i);
                } else {
                    newExp.add(x.getChild(i));
                }
            }
            LogPowerRule.enabled = true;
            equation = new Equation(new Power(new Variable("e"), new Variable("a*b")),
                    new Power(new Power(new Variable("e"), new Variable("a")), new Variable("b")), Equation.ComparisonOperator.EQ);
            // The other factors move inside the logarithm as an exponent of its argument, so
            // e^(3·ln y) becomes e^(ln(y^3)); the product's sign goes with those factors.
            result = new Power(b, new Logarithm(l.getBase(),
                    new Power(l.getArgument(),
                            MathExpressions.product(newExp).setNegative(x.isNegative()))));
            result = result.setNegative(args[0].isNegative());
        } else if (x.getKind() == Expression.Kind.SUM) {
            List<Expression> newExp = new ArrayList<>();
            // Each term becomes its own power of b, and the powers are multiplied, so e^(ln y + 2)
            // gives e^(ln y)·e^2.
            for (int i = 0; i < x.childCount(); i++) {
                newExp.add(new Power(b, x.getChild(i)));
            }
            equation = new Equation(new Power(new Variable("e"), new Variable("a+b")),
                    new Sum(new Power(new Variable("e"), new Variable("a")), new Power(new Variable("e"), new Variable("b"))), Equation.ComparisonOperator.EQ);
            result = new Product(newExp.toArray(new Expression[0]));
            result = result.setNegative(args[0].isNegative());
        }
        return result;
    }

    @Override
    public BaseStep tryApply(SolveContext context) {
        Expression expression = context.getExpression();
        if (expression.getKind() != Expression.Kind.RAISEDEXPRESSION) {
            return null;
        }
        return create((Power) expression, context.getSolver());
    }

    @Override
    public StatementText describe() {
        StatementText text = new StatementText();
        // The description comes before the identity, each followed by a space; both come from the
        // last computeResult call.
        if (!description.isEmpty()) {
            text.appendText(description);
            text.appendText(" ");
        }
        if (equation != null) {
            text.appendExpression(equation);
            text.appendText(" ");
        }
        return text;
    }
}
