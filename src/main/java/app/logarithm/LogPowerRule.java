/*
 * Rewrites a logarithm so that its base, its argument or both appear as a single power, ready for
 * the exponent to be pulled out by a later rule. tryApply passes only logarithms to buildLogRule,
 * which decides between no step, a SimplifyStep that first turns reciprocals and roots into
 * exponents, or an instance of this class. That instance's computeResult rebuilds the logarithm
 * from the collapsed powers and fills the two note fields, which describe then reads, so describe
 * only shows the notes after computeResult has run.
 */
package app.logarithm;

import app.base.StatementText;
import app.base.Translations;
import app.solver.SolveContext;
import algebra.expr.AbsoluteValue;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.IntegerValue;
import algebra.expr.Logarithm;
import algebra.expr.Power;
import algebra.expr.Root;
import algebra.solver.ExpressionMatcher;
import app.steps.BaseStep;
import app.steps.CarryDownStep;
import app.steps.ExpressionStep;
import app.steps.RootSimplifier;
import app.steps.SimplifyStep;
import app.steps.StepFactory;
import app.algebra.rules.MultiplyPowers;
import mm.e.fraction.SimplifyQuotient;

/**
 * Expresses the base and/or the argument of a logarithm as a power.
 */
public class LogPowerRule extends ExpressionStep implements StepFactory {
    /**
     * While this keeps its initial value of true, buildLogRule returns null before it inspects the
     * expression.
     */
    static public boolean disabled = true;
    /**
     * Text filled by computeResult and appended by describe; an empty string means no note.
     */
    private String leftNote ="";
    private String rightNote = "";

    public static Power findPrimePower(Expression expr){
        Power primePower = null;
        Expression root =null;
        // Candidate exponents are tried in this order and the first usable one wins, so the
        // earlier entries take precedence.
        int primes[] = {2, 3, 5, 6, 7, 9, 11, 13} ;
        int foundPrime = 0;
        for (int prime: primes ){
            root = RootSimplifier.extractRoot(expr,  prime, "-" );
            // Roots of 1, 0 and -1 are rejected because every power of them gives back the same
            // value and would never end the collapse loop.
            if(root!=null &&root.isEvaluable() &&root.floatValue()!=1 &&root.floatValue()!=0 &&root.floatValue()!=-1){
                foundPrime =  prime;
                break;
            }
         }
        // foundPrime stays 0 when no exponent broke out of the loop, so the root left over from
        // the last attempt is not used.
        if(root!=null &&root.floatValue()!=1 &&root.floatValue()!=0 && foundPrime!=0 ) {
            primePower = new Power(root, new IntegerValue(foundPrime));
        }
        return primePower;
    }

