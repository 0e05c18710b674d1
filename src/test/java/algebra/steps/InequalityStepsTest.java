/*
 * Checks two inequality rules on hand-built expressions. A disjunction of x = 3 and x ≥ 3 must
 * merge into one ray. Cross-multiplying quotient sides must keep or reverse the comparison
 * according to which side carries the negation. Each test builds the Equation tree directly and
 * compares the rule's result by its string form.
 */
package algebra.steps;

import static org.junit.Assert.*;

import algebra.expr.Disjunction;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.IntegerValue;
import algebra.expr.Quotient;
import algebra.expr.Variable;
import org.junit.Test;

/**
 * The inequality rules the solver hands junctions and quotient sides to, called as Solver calls
 * them: CombineInequalities.tryCreate and CrossMultiplyStep.create.
 */
public class InequalityStepsTest {
    /**
     * Puts x on the left and the integer n on the right; the merged result prints with the
     * constant first, as 3 ≤ x.
     */
    private static Equation x(Equation.ComparisonOperator op, int n) {
        return new Equation(new Variable("x"), new IntegerValue(n), op);
    }

    @Test
    public void aPointBesideTheRayFromItMergesIntoTheRay() throws Exception {
        Expression either = new Disjunction(x(Equation.ComparisonOperator.EQ, 3), x(Equation.ComparisonOperator.GTE, 3));
        assertEquals("3 ≤ x", CombineInequalities.tryCreate(either).getResult().toString());
    }

    @Test
    public void crossMultiplyingFlipsForTheLeftSignButNotTheRight() throws Exception {
        Variable v = new Variable("x");
        Equation rightNegative = new Equation(new Quotient(new Variable("x"), new IntegerValue(2)),
                new Quotient(new IntegerValue(1), new IntegerValue(3)).negate(), Equation.ComparisonOperator.LT);
        // x/2 < -(1/3): multiplying by 2 and 3 keeps <, and the minus lands on the right product,
        // giving x⋅3 < -2⋅1.
        assertEquals("x⋅3 < -2⋅1", CrossMultiplyStep.create(rightNegative, v).getResult().toString());
        Equation bothNegative = new Equation(new Quotient(new Variable("x"), new IntegerValue(2)).negate(),
                new Quotient(new IntegerValue(1), new IntegerValue(3)).negate(), Equation.ComparisonOperator.LT);
        // -(x/2) < -(1/3) is x/2 > 1/3, so the left sign reverses the comparison and both minus
        // signs drop: x⋅3 > 2⋅1.
        assertEquals("x⋅3 > 2⋅1", CrossMultiplyStep.create(bothNegative, v).getResult().toString());
    }
}
