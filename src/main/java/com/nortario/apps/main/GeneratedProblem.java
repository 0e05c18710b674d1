/*
 * Runs a screen that picks a random practice problem for one category and difficulty, parses it
 * and draws it into an expression view. onCreate reads a category label and a difficulty label
 * from the launching intent's extras, sets up the toolbar and three buttons, and then calls
 * generateProblem. generateProblem sends control to one of fifteen random* methods, one for each
 * category and difficulty pair, and passes the string it gets back to displayExpression. Each
 * random* method draws an integer with Math.random() and turns it into a hard-coded problem string
 * through a switch. The Next button repeats this generation, while Solve and Graph set a public
 * static flag and finish the activity, so code outside this class can read currentProblem, which
 * holds the last expression that parsed.
 */
package com.nortario.apps.main;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.gc.materialdesign.views.ButtonRectangle;
import com.mathstudio.math.solver.R;

import app.base.ExpressionParser;
import app.base.ExpressionRenderer;
import app.base.Logger;
import app.base.Translations;
import mm.component.ExpressionView;
import algebra.expr.Expression;
import app.solver.StepSolver;

/**
 * The class is its own View.OnClickListener, so a single onClick handles Solve, Next and Graph by
 * checking the view id. The toolbar's navigation icon has its own anonymous listener and does not
 * go through onClick.
 */
public class GeneratedProblem extends ActionBarActivity implements View.OnClickListener {
	/**
	 * Becomes true only when Solve is clicked, just before finish(). As a static field it outlives
	 * this activity instance. Nothing in this class sets it back to false, so any reset has to
	 * happen in code outside this class.
	 */
	public static boolean solveRequested = false;
	/**
	 * Becomes true only when Graph is clicked, just before finish(). Like solveRequested, it is
	 * static and only ever set to true here, so it keeps that value after the activity is gone.
	 */
	public static boolean graphRequested = false;
	/**
	 * Holds the last expression that displayExpression parsed. A parse that throws leaves the
	 * previous value in place, and the field stays null until the first parse succeeds. The
	 * favorites menu action saves this value, and because the field is static it can still be read
	 * after the activity finishes.
	 */
	public static Expression currentProblem;
	/**
	 * 0 for the Easy label, 1 for Medium and 2 for anything else. It keeps Java's default of 0
	 * when the intent has no extras. generateProblem treats every value other than 0 and 1 as
	 * hard, and the analytics label for Next includes the raw number.
	 */
	private int difficulty;
	/**
	 * The translated category label from the intent. generateProblem and categoryAbbreviation
	 * compare it with Translations.translate results, and a label that matches none of the four
	 * named categories is handled as integration.
	 */
	private String expressionType;
	/**
	 * The container the parsed problem is drawn into. displayExpression empties it and fills it
	 * again for each new problem.
	 */
	private ExpressionView editor;

	/**
	 * The setup order matters: read the extras, set up the toolbar and buttons, look up the
	 * editor, and only then generate the first problem. generateProblem ends in displayExpression,
	 * which calls editor.removeAllViews(), so calling it before editor is assigned would fail on a
	 * null editor.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(io.monsterx.R.layout.notification_template_custom_big);

		// getExtras() returns null when the intent carries no extras bundle. In that case this
		// block is skipped and both fields keep their Java defaults.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			expressionType = extras.getString("Expression type");
			// The difficulty arrives as a display label rather than a number, so it is matched
			// against the translated labels below instead of being parsed.
			String difficultyStr = extras.getString("Difficulty level");

			// The comparison uses translateWithSpacing with both flags false. The label only
			// matches Easy or Medium if the sender produced it with the same call and the same
			// language setting. For example, the translated Medium label gives 1, and a label
			// produced any other way falls through to 2.
			if (difficultyStr.equals(Translations.translateWithSpacing("pg_Easy", false, false))) {
				difficulty = 0;
			} else if (difficultyStr.equals(Translations.translateWithSpacing("pg_Medium", false, false))) {
				difficulty = 1;
			} else {
				// Any label that is neither the Easy nor the Medium text, including the Hard label
				// itself, ends up here as 2.
				difficulty = 2;
			}
		}

		// The toolbar is found by id and given the translated generator title before it becomes
		// the support action bar.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_gen_prob);
		toolbar.setTitle(Translations.translate("Problem_generator"));
		toolbar.d();
		// setSupportActionBar makes this toolbar the action bar, so the menu built in
		// onCreateOptionsMenu appears in it.
		setSupportActionBar(toolbar);
		getSupportActionBar().a(true);
		d();
		toolbar.setNavigationIcon(io.monsterx.R.drawable.abc_ic_commit_search_api_mtrl_alpha);
		// The navigation icon only finishes the activity. Unlike Solve and Graph, it leaves both
		// static flags as they were.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GeneratedProblem.this.finish();
			}
		});

		// The three buttons are looked up by id and all given this activity as their listener, so
		// onClick tells them apart only by view id.
		ButtonRectangle solve = (ButtonRectangle) findViewById(R.id.gen_prob_button_solve);
		ButtonRectangle next = (ButtonRectangle) findViewById(R.id.gen_prob_button_next);
		ButtonRectangle graph = (ButtonRectangle) findViewById(R.id.gen_prob_button_graph);
		solve.setOnClickListener(this);
		next.setOnClickListener(this);
		graph.setOnClickListener(this);
		// Button captions come from Translations at runtime, so they follow the same language
		// setting as the category and difficulty labels.
		next.setText(Translations.translate("Next"));
		graph.setText(Translations.translate("Graph"));
		solve.setText(Translations.translate("Solve"));
		// Only the Next button gets a ripple speed here; Solve and Graph keep whatever their
		// widget uses by default.
		next.setRippleSpeed(50f);

		// This is the view that displayExpression clears and renders into. It must be assigned
		// before the generateProblem call that follows.
		editor = (ExpressionView) findViewById(R.id.problem_generated_editor);
		// Draws the first problem as soon as the screen opens. Later problems come only from the
		// Next button, which calls generateProblem again.
		generateProblem();

		// SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the soft keyboard closed when this window gains
		// focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Reports a screen view under the fixed name GeneratedProblem.
		MainActivity.trackScreen(this, "GeneratedProblem");
		View view = findViewById(R.id.gen_prob_root);
		// Clears focus on the root view as the last step of setup, after the problem has been
		// drawn and the soft-input mode has been set.
		view.clearFocus();
	}

	/**
	 * Clears the menu before inflating, because inflating adds items and calling this again would
	 * otherwise list the main menu's entries twice. It then hides six actions, shows
	 * add-to-favorites, and passes the menu to MainActivity.prepareMenu last. Returning true tells
	 * the framework to show the menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		getMenuInflater().inflate(R.menu.main, menu);
		menu.findItem(R.id.menu_camera).setVisible(false);
		menu.findItem(R.id.menu_ic_chart).setVisible(false);
		menu.findItem(R.id.menu_ic_add_function).setVisible(false);
		menu.findItem(R.id.menu_ic_grid).setVisible(false);
		menu.findItem(R.id.menu_share).setVisible(false);
		menu.findItem(R.id.menu_ic_save).setVisible(false);
		// Favorites is forced visible because it is the only menu action this screen handles
		// itself, in onOptionsItemSelected.
		menu.findItem(R.id.menu_ic_add_to_favorites).setVisible(true);
		MainActivity.prepareMenu(menu);
		return true;
	}

	/**
	 * Handles the favorites action here and returns true to mark it consumed. Every other item id
	 * falls out of the switch and is passed to MainActivity.onMenuItemSelected, whose result
	 * becomes this method's result.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case (R.id.menu_ic_add_to_favorites):
				// Saves currentProblem, the last expression that parsed. Before the first
				// successful parse this value is still null, and after a failed parse it is the
				// previous problem.
				InputFragment.saveToFavorites(getApplicationContext(), currentProblem);
				return true;

			default:
				break;
		}
		// Any item not matched above, including ones hidden in onCreateOptionsMenu, is handled by
		// the shared MainActivity logic.
		return MainActivity.onMenuItemSelected(this, item);
	}

	/**
	 * Maps a translated category label to a short code by comparing it with each translated
	 * category name in turn. The translated Limit label returns Lim, and any label matching none
	 * of the four names, including the integration label, returns Int. It uses translate, as
	 * generateProblem does, so both classify a label the same way. It is static and needs no
	 * activity instance.
	 */
	public static String categoryAbbreviation(String category) {
		return category.equals(Translations.translate("pg_Algebra")) ? "Alg" :
				category.equals(Translations.translate("pg_Trigonometry")) ? "Trig" :
				category.equals(Translations.translate("pg_Limit")) ? "Lim" :
				category.equals(Translations.translate("pg_Differentiation")) ? "Dif" :
				"Int";
	}

	/**
	 * Chooses where the problem comes from in two steps: first by category label, then by
	 * difficulty 0, 1 or anything else. Every path ends by passing the chosen string to
	 * displayExpression. Each call draws a new random value, so two calls in a row can return the
	 * same string.
	 */
	private void generateProblem() {
		String problem = "";
		// Labels are compared with plain translate, so expressionType must have been produced
		// under the same language setting for any of these branches to match.
		if (expressionType.equals(Translations.translate("pg_Algebra"))) {
			if (difficulty == 0) {
				problem = randomEasyAlgebra();
			} else if (difficulty == 1) {
				problem = randomMediumAlgebra();
			} else {
				problem = randomHardAlgebra();
			}
		} else if (expressionType.equals(Translations.translate("pg_Trigonometry"))) {
			if (difficulty == 0) {
				problem = randomEasyTrig();
			} else if (difficulty == 1) {
				problem = randomMediumTrig();
			} else {
				problem = randomHardTrig();
			}
		} else if (expressionType.equals(Translations.translate("pg_Limit"))) {
			if (difficulty == 0) {
				problem = randomEasyLimit();
			} else if (difficulty == 1) {
				problem = randomMediumLimit();
			} else {
				problem = randomHardLimit();
			}
		} else if (expressionType.equals(Translations.translate("pg_Differentiation"))) {
			if (difficulty == 0) {
				problem = randomEasyDifferentiation();
			} else if (difficulty == 1) {
				problem = randomMediumDifferentiation();
			} else {
				problem = randomHardDifferentiation();
			}
		} else {
			if (difficulty == 0) {
				problem = randomEasyIntegration();
			} else if (difficulty == 1) {
				problem = randomMediumIntegration();
			} else {
				problem = randomHardIntegration();
			}
		}
		// Parsing, rendering and error reporting all happen in displayExpression, so this method
		// has nothing to return or check.
		displayExpression(problem);
	}

	/**
	 * Returns one hard-coded easy algebra string chosen by a random integer, with every matching
	 * value equally likely. The string is not checked here; it is only parsed later, in
	 * displayExpression. The cases are grouped into polynomial sums and differences, fraction
	 * sums, absolute-value equations and products to expand.
	 */
	private String randomEasyAlgebra() {
		// This initial string is returned only when the drawn integer matches no case label.
		String problem = "1/2+1/4";
		// Math.random() returns a value in [0, 1) and the int cast drops the fraction, so randInt
		// runs from 0 to 49. A draw of 0.999 gives (int) 49.95 = 49, and a draw of 0.5 gives 25,
		// which selects 3/8 + 1/5.
		int randInt = (int) (50 * Math.random());
		// Every case assigns one string and then breaks. Without a break, control would fall into
		// the next case and a later string would overwrite the chosen one.
		switch (randInt) {
			// Values 0 to 21 pick polynomial sums and differences to simplify. A draw of 0.15
			// gives (int) 7.5 = 7, which selects (x^2 + x + 1)-(x^2 - x + 1).
			case 0:
				problem = "(x+y)-(x+y-1)";
				break;
			case 1:
				problem = "(x-1)^2 + (x^2 + x + 1)";
				break;
			case 2:
				problem = "(x+1) +(x^2 - x + 1)";
				break;
			case 3:
				problem = "(1+x)^2 -(1-x-x^2)";
				break;
			case 4:
				problem = "(x+y)^2-(x^2 - xy + y^2)";
				break;
			case 5:
				problem = "(x-y)^2 - 3(x^2 + xy - y^2)";
				break;
			case 6:
				problem = "(x+y+1)+(x+y-1)";
				break;
			case 7:
				problem = "(x^2 + x + 1)-(x^2 - x + 1)";
				break;
			case 8:
				problem = "(x^3 + x + 1)-(x^3 - x + 1)";
				break;
			case 9:
				problem = " (x-1)+(x^2-1)-(x^3-1)";
				break;
			case 10:
				problem = " (x-1)^2 - (x-2)(x-3)";
				break;
			case 11:
				problem = " (x-1)(x-2)+(x-3)(x-4)";
				break;
			case 12:
				problem = " (x^2-1)(x^2 + 1) + (x^2-3)(x^2 + 3)";
				break;
			case 13:
				problem = " (5x+2) - (7x-1) + (-4x-3)";
				break;
			case 14:
				problem = " (-3x+3) + (6x-2) + (9x-3)";
				break;
			case 15:
				problem = " (12x-9) + (-3x+5) - (7x+1)";
				break;
			case 16:
				problem = " (6x+4) - (4x-2) + (-x^2 -1)";
				break;
			case 17:
				problem = " 3x^2 - (5x-(x+6))";
				break;
			case 18:
				problem = " 3x - (2x - (-x-4))";
				break;
			case 19:
				problem = " 2x^3 - (-2x^2 - (x^2+4))";
				break;
			case 20:
				problem = " 4x^3 - (-x^2 + (5x^2-6))";
				break;
			case 21:
				problem = " -2n^2 - (n^2-(-4n^2+n+7))";
				break;
			// Values 22 to 35 pick sums and differences of numeric fractions with no variable. A
			// draw of 0.465 gives (int) 23.25 = 23, which selects 2/3 + 1/4.
			case 22:
				problem = " 1/4 + 1/5";
				break;
			case 23:
				problem = " 2/3 + 1/4";
				break;
			case 24:
				problem = " 2/3 + 3/4";
				break;
			case 25:
				problem = " 3/8 + 1/5";
				break;
			case 26:
				problem = " 2/7 + 1/9";
				break;
			case 27:
				problem = " 1/5 + 1/7";
				break;
			case 28:
				problem = " 1/4 + 1/10";
				break;
			case 29:
				problem = " 45/3 - 45/9 - (- 54/6)";
				break;
			case 30:
				problem = " 2/7 - 45/11 + 34/9";
				break;
			case 31:
				problem = " 5 + 1/10 + 3/100";
				break;
			case 32:
				problem = " 1 + 3/10+4/100+7/1000";
				break;
			case 33:
				problem = " 7/72 + 11 / 54";
				break;
			case 34:
				problem = " 4/63 - 5/42";
				break;
			case 35:
				problem = " 3/50 + 7/30";
				break;

			// Values 36 to 40 are absolute-value equations, the only strings in this method with
			// an equals sign. A draw of 0.745 gives (int) 37.25 = 37, which selects |2x+3|=9.
			case 36:
				problem = " |x-1|=2";
				break;
			case 37:
				problem = "|2x+3|=9";
				break;
			case 38:
				problem = "|2-x|=1";
				break;
			case 39:
				problem = "|3x-1| -3 =11";
				break;
			case 40:
				problem = "|3x-3| -5 =10";
				break;

			// Values from 41 up are products of factors to expand. A draw of 0.83 gives (int) 41.5
			// = 41, which selects (x+1)(x+2).
			case 41:
				problem = " (x+1)(x+2)";
				break;
			case 42:
				problem = " (x-1)^2";
				break;
			case 43:
				problem = " (x+2)(x+3)";
				break;
			case 44:
				problem = "(2x-1)(x+1)";
				break;
			case 45:
				problem = "x(x-y-1)";
				break;
			case 46:
				problem = "(x+1) (x^2 - x + 1)";
				break;
			case 47:
				problem = "(x-y)(x^2 + xy - y^2)";
				break;
			case 48:
				problem = "(x^3 + x + 1)(x^3 - x + 1)";
				break;
			case 49:
				problem = "(x-1)(x-2)(x-3)(x-4)";
				break;
			case 50:
				problem = " (x^2-1)(x^2 + 1)";
				break;

		}

		// The literal is returned exactly as written, leading spaces included, for generateProblem
		// to pass to displayExpression.
		return problem;
	}

