/*
 * Resolves a limit by applying LimitRule once and then repeatedly asking the evaluator for the
 * next step while the result still contains a limit, collecting every step into a chain. Null is
 * returned when LimitRule does not apply, when a step returns to something equivalent to the
 * starting limit, when a nested limit of a logarithm shows up, or when any exception occurs. A
 * chain of a single step is returned as that step alone.
 */
package app.calc.rules;

import java.util.ArrayList;
import java.util.List;

import algebra.expr.Expression;
import algebra.expr.Limit;
import algebra.expr.Logarithm;
import algebra.solver.ExpressionMatcher;
import app.base.StatementText;
import mm.dispatch.action.Interruptible;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.CarryDownStep;
import app.steps.ChainedCompositeStep;
import app.steps.StepFactory;

/**
 * a solver rule that determines a limit using the definition of a limit as its value when it exists
 */
public class LimitDefinitionRule extends ChainedCompositeStep implements Interruptible, StepFactory {
    public LimitDefinitionRule() {
    }

    /**
     * private constructor, use create() as factory method
     *
     */
    private LimitDefinitionRule(Limit source, BaseStep[] subSteps) {
        super(source, subSteps);

    }

    public static BaseStep create(Limit limit, Evaluator s) {
        BaseStep step;
        BaseStep result = LimitRule.create(limit,s);
        if(result==null)
            return null;

        step=result;
        Expression expr;

        List<BaseStep> subSteps = new ArrayList<>();

        try {
            expr=result.getResult();
            subSteps.add(result);
            // The loop continues only while the result still contains a limit and the last step
            // was not a CarryDownStep.
            while (step != null && !(step instanceof CarryDownStep) && expr.containsKind(
                    Expression.Kind.LIMITEXPRESSION)) {


                // An equivalent result means the steps have led back to the starting limit, so the
                // rule gives up instead of looping.
                if(ExpressionMatcher.isEquivalent( limit,expr))
                    return null;


                if (expr.getKind() == Expression.Kind.LOGARITHM &&
                        (limit.getExpression().getKind() != Expression.Kind.LOGARITHM ||
                                ((Logarithm) limit.getExpression()).getArgument().getKind() != Expression.Kind.LOGARITHM))
                {
                    // bail out when a nested limit of a logarithm appears
                    Limit sub = (Limit) expr.findSubterm(Expression.Kind.LIMITEXPRESSION);
                    // Reached only when the current result is a logarithm and the starting body is
                    // not a logarithm of a logarithm. A limit inside it whose body is a logarithm
                    // makes the rule give up.
                    if (sub != null && sub.getExpression().getKind() == Expression.Kind.LOGARITHM)
                        return null;
                }
                step = s.evaluateChecked(expr);
                subSteps.add(step);
                expr = step.getResult();
            }
        }
        catch (Exception e){
            e.printStackTrace();
            return null;
        }
        // With only LimitRule's step there is nothing to chain, so that step is returned directly.
        if(subSteps.size()==1){
            return subSteps.get(0);
        }
        result= new LimitDefinitionRule(limit, subSteps.toArray(new BaseStep[subSteps.size()]));
        return result;

    }


    @Override
    public BaseStep tryApply(SolveContext state) {
        Expression expr = state.getExpression();
        if (expr.getKind() == Expression.Kind.LIMITEXPRESSION) {
            return create((Limit) expr, state.getSolver());
        }

        return null;
    }

    @Override
    public StatementText describe() {
        StatementText statementText = new StatementText();
        statementText.appendTranslated("LimitDefinition", false, false);
        return statementText;
    }
}
