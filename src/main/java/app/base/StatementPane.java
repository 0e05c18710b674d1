/*
 * An editable slot in a displayed expression that never raises the keyboard and is linked to
 * neighbouring slots through previous and next references used to move focus left and right. The
 * text, tag and statement constructors chain to the one-argument constructor. It sizes the pane to
 * its content, sets the default font size and a hint background, and installs a watcher. Erasing
 * all text shows the placeholder again, and typing into an empty pane trims the text and removes
 * the background. The attribute constructor skips that setup.
 */
package app.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import io.monsterx.template.R;

import mm.component.ExpressionView;

public class StatementPane extends KeyboardlessEditText {
    @Override
    public String toString() {
        // Returns the current text as a string, or an empty string when reading it throws
        // ClassCastException.
        String text="";
        try{
            text= String.valueOf(this.getText());
        }
        catch (ClassCastException ex)
        {
            text="";
        }
        return text;
    }

    enum Direction
    {
        LEFT,
        RIGHT
    }

    private ExpressionView enclosingView;
    private StatementPane previousPane;
    private StatementPane nextPane;

    public StatementPane(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * relativeSize is applied in sp, and -1 keeps the default size set by the chained constructor;
     * the text is appended to the still-empty pane.
     */
    public StatementPane(Context context,String text,int tagValue,int relativeSize)
    {
        this(context);
        this.append(text);
        setTag(tagValue);
        if(relativeSize!=-1) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, relativeSize);
        }
    }

    public StatementPane(Context context,StatementText statement) {
        this(context);
        // applyFormat then registers this pane on the statement.
        setText(statement);
        applyFormat(statement);
    }

    public StatementPane(Context context) {
           super(context);
        // Wrap-content params replace the fixed 50-pixel params set during the superclass init.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, ExpressionView.getDefaultFontSize());
        setBackgroundAsHint(getResources().getDrawable(R.drawable.com_facebook_tooltip_blue_background));
        setTextColor(getResources().getColor(com.mathstudio.math.solver.R.color.myTextPrimaryColorDark));
        addTextChangedListener(new TextWatcher() {
            // Whether the pane held non-blank text just before the current edit; afterTextChanged
            // reads it to tell an erase from a first entry.
            boolean hadText=false;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(!StatementPane.this.getText().toString().trim().isEmpty())
                {
                    hadText=true;
                }
                else hadText=false;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Blank covers both empty and whitespace-only text.
                if(editable.toString().trim().length()<=0) {
                    if(hadText)
                        showPlaceholder();//to show placeholder if text has been erased.
                    StatementPane.this.setMinEms(1);
                }
                else
                {
                    if(!hadText) {
                        // This setText re-enters the watcher; beforeTextChanged then sees
                        // non-blank text and sets hadText, so the nested pass skips this branch
                        // and recursion stops after one level. Example: an empty pane receives "
                        // 5", is rewritten to "5", and the nested call only resets ems, cursor and
                        // background.
                        StatementPane.this.setText(StatementPane.this.getText().toString().trim());

                    }
                    // Content now sizes the pane, the cursor goes to the end and the placeholder
                    // background is removed.
                    StatementPane.this.setMinEms(0);
                    StatementPane.this.setSelection(StatementPane.this.getText().length());
                    StatementPane.this.setBackgroundResource(0);
                }
            }
        });
    }

    private void onEdgeReached(Direction direction)
    {
        //nothing happens when no pane follows in that direction
    }

    private void applyFormat(StatementText statement)
    {
        statement.setPane(this);

    }
    private void showPlaceholder()
    {
        // With hints turned off an erased pane stays blank and gets no background.
        if(ExpressionView.showHints) {
            setHintTextColor(getResources().getColor(com.mathstudio.math.solver.R.color.statement_pane_background));
            setHint(" x ");
            setBackgroundAsHint(getResources().getDrawable(R.drawable.com_facebook_tooltip_blue_background));
        }
    }


    private class StatementInfo
    {
        public StatementText statement;
        public  StatementPane pane;
        public int count;
    }
    private StatementInfo getEnclosingStatementInfo()
    {
        StatementInfo info=null;

        if(enclosingView!=null)
        {
            info=new StatementInfo();
            info.count=0;
            info.count++;
            info.pane =info.statement.getPane();
        }
        return info;
    }
    public void focusNext()
    {
        // getNextPane returns this pane when no next pane is linked, so at the right end focus is
        // requested on this pane itself.
        if(getNextPane()!=null) {
            getNextPane().requestFocus();
        }
        else
        {
            onEdgeReached(Direction.RIGHT);
        }
    }
    public void focusPrevious()
    {
        // Likewise, at the left end getPreviousPane returns this pane.
        if(getPreviousPane()!=null) {
            getPreviousPane().requestFocus();
        }
        else {
            onEdgeReached(Direction.LEFT);
        }
    }

    public StatementPane getNextPane()
    {
        // Never returns null: an unlinked end yields this pane.
        return nextPane!=null?nextPane:this;
    }
    public StatementPane getPreviousPane()
    {
        return previousPane!=null?previousPane:this;
    }

    public void setBackgroundAsHint(Drawable drawable)
    {
        // setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT<16)
        {
            setBackgroundDrawable(drawable);
        }
        else
        {
            setBackground(drawable);
        }
    }
    public void setEnclosingView(ExpressionView expressionView) {
        this.enclosingView = expressionView;
    }
    public void setNextPane(StatementPane nextPane) {
        // Linking also sets the new neighbour's previousPane, keeping both directions paired; null
        // only clears this side.
        if(nextPane!=null)nextPane.setPreviousPane(this);
        this.nextPane = nextPane;
    }
    public void setPreviousPane(StatementPane previousPane) {
        this.previousPane = previousPane;
    }
}
