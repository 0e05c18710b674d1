/*
 * Holds the editable text of one statement pane, built on SpannableStringBuilder. Its append
 * helpers skip null, and setPane stores a back-reference to the owning pane.
 */
package app.base;

import android.text.SpannableStringBuilder;

import algebra.expr.Expression;
import app.solver.StepSolver;

public class StatementText extends SpannableStringBuilder {
    private StatementPane pane;

    public StatementText() {
        super();
    }

    /**
     * Goes through appendText, so a null String yields empty text. A CharSequence argument selects
     * the constructor below instead.
     */
    public StatementText(String text) {
        this();
        appendText(text);
    }

    public StatementText(CharSequence text) {
        super(text);
    }

    public StatementPane getPane() {
        return pane;
    }

    public void insertText(int pos, String text) {
        insert(pos, text);
    }

    public final void appendText(String text) {
        if (text != null)
            super.append(text);
    }

    public final void appendTranslated(String txt, boolean space1, boolean space2) {
        appendText(Translations.translateWithSpacing(txt, space1, space2));
    }

    public void setPane(StatementPane pane) {
        this.pane = pane;
    }

    /**
     * A NullPointerException from toText is logged with the current solver root and leaves the
     * text unchanged.
     */
    public void appendExpression(Expression e) {
        if (e != null)
            try {
                appendText(e.toText());
            } catch (NullPointerException x) {
                Logger.logError("append", StepSolver.root + " | " + x.getMessage());
            }
    }
}
