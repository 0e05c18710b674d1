/*
 * Runs step-by-step solutions: a solver holds an initial expression, the rule steps computed for
 * it and a history stack of results, and executes those steps in order while driving a work
 * display. The static buildSteps copies the input into the shared root and resets the static rule
 * switches, tuning them for that root. It then keeps a Simplify solver and, except for integrals,
 * a Factor solver, or else a Solver, each only when it reports steps. getSolver and step call
 * executeNext until steps run out, a StepException is shown, or the ActionDispatcher has pending
 * work. Solvers share root and the switches because they are static.
 */
package app.solver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import algebra.solver.DecimalToFraction;
import algebra.solver.MathExpressions;
import app.base.Logger;
import app.base.StatementText;
import app.base.WorkViewFragment;
import mm.dispatch.ActionDispatcher;
import algebra.expr.Derivative;
import algebra.expr.Expression;
import algebra.expr.Product;
import algebra.expr.Variable;
import app.steps.BaseStep;
import app.steps.CalculateStep;
import app.steps.ChainedCompositeStep;
import app.steps.RootSimplifier;
import app.steps.StepException;
import app.algebra.rules.SinCosProductRule;
import math.derivative.DerivativeFinder;
import app.rules.expand.ExponentMove;
import app.rules.expand.FractionalExponentElimination;
import app.rules.expand.LogPower;
import app.rules.expand.QuotientPowerCollection;
import app.rules.expand.TermExpansion;
import app.rules.expand.TrigSquareIdentity;
import app.factor.rules.CombineFractions;
import app.factor.rules.FactorCommon;
import app.factor.rules.LogCombine;
import app.factor.rules.SinCosIdentityRule;
import mm.e.fraction.RationalizeDenominator;
import integration.rules.ChainRuleIntegration;
import integration.rules.SquareSubstitutionOp;
import integration.rules.SubstitutionIntegral;
import integration.rules.SumRootRule;
import app.calc.rules.InfiniteFractionsRule;
import app.calc.rules.LHospitalRule;
import app.calc.rules.LimitRule;
import app.calc.rules.SimplifyFunctionOfLimitOp;
import app.calc.rules.SimplifyLimitOp;
import app.logarithm.LogDistributionOp;
import app.logarithm.LogEquivalenceOp;
import app.logarithm.LogRaisedToProductRule;
import solver.trig.HyperbolicFunction;
import solver.trig.TrigEquationSolver;
import solver.trig.TrigIdentityRule;
import solver.trig.StandardTrigIdentityRule;
import ui.expression.ExpressionScreenBase;

public abstract class StepSolver implements Serializable, Step {
    protected transient WorkViewFragment display;

    public Expression initialExpr;
    /**
     * Result of the most recently executed step; null before any step runs.
     */
    public Expression currentExpr= null;
    /**
     * Transient, so a deserialized solver starts neither started nor finished.
     */
    protected transient boolean started=false,finished=false;//if solution begins or ends
    /**
     * This class only reads and appends to the list; addNextStep may append a calculation step at
     * its end.
     */
    public transient List<BaseStep> steps;//steps calculated for the equation
    /**
     * Holds the initial expression plus one entry per executed step, so history.size()-1 is the
     * index of the next step to run.
     */
    public transient Stack<Expression> history;//executed steps

    /**
     * Set when addNextStep appends a calculation step after existing steps, so getResult skips
     * that appended step.
     */
    private boolean skipLast=false;

    /**
     * The solver most recently started through getSolver.
     */
    protected static StepSolver current;

    protected StepSolver(Expression equation, WorkViewFragment fragment)
    {
        this.initialExpr =equation;
        this.display=fragment;
    }

    /**
     * Returns an empty list when no solver produces steps; hasSpecialStep is taken from the
     * Simplify steps only.
     */
    public static List<Step> buildSteps(Expression expression, Variable variable, WorkViewFragment fragment)
    {
        List<Step> steps=new ArrayList<>();
        // root is the copy that configureRules and getRuleNote inspect, so it must be set before
        // resetState runs.
        root=expression.deepCopy();
        if(expression.hasContext())//the context is copied along with the expression
            root.setContext(expression.getContext());
        resetState();
        hasSpecialStep=false;
        if(variable==null)//creates simplify steps
        {
            ExpressionScreenBase step=new Simplify(expression,fragment);
            // A solver is kept only when addNextStep returns true, meaning it already had steps or
            // a first calculation step was added.
            if(step.addNextStep())
            {
                hasSpecialStep=hasMarkerStep(step.steps);
                steps.add(step);
            }
            if(expression.getKind()!= Expression.Kind.INTEGRAL)
            {
                // Resetting again gives the factorer the default switches rather than whatever the
                // simplifier left behind.
                resetState();
                Logger.logDebug("FACTORER");
                step=new Factor(expression,fragment);
                if(step.addNextStep())
                {
                    steps.add(step);
                }
            }
        }
        else
        {
            ExpressionScreenBase step=new Solver(expression,fragment,variable);
            if(step.addNextStep())
            {
                steps.add(step);
            }
        }
        return steps;
    }

