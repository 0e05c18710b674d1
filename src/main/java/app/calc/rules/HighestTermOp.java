/*
 * Factors a dominant term h out of an expression: computeResult divides each child c by h and
 * returns h·(c1/h + c2/h + …). It returns null when h contains a function, prints as 1 or -1, or
 * has no variable. describe shows h, which is set only once computeResult has run.
 */
package app.calc.rules;

import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Sum;
import app.base.StatementText;
import app.solver.Evaluator;
import app.steps.ExpressionStep;

@SuppressWarnings("serial")
class HighestTermOp extends ExpressionStep{
    private final Expression expression;
    private final Evaluator context;
    private Expression highestTerm;

    public HighestTermOp(Expression expression, Evaluator context){
        this.expression = expression;
        this.context = context;
    }


    @Override
    protected Expression computeResult() {
        highestTerm = expression.simplifiedMaxTerm();
        // Example: if simplifiedMaxTerm gives x^2 for x^2 + 3x + 1, the result is x^2·(x^2/x^2 +
        // 3x/x^2 + 1/x^2).
        if(!highestTerm.containsFunction() && !highestTerm.toString().equals("1") && !highestTerm.toString().toString().equals("-1")
        		&& highestTerm.containsKind(Kind.VARIABLE)){
            Expression[] newChildren = new Expression[expression.childCount()];
            for (int i = 0;i< expression.childCount(); i++) {
                newChildren[i] = new Quotient(expression.getChild(i), highestTerm);
            }
            Sum denominator = new Sum(newChildren);
            Product result = new Product(highestTerm, denominator);
            return result;
        } else{
            return null;
        }
    }

    @Override
    public StatementText describe() {
        StatementText prompt = new StatementText();
        prompt.appendTranslated("HighestTermOp",false,true);
        prompt.appendExpression(highestTerm);
        return prompt;
    }
}