    public static BaseStep buildLogRule(Logarithm expression){
        Power firstPower;
        Power firstZPower;
        BaseStep temp=null;
        if(disabled) {
            return null;
        }
        // Despite its name, arg holds the logarithm's base, while argInitial is its argument with
        // one wrapper removed.
        Expression arg = expression.getBase();
        Expression argInitial = expression.getArgument().unwrapOnce();
        // nothing to rewrite: neither side is a power, root or reciprocal, and neither collapses into a power
        if (expression.containsKind(Kind.VARIABLE) && arg.getKind()!=Kind.RAISEDEXPRESSION && argInitial.getKind()!=Kind.RAISEDEXPRESSION
                && arg.getKind()!=Kind.ROOT && argInitial.getKind()!=Kind.ROOT
                && !(arg.getKind()==Kind.QUOTIENT && arg.getChild(0).toString().equals("1"))
                && !(argInitial.getKind()==Kind.QUOTIENT && argInitial.getChild(0).toString().equals("1"))
                && collapsePowers(argInitial.deepCopy())==null && collapsePowers(arg)==null){
            return null;
        }

         firstPower = collapsePowers(argInitial.deepCopy());
         firstZPower =collapsePowers(arg);
        if(firstPower==null && firstZPower==null){
           BaseStep[] outputs = new BaseStep[2];
            int arg1;
            int arg2;
            // Slot order depends on whether the base is e: for an e base the argument's step goes
            // first, otherwise the base's step goes first.
            if (arg.getKind()==Kind.E){
                arg1 = 0;
                arg2 = 1;
            }else{
                arg2 = 0;
                arg1 = 1;
            }
            if(argInitial.getKind()==Expression.Kind.QUOTIENT && argInitial.getChild(0).toString().equals("1")){
                outputs[arg1] =  new SimplifyQuotient.MoveExponentAcross(argInitial);
            }else if (argInitial.getKind()==Kind.ROOT){
                outputs[arg1] = new MultiplyPowers.ConvertToExponent((Root) argInitial);
            }
            if(arg.getKind()==Expression.Kind.QUOTIENT && arg.getChild(0).toString().equals("1")){
                outputs[arg2] =  new SimplifyQuotient.MoveExponentAcross(arg);
            }else if (arg.getKind()==Kind.ROOT){
                outputs[arg2] = new MultiplyPowers.ConvertToExponent((Root) arg);
            }
            // Neither side is a reciprocal or a root, so the SimplifyStep would have nothing to
            // rewrite.
            if(outputs[arg1]==null && outputs[arg2]==null){
                return null;
            }
            // The side that needs no conversion is carried down unchanged so both slots of the
            // SimplifyStep are filled.
            if(outputs[arg2]==null) {
                outputs[arg2] = new CarryDownStep(arg);
            }
            if (outputs[arg1]==null) {
                outputs[arg1] = new CarryDownStep(argInitial);
            }
            // Sets a static flag on the other LogPowerRule class whenever this method returns a
            // step.
            app.algebra.rules.LogPowerRule.enabled = true;
            temp = new SimplifyStep(expression, outputs );
            return temp;
        }
        else {
            /**
             * skip the rule when only one side collapses into a power
             * that is equivalent to the original expression.
             */
            if(firstPower!=null && firstZPower==null){
                if(ExpressionMatcher.isEquivalent(firstPower, argInitial)){
                    return null;
                }
            }else if(firstPower == null && firstZPower!=null) {
                if (ExpressionMatcher.isEquivalent(firstZPower, arg)) {
                    return null;
                }
            }
            app.algebra.rules.LogPowerRule.enabled = true;
            temp =  new  LogPowerRule(expression);
            return temp;
        }
    }
    /**
     * Repeatedly extracts roots of the expression and combines them into a single power.
     * Returns null if no root can be extracted.
     */
    public static Power collapsePowers(Expression expr){
        int primeRaised = 1;
            Power simple = findPrimePower(expr);
            Expression base = null;
            // Each pass multiplies the exponents: if 64 first gave 8^2 and then 8 gave 2^3,
            // primeRaised would be 2*3 = 6, giving 2^6.
            while(simple!=null){
                base = simple.getBase();
                primeRaised *= simple.getExponent().intValue();
                simple = findPrimePower(simple.getBase());
            }
            // base stays null when the first findPrimePower call already failed, and simple is
            // then null as well.
            if(base!=null) {
                simple = new Power(base, primeRaised);
            }
            return  simple;
    }

    public LogPowerRule() {
    }

    private LogPowerRule(Logarithm expression) {
        super(expression);
    }



    @Override
    public Expression computeResult() {
         Expression equalResult;
        Expression base = ((Logarithm) args[0].deepCopy()).getBase();
        // The copy is fully unwrapped here, unlike the single unwrap in buildLogRule.
        Expression argAnswer = ((Logarithm) args[0].deepCopy()).getArgument().unwrap();
        boolean abs = false;
        // The absolute value is removed before collapsing and put back around the result at the
        // end.
        if (argAnswer.getKind()== Kind.ABSOLUTEVALUE){
            abs = true;
            argAnswer = argAnswer.getChild(0);
        }
        Power ans = collapsePowers(argAnswer);
        Power base2 = collapsePowers(base);
        // This branch uses base2 without a null check, so it expects the base to collapse whenever
        // the argument does not.
        if(ans ==null){
            leftNote = base + Translations.translateWithSpacing("as a power of", true, true) + base2.getBase();
            equalResult = argAnswer;
            base = base2;
        }else if(base2==null){
            leftNote = argAnswer + Translations.translateWithSpacing( "as a power of", true, true) + ans.getBase();
            leftNote = argAnswer + Translations.translateWithSpacing( "as a power of", true, true) + ans.getBase();
            equalResult = ans;
        }else{
            // When both sides collapse, e.g. log base 4 of 8 as 2^2 and 2^3, the result is a
            // logarithm with base 2^2 of 2^3 and both notes are filled.
            leftNote =  argAnswer + Translations.translateWithSpacing( "as a power of", true, true) + ans.getBase() + "  and ";
            rightNote = base + Translations.translateWithSpacing( "as a power of", true, true) + base2.getBase();
            equalResult = ans;
            base = base2;
        }

        if(abs){
            equalResult= new AbsoluteValue(equalResult);
        }
        // The original logarithm's sign is copied onto the rebuilt one.
        return new Logarithm(base, equalResult).setNegative(args[0].isNegative());
    }


    @Override
    public BaseStep tryApply(SolveContext context) {
        Expression expr = context.getExpression();
        if(expr.getKind()!=Kind.LOGARITHM){
            return null;
        }
        return buildLogRule((Logarithm) expr);
    }



    @Override
    public StatementText describe() {
        StatementText statement = new StatementText();
        statement.appendTranslated("Express", false,true);
        if (!leftNote.equals("")) { statement.appendText(leftNote);}
        if (!rightNote.equals("")) { statement.appendText(rightNote);}
        return statement;
    }
}