    private static boolean useFlag=false;

    public static void setUseFlag(boolean val)
    {
        useFlag=val;
    }


    public static int defaultLimit=5;

    /**
     * Static, so it describes the last buildSteps run and is shared by all instances, including
     * through hasSpecialStep().
     */
    public static boolean hasSpecialStep=false;

    /**
     * The checked solution set an EquationStep reports to its parent (an Equation, a Disjunction
     * or a "no numbers" statement); for a single check, the evaluated equation itself.
     */
    public Expression result;

    public boolean hasSpecialStep()
    {
        return hasSpecialStep;
    }

    /**
     * A title that replaces the default description; empty when there is none.
     */
    public String getTitle()
    {
        return "";
    }

    /**
     * True as soon as any step contains a Marker instance; an empty list gives false.
     */
    private static boolean hasMarkerStep(List<BaseStep> steps)
    {
        boolean hasStep=false;
        for(int i=0;i<steps.size();i++)
        {
            if(MathExpressions.containsInstanceOf(steps.get(i), Marker.class))
            {
                hasStep=true;
                break;
            }
        }
        return hasStep;
    }
    /**
     * Called at the end of resetState, so these overrides win over the defaults set there; expects
     * root to be set.
     */
    private static void configureRules()
    {

        // For anything other than limits, derivatives and integrals, the trig even-power and
        // quotient identities are switched off and logarithm distribution is turned on.
        if(root.getKind()!= Expression.Kind.LIMITEXPRESSION&&root.getKind()!= Expression.Kind.DIFFERENTATION&&root.getKind()!= Expression.Kind.INTEGRAL)//checking for trigonometric function disabling
        {
            RootSimplifier.skipWrap =true;
            StandardTrigIdentityRule.restrictedMode =false;
            StandardTrigIdentityRule.cosinusEvenPowerAllowed=false;
            StandardTrigIdentityRule.sinusEvenPowerAllowed=false;
            StandardTrigIdentityRule.tangentEvenPowerAllowed=false;
            StandardTrigIdentityRule.cosinusQuotientAllowed=false;
            StandardTrigIdentityRule.sinusQuotientAllowed=false;
            StandardTrigIdentityRule.tangentQuotientAllowed=false;
            HyperbolicFunction.requireNaturalLog = false;
            app.algebra.rules.LogPowerRule.enabled = false;
            app.logarithm.LogPowerRule.disabled = false;
            LogDistributionOp.disabled = false;
            // Decimals stay decimals when root has no quotient and is either not an equation or an
            // equation of polynomial degree 1. For example, 0.5x + 1 keeps its decimal, while x^2
            // = 0.25 keeps fraction conversion enabled.
            if (!root.containsKind(Expression.Kind.QUOTIENT) && (root.containsKind(Expression.Kind.DECIMAL)&&(root.getKind()!= Expression.Kind.EQUATION||(MathExpressions.polynomialDegree(root)==1))))
            {
                DecimalToFraction.disabled=true;
            }
        }
        if(root.getKind()== Expression.Kind.PRODUCT&&SinCosProductRule.isSinCosPair((Product)root))
        {
            SinCosProductRule.enabled=false;
            SinCosIdentityRule.disabled=true;
        }
        // Reads the first two children, so a sum reaching this check needs at least two.
        if(root.getKind()== Expression.Kind.SUM&& root.getChild(0).getKind()== root.getChild(1).getKind()&&(root.getChild(0).getKind()== Expression.Kind.SINUS|| root.getChild(0).getKind()== Expression.Kind.COSINUS))
        {
            SinCosIdentityRule.restricted=false;
        }
    }
    /**
     * Must run before each solver so switches left by a previous run don't leak into it;
     * configureRules at the end reads root and overrides some of these defaults.
     */
    public static void resetState()
    {
        ExpressionScreenBase.prepare();
        // XOR flips the stored flag when isToggled() is true and keeps it otherwise: false becomes
        // true, then false on the next reset. With isToggled() staying true, the two resets of one
        // simplify build cancel out.
        useFlag=MathExpressions.isToggled()^useFlag;
        CombineFractions.computing =false;
        QuotientPowerCollection.disabled =true;
        RootSimplifier.disabled = false;
        RootSimplifier.strictMode = true;
        RootSimplifier.skipWrap = false;
        RootSimplifier.preferNonVariable = false;
        DecimalToFraction.disabled=false;
        Derivative.derivativeVariable=null;
        TermExpansion.disabled=false;
        FactorCommon.inProgress=false;
        LimitRule.logMode=false;
        LogRaisedToProductRule.disabled =false;
        FractionalExponentElimination.disabled =false;
        HyperbolicFunction.requireNaturalLog = true;
        InfiniteFractionsRule.running=false;
        SubstitutionIntegral.reset();
        ChainRuleIntegration.inProgress=false;
        TrigIdentityRule.applying=false;
        TrigEquationSolver.inProgress=false;
        LHospitalRule.inProgress=false;
        LHospitalRule.disabled =false;
        app.algebra.rules.LogPowerRule.enabled = true;
        LogDistributionOp.disabled = true;
        app.logarithm.LogPowerRule.disabled = false;
        LogCombine.disabled=false;
        LogEquivalenceOp.suppressed=false;
        ExponentMove.disabled=false;
        DerivativeFinder.inProgress=false;
        SolverChain.foundAllSolutions=false;
        RationalizeDenominator.disabled=false;
        LogPower.disabled=false;
        SinCosIdentityRule.restricted=false;
        SinCosIdentityRule.active=true;
        SinCosIdentityRule.skipTangent=true;
        SinCosIdentityRule.skipSecant=true;
        SimplifyFunctionOfLimitOp.inProgress=false;
        SimplifyLimitOp.busy=false;
        Evaluator.timedOut=false;
        TrigSquareIdentity.disabled=false;
        TrigSquareIdentity.cosSquaredEnabled=false;
        TrigSquareIdentity.sinSquaredEnabled=false;
        TrigSquareIdentity.cosecantEnabled=true;
        TrigSquareIdentity.secantEnabled=true;
        TrigSquareIdentity.sinEnabled=true;
        TrigSquareIdentity.cosEnabled=true;
        StandardTrigIdentityRule.restrictedMode=false;
        StandardTrigIdentityRule.noReturnOnTangent=false;
        StandardTrigIdentityRule.noReturnOnNoSin=false;
        StandardTrigIdentityRule.sinusHandled =true;
        StandardTrigIdentityRule.cosinusHandled =true;
        StandardTrigIdentityRule.sinusEvenPowerAllowed =true;
        StandardTrigIdentityRule.cosinusEvenPowerAllowed =true;
        StandardTrigIdentityRule.tangentEvenPowerAllowed =true;
        StandardTrigIdentityRule.sinusQuotientAllowed =true;
        StandardTrigIdentityRule.cosinusQuotientAllowed =true;
        StandardTrigIdentityRule.tangentQuotientAllowed=true;
        SinCosProductRule.enabled=true;
        SumRootRule.solving=false;
        SquareSubstitutionOp.inProgress=false;
        configureRules();
    }

