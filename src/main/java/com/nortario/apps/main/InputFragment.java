/*
 * Runs the home input screen: an on-screen math keyboard types into whichever StatementPane has
 * focus inside a shared editor layout, and solve, graph, favourite, random and clear actions work
 * on what was typed. Key taps go through onClick, which edits the pane text, while template keys
 * use ExpressionActions listeners; readEditorExpression joins the editor's child views into one
 * string and ExpressionParser turns it into the shared expression field. Solve and graph both pass
 * that expression and this fragment to VariableSolver.solve; applyVariableValue then reads
 * solveMode, set just before, to either start a background SolveTask or open the graph screen. A
 * chosen step returns through onSolutionChosen, which fills the WorkViewFragment session and
 * resumes the ActionDispatcher paused in onCreateView. Counters and favourites share one private
 * preferences file, and an optional tutorial walks fixed lists of key ids.
 */
package com.nortario.apps.main;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mathstudio.math.solver.R;

import java.util.ArrayList;
import java.util.List;

import app.base.ExpressionActions;
import app.base.ExpressionParser;
import app.base.ExpressionRenderer;
import app.base.OperationChooserFragment;
import app.base.RadioDialog;
import app.base.Span;
import app.base.StatementPane;
import app.base.Translations;
import app.base.VariableSolver;
import app.base.WorkViewFragment;
import app.base.Logger;
import app.solver.Step;
import app.solver.StepSolver;
import ui.expression.ExpressionScreenBase;
import algebra.expr.Expression;
import algebra.expr.Integral;
import algebra.expr.Variable;
import mm.dispatch.ActionDispatcher;
import mm.dispatch.ClickAction;
import mm.component.DerivativeView;
import mm.component.ExpressionTextView;
import mm.component.ExpressionView;
import mm.component.FractionView;
import mm.component.IntegralView;
import mm.component.LimitView;
import mm.component.LogView;
import mm.component.NaturalLogView;
import mm.component.PowerView;
import mm.component.RootView;

/**
 * A fragment that is responsible for handling both keyboard and math editor
 * views.
 */
public class InputFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, RadioDialog.SolutionListener {

    /**
     * Static, so it outlives any one fragment view; bindEditor uses it to carry the editor's first
     * child into a newly inflated layout, and template listeners are built with whatever layout it
     * holds at bind time.
     */
    private static LinearLayout editorLayout;

    /**
     * Opens the one private preferences file named by a resource string; incrementLaunchCount,
     * getSolveCount and incrementSolveCount open the same name directly, so counters and
     * favourites live side by side.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getString(io.monsterx.R.style.TextAppearance_AppCompat_Notification_Title), Context.MODE_PRIVATE);
    }

    /**
     * Determines the bracket that should be used to close expression
     * @param openingBracket
     * @return correct closing bracket
     */
    private String closingBracket(char openingBracket) {
        // Maps '[' to "]", '{' to "}" and '|' to "|"; any other character, including the '('
        // ending "arcsin(", gets ")". onLongClick calls it with the last character of the picked
        // alternative.
        String closing;
        switch (openingBracket) {
            case '[':
                closing = "]";
                break;
            case '{':
                closing = "}";
                break;
            case '|':
                closing = "|";
                break;
            default:
                closing = ")";  //default
                break;
        }
        return closing;
    }

    /**
     * Parses an expression from given string.
     * @param input a string that will be parsed into an expression.
     * @return resulting expression.
     */
    public static Expression parseExpression(String input) {
        // Clears the StepSolver flag before parsing, as readEditorExpression also does. A
        // ParseException is only logged, so a string that fails to parse yields null rather than
        // an exception.
        StepSolver.setUseFlag(false);
        ExpressionParser parser = new ExpressionParser(input);
        Expression result = null;
        try {
            result = parser.parseInput();
        } catch (ExpressionParser.ParseException pe) {
            Log.e("iI", pe.getMessage());
        }
        return result;
    }

