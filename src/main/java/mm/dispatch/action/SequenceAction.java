/*
 * Runs a composite step. When there is a description, it boxes the step's expression and presents
 * the text. It then gets the result by evaluating the sub-step, or by rendering the stored result
 * directly. Finally it evaluates the children in phase FIRST.
 */
package mm.dispatch.action;

import app.base.ExpressionRenderer;
import app.base.StatementText;
import algebra.expr.Expression;
import mm.dispatch.ClickAction;
import app.steps.BaseStep;
import app.steps.CarryDownStep;
import app.steps.CompositeStep;
import app.steps.SingleExpressionStep;
import app.steps.StepException;

/**
 * The action associated with carrying out a composite step
 * and the sub-steps that run in its first phase.
 */
public class SequenceAction extends ClickAction {

   private final CompositeStep composite;

   public SequenceAction(CompositeStep node) {
      super(node);
      this.composite = node;
   }

   /**
    * Returns true for exactly one child, or for exactly one child that is not a CarryDownStep. For
    * example, CarryDown, X, CarryDown gives true; X, Y gives false; null or an empty array gives
    * false.
    */
   private boolean isSingleTarget(BaseStep[] children) {
      boolean single = false;
      if (children != null) {
         if (children.length == 1) {
            single = true;
         } else {
            int count = 0;
            for (int i = 0; i < children.length; i++) {
               if (!(children[i] instanceof CarryDownStep)) {
                  count++;
               }
            }
            if (count == 1) {
               single = true;
            }
         }
      }
      return single;
   }

   @Override
   public Expression run(ExpressionRenderer renderer)
      throws StepException {

      StatementText text = composite.describe();
      BaseStep[] children = composite.getSubSteps();

      // The text describing what is done...
      if (text != null) {
         Expression control = composite.getExpression();
         if (control != null) {
            new RemoveStep(control).execute();
            // The box appears at once, and the highlight clear is queued.
            new RefreshStep().schedule();
         }
         if (controller.getLastResultText().length() > 8) {
            // Force new line if too long...
            controller.addLayoutItem(null);
         }
         // If only one target, the description is not shown...
         if (!isSingleTarget(children)) {
            new PresentStep(text).execute();
         } else {
            // With no PresentStep shown, a null text keeps the final ApplyStep from lowering the
            // depth.
            text = null;
         }
      }

      Expression result;

      if (composite.getSubStep() != null) {
         result = composite.getSubStep().evaluate(renderer);
      } else {
         result = composite.getResult();
         // This static flag is raised only around this direct render; ChainedAction saves and
         // clears it during its own run.
         SkipRefreshAction.skipRefresh = true;
         renderer.renderNode(result);
         SkipRefreshAction.skipRefresh = false;
      }

      if (children != null) {
         for (int i = 0; i < children.length; i++) {
            // Only FIRST-phase children, such as a ControlSetAction, are evaluated here.
            if (children[i].getStrategy().getPhase()
                == Action.Phase.FIRST) {
               if (children[i] instanceof SingleExpressionStep
                   && controller.getLastResultText().length() > 8) {
                  // Force new line if too long...
                  controller.addLayoutItem(null);
               }
               children[i].evaluate(renderer);
            }
         }
      }
      new ApplyStep(composite.getExpression(), text != null).execute();
      return result;
   }

   @Override
   public void execute() {
      controller.addBox(composite.getExpression());
      // A StepException is swallowed, so the expression box stays shown without a pending result
      // box.
      try {
         controller.addPendingBox(composite.getResult());
      } catch (StepException ex) {
      }
   }
}