    public static boolean getUseFlag()
    {
        return useFlag;
    }


    public static long lastUpdate;

    /**
     * Chains calculation steps: each result that is still approximate is calculated again, and the
     * loop ends at a null step, an exact result or any exception.
     */
    public BaseStep withExpression(Expression expression)
    {
        List<BaseStep> steps=new ArrayList<>();
        BaseStep step=CalculateStep.create(expression);
        for(;;)
        {
            try {
                if(step!=null)
                {
                    steps.add(step);
                }
                else break;
                Expression result=step.getResult();
                if(MathExpressions.isApproximate(result))
                {
                    step=CalculateStep.create(result);
                }
                else break;
            }
            catch (Exception ex)
            {
                 break;
            }
        }
        // A single step is returned as is, no steps give null, and several are wrapped in one
        // composite.
        if(steps.size()==1)return steps.get(0);
        if(steps.size()==0)return null;
        return new ChainedCompositeStep(expression,steps.toArray(new BaseStep[0]))
        {
            @Override
            public StatementText describe() {
                StatementText text=new StatementText();
                text.appendTranslated("Calculate",false,true);
                // The description shows the expression passed in.
                text.appendExpression(expression);
                return text;
            }
        };
    }

    public static Expression root;

    protected abstract void showError(String message);

    /**
     * Stops at the first step that containsInstanceOf matches; needs steps to be non-null.
     */
    public boolean hasStepOfType(Class type)
    {
        boolean hasStep=false;
        for(int i=0;i<steps.size();i++)
        {
            if(MathExpressions.containsInstanceOf(steps.get(i), type))
            {
                hasStep=true;
                break;
            }
        }
        return hasStep;

    }