    /**
     * Saves given expression to a local list that will later be used to load it.
     * @param context
     * @param expression the expression that will be saved to shared preferences.
     */
    public static void saveToFavorites(Context context, Expression expression) {
        // A null expression only shows a toast and writes nothing.
        if (expression == null) {
            Toast.makeText(context, Translations.translate("Nothing to save"), Toast.LENGTH_SHORT).show();
        } else {
            SharedPreferences sharedPref = getPreferences(context);
            SharedPreferences.Editor editor = sharedPref.edit();
            // The stored list is one string; when the key is absent the default "" means the first
            // saved entry begins with the separator.
            String oldList = sharedPref.getString(context.getString(io.monsterx.R.style.RtlOverlay_Widget_AppCompat_PopupMenuItem_Text), "");
            // Rewrites the string form into the spellings the parser reads, the same "_>" ("_>_"
            // before a negative limit point), "integral" and "dif" forms used in addRandomExample,
            // so a stored entry can be fed back to parseExpression.
            String expressionString = expression.toString().replace("->-", "_>_").replace("->", "_>").replace("INTEGRAL", "integral").replace("DIFFERENTATION", "dif");
            // Each save appends a separator and the entry, with no duplicate check, so saving the
            // same expression twice stores it twice.
            String newList = oldList + context.getString(io.monsterx.R.style.RtlOverlay_Widget_AppCompat_Search_DropDown) + expressionString;
            editor.putString(context.getString(io.monsterx.R.style.RtlOverlay_Widget_AppCompat_PopupMenuItem_Text), newList);
            // commit writes synchronously before the confirmation toast, unlike the apply calls
            // used by the counters.
            editor.commit();
            Toast.makeText(context, Translations.translate("Added to favorites"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Set from the fragment arguments in onCreateView; when true the solve key is disabled and
     * dimmed, and openGraphScreen passes the expression as a second expression instead of the main
     * one.
     */
    private boolean solveDisabled = false;

    /**
     * Index into the id list showNextTutorialStep builds; it only ever increases from zero, and
     * helpTopic stays empty unless a tutorial was started, which is what onClick checks before
     * advancing.
     */
    private int tutorialStep = 0;
    private String helpTopic = "";

    /**
     * Math.random() is below 1, so the product lies in [0, 9) and the cast gives 0 to 8; for
     * example 0.95 * 9 = 8.55 becomes 8, and the default branch is never taken. A plain
     * ExpressionView is added first and most cases fill it from a parser string.
     */
    private void addRandomExample(LinearLayout editorView, View v) {
        ExpressionView expressionView = new ExpressionView(activity);
        editorView.addView(expressionView);
        int key = (int) (Math.random() * 9);
        switch (key) {
            case 0:
                expressionView.setExpression(parseExpression("(x^2-4)/(x-2)"), true, true);
                break;
            case 1:
                //solve limit
                expressionView.setExpression(parseExpression("lim(x_>2,(x^2-4)/(x-2))"), true, true);
                break;
            case 2:
                //solve integral
                Integral integral = (Integral) parseExpression("integral((x^2-4)/(x-2), x, 1, 3)");
                expressionView = new IntegralView(getActivity(), null, integral, true);
                editorView.removeAllViews();
                editorView.addView(expressionView);
                expressionView.setExpression(integral, true, true);
                break;
            case 3:
                //solve right handed limit
                expressionView.setExpression(parseExpression("lim(x_>7+,(3x-21)/(x^2-x-42))"), true, true);

                break;
            case 4:
                //solve indefinite integral
                expressionView.setExpression((Integral) parseExpression("integral((e^(-t) ln (1+e^(-t)))/(1+e^(-t)),t)"), true, true);
                break;
            case 5:
                //solve Differential
                expressionView.setExpression(parseExpression("dif(x,x^2arcsinx)"), true, true);
                break;
            case 6:
                //solve trig
                expressionView.setExpression(parseExpression("tan(240°)"), true, true);
                break;
            case 7:
                //solve trig equation
                expressionView.setExpression(parseExpression("1-sin x = 0"), true, true);
                break;
            case 8:
                //solve logarithm
                expressionView.setExpression(parseExpression("ln(x^3e^x)"), true, true);
                break;
            default:
                break;
        }
        expressionView.clearHints(expressionView);

    }

    /**
     * Pre-increment makes the stored and returned values equal, so the first call stores and
     * returns 1; apply writes the value in the background.
     */
    public static int incrementLaunchCount(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(io.monsterx.R.style.TextAppearance_AppCompat_Notification_Title), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        int count = sharedPref.getInt(context.getString(io.monsterx.R.style.RtlUnderlay_Widget_AppCompat_ActionButton), 0);
        editor.putInt(context.getString(io.monsterx.R.style.RtlUnderlay_Widget_AppCompat_ActionButton), ++count);
        editor.apply();
        return count;
    }

    /**
     * bindEditor runs first so editorLayout already points at this root's editor when the
     * InsertExpressionListeners below capture it. Template keys get a listener keyed by a view
     * class simple name, sometimes with a suffix such as "2" or "defined"; every other key routes
     * to onClick, and keys offering alternatives also route long presses to onLongClick.
     */
    private void bindKeyboardButtons(View rootView) {
        bindEditor(rootView);
        Button fraction = (Button) rootView.findViewById(R.id.keyboard_divide);
        fraction.setOnClickListener(new ExpressionActions.InsertExpressionListener(FractionView.class.getSimpleName(), activity, editorLayout, showcaseNextListener));
        fraction.setOnLongClickListener(this);

        Button fractionpower = (Button) rootView.findViewById(R.id.button_exponent);
        fractionpower.setOnClickListener(new ExpressionActions.InsertExpressionListener(PowerView.class.getSimpleName() + "2", activity, editorLayout, showcaseNextListener));

        Button nextButton = (Button) rootView.findViewById(R.id.button_next);
        nextButton.setOnClickListener(this);

        nextButton = (Button) rootView.findViewById(R.id.button_previous);
        nextButton.setOnClickListener(this);

        Button integral = (Button) rootView.findViewById(R.id.keyboard_integral_undefined);
        integral.setOnClickListener(new ExpressionActions.InsertExpressionListener(IntegralView.class.getSimpleName(), activity, editorLayout, showcaseNextListener));

        Button definiteIntegral = (Button) rootView.findViewById(R.id.keyboard_integral_defined);
        definiteIntegral.setOnClickListener(new ExpressionActions.InsertExpressionListener(IntegralView.class.getSimpleName() + "defined", activity, editorLayout, showcaseNextListener));

        Button differential = (Button) rootView.findViewById(R.id.keyboard_differential);
        differential.setOnClickListener(new ExpressionActions.InsertExpressionListener(DerivativeView.class.getSimpleName(), activity, editorLayout, showcaseNextListener));
        differential.setOnLongClickListener(this);

        Button lim = (Button) rootView.findViewById(R.id.button_lim);
        lim.setOnClickListener(new ExpressionActions.InsertExpressionListener(LimitView.class.getSimpleName(), activity, editorLayout, showcaseNextListener));

        Button number_e = (Button) rootView.findViewById(R.id.keyboard_number_e);
        number_e.setOnClickListener(this);

        Button infinit = (Button) rootView.findViewById(R.id.keyboard_infinit);
        infinit.setOnClickListener(this);

        Button number_1 = (Button) rootView.findViewById(R.id.button_nr1);
        number_1.setOnClickListener(this);

        Button number_2 = (Button) rootView.findViewById(R.id.button_nr2);
        number_2.setOnClickListener(this);

        Button number_3 = (Button) rootView.findViewById(R.id.button_nr3);
        number_3.setOnClickListener(this);

        Button number_4 = (Button) rootView.findViewById(R.id.button_nr4);
        number_4.setOnClickListener(this);

        Button number_5 = (Button) rootView.findViewById(R.id.button_nr5);
        number_5.setOnClickListener(this);

        Button number_6 = (Button) rootView.findViewById(R.id.button_nr6);
        number_6.setOnClickListener(this);

        Button number_7 = (Button) rootView.findViewById(R.id.button_nr7);
        number_7.setOnClickListener(this);

        Button number_8 = (Button) rootView.findViewById(R.id.button_nr8);
        number_8.setOnClickListener(this);

        Button number_9 = (Button) rootView.findViewById(R.id.button_nr9);
        number_9.setOnClickListener(this);

        Button number_0 = (Button) rootView.findViewById(R.id.button_nr0);
        number_0.setOnClickListener(this);

        Button buttonLeftParenthesis = (Button) rootView.findViewById(R.id.keyboard_button_left_parenthesis);
        buttonLeftParenthesis.setOnClickListener(this);
        buttonLeftParenthesis.setOnLongClickListener(this);

        // Kept in a field because trig keys switch its label to the degree resource and
        // clearEditor switches it back to ".".
        pointDegreeButton = (Button) rootView.findViewById(R.id.keyboard_button_point_degree);
        pointDegreeButton.setOnClickListener(this);
        pointDegreeButton.setOnLongClickListener(this);

        Button exponent = (Button) rootView.findViewById(R.id.button_k_exp);
        exponent.setOnClickListener(new ExpressionActions.InsertExpressionListener(PowerView.class.getSimpleName(), activity, editorLayout, showcaseNextListener));

        Button sqrt = (Button) rootView.findViewById(R.id.button_sqrt);
        sqrt.setOnClickListener(new ExpressionActions.InsertExpressionListener(RootView.class.getSimpleName() + "2", activity, editorLayout, showcaseNextListener));

        Button root = (Button) rootView.findViewById(R.id.button_k_root);
        root.setOnClickListener(new ExpressionActions.InsertExpressionListener(RootView.class.getSimpleName(), activity, editorLayout, showcaseNextListener));

        Button log = (Button) rootView.findViewById(R.id.keyboard_log);
        log.setOnClickListener(new ExpressionActions.InsertExpressionListener(LogView.class.getSimpleName(), activity, editorLayout, showcaseNextListener));

        Button ln = (Button) rootView.findViewById(R.id.keyboard_ln);
        ln.setOnClickListener(new ExpressionActions.InsertExpressionListener(NaturalLogView.class.getSimpleName(), activity, editorLayout, showcaseNextListener));

        Button buttonVarX = (Button) rootView.findViewById(R.id.button_var_x);
        buttonVarX.setOnClickListener(this);

        Button buttonVarY = (Button) rootView.findViewById(R.id.button_var_y);
        buttonVarY.setOnClickListener(this);

        Button buttonVarT = (Button) rootView.findViewById(R.id.button43);
        buttonVarT.setOnClickListener(this);

        Button buttonVarU = (Button) rootView.findViewById(R.id.button44);
        buttonVarU.setOnClickListener(this);

        Button theta = (Button) rootView.findViewById(R.id.keyboard_button_theta);
        theta.setOnClickListener(this);

        ImageView buttonRemove = (ImageView) rootView.findViewById(R.id.button_backspace);
        buttonRemove.setOnClickListener(this);

        Button plusButton = (Button) rootView.findViewById(R.id.button_k_plus);
        plusButton.setOnClickListener(this);

        Button minusButton = (Button) rootView.findViewById(R.id.button_k_minus);
        minusButton.setOnClickListener(this);

        Button multiplyButton = (Button) rootView.findViewById(R.id.button73);
        multiplyButton.setOnClickListener(this);

        Button equalsButton = (Button) rootView.findViewById(R.id.button_equal);
        equalsButton.setOnClickListener(this);

        Button selectButton = (Button) rootView.findViewById(R.id.button_solve);
        selectButton.setText(Translations.translateWithSpacing("SOLVE", false, false));
        selectButton.setOnClickListener(this);

        Button graph = (Button) rootView.findViewById(R.id.keyboard_button_graph);
        graph.setText(Translations.translateWithSpacing("GRAPH", false, false));
        graph.setOnClickListener(this);

        Button smallerButton = (Button) rootView.findViewById(R.id.keyboard_button_smaller);
        smallerButton.setOnClickListener(this);

        Button greaterButton = (Button) rootView.findViewById(R.id.keyboard_button_greater);
        greaterButton.setOnClickListener(this);

        Button buttonSin = (Button) rootView.findViewById(R.id.keyboard_button_sin);
        buttonSin.setOnClickListener(this);
        buttonSin.setOnLongClickListener(this);

        Button buttonCos = (Button) rootView.findViewById(R.id.keyboard_button_cos);
        buttonCos.setOnClickListener(this);
        buttonCos.setOnLongClickListener(this);

        Button buttonTan = (Button) rootView.findViewById(R.id.keyboard_button_tan);
        buttonTan.setOnClickListener(this);
        buttonTan.setOnLongClickListener(this);

        Button buttonCot = (Button) rootView.findViewById(R.id.keyboard_button_cot);
        buttonCot.setOnClickListener(this);
        buttonCot.setOnLongClickListener(this);

        Button buttonSec = (Button) rootView.findViewById(R.id.keyboard_button_sec);
        buttonSec.setOnClickListener(this);
        buttonSec.setOnLongClickListener(this);

        Button buttonCsc = (Button) rootView.findViewById(R.id.keyboard_button_csc);
        buttonCsc.setOnClickListener(this);
        buttonCsc.setOnLongClickListener(this);

        Button buttonABC = (Button) rootView.findViewById(R.id.keyboard_button_abc);
        buttonABC.setOnClickListener(this);

        // These ids were already looked up above, so the same two buttons come back; the click
        // listener is unchanged and only the long-press listener is new.
        Button buttonLessThen = (Button) rootView.findViewById(R.id.keyboard_button_smaller);
        buttonLessThen.setOnClickListener(this);
        buttonLessThen.setOnLongClickListener(this);

        Button buttonGreaterThen = (Button) rootView.findViewById(R.id.keyboard_button_greater);
        buttonGreaterThen.setOnClickListener(this);
        buttonGreaterThen.setOnLongClickListener(this);

        ImageButton clearButton = (ImageButton) rootView.findViewById(R.id.inputeditor_clear);
        clearButton.setOnClickListener(this);

        ImageButton randomButton = (ImageButton) rootView.findViewById(R.id.inputeditor_random);
        // The random key is looked up with a null check, so a layout without it still binds.
        if (randomButton != null) {
            randomButton.setOnClickListener(this);
        }

        ImageButton favouriteButton = (ImageButton) rootView.findViewById(R.id.inputeditor_favourite);
        favouriteButton.setOnClickListener(this);
    }

    /**
     * Stays null until the first tutorial step builds it; showcaseNextListener advances the
     * tutorial only while it is set.
     */
    private com.d.a.a.j showcaseView;

    /**
     * Runs on the thread-pool executor instead of the default serial one, so the solve does not
     * wait behind other AsyncTasks; the empty String array becomes the args that doInBackground
     * receives.
     */
    private void startSolveTask(Variable variable) {
        new SolveTask(variable).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Reads the counter that incrementSolveCount raises, with 0 when it has never been written.
     */
    public static int getSolveCount(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(io.monsterx.R.style.TextAppearance_AppCompat_Notification_Title), Context.MODE_PRIVATE);
        return sharedPref.getInt(context.getString(io.monsterx.R.style.Base_V21_Theme_AppCompat_Dialog), 0);
    }

    /**
     * Rebuilds the id list for the current helpTopic on every call, and tutorialStep picks the
     * next key to highlight. Each list types a sample input: "eq" presses 2, x, minus, 3, equals,
     * 2 to enter 2x-3=2, so calls with tutorialStep 0 through 5 highlight those keys and the
     * seventh call ends the tutorial.
     */
    private void showNextTutorialStep() {
        List<Integer> steps = new ArrayList<Integer>();
        if (helpTopic.equals("quotient")) {
            steps.add(R.id.keyboard_divide);
            steps.add(R.id.button_nr1);
            steps.add(R.id.button_next);
            steps.add(R.id.button_var_x);
            steps.add(R.id.button_next);
            steps.add(R.id.button_k_minus);
            steps.add(R.id.keyboard_divide);
            steps.add(R.id.button_nr1);
            steps.add(R.id.button_next);
            steps.add(R.id.button_var_x);
            steps.add(R.id.button_k_plus);
            steps.add(R.id.button_nr1);
        } else if (helpTopic.equals("root")) {
            steps.add(R.id.keyboard_divide);
            steps.add(R.id.button_var_x);
            steps.add(R.id.button_k_exp);
            steps.add(R.id.button_nr3);
            steps.add(R.id.button_next);
            steps.add(R.id.button_k_plus);
            steps.add(R.id.button_k_root);
            steps.add(R.id.button_nr4);
            steps.add(R.id.button_next);
            steps.add(R.id.button_nr1);
            steps.add(R.id.button_nr6);
            steps.add(R.id.button_next);
            steps.add(R.id.button_next);
            steps.add(R.id.button_nr2);
        } else if (helpTopic.equals("log")) {
            steps.add(R.id.keyboard_log);
            steps.add(R.id.button_nr1);
            steps.add(R.id.button_nr0);
            steps.add(R.id.button_next);
            steps.add(R.id.button_nr2);
            steps.add(R.id.button_next);
            steps.add(R.id.button_k_plus);
            steps.add(R.id.keyboard_log);
            steps.add(R.id.button_nr1);
            steps.add(R.id.button_nr0);
            steps.add(R.id.button_next);
            steps.add(R.id.button_nr5);
        } else if (helpTopic.equals("trig")) {
            steps.add(R.id.button_nr2);
            steps.add(R.id.keyboard_button_sin);
            steps.add(R.id.button_var_x);
            steps.add(R.id.button_k_minus);
            steps.add(R.id.button_nr1);
            steps.add(R.id.button_equal);
            steps.add(R.id.button_nr0);
        } else if (helpTopic.equals("ln")) {
            steps.add(R.id.keyboard_ln);
            steps.add(R.id.button_sqrt);
            steps.add(R.id.button_var_y);
        } else if (helpTopic.equals("eq")) {
            steps.add(R.id.button_nr2);
            steps.add(R.id.button_var_x);
            steps.add(R.id.button_k_minus);
            steps.add(R.id.button_nr3);
            steps.add(R.id.button_equal);
            steps.add(R.id.button_nr2);
        } else if (helpTopic.equals("ineq")) {
            steps.add(R.id.button_nr3);
            steps.add(R.id.button_var_x);
            steps.add(R.id.button_k_minus);
            steps.add(R.id.button_nr1);
            steps.add(R.id.keyboard_button_smaller);
            steps.add(R.id.button_nr2);
        } else if (helpTopic.equals("integral")) {
            steps.add(R.id.keyboard_integral_defined);
            steps.add(R.id.button_var_x);
            steps.add(R.id.button_exponent);
            steps.add(R.id.button_next);
            steps.add(R.id.button_nr3);
            steps.add(R.id.button_next);
            steps.add(R.id.button_nr1);
            steps.add(R.id.button_next);
            steps.add(R.id.button_var_x);
        } else if (helpTopic.equals("limit")) {
            steps.add(R.id.button_lim);
            steps.add(R.id.button_var_x);
            steps.add(R.id.button_next);
            steps.add(R.id.keyboard_infinit);
            steps.add(R.id.button_next);
            steps.add(R.id.keyboard_divide);
            steps.add(R.id.button_sqrt);
            steps.add(R.id.button_var_x);
            steps.add(R.id.button_exponent);
            steps.add(R.id.button_k_minus);
            steps.add(R.id.button_var_x);
            steps.add(R.id.button_next);
            steps.add(R.id.button_next);
            steps.add(R.id.button_nr3);
            steps.add(R.id.button_var_x);
            steps.add(R.id.button_k_minus);
            steps.add(R.id.button_nr1);
        }

        // Past the last step the showcase is hidden and the view carrying tag 1234567, the tag
        // given to showcaseView when it was built, is taken off the window's decor view; the text
        // view tagged 1234568 sits inside it and goes with it.
        if (tutorialStep >= steps.size()) {
            showcaseView.c();
            showcaseView.setVisibility(View.GONE);
            View v = ((ViewGroup) (getActivity().getWindow().getDecorView())).findViewWithTag(1234567);
            ((ViewGroup) (getActivity().getWindow().getDecorView())).removeView(v);
        } else {
            com.d.a.a.a.b currentTarget = new com.d.a.a.a.b(steps.get(tutorialStep), getActivity());
            // The first step builds and styles the showcase and adds a hint text 16 dp from the
            // left and 75 dp from the top; later steps only move it to the new target.
            if (showcaseView == null) {
                showcaseView = new com.d.a.a.j.a(getActivity(), true)
                        .a(Translations.translate("Welcome to Math Solver"))
                        .a();
                showcaseView.f();
                showcaseView.setStyle(R.style.ShowcaseView);
                showcaseView.setTag(1234567);
                showcaseView.a(currentTarget, true);
                ExpressionTextView textView = new ExpressionTextView(getActivity(), Translations.translate("Click inside the square to input expression"), Color.WHITE);
                textView.setX(MainActivity.dpToPx(16, getActivity()));
                textView.setY(MainActivity.dpToPx(75, getActivity()));
                textView.setTag(1234568);
                showcaseView.addView(textView);
            } else {
                showcaseView.a(currentTarget, true);
            }
            // Advanced after the target is shown, so the next tap moves the highlight to the
            // following id.
            tutorialStep++;
        }
    }

    /**
     * Handed to every InsertExpressionListener built in this class; when it fires, the tutorial
     * advances only if a showcase exists, so it stays idle outside a tutorial.
     */
    private View.OnClickListener showcaseNextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (showcaseView != null) {
                showNextTutorialStep();
            }
        }
    };

    /**
     * When an earlier editorLayout still holds content, its first child is moved into this root's
     * editor so typed input survives reinflation, for example in onConfigurationChanged. It has to
     * be removed from its old parent first because an Android view can have only one parent. After
     * either branch, a preset expression field replaces the editor content with a freshly rendered
     * view.
     */
    private void bindEditor(View rootView) {
        ExpressionView.setFontScale(1);
        if (editorLayout != null && editorLayout.getChildCount() > 0) {
            LinearLayout editor = (LinearLayout) rootView.findViewById(R.id.editor);
            // The first child of the editor is assumed to be an ExpressionView; another view type
            // here would throw ClassCastException.
            ExpressionView childView = (ExpressionView) editorLayout.getChildAt(0);
            editorLayout.removeView(childView);
            editor.removeAllViews();
            editor.addView(childView);
            editorLayout = editor;
            childView.requestFocus();
            if (expression != null) {
                ExpressionView newEV = new ExpressionView(activity);
                newEV.removeAllViews();
                newEV.clearChildren();
                newEV.setExpression(expression, true, true);
                newEV.clearHints(newEV);
                editorLayout.removeAllViews();
                editorLayout.addView(newEV);
            }
        } else {
            editorLayout = (LinearLayout) rootView.findViewById(R.id.editor);
            if (expression != null) {
                ExpressionView newEV = new ExpressionView(activity);
                editorLayout.removeAllViews();
                editorLayout.addView(newEV);
                newEV.setExpression(expression, true, true);
                newEV.clearHints(newEV);
            }
        }
    }

    /**
     * Same read-increment-write pattern as incrementLaunchCount but with the solve key;
     * solveExpression ignores the returned count.
     */
    private int incrementSolveCount() {
        SharedPreferences sharedPref = getActivity().getSharedPreferences(getActivity().getString(io.monsterx.R.style.TextAppearance_AppCompat_Notification_Title), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        int triggerCount = sharedPref.getInt(getActivity().getString(io.monsterx.R.style.Base_V21_Theme_AppCompat_Dialog), 0);
        editor.putInt(getActivity().getString(io.monsterx.R.style.Base_V21_Theme_AppCompat_Dialog), ++triggerCount);
        editor.apply();
        return triggerCount;
    }

    private View rootView;
    /**
     * The ActionDispatcher singleton: paused in onCreateView and resumed only after a solution is
     * chosen; setSession also fetches it.
     */
    private ActionDispatcher solverController;
    public static int getLaunchCount(Context context) {
        return getPreferences(context).getInt(context.getString(io.monsterx.R.style.RtlUnderlay_Widget_AppCompat_ActionButton), 0);
    }

    /**
     * readEditorExpression already shows its own dialog on failure, so a null expression ends here
     * silently. A graph request raises the launch counter, and solveMode is cleared before the
     * hand-off so applyVariableValue opens the graph rather than solving.
     */
    private void plotExpression() {
        readEditorExpression();
        if (expression != null) {
            incrementLaunchCount(getActivity());
            MainActivity.trackEvent(getActivity(), "Inputs", "Graph", expression.toString());
            solveMode = false;
            new VariableSolver().solve(expression, activity, false, InputFragment.this);
        }
    }

    /**
     * With solve disabled the expression goes in as the graph's second expression with a true
     * flag; otherwise it becomes the graph's main expression.
     */
    private void openGraphScreen() {
        GraphFragment graphFragment = GraphFragment.newInstance();
        if (solveDisabled) {
            graphFragment.setSecondExpression(expression, true);
        } else {
            graphFragment.setExpression(expression);
        }
        MainActivity.showFragment(graphFragment, getActivity(), 13);
    }

    /**
     * The expression field is nulled first, so every failure path leaves it null. The source text
     * is the concatenated toString of each editor child in order; a child that throws while
     * producing its text counts as an empty term and stops with a dialog.
     */
    private Expression readEditorExpression() {
        expression = null;

        LinearLayout editor = (LinearLayout) getActivity().findViewById(R.id.editor);
        String sourceCode = "";
        for (int i = 0, e = editor.getChildCount(); i < e; i++) {
            View item = editor.getChildAt(i);
            try {
                sourceCode += item.toString();
            } catch (Exception ex) {
                ExpressionParser.showErrorDialog(activity, Translations.translateWithSpacing("Warning, empty term", false, false), getResources().getColor(R.color.myPrimaryColor));
                return null;
            }
        }
        ExpressionParser parser = new ExpressionParser(sourceCode);
        try {
            StepSolver.setUseFlag(false);
            expression = parser.parseInput();
            // An empty source or a null result is turned into a ParseException so it reaches the
            // same error dialog as a real parse error, with the translated "Please_enter" text.
            boolean isEmpty = sourceCode.isEmpty();
            if (expression == null || isEmpty) {
                throw new ExpressionParser.ParseException(Translations.translate("Please_enter"));
            }
        } catch (ExpressionParser.ParseException pe) {
            ExpressionParser.showErrorDialog(activity, pe.getMessage(), getResources().getColor(R.color.myPrimaryColor));
            return null;
        } catch (Exception ex) {
            Logger.logError("Read Input", sourceCode);
        }
        // When the parser reports getLargeExponent, an info dialog says radians are the default
        // and points at the degree key; the expression is still returned.
        if (parser.getLargeExponent()) {
            com.gc.materialdesign.b.a.a(activity, Translations.translate("Info"), Translations.translate("Radian is default, not degree.") + "\n" + Translations.translateWithSpacing("If you want to use degrees press the button", false, true) + "°", getResources().getColor(R.color.myPrimaryDarkColor));
        }
        return expression;
    }


    /**
     * Span ids are reset before the editor is read. On success the solve counter rises and
     * solveMode is set, so applyVariableValue starts a SolveTask.
     */
    private void solveExpression() {
        Span.resetIds();
        readEditorExpression();
        if (expression != null) {
            incrementSolveCount();
            MainActivity.trackEvent(getActivity(), "Inputs", "Solve", expression.toString());
            solveMode = true;
            new VariableSolver().solve(expression, activity, false, InputFragment.this);
        }
    }

    /**
     * Set in onCreateView and by setActivity; views, dialogs and each SolveTask's ProgressDialog
     * are built with it.
     */
    private Activity activity;
    /**
     * The current problem, shared by solve, graph, favourites, bindEditor and SolveTask;
     * readEditorExpression overwrites it and applyVariableValue replaces it with the substituted
     * form.
     */
    private Expression expression;
    private com.quick_action.c quickActionMenu;

    /**
     * Returns null unless the view holding focus is a StatementPane, and onClick ignores every key
     * in that case.
     */
    public StatementPane getFocusedPane() {
        View focusedPane = getActivity().getCurrentFocus();
        if (focusedPane instanceof StatementPane) {
            return (StatementPane) focusedPane;
        } else {
            return null;
        }
    }

    public void setActivity(Activity act) {
        this.activity = act;
    }

    /**
     * onClick calls this for every key, so a short tap on the listed keys briefly pops the first
     * alternative and a "..." item. Trig ids first switch the point key's label to the degree
     * resource, then fall through into the popup case. Every id listed here has a case in
     * getButtonAlternatives, so functions[0] exists.
     */
    public void showQuickActions(View v) {
        switch (v.getId()) {
            case R.id.keyboard_button_sin:
            case R.id.keyboard_button_cos:
            case R.id.keyboard_button_tan:
            case R.id.keyboard_button_cot:
            case R.id.keyboard_button_sec:
            case R.id.keyboard_button_csc:
                pointDegreeButton.setText(getResources().getString(io.monsterx.R.style.Platform_ThemeOverlay_AppCompat_Light));
            case R.id.keyboard_differential:
            case R.id.keyboard_button_left_parenthesis:
            case R.id.keyboard_button_point_degree:
            case R.id.keyboard_divide:
            case R.id.keyboard_button_smaller:
            case R.id.keyboard_button_greater:
                {
                    final com.quick_action.c quickAction = new com.quick_action.c(activity, 0);
                    final String[] functions = getButtonAlternatives(v.getId());
                    com.quick_action.a actionItem = new com.quick_action.a(1, functions[0]);
                    com.quick_action.a showMoreItem = new com.quick_action.a(2, "...");
                    quickAction.a(actionItem);
                    quickAction.a(showMoreItem);

                    quickAction.b(v);
                    // briefly show the first alternative as a hint, then close the popup
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            quickAction.c();
                        }
                    }, 500);
                    break;
                }
            default:
                break;
        }
    }

