/*
 * Shows a dialog listing alternative solution Steps, each as a radio button beside a row with its
 * description and result, and passes the chosen Step to a SolutionListener. onCreate builds the
 * content: a horizontally scrollable table with one row per solution, one click listener shared by
 * all buttons, and accept and cancel buttons. The first button starts checked. Accept dismisses
 * the dialog and then hands over the Step at the first checked index. SolutionRow renders one Step
 * and catches StepException, so a failing result still leaves the description visible.
 */
package app.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;
import com.nortario.apps.main.MainActivity;
import com.mathstudio.math.solver.R;

import java.util.ArrayList;
import java.util.List;

import mm.component.ExpressionView;
import app.steps.StepException;
import algebra.expr.Expression;
import app.solver.Simplify;
import app.solver.Step;

/**
 * Dialog with radio buttons
 */
public class RadioDialog extends com.gc.materialdesign.b.b {
    /**
     * Called when a solution is chosen by the user to see the actual steps.
     */
    public interface SolutionListener {
        void onSolutionChosen(Step solution);
    }

    /**
     * Created in onCreate and shared by every radio button.
     */
    private View.OnClickListener radioClickListener;

    /**
     * Only the context is passed on, with null and 0 for the other base arguments. solutions and
     * listener are kept for onCreate.
     */
    protected RadioDialog(Context context, List<Step> solutions, SolutionListener listener) {
        super(context, null, null, 0);
        this.solutions = solutions;
        this.listener = listener;
    }

    private List<RadioButton> radioButtons = new ArrayList<>();
    private SolutionListener listener;
    private List<Step> solutions;

    /**
     * solutions must not be empty, because the first button is checked unconditionally.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.radio_button);
        LinearLayout parentView = (LinearLayout) this.findViewById(R.id.radio_buttons_parent);
        parentView.setOrientation(LinearLayout.HORIZONTAL);
        f = (TextView) this.findViewById(R.id.title_radio);
        a("Solution");

        b_3 = (LinearLayout) this.findViewById(R.id.contentDialog_radio);
        c = (LinearLayout) this.findViewById(R.id.dialog_rootView_radio);
        // A touch whose coordinates fall outside the bounds of the content layout dismisses the
        // dialog. Returning false lets the touch go on to other handlers.
        c.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getX() < b_3.getLeft() || event.getX() > b_3.getRight()
                        || event.getY() > b_3.getBottom() || event.getY() < b_3.getTop()) {
                    RadioDialog.this.dismiss();
                }
                return false;
            }
        });
        LinearLayout parent = new LinearLayout(a_4);
        parent.setOrientation(LinearLayout.VERTICAL);
        TableLayout parentTable = new TableLayout(a_4);
        parentTable.setOrientation(LinearLayout.HORIZONTAL);
        TableRow.LayoutParams lp = new TableRow.LayoutParams();
        // Gives every table row a 30-pixel top margin.
        lp.topMargin = 30;
        radioClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks only the clicked button and clears all the others.
                for (RadioButton rb : radioButtons) rb.setChecked(rb == v);
            }
        };
        for (int i = 0; i < solutions.size(); i++) {
            SolutionRow sr = new SolutionRow(this.solutions.get(i));
            sr.populate();
            RadioButton radio = new RadioButton(a_4);
            TableRow tr = new TableRow(a_4);
            // Each button sits in its own TableRow rather than in a RadioGroup, so
            // radioClickListener unchecks the others.
            tr.addView(radio);
            tr.addView(sr);
            parentTable.addView(tr);
            tr.setLayoutParams(lp);
            this.radioButtons.add(radio);
            radio.setOnClickListener(radioClickListener);
        }

        this.radioButtons.get(0).setChecked(true);
        // The table sits in a LinearLayout inside a HorizontalScrollView, so wide result rows can
        // scroll sideways.
        HorizontalScrollView sv = new HorizontalScrollView(a_4);
        LinearLayout linearLayout = new LinearLayout(a_4);
        linearLayout.addView(parentTable);
        sv.addView(linearLayout);
        parentView.addView(sv);
        g = (ButtonFlat) this.findViewById(R.id.button_accept_radio);
        g.setText("Show steps");
        g.getTextView().setTextColor(a_4.getResources().getColor(R.color.myPrimaryColor));
        g.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.trackEvent(a_4, "Input", "Solve", "Show steps");
                dismiss();
                // Uses the first checked button's index, or 0 if none is checked. The dialog is
                // dismissed before the listener is called.
                int which = 0;
                for (int i = 0; i < radioButtons.size(); i++) {
                    if (radioButtons.get(i).isChecked()) {
                        which = i;
                        break;
                    }
                }
                listener.onSolutionChosen(solutions.get(which));
            }
        });
        ButtonFlat btncancelradio = (ButtonFlat) this.findViewById(R.id.button_cancel_radio);
        btncancelradio.getTextView().setTextColor(a_4.getResources().getColor(R.color.myPrimaryColor));
        btncancelradio.setVisibility(View.VISIBLE);
        // Cancel only dismisses the dialog; the listener is never called.
        btncancelradio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.trackEvent(a_4, "Input", "Solve", "Cancel");
                dismiss();
            }
        });
        parentView.clearFocus();
    }

    /**
     * Stacks one solution's description above its result.
     */
    private class SolutionRow extends LinearLayout {
        private final Step solution;