	/**
	 * Returns one medium algebra string from 62 equally likely draws. The groups are monomial
	 * quotients, rational expressions to reduce or combine, and logarithm and exponential
	 * simplifications. The strings write a base as the first argument of log, as in log(2,4x), and
	 * use plain log(x) or ln(x) otherwise.
	 */
	private String randomMediumAlgebra() {
		// Returned only if the drawn value matches no case label.
		String problem = "(2x+5)^3";
		// randInt runs from 0 to 61. A draw of 0.3 gives (int) 18.6 = 18, which selects 1/x +
		// 1/(x+1).
		int randInt = (int) (62 * Math.random());
		switch (randInt) {

			// Values 0 to 9 are quotients and products of monomials, some with symbolic exponents
			// such as k+1 and with letters such as r, y and k besides x.
			case 0:
				problem = " x^2/(x^3)";
				break;
			case 1:
				problem = " x^3/(x^2)";
				break;
			case 2:
				problem = " 3x^2/(x^3)";
				break;
			case 3:
				problem = " pi r^2/ (2 pi r)";
				break;
			case 4:
				problem = " x^2y/(yx^2)";
				break;
			case 5:
				problem = " x^2 y/(xy^2)";
				break;
			case 6:
				problem = " x^(k+1)/x";
				break;
			case 7:
				problem = " x^(k+1)/(x^k)";
				break;
			case 8:
				problem = "((2x)/(5y))( (5y^2)/(8x^4))";
				break;
			case 9:
				problem = " ((20x)/(10y))( (15y)/(30x))";
				break;

			// Values 10 to 17 are single rational expressions with a factor shared by numerator
			// and denominator. From 18 to 34 they become sums and differences of fractions to put
			// over a common denominator.
			case 10:
				problem = "  (x^2 + x)/x";
				break;
			case 11:
				problem = " (6-3x)/(x^2-4)";
				break;
			case 12:
				problem = " 10(x^2-1)/(x+1)";
				break;
			case 13:
				problem = " (x^2 + x - 2)/(x +2)";
				break;
			case 14:
				problem = " (x^2 + x)/(x + 1)";
				break;
			case 15:
				problem = " (x^2 -1)/(x+1)";
				break;
			case 16:
				problem = " (x^2 - 3x+ 2)/(x-1)";
				break;
			case 17:
				problem = " (x^2 - x - 2)/(x+1)";
				break;
			case 18:
				problem = "1/x + 1/(x+1)";
				break;
			case 19:
				problem = "1/x - 1/(x+1)";
				break;
			case 20:
				problem = "1/x + x";
				break;
			case 21:
				problem = "1/x - 4";
				break;
			case 22:
				problem = "(x+1) /2 - (x+5) /3";
				break;
			case 23:
				problem = "(x-2)/3 + (x+6)/5";
				break;
			case 24:
				problem = "(a-4)/5 + (4a-1)/8";
				break;
			case 25:
				problem = "(2n+1)/9 - (n+3)/8";
				break;
			case 26:
				problem = "(4x+3)/6 - (x-2)/12";
				break;
			case 27:
				problem = " (x+1)/4 - (x-3)/7 - (x-2)/8";
				break;
			case 28:
				problem = " (5x - 6) /(x - 5) - 2";
				break;
			case 29:
				problem = " 2 - (x - 5) / (2x+3)";
				break;
			case 30:
				problem = " (3x) / (2 - x) + 6/ (x -2)";
				break;
			case 31:
				problem = " 15 / (x^2 -9) - (5x) / (x^2 - 9)";
				break;

			case 32:
				problem = " 2 / (3x - 1) - 6 / (3x - 1)^2";
				break;
			case 33:
				problem = " 5/(4x-3) - 2";
				break;
			case 34:
				problem = " 7x/(x+4) -7";
				break;
			// Values 35 and up mix log, ln and powers of 10 and e. A draw of 0.7 gives (int) 43.4
			// = 43, which selects e^ln(x^2).
			case 35:
				problem = " log(10^100) + 10^log(100)";
				break;
			case 36:
				problem = "log(x^2) - log(y^4)";
				break;
			case 37:
				problem = " ln(x^x)";
				break;
			case 38:
				problem = "ln(e^(x^2 + 1))";
				break;
			case 39:
				problem = " log(x^(x^2))";
				break;
			case 40:
				problem = "ln(e^x^2)/(x^3)";
				break;
			case 41:
				problem = "ln(e^x)/x";
				break;
			case 42:
				problem = "2^(log(2,4x))";
				break;
			case 43:
				problem = "e^ln(x^2)";
				break;
			case 44:
				problem = "10^(log (x) - log (y))";
				break;
			case 45:
				problem = "2^log(2,2^sqrt (5))";
				break;
			case 46:
				problem = "10^log(10000)";
				break;
			case 47:
				problem = "e^(ln (sqrt (x)))";
				break;
			case 48:
				problem = "e^(ln (x/2))";
				break;
			case 49:
				problem = "e^( 2 ln (x))";
				break;
			case 50:
				problem = "10^(2 log (x) - 3 log (y))";
				break;
			case 51:
				problem = " e^(2 ln (x) + 5 ln (y))";
				break;
			case 52:
				problem = " log(2,32^x)";
				break;
			case 53:
				problem = " ln(e^(x^2 + 1))";
				break;
			case 54:
				problem = " ln(x(e^x)^2)";
				break;
			case 55:
				problem = " ln(x^2 (e^x)^2)";
				break;
			case 56:
				problem = " log(10^x/x)";
				break;
			case 57:
				problem = " ln(e^x/x)";
				break;
			case 58:
				problem = " ln(e^x/(x^3))";
				break;
			case 59:
				problem = " ln(e^x^2/(x^3))";
				break;
			case 60:
				problem = " ln (ln(e^x^2)-1)";
				break;
			case 61:
				problem = " e^(1/x ln (2))";
				break;
			case 62:
				problem = " e^(1/x ln (2^x))";
				break;
		}

		// Returns the chosen string unchanged; any leading space in the literal goes to the parser
		// as written.
		return problem;
	}

	/**
	 * Returns one hard algebra string from 60 draws. The groups are multi-term rational sums,
	 * polynomial identities written as equations, exponential equations, logarithmic equations,
	 * and mixed logarithm and power expressions.
	 */
	private String randomHardAlgebra() {
		// This is what a draw without a matching case returns. Within the 0 to 59 range, 27 and 28
		// have no case, so each of those draws gives ln (e^(ln (y))).
		String problem = " ln (e^(ln (y)))";
		// randInt runs from 0 to 59. A draw of 0.41 gives (int) 24.6 = 24, which selects 4^x =
		// 8^(x+3).
		int randInt = (int) (60 * Math.random());
		switch (randInt) {

			// Values 0 to 10 are sums and differences of rational terms whose denominators are
			// different powers or products of factors.
			case 0:
				problem = "1/x+1/(x^2)+1/(x^3)";
				break;
			case 1:
				problem = "2x/(x^2+4x) - 3/x";
				break;

			case 2:
				problem = "4/(x^2 - x) -1/x";
				break;
			case 3:
				problem = "16/(x^2y) - 1/(xy) + 3/(xy^2)";
				break;
			case 4:
				problem = "1/ (x - 1) - 2 / (x^2 - 1)";
				break;
			case 5:
				problem = "x / (x - 1) + 7/ (x^2 - 1) + x / (x+1)";
				break;
			case 6:
				problem = "2x / (x - 1) - 3 / (x^2 - 1) + 4 / (x^3 - 1)";
				break;
			case 7:
				problem = "6 / (2x+1) - 5/x + 7 / (2x^2 + x)";
				break;
			case 8:
				problem = "1 / (x - 1) - 3 / (x^3 - 1)";
				break;
			case 9:
				problem = " (1 - x) / (2+x) - (x^2 - x) / (x^2+2x)";
				break;
			case 10:
				problem = " 2/x + (3x+1) / x^2 + (x-5) /(x^3)";
				break;

			// Values 11 to 16 write a polynomial identity as an equation, with an expanded
			// expression on the left and its simplified form on the right.
			case 11:
				problem = "(x^2 + y^2)(x- y)(x+y) + y^4 = x^4";
				break;
			case 12:
				problem = "(x^2x^2 + x^4)x^4 + x^8= 3x^8";
				break;
			case 13:
				problem = "(x-1)(x-2)+(x-3)(x-4)= 2(x^2-5x+7)";
				break;
			case 14:
				problem = "(x^2-1)(x^2 + 1) + (x^2-3)(x^2 + 3)= 2(x^4-5)";
				break;
			case 15:
				problem = "(6x+4) - (4x-2) + (-x^2 -1)= -x^2 +2x+5";
				break;
			case 16:
				problem = "(x^2x^2 + x^4)x^4 - x^8 = x^8";
				break;

			// Values 17 to 33 are exponential equations. Most use bases that are powers of 2, 3 or
			// 5, so both sides can be rewritten with one base, while 31 to 33, such as 3^x = 18,
			// need a logarithm to solve.
			case 17:
				problem = "8^x = 2^(x^2)";
				break;
			case 18:
				problem = "4^(x+2) = 2^(x - 1)";
				break;
			case 19:
				problem = "2^(6x) = 64^(x^2)";
				break;
			case 20:
				problem = "3^(2x) = 9^(3x-2)";
				break;
			case 21:
				problem = "4^(x^2) = 256^(x-1)";
				break;
			case 22:
				problem = "10^x - 1= 99";
				break;
			case 23:
				problem = "8^(3x - 2) = 64";
				break;
			case 24:
				problem = "4^x = 8^(x+3)";
				break;
			case 25:
				problem = "8^(x - 1) = 4^(x^2)";
				break;
			case 26:
				problem = " 5^(x^2-x) = 25";
				break;
			case 29:
				problem = " (sqrt (2))^x = 8";
				break;
			case 30:
				problem = " 2^(x^2) = (0.25)^x";
				break;
			case 31:
				problem = " 10^(3x-1) = 92";
				break;
			case 32:
				problem = " e^(2x+1) = 405";
				break;
			case 33:
				problem = " 3^x = 18";
				break;

			// Values 34 to 48 are logarithmic equations. A two-argument log names the base first,
			// so log (1/2, x) = 5 has base 1/2.
			case 34:
				problem = "log (9, 81) = x";
				break;
			case 35:
				problem = "log (1/2, x) = 5";
				break;
			case 36:
				problem = "log (sqrt (5), x) = -4";
				break;
			case 37:
				problem = "log (sqrt (x^2 - 1)) = 2";
				break;
			case 38:
				problem = "log (2x - 5) = log (8)";
				break;
			case 39:
				problem = "log (x) + log (8) = 1";
				break;
			case 40:
				problem = "ln (x) = 1/2 ln (x)";
				break;
			case 41:
				problem = "log(x-9) + log (100 x) = 3";
				break;
			case 42:
				problem = "ln (x+1) / ln (x - 1) = 2";
				break;
			case 43:
				problem = " log (4, (x+6))+ log (4, (x - 6)) = 3";
				break;
			case 44:
				problem = "log (log (x)) = 1";
				break;

			case 45:
				problem = " log(2x-1) + log(x-1) = 2 - log(3x+1)";
				break;
			case 46:
				problem = " 2 log(2x-5) + log(x+7) = 1";
				break;
			case 47:
				problem = " log(5-x^2) + log(3x-5) = 0";
				break;
			case 48:
				problem = " 3 log (x) + log(4-3x) = 0";
				break;
			// Values 49 to 59 are logarithm and exponential expressions with no equals sign, so
			// they call for simplification rather than solving.
			case 49:
				problem = " log (x - 4) - log (3x - 12) + log (1/x)";
				break;
			case 50:
				problem = " 2 log(x+a) - log(x^2-a^2)";
				break;
			case 51:
				problem = " 10^log(5-x^2) + 10^log(3x-5)";
				break;
			case 52:
				problem = " 5^log (5, x^3)";
				break;

			case 53:
				problem = "  10^ (2 log (x+y)) - 10^(2 log(x-y))";
				break;
			case 54:
				problem = " log (2, 4^x) - log (2, 2^(x-3))";
				break;

			case 55:
				problem = " log(10^100) + 10^log(100)";
				break;
			case 56:
				problem = " ln(x^x)";
				break;
			case 57:
				problem = " log(x^(x^2))";
				break;
			case 58:
				problem = " ln(3e^x^2)-ln(log(1000))";
				break;
			case 59:
				problem = " 10^(2 log (x+y)) - 10^(2 log(x-y))";
				break;
			case 60:
				problem = " ln (e^(ln (y)))";
				break;
		}

		// Returns the chosen string as written.
		return problem;
	}

	/**
	 * Returns one easy limit string from 117 draws, each written as lim(point, expression). The
	 * point can be inf or -inf, a number or an expression such as root(2,2), a one-sided form with
	 * a trailing + or -, or an explicit form such as n _> inf.
	 */
	private String randomEasyLimit() {
		// Returned only if no case matches. Unlike the cases, it uses the x_>4 spelling of the
		// point.
		String problem = "lim(x_>4,1/2+1/4)";
		// randInt runs from 0 to 116. A draw of 0.25 gives (int) 29.25 = 29, which selects
		// lim(inf,(12+2^x)/(6-2^x)).
		int randInt = (int) (117 * Math.random());
		switch (randInt) {

			// Values 0 to 12 are limits at inf, most in the letter n. Cases 10 and 11 write n _>
			// inf in full and include the free constants a and b.
			case 0:
				problem = " lim(inf, 1/(n+1))";
				break;
			case 1:
				problem = " lim(inf, 1/(n^3+3))";
				break;
			case 2:
				problem = " lim(inf, (1/n+1/(n+1)))";
				break;
			case 3:
				problem = " lim(inf, (1/3)^n)";
				break;
			case 4:
				problem = " lim(inf, (2/5)^n)";
				break;
			case 5:
				problem = " lim(inf, (5/2)^n)";
				break;
			case 6:
				problem = " lim(inf, (7/8)^n)";
				break;
			case 7:
				problem = " lim(inf, (8/7)^n)";
				break;
			case 8:
				problem = " lim(inf, (n-1)/(n+1))";
				break;
			case 9:
				problem = " lim(inf, (n-3)/(n+4))";
				break;
			case 10:
				problem = " lim(n _> inf, n/(n+a))";
				break;
			case 11:
				problem = " lim(n _> inf, (3n+a)/(n-b))";
				break;
			case 12:
				problem = " lim(inf, (2n+1)/(3n-5))";
				break;
			// Values 13 to 51 mix finite, infinite and one-sided points, such as 4+ in case 16 and
			// -3- in case 25, with radicals written as root(index, expression).
			case 13:
				problem = "lim(0,(root(2,3-x)-root(2,3))/x)";
				break;
			case 14:
				problem = "lim(0,(x/(3sinx)+(sinx)/(3x)))";
				break;
			case 15:
				problem = "lim(-inf,e^x+(2x)/(x+1))";
				break;
			case 16:
				problem = "lim(4+,(2-x)/((x-4)^2))";
				break;
			case 17:
				problem = "lim(2,(x+3)/(x-4))";
				break;
			case 18:
				problem = "lim(1,((x+2)(x-1))/(x^2-6x+5))";
				break;
			case 19:
				problem = "lim(-inf,(3x^3+5x^2-7)/(5x-4x^3))";
				break;
			case 20:
				problem = "lim(0,(root(2,5+h)-root(2,5))/h)";
				break;
			case 21:
				problem = "lim(2,(x^2+3x-10)/(x-2))";
				break;
			case 22:
				problem = "lim(inf,(e^(-x)+1))";
				break;
			case 23:
				problem = "lim(inf,(2x^2-3x+7)/(x^3-3))";
				break;
			case 24:
				problem = "lim(2,(x^2-3x+2)/(x^2+x-6))";
				break;
			case 25:
				problem = "lim(-3-,(x-3)/(x+3))";
				break;
			case 26:
				problem = "lim(inf,(x-x^2)/(x+x^2))";
				break;
			case 27:
				problem = "lim(0,(x-x^2)/(x+x^2))";
				break;
			case 28:
				problem = "lim(-7,(x^2+5x-14)/(x+7))";
				break;
			case 29:
				problem = "lim(inf,(12+2^x)/(6-2^x))";
				break;
			case 30:
				problem = "lim(inf,(2x-5)/(x^2+x+1))";
				break;
			case 31:
				problem = "lim(4,(x^2-x-12)/(x-4))";
				break;
			case 32:
				problem = "lim(-2,(x^2+7x+10)/(x+2))";
				break;
			case 33:
				problem = "lim(inf,(6x^3+x^2+7x-2)/(5x^2+2x-1))";
				break;
			case 34:
				problem = "lim(inf,(e^x+e^(-x))/(e^x-e^(-x)))";
				break;
			case 35:
				problem = "lim(-inf,(-x^2+6x+8)/(10x^2+10^6))";
				break;
			case 36:
				problem = "lim(3-,(10x^3-x^2)/(x-3))";
				break;
			case 37:
				problem = "lim(-2,(2x^2-6x+5)^2)";
				break;
			case 38:
				problem = "lim(-5,(x+5)/(x^2+4x-5))";
				break;
			case 39:
				problem = "lim(0,((x+2)^2-4)/x)";
				break;
			case 40:
				problem = "lim(0+,pi)";
				break;
			case 41:
				problem = "lim(inf,(-2h))";
				break;
			case 42:
				problem = "lim(2,((y-1)(y-2))/(y+1))";
				break;
			case 43:
				problem = "lim(1,(x^4-1)/(x-1))";
				break;
			case 44:
				problem = "lim(-inf,(x-2)/(x^2+2x+1))";
				break;
			case 45:
				problem = "lim(3,(root(2,x)-root(2,3))/(x-3))";
				break;
			case 46:
				problem = "lim(0,(sin(2h))/h)";
				break;
			case 47:
				problem = "lim(2,(t^2-t-2)/(t^2-3t+2))";
				break;
			case 48:
				problem = "lim(3,(h^2+h+1)/root(2,h+6))";
				break;
			case 49:
				problem = "lim(0,(root(2,2+x)-root(2,2-x))/x)";
				break;
			case 50:
				problem = "lim(inf,(3x^4-2x^2+1)/(7x^4+6x^3+x))";
				break;
			case 51:
				problem = "lim(-inf,root(2,x^2+2x+2)/x)";
				break;

			// Values 52 to 101 are mostly polynomials or powers of polynomials evaluated at a
			// finite point. They include large exponents such as x^100 and points written as
			// expressions, such as root(3,2) and -root(2, 5).
			case 52:
				problem = " lim( 5, root(2,5))";
				break;
			case 53:
				problem = " lim( -2, x^2-2x-10)";
				break;
			case 54:
				problem = " lim( 3, 5x^2+2x-1)";
				break;
			case 55:
				problem = " lim( -3, 3x^2-x-15)";
				break;
			case 56:
				problem = " lim( 1/4, (3x-1)(x-4))";
				break;
			case 57:
				problem = " lim( 1/2, (x-1)(x+4))";
				break;
			case 58:
				problem = " lim( 6, 8(x-5)(x+5))";
				break;
			case 59:
				problem = " lim( - 3, x^3+21)";
				break;
			case 60:
				problem = " lim( -2, x^3 - 2x^2+4x+8)";
				break;
			case 61:
				problem = " lim( -1, x^3+x^2+7)";
				break;
			case 62:
				problem = " lim( - 1, 3x^2(x-1))";
				break;
			case 63:
				problem = " lim( -3, x )";
				break;
			case 64:
				problem = " lim(root(2,2), (x^2+2)(x-2))";
				break;
			case 65:
				problem = " lim( - 1/3, x^2(6x-1))";
				break;
			case 66:
				problem = " lim(2, (x^2-1)(x^2+x))";
				break;
			case 67:
				problem = " lim(3, (x^2-x)(x^2+x))";
				break;
			case 68:
				problem = " lim( -2, 3u-u^5)";
				break;
			case 69:
				problem = " lim( -1, u^3-u^5)";
				break;
			case 70:
				problem = " lim( root(2, 3), u^4+2u^3-4u)";
				break;
			case 71:
				problem = " lim( root(2,5), t^5-3t^3+t-1)";
				break;
			case 72:
				problem = " lim( root(3,2), (-x^6) +3x^3 -9)";
				break;
			case 73:
				problem = " lim( -root(2, 5), u^4+2u^3-u^2)";
				break;
			case 74:
				problem = " lim( 5, (-2)x+15)";
				break;
			case 75:
				problem = " lim(-2, x^14 + 7x^7 + 2)";
				break;
			case 76:
				problem = " lim( 4, x^7 +3x^4 +19)";
				break;
			case 77:
				problem = " lim(2, x^15 + 4x^30)";
				break;
			case 78:
				problem = " lim(2, x^14 + 3x^3 + 29)";
				break;
			case 79:
				problem = " lim( 1, x^20-2x^10+1)";
				break;
			case 80:
				problem = " lim(2, x^100 + 2x^50 + 1)";
				break;
			case 81:
				problem = " lim( -3/2, (x-4)^10)";
				break;
			case 82:
				problem = " lim( 6, (3t-9)^100)";
				break;
			case 83:
				problem = " lim( 1/2, (4x-1)^50)";
				break;
			case 84:
				problem = " lim( -2, (x^2-2)^6)";
				break;
			case 85:
				problem = " lim( 1/3, 3x-1)";
				break;
			case 86:
				problem = " lim( 1, (5x^2-x)^80)";
				break;
			case 87:
				problem = " lim( 2, (x^3-12)^5)";
				break;
			case 88:
				problem = " lim( 1, (x^3+2)^2)";
				break;
			case 89:
				problem = " lim( -1, (x^3+2)^2)";
				break;
			case 90:
				problem = " lim( 1, (3x^2-7x+3)^10)";
				break;
			case 91:
				problem = " lim( -2, (-(x^3-1)^4))";
				break;
			case 92:
				problem = " lim( - 3, (x^2 - x+1)^3 )";
				break;
			case 93:
				problem = " lim(-2,(t+1)^7(t^2-1))";
				break;
			case 94:
				problem = " lim( 2, (t-1)^3(t^2+1)^2)";
				break;
			case 95:
				problem = " lim( root(2,3),(2t-1)^7*(t^2-1)^3)";
				break;
			case 96:
				problem = " lim( -3, x^2)";
				break;
			case 97:
				problem = " lim( - 1, (t-1)^8(t^2+1))";
				break;
			case 98:
				problem = " lim(5,(-2)x^2)";
				break;
			case 99:
				problem = " lim( 0, 2h+h^2)";
				break;
			case 100:
				problem = " lim( 1, x^2-2x+1)";
				break;
			case 101:
				problem = " lim( 0, 2 - 4t+t^2)";
				break;

			// Values 102 and up mix difference quotients, one-sided radical limits and fractional
			// powers. A draw of 0.9 gives (int) 105.3 = 105, which selects lim(1, (x^2 + x -
			// 2)/(x^2 - 3x + 2)).
			case 102:
				problem = " lim(pi/2, x/3 - 1/7)";
				break;
			case 103:
				problem = " lim(0, (1/(2+x)-1/2) / x)";
				break;
			case 104:
				problem = " lim(2, (1/x - 1/2)/(x^2 - 4))";
				break;
			case 105:
				problem = " lim(1, (x^2 + x - 2)/(x^2 - 3x + 2))";
				break;
			case 106:
				problem = " lim(2,(1/x-1/2)/(x-2))";
				break;
			case 107:
				problem = " lim(1/2, 2h/(h + 1/h))";
				break;
			case 108:
				problem = " lim(0+, root(2, x) - 3)";
				break;
			case 109:
				problem = " lim(2-, x root(2,4-x^2))";
				break;
			case 110:
				problem = " lim(2+, root(2,x^2-4))";
				break;
			case 111:
				problem = " lim(4, root(2, t) - 1/root(2,t))";
				break;
			case 112:
				problem = " lim(2, (3t^3+4t - 5)^(1/3))";
				break;
			case 113:
				problem = " lim(-2, (x^2-4)(x-2))";
				break;
			case 114:
				problem = " lim(3-, x root(2,9 - x^2))";
				break;
			case 115:
				problem = " lim(64, (x^(1/3) - root(2,x))^2)";
				break;
			case 116:
				problem = " lim(1, (3x - root(2,x+1))^(5/3))";
				break;
			case 117:
				problem = " lim( -2, root(2,u^4-4u+1))";
				break;
		}

		// Returns the chosen string as written.
		return problem;
	}

