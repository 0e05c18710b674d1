/*
 * Shows a form for picking an expression type and a difficulty, and starts GeneratedProblem with
 * both choices when Generate is tapped. On resume it acts on what GeneratedProblem requested
 * through its static flags. A graph request opens the current problem through
 * WorkViewFragment.openProblemInMain. A solve request goes to openSolution, which sets up an
 * InputFragment in solve mode and hands it, with the expression, to a new VariableSolver.
 */
package com.nortario.apps.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonRectangle;
import com.mathstudio.math.solver.R;

import app.base.Translations;
import app.base.VariableSolver;
import app.base.WorkViewFragment;
import mm.component.ExpressionView;
import algebra.expr.Expression;

public class ProblemGeneratorFragment extends Fragment {

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Notify the system to allow an options menu for this fragment.
        setHasOptionsMenu(true);

    }


    /**
     * The InputFragment is not shown here. Before it is passed to VariableSolver.solve, it
     * receives the expression, the session from WorkViewFragment.getOrCreate, the activity and
     * solve mode, so all of these must be set first.
     */
    public static void openSolution(Activity activity, Expression expression) {
        InputFragment inputFragment = new InputFragment();

        inputFragment.setExpression(expression);

        inputFragment.setSession(WorkViewFragment.getOrCreate(activity));

        inputFragment.setActivity(activity);
        inputFragment.setSolveMode(true);


        VariableSolver variableSolver = new VariableSolver();
        variableSolver.solve(expression, activity, false, inputFragment);

    }


    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {

        // Clearing first keeps items from piling up when the menu is rebuilt. After inflation,
        // every chart, save, share, grid and favorites item is hidden.
        menu.clear();

        inflater.inflate(R.menu.main, menu);

        menu.findItem(R.id.menu_camera).setVisible(false);

        menu.findItem(R.id.menu_ic_chart).setVisible(false);
        menu.findItem(R.id.menu_ic_add_function).setVisible(false);
        menu.findItem(R.id.menu_ic_save).setVisible(false);
        menu.findItem(R.id.menu_share).setVisible(false);
        menu.findItem(R.id.menu_ic_grid).setVisible(false);

        menu.findItem(R.id.menu_ic_add_to_favorites).setVisible(false);
        MainActivity.prepareMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.problem_generator, container, false);

        //gets an instance of Navigation Drawer Fragment class
        NavigationDrawerFragment fragment = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById(R.id.fragment_drawer);

        // Keeps the drawer's selection at position 3 while this screen is shown.
        if (fragment.getCurrentSelectedPosition() != 3)
            fragment.updateSelectedItem(3);

        ((ActionBarActivity) getActivity()).g().a(
                Translations.translate("Problem generator"));

        ButtonRectangle buttonGenerate = (ButtonRectangle) rootView.findViewById(R.id.button_generate);
        buttonGenerate.setText(Translations.translate("Generate"));

        final RadioGroup radioGroupExpression = (RadioGroup) rootView.findViewById(R.id.expression_type_radio_group);
        final RadioGroup radioGroupDifficulty = (RadioGroup) rootView.findViewById(R.id.difficulty_radio_group);

        buttonGenerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), GeneratedProblem.class);

                int selectedId = radioGroupExpression.getCheckedRadioButtonId();
                // find which radio button is selected
                RadioButton radioButtonExpression =
                        (RadioButton) radioGroupExpression.findViewById(selectedId);
                // Each extra carries the checked radio button's displayed, translated text, under
                // the keys Expression type and Difficulty level. The receiver therefore gets the
                // label in the current language.
                intent.putExtra("Expression type", radioButtonExpression.getText() + "");

                int selectedId2 = radioGroupDifficulty.getCheckedRadioButtonId();
                // find which radio button is selected
                RadioButton radioButtonDifficulty =
                        (RadioButton) radioGroupDifficulty.findViewById(selectedId2);
                intent.putExtra("Difficulty level", radioButtonDifficulty.getText() + "");

                getActivity().startActivity(intent);


            }
        });

        MainActivity.trackScreen(getActivity(), "ProblemGenerator");


        // Hints are turned off through a static field of ExpressionView, shared by all its users.
        ExpressionView.showHints = false;
        // Set translated text
        TextView expr_text = (TextView) rootView.findViewById(R.id.expressionTitle);
        expr_text.setText(Translations.translate("pg_Expression"));

        TextView diff_text = (TextView) rootView.findViewById(R.id.difficultyLevel);
        diff_text.setText(Translations.translate("pg_Difficulty"));

        // One RadioButton variable is reused to set the translated label of each of the eight
        // buttons.
        RadioButton rbutton = (RadioButton) rootView.findViewById(R.id.radio_button_algebra);
        rbutton.setText(Translations.translate("pg_Algebra"));
        rbutton = (RadioButton) rootView.findViewById(R.id.radio_button_trig);
        rbutton.setText(Translations.translate("pg_Trigonometry"));
        rbutton = (RadioButton) rootView.findViewById(R.id.radio_button_lim);
        rbutton.setText(Translations.translate("pg_Limit"));
        rbutton = (RadioButton) rootView.findViewById(R.id.radio_button_diff);
        rbutton.setText(Translations.translate("pg_Differentiation"));
        rbutton = (RadioButton) rootView.findViewById(R.id.radio_button_integral);
        rbutton.setText(Translations.translate("pg_Integral"));
        rbutton = (RadioButton) rootView.findViewById(R.id.radio_button_easy);
        rbutton.setText(Translations.translate("pg_Easy"));
        rbutton = (RadioButton) rootView.findViewById(R.id.radio_button_medium);
        rbutton.setText(Translations.translate("pg_Medium"));
        rbutton = (RadioButton) rootView.findViewById(R.id.radio_button_advanced);
        rbutton.setText(Translations.translate("pg_Advanced"));

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();


        // Each flag is cleared before acting, so a request is handled once. The graph request is
        // checked first, so when both are set the solve request waits for a later resume.
        if (GeneratedProblem.graphRequested) {
            GeneratedProblem.graphRequested = false;
            WorkViewFragment.openProblemInMain(GeneratedProblem.currentProblem, getActivity());
        } else if (GeneratedProblem.solveRequested) {
            GeneratedProblem.solveRequested = false;
            openSolution(getActivity(), GeneratedProblem.currentProblem);
        }
    }


}
