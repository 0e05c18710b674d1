/*
 * Links an action to the view. Its description is added to the shared controller as a text item
 * tied to this action. A click clears highlights and runs execute only when the dispatcher has
 * nothing queued.
 */
package mm.dispatch;

import android.view.View;

import app.base.StatementText;
import app.base.WorkViewFragment;
import mm.dispatch.action.Action;
import app.steps.BaseStep;

public abstract class ClickAction extends Action implements View.OnClickListener {

   protected ClickAction(BaseStep step) {
      super(step);
      this.node = step;
   }

   /**
    * Sets the static controller that every action and step shares. It must be set before present
    * or onClick run, or they throw NullPointerException.
    */
   public static void setController(WorkViewFragment c) {
      controller = c;
   }

   @Override
   protected void present(StatementText result) {
      controller.addTextItem(result.toString(), this);
   }

   @Override
   public void onClick(View v) {
      controller.clearHighlights();
      if (!ActionDispatcher.getInstance().hasPending()) {
         // Run at once only when no steps are pending.
         execute();
      }
   }
}
