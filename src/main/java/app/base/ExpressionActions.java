/*
 * Inserts a new math construct (power, fraction, limit, root, log, integral or derivative) at the
 * cursor of an equation editor when a button is clicked. InsertExpressionListener maps its type
 * string to a newly built ExpressionView subclass. It finds the focused StatementPane by walking
 * the focused-child chain of its LinearLayout, splits that pane's text at the cursor, and puts
 * left text, construct and right text in a horizontal row. It then re-links the chain of next
 * panes so cursor movement passes through the new construct's panes.
 */
package app.base;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import mm.component.DerivativeView;
import mm.component.ExpressionView;
import mm.component.FractionView;
import mm.component.IntegralView;
import mm.component.LimitView;
import mm.component.LogView;
import mm.component.NaturalLogView;
import mm.component.PowerView;
import mm.component.RootView;

public class ExpressionActions {

    /**
     * Each instance is bound to one type string and one editor layout, and every click inserts a
     * new construct.
     */
    public static class InsertExpressionListener implements View.OnClickListener
    {
        private View.OnClickListener delegate;
        private Context context;
        private String expressionType;
        private final LinearLayout container;

        public InsertExpressionListener(String expressionType, Context context, LinearLayout container, View.OnClickListener delegate) {
            this.delegate = null;
            this.delegate = delegate;
            this.context = context;
            this.container = container;
            this.expressionType = expressionType;
        }

        /**
         * Compares expressionType with the simple class names. A "2" suffix picks the second
         * constructor variant (order 2 for DerivativeView), and "defined" picks the integral built
         * with true. Returns null when no name matches.
         */
        protected ExpressionView createExpression(ExpressionView container) {
            if (this.expressionType.equals(PowerView.class.getSimpleName()))
                return new PowerView(this.context, container);

            if (this.expressionType.equals(PowerView.class.getSimpleName() + "2"))
                return new PowerView(this.context, container,true);

            if (this.expressionType.equals(FractionView.class.getSimpleName()))
                return new FractionView(this.context, container);

            if (this.expressionType.equals(LimitView.class.getSimpleName()))
                return new LimitView(this.context, container);

            if (this.expressionType.equals(RootView.class.getSimpleName() + "2"))
                return new RootView(this.context, container," ");

            if (this.expressionType.equals(RootView.class.getSimpleName()))
                return new RootView(this.context, container );

            if (this.expressionType.equals(NaturalLogView.class.getSimpleName()))
                return new NaturalLogView(this.context, container);

            if (this.expressionType.equals(LogView.class.getSimpleName()))
                return new LogView(this.context, container);

            if (this.expressionType.equals(IntegralView.class.getSimpleName()))
                return new IntegralView(this.context, container,null,false);

            if (this.expressionType.equals(IntegralView.class.getSimpleName() + "defined"))
                return new IntegralView(this.context, container,null,true);

            if (this.expressionType.equals(DerivativeView.class.getSimpleName()))
                return new DerivativeView(this.context, container );

            if (this.expressionType.equals(DerivativeView.class.getSimpleName() + "2"))
                return new DerivativeView(this.context, container,2 );

            return null;
        }

        @Override
        public void onClick(View v) {
            // The delegate runs first, with a null view, before anything is built or inserted.
            delegate.onClick(null);
            ExpressionView insExpr = createExpression(new ExpressionView(this.context));
            insExpr.linkChildren();
            View child = container.getFocusedChild();
            // This row will hold the split text and the new construct. It shadows the container
            // field, which is reached below as this.container.
            ExpressionView container = new ExpressionView(this.context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            container.setLayoutParams(lp);
            container.setOrientation(LinearLayout.HORIZONTAL);
            container.setGravity(Gravity.CENTER);
            container.removeView(container.mainPane);
            ExpressionView parent = null;
            // Descends through focused children to the focused StatementPane, keeping the deepest
            // ExpressionView passed as parent. If the chain ends with nothing focused, nothing is
            // inserted.
            while (!(child instanceof StatementPane)) {
                if (child == null) return;
                if (child instanceof  ExpressionView)
                {
                    parent = (ExpressionView)child;
                    child = ((ExpressionView)child).getFocusedChild();
                }
                else
                    child = ((ViewGroup)child).getFocusedChild();
            }


            if (parent != null)
            {
                // Inside a derivative, only a pane carrying a tag may receive a construct. Any
                // other pane gets a toast and the insert stops.
                if(parent instanceof DerivativeView && child.getTag() == null)
                {
                    Toast toast = Toast.makeText(context, Translations.translate("Variable expected"), Toast.LENGTH_SHORT);
                    toast.show();
                    return;

                }
                // The focused pane is replaced. Its tag holds its index in parent, and that index
                // is used when adding the new row below.
                parent.removeView(child);
                int childIndex = (int)child.getTag();
                // Example: text "x+1" with the cursor at 2 gives leftSide "x+" and rightSide "1".
                int pos = ((StatementPane) child).getSelectionStart();
                CharSequence rightSide = ((StatementPane) child).getText().toString();
                CharSequence leftSide = rightSide.subSequence(0, pos);
                rightSide = rightSide.subSequence(pos, rightSide. length());
               if(rightSide.length() == 0)  rightSide = "";
                StatementPane paneLeft = new StatementPane(this.context,new StatementText(leftSide));
                StatementPane paneRight = new StatementPane(this.context,new StatementText(rightSide));
                // Tags 0, 1 and 2 are the children's indices in the new row, the same index-in-tag
                // rule read from the focused pane above.
                paneLeft.setTag(0);
                insExpr.setTag(1);
                paneRight.setTag(2);
                // All three parts take the size parent.getNewFontSize() reports, so the row's text
                // sizes match each other.
                paneLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP,parent.getNewFontSize());
                insExpr.setFontSize(parent.getNewFontSize());
                paneRight.setTextSize(TypedValue.COMPLEX_UNIT_SP,parent.getNewFontSize());
                container.addView(paneLeft,0);
                container.addView(insExpr,1);
                container.addView(paneRight,2);
                parent.addView(container,childIndex);
                // Re-links navigation in this order: old previous pane, left pane, construct's
                // first through last panes, right pane, then the old pane's next. Moving through
                // panes therefore skips the removed pane.
                if(child instanceof ExpressionView)
                    child = ((ExpressionView)child).mainPane;
                ((StatementPane) child).getPreviousPane().setNextPane(paneLeft);
                paneLeft.setNextPane(insExpr.getFirstStatementPane());
                insExpr.getLastStatementPane().setNextPane(paneRight);
                paneRight.setNextPane(((StatementPane) child).getNextPane());

                // When the inserted power's text is "^(2)", focus skips past it to the start of
                // the right pane.
                if(insExpr instanceof PowerView)
                    if(insExpr.toString().equals("^(2)"))
                    {
                        paneRight.requestFocus();
                        paneRight.setSelection(0);
                    }
            }
            else {
                ((StatementPane) child).setNextPane(insExpr.getFirstStatementPane());
                // With no ExpressionView on the focus path, the focused pane is chained into the
                // construct, and the construct's last pane onto the row's last statement pane. The
                // row is then appended at the end of the editor layout, not split at the cursor.
                insExpr.getLastStatementPane().setNextPane(container.getLastStatementPane());
                container.addView(insExpr, 0);
                container.mainPane.setTag(1);
                this.container.addView(container);
            }
            // Requests a redraw of the editor layout after either branch.
            this.container.invalidate();
        }
    }
}
