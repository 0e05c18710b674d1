/*
 * Checks what accepting the solution dialog without touching it hands on. The steps for
 * (x^2-4)/(x-2) are built against the activity's worksheet fragment, and the dialog's callback
 * collects whatever it is given into a list.
 */
package app.base;

import static org.junit.Assert.*;

import app.solver.Step;
import app.solver.StepSolver;
import com.mathstudio.math.solver.R;
import com.nortario.apps.main.InputFragment;
import com.nortario.apps.main.MainActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class RadioDialogTest {
    @Test
    public void showStepsHandsOnTheCheckedSolution() {
        MainActivity activity = Screens.start();
        List<Step> solutions = StepSolver.buildSteps(InputFragment.parseExpression("(x^2-4)/(x-2)"), null,
                WorkViewFragment.getOrCreate(activity));
        List<Step> chosen = new ArrayList<>();
        RadioDialog dialog = new RadioDialog(activity, solutions, chosen::add);
        dialog.show();
        dialog.findViewById(R.id.button_accept_radio).performClick();
        // Equality with a one-element sublist proves the callback ran exactly once and received
        // the solution checked by default.
        assertEquals(solutions.subList(0, 1), chosen);
    }
}
