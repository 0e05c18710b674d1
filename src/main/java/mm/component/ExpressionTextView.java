/*
 * Fixed symbol labels inside expression layouts, such as d, parentheses, primes and log. The
 * constructors chain: the SpannableString form goes through the String-and-size form to the basic
 * form, which sets the text, id, shared primary colour and anti-aliasing. toString returns the
 * shown text, so a parent view can concatenate it.
 */
package mm.component;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.nortario.apps.main.MainActivity;
import com.mathstudio.math.solver.R;

public class ExpressionTextView extends TextView {

    /**
     * Read once at class load through MainActivity.getAppContext(), so MainActivity.onCreate must
     * have run before this class is first used.
     */
    public static int primaryTextColor = MainActivity.getAppContext().getResources().getColor(R.color.myTextPrimaryColorDark);

    public ExpressionTextView(Context context, String symbol, int newId) {
        super(context);
        setText(symbol);
        setId(newId);
        setTextColor(primaryTextColor);
        setPaintFlags(Paint.ANTI_ALIAS_FLAG);
    }

    public ExpressionTextView(Context context, SpannableString symbol, int newId, int newFontSize) {
        this(context, symbol.toString(), newId, newFontSize);
        // The chained constructor set only the plain string, so the spannable is set again here to
        // keep its spans.
        setText(symbol);
    }

    public ExpressionTextView(Context context, String symbol, int newId, int newFontSize) {
        this(context, symbol, newId);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, newFontSize);
    }

    @Override
    public String toString() {
        return getText().toString();
    }

    /**
     * Unlike the other constructors, the XML constructor does not apply primaryTextColor or the
     * anti-alias flag.
     */
    public ExpressionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
