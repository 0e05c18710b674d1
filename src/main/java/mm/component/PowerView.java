/*
 * Exponent view: a vertical layout with one child holding the exponent, drawn at two thirds of the
 * font size and raised by a bottom margin. setExpression renders the whole given expression into
 * that child. toString wraps the child's text as "^(...)".
 */
package mm.component;

import android.content.Context;

import app.base.ExpressionRenderer;
import algebra.expr.Expression;

public class PowerView extends ExpressionView {
    public PowerView(Context context, ExpressionView parent) {
        super(context, parent, new ExpressionView[1]);
        setOrientation(VERTICAL);
        children[0] = new ExpressionView(context);
        // The size is lowered before addView, so the child is shrunk on insertion. From 18 this
        // sets 12, addView takes min(18, 12) = 12, and the margin then becomes 12 * 2 / 3 = 8.
        setFontSize(getExponentNewFontSize());
        addView(children[0]);
        children[0].requestFocus();
        ((LayoutParams) children[0].getLayoutParams()).bottomMargin = getExponentNewFontSize();
    }

    public PowerView(Context context, ExpressionView parent, boolean setExponentToTwo) {
        this(context, parent);
        // Presets the exponent to 2 and moves focus to the pane after it.
        children[0].mainPane.setText("2");
        children[0].mainPane.getNextPane().requestFocus();
    }

    @Override
    public void setExpression(Expression e, boolean clearName, boolean clearHints) {
        // Unlike the base class, the whole of e is rendered into the single child, not e's
        // subexpressions.
        children[0].currentFontSize = getNewFontSize();
        new ExpressionRenderer(context, children[0], clearName, clearHints).renderExpression(e);
        if (e.hasContext())
            children[0].setId(e.getContext().getId());

    }

    public int getExponentNewFontSize() {

        return currentFontSize * 2 / 3;
    }

    /**
     * After the normal measure, the exponent's bottom margin is reset to half this view's measured
     * height, replacing the margin set in the constructor.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;
        width = widthSize;
        height = heightSize;
        setMeasuredDimension(width, height);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ((LayoutParams) children[0].getLayoutParams()).bottomMargin = getMeasuredHeight() / 2;
    }

    @Override
    public String toString() {
        // mainPane was removed, so the first layout child is children[0].
        return "^(" + getChildAt(0).toString() + ")";
    }


}