        public SolutionRow(Step solution) {
            super(RadioDialog.this.a_4);
            this.solution = solution;
        }

        public void populate() {
            this.setOrientation(LinearLayout.VERTICAL);
            LinearLayout pp = new LinearLayout(a_4);
            pp.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            pp.setOrientation(LinearLayout.VERTICAL);
            // A Step without a description shows "Simplify:". With more than one solution, a
            // Simplify step is labelled "Method 1" and any other Step "Method 2", so two
            // non-Simplify steps share a label.
            StatementText dt = this.solution.describe();
            if (dt == null) dt = new StatementText("Simplify:");
            if (RadioDialog.this.solutions.size() > 1) {
                if (this.solution instanceof Simplify) dt.insert(0, "Method 1: ");
                else dt.insert(0, "Method 2: ");
            }
            StatementPane desc = new StatementPane(a_4, dt);
            desc.setFocusable(false);
            pp.addView(desc);
            // View.setBackground exists only from API 16, so older releases use
            // setBackgroundDrawable.
            int sdk = Build.VERSION.SDK_INT;
            StatementText rt = new StatementText();
            ExpressionView exp = new ExpressionView(RadioDialog.this.a_4);
            try {
                Expression e = solution.getResult();
                // With a null result, only the description is styled and exp stays empty.
                if (e != null) {

                    rt.appendTranslated("Result:", false, true);

                    StatementPane result = new StatementPane(RadioDialog.this.a_4, rt);
                    result.setFocusable(false);
                    exp.addView(result, 0);
                    // The view gets e.deepCopy(), not e itself, and the "Result:" pane was added
                    // at index 0 ahead of it.
                    exp.setExpression(e.deepCopy(), true, false);
                    if (sdk < 16)
                        result.setBackgroundDrawable(this.getResources().getDrawable(io.monsterx.R.drawable.abc_vector_test));
                    else
                        result.setBackground(this.getResources().getDrawable(io.monsterx.R.drawable.abc_vector_test));
                    result.setTextColor(Color.DKGRAY);
                    result.setFocusable(false);

                    desc.setCursorVisible(false);
                    desc.setFocusable(false);
                    pp.setFocusable(false);
                    result.setCursorVisible(false);
                    // Once a result row is shown, the soft keyboard is hidden for the dialog
                    // window. The panes are made non-focusable and cursorless because the rows are
                    // display only.
                    RadioDialog.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                desc.setTextColor(Color.DKGRAY);
                if (sdk < 16) {
                    pp.setBackgroundDrawable(this.getResources().getDrawable(io.monsterx.R.drawable.abc_vector_test));
                    desc.setBackgroundDrawable(this.getResources().getDrawable(io.monsterx.R.drawable.abc_vector_test));
                } else {
                    pp.setBackground(this.getResources().getDrawable(io.monsterx.R.drawable.abc_vector_test));
                    desc.setBackground(this.getResources().getDrawable(io.monsterx.R.drawable.abc_vector_test));
                }

            } catch (StepException e) {

            }

            // These adds also run after a StepException, which skips the styling above, so pp and
            // exp are added in every case.
            this.addView(pp);
            this.addView(exp);
        }

    }
}
