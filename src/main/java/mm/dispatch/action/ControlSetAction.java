/*
 * Marks a step's argument expressions with cross marks. run presents the description, queues one
 * LONG step that crosses every argument and returns null, because there is no result expression.
 * execute places the crosses at once. Phase FIRST lets a SequenceAction parent evaluate it.
 */
package mm.dispatch.action;

import app.base.ExpressionRenderer;
import app.base.StatementText;
import mm.dispatch.action.ActionRunner.Mode;
import algebra.expr.Expression;
import mm.dispatch.ClickAction;
import app.steps.SingleExpressionStep;

/**
 * The action for a step over a set of expressions.
 * It runs in the first phase of its parent.
 */
public class ControlSetAction extends ClickAction {

   private final SingleExpressionStep singleStep;

   public ControlSetAction(SingleExpressionStep step) {
      super(step);
      this.singleStep = step;
   }

   @Override
   public Expression run(ExpressionRenderer renderer) {
      StatementText result = singleStep.describe();
      if (result != null) {
         new PresentStep(result).execute();
      }
      Expression[] controls = singleStep.getArgs();
      if (controls != null) {
         // LONG mode gives this step the longest wait after it, for example 3000 ms after
         // transition(LONG).
         new ControlArrayAction(controls).schedule();
      }
      // Lowers the depth only when a description was presented.
      new ApplyStep(controls, result != null).execute();
      return null;
   }

   @Override
   public void execute() {
      Expression[] controls = singleStep.getArgs();
      // Without arguments there is nothing to mark.
      if (controls == null) {
         return;
      }
      for (Expression control : controls) {
         controller.addCrossMark(control);
      }
   }

   @Override
   public Phase getPhase() {
      return Phase.FIRST;
   }

   protected class ControlArrayAction extends Action.Step {

      private final Expression[] controls;

      ControlArrayAction(Expression[] controls) {
         super(Mode.LONG);
         this.controls = controls;
      }

      @Override
      public void execute() {
         for (Expression control : controls) {
            controller.addCrossMark(control);
         }
      }
   }
}
