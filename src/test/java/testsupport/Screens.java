package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import com.nortario.apps.main.MainActivity;
import java.time.Duration;
import org.robolectric.Robolectric;

/** Drives the app as a user does: starts the main window and lets the UI thread run. */
public final class Screens {
    private Screens() {
    }

    /** Starts MainActivity as the launcher does and settles its first screen. */
    public static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Runs the UI thread's queue, delayed messages (animations, delayed commits) included. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clears the screens' static singletons, as a new process starts without them (Robolectric keeps
     * statics between tests): editor layout, worksheet, step player, graph.
     */
    public static void freshProcess() throws Exception {
        String[][] fields = {{"com.nortario.apps.main.InputFragment", "editorLayout"}, {"app.base.WorkViewFragment", "instance"},
                {"mm.dispatch.ActionDispatcher", "instance"}, {"com.nortario.apps.main.GraphFragment", "instance"},
                {"com.nortario.apps.main.GraphFragment", "expression"}};
        for (String[] f : fields) {
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** The fragment the main window's container shows. */
    public static Fragment current(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(com.mathstudio.math.solver.R.id.container);
    }
}