	/**
	 * Returns one medium limit string from 122 draws. It uses the same lim(point, expression) form
	 * as the easy set, with more rational, radical, trigonometric and exponent-form limits.
	 */
	private String randomMediumLimit() {
		// Returned only if no case matches; it uses the x_>3 spelling of the point.
		String problem = "lim(x_>3,(2x+5)^3)";
		// randInt runs from 0 to 121. A draw of 0.5 gives exactly 61, which selects
		// lim(5,(x^2-3x-10)/(x^2+2x-35)).
		int randInt = (int) (122 * Math.random());
		switch (randInt) {

			// Values 0 to 15 are limits at inf in n. They compare leading powers, powers of 2 and
			// roots such as root(3,n^6).
			case 0:
				problem = " lim(inf, 10n/(n^2+1))";
				break;
			case 1:
				problem = " lim(inf, (n(n-1))/((n+1)(n+3)))";
				break;
			case 2:
				problem = " lim(inf, (2^n+1)/(2^n-1))";
				break;
			case 3:
				problem = " lim(inf, root(2,n-1)- root(2,n+1))";
				break;
			case 4:
				problem = " lim(inf, n/(2^n))";
				break;
			case 5:
				problem = " lim(inf, (2n^2+3)/(n^2+2n-1))";
				break;
			case 6:
				problem = " lim(inf, ((2n-1)^2)/(n^2+n))";
				break;
			case 7:
				problem = " lim(inf, ((n-1)^2-(n+3)^2)/(4n-3))";
				break;
			case 8:
				problem = " lim(inf, (2^n-1)/(2^n+5))";
				break;
			case 9:
				problem = " lim(inf, ((n+1)^2)/(2n^2+1))";
				break;
			case 10:
				problem = " lim(inf, ((n+1)^3-(n-1)^3)/((n+1)^2+(n-1)^2))";
				break;
			case 11:
				problem = " lim(inf, (n^3-100n^2+1)/(100n^2+15n))";
				break;
			case 12:
				problem = " lim(inf, (1000n^3+3n^2)/(1/1000 n^4-100n^3+1))";
				break;
			case 13:
				problem = " lim(inf, root(3,n^3+2n-1)/(n+2))";
				break;
			case 14:
				problem = " lim(inf, root(2,n^3+n)/(n+1))";
				break;
			case 15:
				problem = " lim(inf, (root(2,n^2+1)+n)^2/(root(3,n^6)+1))";
				break;
			// Values 16 to 73 are limits in x at finite, infinite or one-sided points. A draw of
			// 0.25 gives (int) 30.5 = 30, the one-sided point 1+.
			case 16:
				problem = " lim(1,(x^2-2x+1)/(x^2-x))";
				break;
			case 17:
				problem = " lim(-2,(x^3+3x^2+2x)/(x^2-x-6))";
				break;
			case 18:
				problem = " lim(1,((x-1)root(2,2-x))/(x^2-1))";
				break;
			case 19:
				problem = " lim(1/2,(8x^3-1)/(6x^2-5x+1))";
				break;
			case 20:
				problem = " lim(1,(1/(1-x)-3/(1-x^3)))";
				break;
			case 21:
				problem = " lim(1,((x+2)/(x^2-5x+4) +(x-4)/(3(x^2-3x+2))))";
				break;
			case 22:
				problem = " lim(inf,(x^3+x)/(x^4-3x^2+1))";
				break;
			case 23:
				problem = " lim(inf,(x^4-5x)/(x^2-3x+1))";
				break;
			case 24:
				problem = " lim(inf,(x^2-1)/(2x^2+1))";
				break;
			case 25:
				problem = " lim(inf,(1+x-3x^3)/(1+x^2+3x^3))";
				break;
			case 26:
				problem = " lim(inf,(x^2)/(x^2+1)-x)";
				break;
			case 27:
				problem = " lim(inf,(x^2)/(2x^2-1)-(x^2)/(2x+1))";
				break;
			case 28:
				problem = "lim(2,(x^2-2x+3)/root(2,8x))";
				break;
			case 29:
				problem = "lim(0,(1/(5+h)-1/5)/h)";
				break;
			case 30:
				problem = "lim(1+,(x^2+2x-3)/(x^2-2x+1))";
				break;
			case 31:
				problem = "lim(-1,root(3,(28+r)/r))";
				break;
			case 32:
				problem = "lim(-inf,(x^2+6x+5)/(3x^2+4))";
				break;
			case 33:
				problem = "lim(9,(root(2,x)-3)/(x-9))";
				break;
			case 34:
				problem = "lim(-2,((x+2)(x^2-3x+5))/(x^2+3x+2))";
				break;
			case 35:
				problem = "lim(-3,(x^2+x-6)/(x^2-6x+8))";
				break;
			case 36:
				problem = "lim(0,(root(2,x+9)-3)/x)";
				break;
			case 37:
				problem = "lim(inf,(3x^3-4x^2+6x-5)/(3+x-x^2-2x^3))";
				break;
			case 38:
				problem = "lim(0,(x^3-1)/(x-1))";
				break;
			case 39:
				problem = "lim(0,(root(2,x+4)-2)/x)";
				break;
			case 40:
				problem = "lim(2,(x^2+3x-10)/(x^2-4))";
				break;
			case 41:
				problem = "lim(-inf,root(2,x^2+1)/(3x-1))";
				break;
			case 42:
				problem = "lim(3,(x-3)^2/(x^2-5x+6))";
				break;
			case 43:
				problem = "lim(inf,(1-t^2+2t^3)/(t-5t^3))";
				break;
			case 44:
				problem = "lim(7,(3x-21)/(x^2-x-42))";
				break;
			case 45:
				problem = "lim(0,(3x)/sin(5x))";
				break;
			case 46:
				problem = "lim(-inf,(2-3x^2)/(2x^2+5x-7))";
				break;
			case 47:
				problem = "lim(3-,(9-x^2)/(x^2-6x+9))";
				break;
			case 48:
				problem = "lim(3-,((2x+1)^3*(x-5)^4)/((x-3)^3*root(2,9-x)))";
				break;
			case 49:
				problem = "lim(1,(x^2+3x-4)/(x-1))";
				break;
			case 50:
				problem = "lim(5-,root(2,5-x)/(x-5))";
				break;
			case 51:
				problem = "lim(0,(root(2,x+2)-root(2,2))/x)";
				break;
			case 52:
				problem = "lim(inf,(x^2+3x)/(1-x^2-x^3))";
				break;
			case 53:
				problem = "lim(6,(2x^2-12x)/(x^2+x-42))";
				break;
			case 54:
				problem = "lim(-4,(3-root(2,25-x^2))/(x+4))";
				break;
			case 55:
				problem = "lim(0,(x^2)/((sin(3x))^2))";
				break;
			case 56:
				problem = "lim(-inf,x^3/(4+x^2))";
				break;
			case 57:
				problem = "lim(1,(1-root(2,x))/(x-1))";
				break;
			case 58:
				problem = "lim(0,(x^2+2x)/(x^3-3x))";
				break;
			case 59:
				problem = "lim(0,x/sin(4x))";
				break;
			case 60:
				problem = "lim(inf,(2x^3+12x^2-18x)/(x^3-x-12))";
				break;
			case 61:
				problem = "lim(5,(x^2-3x-10)/(x^2+2x-35))";
				break;
			case 62:
				problem = "lim(-3,root(2,(x^2-4x+4)/(x^2-9x)))";
				break;
			case 63:
				problem = "lim(0,(root(2,x+16)-4)/x)";
				break;
			case 64:
				problem = "lim(1,((lnx)sin(x-1))/(x-1))";
				break;
			case 65:
				problem = "lim(inf,(x^3-7x^4)/(3x^4-5x^3))";
				break;
			case 66:
				problem = "lim(inf,(2x^2+6x+3)/(8+3x-5x^2))";
				break;
			case 67:
				problem = "lim(inf,root(2,10x^2-5x+3)/(1-3x))";
				break;
			case 68:
				problem = "lim(2-,(3x+4)^2/(x^2-x-2))";
				break;
			case 69:
				problem = "lim(2,(4-x^2)/(x^2-3x+2))";
				break;
			case 70:
				problem = "lim(-inf,(4x+3)/(3x^2+5))";
				break;
			case 71:
				problem = "lim(-5-,(x^2-25)/(x^2+10x+25))";
				break;
			case 72:
				problem = "lim(3,(root(2,25-x^2)-4)/(x-3))";
				break;
			case 73:
				problem = "lim(-3,(2x^2+5x-3)/(3x^2+x-24))";
				break;

			// Values 74 to 88 are again limits at inf of rational and radical expressions, and
			// case 89 closes the group with the one-sided point 3+.
			case 74:
				problem = " lim(inf, (3x+1)/(2x-6))";
				break;
			case 75:
				problem = " lim(inf, (x^3+x+1)/(x^4+x^2+1))";
				break;
			case 76:
				problem = " lim(inf, (x^4+x^2+1)/(x^5-x^3+x))";
				break;
			case 77:
				problem = " lim(inf, (x^7-1)/(x^6+1))";
				break;
			case 78:
				problem = " lim(inf, (5x^3+4x)/(2x^3-x^2+1))";
				break;
			case 79:
				problem = " lim(inf, (11-x^5)/(x^2+x+1))";
				break;
			case 80:
				problem = " lim(inf, (5x^3+5x+1)/((1-x)(2x-3)))";
				break;
			case 81:
				problem = "lim(inf,((3n^2+n+6)/(2n^2-3n+4))^3)";
				break;
			case 82:
				problem = " lim(inf,((2n^3)/(2n^2+3)+(1-5n^2)/(5n+1)))";
				break;
			case 83:
				problem = " lim(inf,(root(2,2n+3)-root(2, n-1)))";
				break;
			case 84:
				problem = " lim(inf,(root(2,n^2+n+1)-root(2,n^2-n-1)))";
				break;
			case 85:
				problem = " lim(inf,(root(2,n^2+1)+n)/(root(4,n^3+n)-root(2,n)))";
				break;
			case 86:
				problem = " lim(inf,(2n^3+2n^2+3)/(4n^3+7n^2+3n+4))";
				break;
			case 87:
				problem = " lim(inf,root(2,n)/(root(2,n+1)+root(2,n)))";
				break;
			case 88:
				problem = " lim(inf,root(2,n^2+4n)/(root(3,n^3-3n^2)))";
				break;
			case 89:
				problem = " lim(3+, (3+x)/(3-x))";
				break;

			// Values 90 to 112 include the points 0+ and 0- and trigonometric quotients such as
			// sin(5x)/x. Case 107 writes x _> 0 and uses the free constants m and n.
			case 90:
				problem = " lim(0, 1/x^6)";
				break;
			case 91:
				problem = " lim( 0+, 10/(x^(1/5)))";
				break;
			case 92:
				problem = " lim( 0+, y^(- 1/5))";
				break;
			case 93:
				problem = " lim( 0+, 3/(x^2 - 3x))";
				break;
			case 94:
				problem = " lim( 0+, (x^2 - 1) / x)";
				break;
			case 95:
				problem = " lim( 0- , (x^2 - 1) / x)";
				break;
			case 96:
				problem = " lim(0, x sec x)";
				break;
			case 97:
				problem = " lim(pi/3, (root(2, 3)) sin t - 2t)";
				break;
			case 98:
				problem = " lim(0, x^2 sin x)";
				break;
			case 99:
				problem = " lim(-3pi,t^3 (sin t)^4)";
				break;
			case 100:
				problem = " lim(0, (sin x)/(5x))";
				break;
			case 101:
				problem = " lim(0,(sin (3t))/t) ";
				break;
			case 102:
				problem = " lim(0, 3t / sin t)";
				break;
			case 103:
				problem = " lim(0, x cot x)";
				break;
			case 104:
				problem = " lim(0, (sin(tanx))/sinx) ";
				break;
			case 105:
				problem = " lim(pi/2, (sin(cosx))/cosx) ";
				break;
			case 106:
				problem = " lim(0,(sin(5x))/x)";
				break;
			case 107:
				problem = " lim(x _> 0,(sin(mx))/(sin(nx)))";
				break;
			case 108:
				problem = " lim(0,xcot(3x))";
				break;
			case 109:
				problem = " lim(pi/6,(2(sinx)^2+sinx-1)/(2(sinx)^2-3sinx+1))";
				break;
			case 110:
				problem = " lim(1,(cos(pix/2))/(1-x))";
				break;
			case 111:
				problem = " lim(0,(cosx)^(1/x))";
				break;
			case 112:
				problem = " lim(pi/4,tan(2x)*tan(pi/4-x))";
				break;

			// Values 113 to 115 compare rates of growth at inf. Cases 116 to 120 are powers of the
			// form (1 + c/n)^n with n _> inf written out, and 121 is a finite limit of a
			// difference of fractions.
			case 113:
				problem = " lim(inf, root(n,n))";
				break;
			case 114:
				problem = " lim(inf,n^2/(2^n))";
				break;
			case 115:
				problem = " lim(inf, root(2,n^2+n)-n)";
				break;

			case 116:
				problem = " lim(n _> inf, (1-1/(n+1))^n)";
				break;
			case 117:
				problem = " lim(n _> inf, (1+k/n)^n)";
				break;
			case 118:
				problem = " lim(n _> inf, (1-1/n)^(5n))";
				break;
			case 119:
				problem = " lim(n _> inf, (1+4/n)^(5n))";
				break;
			case 120:
				problem = " lim(n _> inf,(1+3/n)^(2n-5))";
				break;
			case 121:
				problem = " lim(1, (2/(x^2-1)-1/(x-1)))";
				break;
			case 122:
				problem = " lim(1/2, |2x|/x)";
				break;

		}

		// Returns the chosen string as written.
		return problem;
	}

