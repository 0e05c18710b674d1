/*
 * Shows the results of a list of solution Steps and lets the user pick the one whose steps should
 * be displayed. setSolutions stores the list and the callback in static fields that onCreateView
 * and the button handlers read later, so it must be called first, with at least one step. When
 * there is a single step, or the first two results print the same, one large common result is
 * shown; otherwise each step gets a row with a radio button and its own result. Show steps pops
 * the fragment and passes the checked step to the listener; Cancel resets the font scale and pops.
 */
package app.base;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonRectangle;
import com.nortario.apps.main.MainActivity;
import com.mathstudio.math.solver.R;

import java.util.ArrayList;
import java.util.List;

import app.base.RadioDialog.SolutionListener;
import mm.component.ExpressionView;
import app.solver.Simplify;
import app.solver.Step;
import algebra.expr.Expression;
import app.steps.StepException;

public class OperationChooserFragment extends Fragment {

	/**
	 * The buttons sit in separate table rows rather than a RadioGroup, so checkListener keeps them
	 * exclusive. List order matches solution order, which the accept handler relies on to map the
	 * checked button back to a step.
	 */
	private List<RadioButton> radioButtons = new ArrayList<RadioButton>();
	/**
	 * Static, so it is shared by every instance and outlives the fragment; each setSolutions call
	 * replaces it for all instances.
	 */
	private static List<Step> solutions;
	private static SolutionListener listener;
	private View.OnClickListener checkListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// A click unchecks every other button in the list and leaves the clicked one as the
			// user set it.
			int clicked = radioButtons.indexOf(view);
			for (int i = 0; i < radioButtons.size(); ++i) {
				if (i == clicked)
					continue;
				radioButtons.get(i).setChecked(false);
			}			
		}		
	};
	/**
	 * Set in onCreateView before any SolutionView is built; buildLayout reads it to decide whether
	 * each row shows its own result.
	 */
	private boolean differentResults = false;

	public void dismiss() {
		getActivity().getFragmentManager().popBackStack();
	}

	public void setSolutions(List<Step> x, Context context,
			SolutionListener listn) {		
		solutions = x;
		listener = listn;
	}
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.operation_chooser, container,
				false);
		LinearLayout linearLayout = (LinearLayout) rootView.
				findViewById(R.id.oc_radio_buttons_parent);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		TableLayout table = new TableLayout(getActivity());
		table.setOrientation(LinearLayout.HORIZONTAL);

		// The global font scale is saved here and put back once the views are built, so the larger
		// scale chosen below only affects views created in between.
		ExpressionView.FontScale restore = ExpressionView.fontScale;
		try {
			Step zero = solutions.get(0);
			Expression first = zero.getResult();
			// Short results are drawn at double scale. The length limit starts at 10, becomes 16
			// for text containing "root", then gains 6 for "sqrt" and 4 for "/": a 14-character
			// result with a "/" and no root gets limit 14 and stays at normal scale, while a
			// 13-character one is enlarged.
			int threshold = 10;
			/* If this expression contains a root,
			 * change the threshold to 16. */
			if (first.toString().contains("root")) {
				threshold = 16;
			}
			
			/* If this expression contains the sqrt symbol,
			 * increase the threshold by 6. */
			if (first.toString().contains("sqrt")) {
				threshold += 6;
			}
			
			/* If this expression contains a fraction,
			 * increase the threshold by 4. */
			if (first.toString().contains("/")) {
				threshold += 4;
			}
			
			/* If the length of the expression is small,
			 * make it appear bigger. */
			if (first.toString().length() < threshold) {
				ExpressionView.setFontScale(2);
			}
			
			final ExpressionView view = 
					(ExpressionView) rootView.findViewById(R.id.oc_result);
			/* Display a common solution if there is only one solution,
			 * or if the two solutions are the same. */
			if (solutions.size() == 1 || first.toString().equals(
					solutions.get(1).getResult().toString())) {
				view.setFontSize(48);
				// A deep copy is handed over so the view works on its own tree and the step's
				// result is not changed through it.
				view.setExpression(first.deepCopy(), true, false);
			} else {
				differentResults = true;
				/* Solutions have different results.  Restore the original
				 * font scale and remove the solution view. */
				ExpressionView.fontScale = restore;
				// The common-result pane is removed, leaving the table rows as the only display.
				view.removeView(view.mainPane);
			}
		} catch (StepException e) {
			// If the first result cannot be computed, the error is printed and the fragment goes
			// on to build the table.
			e.printStackTrace();
		}
		
		if (solutions.size() > 1) {
			/* Put radio buttons next to the solution views. */
			TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(); 
			// All rows share these layout parameters, with a 30-pixel top margin.
			layoutParams.topMargin = 30;
			
			for (int i = 0; i < solutions.size(); ++i) {
		        SolutionView solnView = new SolutionView(solutions.get(i));
		        solnView.buildLayout();
				RadioButton button = new RadioButton(getActivity());
				TableRow row = new TableRow(getActivity());
				row.addView(button);
				row.addView(solnView);
				table.addView(row);
				row.setLayoutParams(layoutParams);
				radioButtons.add(button);
				button.setOnClickListener(checkListener);
			}
			// The first button starts checked, so accepting without making a choice picks the
			// first step.
			radioButtons.get(0).setChecked(true);
		}
		
		if (solutions.size() == 1) {
			// 8 is View.GONE, so with one step the table takes no space.
			table.setVisibility(8);
		}		

		/* Restore the original font scale and add the table of
		 * possible solutions to the layout. */
        ExpressionView.fontScale = restore;
		/* Scroll horizontally to make room for long equations. */
		HorizontalScrollView hsv = new HorizontalScrollView(getActivity());
		LinearLayout lin = new LinearLayout(getActivity());
		lin.addView(table);
		hsv.addView(lin);
		linearLayout.addView(hsv);

		ButtonRectangle rect = (ButtonRectangle) rootView.findViewById(
				R.id.oc_button_accept_radio);
		rect.setText(Translations
				.translateWithSpacing("Show steps", true, true));
		rect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.trackEvent(getActivity(), "Input",
						"Solve", "Show steps");
				dismiss();
				// The fragment is dismissed before the listener runs. The index defaults to 0,
				// which is the only choice when there are no buttons because there was one step.
				int index = 0;
				for (int i = 0; i < radioButtons.size(); ++i) {
					if (radioButtons.get(i).isChecked()) {
						index = i;
						break;
					}
				}
				listener.onSolutionChosen(solutions.get(index));
			}
		});

		ButtonRectangle rect1 = (ButtonRectangle) rootView
				.findViewById(R.id.oc_button_cancel_radio);
		rect1.setText(Translations.translate("Cancel"));
		rect1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.trackEvent(getActivity(), "Input",
						"Solve", "Cancel");
				// Resets the scale to 1 rather than to the value saved in onCreateView.
				ExpressionView.setFontScale(1);
				dismiss();
			}
		});
		// Focus is taken from whatever view held it and given to the title view.
		rootView.clearFocus();
		rootView.findViewById(R.id.oc_title_radio).requestFocus();
		((TextView) rootView.findViewById(R.id.oc_title_radio))
				.setText(Translations.translate("Solution"));

		return rootView;
	}

	@SuppressLint("NewApi") 	
	private class SolutionView extends LinearLayout {
		private final Step solution;
		public SolutionView(Step soln) {
			super(getActivity());	
			solution = soln;
		}

		@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
		public void buildLayout() {
			setOrientation(LinearLayout.VERTICAL);
			LinearLayout rowParent = new LinearLayout(getActivity());
			rowParent.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			rowParent.setOrientation(LinearLayout.VERTICAL);

			StatementText titleText = new StatementText("");			
			// The number in the title comes from the step's type, not its position: a Simplify
			// step is labelled 1 and any other step 2, so two non-Simplify steps share a label.
			if (solutions.size() > 1) {
				if (solution instanceof Simplify) {
					titleText.insert(0, Translations.translate("Solution")
							+ " 1 ");
				} else {
					titleText.insert(0, Translations.translate("Solution")
							+ " 2 ");
				}
			}
			StatementPane statementPane = new StatementPane(getActivity(),
					titleText);
			statementPane.setTextSize(ExpressionView.getDefaultFinalFont());
			statementPane.setFocusable(false);
			rowParent.addView(statementPane);
			
			StatementText sb = new StatementText();
			Expression result = null;
			ExpressionView expressionView = new ExpressionView(getActivity());
			try {
				int currentapiVersion = android.os.Build.VERSION.SDK_INT;        
				result = solution.getResult();
				
				if (result != null) {
					/* Display the result when the solutions differ. */
					if (differentResults) {
						StatementPane statementPane2 = 
								new StatementPane(getActivity(), sb);
						statementPane2.setFocusable(false);
						// The empty pane is inserted at index 0 of the expression view before the
						// result is set, and the result is passed as a deep copy so the step's own
						// expression is left untouched.
						expressionView.addView(statementPane2, 0);
						expressionView.setExpression(result.deepCopy(), 
								true, false);
						statementPane2.setCursorVisible(false);
						// setBackground exists only from API level 16, so older devices use the
						// deprecated setBackgroundDrawable with the same drawable.
						if(currentapiVersion < 16) {
						    statementPane2.setBackgroundDrawable(getResources().
						    		getDrawable(io.monsterx.R.drawable.abc_vector_test));
						} else {
							statementPane2.setBackground(getResources().
									getDrawable(io.monsterx.R.drawable.abc_vector_test));
						}
						statementPane2.setTextColor(Color.DKGRAY);
						statementPane2.setFocusable(false);
						statementPane2.setCursorVisible(false); 
					}
					statementPane.setCursorVisible(false); 
					statementPane.setFocusable(false);
					
					rowParent.setFocusable(false);
					// The soft keyboard is kept hidden for this window whenever a result exists.
					getActivity().getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					
				}
				statementPane.setTextColor(Color.DKGRAY);
				if(currentapiVersion < 16) {
					rowParent.setBackgroundDrawable(getResources().
							getDrawable(io.monsterx.R.drawable.abc_vector_test));
					statementPane.setBackgroundDrawable(getResources().
						    getDrawable(io.monsterx.R.drawable.abc_vector_test));
				} else {
					rowParent.setBackground(getResources().
							getDrawable(io.monsterx.R.drawable.abc_vector_test));
					statementPane.setBackground(getResources().
							getDrawable(io.monsterx.R.drawable.abc_vector_test));
				}				
			} catch (StepException e) {
			}

			// If getResult throws, the exception is ignored and the row still gets its title, but
			// no result and no background.
			addView(rowParent);

			// The result view is attached only when the results differ; for a common result it is
			// built but never shown.
			if (differentResults) {
				addView(expressionView);
			}
		}
	}
}
