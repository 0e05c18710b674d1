/*
 * Picks the next simplification step for an expression tree and can run such steps until nothing
 * changes. Each visit method forwards to an evaluate overload (Derivative and Logarithm are
 * handled in visit itself). That overload asks rule factories in a fixed order and returns the
 * first non-null step, or a CarryDownStep when every one of them returns null. simplify and
 * simplifyTrace loop through evaluateChecked, replacing the expression by each step's result until
 * a CarryDownStep, a null step, a StepException or the step limit. Shared static state is the step
 * limit, the time-out flag and disable flags on several rule classes that the Derivative, Integral
 * and Limit paths switch.
 */
package app.solver;

import java.util.ArrayList;
import java.util.List;

import app.base.Logger;
import algebra.expr.AbsoluteValue;
import algebra.expr.Conjunction;
import algebra.expr.DecimalNumber;
import algebra.expr.DegreeAngle;
import algebra.expr.Derivative;
import algebra.expr.Disjunction;
import algebra.expr.EulerNumber;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.Infinity;
import algebra.expr.IntegerValue;
import algebra.expr.Integral;
import algebra.expr.Limit;
import algebra.expr.Logarithm;
import algebra.expr.Parentheses;
import algebra.expr.Pi;
import algebra.expr.PlusMinus;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Range;
import algebra.expr.Root;
import algebra.expr.Sum;
import algebra.expr.UniversalStatement;
import algebra.expr.Variable;
import algebra.expr.Visitor;
import math.trig.TrigFunction;
import app.steps.AbsoluteValueStep;
import app.steps.NonNegativeAbsoluteValueStep;
import app.steps.BaseStep;
import app.steps.BreakRootStep;
import app.steps.CarryDownStep;
import app.steps.ExpressionStep;
import app.steps.FactorStep;
import app.steps.IntegerRootStepFactory;
import app.steps.RootInRootStep;
import app.steps.RootSimplifier;
import app.steps.SimplifyStep;
import app.steps.StepException;
import app.calc.rules.AbsoluteValueRule;
import app.calc.rules.ExponentialLimitOp;
import app.calc.rules.InfiniteFractionsRule;
import app.calc.rules.LHospitalRule;
import app.calc.rules.LimitDefinitionRule;
import app.calc.rules.LimitQuotientRule;
import app.calc.rules.SpecialTrigLimitRule;
import app.calc.rules.NumericEvaluation;
import app.calc.rules.PolynomialLimitRule;
import app.calc.rules.QuotientStep;
import app.calc.rules.QuotientSumRule;
import app.calc.rules.SimplifyFunctionOfLimitOp;
import app.calc.rules.SimplifyLimitOp;
import app.calc.rules.SqueezingTheoremOp;
import app.calc.rules.TrigSubstitutionOp;
import math.derivative.ChainRule;
import math.derivative.DerivativeFinder;
import math.derivative.DerivativeRule;
import math.derivative.DerivativeSimplifier;
import math.derivative.ProductQuotientRule;
import algebra.steps.RangeFactoring;
import app.rules.expand.AbsEvenPower;
import app.rules.expand.BinomialExpansion;
import app.rules.expand.ExponentMove;
import app.rules.expand.FractionalExponentElimination;
import app.rules.expand.LogPower;
import app.rules.expand.NegativeBasePower;
import app.rules.expand.PolynomialExpansion;
import app.rules.expand.PowerEvaluation;
import app.rules.expand.QuotientPowerCollection;
import app.rules.expand.RootCombine;
import app.rules.expand.TermExpansion;
import app.rules.expand.TrigSquareIdentity;
import app.factor.rules.CombineFractions;
import app.factor.rules.FactorCommon;
import app.factor.rules.FactorOut;
import app.factor.rules.FactorOutCommon;
import app.factor.rules.LogCombine;
import app.factor.rules.ReorderTerms;
import app.factor.rules.SimplifySum;
import app.factor.rules.SinCosIdentityRule;
import mm.e.fraction.DivideQuotient;
import mm.e.fraction.DropDenominatorOne;
import mm.e.fraction.MultiplyByInverse;
import mm.e.fraction.RationalizeDenominator;
import mm.e.fraction.ReduceFraction;
import mm.e.fraction.ResolveFractionSigns;
import mm.e.fraction.SimplifyQuotient;
import integration.rules.AbsoluteValueIntegral;
import integration.rules.ChainRuleIntegration;
import integration.rules.ChebyshevConditionsOp;
import integration.rules.DefiniteIntegralOp;
import integration.rules.DefiniteIntegralRule;
import integration.rules.DistributeFractionsOfIntegralOp;
import integration.rules.IntegralRule;
import integration.rules.IntegrationByParts;
import integration.rules.RationalFractionIntegral;
import integration.rules.SubstitutionIntegral;
import app.logarithm.LogDistributionOp;
import app.logarithm.LogEvaluationOp;
import app.logarithm.LogPowerRule;
import app.logarithm.LogRaisedToProductRule;
import app.algebra.rules.ExpandProduct;
import app.algebra.rules.ExpandSums;
import app.algebra.rules.FactorOrdering;
import app.algebra.rules.SimplifyProduct;
import app.algebra.rules.SinCosProductRule;
import app.algebra.rules.ZeroProductRule;
import solver.trig.ExactValueFunction;
import solver.trig.HyperbolicFunction;
import solver.trig.ReciprocalRule;
import solver.trig.TrigIdentityRule;
import solver.trig.StandardTrigIdentityRule;
import ui.expression.ExpressionScreenBase;
import algebra.solver.DecimalToFraction;
import algebra.solver.MathExpressions;

