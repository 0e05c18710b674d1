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

   private final StepBase node7;

   public ReplaceAction(StepBase step) {
      super(step);
      this.node7 = step;
   }
   @Override
   public Expression run(ExpressionRenderer renderer) throws StepException {

      StatementText text = node7.describe();
      if (text != null) {
         new PresentStep(text).execute();
      }

      // Remove the term which is about to disappear
      new RemoveStep(node7.getTerm()).execute();

      Expression result = node7.getResult();

      // render the result
      renderer.renderNode(result);

      // Both adds execute at once rather than being queued, so their modes add no delay here.
      new AddStep(node7.getCopy()).withMode(Mode.NONE).execute();
      new AddStep(node7.getCopyOfCopy()).execute();
      // The layout flag mirrors whether the PresentStep above raised the depth.
      new ApplyStep(node7.getEquation(), /* layout */ text!=null).execute();
      return result;
   }

   @Override
   public void execute() {
      controller.addBox(node7.getEquation());
      controller.addPendingBox(node7.getCopy());
      controller.addPendingBox(node7.getCopyOfCopy());
   }
}