	/**
	 * Returns one hard limit string from 141 draws. The groups are nested and mixed-index roots,
	 * indeterminate exponent and quotient forms, exponentials at infinity, one-sided and
	 * absolute-value limits, and trigonometric limits with free constants.
	 */
	private String randomHardLimit() {
		String problem = "lim(x_>_inf,(x^2-4)/(x-2))";
		// randInt runs from 0 to 140. A draw of 0.2 gives (int) 28.2 = 28, which selects
		// lim(0,(e^x-e^(-x))/(sinx)).
		int randInt = (int) (141 * Math.random());
		switch (randInt) {

			// Values 0 to 25 are mostly limits of roots, where the first argument of root is the
			// index. For example, root(5,x^7+3) in case 13 is a fifth root.
			case 0:
				problem = " lim(-inf, root(2,x^2-5x+1)+x) ";
				break;
			case 1:
				problem = "lim(inf,(root(2,n^3+2n^2+1)+root(3,n^4+1))/((root(4,n^6+6n^5+2)+root(5,n^7+3n^2+1))))";
				break;
			case 2:
				problem = "lim(inf, (root(4,n^5+2)-root(3,n^2+1))/(root(4,n^5+2)-root(2,n^3+1)))";
				break;
			case 3:
				problem = " lim(inf, root(2,n+1)-root(2,n))";
				break;
			case 4:
				problem = " lim(inf, ((-2)^n+3^n)/((-2)^(n+1)+3^(n+1)))";
				break;
			case 5:
				problem = " lim(inf,(3n^2-1)/(5n^2+2n))";
				break;
			case 6:
				problem = " lim(inf,n/root(2,n^2+1))";
				break;
			case 7:
				problem = " lim(inf,(1+7^(n+2))/(3-7^n))";
				break;
			case 8:
				problem = " lim(inf,(10^n-2)/(10^(n+1)+5))";
				break;
			case 9:
				problem = " lim(inf,(2^(1/n)-1)/(2^(1/n)+1))";
				break;
			case 10:
				problem = " lim(root(2,3),(x^2-3)/(x^4+x^2+1))";
				break;
			case 11:
				problem = " lim(+inf,(root(2,x^2-1)+root(2,x))/(root(4,x^3-x)-x))";
				break;
			case 12:
				problem = " lim(inf,(root(2,x^2+1)-root(3,x^2+1))/(root(4,x^4+1)-root(5,x^4+1)))";
				break;
			case 13:
				problem = " lim(+inf,(root(5,x^7+3)+root(3,x^3-1))/(root(6,x^4+x^7+1)-x))";
				break;
			case 14:
				problem = " lim(inf,(root(3,x^4+3)-root(5,x^3+4))/(root(3,x^7+1)))";
				break;
			case 15:
				problem = " lim(0,(root(2,1+x^2)-1)/x)";
				break;
			case 16:
				problem = " lim(0,(root(2,x^2+1)-1)/(root(2,x^2+16)-4))";
				break;
			case 17:
				problem = " lim(5,(root(2,x-1)-2)/(x-5))";
				break;
			case 18:
				problem = " lim(1,(x^2-root(2,x))/(root(2,x)-1))";
				break;
			case 19:
				problem = " lim(h_>0,(root(2,x+h)-root(2,x))/h)";
				break;
			case 20:
				problem = " lim(0,(root(3,1+x^2)-1)/(x^2))";
				break;
			case 21:
				problem = " lim(0,(root(3,1+x)-root(3,1-x))/x)";
				break;
			case 22:
				problem = " lim(inf,root(2,x^2+x+1)-root(2,x^2-x+1))";
				break;
			case 23:
				problem = " lim(inf,x(root(2,x^2+1)-x))";
				break;
			case 24:
				problem = "lim(inf,root(2,x+root(2,x+root(2,x)))/root(2,x+1))";
				break;
			case 25:
				problem = " lim(3,(root(2,x+13)-2root(2,x+1))/(x^2-9))";
				break;

			// Values 26 to 67 are mostly indeterminate forms: exponent limits, quotients that tend
			// to 0/0, and differences of reciprocals. A draw of 0.3 gives (int) 42.3 = 42, which
			// selects lim(1+,(1/ln(x)-1/(x-1))).
			case 26:
				problem = "lim(pi/2,(secx-tanx))";
				break;
			case 27:
				problem = "lim(0+,(x^x)^x)";
				break;
			case 28:
				problem = "lim(0,(e^x-e^(-x))/(sinx))";
				break;
			case 29:
				problem = "lim(inf,(1+1/(3x))^x)";
				break;
			case 30:
				problem = "lim(0,(1-2x)^(2/x))";
				break;
			case 31:
				problem = "lim(0+,e^(2x)/(xcosx))";
				break;
			case 32:
				problem = "lim(0,(x-sinx)/(x-tanx))";
				break;
			case 33:
				problem = "lim(0,(1+tanx)^(1/x))";
				break;
			case 34:
				problem = "lim(0,(sinx-xcosx)/(x-sinx))";
				break;
			case 35:
				problem = "lim(inf,(1-3/x)^x)";
				break;
			case 36:
				problem = "lim(inf,(x^3)/(e^x))";
				break;
			case 37:
				problem = "lim(0,(1+sinx)^(1/(3x)))";
				break;
			case 38:
				problem = "lim(0,(xe^(2x))/(4tanx))";
				break;
			case 39:
				problem = "lim(0+,cotx-1/x)";
				break;
			case 40:
				problem = "lim(inf,((x+2)/x)^x)";
				break;
			case 41:
				problem = "lim(0+,1/x-1/(e^x-1))";
				break;
			case 42:
				problem = "lim(1+,(1/ln(x)-1/(x-1)))";
				break;
			case 43:
				problem = "lim(1+,1/lnx+1/(x-1))";
				break;
			case 44:
				problem = "lim(-pi/2,(pi/2+x)*secx)";
				break;
			case 45:
				problem = "lim(0,(e^(2x)-e^(-2x)-4x)/(x^2))";
				break;
			case 46:
				problem = "lim(inf,(1+8x^2)^(1/x^2))";
				break;
			case 47:
				problem = "lim(0,(1/ln(1+x)-1/x))";
				break;
			case 48:
				problem = "lim(0,(tanx-sinx)/(x^3))";
				break;
			case 49:
				problem = "lim(0,(1+x)^(1/x))";
				break;
			case 50:
				problem = "lim(pi/2,(cotx-cosx)/(x^2))";
				break;
			case 51:
				problem = "lim(0+,(1+2x)^(1/x))";
				break;
			case 52:
				problem = "lim(0,(e^x+x)^(1/x))";
				break;
			case 53:
				problem = "lim(inf,(1+3/x)^(2x))";
				break;
			case 54:
				problem = "lim(0,(e^x-1)/sinx)";
				break;
			case 55:
				problem = "lim(0+,x^(1/lnx))";
				break;
			case 56:
				problem = "lim(0+,(cotx-lnx))";
				break;
			case 57:
				problem = "lim(0+,(sinx)^x)";
				break;
			case 58:
				problem = "lim(pi/2-,(tanx-secx))";
				break;
			case 59:
				problem = "lim(0,(x-sinx)/(x-tanx))";
				break;
			case 60:
				problem = "lim(inf,(x/(x-1))^(x/2))";
				break;
			case 61:
				problem = "lim(-inf,x^2e^x)";
				break;
			case 62:
				problem = "lim(0,(sinx-xcosx)/(x-sinx))";
				break;
			case 63:
				problem = "lim(3-,(1/ln(x-2)-1/(x-3)))";
				break;
			case 64:
				problem = "lim(0+,(1/(x-1))-(2/(x^2-1)))";
				break;
			case 65:
				problem = "lim(0+,(1+3x^2)^(1/x^2))";
				break;
			case 66:
				problem = "lim(1,(x-e^(x-1))/((x-1)^2))";
				break;
			case 67:
				problem = "lim(inf,(x/(x+2))^(x+1))";
				break;

			// Values 68 to 85 are exponentials and powers of the form (1 + c/x)^x. Some points are
			// written with a space before the sign, as in pi - and - inf.
			case 68:
				problem = " lim(inf, (3/2)^x)";
				break;
			case 69:
				problem = " lim( 0+, e^( -1/root(2, x)))";
				break;
			case 70:
				problem = " lim( 0+, e^(- 1/x))";
				break;
			case 71:
				problem = " lim( inf, 1 / (e^x+1))";
				break;
			case 72:
				problem = " lim( 0+, e^(-1/x)+1/e^x)";
				break;
			case 73:
				problem = " lim( inf, e^(1 / x)+1 / (e^x))";
				break;
			case 74:
				problem = " lim( - inf, e^(1/x)+1/(e^x))";
				break;
			case 75:
				problem = " lim( - inf, 1/x - e^(- x^4))";
				break;
			case 76:
				problem = " lim( inf, root (2, e^(-x)))";
				break;
			case 77:
				problem = " lim( 0, root (2, 1+e^(2x)))";
				break;
			case 78:
				problem = " lim( pi -, e^( cot x))";
				break;
			case 79:
				problem = " lim(inf,pi^(-x))";
				break;
			case 80:
				problem = " lim( - inf, root (2, 1+e^(2x)))";
				break;
			case 81:
				problem = " lim( inf, root (2, 1+ e^(2x)))";
				break;
			case 82:
				problem = " lim( inf, root(4, 16+ e^(-x)))";
				break;
			case 83:
				problem = " lim (inf, (1+3/x)^(-x))";
				break;
			case 84:
				problem = " lim (inf, (1+1 / (2x))^x)";
				break;
			case 85:
				problem = " lim (inf, (1-2/x)^(-x+3))";
				break;
			case 86:
				problem = " lim(inf, root(3,x^2+6)/(x+1))";
				break;
			case 87:
				problem = " lim(-inf,root(3,x^3+8)/(x - 1))";
				break;
			case 88:
				problem = " lim(-inf,(8+x^2) / ((x (x - 1))^(1/3)))";
				break;

			// Values 89 to 98 are mostly limits at inf of roots and of differences of roots in n.
			case 89:
				problem = " lim(inf,(x root(2,9x^2 +1)) / root(2,3x^3 +1))";
				break;
			case 90:
				problem = " lim(inf, (2x^(2/3)-x^(1/3)+1)/ ((x^(1/3)-1)^2))";
				break;
			case 91:
				problem = " lim(inf,root(3,1-n^3)+n)";
				break;
			case 92:
				problem = " lim(inf,root(2,n+1)-root(2,n))";
				break;
			case 93:
				problem = " lim(inf,n^2(n-root(2,n^2+1)))";
				break;
			case 94:
				problem = " lim(inf,(root(3,n^2-n^3)+n))";
				break;
			case 95:
				problem = " lim(inf,(root(3,(n+1)^2)-root(3,(n-1)^2)))";
				break;
			case 96:
				problem = " lim(inf,((n+1)^3-(n-1)^3)/((n+1)^2+(n-1)^2))";
				break;
			case 97:
				problem = " lim(inf,(((root(2, n^2+1)+n)^2))/(root(3,n^6+1)))";
				break;
			case 98:
				problem = " lim(inf,(root(2, n^3-2n^2+1)+root(3,n^4+1))/(root(4, n^6+6n^5+2)-root(5,n^7+3n^3+1)))";
				break;


			// Values 99 to 118 mix difference quotients, exponent forms such as (1+1/x)^(8x), and
			// one-sided points like 0+ and 2-. Cases 101 and 118 use the free letters k and a.
			case 99:
				problem = " lim(0, x/(root(2,x+4)-2))";
				break;
			case 100:
				problem = " lim(inf,((x^3)/(3x^2-4)-(x^2)/(3x+2)))";
				break;
			case 101:
				problem = " lim(x _> 0,(root(k, 1+x)-1)/x)";
				break;
			case 102:
				problem = " lim(-1,(1+root(3,x))/(1+root(5,x)))";
				break;
			case 103:
				problem = " lim(-1,(x+1)/(root(4,x+17)-2))";
				break;
			case 104:
				problem = " lim(inf,(1+1/x)^(8x))";
				break;
			case 105:
				problem = " lim(inf,(x/(x+1))^x)";
				break;
			case 106:
				problem = " lim(x_>inf,(1+k/x)^x)";
				break;
			case 107:
				problem = " lim(inf,((x+2)/(x-3))^x)";
				break;
			case 108:
				problem = "lim(0,(ln(1+x))/(3^x-1))";
				break;
			case 109:
				problem = " lim(e,(ln(x)-1)/(x-e))";
				break;
			case 110:
				problem = " lim(0,(1-3x)^(1/x))";
				break;
			case 111:
				problem = " lim(inf,((x^2+1)/(x^2-1))^(x^2))";
				break;
			case 112:
				problem = " lim(0+,1/(2-2^(1/x)))";
				break;
			case 113:
				problem = " lim(0-,1/(2-2^(1/x)))";
				break;
			case 114:
				problem = " lim(2+,4/((x-2)^3))";
				break;
			case 115:
				problem = " lim(2-,4/((x-2)^3))";
				break;
			case 116:
				problem = " lim(2-,(ln(2-x))/(2-x))";
				break;
			case 117:
				problem = " lim(4,(x-4)/(root(3,23+x)-3))";
				break;
			case 118:
				problem = " lim(x _> 0, (a^x-1)/x)";
				break;

			// Values 119 to 140 include one-sided roots, absolute values written |...|, and
			// trigonometric limits with the free letters a, b and h.
			case 119:
				problem = " lim( inf, root(2, x) + 1 / root(2, x))";
				break;
			case 120:
				problem = " lim( 5- , root (2,x / (5 - x)))";
				break;
			case 121:
				problem = " lim( 3- , root (2,9 - x^2) / (x - 3))";
				break;
			case 122:
				problem = " lim( inf, root(3, (9+x^3) / (x(x+1))))";
				break;
			case 123:
				problem = " lim( inf, root (2,9+x^2) - root (4, x))";
				break;
			case 124:
				problem = " lim( 1+, 1/(root (2,x^2 - x) + x))";
				break;
			case 125:
				problem = " lim( 0- , 1/ |x|)";
				break;
			case 126:
				problem = " lim( - 2+ , | (x / (2+x)) |)";
				break;
			case 127:
				problem = " lim( 1- , (x+1) / | (x - 1)|)";
				break;
			case 128:
				problem = " lim(pi, (sin (2u))^2 + (cos (3u))^3)";
				break;
			case 129:
				problem = " lim(2, sin (1/x - 1/2))";
				break;
			case 130:
				problem = " lim( 0, x csc x)";
				break;
			case 131:
				problem = " lim(pi/2, (sinx)/x) ";
				break;
			case 132:
				problem = " lim(inf, (sinx)/x) ";
				break;
			case 133:
				problem = " lim(x _> 0, (sin(ax))/(bx)) ";
				break;
			case 134:
				problem = " lim(x _> 0, (sin(ax))/(sin(bx))) ";
				break;
			case 135:
				problem = " lim(x _> 0, (1-cos(ax))/(x^2)) ";
				break;
			case 136:
				problem = " lim(x _> a, (sinx-sina)/(x-a)) ";
				break;
			case 137:
				problem = " lim(h _> 0, (sin(x+h)-sinx)/h) ";
				break;
			case 138:
				problem = " lim(x _> a, (3root(2,x)-3root(2,a))/(x-a))";
				break;
			case 139:
				problem = " lim(h_>0, (root(2,x+h)-root(2,x))/h)";
				break;
			case 140:
				problem = " lim(0, (root(2,1+x)-root(2,1-x))/x)";
				break;
			case 141:
				problem = " lim(+inf, root(2,x^2-5x+6)-x) ";
				break;
		}

		// Returns the chosen string as written.
		return problem;
	}