/**
 * Simplifies expressions
 */

public class Evaluator implements Visitor {

    /**
     * Defaults to checked simplification; setMode changes it, and isChecking and isLenient derive
     * their answers from it.
     */
    private int mode = MODE_SIMPLIFY_CHECKED;
    /**
     * Static default step limit shared by every Evaluator; simplify and simplifyTrace use it when
     * passed 0, and simplify also uses it for -1.
     */
    public static int maxSteps = 30;
    
    /**
     * Mode values accepted by setMode; any other int counts as both lenient and checking, since
     * each test compares against specific constants.
     */
    public static final int MODE_SIMPLIFY_CHECKED = 1;
    public static final int MODE_SOLVE = 2;
    public static final int MODE_SIMPLIFY_UNCHECKED = 3;

    /**
     * Set on the first evaluateChecked call past the deadline, so the time-out error is logged
     * once while it stays true; being static, it is shared by all Evaluators.
     */
    public static boolean timedOut;

    @Override
    public Object visit(TrigFunction e){
        // Most visit methods only forward to the matching evaluate overload, so the rule order for
        // a type lives there.
        return evaluate(e);
    }

    @Override
    public Object visit(AbsoluteValue e){
        return evaluate(e);
    }

    @Override
    public Object visit(Power e){
        return evaluate(e);
    }

    @Override
    public Object visit(Range e){
        return evaluate(e);
    }

    @Override
    public Object visit(Root e){
        return evaluate(e);
    }

    @Override
    public Object visit(Sum e){
        return evaluate(e);
    }

    @Override
    public Object visit(UniversalStatement e){
        return evaluate(e);
    }

    @Override
    public Object visit(Variable e){
        return evaluate(e);
    }

    @Override
    public Object visit(Conjunction e){
        return evaluate(e);
    }

    @Override
    public Object visit(DecimalNumber e){
        return evaluate(e);
    }

    @Override
    public Object visit(DegreeAngle e){
        return evaluate(e);
    }

