/*
 * Solves an equation or inequality whose left side is a degree-two sum and whose right side is
 * zero. create reads the coefficients a, b and c from the terms of the left side. For an
 * inequality with a numerically negative discriminant, create returns a simplify step that
 * completes the square; otherwise it builds this step. buildQuadratic then gives x = (-b ±
 * sqrt(b^2-4ac))/(2a) for an equation. For an inequality it instead compares the factored left
 * side, a(x-r1)(x-r2) or a(x-r)^2, with zero.
 */
package algebra.steps;

import java.util.Arrays;

import algebra.solver.ExpressionMatcher;
import algebra.solver.MathExpressions;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.solver.SolverException;
import app.solver.StepSolver;
import app.base.StatementText;
import algebra.expr.AbstractLeaf;
import algebra.expr.CompositeExpression;
import algebra.expr.Equation;
import algebra.expr.Equation.ComparisonOperator;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.IntegerValue;
import algebra.expr.Power;
import algebra.expr.PlusMinus;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Root;
import algebra.expr.Sum;
import algebra.expr.Variable;
import app.steps.BaseStep;
import app.steps.CarryDownStep;
import app.steps.ExpressionStep;
import app.steps.SimplifyStep;
import app.steps.StepException;
import app.steps.StepFactory;
import integration.rules.CompleteTheSquareOp;

/** Uses the quadratic formula on an equation of the form ax^2+bx+c=0 */
public class QuadraticFormulaStep extends ExpressionStep implements StepFactory {
    private Variable variable4;

    /**
     * The constructor stores deep copies, so buildQuadratic and describe do not share coefficient
     * nodes with the input equation.
     */
    private Expression coefficientA;
    private Expression coefficientB;
    private Expression coefficientC;


    public QuadraticFormulaStep() {}


    private QuadraticFormulaStep(Equation equation, Variable var, Expression a, Expression b, Expression c) {
        super(equation);

        this.variable4 = var;
        this.coefficientA = a.deepCopy();
        this.coefficientB = b.deepCopy();
        this.coefficientC = c.deepCopy();
    }

    public static BaseStep create(Equation initial, Variable var, Evaluator eval) {
        int degree = MathExpressions.polynomialDegree(initial);
        Expression left = initial.getChild(0);

        // A left side with fewer than three terms is rejected, so x^2 - 4 = 0 is not handled here.
        if (degree != 2 || left.getKind() != Kind.SUM || left.childCount() < 3)
            return null;

        else if (!eval.isUnsolved(left))
            return null;

        Expression a, b, c, factor, term, nonconstant;
        a = c = null;
        b = null;
        int degreeOfTerm;

        // Terms are classified by degree, not by position, so 3x + x^2 + 2 still fills a, b and c.
        // If two terms share a degree, the later one overwrites the earlier and some coefficient
        // stays null.
        for(int i=0; i < 3; i++) {
            term = left.getChild(i).deepCopy();

            // At index 2 with more terms following, the remaining terms are joined into one.
            if (i == 2 && left.childCount() > 3)
                term = new Sum(Arrays.copyOfRange(((CompositeExpression) left.deepCopy()).getChildren(), i, left.childCount()));

            // a and b come from the constant factor of their term, while c keeps the whole
            // simplified constant term; setNegative carries the term's sign onto that simplified
            // form.
            factor = MathExpressions.constantFactor(term);
            degreeOfTerm = MathExpressions.polynomialDegree(term);
            nonconstant = ExpressionMatcher.simplifyTerm(term).setNegative( term.isNegative() );

            if (degreeOfTerm == 2) {
                if (!ExpressionMatcher.matchesLoosely(nonconstant, new Power(var, new IntegerValue(2))))
                    return null;

                a = factor;

            } else if (degreeOfTerm == 1) {
                if (!ExpressionMatcher.matchesLoosely(nonconstant, var))
                    return null;

                b = factor;

            } else if (degreeOfTerm == 0) {
                // A degree-zero term that still contains a variable means the left side is not of
                // the form ax^2+bx+c.
                if (nonconstant.containsKind(Kind.VARIABLE))
                    return null;

                c = nonconstant;
            }
        }

        // Any missing coefficient, including one lost to a duplicate degree, makes the step
        // inapplicable.
        if (a == null || b == null || c == null)
            return null;

        BaseStep nextStep = null;

        // For an inequality with a negative discriminant, complete the square instead.
        if (initial.getOp() != ComparisonOperator.EQ &&
            StepSolver.root.getKind() == Kind.EQUATION && a.isEvaluable() && b.isEvaluable() && c.isEvaluable() &&
           (b.floatValue() * b.floatValue() - 4 * a.floatValue() * c.floatValue()) < 0)
       {
           // Taken only when StepSolver.root is an equation and a, b and c all evaluate. For
           // example, x^2 + 2x + 5 > 0 has discriminant 4 - 20 = -16 < 0, so its left side is
           // completed into a square instead of being factored.
           try {
               Expression copyLeft = initial.getChild(0);
               Expression copyRight = initial.getChild(1);

               BaseStep[] carry = new BaseStep[2];
               // carry holds the completed-square left side and the right side carried down
               // unchanged; both go into one SimplifyStep on the original equation.
               carry[0] = new CompleteTheSquareOp(copyLeft, eval);
               copyLeft = carry[0].getResult();
               carry[1] = new CarryDownStep(copyRight);

               // If completing the square yields null or throws StepException, control falls
               // through to the quadratic formula step below.
               if (copyLeft != null) {
                   nextStep = new SimplifyStep(initial, carry);
                   // The evaluator's mode is changed only on this path, just before the simplify
                   // step is returned.
                   eval.setMode(2);
                   return nextStep;
               }

           } catch (StepException ex) {
               nextStep = null;
           }
       }

        return new QuadraticFormulaStep(initial, var, a, b, c);
    }


