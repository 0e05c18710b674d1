/*
 * Editable fraction widget: a vertical stack of a numerator view, a 2-pixel black bar and a
 * denominator view, tagged 0, 1 and 2 by position. getExpression builds a Quotient from the two
 * children, and toString reads layout positions 0 and 2, so it depends on that order.
 * onSizeChanged raises the minimum height of the shorter half to match the taller.
 */
package mm.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.mathstudio.math.solver.R;

import algebra.expr.Expression;
import algebra.expr.Quotient;

/** Defines ExpressionView layout for Fractions. */

public class FractionView extends ExpressionView
{
    private Context context2;

    public FractionView (Context c, ExpressionView par)
    {
        // Two child slots are handed to the superclass and filled in right below.
        super(c, par, new ExpressionView[2]);

        context2 = c;

        for (int i = 0; i < 2; i++)
            children[i] = new ExpressionView(c);
        DividerView d = new DividerView(c);
        this.setOrientation(VERTICAL);
        addView(children[0], 0);
        // The bar is a plain TextView with side margins of 2 that keep it inset from the edges.
        TextView t = new TextView(c);
        t.setHeight(2);
        t.setBackgroundColor(Color.BLACK);
        addView(t,1);
        ((LayoutParams)t.getLayoutParams()).leftMargin = 2;
        ((LayoutParams)t.getLayoutParams()).rightMargin = 2;
        addView(children[1], 2);

        // Tags mirror each view's index in the layout.
        children[0].setTag(Integer.valueOf(0));
        t.setTag(Integer.valueOf(1));
        children[1].setTag(Integer.valueOf(2));

        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Typing starts in the numerator's first pane.
        children[0].getFirstStatementPane().requestFocus();
        ((LayoutParams)children[0].getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        ((LayoutParams)children[1].getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        updateHints();
    }

    public void updateHints ()
    {
        // Hints are set only when showHints is on, in the pane background colour.
        if (showHints)
        {
            children[0].mainPane.setHintTextColor(this.getResources().getColor(R.color.statement_pane_background));
            children[1].mainPane.setHintTextColor(this.getResources().getColor(R.color.statement_pane_background));
            children[0].mainPane.setHint(" x+4 "); children[1].mainPane.setHint(" x-2 ");
        }
    }

    @Override
    public Expression getExpression() { return new Quotient(children[0].getExpression(), children[1].getExpression()); }

    @Override
    protected void onSizeChanged (int w, int h, int w_old, int h_old)
    {
        super.onSizeChanged(w, h, w_old, h_old);
        // Only the shorter half is changed. Example: heights 40 and 60 give the numerator a
        // minimum height of 60.
        int h1 = children[0].getMeasuredHeight(); int h2 = children[1].getMeasuredHeight();
        if (h1 > h2)
            children[1].setMinimumHeight(h1);
        else if (h1 < h2)
            children[0].setMinimumHeight(h2);
    }

    @Override
    public String toString()
    {
        return "(" + getChildAt(0).toString() + ")/(" + getChildAt(2).toString() + ")";
    }

    /**
     * A 1-pixel-high line spanning the full width offered by its parent, drawn in drawColor over
     * white.
     */
    private class DividerView extends View
    {
        Paint paint;
        int width;

        public DividerView(Context c)
        {
            super(c);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            width = this.getWidth();
            paint.setColor(drawColor);
        }

        @Override
        public void onDraw(Canvas c)
        {
            this.setBackgroundColor(Color.WHITE);
            c.drawLine(0, 0, (float)this.getWidth(), 1, paint);
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec)
        {
            // Height is always 1, and width is whatever size the parent's spec gives.
            setMeasuredDimension(MeasureSpec.getSize(widthSpec), 1);
        }
    }

}