    @Override
    public Object visit(Derivative e){
        // Derivative rules in order: a derivative from DerivativeFinder, then repeated derivation,
        // single-rule derivatives, the product/quotient rule and the chain rule; the first
        // non-null step wins and CarryDownStep marks that none applied.
        BaseStep step = DerivativeFinder.create(e, this);
        if(step == null){
            // Static flag set only when DerivativeFinder finds nothing; it stays set for all later
            // evaluations until evaluate(Limit) sets it back to false.
            FractionalExponentElimination.disabled = true;
            step = DerivativeSimplifier.deriveRepeatedly(e, this);
            if(step == null){
                step = DerivativeRule.createRule(e);
                if(step == null){
                    step = ProductQuotientRule.create(e);
                    if(step == null) {
                        step = ChainRule.create(e, this);
                        if(step == null){
                            step = new CarryDownStep(e);
                        }
                    }
                }
            }
        }
        return step;
    }

    @Override
    public Object visit(Disjunction e){
        return evaluate(e);
    }

    @Override
    public Object visit(EulerNumber e){
        return evaluate(e);
    }

    @Override
    public Object visit(Equation e){
        return evaluate(e);
    }

    @Override
    public Object visit(Infinity e){
        return evaluate(e);
    }

    @Override
    public Object visit(IntegerValue e){
        return evaluate(e);
    }

    @Override
    public Object visit(Integral e){
        return evaluate(e);
    }

    @Override
    public Object visit(Limit e){
        return evaluate(e);
    }

    @Override
    public Object visit(Logarithm e){
        // Logarithm has no evaluate overload, so its chain is here: log evaluation, then the
        // raised-to-product, power and distribution rules, then simplification of the parts with
        // the false flag.
        BaseStep step = LogEvaluationOp.create(e);
        if(step == null){
            step = LogRaisedToProductRule.tryCreate(e, this);
            if(step == null){
                step = LogPowerRule.buildLogRule(e);
                if(step == null){
                    step = LogDistributionOp.create(e, this);
                    if(step == null){
                        step = SimplifyStep.create(e, this, false);
                        if(step == null){
                            step = new CarryDownStep(e);
                        }
                    }
                }
            }
        }
        return step;
    }

    @Override
    public Object visit(Parentheses e){
        return evaluate(e);
    }

    @Override
    public Object visit(Pi e){
        return evaluate(e);
    }

    @Override
    public Object visit(PlusMinus e){
        return evaluate(e);
    }

    @Override
    public Object visit(Product e){
        return evaluate(e);
    }

    @Override
    public Object visit(Quotient e){
        return evaluate(e);
    }
    
    public Evaluator setMode(int mode){
        // Returns this so a caller can chain, e.g. new Evaluator().setMode(MODE_SOLVE).
        this.mode = mode;
        return this;
    }

    public boolean isChecking(){
        // False only in MODE_SOLVE; both simplify modes and any unknown value count as checking.
        return mode != MODE_SOLVE;
    }

    public boolean isLenient(){
        // True for MODE_SOLVE (2) and unknown values, false for the two simplify modes (1 and 3).
        return mode != MODE_SIMPLIFY_CHECKED && mode != MODE_SIMPLIFY_UNCHECKED;
    }

    public int getMode(){
        return mode;
    }

    public boolean isUnsolved(Expression e){
        // Dispatches straight through accept, so unlike evaluateChecked it ignores the time-out
        // deadline; true when the chosen step reports itself not applicable.
        return !((BaseStep) e.accept(this)).isApplicable();
    }