    /**
     * Ensures init has run, locks the display and runs until executeNext stops; finish unlocks the
     * display unless a dispatcher action is pending.
     */
    public void getSolver()
    {
        current=this;
        if(!started)
        {
            init();
        }
        display.setLocked(true);
        runAll();
    }
    /**
     * Adds a calculation step when the initial expression or the last result is approximate;
     * returns whether steps were already present, or true when a first step was added
     * */
    public boolean addNextStep()
    {
        // Example: no steps and an approximate initial expression give true once a calculation
        // step is added; no steps and an exact expression give false.
        boolean result=true;
        if(!started)
            init();
        boolean hasSteps= steps != null && steps.size() > 0;
        if(!hasSteps&& MathExpressions.isApproximate(this.initialExpr))
        {
            BaseStep step=this.withExpression(this.initialExpr);
            if(step!=null)
            {
                steps.add(step);
                return result;
            }
        }
        else if(hasSteps)
        {
            try {
                // getResult may throw; the catch below then leaves the list unchanged.
                Expression lastResult= steps.get(steps.size() - 1).getResult();
                if (MathExpressions.isApproximate(lastResult)) {
                    BaseStep step = this.withExpression(lastResult);
                    if (step != null) {
                        // skipLast keeps getResult on the step before this appended one.
                        skipLast=true;
                        steps.add(step);
                    }
                }
            }
            catch (Exception ex)
            {
                //the last result is unavailable, steps stay as they are
            }
        }
        return hasSteps;

    }
    /**
     * Must run before executeNext, which indexes steps by history size.
     */
    protected void init()
    {
        history=new Stack<>();//initializes the history of expressions
        history.add(initialExpr);//adds initial expression to begin decomposition;
        started =true;
    }
    public void finish()
    {
        // finished is set even when the dispatcher has pending work; the display then stays locked
        // and this solver is attached to the dispatcher instead.
        finished=true;

        ActionDispatcher dispatcher=ActionDispatcher.getInstance();
        if(dispatcher.hasPending()) {
            dispatcher.attach(this);
        }
        else {
            display.beginWork();
            display.setLocked(false);
        }
    }
    public void end()
    {
         finish();
    }
    @Override
    public Expression getResult() throws StepException
    {
        if(steps==null||steps.size()<1)
        {
            throw new StepException("No Operations Could be Performed");
        }
        else
        {
            // With skipLast and three steps the index is 3-1-1 = 1, the step before the appended
            // calculation.
            int expectedIndex=steps.size()-1-(skipLast?1:0);
            return steps.get(expectedIndex).getResult();
        }
    }

    /**
     * Runs all remaining steps in one go
     * */
    public void runAll()
    {
        while (executeNext());
    }
    public boolean isFinished()
    {
        return finished;
    }
    /**
     * Executes the next step, or finishes if the solution has already ended
     * */
    public void step()
    {
        // Once finished, each further call repeats finish, which again attaches to the dispatcher
        // or unlocks the display.
        if(!finished) {
            executeNext();//runs next step
        }
        else
        {
            finish();
        }
    }
    protected boolean executeNext()
    {
        boolean running=true;
        try {
            // Example with three steps: history sizes 1, 2 and 3 select steps 0, 1 and 2; size 4
            // gives null and ends the run.
            BaseStep step=history.size()<=steps.size()?steps.get(history.size()-1):null;
            if(step==null||!step.isApplicable())//sets further work to end
            {
                end();
                running=false;
            }
            else {
                currentExpr=step.getResult();
                history.add(currentExpr);
                // onStepAdded runs after the history push, so subclasses see the new result on
                // top.
                onStepAdded();
                ActionDispatcher dispatcher=ActionDispatcher.getInstance();
                // A pending dispatcher action pauses the run: this solver is attached and false is
                // returned without finishing.
                if(dispatcher.hasPending())
                {
                    dispatcher.attach(this);
                    running=false;
                }

            }
        }
        catch (StepException ex)
        {
            // Only StepException is handled here; its message is shown and the solver finished.
            showError(ex.getMessage());
            finish();
            running=false;
        }
        return running;
    }
    protected abstract void onStepAdded();
    public String getRuleNote()
    {
        String note="";
        // Reads the static root, so the note reflects the most recent buildSteps input rather than
        // this instance's expression.
        if(root.getKind()== Expression.Kind.LIMITEXPRESSION)
        {
            if(hasStepOfType(LHospitalRule.class))
            {
                note+=" LHospital rule ";
            }

        }
        return note;
    }

}
