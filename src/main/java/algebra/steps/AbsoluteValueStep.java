/*
 * Rewrites an equation or inequality whose left side is an absolute value into statements about
 * the expression inside the bars. Each statement compares that inner expression with the right
 * side and with its negation. The static create checks the shape, and the constructor caches the
 * inner expression and the right side. computeResult picks a rewrite from the operator and the
 * right side, and describe reads the same cached parts plus a flag that computeResult sets. The
 * SolveContext overloads let the solver try the step on the current expression with its solve
 * variable.
 */
package algebra.steps;

import app.solver.SolveContext;
import app.solver.SolverException;
import app.base.StatementText;
import algebra.expr.CompositeExpression;
import algebra.expr.Conjunction;
import algebra.expr.Disjunction;
import algebra.expr.Equation;
import algebra.expr.Equation.ComparisonOperator;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.UniversalStatement;
import algebra.expr.Variable;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

public class AbsoluteValueStep extends ExpressionStep implements StepFactory {
    /**
     * Set only inside computeResult, when the right side is a negative number under an operator
     * other than GT or GTE. describe reads it, so the no-solution message appears only after the
     * result has been computed.
     */
    private boolean negativeValue;

    private Variable variable5;

    private Expression innerExpression;
    private Expression constant;

    public AbsoluteValueStep() {}

    private AbsoluteValueStep(Equation initial, Variable var) {
        super(initial);
        this.variable5 = var;

        // The first child of the left side is the expression inside the bars; create has already
        // checked that the left side is an ABSOLUTEVALUE node.
        this.innerExpression = args[0].getChild(0).getChild(0);
        this.constant = args[0].getChild(1);
    }

    public static AbsoluteValueStep create(Equation initial, Variable var) {
        // Only a left side of kind ABSOLUTEVALUE is accepted; any other shape gives null, meaning
        // the step does not apply.
        if (initial.getChild(0).getKind() != Kind.ABSOLUTEVALUE)
            return null;

        return new AbsoluteValueStep(initial, var);
    }

    @Override
    protected Expression computeResult() {
        CompositeExpression result;

        // A right side that is already a plus-or-minus value keeps a single statement with the
        // same operator, because the constant itself carries both signs.
        if (constant.getKind() == Kind.PLUSMINUS) {
            result = new Equation(innerExpression.deepCopy(), constant.deepCopy(), ((Equation) args[0]).getOp());

        } else if (constant.isNumber() && constant.intValue() < 0
                && ((Equation) args[0]).getOp() != ComparisonOperator.GT
                && ((Equation) args[0]).getOp() != ComparisonOperator.GTE) {
            // For example, |x| = -3 or |x| < -3 lands here, and the result states that the
            // variable has no numeric solutions. GT and GTE are excluded, so |x| > -3 goes through
            // the general split below instead.
            negativeValue = true;
            result = new UniversalStatement( (Variable) variable5.deepCopy(), UniversalStatement.Quantifier.NONUMBERS);

        } else {
            Equation stmt1, stmt2;

            // Greater-than forms become an or of two bounds and less-than forms become an and; for
            // example, |x-1| < 4 becomes x-1 < 4 and x-1 > -4.
            switch (((Equation) args[0]).getOp()) {
            case GT:
                stmt1 = new Equation(innerExpression.deepCopy(), constant.deepCopy(), ComparisonOperator.GT);
                stmt2 = new Equation(innerExpression.deepCopy(), constant.deepCopy().negate(), ComparisonOperator.LT);
                result =  new Disjunction(stmt1, stmt2);
                break;

            case LT:
                stmt1 = new Equation(innerExpression.deepCopy(), constant.deepCopy(), ComparisonOperator.LT);
                stmt2 = new Equation(innerExpression.deepCopy(), constant.deepCopy().negate(), ComparisonOperator.GT);
                result =  new Conjunction(stmt1, stmt2);
                break;

            case GTE:
                stmt1 = new Equation(innerExpression.deepCopy(), constant.deepCopy(), ComparisonOperator.GTE);
                stmt2 = new Equation(innerExpression.deepCopy(), constant.deepCopy().negate(), ComparisonOperator.LTE);
                result =  new Disjunction(stmt1, stmt2);
                break;

            case LTE:
                stmt1 = new Equation(innerExpression.deepCopy(), constant.deepCopy(), ComparisonOperator.LTE);
                stmt2 = new Equation(innerExpression.deepCopy(), constant.deepCopy().negate(), ComparisonOperator.GTE);
                result =  new Conjunction(stmt1, stmt2);
                break;

            default:
                // Reached for EQ and any other operator. A zero right side gives a single
                // statement, so |x| = 0 becomes x = 0 rather than two identical branches.
                if (constant.getKind() == Kind.INTEGER && constant.intValue() == 0)
                    result = new Equation(innerExpression.deepCopy(), constant.deepCopy(), ((Equation) args[0]).getOp());

                else {
                    // Otherwise both signs are kept; for example, |x+2| = 5 becomes x+2 = 5 or x+2
                    // = -5.
                    stmt1 = new Equation(innerExpression.deepCopy(), constant.deepCopy(), ((Equation) args[0]).getOp());
                    stmt2 = new Equation(innerExpression.deepCopy(), constant.deepCopy().negate(), ((Equation) args[0]).getOp());
                    result = new Disjunction(stmt1, stmt2);
                }
                break;
            }
        }

        return result;
    }

    /** Applies the step if possible, and returns the result. */
    public AbsoluteValueStep create(SolveContext context) throws SolverException {
        Expression expr = context.getExpression();
        // Non-equations give null; equations are passed on together with the context's solve
        // variable.
        if (expr.getKind() != Kind.EQUATION)
            return null;

        return AbsoluteValueStep.create((Equation) expr, context.getSolveVariable());
    }

    @Override
    public BaseStep tryApply(SolveContext context) throws SolverException {
        return create(context);
    }


    @Override
    public StatementText describe() {
        StatementText buf = new StatementText();

        if (negativeValue)
            buf.appendTranslated("Absolute value cannot equal a negative number so equation cannot be solved", false, false);

        else {
            buf.appendTranslated("The value of", false, true);
            buf.appendExpression(innerExpression);
            buf.appendTranslated("could be either", true, true);
            buf.appendExpression(constant);
            buf.appendTranslated("or", true, true);
            // The constant is negated on a deep copy, so the cached right side used by
            // computeResult is not changed.
            buf.appendExpression(constant.deepCopy().negate());
        }

        return buf;
    }
}
