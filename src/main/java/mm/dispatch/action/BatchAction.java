/*
 * Animates a substitution. run shows the description at once and renders the result. It then
 * queues box, pause and highlight steps for each new term. execute shows the final boxes straight
 * away.
 */
package mm.dispatch.action;

import app.base.ExpressionRenderer;
import app.base.StatementText;
import mm.dispatch.action.ActionRunner.Mode;
import algebra.expr.Expression;
import mm.dispatch.ClickAction;
import app.steps.StepException;
import algebra.steps.Substitute;

public class BatchAction extends ClickAction {

   private final Substitute substitute;

   public BatchAction(Substitute step) {
      super(step);
      this.substitute = step;
   }

   @Override
   public Expression run(ExpressionRenderer renderer) throws StepException {

      StatementText text = substitute.describe();
      if (text != null) {
         new PresentStep(text).execute();
      }

      Expression result = substitute.getResult();
      renderer.renderNode(result);

      Expression replacement = substitute.getReplacement();
      Expression[] newTerms = substitute.getNewTerms();
      Expression[] oldTerms = substitute.getOldTerms();
      // oldTerms is indexed by the length of newTerms, so it needs at least as many entries. For
      // each pair it queues up to five steps: the replacement box if there is a replacement, the
      // old-term box, the new-term pending box, a MEDIUM pause and a highlight clear.
      for (int i = 0; i < newTerms.length; i++) {
         if (replacement != null) {
            new RemoveStep(replacement).schedule();
         }
         new RemoveStep(oldTerms[i]).schedule();
         new AddStep(newTerms[i]).schedule();
         new NoOpStep(Mode.MEDIUM).schedule();
         new RefreshStep().schedule();
      }
      // The null cast selects the array constructor. Passing text!=null lowers the depth only if a
      // PresentStep raised it.
      new ApplyStep((Expression[]) null, /* layout */ text!=null).execute();
      return result;
   }

   @Override
   public void execute() {
      Expression replacement = substitute.getReplacement();
      // A replacement without context borrows the first old term's context. Here the replacement
      // may be null; when it is not, there must be at least one old term.
      if (replacement != null && !replacement.hasContext()) {
         replacement.setContext(substitute.getOldTerms()[0].getContext());
      }
      if (replacement != null) {
         controller.addBox(replacement);
      }
      Expression[] newTerms = substitute.getNewTerms();
      // Every new term gets a pending box, and the replacement, if any, gets a normal box.
      for (Expression term : newTerms) {
         controller.addPendingBox(term);
      }
   }
}