	/**
	 * Returns one easy integration string from 103 draws. The strings use integral(expression,
	 * variable) without bounds, or integral(expression, variable, lower, upper) with bounds, and a
	 * bound may itself be an expression such as t, sqrt(t), pi/2 or -e^2.
	 */
	private String randomEasyIntegration() {
		// Returned only if no case matches.
		String problem = "1/2+1/4";
		// randInt runs from 0 to 102. A draw of 0.6 gives (int) 61.8 = 61, which selects
		// integral(sin(2x), x).
		int randInt = (int) (103 * Math.random());
		switch (randInt) {

			// Values 0 to 41 are polynomial integrands and negative powers, some with bounds such
			// as -2 and 2 or 0 and t.
			case 0:
				problem = " integral (t/2 - 2, t, -2, 2)";
				break;
			case 1:
				problem = " integral ((x^6+1) / (x^2+1), x) ";
				break;

			case 2:
				problem = " integral (x^2, x, -1, 1)";
				break;
			case 3:
				problem = " integral( x^2,x,0,t)";
				break;
			case 4:
				problem = " integral (x^3, x, -1, 1)";
				break;
			case 5:
				problem = " integral( x^2,x,0, sqrt(t)) ";
				break;
			case 6:
				problem = " integral (7, x)";
				break;
			case 7:
				problem = " integral (x^2+1, x, 0, 1)";
				break;
			case 8:
				problem = " integral( (x^2 + 2x + 1),x)";
				break;
			case 9:
				problem = " integral (3x^2+4, x, -2, 2)";
				break;
			case 10:
				problem = " integral (9t^2 - 3t+4, t)";
				break;
			case 11:
				problem = " integral (x^2+2x+1, x, 1, 3)";
				break;
			case 12:
				problem = " integral( x^2+x+1,x,1,4)";
				break;
			case 13:
				problem = " integral( 3x^2-6x+5,x)";
				break;
			case 14:
				problem = " integral( (x^2 + 2x + 1),x) ";
				break;
			case 15:
				problem = " integral (7, x, -1, 1)";
				break;
			case 16:
				problem = " integral (6 - x - x^3, x)";
				break;
			case 17:
				problem = " integral (x^3 - x^2 + x - 7, x, -1, 2)";
				break;
			case 18:
				problem = " integral (1 - x - x^2 - 3x^3, x)";
				break;
			case 19:
				problem = " integral (a x^2 - x^3, x, 0, a)";
				break;
			case 20:
				problem = " integral (4x^3 - 6x^2 - 4x, x, -1, 2)";
				break;
			case 21:
				problem = " integral (2t^3 - t^2 - 3t+6, t, -2, 0)";
				break;
			case 22:
				problem = " integral (3t^3 - 2t - 1, t)";
				break;
			case 23:
				problem = " integral (u^3 - u, u, -x, x)";
				break;
			case 24:
				problem = " integral (3x^4 - 6x+6, x)";
				break;
			case 25:
				problem = " integral( x^33 -2x^11 -1,x)";
				break;
			case 26:
				problem = " integral ((7x - 1)^2, x)";
				break;
			case 27:
				problem = " integral ((3x+1)^2, x)";
				break;
			case 28:
				problem = " integral ((x+1)^4, x, -2, 0) ";
				break;
			case 29:
				problem = "integral((x^2+x-1), x)";
				break;
			case 30:
				problem = "integral(x^3+x^4-x^5+x^6, x)";
				break;
			case 31:
				problem = "integral(2x^3-3x^2+5x-1, x)";
				break;
			case 32:
				problem = "integral((2-3x+4/3*x^2-5/7*x^3), x)";
				break;
			case 33:
				problem = "integral(x(2-x)^2, x)";
				break;
			case 34:
				problem = "integral(x^2(3x-5), x)";
				break;
			case 35:
				problem = "integral(1/(x^2), x)";
				break;
			case 36:
				problem = "integral(1/(x^3), x)";
				break;
			case 37:
				problem = "integral((2-3x)/(x^4), x)";
				break;
			case 38:
				problem = "integral((x-5)/(x^5), x)";
				break;
			case 39:
				problem = "integral((x+3)^2/(x^5), x)";
				break;
			case 40:
				problem = "integral((3x-1)^2/(x^4), x)";
				break;
			case 41:
				problem = "integral((x+1)^3/(3x^8), x)";
				break;
			// Values 42 to 66 add roots, basic trigonometric functions and linear arguments inside
			// powers, such as sqrt(x+3) and cos(3x).
			case 42:
				problem = "integral(sqrt(x), x)";
				break;
			case 43:
				problem = "integral(sqrt(x^3), x)";
				break;
			case 44:
				problem = "integral(root(3,x^2), x)";
				break;
			case 45:
				problem = "integral(root(5,x^7), x)";
				break;
			case 46:
				problem = "integral(1/sqrt(x), x)";
				break;
			case 47:
				problem = "integral(1/sqrt(x^3), x)";
				break;
			case 48:
				problem = "integral(1/root(3,x^2), x)";
				break;
			case 49:
				problem = "integral(2sinx, x)";
				break;
			case 50:
				problem = "integral(1/((2cosx)^2), x)";
				break;
			case 51:
				problem = "integral(1/((sinx)^2), x)";
				break;
			case 52:
				problem = "integral(2cosx-5/7*sinx, x)";
				break;
			case 53:
				problem = "integral(sqrt(x+3), x)";
				break;
			case 54:
				problem = "integral(sqrt((x-1)^3), x)";
				break;
			case 55:
				problem = "integral(root(3,(x+3)^5), x)";
				break;
			case 56:
				problem = "integral(sqrt((x-a)^3), x)";
				break;
			case 57:
				problem = "integral(1/sqrt(x+5), x)";
				break;
			case 58:
				problem = "integral(1/(root(3,x-4)), x)";
				break;
			case 59:
				problem = "integral(1/((sqrt(5+2x))^3), x)";
				break;
			case 60:
				problem = "integral(root(3,(2-x)^4), x)";
				break;
			case 61:
				problem = "integral(sin(2x), x)";
				break;
			case 62:
				problem = "integral(cos(3x), x)";
				break;
			case 63:
				problem = "integral(1/((cos(2x))^2), x)";
				break;
			case 64:
				problem = "integral(1/((sin(8x))^2), x)";
				break;
			case 65:
				problem = "integral((sinx)^2, x)";
				break;
			case 66:
				problem = "integral((cosx)^2, x)";
				break;
			// Values 67 to 90 all carry bounds, numeric or written with pi, e or ln2.
			case 67:
				problem = "integral((x-3)^2*x, x, 2, 3)";
				break;
			case 68:
				problem = "integral(1/(x^2), x, 1, 2)";
				break;
			case 69:
				problem = "integral(sqrt(x), x, 1, 4)";
				break;
			case 70:
				problem = "integral((2+x)/(x^3), x, 1/2, 1)";
				break;
			case 71:
				problem = "integral(1/sqrt(x), x, 4, 9)";
				break;
			case 72:
				problem = "integral(cosx, x, 0, pi/2)";
				break;
			case 73:
				problem = "integral(sinx, x, 0, pi/2)";
				break;
			case 74:
				problem = "integral(cosx-2sinx, x, 0, pi/6)";
				break;
			case 75:
				problem = "integral(1/((cosx)^2), x, 0, pi/4)";
				break;
			case 76:
				problem = "integral(1/(3(sinx)^2), x, pi/8, pi/6)";
				break;
			case 77:
				problem = "integral(3x^2, x, 2, 3)";
				break;
			case 78:
				problem = "integral((1+e^(x/4)), x, 0, 4)";
				break;
			case 79:
				problem = "integral(1/sqrt(3x+4), x, -1, 7)";
				break;
			case 80:
				problem = "integral(1/(3x-2), x, 1, 5)";
				break;
			case 81:
				problem = "integral(1/((2x+1)^3), x, 0, 1)";
				break;
			case 82:
				problem = "integral(1/(x^2+5x+4), x, 1, 2)";
				break;
			case 83:
				problem = "integral((x+3)/(x^2+4), x, 0, 2)";
				break;
			case 84:
				problem = "integral(sqrt(e^x-1), x, 0, ln2)";
				break;
			case 85:
				problem = "integral(x^3/(root(3, x^2+1)), x, sqrt(3), sqrt(7))";
				break;
			case 86:
				problem = "integral((sqrt(1+lnx))/(x), x, 1, e)";
				break;
			case 87:
				problem = "integral(x^2sqrt(9-x^2), x, -3, 3)";
				break;
			case 88:
				problem = "integral(x/sqrt(5+4x), x, 5, 1)";
				break;
			case 89:
				problem = "integral((1+(tanx)^2)/(1+tanx), x, 0, pi/4)";
				break;
			case 90:
				problem = "integral((1-e^x)/(1+e^x), x, 0, pi/4)";
				break;

			// Values 91 to 102 are quotients with x or a polynomial in the denominator. Some have
			// bounds, such as 4 and 8 in case 91.
			case 91:
				problem = " integral(1/x,x,4,8)";
				break;
			case 92:
				problem = " integral(3/x,x,-e^2,-e)";
				break;
			case 93:
				problem = " integral((x^2+x+1)/x,x,1,e)";
				break;
			case 94:
				problem = " integral((x+1)/(x^2+2x),x)";
				break;
			case 95:
				problem = " integral((x+1)/(x^2),x)";
				break;
			case 96:
				problem = " integral(3x/(x^2+4),x)";
				break;
			case 97:
				problem = " integral((x+1)/(2x^2 +4x+1),x)";
				break;
			case 98:
				problem = " integral((2x+1)/(x^2+x+1),x)";
				break;
			case 99:
				problem = " integral((x^2)/(x^3+1),x)";
				break;
			case 100:
				problem = " integral((x-1)/(x^2+4),x)";
				break;
			case 101:
				problem = " integral(x/(x^2+9),x,0,4)";
				break;
			case 102:
				problem = " integral((ln (x^3))/x,x)";
				break;
			case 103:
				problem = " integral(1/(t ln t),t)";
				break;
		}

		// Returns the chosen string as written.
		return problem;
	}

	/**
	 * Returns one medium integration string from 69 draws. The groups are quotients that simplify
	 * before integrating, integrands containing roots of quadratics, mixed root and trigonometric
	 * sums, products of two kinds of factor, and substitution forms.
	 */
	private String randomMediumIntegration() {
		String problem = "(2x+5)^3";
		// randInt runs from 0 to 68. A draw of 0.65 gives (int) 44.85 = 44, which selects
		// integral((lnx)/(x^3), x).
		int randInt = (int) (69 * Math.random());
		switch (randInt) {
			// Values 0 to 3 divide or expand before integrating. From 4 to 15 each integrand
			// contains a root of a quadratic, some with bounds.
			case 0:
				problem = " integral( (x^2-1)/(x-1),x)  ";
				break;
			case 1:
				problem = " integral( (x^3-1)/(x-1),x)  ";
				break;
			case 2:
				problem = " integral ((x^4 - 1) / (x^2+1), x)";
				break;
			case 3:
				problem = " integral(((1+x^2)^2) / (x^3), x)";
				break;
			case 4:
				problem = " integral( (1 - x^2)^(3/2), x)";
				break;
			case 5:
				problem = " integral( sqrt(3x-x^2), x)";
				break;
			case 6:
				problem = " integral( x^2 sqrt(9 - x^2),x,0,3)";
				break;
			case 7:
				problem = " integral(x sqrt (6x - x^2 - 8), x)";
				break;
			case 8:
				problem = " integral((x^3) sqrt (x^2 - 1), x, 1, 2)";
				break;
			case 9:
				problem = " integral((x^3) sqrt (1 - x^2), x)";
				break;
			case 10:
				problem = " integral((sqrt (x^2 - 1)) / x, x, 1, 2)";
				break;
			case 11:
				problem = " integral((sqrt (x^2+1)) / x, x)";
				break;
			case 12:
				problem = " integral((sqrt (9 - x^2)) / x, x)";
				break;
			case 13:
				problem = " integral((sqrt (x^2 - 9)) / x, x)";
				break;
			case 14:
				problem = " integral((sqrt (4 - x^2)) / (x^2), x)";
				break;
			case 15:
				problem = " integral( (x^3) / sqrt (x^2+9), x)";
				break;
			// Values 16 to 42 mix root powers, trigonometric squares and linear arguments.
			// Products are sometimes written with an explicit *, as in 3*sqrt(x^5).
			case 16:
				problem = "integral(sqrt(x^3)-3*sqrt(x^5)+1/3*root(3,x), x)";
				break;
			case 17:
				problem = "integral(2/sqrt(x)-3/(5*root(3,x))+1/(2*root(4,x^5)), x)";
				break;
			case 18:
				problem = "integral((x+sqrt(x))/(root(3,x^2)), x)";
				break;
			case 19:
				problem = "integral((cosx)^2-(sinx)^2, x)";
				break;
			case 20:
				problem = "integral(sin(2/3*x)+cos(5/7*x), x)";
				break;
			case 21:
				problem = "integral(1/((sin(3/4*x))^2), x)";
				break;
			case 22:
				problem = "integral(sin(2x+3), x)";
				break;
			case 23:
				problem = "integral(cos(2-4x), x)";
				break;
			case 24:
				problem = "integral(1/((sin(1-x))^2), x)";
				break;
			case 25:
				problem = "integral(e^(-x/2), x)";
				break;
			case 26:
				problem = "integral(sin(ax+b), x)";
				break;
			case 27:
				problem = "integral(1/(5x+4), x)";
				break;
			case 28:
				problem = "integral(3x^2-2x+5, x)";
				break;
			case 29:
				problem = "integral((2x^2+x-1)/(x^3), x)";
				break;
			case 30:
				problem = "integral((1+e^x)^2, x)";
				break;
			case 31:
				problem = "integral((tanx)^2, x)";
				break;
			case 32:
				problem = "integral(2root(5,x)-root(3,2x)+5, x)";
				break;
			case 33:
				problem = "integral(1/sqrt((1-x^2)^3), x)";
				break;
			case 34:
				problem = "integral(e^x/(3+4e^x), x)";
				break;
			case 35:
				problem = "integral(x^3*sqrt(a-x^2), x)";
				break;
			case 36:
				problem = "integral(((sinx)^4+2)/((sinx)^2), x)";
				break;
			case 37:
				problem = "integral(1/(1-cosx), x)";
				break;
			case 38:
				problem = "integral(1/(1+cosx), x)";
				break;
			case 39:
				problem = "integral(root(3,x^4)-root(4,x^3), x)";
				break;
			case 40:
				problem = "integral((cosx)^2-(sinx)^2+(sinx)^2*(cosx)^2, x)";
				break;
			case 41:
				problem = "integral((sinx)^2*(cosx)^2, x)";
				break;
			case 42:
				problem = "integral((1+sin(2x))^2, x)";
				break;
			// Values 43 to 52 multiply a power, exponential or trigonometric factor by another
			// kind of factor, or take a lone logarithm. Case 48 uses the free constants a and b.
			case 43:
				problem = "integral(xcosx, x)";
				break;
			case 44:
				problem = "integral((lnx)/(x^3), x)";
				break;
			case 45:
				problem = "integral(x^2e^(3x), x)";
				break;
			case 46:
				problem = "integral(xln(x-1), x)";
				break;
			case 47:
				problem = "integral(ln(1+x^2), x)";
				break;
			case 48:
				problem = "integral(e^(ax)sin(bx), x)";
				break;
			case 49:
				problem = "integral(x^3*lnx, x)";
				break;
			case 50:
				problem = "integral(x^2*sinx, x)";
				break;
			case 51:
				problem = "integral(x^2*sin(2x), x)";
				break;
			case 52:
				problem = "integral(x^2*e^(-2x), x)";
				break;
			// Values 53 to 68 are substitution-style integrands built around ln x, e^x, cos x or
			// sqrt(x).
			case 53:
				problem = " integral((1+ln x)^3/x,x)";
				break;
			case 54:
				problem = " integral((2^ln x)/x,x,1,2)";
				break;
			case 55:
				problem = " integral((e^ln x)/x,x)";
				break;
			case 56:
				problem = " integral((e^(3x)+1)^2,x)";
				break;
			case 57:
				problem = " integral(x^2 e^(1-x^3),x)";
				break;
			case 58:
				problem = " integral(e^(1/t)/(t^2),t)";
				break;
			case 59:
				problem = " integral((sin x)/(2+cos x),x)";
				break;
			case 60:
				problem = " integral(2^cos x sin x,x,0,pi/2)";
				break;
			case 61:
				problem = " integral(csc x/2,x)";
				break;
			case 62:
				problem = " integral(1/(x ln x),x)";
				break;
			case 63:
				problem = " integral((ln x)^2/x,x)";
				break;
			case 64:
				problem = " integral (sin (sqrt(x)) ,x)";
				break;
			case 65:
				problem = " integral (cos (sqrt(x)), x)";
				break;
			case 66:
				problem = " integral (x^3 cos (x^2), x)";
				break;
			case 67:
				problem = " integral( (x+1) e^x,x)";
				break;
			case 68:
				problem = " integral (x e^(-2x), x)";
				break;
			case 69:
				problem = " integral (x e^(1-5x), x)";
				break;
		}

		// Returns the chosen string as written.
		return problem;
	}