    @Override
    public Expression computeResult() {
        return this.buildQuadratic();
    }


    /** Applies the solve-for-x steps if possible, and returns the result. */
    @Override
    public BaseStep tryApply(SolveContext context) throws SolverException {
        Expression expr = context.getExpression();
        if (expr.getKind() != Kind.EQUATION)
            return null;

        // Only an equation whose right side is a leaf with integer value 0 reaches create, which
        // matches the ax^2+bx+c=0 form.
        Expression right = expr.getChild(1);
        if (!(right instanceof AbstractLeaf))
            return null;

        if (right.intValue() != 0)
            return null;

        return QuadraticFormulaStep.create((Equation) expr, context.getSolveVariable(), context.getSolver());
    }


    @Override
    public StatementText describe() {
        StatementText buf = new StatementText();
        buf.appendTranslated("Use quadratic formula on equation", false, true);
        buf.appendExpression(args[0]);
        buf.appendTranslated("with", true, true);
        buf.appendText(" a = ");
        buf.appendExpression(coefficientA);
        buf.appendText(", b = ");
        buf.appendExpression(coefficientB);
        buf.appendText(", c = ");
        buf.appendExpression(coefficientC);
        return buf;
    }


    public Equation buildQuadratic() {
        // This is the denominator 2a; fourAC is negated so that the discriminant can be built as
        // the sum b^2 + (-4ac).
        Product fraction = new Product(new IntegerValue(2), coefficientA.deepCopy());

        // Calculate the negative of four times a times c
        Product fourAC = new Product(new IntegerValue(4), coefficientA.deepCopy(), coefficientC.deepCopy());
        fourAC.negate();

        // now b^2 + (-1*4ac), i.e., b^2-4ac;
        Expression discriminant = new Sum(new Power(coefficientB.deepCopy(), new IntegerValue(2)), fourAC);

        // now, sqrt(b^2-4ac)
        Root sqrt;
        Expression bNew;
        sqrt = new Root(discriminant);

        // Now, (-b);  make a copy first
        bNew = coefficientB.deepCopy();
        bNew.negate();

        // Consider whether the factored form is of the form (x+a)(x+b), or (x+a)^2.
        boolean asProduct = true;

        // A zero discriminant gives a square
        if ( sqrt.isEvaluable() && sqrt.floatValue() == 0 )
            asProduct = false;

        Expression result;
        Equation quadratic;

        // Derive an equation setting x equal to the derived value
        if (((Equation) args[0]).getOp() == ComparisonOperator.EQ) {
            result = new Sum(bNew, new PlusMinus(sqrt));
            result = new Quotient(result, fraction);
            quadratic = new Equation(variable4.deepCopy(), result, ComparisonOperator.EQ);

        } else {
            // For inequalities, write the left side in factored form
            if (asProduct) {
                // For x^2 - 5x + 6 < 0 we have a = 1, b = -5 and c = 6, so the discriminant is 1.
                // The roots are (5+1)/2 = 3 and (5-1)/2 = 2, giving 1(x-3)(x-2) < 0.
                result = new Sum(bNew, sqrt);
                result = new Quotient(result, fraction);
                result = new Sum(variable4.deepCopy(), result.negate());

                Expression result2 = new Sum(bNew, sqrt.deepCopy().negate());
                result2 = new Quotient(result2, fraction);
                result2 = new Sum(variable4.deepCopy(), result2.negate());
                result = new Product(coefficientA.deepCopy(), result, result2);

            } else {
                // With a zero discriminant both roots coincide; x^2 - 4x + 4 > 0 gives 1(x-2)^2 >
                // 0.
                result = new Sum(bNew, sqrt);
                result = new Quotient(result, fraction);
                result = new Sum(variable4.deepCopy(), result.negate());
                result = new Power(result, new IntegerValue(2));
                result = new Product(coefficientA.deepCopy(), result);
            }

            // The input's inequality operator is kept, with zero on the right.
            quadratic = new Equation(result, new IntegerValue(0), ((Equation) args[0]).getOp());
        }

        return quadratic;
    }
}
