/*
 * Animates swapping the sides of an equation. Unlike the other actions, run schedules every step,
 * including the description and the final ApplyStep. The depth therefore changes in queue order.
 * While the runner is not running, all these steps are dropped.
 */
package mm.dispatch.action;

import app.base.ExpressionRenderer;
import app.base.StatementText;
import algebra.expr.Expression;
import mm.dispatch.ClickAction;
import app.steps.StepException;
import algebra.steps.SwapSides;

/**
 * Animates swapping the sides of an equation.
 */
public class TransitionAction extends ClickAction {

   private final SwapSides swapSides;

   public TransitionAction(SwapSides step) {
      super(step);
      this.swapSides = step;
   }

   @Override
   public Expression run(ExpressionRenderer renderer) throws StepException {

      StatementText text = swapSides.describe();
      if (text != null) {
         new PresentStep(text).schedule();
      }
      Expression result = swapSides.getResult();
      renderer.renderNode(result);
      new RemoveStep(swapSides.getRight()).schedule();
      new AddStep(swapSides.getNewLeft()).schedule();
      new RefreshStep().schedule();
      new RemoveStep(swapSides.getLeft()).schedule();
      new AddStep(swapSides.getNewRight()).schedule();
      // The refresh flag matches whether a PresentStep was queued, so the depth is lowered only
      // after it was raised.
      new ApplyStep(swapSides.getLeft(), /* layout */ text != null).schedule();

      return result;
   }

   @Override
   public void execute() {
      // Shows the equation box and, if the result can be computed, its pending box.
      controller.addBox(swapSides.getEquation());
      try {
         controller.addPendingBox(swapSides.getResult());
      } catch (StepException ex) {
      }
   }
}