	/**
	 * Returns one hard integration string from 56 draws. The groups are improper integrals with an
	 * infinite bound or an integrand unbounded at an endpoint, radical and logarithmic integrands,
	 * products with inverse trigonometric functions, and substitution forms.
	 */
	private String randomHardIntegration() {
		// Returned for any draw without a case. Within the 0 to 55 range those draws are 27 and
		// 50, and the text is the same as case 55's.
		String problem = " integral((sin (2x)) e^(1-cos (2x)),x)";
		// randInt runs from 0 to 55. A draw of 0.1 gives (int) 5.6 = 5, which selects
		// integral(1/(x^s),x,1,inf), with a free exponent s.
		int randInt = (int) (56 * Math.random());
		switch (randInt) {
			// Values 0 to 17 are improper: the upper bound is inf, both bounds are infinite, or
			// the integrand is unbounded at an endpoint, as with 1/x on 0 to 1.
			case 0:
				problem = " integral(1/(x^2), x, 1, inf)";
				break;
			case 1:
				problem = " integral(1/(x^(3/2)),x,1,inf)";
				break;
			case 2:
				problem = " integral(1/(x^(2/3)),x,1,inf)";
				break;
			case 3:
				problem = " integral(1/(sqrt(x)),x,1,inf)";
				break;
			case 4:
				problem = " integral(1/(x^1.01),x,1,inf)";
				break;
			case 5:
				problem = " integral(1/(x^s),x,1,inf)";
				break;

			case 6:
				problem = " integral(1/x,x,0,1)";
				break;
			case 7:
				problem = " integral(1/sqrt (x), x, 0,1)";
				break;
			case 8:
				problem = " integral(1/(x^2+1),x,0,inf)";
				break;
			case 9:
				problem = " integral(e^(-t),t,0,inf)";
				break;
			case 10:
				problem = " integral(x ln x,x,0,1)";
				break;
			case 11:
				problem = " integral(e^(-|x|),x,-inf,inf)";
				break;
			case 12:
				problem = " integral(e^(-|x-1|),x,-inf,inf)";
				break;
			case 13:
				problem = " integral(1/sqrt(x) + 1/sqrt(1-x),x,0,1)";
				break;
			case 14:
				problem = " integral(1/((x-1)(x+1)),x,2,inf)";
				break;
			case 15:
				problem = " integral(sqrt(x)/(x-1),x,0,1)";
				break;
			case 16:
				problem = " integral(1/root(3,x),x,0,1)";
				break;
			case 17:
				problem = " integral(1/|root(3,x)|,x,-1,2)";
				break;
			// Values 18 to 26 involve roots of quadratics or powers of ln, some with bounds such
			// as 1 and 2.
			case 18:
				problem = " integral((x^3) (4 - x^2)^(-1/2), x)";
				break;
			case 19:
				problem = " integral((x^3) / sqrt (x^2+1), x, 0, 1)";
				break;
			case 20:
				problem = "integral(1/ (x sqrt (x^2+4)), x, 1, 2)";
				break;
			case 21:
				problem = " integral(1/ (x sqrt (x^2 - 9)), x)";
				break;
			case 22:
				problem = " integral(1/ (e^x sqrt (9+e^(2x))), x)";
				break;
			case 23:
				problem = " integral(1/ (x sqrt (9+(ln x)^2)), x)";
				break;
			case 24:
				problem = " integral ((ln (x))/(x^2), x)";
				break;
			case 25:
				problem = " integral ((ln (1+x^2))/(x^2), x)";
				break;
			case 26:
				problem = " integral ((ln (x))^3, x)";
				break;

			// Values 28 to 38 multiply by logarithms or by inverse trigonometric functions such as
			// arctan, arccot and arcsin.
			case 28:
				problem = " integral (x ln (4+x^2), x, 0,1)";
				break;
			case 29:
				problem = " integral (e^x ln (1+e^x), x)";
				break;
			case 30:
				problem = " integral (y arctan (sqrt(y)), y)";
				break;
			case 31:
				problem = " integral (x arccot (x^2), x)";
				break;
			case 32:
				problem = " integral (2x arcsin (x^2), x, 0, 1)";
				break;
			case 33:
				problem = " integral (y arctan (sqrt(y)), y)";
				break;
			case 34:
				problem = " integral (x arccot (x^2), x)";
				break;
			case 35:
				problem = " integral (2x arcsin (x^2), x, 0, 1)";
				break;
			case 36:
				problem = " integral (ln (1+x^2), x, 0, 1)";
				break;
			case 37:
				problem = " integral (x (sin x - cos x), x, 0, pi)";
				break;
			case 38:
				problem = " integral ((ln (z))^2 / (z^2), z)";
				break;
			// Values 39 to 56 are substitution forms with powers of linear or quadratic inner
			// expressions. Some have bounds, such as 0 and 2pi in case 51.
			case 39:
				problem = " integral (x (x^2+1)^(1/3),x, - sqrt (7), 0)";
				break;
			case 40:
				problem = " integral( x^3(1+x^4)^2,x)";
				break;
			case 41:
				problem = "integral( x(3x^2+1)^(1/2),x)";
				break;
			case 42:
				problem = " integral( 1/(1-t)^8,t)";
				break;
			case 43:
				problem = " integral( 1/((3x-1)^2),x)";
				break;
			case 44:
				problem = " integral(x^2 root(3,x^3+1),x)";
				break;
			case 45:
				problem = " integral( sqrt(1+2x),x,0,4)";
				break;
			case 46:
				problem = " integral( sin(6t),t,0, pi/2)";
				break;
			case 47:
				problem = " integral (sin (3 - 5x), x )";
				break;
			case 48:
				problem = " integral (sec (2x) tan (2x), x )";
				break;
			case 49:
				problem = " integral ( (sin(sqrt(x)))/sqrt(x), x)";
				break;

			case 51:
				problem = " integral ( (cos x)/ sqrt (2+ sin x), x, 0, 2pi)";
				break;
			case 52:
				problem = " integral ((sin (sqrt (y)))/ sqrt (y), y )";
				break;
			case 53:
				problem = " integral ( 3 e^x/ (1+3 e^x), x)";
				break;
			case 54:
				problem = " integral ((2x+1)^(-1)/3, x)";
				break;
			case 55:
				problem = " integral((sin (2x)) e^(1-cos (2x)),x)";
				break;
			case 56:
				problem = "integral(root(3,x^2)-4/(root(3,x^2))+3/(x^4)-5/(root(4,x^11)), x)";
				break;

		}

		// Returns the chosen string as written.
		return problem;
	}

	/**
	 * Returns one easy trigonometry string from 141 draws. The groups are exact values of the six
	 * functions at angles in degrees or radians, then equations that set a function of x equal to
	 * a constant.
	 */
	private String randomEasyTrig() {
		// A draw of 0 has no case and returns this initial string, which contains no trigonometric
		// function.
		String problem = "1/2+1/4";
		// randInt runs from 0 to 140. A draw of 0.33 gives (int) 46.53 = 46, which selects csc
		// (-330°).
		int randInt = (int) (141 * Math.random());
		switch (randInt) {

			case 1:
				problem = " sin (0\u00b0)";
				break;
			case 2:
				problem = " cos (0\u00b0)";
				break;
			case 3:
				problem = " tan (0\u00b0)";
				break;

			case 4:
				problem = " cot (30\u00b0)";
				break;
			case 5:
				problem = " cot (-30\u00b0)";
				break;
			case 6:
				problem = " sec (30\u00b0)";
				break;
			case 7:
				problem = " sec (-30\u00b0)";
				break;
			case 8:
				problem = " csc (30\u00b0)";
				break;
			case 9:
				problem = " csc (-30\u00b0)";
				break;

			case 10:
				problem = " sin (45\u00b0)";
				break;
			case 11:
				problem = " sin (-45\u00b0)";
				break;
			case 12:
				problem = " cos (45\u00b0)";
				break;
			case 13:
				problem = " cos (-45\u00b0)";
				break;
			case 14:
				problem = " tan (45\u00b0)";
				break;
			case 15:
				problem = " tan (-45\u00b0)";
				break;

			case 16:
				problem = " cot (60\u00b0)";
				break;
			case 17:
				problem = " cot (-60\u00b0)";
				break;
			case 18:
				problem = " sec (60\u00b0)";
				break;
			case 19:
				problem = " sec (-60\u00b0)";
				break;
			case 20:
				problem = " csc (60\u00b0)";
				break;
			case 21:
				problem = " csc (-60\u00b0)";
				break;

			case 22:
				problem = " sin (90\u00b0)";
				break;
			case 23:
				problem = " cos (90\u00b0)";
				break;

			case 24:
				problem = " cot (120\u00b0)";
				break;
			case 25:
				problem = " sec (120\u00b0)";
				break;
			case 26:
				problem = " csc (-120\u00b0)";
				break;

			case 27:
				problem = " sin (150\u00b0)";
				break;
			case 28:
				problem = " cos (-150\u00b0)";
				break;
			case 29:
				problem = " tan (150\u00b0)";
				break;

			case 30:
				problem = " sin (180\u00b0)";
				break;
			case 31:
				problem = " cos (180\u00b0)";
				break;
			case 32:
				problem = " tan (180\u00b0)";
				break;
			case 33:
				problem = " cot (-210\u00b0)";
				break;
			case 34:
				problem = " sec (210\u00b0)";
				break;
			case 35:
				problem = " csc (210\u00b0)";
				break;

			case 36:
				problem = " sin (240\u00b0)";
				break;
			case 37:
				problem = " cos (-240\u00b0)";
				break;
			case 38:
				problem = " tan (240\u00b0)";
				break;
			case 39:
				problem = " cot (270\u00b0)";
				break;
			case 40:
				problem = "sec (-270\u00b0)";
				break;

			case 41:
				problem = " sin (300\u00b0)";
				break;
			case 42:
				problem = " cos (300\u00b0)";
				break;
			case 43:
				problem = " tan (300\u00b0)";
				break;
			case 44:
				problem = " cot (330\u00b0)";
				break;
			case 45:
				problem = " sec (330\u00b0)";
				break;
			case 46:
				problem = " csc (-330\u00b0)";
				break;

			// Values 47 to 87 give angles in radians as multiples or fractions of pi, some
			// negated.
			case 47:
				problem = " sin(pi/6)";
				break;
			case 48:
				problem = " cos(pi/6)";
				break;
			case 49:
				problem = " tan(-pi/6)";
				break;

			case 50:
				problem = " sec(pi/4)";
				break;
			case 51:
				problem = " csc(pi/4)";
				break;
			case 52:
				problem = " cot(pi/4)";
				break;

			case 53:
				problem = " sin(pi/3)";
				break;
			case 54:
				problem = " cos(-pi/3)";
				break;
			case 55:
				problem = " tan(pi/3)";
				break;

			case 56:
				problem = " csc(pi/2)";
				break;
			case 57:
				problem = " cot(pi/2)";
				break;

			case 58:
				problem = " sin(2pi/3)";
				break;
			case 59:
				problem = " cos(2pi/3)";
				break;
			case 60:
				problem = " tan(-2pi/3)";
				break;

			case 61:
				problem = " sec(5pi/6)";
				break;
			case 62:
				problem = " csc(5pi/6)";
				break;
			case 63:
				problem = " cot(-5pi/6)";
				break;

			case 64:
				problem = " sin(pi)";
				break;
			case 65:
				problem = " cos(pi)";
				break;
			case 66:
				problem = " tan(pi)";
				break;

			case 67:
				problem = "sec(3pi/2)";
				break;
			case 68:
				problem = " csc(3pi/2)";
				break;
			case 69:
				problem = " cot(3pi/2)";
				break;

			case 70:
				problem = " sin(-11pi/6)";
				break;
			case 71:
				problem = " cos(11pi/6)";
				break;
			case 72:
				problem = " tan(11pi/6)";
				break;

			case 73:
				problem = " sec(5pi/3)";
				break;
			case 74:
				problem = " csc(5pi/3)";
				break;
			case 75:
				problem = " cot(5pi/3)";
				break;

			case 76:
				problem = " sin(5pi/4)";
				break;
			case 77:
				problem = " cos(-5pi/4)";
				break;
			case 78:
				problem = " tan(5pi/4)";
				break;

			case 79:
				problem = " sec (7pi/6)";
				break;
			case 80:
				problem = " csc(7pi/6)";
				break;
			case 81:
				problem = " cot(7pi/6)";
				break;

			case 82:
				problem = " sin(5pi/6)";
				break;
			case 83:
				problem = " cos(5pi/6)";
				break;
			case 84:
				problem = " tan(5pi/6)";
				break;

			case 85:
				problem = " sec(3pi/4)";
				break;
			case 86:
				problem = " csc(3pi/4)";
				break;
			case 87:
				problem = " cot(-3pi/4)";
				break;

			// Values 88 to 102 set one function of x equal to a constant, including decimal
			// right-hand sides.
			case 88:
				problem = " sin x =0";
				break;
			case 89:
				problem = " sin x = 0.2977";
				break;

			case 90:
				problem = " cos x =0";
				break;
			case 91:
				problem = " cos x = -0.8861";
				break;

			case 92:
				problem = " tan x =0";
				break;
			case 93:
				problem = " tan x = 13.08";
				break;

			case 94:
				problem = " cot x =0";
				break;
			case 95:
				problem = " tan x = -1.309";
				break;

			case 96:
				problem = " sin x = 1";
				break;
			case 97:
				problem = " cos x =-1";
				break;
			case 98:
				problem = " cos x =1";
				break;
			case 99:
				problem = " cot x =1";
				break;
			case 100:
				problem = " cot x = 0.0496";
				break;
			case 101:
				problem = " cot x = - 3.478";
				break;
			case 102:
				problem = " csc x = 42.29";
				break;

			// Values 103 onward are equations with exact constants such as sqrt(3)/2, scaled or
			// shifted arguments such as 3x - pi/4, squares and sums of functions.
			case 103:
				problem = " sin x = (sqrt(3))/2";
				break;
			case 104:
				problem = " cos x = -(sqrt(2))/2";
				break;
			case 105:
				problem = " sec x = 2";
				break;

			case 106:
				problem = " sin x = - (sqrt(3))/2";
				break;
			case 107:
				problem = " sin x = - 1/2";
				break;
			case 108:
				problem = " tan x = 1";
				break;
			case 109:
				problem = " tan x = (sqrt(3))/3";
				break;

			case 110:
				problem = " sin x = -1";
				break;
			case 111:
				problem = " csc x = 2";
				break;
			case 112:
				problem = " sin x = sqrt(2)";
				break;

			case 113:
				problem = " cot x = 1/sqrt(3)";
				break;
			case 114:
				problem = " cot x = - sqrt(3)";
				break;
			case 115:
				problem = " tan x = sqrt(3)";
				break;

			case 116:
				problem = " (sqrt(3)) tan x = 1";
				break;
			case 117:
				problem = " 1 + cos (4x) = 0";
				break;

			case 118:
				problem = " 4 sec x = 8";
				break;
			case 119:
				problem = " (sqrt(3)) tan (x/3) = 1";
				break;

			case 120:
				problem = " 2 cos (4x) = - sqrt(2)";
				break;
			case 121:
				problem = " sin (x - pi/2) = 1/2";
				break;
			case 122:
				problem = " sin (3x - pi/4) = 1";
				break;
			case 123:
				problem = " tan(pi x) = -sqrt(3)";
				break;
			case 124:
				problem = " 2sin(x-1) = sqrt(2)";
				break;
			case 125:
				problem = " 2sec x - 2sqrt(2) =0";
				break;

			case 126:
				problem = " 2cos(x/3) =1";
				break;
			case 127:
				problem = " -2cos(4x + 2pi) = 1";
				break;

			case 128:
				problem = " 2 cot x - 1 = 5";
				break;
			case 129:
				problem = " 2cot(3x - pi/4) =2";
				break;
			case 130:
				problem = " 4(cos x)^2 - 3 =0";
				break;
			case 131:
				problem = " 3(sec x)^2 - 4 =0";
				break;

			case 132:
				problem = " 2(sin x)^2 =1";
				break;
			case 133:
				problem = " (tan x)^2 = 3";
				break;

			case 134:
				problem = " (sin x)^2 + 4 =5";
				break;
			case 135:
				problem = " (cot x)^2 = 1/3";
				break;
			case 136:
				problem = " 2(sin x)^2 - 1 = 0";
				break;
			case 137:
				problem = " sin x - (sqrt(3)) cos x =0";
				break;
			case 138:
				problem = " sin x = - cos x";
				break;
			case 139:
				problem = " 2 - 8(cos x)^2 =0";
				break;
			case 140:
				problem = " (tan x)^2 = tan x";
				break;
			case 141:
				problem = " sin x = cos x";
				break;

		}

		// Returns the chosen string as written.
		return problem;
	}

