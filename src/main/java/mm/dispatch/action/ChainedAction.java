package mm.dispatch.action;

import app.base.ExpressionRenderer;
import app.base.StatementText;
import app.base.WorkViewFragment;
import algebra.expr.Expression;
import mm.dispatch.ClickAction;
import app.steps.BaseStep;
import app.steps.ChainedCompositeStep;
import app.steps.StepException;
import ui.expression.ExpressionScreenBase;

public class ChainedAction extends ClickAction {

   private final ChainedCompositeStep composite;

   public ChainedAction(ChainedCompositeStep step) {
      super(step);
      this.composite = step;
   }

   @Override
   public Expression run(ExpressionRenderer renderer) throws StepException {
      // skipRefresh is cleared for the children and restored at the end, so a render set up by a
      // parent keeps its setting afterwards.
      boolean preserve = SkipRefreshAction.skipRefresh;
      SkipRefreshAction.skipRefresh = false;
      BaseStep[] children = composite.getChildren();
      Expression[] controls = composite.getExpressions();
      StatementText text = null;

      // The text describing what is done...
      //
      if (!(composite instanceof Interruptible)) {
         text = composite.describe();
         if (text != null) {
            new PresentStep(text).execute();
         } else {
            // Give some assurance we are indeed indenting...
            controller.increaseDepth();
         }
         if (controls != null) {
            // Queue order: boxes for all controls, then clearing, then the highlight of the first
            // control.
            new RemoveAllStep(controls).schedule();
            new RefreshStep().schedule();
            new ReleaseAction(controls[0]).schedule();
         }
      }

      Expression result;

      // If we are interruptible, we must force a carriage return
      // first if necessary. And, we don't indent the next one...
      if (composite instanceof Interruptible) {
         if (controller.getLastResultText().length() > 8) {
            controller.addLayoutItem(null);
         }
         // Only an interruptible node hands the first child the caller's renderer; otherwise the
         // first child gets a fresh one.
         if (children.length > 1) {
            children[0].getStrategy().run(renderer);
         }
      } else if (children.length > 1) {
         // A lone child is both first and last, so it runs once, below, with the caller's renderer.
         ExpressionRenderer lastRenderer
            = ExpressionScreenBase.createRenderer(controller);
         children[0].getStrategy().run(lastRenderer);
      }
      // Middle children only, index 1 to length-2; with two children this loop doesn't run, with
      // three only index 1 runs.
      for (int i = 1; i < children.length - 1; i++) {
         // Here we can push the reference out one more level...
         ExpressionRenderer lastRenderer
            = ExpressionScreenBase.createRenderer(controller);
         children[i].getStrategy().run(lastRenderer);
      }
      // Queued after the middle children have scheduled their steps and before the last child
      // schedules its own.
      new ReleaseAction(null).schedule();
      if (composite instanceof Interruptible) {
         // We always get a fresh screen for the last step!
         ExpressionRenderer lastRenderer
            = ExpressionScreenBase.createRenderer(controller);
         result = children[children.length - 1].getStrategy().run(lastRenderer);
      } else {
         result = children[children.length - 1].getStrategy().run(renderer);
      }

      new ApplyStep(controls, text != null).execute();
      SkipRefreshAction.skipRefresh = preserve;
      return result;
   }

   @Override
   public void execute() {
      Expression[] controls = composite.getExpressions();
      if (controls != null) {
         for (Expression control : controls) {
            controller.addBox(control);
         }
      }
      try {
         controller.addPendingBox(composite.getResult());
      } catch (StepException ex) {
      }
   }

   /**
    * Deferred: it runs at once when the dispatcher isn't running, so the highlight still happens.
    */
   protected class ReleaseAction extends Action.DeferredStep {

      private final Expression control;

      ReleaseAction(Expression control) {
         this.control = control;
      }

      @Override
      public void execute() {
         WorkViewFragment.getInstance().highlightProblem(control);
      }
   }
}
