/*
 * Animates a step over a list of arguments. It boxes the arguments, renders the result and adds a
 * pending box for it. A carry-down step gets no description and no change of depth. The static
 * skipRefresh flag is set by SequenceAction and is saved and cleared by ChainedAction.
 */
package mm.dispatch.action;

import app.base.ExpressionRenderer;
import app.base.StatementText;
import algebra.expr.Expression;
import mm.dispatch.ClickAction;
import app.steps.CarryDownStep;
import app.steps.ExpressionStep;
import app.steps.StepException;

/**
 * The action for a step over a list of arguments.
 * The skipRefresh flag is set while a composite step
 * renders its result directly.
 */
public class SkipRefreshAction extends ClickAction {

   /**
    * Shared by all instances.
    */
   public static boolean skipRefresh = false;
   private final ExpressionStep expressionStep;

   public SkipRefreshAction(ExpressionStep step) {
      super(step);
      this.expressionStep = step;
   }

   @Override
   public Expression run(ExpressionRenderer renderer) throws StepException {
      Expression[] controls = expressionStep.getArgs();
      StatementText text = expressionStep.describe();
      if (controls != null) {
         new RemoveAllStep(controls).schedule();
      }

      Expression result = expressionStep.getResult();
      renderer.renderNode(result);
      new AddStep(result).schedule();
      // A carry-down step skips the layout check and the description, and passes false so the
      // depth stays the same.
      if (expressionStep instanceof CarryDownStep) {
         new RefreshStep().schedule();
         new ApplyStep(controls, /* refresh */ false).execute();
      } else {
         if (controller.getLastResultText().length() > 8) {
            controller.addLayoutItem(null);
         }
         if (text != null) {
            new PresentStep(text).execute();
         }
         new RefreshStep().schedule();
         // Lowers the depth only if a description raised it.
         new ApplyStep(controls, text != null).execute();
      }
      return result;
   }

   @Override
   public void execute() {
      Expression[] controls = expressionStep.getArgs();
      if (controls != null) {
         for (Expression control : controls) {
            controller.addBox(control);
         }
      }
      // A StepException leaves only the argument boxes shown.
      try {
         controller.addPendingBox(expressionStep.getResult());
      } catch (StepException ex) {
      }
   }
}