	/**
	 * Returns one medium trigonometric equation from 57 draws. The groups are product and
	 * factoring forms, quadratics in one function, equations mixing sec, tan, cot and csc, and
	 * sums or differences of sines and cosines of multiples of x.
	 */
	private String randomMediumTrig() {
		// A draw of 0 has no case and returns this initial string.
		String problem = "(2x+5)^3";
		// randInt runs from 0 to 56. A draw of 0.45 gives (int) 25.65 = 25, which selects
		// 2(sinx)^2 + 6sin x - 3 = 0.
		int randInt = (int) (57 * Math.random());
		switch (randInt) {
			// Values 1 to 20 are equations that can be factored or brought to one function, such
			// as sin x = sin (2x).
			case 1:
				problem = " 1 + sqrt (2) sin x = 0";
				break;
			case 2:
				problem = " 1 + cos x = 0";
				break;
			case 3:
				problem = " 1 - sin x = 0";
				break;
			case 4:
				problem = " 1 - sqrt (2) cos x = 0";
				break;
			case 5:
				problem = " sin x = cos x";
				break;
			case 6:
				problem = " 4 (sin x)^4 - 1 = 0";
				break;
			case 7:
				problem = " 16 (cos (x/2))^4 -9 = 0";
				break;
			case 8:
				problem = " 4 (cos (2x))^2 - 1 = 0";
				break;
			case 9:
				problem = " sin x + cos x = 1";
				break;
			case 10:
				problem = " sqrt (3) sin x - cos x = 0";
				break;
			case 11:
				problem = " sin x + 3 cos x = 1";
				break;
			case 12:
				problem = " (sinx)^2 = sin x";
				break;
			case 13:
				problem = " 3 sin x cos x = sin x";
				break;
			case 14:
				problem = " (cosx)^2 = cos x";
				break;
			case 15:
				problem = " (tan x)^2 + tan x = 0";
				break;
			case 16:
				problem = " tan x = 2 sin x";
				break;
			case 17:
				problem = " sin x = sin (2x)";
				break;
			case 18:
				problem = " cos x = sin (2x)";
				break;
			case 19:
				problem = " 3(cos x)^4 + 4(cosx)^2 = 0";
				break;
			case 20:
				problem = "(tan t)^2 sin t = sin t";
				break;
			// Values 21 to 32 are mostly quadratics in sin or cos, some with half or double
			// angles.
			case 21:
				problem = " 2 (sinx)^2 = 1- 2 sin x";
				break;
			case 22:
				problem = " 2 (sinx)^2 = 3sin x -1";
				break;
			case 23:
				problem = " 2 (cosx)^2 +  cos x = 1";
				break;
			case 24:
				problem = " 4 (cosx)^2 = 7 cos x + 2";
				break;
			case 25:
				problem = " 2(sinx)^2 + 6sin x - 3 = 0";
				break;
			case 26:
				problem = " 2 (cosx)^2 - 3cos x = -1";
				break;
			case 27:
				problem = " 2 (cosx)^2 = 3sin x + 3";
				break;
			case 28:
				problem = " 2(sin (x/2))^2 - 3sin(x/2) + 1 = 0";
				break;
			case 29:
				problem = " 4(cos (2x))^2 - 4cos (2x) + 1 = 0";
				break;
			case 30:
				problem = " (sinx)^2 - 2 sin x + 1 = 0";
				break;
			case 31:
				problem = " 2 (sinx)^2 - 3 sin x + 1 = 0";
				break;
			case 32:
				problem = " 2 (cosx)^2 + sqrt (3) sin x - 2 = 0";
				break;
			case 33:
				problem = " 2sin x = cos (2x)";
				break;
			case 34:
				problem = " cos x + 2(cos (x/2))^2 =2";
				break;
			// Values 35 to 50 mix the reciprocal functions with sin and cos, including products
			// and fourth powers.
			case 35:
				problem = " sec x + tan x = 1";
				break;
			case 36:
				problem = " cot x - csc x = 1";
				break;
			case 37:
				problem = " tan x sec x = sqrt (2)";
				break;
			case 38:
				problem = " (sec (2 x))^2 - tan (2 x) = 1";
				break;
			case 39:
				problem = " (sec t)^2 - 2(tan t)^2 = 0";
				break;
			case 40:
				problem = " 1 - sin x = sqrt (3) cos x";
				break;
			case 41:
				problem = " sin x + 3 = -2csc x";
				break;
			case 42:
				problem = " (secx)^5 = 4sec x";
				break;
			case 43:
				problem = " 2sin x tan x + tan x - 2sin x - 1 = 0";
				break;
			case 44:
				problem = " 3 sec x = 4 cos x";
				break;
			case 45:
				problem = " cot x = sqrt (2) cos x";
				break;
			case 46:
				problem = " tan 2 x = 3 cot 2 x";
				break;
			case 47:
				problem = " 2 ((cos x)^4 + 1 - (sin x)^4) = 3";
				break;
			case 48:
				problem = " (cot x + 1)(cos x - sin x) + sin x  = (sqrt (2))/2";
				break;
			case 49:
				problem = " sin(u/2) = 1 - cos u";
				break;
			case 50:
				problem = " (sec (2 x) -1)(cos 2 x + 1) = (sqrt (2))/2";
				break;
			// Values 51 to 56 set sums or differences of sines or cosines of multiples of x
			// against 0 or another term.
			case 51:
				problem = " sin (3x) - sin x = 0";
				break;
			case 52:
				problem = " cos (5x) + cos x = 0";
				break;
			case 53:
				problem = " sin (2x) + sin (4x) = 0";
				break;
			case 54:
				problem = " sin (3x) - sin (2x) = 0";
				break;
			case 55:
				problem = " sin (5x) - sin (3x) = sin x";
				break;
			case 56:
				problem = " cos (3x) - cos x = sin x";
				break;
			case 57:
				problem = " 4 (cosx)^2 + 4 cos x  = 0";
				break;
		}

		// Returns the chosen string as written.
		return problem;
	}

	/**
	 * Returns one hard trigonometry string from 75 draws. Each is an identity written as an
	 * equation, with hyperbolic identities first and circular ones after.
	 */
	private String randomHardTrig() {
		// Returned for a draw of 0 or 69, which have no case; the text is the same as case 50's.
		String problem = " ((tanx)^2) (cosx)^2 = 1 - (cosx)^2";
		// randInt runs from 0 to 74. A draw of 0.5 gives (int) 37.5 = 37, which selects (sin x) /
		// csc x + (cos x) / sec x = 1.
		int randInt = (int) (75 * Math.random());
		switch (randInt) {
			// Values 1 to 21 are hyperbolic identities, including sum formulas in x and y and
			// sinh, cosh, tanh and coth of ln x.
			case 1:
				problem = " sinh(-x) = - sinh (x)";
				break;
			case 2:
				problem = " cosh(-x) = cosh (x)";
				break;
			case 3:
				problem = " cosh (x) + sinh (x) = e^x";
				break;
			case 4:
				problem = " cosh (x) - sinh (x) = e^(-x)";
				break;
			case 5:
				problem = " sinh(x+y) = sinh (x) cosh (y) + cosh (x) sinh (y)";
				break;
			case 6:
				problem = " cosh(x+y) = cosh (x) cosh (y) + sinh (x) sinh (y)";
				break;
			case 7:
				problem = " sinh(x-y) = sinh (x) cosh (y) - cosh (x) sinh (y)";
				break;
			case 8:
				problem = " cosh(x-y) = cosh (x) cosh (y) - sinh (x) sinh (y)";
				break;
			case 9:
				problem = " tanh(x+y)=(tanh (x) + tanh (y))/(1+tanh (x)  tanh (y))";
				break;
			case 10:
				problem = " coth(x+y)= (1+coth (x) coth (y))/(coth (x) + coth (y))";
				break;
			case 11:
				problem = " sinh (2x) = 2 sinh (x) cosh (x)";
				break;
			case 12:
				problem = " cosh (2x) = (cosh (x))^2 + (sinh (x))^2";
				break;
			case 13:
				problem = " tanh (2x) = (2 tanh (x))/(1+(tanh (x))^2)";
				break;
			case 14:
				problem = " coth (2x) = (1+(coth (x))^2)/(2 coth (x))";
				break;
			case 15:
				problem = " (coth (x))^2 -1= (csch (x))^2";
				break;
			case 16:
				problem = " 1- (tanh (x))^2 = (sech (x))^2";
				break;
			case 17:
				problem = " (cosh (x))^2 - (sinh (x))^2 = 1";
				break;
			case 18:
				problem = " sinh(ln x)= (x^2-1)/(2x)";
				break;
			case 19:
				problem = " cosh(ln x)= (x^2+1)/(2x)";
				break;
			case 20:
				problem = " coth(ln x)= (x^2+1)/(x^2-1)";
				break;
			case 21:
				problem = " tanh(ln x) = (x^2-1)/(x^2+1)";
				break;
			// Values 22 onward are circular identities in sin, cos, tan and their reciprocals.
			// Most use x, while some use t, u, y or z.
			case 22:
				problem = " (sin (-x)) / cos (-x) = - tan x";
				break;
			case 23:
				problem = " sec (-x) = sec x";
				break;
			case 24:
				problem = " cot u sec u sin u = 1";
				break;
			case 25:
				problem = " sqrt ((tan x)^2 +1) = |sec x|";
				break;
			case 26:
				problem = " ((sinx)^2 + (cosx)^2)^5 = 1";
				break;
			case 27:
				problem = " 1 / (((secx)^3 ) (cos x)^4) = sec x";
				break;
			case 28:
				problem = " (sin x) (csc x - sin x) = (cosx)^2";
				break;
			case 29:
				problem = " (1 / ((cscx)^2)) + (1/ ((sec x)^2)) = 1";
				break;
			case 30:
				problem = " (1 / ((sect)^2 )) = 1 - (1 / ((csct)^2 ))";
				break;
			case 31:
				problem = " (sin x + cos x)^2 + (sin x - cos x)^2 = 2";
				break;
			case 32:
				problem = " (1+cos x)(1 - cos x) = (sinx)^2";
				break;
			case 33:
				problem = " (sin x +cos x)^2 = 1+2(sin x) cos x";
				break;
			case 34:
				problem = " (1+(tanx)^2) / ((tanx)^2) = (cscx)^2";
				break;
			case 35:
				problem = " tan x+1 = (sec x)(sin x+cos x)";
				break;
			case 36:
				problem = " (cos x) / (1 - (sinx)^2) = sec x";
				break;
			case 37:
				problem = " (sin x) / csc x + (cos x) / sec x = 1";
				break;
			case 38:
				problem = " (1+sec x) / csc x = sin x + tan x";
				break;
			case 39:
				problem = " (sinx)^4  + (cosx)^4  = 1 - 2 ((sinx)^2) (cosx)^2";
				break;
			case 40:
				problem = " (sint)^2 + (tan t)^2 + (cost)^2 = (sec t)^2";
				break;
			case 41:
				problem = " (cosx)^4  + 2((cosx)^2) (sinx)^2 + (sinx)^4  = 1";
				break;
			case 42:
				problem = " ((cost)^2)/sin t + sin t = csc t";
				break;
			case 43:
				problem = " (cotx)^2 (sinx)^2 = 1-(sinx)^2";
				break;
			case 44:
				problem = " (1- (cos y)^2)/((1-sin y)(1+sin y)) = (tan y)^2";
				break;
			case 45:
				problem = " ((cot u) cos u) / ((csc u)^2 - 1) = sin u";
				break;
			case 46:
				problem = " (sin x + tan x) / (1 + sec x) = sin x";
				break;
			case 47:
				problem = " sin x = ((tan x) cot x) / csc x";
				break;
			case 48:
				problem = " (tan x) (tan x + cot x) = (secx)^2";
				break;
			case 49:
				problem = " (1 + sin x) / cos x = (cos x) / (1 - sin x)";
				break;
			case 50:
				problem = " ((tanx)^2) (cosx)^2 = 1 - (cosx)^2";
				break;
			case 51:
				problem = " 1 / (csc x - sin x) = (sec x) tan x";
				break;
			case 52:
				problem = " (cos x)/(csc x + 1) + (cos x)/(csc x-1) = 2 tan x";
				break;
			case 53:
				problem = " ((cscx)^4 -1)/(cotx)^2 = 2 + (cotx)^2";
				break;
			case 54:
				problem = " ((1 - cos x) / sin x) + (sin x) / (1 - cos x) = 2 csc x";
				break;
			case 55:
				problem = " sec x - cos x = (1 - (cosx)^2) / cos x";
				break;
			case 56:
				problem = " (csc x) / (tan x + cot x) = cos x";
				break;
			case 57:
				problem = " (1+csc x) / (cot x + cos x) = sec x";
				break;
			case 58:
				problem = " (2 (cosx)^2) - 1 = 1 - 2 (sinx)^2";
				break;
			case 59:
				problem = " (2 (sinx)^2 - 1) / (sin x+cos x) = sin x - cos x";
				break;
			case 60:
				problem = " (tan x - 1)^2 = (secx)^2 - 2 tan x";
				break;
			case 61:
				problem = " cos x + (cos x) (tanx)^2 = sec x";
				break;
			case 62:
				problem = " (sin x) (1+cos x) = ((sin x)^3) / (1 - cos x)";
				break;
			case 63:
				problem = " (sin u)/(1-(cosu)^2) = csc u";
				break;
			case 64:
				problem = " cot x + sec x = (cos x + tan x)/sin x";
				break;
			case 65:
				problem = " ((cot x) / (1 - tan x)) + (tan x) / (1 - cot x) = 1+(sec x) csc x";
				break;
			case 66:
				problem = " (tan x - tan y) / (cot x - cot y) = -(tan x)tan y";
				break;
			case 67:
				problem = " (tan x) / (sec x - 1) = (sec x + 1) / tan x";
				break;
			case 68:
				problem = " (tan x - 1) / (tan x +1) = (1 - cot x) / (1 + cot x)";
				break;

			case 70:
				problem = " (3 (cos z)^2 + 5 sin z - 5)/((cos z)^2) = (3sin z-2)/(1+sin z)";
				break;
			case 71:
				problem = " (1-csc y)/(1+csc y) = (sin y -1)/(sin y + 1)";
				break;
			case 72:
				problem = " (tanx)^2 - (sinx)^2 = ((tanx)^2) (sinx)^2";
				break;
			case 73:
				problem = " (sinx)^4  - (cosx)^4  = (sinx)^2 - (cosx)^2";
				break;
			case 74:
				problem = " 1 - 2 (cosx)^2 + (cosx)^4  = (sinx)^4 ";
				break;
			case 75:
				problem = " (sec x)^4 - (tan x)^4 = 1 + 2 (tanx)^2";
				break;
		}

		// Returns the chosen string as written.
		return problem;
	}

	/**
	 * Returns one easy differentiation string from 72 draws. Each is written as dif(expression)
	 * with no separate variable argument, and the expressions use x, t, u, y or z.
	 */
	private String randomEasyDifferentiation() {
		// Returned only if no case matches.
		String problem = "1/2+1/4";
		// randInt runs from 0 to 71. A draw of 0.35 gives (int) 25.2 = 25, which selects dif( ln
		// (4x^3)).
		int randInt = (int) (72 * Math.random());
		switch (randInt) {
			// Values 0 to 22 are powers, products and quotients built from polynomials,
			// reciprocals and roots.
			case 0:
				problem = "dif( 5/(x^2))";
				break;
			case 1:
				problem = "dif((4x - 7)^2)";
				break;
			case 2:
				problem = "dif((x+12) x^3)";
				break;
			case 3:
				problem = "dif((x-1) (x+1)^2)";
				break;
			case 4:
				problem = "dif(y(y+1)(y+2))";
				break;
			case 5:
				problem = "dif(1 / (x - 1)+1 / (x+1))";
				break;
			case 6:
				problem = "dif((x+1/x)(x - 1/x))";
				break;
			case 7:
				problem = "dif((1 - 1/x)(1+1/(x^2)))";
				break;
			case 8:
				problem = "dif(1 / (1 - 5/x))";
				break;
			case 9:
				problem = "dif((1 - 1/x) / (1+2/x))";
				break;
			case 10:
				problem = "dif( x^3)";
				break;
			case 11:
				problem = "dif((x^2+x+1)/sqrt(x))";
				break;
			case 12:
				problem = "dif(t + root(3,t^2))";
				break;
			case 13:
				problem = "dif(sqrt(x) (x^3 - x+1))";
				break;
			case 14:
				problem = "dif(sqrt (t) - 1/ sqrt (t))";
				break;
			case 15:
				problem = "dif(x^(1/2) / (x^2+4))";
				break;
			case 16:
				problem = "dif( x^100 + 50 x + 1)";
				break;
			case 17:
				problem = "dif( (root(2,t)-1/root(2,t)))";
				break;
			case 18:
				problem = "dif(x^4 - root(4,x))";
				break;
			case 19:
				problem = "dif(t sqrt (t) + 1/(t^2 sqrt (t)))";
				break;
			case 20:
				problem = "dif( 7 t / (1+t^2))";
				break;
			case 21:
				problem = "dif( (x+11) / (x^3))";
				break;
			case 22:
				problem = "dif( 4u^4 - 1 / 4u^4)";
				break;
			// Case 23 has no statement of its own and falls through to case 24. A draw of 23 or of
			// 24 both give dif( log(5,x)), so that string has twice the chance of any other single
			// value.
			case 23:
			case 24:
				problem = "dif( log(5,x))";
				break;
			// Values 25 to 35 are natural logarithms of products, quotients and roots, and roots
			// or powers of ln.
			case 25:
				problem = "dif( ln (4x^3))";
				break;
			case 26:
				problem = "dif( x^3 - ln (x^3))";
				break;
			case 27:
				problem = "dif( ln (1/x^3))";
				break;
			case 28:
				problem = "dif( 1/ln x + ln (1/x))";
				break;
			case 29:
				problem = "dif( ln (x sqrt (x^2 - 1)))";
				break;
			case 30:
				problem = "dif( (ln x) / sqrt (x))";
				break;
			case 31:
				problem = "dif( ln (x / (x^2+1)))";
				break;
			case 32:
				problem = "dif( ln (ln x))";
				break;
			case 33:
				problem = "dif( ln (sqrt (x)))";
				break;
			case 34:
				problem = "dif( sqrt (ln x))";
				break;
			case 35:
				problem = "dif( x (ln x)^2)";
				break;
			// Values 36 to 62 are polynomials, given either expanded or as products of factors.
			case 36:
				problem = "dif(x^2 - 1)";
				break;
			case 37:
				problem = "dif((1/2) t^2 + 3t + 2)";
				break;
			case 38:
				problem = "dif( 7x^2 -10 x + 10)";
				break;
			case 39:
				problem = "dif( 2x^3 - 7)";
				break;
			case 40:
				problem = "dif(7t^3 - 3t^2 + 6)";
				break;
			case 41:
				problem = "dif( 4t^3-9t^2 + 6t + 2)";
				break;
			case 42:
				problem = "dif( 2t^3 - 9t^2 + 6t + 2)";
				break;
			case 43:
				problem = "dif(y^3 - 2y^2 + y - 1)";
				break;
			case 44:
				problem = "dif(1 + x + x^2 + x^3)";
				break;
			case 45:
				problem = "dif(x^4-4x+1)";
				break;
			case 46:
				problem = "dif(11 u^5 - 6 u^3 - 8)";
				break;
			case 47:
				problem = "dif( 4pi r^2)";
				break;
			case 48:
				problem = "dif(1 - t + t^2 - t^3 + t^5)";
				break;
			case 49:
				problem = "dif((x^4)/2 - (3/2)x^2 + x)";
				break;
			case 50:
				problem = "dif(7t^3 - 3t^2 + 5)";
				break;
			case 51:
				problem = "dif(x^4 + 11x^3 - 9x^2 + x - 1)";
				break;
			case 52:
				problem = "dif(x^10 - x^9 - x^8 - 1)";
				break;
			case 53:
				problem = "dif(t^(36) + t)";
				break;
			case 54:
				problem = "dif(x^4-4x^2-15)";
				break;
			case 55:
				problem = "dif(x^10 - 3x^5 - x - 1)";
				break;
			case 56:
				problem = "dif(z(20 - z))";
				break;
			case 57:
				problem = "dif(-100 x^5)";
				break;
			case 58:
				problem = "dif((2u - 1)(u + 1))";
				break;
			case 59:
				problem = "dif(x^2(x + 3) )";
				break;
			case 60:
				problem = "dif((x^2 - 1)(x + 3) )";
				break;
			case 61:
				problem = "dif((x - 1)(x^2 + 1))";
				break;
			case 62:
				problem = "dif(x^2(x^3 - 4))";
				break;
			// Values 63 onward combine sin and cos with constants, powers of x and products.
			case 63:
				problem = "dif( sin x + cos x - 1)";
				break;
			case 64:
				problem = "dif( 2 cos x - sin x)";
				break;
			case 65:
				problem = "dif( sin x + 3cos x - 4)";
				break;
			case 66:
				problem = "dif( sin x cos (2x))";
				break;
			case 67:
				problem = "dif( (1 - cos x)(1 + cos x))";
				break;
			case 68:
				problem = "dif( 2 cos x - 4 x^2)";
				break;
			case 69:
				problem = "dif( x sin x)";
				break;
			case 70:
				problem = "dif( x^3 cos x)";
				break;
			case 71:
				problem = "dif( (1 - x^2) sin x)";
				break;
			case 72:
				problem = "dif( (sin(x))/ x)";
				break;
		}

		// Returns the chosen string as written.
		return problem;
	}

