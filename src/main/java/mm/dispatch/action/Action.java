/*
 * Base of the per-step renderers. Each action wraps a step node, and its run method describes the
 * step, renders its result and builds Step objects that change the shared controller's highlights,
 * boxes and depth. A Step either runs at once through execute or goes onto the dispatcher's queue
 * through schedule. The Step's Mode chooses how long the dispatcher waits after running it. The
 * static controller is used by every action and step, so it has to be set first.
 */
package mm.dispatch.action;

import app.base.ExpressionRenderer;
import app.base.StatementText;
import app.base.WorkViewFragment;
import mm.dispatch.action.ActionRunner.Mode;
import algebra.expr.Expression;
import mm.dispatch.ActionDispatcher;
import app.steps.BaseStep;
import app.steps.StepException;

/**
 * The renderer associated with one step. The node holds
 * the step, while the action animates it as a series of
 * queued steps.
 */
public abstract class Action {

   protected BaseStep node;
   protected boolean enabled = true;
   /**
    * Static, so one controller serves every action and nested step; it stays null until
    * ClickAction.setController is called.
    */
   public static WorkViewFragment controller;

   protected Action(BaseStep node) {
      this.node = node;
   }

   // Show the step's description.
   //
   protected abstract void present(StatementText text);

   // Phase in which a parent runs this action.
   //
   public Phase getPhase() { return Phase.WITH_OUTPUT; }
   
   /**
    * A SequenceAction parent evaluates only children whose strategy reports FIRST in its child
    * loop; the default WITH_OUTPUT children are skipped there.
    */
   protected enum Phase {
      FIRST,
      WITH_OUTPUT
   }

   // Actually carry out the transformation and return the result.
   // Some steps have no result...
   //
   public abstract Expression run(ExpressionRenderer renderer) throws StepException;

   public void setEnabled(boolean flag) {
      this.enabled = flag;
   }

   // Perform the action right now.
   //
   public abstract void execute();

   /**
    * The mode is fixed at construction but can be replaced through withMode, which returns the
    * same instance so calls can be chained.
    */
   public abstract static class Step {

      private Mode mode;

      protected Step(Mode mode) {
         this.mode = mode;
      }

      public Step withMode(Mode mode) {
         this.mode = mode;
         return this;
      }

      public abstract void execute();

      /**
       * While the dispatcher is not running, for example after transition(NONE), the step is
       * neither queued nor run; it is simply dropped.
       */
      public void schedule() {
         if (ActionDispatcher.getInstance().isRunning()) {
            //// Add it to the queue
            ActionDispatcher.getInstance().enqueue(this);
         }
      }

      public Mode getMode() {
         return mode;
      }
   }

   /**
    * NONE mode makes the dispatcher post the next step after 0 ms.
    */
   protected static class RefreshStep extends Step {

      public RefreshStep() {
         super(Mode.NONE);
      }

      @Override
      public void execute() {
         controller.clearHighlights();
      }
   }

   /**
    * Clears highlights and, when refresh is true, lowers the depth. Callers pass whether a
    * PresentStep ran, so each increaseDepth is paired with one decreaseDepth.
    */
   protected class ApplyStep extends Step {

      private final Expression[] controls;
      private final boolean refresh;

      public ApplyStep(Expression control, boolean refresh) {
         // The one-element array is created first and filled afterwards because the call to
         // this(...) must be the first statement.
         this(new Expression[1], refresh);
         controls[0] = control;
      }

      public ApplyStep(Expression[] controls, boolean refresh) {
         super(Mode.NONE);
         this.controls = controls;
         this.refresh = refresh;
      }

      @Override
      public void execute() {
         controller.clearHighlights();
         if (refresh) {
            controller.decreaseDepth();
         }
      }
   }

   /**
    * A non-static inner class, so present resolves to the enclosing action's implementation. It
    * raises the depth, and a later ApplyStep with refresh set lowers it again.
    */
   public class PresentStep extends Action.Step {

      private final StatementText result;

      public PresentStep(StatementText result) {
         super(Mode.SHORT);
         this.result = result;
      }

      @Override
      public void execute() {
         present(result);
         controller.increaseDepth();
      }
   }

   /**
    * Boxes one expression through addBox; in NONE mode no wait follows it.
    */
   protected static class RemoveStep extends Step {

      private final Expression control;

      public RemoveStep(Expression control) {
         super(Mode.NONE);
         this.control = control;
      }

      @Override
      public void execute() {
         controller.addBox(control);
      }
   }

   /**
    * Adds a pending box in MEDIUM mode, so the dispatcher waits mediumDelay afterwards.
    */
   protected static class AddStep extends Action.Step {

      private final Expression control;

      public AddStep(Expression control) {
         super(Mode.MEDIUM);
         this.control = control;
      }

      @Override
      public void execute() {
         controller.addPendingBox(control);
      }
   }

   protected static class RemoveAllStep extends Step {

      Expression[] controls;

      /**
       * A null array would throw in execute, so callers check for null before building this step.
       */
      public RemoveAllStep(Expression[] controls) {
         super(Mode.MEDIUM);
         this.controls = controls;
      }

      @Override
      public void execute() {
         for (Expression control : controls) {
            controller.addBox(control);
         }
      }
   }

   /**
    * Does nothing when run; it only inserts the delay of its mode into the queue.
    */
   public static class NoOpStep extends Action.Step {

      public NoOpStep(Mode mode) {
         super(mode);
      }

      @Override
      public void execute() {
      }
   }

   /**
    * Runs in NONE mode. Unlike a plain Step, it runs at once when the dispatcher is not running
    * instead of being dropped.
    */
   public abstract static class DeferredStep extends Step {

      public DeferredStep() {
         super(Mode.NONE);
      }

      /**
       * If the queue is active, simply enqueue it.
       * Otherwise, just do it now.
       */
      @Override
      public void schedule() {
         if (ActionDispatcher.getInstance().isRunning()) {
            ActionDispatcher.getInstance().enqueue(this);
         } else {
            execute();
         }
      }
   }
}