    /** Repeatedly applies the first applicable step, at most maxSteps times (0 means the default).
     * Returns the resulting expression and the applied steps in an array {Expression, List<BaseStep>},
     * or null if no step was applied or a step's result could not be built.
     */
    public Object[] simplifyTrace(Expression e, int maxSteps){
        BaseStep step;
        Object[] pair = null;
        List<BaseStep> steps = new ArrayList<>();
        // Only 0 selects the default; a negative limit skips the loop and leaves steps empty, so
        // the method returns null.
        if(maxSteps == 0){
            maxSteps = Evaluator.maxSteps;
        }
        int i;
        for(i = 0; i < maxSteps; i++) {
            // Goes through evaluateChecked, so a passed deadline yields a CarryDownStep and ends
            // the loop at once.
            step = evaluateChecked(e);
            if(step == null){
                break;
            }
            else if(!(step instanceof CarryDownStep)){
                // The step is recorded before its result is built, but on failure pair is still
                // null, so every step gathered so far is discarded.
                steps.add(step);
                try {
                    e = step.getResult();
                } catch (StepException ex){
                    return pair;
                }
            }
            else{
                // A CarryDownStep means no rule applied, so the expression is final and is not
                // recorded as a step.
                break;
            }
        }
        // Reached only when the loop ran out without a break, e.g. with the default 30 when each
        // of 30 evaluations produced a real step; the warning logs i + 1 with the last expression
        // and the screen's root input.
        if(i == maxSteps){
            Logger.logWarn(Evaluator.class.getSimpleName(), (i + 1) + ", expression: " + e.toString() + "; input: " + ExpressionScreenBase.root);
        }
        if(steps.size() != 0){
            // Pairs the final expression with the applied steps in order; with no step applied the
            // result is null rather than an empty trace.
            pair = new Object[] {e, steps};
        }
        return pair;
    }
    
    /**
     * Same loop as simplifyTrace without recording steps; both 0 and -1 select the default limit,
     * and the input comes back unchanged when no rule applies.
     */
    public Expression simplify(Expression e, int maxSteps){
        BaseStep step;
        if(maxSteps == 0 || maxSteps == -1){
            maxSteps = Evaluator.maxSteps;
        }
        int i;
        for(i = 0; i < maxSteps; i++){
            step = evaluateChecked(e);
            if(step == null){
                break;
            }
            else if(!(step instanceof CarryDownStep)) {
                try {
                    // If getResult throws, e keeps the last expression that was built, and that is
                    // returned as the result.
                    e = step.getResult();
                }catch (StepException ex){
                    return e;
                }
            }
            else{
                break;
            }
        }
        if(i == maxSteps){
            // Uses the class name plus "2 " as its tag, which tells these warnings apart from
            // simplifyTrace's.
            Logger.logWarn(Evaluator.class.getSimpleName() + "2 ", (i + 1) + ", expression: " + e.toString() + "; input: " + ExpressionScreenBase.root);
        }
        return e;
    }
    
    public BaseStep evaluate(TrigFunction e){
        // Exact-value rule first; the fully qualified mm.steps.trig.Equation is needed because
        // algebra.expr.Equation is imported under the same simple name.
        BaseStep step = ExactValueFunction.create(e, this);
        if(step == null){
            step = mm.steps.trig.Equation.of(e);
            if(step == null){
                step = TrigIdentityRule.tryApply(e, this);
                if(step == null){
                    step = StandardTrigIdentityRule.fromExpression(e);
                    if(step == null){
                        step = ReciprocalRule.create(e);
                        if(step == null){
                            step = HyperbolicFunction.create(e);
                            if(step == null){
                                // SimplifyStep uses the two-argument form here, unlike the
                                // overloads that pass an explicit flag.
                                step = SimplifyStep.create(e, this);
                                if(step == null){
                                    step = new CarryDownStep(e);
                                }
                            }
                        }
                    }
                }
            }
        }
        return step;
    }
    
    /**
     * SimplifyStep runs between the two absolute-value rules, so NonNegativeAbsoluteValueStep only sees what
     * the first rule and simplification left alone.
     */
    public BaseStep evaluate(AbsoluteValue e){
        // A numeric operand is evaluated before any absolute-value rule is tried.
        BaseStep step = NumericEvaluation.apply(e, this);
        if(step == null){
            step = AbsoluteValueStep.create(e);
            if(step == null){
                step = SimplifyStep.create(e, this, false);
                if(step == null){
                    step = NonNegativeAbsoluteValueStep.create(e);
                    if(step == null){
                        step = new CarryDownStep(e);
                    }
                }
            }
        }
        return step;
    }
    