	/**
	 * Returns one medium differentiation string from 60 draws. The groups are logarithms of roots
	 * and quotients, exponentials in bases e, 2, 3, 5 and 10, chain-rule powers and roots, and
	 * compositions with sin and cos.
	 */
	private String randomMediumDifferentiation() {
		String problem = "(2x+5)^3";
		// randInt runs from 0 to 59. A draw of 0.555 gives (int) 33.3 = 33, which selects dif(
		// (root (2, x^2-1))/x ).
		int randInt = (int) (60 * Math.random());
		switch (randInt) {
			// Values 0 to 21 are logarithms and exponentials. They include absolute values inside
			// ln and, in 19 to 21, ln of hyperbolic functions.
			case 0:
				problem = "dif( sqrt (ln (sqrt (x))))";
				break;
			case 1:
				problem = "dif( (ln x) / sqrt (x^2+1))";
				break;
			case 2:
				problem = "dif( (sqrt (x)) (ln (x))^2)";
				break;
			case 3:
				problem = "dif( log (10, x^2+1))";
				break;
			case 4:
				problem = "dif( ln (root (3, x^3+x^2+x)))";
				break;
			case 5:
				problem = "dif( ln (x sqrt (x^2 - 1)))";
				break;
			case 6:
				problem = "dif( ln ((sqrt (9+x^2)) / x))";
				break;
			case 7:
				problem = "dif( ln (4+x^3))";
				break;
			case 8:
				problem = "dif( (x^2) / ((ln x)^2))";
				break;
			case 9:
				problem = "dif( ln ( |2/x|))";
				break;
			case 10:
				problem = "dif( (3+x) ln (|3+x|))";
				break;
			case 11:
				problem = "dif( e^(ln (x^2)))";
				break;
			case 12:
				problem = "dif( e^(ln (x^2+1)))";
				break;

			case 13:
				problem = "dif( (e^x) ln x)";
				break;
			case 14:
				problem = "dif( ln (e^x+1))";
				break;
			case 15:
				problem = "dif( ln (2^x+3^x))";
				break;
			case 16:
				problem = "dif( 10^(lnx)-(lnx)^10)";
				break;
			case 17:
				problem = "dif(5^(ln(|x|)))";
				break;
			case 18:
				problem = "dif( e^(cos x+ ln x))";
				break;
			case 19:
				problem = "dif( ln (sinh (x)))";
				break;
			case 20:
				problem = "dif( ln (sech (x)))";
				break;
			case 21:
				problem = "dif( ln (tanh (x)))";
				break;
			// Values 22 to 34 are powers and roots of inner expressions, written with root(2, ...)
			// or a negative exponent.
			case 22:
				problem = "dif( (1-6x)^3)";
				break;
			case 23:
				problem = "dif( (x^3-x)^5)";
				break;
			case 24:
				problem = "dif( (x+1/x)^3 )";
				break;
			case 25:
				problem = "dif( (t^(-1)+t^(-2))^4)";
				break;
			case 26:
				problem = "dif( (x^3/3+x^2/2+x/1)^(-1))";
				break;

			case 27:
				problem = "dif( (1+(1+x)^3)^4)";
				break;
			case 28:
				problem = "dif( root(2, x^3 - 3x) )";
				break;
			case 29:
				problem = "dif( root (2, 6x^2+3))";
				break;
			case 30:
				problem = "dif( root (2, (3x+2)/(5x-2)) )";
				break;
			case 31:
				problem = "dif( (6 root (2, x) +3)^3    )";
				break;
			case 32:
				problem = "dif( root (2, 3x+2)/ root (2, 5x-2))";
				break;
			case 33:
				problem = "dif( (root (2, x^2-1))/x )";
				break;
			case 34:
				problem = "dif( (8x-7)^(-5))";
				break;
			// Values 35 onward are compositions: e raised to inner expressions, sin and cos of
			// exponentials, and trigonometric quotients.
			case 35:
				problem = "dif( sin (x^2))";
				break;
			case 36:
				problem = "dif( (ln(x^2+7))^3)";
				break;
			case 37:
				problem = "dif( e^ln x)";
				break;
			case 38:
				problem = "dif( e^(x^5))";
				break;
			case 39:
				problem = "dif( e^(-root (2, x) ))";
				break;
			case 40:
				problem = "dif( e^(2x+3))";
				break;
			case 41:
				problem = "dif( e^sqrt(x) +1)";
				break;
			case 42:
				problem = "dif(e^sqrt(x) + sqrt (e^x))";
				break;
			case 43:
				problem = "dif( root(3, x^3+e^(3x)))";
				break;
			case 44:
				problem = "dif( (e^(x^2)+x)^2)";
				break;
			case 45:
				problem = "dif( (x^2+x+1) e^(2x))";
				break;
			case 46:
				problem = "dif( 1 / (e^x+e^(-x)))";
				break;
			case 47:
				problem = "dif( e^(e^x))";
				break;
			case 48:
				problem = "dif( e^(x+e^x))";
				break;
			case 49:
				problem = "dif( (e^x - e^(-x))/(e^x+e^(-x)))";
				break;
			case 50:
				problem = "dif( e^(x - e^(x^2)))";
				break;
			case 51:
				problem = "dif( cos (2e^x))";
				break;
			case 52:
				problem = "dif( cos (e^(2x)))";
				break;
			case 53:
				problem = "dif( sin (e^(7x)))";
				break;
			case 54:
				problem = "dif( sin (2e^x))";
				break;
			case 55:
				problem = "dif( (1- (cosx)^2)/sin x)";
				break;
			case 56:
				problem = "dif( sin(sqrt (x)))";
				break;
			case 57:
				problem = "dif( sin(cos x))";
				break;
			case 58:
				problem = "dif( (cos x) / x)";
				break;
			case 59:
				problem = "dif( (sin x) / (x^2 + 1))";
				break;
			case 60:
				problem = "dif( (cot x) / (1 + cot x))";
				break;

		}

		// Returns the chosen string as written.
		return problem;
	}

	/**
	 * Returns one hard differentiation string from 58 draws. The groups are logarithms and
	 * compositions of trigonometric functions, hyperbolic functions, exponentials in several
	 * bases, and inverse trigonometric functions.
	 */
	private String randomHardDifferentiation() {
		String problem = "(x^2-4)/(x-2)";
		// randInt runs from 0 to 57. A draw of 0.8 gives (int) 46.4 = 46, which selects dif(
		// 3^(arcsin(x^3))).
		int randInt = (int) (58 * Math.random());
		switch (randInt) {
			// Values 0 to 14 compose ln, sin, cos, cot and e with one another, including ln (|cos
			// x|).
			case 0:
				problem = "dif( ln ((sinx)^2))";
				break;
			case 1:
				problem = "dif( ln (sin (2x)))";
				break;
			case 2:
				problem = "dif( sin (ln (2x)))";
				break;
			case 3:
				problem = "dif( sin (2 ln x))";
				break;
			case 4:
				problem = "dif( ln (sin x+ cos x))";
				break;

			case 5:
				problem = "dif( sin (ln x) - cos (ln x))";
				break;
			case 6:
				problem = "dif( ln (|cos x|))";
				break;
			case 7:
				problem = "dif( ln ( cot x))";
				break;
			case 8:
				problem = "dif( 3^(ln(x+10)))";
				break;
			case 9:
				problem = "dif( e^x (ln x))";
				break;
			case 10:
				problem = "dif( ln ( cot x))";
				break;
			case 11:
				problem = "dif( 3^(ln(x+10)))";
				break;
			case 12:
				problem = "dif( e^x (ln x))";
				break;

			case 13:
				problem = "dif( sin (ln (x^4+2)))";
				break;
			case 14:
				problem = "dif( e^(ln(5+cos(2x))))";
				break;
			// Values 15 to 23 involve sinh, cosh and tanh, alone or composed with ln, powers and
			// e.
			case 15:
				problem = "dif( x^2 sinh (5x))";
				break;
			case 16:
				problem = "dif( (sinh(5x))^2)";
				break;
			case 17:
				problem = "dif( cosh(x^3))";
				break;
			case 18:
				problem = "dif( (cosh (x^2)) / (x^2+x+1))";
				break;
			case 19:
				problem = "dif( tanh (ln x))";
				break;
			case 20:
				problem = "dif( (cosh (ln x)) / x)";
				break;
			case 21:
				problem = "dif( ln (cosh(x)))";
				break;
			case 22:
				problem = "dif( (e^(-x)) cosh(x))";
				break;
			case 23:
				problem = "dif( cosh (sin (e^(2x))))";
				break;
			case 24:
				problem = "dif( ln (ln t))";
				break;
			case 25:
				problem = "dif( e^cos x)";
				break;
			case 26:
				problem = "dif( (t^(-1)+t^(-2))^4)";
				break;

			case 27:
				problem = "dif( e^(-1/x))";
				break;
			case 28:
				problem = "dif( 3^(5x-7))";
				break;
			case 29:
				problem = "dif( cos (sin x))";
				break;
			case 30:
				problem = "dif( sin (cos x))";
				break;
			case 31:
				problem = "dif( sin (1/x - 1))";
				break;
			// Values 32 onward use inverse trigonometric functions such as arcsin, arccot and
			// arcsec, and exponentials in bases 2, 3, 4, 5 and 10.
			case 32:
				problem = "dif( e^arccos (x^2))";
				break;
			case 33:
				problem = "dif( arctan (e^x))";
				break;
			case 34:
				problem = "dif( 5^x)";
				break;
			case 35:
				problem = "dif( 4^(-x+x^2))";
				break;
			case 36:
				problem = "dif( 10^(-sqrt(x)))";
				break;
			case 37:
				problem = "dif( e^(-1/x))";
				break;
			case 38:
				problem = "dif( 5^ sqrt(1+x))";
				break;
			case 39:
				problem = "dif( 2^(x^2))";
				break;
			case 40:
				problem = "dif(x*3^(x^2))";
				break;
			case 41:
				problem = "dif(2^x e^(5x))";
				break;
			case 42:
				problem = "dif(1/x*2^lnx)";
				break;
			case 43:
				problem = "dif(x sqrt (1-x^2)-arccos x)";
				break;
			case 44:
				problem = "dif( arcsin (sqrt (x)))";
				break;
			case 45:
				problem = "dif( arccot (sqrt (x)))";
				break;
			case 46:
				problem = "dif( 3^(arcsin(x^3)))";
				break;
			case 47:
				problem = "dif( arccot(1/x^2))";
				break;
			case 48:
				problem = "dif( arcsin(2^x))";
				break;
			case 49:
				problem = "dif( arcsin(e^x))";
				break;
			case 50:
				problem = "dif( ln(x^2+4)-x arctan(x/2))";
				break;
			case 51:
				problem = "dif( e^(arccot(2x)))";
				break;
			case 52:
				problem = "dif( ln(arccot x))";
				break;
			case 53:
				problem = "dif( ln(arctan x))";
				break;
			case 54:
				problem = "dif( ln (arccot (x^2)))";
				break;
			case 55:
				problem = "dif( arcsec(ln x))";
				break;
			case 56:
				problem = "dif( arcsin(e^t))";
				break;
			case 57:
				problem = "dif( x arctan x)";
				break;
			case 58:
				problem = "dif( arccsc(x^2+1))";
				break;
		}

		// Returns the chosen string as written.
		return problem;

	}

	/**
	 * Acts on the clicked view's id. Solve and Graph each log an event, set their static flag,
	 * finish the activity and return early. Any other view reaches the Next handling, and of the
	 * registered views that is only Next: it logs an event and draws a new problem.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.gen_prob_button_solve) {
			MainActivity.trackEvent(getApplicationContext(), "Clicks", "GeneratedProblem", "solve");
			// The flag is the only record of which button closed the screen, since this class
			// sends no result back through the intent.
			solveRequested = true;
			this.finish();
			// Returning here keeps the Next logging and generation below from running after
			// finish().
			return;
		} else if (v.getId() == R.id.gen_prob_button_graph) {
			MainActivity.trackEvent(getApplicationContext(), "Clicks", "GeneratedProblem", "graph");
			graphRequested = true;
			this.finish();
			return;
		}
		// The event label joins the category code and the raw difficulty. For the translated
		// Trigonometry label at difficulty 2 it reads next: Trig: 2.
		MainActivity.trackEvent(getApplicationContext(), "Clicks", "GeneratedProblem", "next: " + categoryAbbreviation(expressionType) + ": " + difficulty);
		// Replaces the shown problem in place. Category and difficulty are set only in onCreate,
		// so they stay fixed for the life of this screen.
		generateProblem();
	}

	/**
	 * Parses the problem string, stores the result in currentProblem and draws it into editor. All
	 * steps sit in one try block, so a failure at any of them is logged with the category and
	 * difficulty and shown as a translated error dialog instead of being thrown to the caller. It
	 * is public, so any string can be shown this way, not only generated ones.
	 */
	public void displayExpression(String problem) {

		ExpressionRenderer renderer;
		// A new parser is built from the raw string on each call; nothing is parsed until
		// parseInput runs inside the try.
		ExpressionParser ep = new ExpressionParser(problem);

		try {
			// Called on every display before parsing, whether or not the parse then succeeds.
			StepSolver.setUseFlag(false);
			// Assigned only if parseInput returns normally. If it throws, currentProblem keeps the
			// previous problem.
			currentProblem = ep.parseInput();
			// Old views are removed only after a successful parse, so a parse error leaves the
			// previous drawing on screen.
			editor.removeAllViews();
			// A new renderer is created for each problem, bound to this activity and editor, and
			// then asked to draw the parsed tree.
			renderer = new ExpressionRenderer(this, editor, true);
			renderer.renderNode(currentProblem);
		} catch (Exception e) {
			// Logs the failing string with the category and difficulty, so the failing entry can
			// be traced to its random* method.
			Logger.logError("GeneratedProblem.java", problem + " " + expressionType + " " + difficulty + e.getMessage());
			// The message is translated and the dialog is given the app's primary color resource.
			ExpressionParser.showErrorDialog(this, Translations.translate("Oops! Something went wrong. Please try again."),
					getResources().getColor(R.color.myPrimaryColor));
		}
		// Runs after both success and failure, so focus is cleared after every display attempt.
		editor.clearFocus();
	}
}
