/*
 * Checks candidate solutions by substituting each into an expression and evaluating both sides.
 * create builds a tree: a Junction of candidates becomes a composite step with one child per
 * branch, and an equation with a variable on its left becomes a leaf. Running starts through
 * setParent, which calls step. A composite runs its children one at a time, and each child's
 * finish calls back into the parent's finish. A leaf records its calculation in history and judges
 * the last expression reached; the composite then gathers the candidates that passed into result.
 */
package app.solver;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import algebra.expr.Disjunction;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Junction;
import algebra.expr.UniversalStatement;
import algebra.expr.UniversalStatement.Quantifier;
import algebra.expr.Variable;
import algebra.solver.ExpressionMatcher;
import algebra.steps.Substitute;
import app.base.ExpressionRenderer;
import app.base.StatementText;
import app.base.Translations;
import app.base.WorkViewFragment;
import mm.dispatch.action.Action.NoOpStep;
import mm.dispatch.action.ActionRunner.Mode;
import app.steps.BaseStep;
import app.steps.CalculateStep;
import app.steps.StepException;

public class EquationStep extends Simplify {
   /**
    * The candidate being checked, a deepCopy of checkFor; finish renders it and the composite
    * collects it when the child is correct.
    */
   private Expression original;
   /**
    * Value put in place of solveVariable: the right child of an equation candidate, left unset for
    * composite steps.
    */
   private Expression rightSide;
      /*
      * Uses Substitute to replace equation with expressions. Evaluates expressions if necessary.
      * Checks if expressions match.
      * */
   private Variable solveVariable;
   private StepSolver parent;
   private boolean composite; /*whether this is a compound step or not.*/
   /**
    * One leaf or nested step per branch of a Junction candidate, run strictly in array order.
    */
   private EquationStep[] children;
   /**
    * Index of the child now running; finish advances it, and the composite finishes once it
    * reaches the last child.
    */
   private int childIndex;

   private EquationStep(Expression expression, WorkViewFragment display) {
      super(expression.deepCopy(), display);
      // isSolved and the leaf path of step use solverState, so it is created here and not left to
      // Simplify.init.
      solverState = new Evaluator();
   }

   /** returns null if unable to create the step.*/
   public static EquationStep create(Expression expression, Expression checkFor, WorkViewFragment display) {
      // For checkFor x = 2 this gives a leaf with solveVariable x and rightSide 2; 3 = x gives
      // null; a Junction of x = 2 and x = -1 gives a composite of two leaves, and one invalid
      // branch makes the whole call return null.
      EquationStep q = new EquationStep(expression, display);
      q.original = checkFor.deepCopy();
      if (checkFor instanceof Junction) {
         q.composite = true;
         int subStepsLen = checkFor.childCount();
         q.children = new EquationStep[subStepsLen];
         for (int i = 0; i < subStepsLen; i++) {
            q.children[i] = EquationStep.create(expression, checkFor.getChild(i), display);
            /*happens if invalid child*/
            if (q.children[i] == null) return null;
         }
         // The composite takes its variable from the first branch, so a Junction needs at least
         // one child; finish uses it for the no-numbers statement.
         q.solveVariable = q.children[0].solveVariable;
      } else if (checkFor.getKind() == Kind.EQUATION) {
         q.rightSide = q.original.getChild(1);
         //Only equations with a variable on the left side can be checked
         if (!(checkFor.getChild(0) instanceof Variable)) return null;
         q.solveVariable = (Variable) checkFor.getChild(0);
      } else {
         return null;
      }
      return q;
   }

   /*Assigns the parent and runs the step*/
   public void setParent(StepSolver parent) {
      this.parent = parent;
      step();
   }

   /**
    * A composite counts as solved only when every child is solved; a leaf substitutes the
    * candidate and compares the two sides.
    */
   public boolean isSolved() {
      if (composite) {
         boolean solved = true;
         for (EquationStep i : children) if (!i.isSolved()) solved = false;
         return solved;
      } else {
         // Candidates that are not an equation with a variable on the left count as solved.
         if (original.getKind() != Kind.EQUATION || original.getChild(0).getKind() != Kind.VARIABLE) return true;
         Expression calc;
         // Expressions containing calculus are compared as they stand, without substitution.
         if (initialExpr.containsCalculus()) calc = initialExpr.deepCopy(); else

            try {
               calc = new Substitute(initialExpr, solveVariable, rightSide).getResult();
            } catch (StepException stepException) {
               return false;
            }
         try {
            // Without constants both sides are first compared as floats; NaN on either side gives
            // false, and any exception falls through to symbolic evaluation.
            if (!calc.containsKind(Kind.CONSTANT)) {
               float l = calc.getChild(0).floatValue();
               float r = calc.getChild(1).floatValue();
               if (!Float.isNaN(l) && !Float.isNaN(r)) return ExpressionMatcher.approxEquals(l, r);
               else return false;
            }
         } catch (Exception e) { /*ignore*/ }
         // At most 100 evaluation rounds, repeated while the evaluator does not report calc as
         // unsolved; the sides are then compared symbolically.
         int i = 100;
         while (!solverState.isUnsolved(calc)) {
            if (i-- <= 0) break;
            try {
               calc = solverState.evaluateChecked(calc).getResult();
            } catch (StepException stepException) {
               return false;
            }
         }
         return ExpressionMatcher.isEquivalent(calc.getChild(0), calc.getChild(1));
      }
   }