    public BaseStep evaluate(Power e){
        // Term expansion is tried even before numeric evaluation; identities, power evaluation and
        // the log and even-power rules follow, and only after SimplifyStep (flag true) come the
        // rewrites that reshape the power, with ExponentMove last.
        BaseStep step = TermExpansion.create(e);
        if(step == null){
            step = NumericEvaluation.apply(e, this);
            if(step == null){
                step = TrigSquareIdentity.create(e, this);
                if(step == null){
                    step = PowerEvaluation.create(e, this);
                    if(step == null){
                        step = LogPower.create(e, this);
                        if(step == null){
                            step = AbsEvenPower.create(e, this);
                            if(step == null){
                                step = SimplifyStep.create(e, this, true);
                                if(step == null){
                                    // FractionalExponentElimination and ExponentMove carry static
                                    // disable flags that the Derivative, Integral and Limit paths
                                    // set and clear.
                                    step = FractionalExponentElimination.create(e);
                                    if(step == null){
                                        step = BinomialExpansion.create(e, this);
                                        if(step == null){
                                            step = PolynomialExpansion.create(e, this);
                                            if(step == null){
                                                step = NegativeBasePower.create(e);
                                                if(step == null){
                                                    step = RootCombine.create(e);
                                                    if (step == null){
                                                        step = ExponentMove.create(e);
                                                        if(step == null){
                                                            step = new CarryDownStep(e);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return step;
    }
    
    public BaseStep evaluate(Range e){
        // Parts of the range are simplified first; factoring is tried only once simplification
        // returns null.
        BaseStep step = SimplifyStep.create(e, this, true);
        if(step == null){
            step = RangeFactoring.tryCreate(e);
            if(step == null){
                step = new CarryDownStep(e);
            }
        }
        return step;
    }
    
    public BaseStep evaluate(Root e){
        // Numeric evaluation and root-specific simplification precede generic simplification;
        // splitting roots, integer roots and nested roots are handled afterwards.
        BaseStep step = NumericEvaluation.apply(e, this);
        if(step == null){
            step = RootSimplifier.simplify(e, this);
            if(step == null){
                step = SimplifyStep.create(e, this, true);
                if(step == null){
                    step = BreakRootStep.create(e);
                    if(step == null){
                        step = IntegerRootStepFactory.create(e);
                        if(step == null){
                            step = RootInRootStep.create(e);
                            if(step == null){
                                step = new CarryDownStep(e);
                            }
                        }
                    }
                }
            }
        }
        return step;
    }
    
    public BaseStep evaluate(Sum e){
        // Numeric evaluation, the sin/cos identity and log combining come before term collecting;
        // fraction combining and the three factoring rules follow, and sorting by degree is last,
        // so reordering happens only when nothing else changes the sum.
        BaseStep step = NumericEvaluation.apply(e, this);
        if(step == null){
            step = SinCosIdentityRule.build(e);
            if(step == null){
                step = LogCombine.fromLogSum(e, this);
                if(step == null){                    
                    step = SimplifySum.buildSum(e, this);
                    if(step == null){
                        step = CombineFractions.tryCombine(e, this);
                        if(step == null){
                            step = FactorOutCommon.tryFactor(e, this);
                            if(step == null){
                                step = FactorOut.factorSum(e, this);
                                if(step == null){
                                    step = FactorCommon.tryFactorOut(e, this);
                                    if(step == null){
                                        step = ReorderTerms.sortByDegree(e);
                                        if(step == null){
                                            step = new CarryDownStep(e);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return step;
    }    
    
    public BaseStep evaluate(UniversalStatement e){
        // No rules apply to this kind, so it always comes back as a CarryDownStep, which ends a
        // simplify loop; the same holds for variables, degree angles, e, infinity, integers and
        // pi.
        return new CarryDownStep(e);
    }
    
    public BaseStep evaluate(Variable e){
        return new CarryDownStep(e);
    }
    
    public BaseStep evaluate(Conjunction e){
        // Junctions, equations, parentheses and plus-minus only get simplification of their parts;
        // PlusMinus passes false where the others pass true.
        BaseStep step = SimplifyStep.create(e, this, true);
        return step == null ? new CarryDownStep(e) : step;
    }
    
    public BaseStep evaluate(DecimalNumber e){
        // A decimal becomes a fraction whenever DecimalToFraction produces a step, so later rules
        // see fractions instead of decimals.
        ExpressionStep step = DecimalToFraction.fromExpression(e);
        return step == null ? new CarryDownStep(e) : step;
    }
    
    public BaseStep evaluate(DegreeAngle e){
        return new CarryDownStep(e);
    }
    
    public BaseStep evaluate(Disjunction e){
        BaseStep step = SimplifyStep.create(e, this, true);
        return step == null ? new CarryDownStep(e) : step;
    }
    
    public BaseStep evaluate(EulerNumber e){
        return new CarryDownStep(e);
    }
    
    public BaseStep evaluate(Equation e){
        BaseStep step = SimplifyStep.create(e, this, true);
        return step == null ? new CarryDownStep(e) : step;
    }
    
    public BaseStep evaluate(Infinity e){
        return new CarryDownStep(e);
    }
    
    public BaseStep evaluate(IntegerValue e){
        return new CarryDownStep(e);
    }
    
    public BaseStep evaluate(Integral e){
        // Static switches set before any integral rule runs; they stay set for later evaluations
        // of other expressions until evaluate(Limit) clears the ExponentMove flag, and this class
        // never clears the two RootSimplifier flags.
        ExponentMove.disabled = true;
        RootSimplifier.strictMode = true;
        RootSimplifier.preferNonVariable = true;
        // Definite-integral handling comes first, then basic integral rules, the chain rule and
        // the Chebyshev conditions; the first non-null step wins.
        BaseStep step = DefiniteIntegralOp.tryCreate(e);
        if(step == null){
            step = DefiniteIntegralRule.tryCreate(e, this);
            if(step == null) {
                step = IntegralRule.createStep(e, this);
                if (step == null) {
                    step = ChainRuleIntegration.applyChainRule(e, this);
                    if(step == null){
                        step = ChebyshevConditionsOp.solveChebyshev(e, this);
                        if(step == null){
                            // When these fail, a simplification of the integral is weighed against
                            // integration methods before it is accepted.
                            BaseStep simpleStep = SimplifyStep.create(e, this);
                            if(simpleStep != null) {
                                try {
                                    // && binds tighter than ||: the branch is entered when the
                                    // simplification uses none of the five listed rules, or when
                                    // it does but the simplified integral can have fractions
                                    // distributed, or when substitution on the original fails; if
                                    // substitution succeeds the condition is false and that step
                                    // is returned below.
                                    if (!MathExpressions.containsInstanceOf(simpleStep, BinomialExpansion.class) &&
                                            !MathExpressions.containsInstanceOf(simpleStep, RationalizeDenominator.class) &&
                                            !MathExpressions.containsInstanceOf(simpleStep, StandardTrigIdentityRule.class) &&
                                            !MathExpressions.containsInstanceOf(simpleStep, TrigSquareIdentity.class) &&
                                            !MathExpressions.containsInstanceOf(simpleStep, FractionalExponentElimination.class)
                                            || DistributeFractionsOfIntegralOp.distribute((Integral) simpleStep.getResult(), this) != null
                                            || (step = SubstitutionIntegral.integrateBySubstitution(e, this, false, null, null, null)) == null) {
                                        // A simplification that expands neither products nor sums
                                        // is taken as is.
                                        if (!MathExpressions.containsInstanceOf(simpleStep, ExpandProduct.class)
                                                && !MathExpressions.containsInstanceOf(simpleStep, ExpandSums.class)) {
                                            return simpleStep;
                                        }
                                        // After an expansion, rational-fraction and absolute-value
                                        // integration of the original integral are preferred over
                                        // it.
                                        step = RationalFractionIntegral.integrateRationalFraction(e, this);
                                        if (step == null) {
                                            step = AbsoluteValueIntegral.integrateAbsolute(e, this);
                                            if(step == null) {
                                                // Evaluating the simplified integral re-enters this
                                                // method; simpleStep is returned only if some rule
                                                // would still act on the result, otherwise control
                                                // falls through to the fallback chain below.
                                                if(!(((Integral)simpleStep.getResult()).accept(this) instanceof CarryDownStep)){
                                                    return simpleStep;
                                                }
                                            }
                                        }
                                    }
                                } catch (StepException ex) {
                                    // A failing getResult is only printed; control continues with
                                    // whatever step was set before the exception.
                                    ex.printStackTrace();
                                }
                                if (step != null) {
                                    return step;
                                }
                            }
                            // Fallback order when no simplification was returned: absolute value,
                            // substitution, rational fractions, distributing fractions, then
                            // integration by parts.
                            step = AbsoluteValueIntegral.integrateAbsolute(e, this);
                            if(step == null){
                                step = SubstitutionIntegral.integrateBySubstitution(e, this, false, null, null, null);
                                if(step == null){
                                    step = RationalFractionIntegral.integrateRationalFraction(e, this);
                                    if(step == null){
                                        step = DistributeFractionsOfIntegralOp.distribute(e, this);
                                        if(step == null){
                                            step = IntegrationByParts.integrateByParts(e, this);
                                            if(step == null) {
                                                step = new CarryDownStep(e);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return step;
    }
    
    public BaseStep evaluate(Limit e){
        // Resets three static disable flags, which the Derivative and Integral paths may have set,
        // to false before any limit rule runs.
        FractionalExponentElimination.disabled = false;
        ExponentMove.disabled = false;
        LogPower.disabled = false;
        // Special trig limits, absolute values, the limit definition, squeezing and trig
        // substitution come before the fraction, polynomial and exponential rules; generic
        // simplification is nearly last.
        BaseStep step = SpecialTrigLimitRule.forSolution(e, this);
        if(step == null){
            step = AbsoluteValueRule.create(e, this);
            if(step == null) {
                step = LimitDefinitionRule.create(e, this);
                if(step == null){
                    step = SqueezingTheoremOp.applySqueeze(e, this);
                    if(step == null){
                        step = TrigSubstitutionOp.create(e, this);
                        if(step == null){
                            step = InfiniteFractionsRule.apply(e, this);
                            if(step == null){
                                step = QuotientSumRule.create(e, this);
                                if(step == null){
                                    step = SimplifyLimitOp.simplifyLimitExpr(e, this);
                                    if(step == null){
                                        step = PolynomialLimitRule.create(e, this);
                                        if(step == null){
                                            step = QuotientStep.buildStep(e, this);
                                            if(step == null){
                                                step = ExponentialLimitOp.create(e, this);
                                                if(step == null){
                                                    step = SimplifyFunctionOfLimitOp.simplifyLimitFunction(e, this);
                                                    if(step == null){
                                                        step = SimplifyStep.create(e, this);
                                                        // && binds tighter than ||. The simplification is
                                                        // dropped in favour of the quotient and L'Hospital
                                                        // rules when it is null, or when it uses
                                                        // StandardTrigIdentityRule or RationalizeDenominator and
                                                        // L'Hospital's rule applies. LHospitalRule.create
                                                        // may run up to three times for one limit.
                                                        if(step == null || MathExpressions.containsInstanceOf(step, StandardTrigIdentityRule.class) &&
                                                                LHospitalRule.create(e, this) != null ||
                                                                MathExpressions.containsInstanceOf(step, RationalizeDenominator.class) &&
                                                                        LHospitalRule.create(e, this) != null){
                                                            // The quotient rule is preferred, and L'Hospital's
                                                            // rule is the last resort before CarryDownStep.
                                                            step = LimitQuotientRule.create(e, this);
                                                            if(step == null){
                                                                step = LHospitalRule.create(e, this);
                                                                if(step == null) {
                                                                    step = new CarryDownStep(e);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return step;
    }
    
    public BaseStep evaluate(Parentheses e){
        BaseStep step = SimplifyStep.create(e, this, true);
        return step == null ? new CarryDownStep(e) : step;
    }
    
    public BaseStep evaluate(Pi e){
        return new CarryDownStep(e);
    }
    
    public BaseStep evaluate(PlusMinus e){
        BaseStep step = SimplifyStep.create(e, this, false);
        return step == null ? new CarryDownStep(e) : step;
    }
    
    public BaseStep evaluate(Product e){
        // Numeric evaluation and the zero-product rule come first, so a product is collapsed
        // before any expansion is attempted.
        BaseStep step = NumericEvaluation.apply(e, this);
        if(step == null){
            step = ZeroProductRule.tryCreate(e);
            if(step == null){
                step = SinCosProductRule.tryCreate(e, this);
                if(step == null){
                    // Fully qualified because app.logarithm.LogPowerRule is imported under the
                    // same simple name; likewise the CombineFractions below clashes with the
                    // import from app.factor.rules.
                    step = app.algebra.rules.LogPowerRule.tryCreate(e);
                    if(step == null){
                        step = SimplifyProduct.fromProduct(e, this);
                        if(step == null){
                            step = ExpandSums.fromProduct(e, this);
                            if(step == null){
                                // Sums are expanded before general products, and fraction
                                // combining comes only after both.
                                step = ExpandProduct.fromProduct(e, this);
                                if(step == null) {
                                    step = app.algebra.rules.CombineFractions.fromProduct(e);
                                    if (step == null) {
                                        step = SimplifyStep.create(e, this);
                                        if (step == null) {
                                            // Sorting factors is last, so it happens only when no
                                            // rule changes the product.
                                            step = FactorOrdering.sortFactors(e);
                                            if(step == null){
                                                step = new CarryDownStep(e);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return step;
    }
    
    /**
     * StandardTrigIdentityRule is tried before SimplifyStep; reducing and rationalising come only after
     * it.
     */
    public BaseStep evaluate(Quotient e){
        BaseStep step = NumericEvaluation.apply(e, this);
        if(step == null){
            // DivideQuotient runs right after numeric evaluation, ahead of the trig identity.
            step = DivideQuotient.create(e);
            if(step == null){
                step = StandardTrigIdentityRule.fromExpression(e);
                if(step == null){
                    step = SimplifyQuotient.create(e);
                    if(step == null){
                        step = DropDenominatorOne.create(e);
                        if(step == null){
                            step = MultiplyByInverse.create(e);
                            if(step == null){
                                step = SimplifyStep.create(e, this, true);
                                if(step == null){
                                    step = ReduceFraction.create(e, this);
                                    if(step == null){
                                        step = RationalizeDenominator.create(e, this);
                                        if(step == null){
                                            step = ResolveFractionSigns.create(e);
                                            if(step == null){
                                                // Factoring, then collecting powers of a quotient,
                                                // are the last rewrites tried before CarryDownStep.
                                                step = FactorStep.buildFactorStep(e, this);
                                                if(step == null) {
                                                    step = QuotientPowerCollection.create(e);
                                                    if(step == null){
                                                        step = new CarryDownStep(e);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return step;
    }
    
    public BaseStep evaluateChecked(Expression e){
        BaseStep step;
        // ExpressionScreenBase.lastUpdate acts as a deadline in epoch milliseconds: once the clock
        // passes it, every expression yields a CarryDownStep, so any simplify loop stops on its
        // next evaluation.
        if(System.currentTimeMillis() > ExpressionScreenBase.lastUpdate){
            if(!timedOut) {
                timedOut = true;
                Logger.logError("Time out", "");
            }
            step = new CarryDownStep(e);
        }
        else{
            step = (BaseStep) e.accept(this);
        }
        return step;
    }
}
