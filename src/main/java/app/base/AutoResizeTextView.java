package app.base;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A TextView that sets its text size so the text fills its laid-out height. The width limits the
 * size too, unless the width is WRAP_CONTENT (then the view grows with its text). The text is
 * measured as one line. Sizes are re-fitted after every size or text change at the next layout,
 * or at once by resizeText().
 */
public class AutoResizeTextView extends TextView {

    /** Smallest text size in pixels. */
    private static final float MIN_TEXT_SIZE = 8f;

    private final TextPaint probe = new TextPaint();
    private boolean needsResize = true;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        needsResize = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            needsResize = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || needsResize) {
            resizeText(right - left, bottom - top);
        }
    }

    /**
     * Fits the text to the current bounds. Before the first layout the bounds are 0, and the fit
     * is left to the next layout pass.
     */
    public void resizeText() {
        resizeText(getWidth(), getHeight());
    }

    private void resizeText(int width, int height) {
        CharSequence text = getText();
        int availableHeight = height - getPaddingTop() - getPaddingBottom();
        int availableWidth = width - getPaddingLeft() - getPaddingRight();
        if (text == null || text.length() == 0 || availableHeight <= 0) {
            return;
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        boolean limitWidth = params != null && params.width != ViewGroup.LayoutParams.WRAP_CONTENT
                && availableWidth > 0;
        String line = text.toString();
        probe.set(getPaint());
        // Binary search for the largest size that fits; the line height is always above the size.
        float low = MIN_TEXT_SIZE;
        float high = Math.max(MIN_TEXT_SIZE, availableHeight);
        for (int i = 0; i < 24 && high - low > 0.5f; i++) {
            float mid = (low + high) / 2;
            probe.setTextSize(mid);
            Paint.FontMetrics fm = probe.getFontMetrics();
            float lineHeight = getIncludeFontPadding() ? fm.bottom - fm.top : fm.descent - fm.ascent;
            boolean fits = lineHeight <= availableHeight
                    && (!limitWidth || probe.measureText(line) <= availableWidth);
            if (fits) {
                low = mid;
            } else {
                high = mid;
            }
        }
        needsResize = false;
        // Changes under a pixel are skipped, so a view whose own text sets its parent's height
        // does not shrink step by step over repeated layouts.
        if (Math.abs(getTextSize() - low) >= 1f) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, low);
        }
    }
}
