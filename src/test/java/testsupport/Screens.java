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

    /** The fragment the main window's container shows. */
    public static Fragment current(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(com.mathstudio.math.solver.R.id.container);
    }
}
