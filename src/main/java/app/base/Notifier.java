package app.base;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Toast;

/**
 * Short notices for the user.
 */
public class Notifier {

    /**
     * Shows message as a short toast whose background is tinted with color (an ARGB value, not a
     * resource id). Must be called on a thread with a Looper, such as the main thread.
     */
    public static void show(Context context, String message, int color) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        View view = toast.getView();
        if (view != null && view.getBackground() != null) {
            view.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        toast.show();
    }
}
