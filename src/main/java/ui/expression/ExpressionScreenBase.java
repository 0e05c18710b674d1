/*
 * Base for screens that show step-by-step solutions: it ties the StepSolver to an Android context
 * and a WorkViewFragment and places one ExpressionView per rendered row in that fragment. The
 * constructor fixes the shared solver time limit and turns logging off, onStepAdded renders each
 * new step's expression, and clearView and resetView move the fragment one nesting level deeper or
 * back for sub-steps.
 */
package ui.expression;

import android.content.Context;

import com.nortario.apps.main.MainActivity;
import com.mathstudio.math.solver.R;

import app.base.ExpressionRenderer;
import app.base.Logger;
import app.base.WorkViewFragment;
import mm.component.ExpressionTextView;
import mm.component.ExpressionView;
import app.solver.StepSolver;
import algebra.expr.Expression;

public abstract class ExpressionScreenBase extends StepSolver
{
    protected Context context;
    protected ExpressionScreenBase(Expression expression, WorkViewFragment display)
    {
        super(expression, display);
        // Without a display the application context is used, so resources and views can still be
        // created.
        if (display != null)
            context = display.getContext();
        else
            context = MainActivity.getAppContext();
        // defaultLimit is static, so 15 applies to every solver; lastUpdate lands 15 × 1000 =
        // 15000 ms after the current time.
        StepSolver.defaultLimit = 15;
        lastUpdate = System.currentTimeMillis() + defaultLimit * 1000;
        Logger.disableLogging();
    }

    public static ExpressionRenderer createRenderer(WorkViewFragment panel)
    {
        Context context = panel.getContext();
        ExpressionView exprView = new ExpressionView(context);
        panel.addLayoutItem(exprView);
        return new ExpressionRenderer(context, exprView);
    }

    public static void prepare()
    {
    }

    /**
     * Ready once a solver run has been set up, i.e. buildSteps has set root.
     */
    public static boolean isReady()
    {
        return root != null;
    }
    protected void applyTheme(int theme)
    {
        // primaryTextColor is static, so the choice affects every ExpressionTextView; theme 0
        // takes the primary color and any other value the dark-theme text color.
        if (theme == 0)
            ExpressionTextView.primaryTextColor = context.getResources().getColor(R.color.myPrimaryColor);
        else
            ExpressionTextView.primaryTextColor = context.getResources().getColor(R.color.myTextPrimaryColorDark);
    }

    @Override
    protected void showError(String message)
    {
        com.gc.materialdesign.b.a.a(context, app.base.Translations.translate("Error"), message, context.getResources().getColor(R.color.myPrimaryColor));
    }

    protected ExpressionRenderer createOverlayPanel(boolean clear)
    {
        ExpressionView exprView = new ExpressionView(context);
        display.addLayoutItem(exprView);
        return new ExpressionRenderer(context, exprView, clear);
    }

    @Override
    protected void onStepAdded()
    {
        ExpressionView exprView = new ExpressionView(context);
        display.addLayoutItem(exprView);
        // The step's result row comes first, then the text row that its description (written while
        // the result renders through the step) joins; the step's sub-steps nest under that row.
        display.addLayoutItem(null);
        // Renders the current expression into the view added first, above the empty text row.
        ExpressionRenderer renderer = new ExpressionRenderer(context, exprView);
        renderer.renderExpression(currentExpr);
    }

    protected void clearView()
    {
        // Each call nests later rows one level deeper; resetView undoes one level, so the two are
        // used in pairs.
        display.increaseDepth();
    }
    protected void resetView()
    {
        display.decreaseDepth();
    }

}
