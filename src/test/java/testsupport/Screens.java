package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Looper;
import com.mathstudio.math.solver.R;
import com.nortario.apps.main.MainActivity;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

    /** Marks the first start done in the app's preferences, so the app starts without its keyboard tour. */
    public static void returningUser() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.style.TextAppearance_AppCompat_Notification_Title), Context.MODE_PRIVATE)
                .edit().putBoolean("my_first_time", false).commit();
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

    /** Taps views of the window by id; Robolectric's getCurrentFocus answers what the test hands it: the window's focus. */
    public static void press(Activity activity, int... ids) {
        for (int id : ids) {
            shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
            if (!activity.findViewById(id).performClick()) throw new AssertionError("not clickable: " + id);
            settle();
        }
    }

    /** Lets the UI thread and background tasks run until done holds, for 30 s at most. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            settle();
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }
}
