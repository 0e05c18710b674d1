/*
 * Animates replacing a term by the step's result. run executes each of its steps immediately
 * instead of queuing them, so no dispatcher delay applies to them.
 */
package mm.dispatch.action;

import app.base.ExpressionRenderer;
import app.base.StatementText;
import mm.dispatch.action.ActionRunner.Mode;
import algebra.expr.Expression;
import mm.dispatch.ClickAction;
import app.steps.StepException;
import algebra.steps.StepBase;

/**
 * Animates replacing a term by the step's result.
 */
public class ReplaceAction extends ClickAction {

   private final StepBase step;

   public ReplaceAction(StepBase step) {
      super(step);
      this.step = step;
   }
   @Override
   public Expression run(ExpressionRenderer renderer) throws StepException {

      StatementText text = step.describe();
      if (text != null) {
         new PresentStep(text).execute();
      }

      // Remove the term which is about to disappear
      new RemoveStep(step.getTerm()).execute();

      Expression result = step.getResult();

      // render the result
      renderer.renderNode(result);

      // Boxes the copy as pending, and then the copy of that copy.
      new AddStep(step.getCopy()).withMode(Mode.NONE).execute();
      new AddStep(step.getCopyOfCopy()).execute();
      // Passes whether a PresentStep raised the depth, so the depth is lowered only in that case.
      new ApplyStep(step.getEquation(), /* layout */ text!=null).execute();
      return result;
   }

   @Override
   public void execute() {
      // Shows the equation box and both pending copies at once.
      controller.addBox(step.getEquation());
      controller.addPendingBox(step.getCopy());
      controller.addPendingBox(step.getCopyOfCopy());
   }
}
