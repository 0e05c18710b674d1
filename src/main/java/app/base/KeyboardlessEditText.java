/*
 * An EditText that takes focus, shows a cursor and accepts text while keeping the on-screen
 * keyboard from appearing. Each constructor runs init(), which styles the view, wires click
 * listeners that only reveal the cursor, and turns soft input off. It does that through the
 * reflected setShowSoftInputOnFocus, or by hiding the keyboard when that lookup found nothing.
 * Focus changes and touch events hide the keyboard again after the normal handling has run.
 */
package app.base;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class KeyboardlessEditText extends EditText {
    public KeyboardlessEditText(Context context) {
        super(context);
        init();
    }

    public KeyboardlessEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KeyboardlessEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    /**
     * Returns the reflective call's result. An illegal argument, an inaccessible method or an
     * exception thrown inside the method is logged and yields null, so a failure looks the same as
     * a null return. Any other exception propagates.
     */
    public static Object safeInvoke(Method method,Object target,Object...args)
    {
        try {
            return method.invoke(target,args);
        }
        catch (IllegalArgumentException illegal)
        {
            Log.e("Safe invoke fail", "Invalid args", illegal);
        }
        catch (IllegalAccessException access)
        {
            Log.e("Safe invoke fail","Invalid access",access);
        }
        catch (InvocationTargetException target_)
        {
           Log.e("Safe invoke fail","Invalid target",target_);
        }
        return null;
    }
    // searches the superclasses of the given class for a declared method
    public static Method findMethod(Class<?> owner, String name, Class<?>...parameterTypes)
    {
        // Starting one level up means a method declared on owner itself is never found, and the
        // loop stops before Object, so Object's methods are never returned either.
        Class<?> current=owner.getSuperclass();
        while (current!=Object.class)
        {
            try
            {
                return current.getDeclaredMethod(name,parameterTypes);
            }
            catch (NoSuchMethodException exception)
            {
                current=current.getSuperclass();
            }
        }
        return null;
    }
    /**
     * Looked up once when the class loads; null here makes setShowSoftInput fall back to hiding
     * the keyboard.
     */
    private static final Method setShowSoftInputOnFocusMethod=findMethod(EditText.class,"setShowSoftInputOnFocus",Boolean.TYPE);

    private void init() {

        synchronized (this)
        {
            final int type=getInputType();
            // OR-ing the flag keeps whatever input type the attributes set and only adds the
            // no-suggestions bit.
            setInputType(type| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            setFocusableInTouchMode(true);
        }
        setPadding(0,0,0,0);
        // A fixed 50-pixel width and a height two pixels above the text size; StatementPane
        // replaces these with wrap-content params.
        setLayoutParams(new LinearLayout.LayoutParams(50, (int)getTextSize()+2));
        setBackgroundColor(getResources().getColor(android.R.color.transparent));
        // The listener fields are already assigned here, since field initializers run after the
        // superclass constructor returns and before init() is called.
        setOnClickListener(clickListener);
        setOnLongClickListener(longClickListener);
        setShowSoftInput(false);
        // Places the cursor after any existing text.
        setSelection(this.getText().length());
        setMinEms(1);
    }

    private void setShowSoftInput(boolean show) {
        if (setShowSoftInputOnFocusMethod != null) {
            // Passing false stops the keyboard opening on focus; if reflection fails it is only
            // logged, and the focus and touch hooks below still hide the keyboard.
            safeInvoke(setShowSoftInputOnFocusMethod, this, show);

        } else {
            hideKeyboard();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only acts when this view is the input method's active target, so nothing is hidden while
        // another view owns input.
        if (imm != null && imm.isActive(this))
            imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
    }

    private View.OnClickListener clickListener =new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            setCursorVisible(true);
        }
    };

    private View.OnLongClickListener longClickListener =new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {

            setCursorVisible(true);
            // Returning false leaves the long click unconsumed, so the default text-selection
            // handling still runs.
            return false;
        }
    };

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Runs after the default focus handling, which may have requested the keyboard.
        hideKeyboard();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The default handling positions the cursor and may bring up the keyboard, so the keyboard
        // is hidden only afterwards.
        boolean result = super.onTouchEvent(event);
        hideKeyboard();
        return result;
    }
}