    @Override
    public void onSolutionChosen(final Step solution) {
        MainActivity.showFragment(session, activity, 7);
        ExpressionView root = new ExpressionView(activity);
        session.reset();
        session.setProblem(expression);
        session.addLayoutItem(root);
        ExpressionRenderer renderer = new ExpressionRenderer(activity, root);
        renderer.renderNode(expression);
        root.setId(expression.getContext().getId());
        ((StepSolver) solution).getSolver();
        session.setController((ExpressionScreenBase) solution);
        // The dispatcher was paused in onCreateView, so it stays idle until a solution is chosen.
        // The chooser's pop shows this view again, which pauses it once more, so resume runs after.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                solverController.resume();
            }
        });
    }

    /**
     * Stores the session and refreshes the dispatcher reference from the singleton.
     */
    public void setSession(WorkViewFragment session) {
        solverController = ActionDispatcher.getInstance();
        this.session = session;
    }

    private WorkViewFragment session;

    /**
     * Picks the variable to keep: the one passed, or with null a VARIABLE subterm found by
     * findSubterm. Every other variable is turned into a constant; with no variable, "nan" is
     * passed as the symbol to keep. Only equations and ranges keep a solve target, so for x^2+a
     * with x passed, x is kept but SolveTask receives null.
     */
    public void applyVariableValue(Variable var) {

        Variable result = var;
        if (var == null) {
            result = (Variable) expression.findSubterm(Expression.Kind.VARIABLE);
        }
        if (expression.getKind() != Expression.Kind.EQUATION && expression.getKind() != Expression.Kind.RANGE) {
            var = null;
        }
        if (result != null) {
            expression = VariableSolver.variableToConstantExcept(expression, result.getSymbol());
        } else {
            expression = VariableSolver.variableToConstantExcept(expression, "nan");
        }
        // The font scale is set to 0 on the way out; onResume later compares it with
        // mediumFontScale to decide whether to clear the editor.
        ExpressionView.setFontScale(0);
        if (solveMode) {
            startSolveTask(var);
        } else {
            openGraphScreen();
        }
    }

    /**
     * Lets a caller preset the problem; bindEditor renders it when the view is next built.
     */
    public void setExpression(Expression expr) {
        this.expression = expr;
    }

    /**
     * Whether to solve or graph the expression.
     */
    public boolean solveMode;

    /**
     * Overrides the choice that solveExpression and plotExpression make; applyVariableValue reads
     * it.
     */
    public void setSolveMode(boolean mode) {
        this.solveMode = mode;
    }

    /**
     * Trig keys give inverse, hyperbolic and inverse hyperbolic openers ending in "(", so
     * onLongClick adds ")". Bracket entries carry a leading space that is trimmed on insert;
     * openers get their closer added, closers do not. The abc key lists the letters a to v, and
     * unknown ids get one empty string.
     */
    public String[] getButtonAlternatives(int buttonId) {
        String[] functions;
        switch (buttonId) {
            case R.id.keyboard_button_sin:
                functions = new String[]{"arcsin(", "sinh(", "arcsinh("};
                break;
            case R.id.keyboard_button_cos:
                functions = new String[]{"arccos(", "cosh(", "arccosh("};
                break;
            case R.id.keyboard_button_tan:
                functions = new String[]{"arctan(", "tanh(", "arctanh("};
                break;
            case R.id.keyboard_button_cot:
                functions = new String[]{"arccot(", "coth(", "arccoth("};
                break;
            case R.id.keyboard_button_sec:
                functions = new String[]{"arcsec(", "sech(", "arcsech("};
                break;
            case R.id.keyboard_button_csc:
                functions = new String[]{"arccsc(", "csch(", "arccsch("};
                break;
            case R.id.keyboard_button_abc:
                functions = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v"};
                break;
            case R.id.keyboard_button_left_parenthesis:
                functions = new String[]{" [", " ]", " {", " }", " |", " )"};
                break;
            case R.id.keyboard_divide:
                functions = new String[]{"/", ":"};
                break;
            case R.id.keyboard_button_point_degree:
                functions = new String[]{".", "" + getResources().getString(io.monsterx.R.style.Platform_ThemeOverlay_AppCompat_Light)};
                break;
            case R.id.keyboard_button_smaller:
                functions = new String[]{getResources().getString(io.monsterx.R.style.Base_TextAppearance_AppCompat_Menu)};
                break;
            case R.id.keyboard_button_greater:
                functions = new String[]{getResources().getString(io.monsterx.R.style.Base_TextAppearance_AppCompat)};
                break;
            default:
                functions = new String[]{""};
                break;
        }
        return functions;
    }

    /**
     * Its label decides what the point key types, because onClick's default branch inserts the
     * button's own text.
     */
    private Button pointDegreeButton;

    /**
     * Resets the font scale and the point key's label, then swaps all editor content for one empty
     * ExpressionView, looking the editor up from the activity if editorLayout was never set.
     */
    public void clearEditor() {
        ExpressionView.setFontScale(1);
        final ExpressionView root = new ExpressionView(activity);
        if (pointDegreeButton != null) {
            pointDegreeButton.setText(".");
        }
        if (editorLayout != null) {
            editorLayout.removeAllViews();
            editorLayout.addView(root);
        } else {
            LinearLayout editor = (LinearLayout) getActivity().findViewById(R.id.editor);
            editor.removeAllViews();
            editor.addView(root);
        }
    }

    /**
     * Nothing runs unless a StatementPane has focus, including solve, graph and clear. After a key
     * is handled, an active tutorial advances one step.
     */
    @Override
    public void onClick(View v) {
        StatementPane exp = getFocusedPane();
        if (exp != null) {
            showQuickActions(v);
            switch (v.getId()) {
                case R.id.inputeditor_random:
                    LinearLayout editorView = (LinearLayout) getActivity().findViewById(R.id.editor);
                    editorView.removeAllViews();
                    addRandomExample(editorView, v);
                    break;
                case R.id.inputeditor_clear:
                    clearEditor();
                    break;
                case R.id.inputeditor_favourite:
                    readEditorExpression();
                    saveToFavorites(getActivity(), expression);
                    break;
                case R.id.keyboard_button_abc:
                    // Tapping abc opens the same letter list a long press would.
                    onLongClick(v);
                    break;
                case R.id.keyboard_button_left_parenthesis:
                    {
                        // Inserts a pair and places the cursor between them: with the cursor at 3,
                        // "()" fills 3 and 4 and the selection becomes 4.
                        int cur = exp.getSelectionStart();
                        exp.getText().insert(cur, "()");
                        exp.setSelection(cur + 1);
                        break;
                    }
                case R.id.button_backspace:
                    // The cursor is read before the delete key is sent, then set to one less and
                    // clamped at 0, so a cursor at 5 ends at 4 and one at 0 stays at 0.
                    if (exp.getText().length() > 0) {
                        int cur = exp.getSelectionStart();
                        exp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        cur--;
                        if (cur < 0) {
                            cur = 0;
                        }
                        exp.setSelection(cur);
                    } else {
                        // In an empty pane, the code walks up to the nearest ExpressionView
                        // subclass, meaning a template, not the base class itself. It links the
                        // pane before the template to the pane after it and replaces the template
                        // with an empty expression.
                        ViewParent parent = exp.getParent();
                        // Trails the walk one level below parent, so when a template is found it
                        // holds the template's child that contains the pane.
                        View previousParent = exp;
                        while (parent != null) {
                            if (parent instanceof ExpressionView && !parent.getClass().getSimpleName().equals(ExpressionView.class.getSimpleName())) {
                                StatementPane first = ((ExpressionView) parent).getFirstStatementPane();
                                StatementPane left = first.getPreviousPane();
                                StatementPane last = ((ExpressionView) parent).getLastStatementPane();
                                StatementPane right = last.getNextPane();
                                // The panes on both sides of the template are joined only when
                                // both exist, so focus can skip over it.
                                if (left != null && right != null) {
                                    left.setNextPane(right);
                                }
                                // If the template's child containing the pane is a ViewGroup whose
                                // string form is longer than one character, the template is kept:
                                // a one-slot template is removed together with the pane that
                                // follows it, otherwise the focused slot is reset to just its main
                                // pane and focused.
                                if (previousParent.toString().length() > 1 && previousParent instanceof ViewGroup) {
                                    if (((ExpressionView) parent).getNumberOfChildren() == 1) {
                                        ((ExpressionView) parent.getParent()).removeView(((ExpressionView) parent).getLastStatementPane().getNextPane());
                                        ((ExpressionView) parent.getParent()).removeView((ExpressionView) parent);
                                    } else {
                                        for (int i = 0; i != ((ExpressionView) parent).getNumberOfChildren(); i++) {
                                            if (((ExpressionView) parent).getChild(i).hasFocus()) {
                                                ((ExpressionView) parent).getChild(i).removeAllViews();
                                                ((ExpressionView) parent).getChild(i).addView(((ExpressionView) parent).getChild(i).mainPane);
                                                ((ExpressionView) parent).getChild(i).mainPane.requestFocus();
                                            }
                                        }
                                    }
                                    break;
                                }
                                // The template's parent must itself be an ExpressionView. The pane
                                // after the template is removed only when it shares that parent,
                                // and a NullPointerException from a missing pane is swallowed.
                                ExpressionView superParent = (ExpressionView) parent.getParent();
                                try {
                                    if (superParent == ((ExpressionView) parent).getLastStatementPane().getNextPane().getParent()) {
                                        superParent.removeView(((ExpressionView) parent).getLastStatementPane().getNextPane());
                                    }
                                } catch (NullPointerException ne) {
                                    // there may be no pane after the removed view
                                }

                                // The empty replacement goes in at the template's old index so
                                // sibling order holds; its last pane is linked to whatever
                                // followed the template and the left neighbour to its first pane,
                                // keeping next and previous navigation connected.
                                int index = superParent.indexOfChild((ExpressionView) parent);
                                superParent.removeView((ExpressionView) parent);
                                ExpressionView empty = new ExpressionView(activity);
                                superParent.addView(empty, index);
                                empty.getLastStatementPane().setNextPane(((ExpressionView) parent).getLastStatementPane().getNextPane());
                                if (left != null) {
                                    left.setNextPane(empty.getFirstStatementPane());
                                }
                                if (superParent instanceof ExpressionView) {
                                }
                                break;
                            } else if (parent instanceof HorizontalScrollView) {
                                ExpressionView selectionExpression = new ExpressionView(activity);
                                parent = exp.getParent();
                                ((ViewGroup) parent).removeAllViews();
                                ((ViewGroup) parent).addView(selectionExpression);
                                break;
                            }
                            // A ViewParent need not be a View, since the top of a hierarchy is not
                            // one, so previousParent only follows real views.
                            if (parent instanceof View) {
                                previousParent = (View) parent;
                            }
                            parent = parent.getParent();
                        }
                    }
                    break;
                case R.id.keyboard_button_graph:
                    plotExpression();
                    break;
                case R.id.button_previous:
                    // Moves the cursor left inside the pane while it is not at the start,
                    // otherwise hands focus to the previous pane.
                    if ((exp.getSelectionStart() > 0)) {
                        exp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
                    } else {
                        exp.focusPrevious();
                    }
                    break;
                case R.id.button_next:
                    // Mirror of the previous key: moves right until the cursor reaches the text
                    // length, then hands focus to the next pane.
                    if ((exp.length() > exp.getSelectionStart())) {
                        exp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
                    } else {
                        exp.focusNext();
                    }
                    break;
                case R.id.button_solve:
                    solveExpression();
                    break;
                // Inserts the key's own label at the cursor and moves past it, so "sin" typed at 2
                // leaves the cursor at 5, and the point key types the degree sign once a trig key
                // has switched its label. A view that is not a Button fails the cast, and the
                // exception is only logged.
                default: {
                    try {
                        int cur = exp.getSelectionStart();
                        exp.getText().insert(cur, ((Button) v).getText());
                        exp.setSelection(cur + ((Button) v).getText().length());
                    } catch (Exception e) {
                        Log.e("Monkey", "InpSel");
                    }
                }
            }
            if (!helpTopic.isEmpty()) {
                showNextTutorialStep();
            }
        }
    }

    /**
     * Clears the existing root in place, inflates the layout into it again and rebinds; bindEditor
     * then moves the old editor's content, still reachable through the static editorLayout, into
     * the new editor.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ((ViewGroup) (rootView)).removeAllViewsInLayout();

        LayoutInflater li = LayoutInflater.from(getActivity());
        li.inflate(io.monsterx.R.layout.select_dialog_item_material, (ViewGroup) rootView);

        bindKeyboardButtons(rootView);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without setHasOptionsMenu the fragment's onCreateOptionsMenu is not called.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears what the activity added, inflates the main menu, hides the items this screen does
        // not use (the camera item also gets a translated title) and lets MainActivity finish the
        // menu.
        menu.clear();
        inflater.inflate(R.menu.main, menu);
        menu.findItem(R.id.menu_camera).setVisible(false).setTitle(Translations.translateWithSpacing("m_Camera", false, false));
        menu.findItem(R.id.menu_ic_chart).setVisible(false);
        menu.findItem(R.id.menu_ic_add_function).setVisible(false);
        menu.findItem(R.id.menu_ic_save).setVisible(false);
        menu.findItem(R.id.menu_share).setVisible(false);
        menu.findItem(R.id.menu_ic_grid).setVisible(false);
        menu.findItem(R.id.menu_ic_add_to_favorites).setVisible(false);
        MainActivity.prepareMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the keyboard, keeps the activity, selects the first drawer item if another is
        // selected, sets the title, binds the keys and adds an empty root to the editor.
        rootView = inflater.inflate(io.monsterx.R.layout.select_dialog_item_material, container, false);
        activity = getActivity();
        NavigationDrawerFragment navigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.fragment_drawer);
        if (navigationDrawerFragment.getCurrentSelectedPosition() != 0) {
            navigationDrawerFragment.updateSelectedItem(0);
        }
        ((ActionBarActivity) getActivity()).g().a(Translations.translate("Home"));
        bindKeyboardButtons(rootView);
        LinearLayout editor = (LinearLayout) rootView.findViewById(R.id.editor);
        ExpressionView root = new ExpressionView(activity);
        editor.addView(root);
        // The shared session and click controller are wired here; the dispatcher is paused until
        // onSolutionChosen resumes it.
        session = WorkViewFragment.getOrCreate(activity);
        ExpressionView.showHints = true;
        ClickAction.setController(session);
        solverController = ActionDispatcher.getInstance();
        solverController.pause();
        final Bundle args = getArguments();
        if (args != null) {
            // The boolean argument read with this key disables the solve key and dims its
            // background and text colours.
            solveDisabled = args.getBoolean("2131689847");
            if (solveDisabled) {
                Button calcButton = (Button) rootView.findViewById(R.id.button_solve);
                calcButton.setEnabled(false);
                calcButton.setBackgroundColor(Color.parseColor("#4DFFFFFF"));
                calcButton.setTextColor(Color.parseColor("#26FFFFFF"));
            }
        }
        // A first start opens the "quotient" tutorial; otherwise a "help" extra in the launching
        // intent names the topic. Both run through post so the tutorial starts after the view is
        // attached and its keys can be found. The help path clears the intent extras so recreation
        // does not replay it, and clears the editor before the first step.
        boolean firstStart = MainActivity.checkFirstTimeRun(true);
        if (firstStart) {
            rootView.post(new Runnable() {
                public void run() {
                    helpTopic = "quotient";
                    showNextTutorialStep();
                }
            });
        } else if (getActivity().getIntent().getExtras() != null) {
            final String helpTopic2 = getActivity().getIntent().getExtras().getString("help");
            final Activity hostActivity = getActivity();
            if (helpTopic2 != null) {
                rootView.post(new Runnable() {
                    public void run() {
                        helpTopic = helpTopic2;
                        hostActivity.getIntent().replaceExtras((Bundle) null);
                        clearEditor();
                        showNextTutorialStep();
                    }
                });
            }
        }
        MainActivity.trackScreen(getActivity(), "InputView");
        return rootView;
    }

    /**
     * A long press on the derivative key offers one drawable item that inserts the "2" variant of
     * the DerivativeView template. Other keys list every alternative, each item's id being its
     * index, and trig keys also switch the point key to degrees. Returning true consumes the press
     * so no click follows.
     */
    @Override
    public boolean onLongClick(final View v) {
        if (quickActionMenu != null) {
            quickActionMenu.c();
        }
        com.quick_action.c quickAction = new com.quick_action.c(activity, 0);
        if (v.getId() == R.id.keyboard_differential) {
            com.quick_action.a secDerivative = new com.quick_action.a(0, activity.getResources().getDrawable(io.monsterx.R.drawable.notification_action_background));
            quickAction.a(secDerivative);
            quickAction.a(new com.quick_action.c.a() {
                @Override
                public void a(com.quick_action.c source, int pos, int actionId) {
                    LinearLayout editor = (LinearLayout) rootView.findViewById(R.id.editor);
                    new ExpressionActions.InsertExpressionListener(DerivativeView.class.getSimpleName() + "2", activity, editor, showcaseNextListener).onClick(v);
                }
            });
        } else {
            switch (v.getId()) {
                case R.id.keyboard_button_sin:
                case R.id.keyboard_button_cos:
                case R.id.keyboard_button_tan:
                case R.id.keyboard_button_cot:
                case R.id.keyboard_button_sec:
                case R.id.keyboard_button_csc:
                    pointDegreeButton.setText(getResources().getString(io.monsterx.R.style.Platform_ThemeOverlay_AppCompat_Light));
                default:
                    break;
            }
            final String[] functions = getButtonAlternatives(v.getId());
            for (int i = 0; i < functions.length; i++) {
                com.quick_action.a menuItem = new com.quick_action.a(i, functions[i]);
                quickAction.a(menuItem);
            }
            quickAction.a(new com.quick_action.c.a() {
                @Override
                public void a(com.quick_action.c source, int pos, int actionId) {
                    // The focused view is looked up when an item is picked and is expected to be a
                    // StatementPane.
                    StatementPane exp = (StatementPane) getActivity().getCurrentFocus();
                    int cur = exp.getSelectionStart();
                    // Inserted trimmed, as the closing bracket's index below counts it.
                    exp.getText().insert(cur, functions[pos].trim());
                    // With pos 0 on sin and the cursor at 4, "arcsin(" fills 4 to 10, ")" goes in
                    // at 11 and the cursor sits at 11 between the brackets; an entry ending in ')'
                    // such as " )" is inserted alone.
                    if (functions[pos].charAt(functions[pos].length() - 1) == '(' || functions[pos].charAt(functions[pos].length() - 1) == '|' ||
                            functions[pos].charAt(functions[pos].length() - 1) == '[' || functions[pos].charAt(functions[pos].length() - 1) == '{') {
                        exp.getText().insert(cur + functions[pos].trim().length(), closingBracket(functions[pos].charAt(functions[pos].length() - 1)));
                        exp.setSelection(cur + functions[pos].trim().length());
                    }
                }
            });
        }
        quickAction.c(5);
        quickAction.b(v);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // applyVariableValue sets the scale to 0 before leaving, and on return any scale other
        // than mediumFontScale clears the editor before the scale is set back to 1.
        if (ExpressionView.fontScale != ExpressionView.mediumFontScale) {
            clearEditor();
        }
        ExpressionView.setFontScale(1);
        // The editor is asked for focus, and if it does not take it bindEditor rebuilds the editor
        // from the stored layout and expression.
        if (editorLayout != null) {
            editorLayout.requestFocus();
            if (!editorLayout.isFocused()) {
                bindEditor(rootView);
            }
        }
    }

    /**
     * Shows a modal progress dialog, builds the steps off the UI thread from the shared
     * expression, target and session, then on the UI thread opens a step chooser or reports that
     * nothing could be done. The dialog is created with the activity when the task is built.
     */
    public class SolveTask extends AsyncTask {
        private ProgressDialog progressDialog = new ProgressDialog(activity);
        List<Step> solutions;
        private Variable target;

        public SolveTask(Variable variable) {
            this.target = variable;
        }

        private boolean isValidPackage() {
            return "com.nortario.apps.mm".equals("com.nortario.apps.mm");
        }

        /**
         * Any Throwable is caught and tracked, and true is returned either way, so a failure shows
         * up only as null solutions.
         */
        protected Boolean solveInBackground(String... args) {
            try {
                solutions = StepSolver.buildSteps(expression, target, session);
            } catch (Throwable ex) {
                MainActivity.trackEvent(MainActivity.getAppContext(), "Log", "mm", expression.toString());
            }
            return true;
        }

        protected void showSolutions(Boolean result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A non-empty list hides hints, resets the session rating and opens the chooser with
            // this fragment as its SolutionListener, leading to onSolutionChosen; an empty or null
            // list tracks the input and shows an info dialog.
            if (solutions != null && !solutions.isEmpty() && isValidPackage()) {
                ExpressionView.showHints = false;
                OperationChooserFragment stepDialog = new OperationChooserFragment();
                stepDialog.setSolutions(solutions, activity, InputFragment.this);
                session.setRating(0);
                MainActivity.showFragment(stepDialog, activity, 11);
            } else {
                MainActivity.trackEvent(activity, "Inputs", "No solution", expression.toString());
                String message = Translations.translateWithSpacing("MathSolver cannot do anything with that input.", false, false);
                com.gc.materialdesign.b.a.a(activity, Translations.translate("Info"), message, activity.getResources().getColor(R.color.myPrimaryColor));
            }
        }

        @Override
        protected Object doInBackground(Object[] args) {
            // startSolveTask passes a String array as the varargs, so the raw Object[] here really
            // is a String[] and the cast holds.
            return solveInBackground((String[]) args);
        }

        @Override
        protected void onPostExecute(Object aBoolean) {
            showSolutions((Boolean) aBoolean);
        }

        @Override
        protected void onPreExecute() {
            // Made non-cancelable so the dialog stays up until onPostExecute dismisses it.
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }
}
