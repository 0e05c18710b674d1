/*
 * Moves the exponent of a logarithm's argument, of its base, or of both in front of the logarithm
 * as a multiplier. tryCreate decides whether the rule applies and builds it with the logarithm as
 * its only argument. computeResult builds the product and sets the flags that describe later reads
 * to choose which identities to show.
 */
package app.logarithm;

import app.base.StatementText;
import app.solver.Evaluator;
import app.solver.SolveContext;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.IntegerValue;
import algebra.expr.Logarithm;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Variable;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;
import app.rules.expand.LogPower;

/**
 * Moves the exponent of a logarithm's argument or base in front of the logarithm,
 * e.g. log with base 10 of 2^2
 * = 2*log with base 10 of 2
 */
public class LogRaisedToProductRule extends ExpressionStep implements StepFactory {
    /**
     * When true, tryCreate returns null for every expression.
     */
    static public boolean disabled = false;
    /**
     * These flags start false, are set only by computeResult and are never cleared, so describe
     * reflects the last computeResult call.
     */
    private boolean hasRaisedBase = false;
    private boolean hasProduct = false;
    private boolean hasAbsolute = false;

    public static LogRaisedToProductRule tryCreate(Logarithm expr, Evaluator solver) {
        if (disabled) {
            return null;
        }
        Expression base = expr.getBase().deepCopy();
        Expression argument = expr.getArgument().deepCopy().unwrap();
        if (argument.getKind() == Kind.ABSOLUTEVALUE) {
            argument = argument.getChild(0);
        }
        // Arguments that contain a limit expression are left to other rules.
        if (argument.containsKind(Kind.LIMITEXPRESSION)) {
            return null;
        }
        if(base.getKind()==Kind.RAISEDEXPRESSION){
            app.algebra.rules.LogPowerRule.enabled= true;
            return new LogRaisedToProductRule(expr);
        }else {
            switch (argument.getKind()) {
                case RAISEDEXPRESSION:
                    // A raised argument is handled here only when LogPower.create returns null for
                    // it.
                    if(LogPower.create((Power) argument, solver) ==null){
                        app.algebra.rules.LogPowerRule.enabled= true;
                        return new LogRaisedToProductRule(expr);
                    }
                    break;
                default:
                    break;
            }
        }
        return null;
    }


    private LogRaisedToProductRule(Logarithm expression) {
        // A one-slot argument array is passed up and then filled with the logarithm.
        super(new Expression[1]);
        args[0] = expression;
    }

    public LogRaisedToProductRule() {
    }

    @Override
    public Expression computeResult() {
        Expression base = ((Logarithm) args[0]).getBase().deepCopy();
        Expression argument = ((Logarithm) args[0]).getArgument().unwrap().deepCopy();
        if (argument.getKind() == Kind.ABSOLUTEVALUE) {
            hasAbsolute = true;
            argument = argument.getChild(0);
        }
        Expression multiplier = null;
        // outputExpr starts as the logarithm unchanged, and each branch below replaces the part it
        // strips of an exponent.
        Logarithm outputExpr = new Logarithm(base, argument);
        switch (argument.getKind()) {
            case RAISEDEXPRESSION:
                Power raised = (Power) argument;
                Expression exponent = raised.getExponent();
                outputExpr = new Logarithm(base, raised.getBase());
                hasProduct = true;
                multiplier = exponent;
                break;
            default:
                break;
        }

        if(base.getKind()==Kind.RAISEDEXPRESSION){
            Power raisedBase = (Power) base;
            if(multiplier==null) {
                // A raised base contributes the reciprocal of its exponent: log with base 2^3 of
                // 5^2 becomes 2*(1/3)*log with base 2 of 5.
                multiplier = new Quotient(new IntegerValue(1), raisedBase.getExponent());
            }else {
                multiplier =  new Product(multiplier, new Quotient(new IntegerValue(1), raisedBase.getExponent()));
            }
            hasRaisedBase =true;
            // The argument is taken from outputExpr so that an exponent already removed from the
            // argument stays removed.
            outputExpr = new Logarithm(raisedBase.getBase(), outputExpr.getArgument());
        }

        Expression result = outputExpr;
        if(multiplier!=null){
            // The multiplier's own sign is moved to the whole product and combined with the
            // original sign by exclusive or, so two negatives give a positive result.
            boolean sign2 = multiplier.isNegative() ^ args[0].isNegative();
            result = new Product(multiplier.setNegative(false), outputExpr).setNegative(sign2);
        }else {
            // The absolute value removed above is not restored in the result; describe notes the
            // assumption instead.
            result = outputExpr.setNegative(args[0].isNegative());
        }
        return result;
    }


    public LogRaisedToProductRule matchRule(SolveContext context) {
        Expression expr = context.getExpression();
        if (expr.getKind() != Kind.LOGARITHM) {
            return null;
        }
        return tryCreate((Logarithm) expr, context.getSolver());
    }


    @Override
    public BaseStep tryApply(SolveContext context) {
        return matchRule(context);
    }

    @Override
    public StatementText describe() {
        StatementText statement = new StatementText();
        statement.appendTranslated("LogRaisedToProductOp", false, true);
        if (hasProduct) {
            // The displayed identities use the placeholder variables b, z, a, c and x, not the
            // actual expression.
            statement.appendExpression(new Equation(new Logarithm(new Variable("b"), new Power(new Variable("z"), new Variable("a"))), new Product(new Variable("a"), new Logarithm(new Variable("b"), new Variable("z"))), Equation.ComparisonOperator.EQ));
        }
        if (hasRaisedBase) {
            if (hasProduct) {
                statement.appendTranslated("and", false, false);
            }
            statement.appendExpression(new Equation(new Logarithm(new Power(new Variable("z"), new Variable("c")), new Variable("x")), new Product(new Variable("c"), new Logarithm(new Variable("z"), new Variable(("x")))), Equation.ComparisonOperator.EQ));
        }
        if (hasAbsolute) {
            // Shown only when computeResult stripped an absolute value from the argument.
            statement.appendTranslated("assuming z is positive", true, false);
        }
        return statement;
    }
}
