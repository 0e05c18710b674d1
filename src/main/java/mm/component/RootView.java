/*
 * Editable n-th root widget: a PowerBox holding the index, followed by a vertical stack of a
 * 1-pixel black bar over the radicand view. The one-argument constructor makes the PowerBox create
 * an editable exponentView. The string constructor shows a fixed label and leaves exponentView
 * null. getPower and linkChildren branch on whether exponentView exists, and toString emits
 * root(index,radicand).
 */
package mm.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortario.apps.main.MainActivity;

public class RootView extends ExpressionView
{
    private ExpressionView exponentView;
    private PowerBox powerBox;
    private OverlineView overlineView;
    private ExpressionView radicandView;
    private String power;

    public RootView (Context c, ExpressionView par)
    {
        // Only one child slot, the radicand; the index view lives in the PowerBox, not in
        // children.
        super(c, par, new ExpressionView[1]);
        power = "2";
        // The PowerBox must exist before init, which adds it first. Its constructor also assigns
        // exponentView, which init then checks to choose focus.
        powerBox = new PowerBox(c);
        init();
    }

    public RootView (Context c, ExpressionView par, String n)
    {
        super(c, par, new ExpressionView[1]);
        this.power = n;
        powerBox = new PowerBox(c, power);
        init();
    }

    private void init()
    {
        radicandView = new ExpressionView(context);
        children[0] = radicandView;
        overlineView = new OverlineView(context);
        addView(powerBox);
        TextView view= new TextView(context);
        view.setHeight(1);
        view.setBackgroundColor(Color.BLACK);
        LinearLayout linearLayout = new LinearLayout((context));
        LinearLayout.LayoutParams buttonLayoutParams= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        powerBox.setLayoutParams(buttonLayoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(view);
        linearLayout.addView(children[0]);
        ((LayoutParams)view.getLayoutParams()).topMargin = 1;
        // The radicand is tagged 1, and the index view inside the PowerBox is tagged 0.
        children[0].setTag(Integer.valueOf(1));
        addView(linearLayout);
        invalidate();
        if(exponentView!=null && exponentView.toString().isEmpty())
        {
            exponentView.requestFocus();

        }
        else
            children[0].requestFocus();
    }

    @Override
    public void linkChildren()
    {
        // With an editable index, its first pane hands on to the radicand's first pane, so input
        // moves from index to radicand. Without one, the default linking applies.
        if(exponentView!=null)
            exponentView.getFirstStatementPane().setNextPane(this.children[0].getFirstStatementPane());
        else
            super.linkChildren();
    }

    public int getExponentFontSize()
    {
        // The index uses two-thirds of the current font size with integer division: 24 gives 16,
        // and 25 also gives 16.
        return this.currentFontSize * 2 / 3;
    }

    public String getPower()
    {
        if(exponentView!=null)
            return exponentView.toString();
        else
            return (power.trim().equals("")) ? "2" : power;

    }

    public ExpressionView getRadicand () { return radicandView; }

    @Override
    public String toString()
    {
        return "root("+getPower()+","+getRadicand()+")";
    }

    private class OverlineView extends RelativeLayout
    {
        Paint paint;

        protected OverlineView(Context c)
        {
            super(c);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Cleared so that onDraw runs; a RelativeLayout otherwise skips its own drawing.
            setWillNotDraw(false);
            View child=new View(c);
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,1);
            child.setLayoutParams(lp);
            child.setBackgroundColor(Color.RED);
            addView(child);
        }

        @Override
        protected void onDraw (Canvas c)
        {
            paint.setColor(drawColor);
            // Draws from (0,2) to (width-3,1) in drawColor, then lets the layout draw its children
            // on top.
            c.drawLine(0, 2, (float)this.getWidth() - 3, 1, paint);
            super.onDraw(c);
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec)
        {
            super.setMeasuredDimension(MeasureSpec.getSize(widthSpec) + 10, MeasureSpec.getSize(heightSpec) + 10);
            super.onMeasure(widthSpec, heightSpec);
        }
    }

    private class PowerBox extends RelativeLayout
    {
        Paint paint;
        private ExpressionTextView textView;
        protected PowerBox(Context c)
        {
            super(c);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            setWillNotDraw(false);
            // This constructor gives the outer RootView its editable exponentView, at the reduced
            // exponent font size.
            exponentView = new ExpressionView(c);
            exponentView.setFontSize(getExponentFontSize());
            addView(exponentView);
            exponentView.setPadding(0,0,5,15);
            exponentView.requestFocus();
            exponentView.setBackgroundColor(Color.TRANSPARENT);
            exponentView.setTag(Integer.valueOf(0));
            exponentView.setMaxChildCount(3);
        }

        protected PowerBox(Context c, String power_para)
        {
            super(c);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            setWillNotDraw(false);

            // The fixed index is shown as white text; exponentView stays null in this case.
            textView = new ExpressionTextView(c, power_para, Color.WHITE);
            addView(textView);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getExponentFontSize());
            textView.setPadding(0,0,5,15);

            textView.setTag(Integer.valueOf(0));

        }

        @Override
        protected void onDraw (Canvas c)
        {
            paint.setColor(drawColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1.0f);

            // Draws the radical sign as three strokes through four points: from the left edge at
            // two-thirds height, across to near the right, down to the bottom, then up to the
            // top-right corner. Example: a 60×30 box with dpToPx giving 10 yields (1,20), (53,20),
            // (57,30), (59,1).
            int width = MainActivity.dpToPx(10.0f, context);
            int[] xs = new int[4]; int[] ys = new int[4];
            xs[0] = 1; ys[0] = this.getHeight() * 2 / 3;
            xs[1] = this.getWidth() - width * 7 / 9; ys[1] = ys[0];
            xs[2] = this.getWidth() - width / 3; ys[2] = this.getHeight();
            xs[3] = this.getWidth() - 1; ys[3] = 1;

            for (int i = 0; i < 3; i++)
                c.drawLine(xs[i], ys[i], xs[i+1], ys[i+1], paint);

            super.onDraw(c);
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec)
        {
            super.setMeasuredDimension(MeasureSpec.getSize(widthSpec), MeasureSpec.getSize(heightSpec));
            super.onMeasure(widthSpec, heightSpec);
        }
    }
}
