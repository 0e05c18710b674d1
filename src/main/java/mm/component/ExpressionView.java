/*
 * Base of every editable expression view: a horizontal LinearLayout that starts with one
 * StatementPane, mainPane, for typed text. Compound subclasses pass a children array to the
 * three-argument constructor, which drops mainPane from the layout, and then fill the array. They
 * override linkChildren, getExpression, the first and last pane lookups, and toString. Text output
 * concatenates the toString of the child views. Font size flows down through addView and
 * setFontSize via applyFontSize, which only ever lowers a descendant's size. Font scale, large
 * font and hints are static and shared by all instances.
 */
package mm.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ScrollView;
import com.nortario.apps.main.MainActivity;
import com.mathstudio.math.solver.R;

import app.base.ExpressionParser;
import app.base.ExpressionRenderer;
import app.base.StatementPane;
import algebra.expr.Expression;

public class ExpressionView extends LinearLayout {
    protected ExpressionView[] children;
    protected ExpressionView parentStatement;
    protected int drawColor = Color.BLACK;
    public StatementPane mainPane;
    protected Context context;
    protected int currentFontSize;
    public static boolean showHints = false;
    public static boolean useLargeFont = false;
    public static FontScale fontScale = FontScale.NORMAL;
    /**
     * Scale used for level 1 in setFontSize. It is NORMAL unless changed, in which case level 1
     * gives no enlargement.
     */
    public static FontScale mediumFontScale = FontScale.NORMAL;
    private static int defaultFontSize = 18;
    private static int largeFontSize = 22;
    private int maxChildCount = 100;

    public ExpressionView(Context context) {
        super(context);
        initView(context);
    }

    public ExpressionView(Context context, ExpressionView parent, ExpressionView[] expViewChildren) {
        this(context);
        parentStatement = parent;
        children = expViewChildren;
        // mainPane is kept as a field even though it leaves the layout, and the first and last
        // pane lookups return it while children is empty.
        removeView(mainPane);
    }

