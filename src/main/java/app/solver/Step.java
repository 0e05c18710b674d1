/*
 * Solving step contract: a displayable description and a computed result.
 */
package app.solver;

import app.base.StatementText;
import algebra.expr.Expression;
import app.steps.StepException;

public interface Step {

    StatementText describe();

    Expression getResult() throws StepException;

}
