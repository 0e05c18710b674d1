/*
 * Step whose output expression goes to the superclass while computeResult returns a copy of input.
 * describe builds its text from the label and the extra expression through buildRuleInfo.
 */
package app.calc.rules;

import algebra.expr.Expression;
import app.base.StatementText;
import app.base.Translations;
import app.steps.ExpressionStep;

@SuppressWarnings("serial")
class RationalizeOp extends ExpressionStep {

    /**
     * A null or empty summary with no multiplier gives "Simplify". A summary starting with the
     * translated "Multiply top and bottom by" phrase is appended as it is, since it is already
     * translated, and any other summary is translated. A non-null multiplier always adds "Use"
     * followed by that expression.
     */
    protected static StatementText buildRuleInfo(String summary, Expression multiplier) {
        StatementText result = new StatementText();
        if ((summary == null || summary.isEmpty()) && multiplier==null) {
            result.appendTranslated("Simplify", false, true);
        } else if((summary == null || summary.isEmpty())){
        } else if (summary != null && summary.startsWith(Translations.translate("Multiply")+
        		Translations.translateWithSpacing("top and bottom by",true,true))){
        	result.appendText(summary);
        } else if(summary != null && !summary.isEmpty()){
            result.appendTranslated(summary, true, false);
        }
        if (multiplier != null) {
            result.appendTranslated("Use", false, true);
            result.appendExpression(multiplier);
        }
        return result;
    }

    private final Expression input;
    private final String label;
    private final Expression extra;

    public RationalizeOp(Expression output, Expression input, String info, Expression extra) {
        super(output);
        this.input = input;
        label = info;
        this.extra = extra;
    }

    @Override
    protected Expression computeResult() {
        return input.deepCopy();
    }

    @Override
    public StatementText describe() {
        return buildRuleInfo(label, extra);
    }
}