   /*Substitutes the candidate solution into the expression and evaluates the result*/
   @Override
   public void step() {
      // Only the first child starts here; finish starts each following child.
      if (composite) {
         childIndex = 0;
         children[childIndex].setParent(this);
      } else {
         // Shows "Evaluate <expression> for <candidate>" before clearing the view for the
         // substituted form.
         applyTheme(0);
         ExpressionRenderer o = createOverlayPanel(true);
         o.new TextAction(Translations.translateWithSpacing("Evaluate", false, true)).schedule();
         o.renderNode(initialExpr);
         o.new TextAction(Translations.translateWithSpacing("for", true, true)).schedule();
         o.renderNode(original);
         clearView();

         ExpressionRenderer jj = createOverlayPanel(true);

         try {
            // If substitution fails the step ends here without calling finish.
            initialExpr = new Substitute(initialExpr, solveVariable, rightSide).getResult();
         } catch (StepException stepException) {
            return;
         }
         jj.renderNode(initialExpr);
         // Constant-free expressions are worked through the CalculateStep chain here; others go to
         // the Simplify solver.
         if (!initialExpr.containsKind(Kind.CONSTANT)) {
            current = this;
            // history is created once per step object; later runs keep appending to it.
            if (!started) {
               history = new Stack<Expression>();
               history.add(initialExpr);
               started = true;
            }
            setUseFlag(true);
            steps = new ArrayList<BaseStep>();
            BaseStep next = CalculateStep.create(initialExpr);
            boolean appendFalseTerm = false;
            // Each step is stored and its result pushed onto history; the loop stops when
            // CalculateStep.create returns null, getResult throws, or create throws.
            while (true) {
               if (next == null) break;
               Expression nextExp = null;
               try {
                  steps.add(next);
                  nextExp = next.getResult();
                  history.add(nextExp);
               } catch (Exception e) {
                  break;
               }
               try {
                  next = CalculateStep.create(nextExp);
                  appendFalseTerm = true;
               } catch (Exception e) {
                  appendFalseTerm = true;
                  break;
               }
            }
            //remove expression after final step for in solver
            if (appendFalseTerm) history.remove(history.size() - 1);
            // executeNext runs the collected steps, and finish then judges the last history entry.
            executeNext();
            finish();
         } else {
            // Simplify.init solves the substituted expression, so it must run after substituting.
            getSolver();
         }
      }
   }

   @Override
   public StatementText describe() {
      StatementText s = new StatementText();
      s.appendTranslated("Evaluate", false, true);
      s.appendExpression(initialExpr);
      s.appendText("\n");
      s.appendTranslated("for", false, true);
      s.appendExpression(original);
      return s;
   }

   /**
    * A universal result passes only for ALLNUMBERS; a decimal left side also passes within 0.0596,
    * so 0.5 = 0.55 (difference 0.05) is correct, while 0.5 = 0.6 must be symbolically equivalent.
    */
   public boolean isCorrect() {
      if (result == null) {
         return false;
      }
      if (result.getKind() == Kind.UNIVERSAL) {
         return ((UniversalStatement) result).getQuantifier() == Quantifier.ALLNUMBERS;
      } else if (result.getChild(0).getKind() == Kind.DECIMAL) {
         return ExpressionMatcher.approxEqualsWithin(result.getChild(0).floatValue(), result.getChild(1).floatValue(), 0.0596) || ExpressionMatcher.isEquivalent(result.getChild(0), result.getChild(1));
      } else {
         return ExpressionMatcher.isEquivalent(result.getChild(0), result.getChild(1));
      }
   }

   @Override
   public void finish() {
      if (composite) {
         // With two children, child 0 finishing sees index 0 < 1 and starts child 1; child 1
         // finishing sees index 1 and collects. No correct child gives no numbers, one gives its
         // equation, several give a Disjunction.
         if (childIndex >= children.length - 1) {
            List<Expression> s = new ArrayList<Expression>();
            for (int i = 0; i < children.length; i++) {
               if (children[i].isCorrect()) s.add(children[i].original.deepCopy());
            }
            if (s.isEmpty()) result = new UniversalStatement((Variable) solveVariable.deepCopy(), Quantifier.NONUMBERS);
            if (s.size() == 1) result = s.get(0);
            else if (s.size() > 1) result = new Disjunction(s.toArray(new Expression[]{}));
            ExpressionRenderer q = createOverlayPanel(true);
            if (result != null) q.renderExpression(result);
            // The result goes to the parent, which becomes current and finishes in turn.
            if (parent != null) {
               parent.result = result;
               (current = parent).finish();
            } else super.finish();
         } else {
            childIndex++;
            children[childIndex].setParent(this);
         }
      } else {
         // The last expression reached, e.g. 4 = 4, is what isCorrect compares.
         result = history.peek();
         resetView();
         ExpressionRenderer g = createOverlayPanel(true);
         g.renderExpression(original.deepCopy());
         if (isCorrect()) {
            g.new TextAction(Translations.translateWithSpacing("checks out", true, false)).schedule();
            display.addTextItem(Translations.translateWithSpacing("Solution satisfy the original equation", false, false), null);
         } else {
            g.new TextAction(Translations.translateWithSpacing("fails_extraneous_solution", true, false)).schedule();
            display.addTextItem(Translations.translateWithSpacing("Solution doesn't satisfy the original equation", false, false), null);
         }
         new NoOpStep(Mode.LONG).schedule();
         // Only a standalone leaf or one under a non-EquationStep parent reports no numbers; a
         // composite parent builds its own result from isCorrect.
         if (!isCorrect() && !(parent instanceof EquationStep)) {
            UniversalStatement noSolution = new UniversalStatement((Variable) solveVariable.deepCopy(), Quantifier.NONUMBERS);
            if (parent != null) parent.result = noSolution;
            ExpressionRenderer j = createOverlayPanel(true);
            j.renderExpression(noSolution);
         }
         if (parent != null) (current = parent).finish();
         else super.finish();
      }
      // Runs after either branch and pairs with applyTheme(0) in step.
      applyTheme(1);
   }
}
