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

   private final SwapSides node5;

   public TransitionAction(SwapSides step) {
      super(step);
      this.node5 = step;
   }

   @Override
   public Expression run(ExpressionRenderer renderer) throws StepException {

      StatementText text = node5.describe();
      if (text != null) {
         // Unlike the other actions, every step here is queued, even the description, so nothing
         // shows until the dispatcher reaches it.
         new PresentStep(text).schedule();
      }
      Expression result = node5.getResult();
      renderer.renderNode(result);
      // The right side is swapped first, then highlights clear, then the left, so the swap shows
      // in two stages.
      new RemoveStep(node5.getRight()).schedule();
      new AddStep(node5.getNewLeft()).schedule();
      new RefreshStep().schedule();
      new RemoveStep(node5.getLeft()).schedule();
      new AddStep(node5.getNewRight()).schedule();
      // Queued as well, so the depth comes back down only after the queued PresentStep has raised
      // it.
      new ApplyStep(node5.getLeft(), /* layout */ text != null).schedule();

      return result;
   }

   @Override
   public void execute() {
      controller.addBox(node5.getEquation());
      try {
         controller.addPendingBox(node5.getResult());
      } catch (StepException ex) {
      }
   }
}