    public ExpressionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ExpressionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        initView(context);
    }

    public enum FontScale {
        NORMAL, LARGE, EXTRA_LARGE
    }

    /**
     * Levels other than 0, 1 and 2 leave fontScale unchanged.
     */
    public static void setFontScale(int level) {
        if (level == 0)
            fontScale = FontScale.NORMAL;
        else if (level == 1)
            fontScale = mediumFontScale;
        else if (level == 2)
            fontScale = FontScale.EXTRA_LARGE;

    }


    public static int getDefaultFinalFont() {
        return useLargeFont ? largeFontSize : defaultFontSize;
    }


    public static float getDefaultFontSize() {
        // With useLargeFont on and EXTRA_LARGE, this is 22 * 1.5 = 33.0. With both defaults it is
        // 18 * 1 = 18.0. getDefaultFinalFont gives the same base without the scale.
        return useLargeFont ? largeFontSize * getFontIncreaseValue() : defaultFontSize * getFontIncreaseValue();
    }

    private static float getFontIncreaseValue() {
        float result = 1;
        switch (fontScale) {
            case NORMAL:
                break;
            case LARGE:
                result = 1.25f;
                break;
            case EXTRA_LARGE:
                result = 1.5f;
                break;
        }
        return result;

    }

    public ExpressionView getChild(int index) {
        return children[index];
    }

    /**
     * Chains keyboard focus: the first pane of each child points to the first pane of the next
     * child, and the last child gets no next pane. Requires children to be set.
     */
    public void linkChildren() {
        for (int t = 0; t < children.length; t++) {
            if (t < children.length - 1) {
                children[t].getFirstStatementPane().setNextPane(children[t + 1].getFirstStatementPane());
            }
        }
    }

    public void initView(Context context) {
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Fixed at construction from the static settings and truncated, so 18 * 1.25 = 22.5
        // becomes 22.
        currentFontSize = (int) getDefaultFontSize();
        mainPane = new StatementPane(context);
        mainPane.requestFocus();
        addView(mainPane);
        mainPane.setTag(0);
        mainPane.setTextColor(getResources().getColor(R.color.myTextPrimaryColorDark));
        this.context = context;
    }

    /**
     * ExpressionView is tested before ViewGroup because it is itself a ViewGroup; without that
     * order it would only be recursed into and its own size would not be set. Every branch takes
     * the minimum, so a child at 12 sp stays at 12 when 18 is passed. Text views compare against
     * their current size converted from px to sp.
     */
    public void applyFontSize(View rv, int size) {
        if (rv instanceof ExpressionView) {
            int newFontSize = Math.min(((ExpressionView) rv).getNewFontSize(), size);

            ((ExpressionView) rv).setFontSize(newFontSize);
        } else if (rv instanceof StatementPane)
            ((StatementPane) rv).setTextSize(TypedValue.COMPLEX_UNIT_SP, Math.min(size, MainActivity.pxToSp(((StatementPane) rv).getTextSize())));
        else if (rv instanceof TextView)
            ((TextView) rv).setTextSize(TypedValue.COMPLEX_UNIT_SP, Math.min(size, MainActivity.pxToSp(((TextView) rv).getTextSize())));
        else if (rv instanceof ViewGroup)
            for (int t = 0; t < ((ViewGroup) rv).getChildCount(); t++)
                applyFontSize(((ViewGroup) rv).getChildAt(t), size);
    }

    /**
     * Walks the whole subtree and blanks the hint text and hint background of every StatementPane.
     */
    public void clearHints(ViewGroup g) {
        for (int i = 0; i != g.getChildCount(); i++) {
            if (g.getChildAt(i) instanceof StatementPane) {
                ((StatementPane) g.getChildAt(i)).setHint("");
                ((StatementPane) g.getChildAt(i)).setBackgroundAsHint(null);
            } else if (g.getChildAt(i) instanceof ExpressionView)
                clearHints((ExpressionView) g.getChildAt(i));
            else if (g.getChildAt(i) instanceof ViewGroup)
                clearHints((ViewGroup) g.getChildAt(i));

        }
    }

    /**
     * With no children, one child view is created and the whole expression is rendered into it.
     * Otherwise the t-th subexpression of e goes into children[t], so e must have at least
     * children.length subexpressions, and context ids are copied to view ids.
     */
    public void setExpression(Expression e, boolean clearName, boolean clearHints) {
        if (children == null) {
            children = new ExpressionView[1];
            children[0] = new ExpressionView(context);
            addView(children[0]);
            new ExpressionRenderer(context, children[0], clearName, clearHints).renderExpression(e);
        } else {
            for (int t = 0; t < children.length; t++) {
                ExpressionView c = children[t];
                new ExpressionRenderer(context, c, clearName, clearHints).renderExpression(e.getChild(t));
                if (e.getChild(t).hasContext())
                    c.setId(e.getChild(t).getContext().getId());
            }

            if (e.hasContext())
                this.setId(e.getContext().getId());
        }
    }

    /**
     * Shrinks the new view's font first. When anything other than mainPane is added and mainPane
     * is blank, the pane is emptied and its minimum width is dropped so it takes no room. The
     * indexed overload does only the shrinking.
     */
    @Override
    public void addView(View child) {
        applyFontSize(child, currentFontSize);
        if (!child.equals(mainPane)) {
            String s = mainPane.getText().toString();
            if (s.trim().isEmpty()) {
                mainPane.setText("");
                mainPane.setMinEms(0);
            }
        }
        super.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        applyFontSize(child, currentFontSize);
        super.addView(child, index);
    }

    public void clearChildren() {
        children = null;
    }

    /**
     * A view whose only child is a StatementPane counts as 1, and nested ExpressionViews add their
     * own counts. A view holding two such leaf views plus labels therefore returns 2.
     */
    public int getChildExpressionViewsCount() {
        int count = 0;
        for (int t = 0; t != getChildCount(); t++) {
            View item = getChildAt(t);
            if (item instanceof ExpressionView)
                count += ((ExpressionView) item).getChildExpressionViewsCount();
            else if (item instanceof StatementPane)
                if (count == 0 && getChildCount() == 1)
                    count++;
        }

        return count;
    }

    /**
     * A parse failure shows an error dialog and returns null, so callers get null rather than an
     * exception.
     */
    public Expression getExpression() {
        ExpressionParser p = new ExpressionParser(mainPane.getText().toString());
        Expression exp = null;
        try {
            exp = p.parseInput();
        } catch (ExpressionParser.ParseException e) {
            ExpressionParser.showErrorDialog(context, e.getMessage(), getResources().getColor(R.color.myPrimaryColor));
        }
        return exp;

    }

    public StatementPane getFirstStatementPane() {
        // Recurses through first children down to a leaf pane. getLastStatementPane mirrors this
        // through last children.
        return children != null && children.length != 0 ? children[0].getFirstStatementPane() : mainPane;
    }

    public StatementPane getLastStatementPane() {
        return children != null && children.length != 0 ? children[children.length - 1].getLastStatementPane() : mainPane;
    }

    public int getNewFontSize() {
        return currentFontSize;
    }

    public int getNumberOfChildren() {
        return children.length;
    }

    public ExpressionView getParentStatement() {
        return parentStatement;
    }

    public void setDrawColor(int color) {
        drawColor = color;
        super.invalidate();
    }

    public void setFontSize(int fontSize) {
        currentFontSize = fontSize;

        mainPane.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentFontSize);
        for (int i = 0; i < getChildCount(); i++) {
            applyFontSize(getChildAt(i), fontSize);
        }
    }

    public void setMaxChildCount(int maxChildCount) {
        this.maxChildCount = maxChildCount;
    }

    @Override
    public String toString() {
        // When the first child is a ScrollView, only that scroll view's children are concatenated.
        // Otherwise every direct child is concatenated in layout order.
        String s = "";
        if (getChildAt(0) instanceof ScrollView) {
            for (int y = 0; y != ((ScrollView) getChildAt(0)).getChildCount(); y++)
                s += ((ScrollView) getChildAt(0)).getChildAt(y).toString();

        } else
            for (int i = 0; i != getChildCount(); i++)

                s += getChildAt(i).toString();
        return s;
    }
}
