/*
 * Performs one symbolic differentiation step on a derivative node and produces the text that
 * explains it. tryApply accepts only derivative nodes and hands them to createRule. createRule
 * inspects an unwrapped copy of the operand and returns null for shapes it rejects. For a root it
 * returns a SimplifyStep that rewrites the root in exponent form. Otherwise it builds a
 * DerivativeRule that keeps the derivative node in args[0]. computeResult picks a rule by the
 * operand's kind and returns the derivative of its outer layer, often leaving new Derivative nodes
 * for the inner parts. It also records ruleKey, hint and messageReady, which describe reads
 * afterwards, so describe only has content once computeResult has run.
 */
package math.derivative;

import java.util.ArrayList;

import algebra.solver.MathExpressions;
import app.solver.SolveContext;
import app.base.StatementText;
import app.base.Translations;
import algebra.expr.AbsoluteValue;
import algebra.expr.AbstractLeaf;
import algebra.expr.Constant;
import algebra.expr.Derivative;
import algebra.expr.Equation;
import algebra.expr.EulerNumber;
import algebra.expr.Expression;
import algebra.expr.IntegerValue;
import algebra.expr.Logarithm;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Root;
import algebra.expr.Sum;
import algebra.expr.Variable;
import math.trig.Cosecant;
import math.trig.Cosine;
import math.trig.Cotangent;
import math.trig.Secant;
import math.trig.Sine;
import math.trig.Tangent;
import math.trig.TrigFunction;
import math.trig.ArcCosine;
import math.trig.ArcCotangent;
import math.trig.ArcSine;
import math.trig.ArcTangent;
import hyperbolic.HyperbolicCosecant;
import hyperbolic.HyperbolicCosine;
import hyperbolic.HyperbolicCotangent;
import hyperbolic.HyperbolicSecant;
import hyperbolic.HyperbolicSine;
import hyperbolic.HyperbolicTangent;
import hyperbolic.ArcHyperbolicCosine;
import hyperbolic.ArcHyperbolicCotangent;
import hyperbolic.ArcHyperbolicSecant;
import hyperbolic.ArcHyperbolicSine;
import hyperbolic.ArcHyperbolicTangent;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.SimplifyStep;
import app.steps.StepException;
import app.steps.StepFactory;
import mm.e.fraction.SimplifyQuotient;
import app.algebra.rules.MultiplyPowers;

public class DerivativeRule extends ExpressionStep implements StepFactory {
    /**
     * Translation key of the rule that computeResult applied, which describe shows. When
     * messageReady is true it holds text that has already been translated. It starts empty, and
     * the arcoth path in computeResult uses that emptiness to set its own key.
     */
    private String ruleKey = "";
    /**
     * True when ruleKey already holds translated text, made by joining two translated keys with a
     * newline. describe then appends ruleKey as it is instead of translating it a second time.
     */
    private boolean messageReady = false;
    /**
     * Static, so every instance shares it. The ROOT branch of createRule replaces it with a fresh
     * one-element array and passes that array to the SimplifyStep it returns.
     */
    private static BaseStep[] rules;
    /**
     * Variable of differentiation, taken from the derivative node when the step is built.
     * replaceVariables uses it to build new Derivative nodes. It stays null on the no-argument
     * instance.
     */
    private Expression variable3;
    /**
     * Formula shown after the rule text, such as (sin x)'=cos x. computeResult sets it, and
     * describe appends it only when it is not null.
     */
    private Expression hint;
    /**
     * Deep copy of the derivative's operand, taken in the constructor and detached from the
     * original tree.
     */
    private Expression argument;

    /**
     * Builds an instance with no arguments. Its job is tryApply, which creates configured steps
     * through createRule.
     */
    public DerivativeRule() {
    }

    /**
     * Only createRule calls this, and only after its screening passes. The derivative node becomes
     * the single argument, so computeResult can read the variable, the operand and the node's own
     * sign from args[0].
     */
    private DerivativeRule(Derivative expression, Expression variable, Expression inside) {
        super(new Expression[1]);
        args[0] = expression;
        this.variable3 = variable;
        this.argument = expression.getChild(0).deepCopy();
        
    }

    /**
     * Finds index of the child that contains the variable
     */
    public static int findVariableIndex(Expression expression) {
        // Returns 0 when the node is itself a variable or a power, since the caller then works on
        // the whole node. Otherwise it returns the index of the first child containing a variable,
        // so for the product 3·x·y the result is 1. A node with no such child also gets 0, so
        // callers use this only on parts known to contain the variable.
        int variableIndex = 0;

        if (expression.getKind() == Expression.Kind.VARIABLE || expression.getKind() == Expression.Kind.RAISEDEXPRESSION) {
            return variableIndex;
        } else {

            for (int i = 0; i < expression.childCount(); i++) {
                //Loops through the expression childs to find the variable and returns index
                if (expression.getChild(i).containsKind(Expression.Kind.VARIABLE)) {
                    return i;
                }
            }

            return variableIndex;
        }

    }

    /**
     * Derivative of a logarithm: 1/x for the natural logarithm, 1/(x ln b)
     * otherwise
     */
    static Expression logDerivative(Logarithm expression) {
        // For base e the result is 1/arg. For any other base it is 1/(arg·ln b), with ln b built
        // as a logarithm of base e, so log_2 x gives 1/(x·ln 2). The argument node goes into the
        // result without deepCopy.
        Expression result;

        if (expression.getBase().getKind() == Expression.Kind.E) {
            result = new Quotient(new IntegerValue(1), expression.getArgument());
        } else {
            result = new Quotient(new IntegerValue(1), new Product(expression.getArgument(), new Logarithm(new EulerNumber(), expression.getBase())));
        }

        return result;
    }

    /**
     * Wraps every factor of the product that contains the variable in a
     * derivative
     */
    private Product replaceVariables(Product product) {//We only enter here when product is contains 1 variable

        // Keeps factor order. Factors without a variable are reused unchanged, and each factor
        // with one is wrapped as a derivative with respect to variable3. For example 3·x becomes
        // 3·d/dx(x). This depends on variable3 having been set by the private constructor.
        ArrayList<Expression> list = new ArrayList<>();

        for (int i = 0; i < product.childCount(); i++) {
            if (!product.getChild(i).containsKind(Expression.Kind.VARIABLE)) {
                list.add(product.getChild(i));
            } else {
                list.add(new Derivative(variable3, product.getChild(i)));
            }
        }

        return new Product(list.toArray(new Expression[list.size()]));
    }

    /**
     * Decides whether a derivative node can be handled and in what form. It returns null to
     * reject, a SimplifyStep for roots, or a new DerivativeRule. The kind checks here mirror the
     * cases in computeResult, so the two methods must be changed together.
     */
    public static BaseStep createRule(Derivative expression) {
        BaseStep basestep = null;
        // Variable of differentiation as the derivative node resolves it, passed on to the new
        // step.
        Expression variable2 = expression.resolveVariable();
        // Works on an unwrapped deep copy so the checks see the real operand kind, for example a
        // sum rather than parentheses. The ROOT branch is the only one that writes back into the
        // original node.
        Expression argument2 = expression.getChild(0).deepCopy().unwrap();

        // reject arguments this rule cannot differentiate
        if (argument2.containsKind(Expression.Kind.VARIABLE)) {

            // Screening is skipped when the operand holds no variable. Such operands always pass,
            // and computeResult then answers 0.
            switch (argument2.getKind()) {
                case RAISEDEXPRESSION:
                    Power power2 = (Power) argument2;
                    // Three power shapes pass: e raised to a leaf or a variable, an integer raised
                    // to a variable such as 2^x, and a variable base with any exponent, which
                    // covers x^2 and x^x. Anything else, such as (x+1)^2 with a sum as base, is
                    // rejected.
                    if (power2.getBase().getKind() == Expression.Kind.E && (power2.getExponent() instanceof AbstractLeaf || power2.getExponent() instanceof Variable)) {
                    } else if (power2.getBase().getKind() == Expression.Kind.INTEGER && power2.getExponent().getKind() == Expression.Kind.VARIABLE) {
                    } else if (power2.getBase().getKind() == Expression.Kind.VARIABLE) {
                    } else {
                        return null;
                    }
                    break;
                case QUOTIENT:
                    Quotient quotient = (Quotient) argument2;
                    Expression denominator = quotient.getDenominator();
                    Expression numerator = quotient.getNumerator();
                    // A variable on both sides of the fraction bar, as in x/(x+1), is always
                    // rejected.
                    if (denominator.containsKind(Expression.Kind.VARIABLE) && numerator.containsKind(Expression.Kind.VARIABLE)) {
                        return null;
                    } else {

                        // Past the check above, the variable sits on one side only. The quotient
                        // passes when that side, or the other, is a product, a variable or a power
                        // for which MathExpressions.countVariables gives 1. Thus 3/x and 5x/2
                        // pass, while 1/(x+1) fails because its denominator is a sum.
                        if (!((denominator.getKind() == Expression.Kind.PRODUCT || denominator.getKind() == Expression.Kind.VARIABLE
                                || denominator.getKind() == Expression.Kind.RAISEDEXPRESSION) && MathExpressions.countVariables(denominator) == 1
                                || (numerator.getKind() == Expression.Kind.PRODUCT || numerator.getKind() == Expression.Kind.VARIABLE
                                || numerator.getKind() == Expression.Kind.RAISEDEXPRESSION) && MathExpressions.countVariables(numerator) == 1)) {

                            return null;

                        }

                    }
                    break;
                // These kinds need no shape check and go straight to the constructor.
                case INTEGER:
                case CONSTANT:
                case E:
                case VARIABLE:
                case SUM:
                    break;
                // Inverse cosecant and inverse secant are always rejected, so no step is offered
                // for them.
                case ARCCSC:
                    return null;
                case ARCSEC:
                    return null;
                case PRODUCT:
                    // only products with exactly one variable factor, or
                    // constant products containing e or a constant
                    Product product2 = (Product) argument2;

                    // A product passes when it has at least two factors and countVariables gives
                    // 1, as in 5·sin x. Otherwise it passes only if it has at least two factors,
                    // countVariables gives 0, and it contains e or a named constant. Every other
                    // product is rejected.
                    if (product2.childCount() <= 1 || MathExpressions.countVariables(product2) != 1) {
                        if ((product2.childCount() <= 1 || MathExpressions.countVariables(product2) != 0) || (!product2.containsKind(Expression.Kind.E) && !product2.containsKind(Expression.Kind.CONSTANT))) {

                            return null;
                        }

                    }
                   
                    break;
                case ABSOLUTEVALUE:
                    AbsoluteValue absoluteValue2 = (AbsoluteValue) argument2;
                    // |x| passes, and so does an absolute value whose operand holds no variable.
                    // An operand such as x+1 that has a variable and is not just the variable is
                    // rejected.
                    if (absoluteValue2.getOperand().getKind() != Expression.Kind.VARIABLE) {
                        if (absoluteValue2.getOperand().containsKind(Expression.Kind.VARIABLE)) {
                            return null;
                        }
                    }
                    break;
                case ROOT:

                    // The root is rewritten in exponent form by MultiplyPowers.ConvertToExponent.
                    // The rewritten expression takes over the root's context and replaces the
                    // derivative's operand in the caller's node. The returned SimplifyStep then
                    // carries this single conversion rule, so the power cases can differentiate
                    // the result on a later pass. If the conversion throws, the node is rejected.
                    try {
                        rules = new BaseStep[1];
                        BaseStep rule = new MultiplyPowers.ConvertToExponent((Root) argument2);
                        rules[0] = rule;
                        Expression statsExpression = rule.getResult();
                        statsExpression.setContext(argument2.getContext());
                        expression.setChild(0, statsExpression);
                        return new SimplifyStep(expression, rules);
                    } catch (StepException ex) {
                        return null;
                    }
                case LOGARITHM:
                    // The logarithm is rejected when its base is a variable, as in log_x 5, or
                    // when its argument is marked negative. With a fixed base, ln x passes, and so
                    // does a logarithm whose argument holds no variable, while ln(2x) is rejected.
                    if (((Logarithm) argument2).getBase().getKind() != Expression.Kind.VARIABLE && !((Logarithm) argument2).getArgument().isNegative()) {
                        if (((Logarithm) argument2).getArgument().getKind() != Expression.Kind.VARIABLE) {//log of something is something else than a variable
                            if (((Logarithm) argument2).getArgument().containsKind(Expression.Kind.VARIABLE)) {
                                return null;
                            }
                        }

                    } else {
                        return null;
                    }
                    break;
                default:
                    // Any kind not listed above passes only when it is a TrigFunction whose
                    // operand is a variable, or a variable inside one pair of parentheses. So
                    // sin(x) and sin((x)) pass, while sin(2x) and every non-trig kind are
                    // rejected.
                    if (argument2 instanceof TrigFunction) {
                        if (argument2.getChild(0).getKind() != Expression.Kind.VARIABLE) {//trig function is something else than a variable

                            if (argument2.getChild(0).getKind() == Expression.Kind.PARENTHESES && argument2.getChild(0).getChild(0).getKind() == Expression.Kind.VARIABLE) {
                                /*sin((x)) is accepted like sin(x)*/

                            } else {
                                return null;
                            }

                        }
                    } else {

                        return null;
                    }
            }

        }
        // Only operands that survived the screening reach this point. The operand passed here is
        // the unwrapped copy.
        basestep = new DerivativeRule(expression, variable2, argument2);

        return basestep;
    }

    static Expression reciprocalPower(Expression expr) {

        // Builds n·base^(n+(-1)) from a power base^n, for example x^3 gives 3·x^(3+(-1)). The
        // exponent is copied twice, once as the factor and once inside the new sum, and the sum is
        // left unsimplified. The result takes the power's own sign flag.
        Expression reciprocalExpression = new Product(((Power) expr).getExponent().deepCopy(), new Power(((Power) expr).getBase().deepCopy(), new Sum(((Power) expr).getExponent().deepCopy(), new IntegerValue(-1)))).setNegative(expr.isNegative());
        return reciprocalExpression;

    }

    /**
     * Returns the derivative of the outer layer of args[0] and sets ruleKey and hint for describe.
     * Most results get their sign flag from the XOR of the operand's flag and the derivative
     * node's flag, so d/dx(-sin x) gives -cos x, while -(d/dx(-sin x)) gives cos x. Rules whose
     * formula has a built-in minus negate that XOR. If the XOR is false, as for d/dx(cos x), the
     * flag is set to true and the result is -sin x.
     */
    @Override
    public Expression computeResult() {
        // The variable and operand are copied from args[0], so the rewrites and setChild calls
        // below never change the stored derivative node.
        Expression variable = ((Derivative) args[0]).resolveVariable().deepCopy();
        Expression argument = args[0].getChild(0).deepCopy().unwrap();
        Expression statsExpression = null;

        // An operand with no variable anywhere gives 0 before any kind is checked. This covers
        // every constant shape, including the ones createRule let through unchecked.
        if (!argument.containsKind(Expression.Kind.VARIABLE)) {//if there is no variable given in x
            ruleKey = "der_const_zero";
            statsExpression = new IntegerValue(0);
        } else {
            switch (argument.getKind()) {
                // d/dx(x) is 1, with the XOR of the two sign flags passed to applyNegative, so -x
                // and a negated derivative cancel each other out.
                case VARIABLE:
                    ruleKey = "der_var1";
                    return new IntegerValue(1).applyNegative(argument.isNegative() ^ args[0].isNegative());
                case INTEGER:
                case CONSTANT:
                    //der(c)=0
                    ruleKey = "der_const_zero";
                    return new IntegerValue(0);
                case SUM:

                    // Splits the sum term by term into new Derivative nodes, each differentiated
                    // by a later step. d/dx(x+3) becomes d/dx(x)+d/dx(3). Each term keeps its own
                    // sign inside its Derivative, and only the outer signs are combined on the new
                    // sum.
                    ruleKey = "der_rule_sum";
                    //(u+v)'=u'+v' hint
                    hint = new Equation(new Derivative(
                            variable, new Sum(new Constant("u"), new Constant("v"))),
                            new Sum(new Derivative(variable, new Constant("u"))
                                    , new Derivative(variable, new Constant("v")))
                           
                            , Equation.ComparisonOperator.EQ);

                    ArrayList<Expression> list = null;
                    list = new ArrayList<Expression>();
                    for (int i = 0; i < argument.childCount(); i++) {
                        list.add(new Derivative(variable, argument.getChild(i)));
                    }
                    return new Sum(list.toArray(new Expression[list.size()])).setNegative(argument.isNegative() ^ args[0].isNegative());

                case RAISEDEXPRESSION:
                    // Default key for the power rule at the end of this case. The branches before
                    // it replace the key when they match.
                    ruleKey = "bring_pow_base_reduce1";
                    Power power = (Power) argument;
                    // When both base and exponent vary, as in x^x, the operand is rewritten as
                    // e^(x·ln x) and returned still wrapped in a Derivative, so another step must
                    // differentiate it. The key is set to Use_ before the hint is built.
                    if (power.getBase().containsKind(Expression.Kind.VARIABLE) && power.getExponent().containsKind(Expression.Kind.VARIABLE)) {
                        //using e to the and lna
                        ruleKey = "Use_";
                        //u^v=e^(v lnu)
                        hint = new Equation(
                                new Power(
                                        new Constant("u"), new Constant("v")),
                                new Power(
                                        new Constant("e"), new Constant("v*lnu"))
                              
                                , Equation.ComparisonOperator.EQ);

                        return new Derivative(variable, new Power(new EulerNumber(), new Product(power.getExponent(), new Logarithm(new EulerNumber(), power.getBase()))))
                                .setNegative(argument.isNegative() ^ args[0].isNegative());
                    }

                    if (power.getBase().getKind() == Expression.Kind.E) {//case is e^2 or e^x
                        // The AbstractLeaf test runs before the Variable test. e raised to a leaf
                        // gives 0.
                        if (power.getExponent() instanceof AbstractLeaf) {
                            //der(e^c)=0
                            ruleKey = "der_const_zero";
                            return new IntegerValue(0);

                        } else if (power.getExponent() instanceof Variable) {
                            ruleKey = "der_e_itselft";
                            //der(e^x)=e^x
                            hint = new Equation(new Derivative(variable, argument), argument
                                   
                                    , Equation.ComparisonOperator.EQ);
                            // e^x is its own derivative, so the copied operand is returned with
                            // its sign adjusted. The exponent's sign joins the XOR, so e^(-x)
                            // gives -(e^(-x)), with the inner minus working as the chain factor.
                            boolean bol1 = argument.isNegative();
                            boolean bol2 = args[0].isNegative();
                            boolean bol3 = bol1 ^ bol2;
                            boolean bol4 = ((Power) argument).getExponent().isNegative();
                            return argument.setNegative(bol3 ^ bol4);
                        }
                    }
                    if (power.getBase().getKind() == Expression.Kind.INTEGER && power.getExponent().getKind() == Expression.Kind.VARIABLE) {
                        //der(a^u)=a^ulna u'
                        ruleKey = "der_raisede";
                        hint = new Equation(new Derivative(variable, argument), new Product(power, new Logarithm(new EulerNumber(), power.getBase()))
                              
                                , Equation.ComparisonOperator.EQ);

                        // For a^x the result is a^x·ln a. The copied power has its own sign
                        // cleared, and that sign moves to the product together with the
                        // derivative's sign and the exponent's sign. So 2^(-x) gives -(2^(-x)·ln
                        // 2).
                        statsExpression = new Product(power.deepCopy().setNegative(false), new Logarithm(new EulerNumber(), power.getBase())).setNegative(argument.isNegative() ^ args[0].isNegative() ^ ((Power) argument).getExponent().isNegative());
                        return statsExpression;
                    } else {
                        //der(x^n)=nx^(n-1)*x'
                        hint = new Equation(new Derivative(variable, new Power(new Constant("x"), new Constant("n"))),
                                new Power(new Constant("nx"), new Constant("n-1"))
                                
                                , Equation.ComparisonOperator.EQ);

                        // Power rule for every other power that reaches this point, for example
                        // x^3 gives 3·x^(3+(-1)).
                        return reciprocalPower(argument).setNegative(argument.isNegative() ^ args[0].isNegative());
                    }
                case PRODUCT:
                    ruleKey = "pull_const_der";
                    Product product = (Product) argument;

                    // With at least two factors and one variable, the constant factors are pulled
                    // out and each variable factor is wrapped. 5·sin x returns 5·d/dx(sin x).
                    if (product.childCount() > 1 && MathExpressions.countVariables(product) == 1) {//this is cf(x)
                        //(cf(x))'=cf(x)'
                        hint = new Equation(new Derivative(variable, new Product(new Variable("c"), new Variable("f(x)"))),
                                new Product(new Variable("c"), new Derivative(variable, new Variable("f(x)")))
                                
                                , Equation.ComparisonOperator.EQ);

                        product = replaceVariables(product);
                        
                    } else if (!(product.childCount() <= 1 || MathExpressions.countVariables(product) != 0) && (product.containsKind(Expression.Kind.E) || product.containsKind(Expression.Kind.CONSTANT))) {
                        ruleKey = "der_const_zero";
                        return new IntegerValue(0);
                    }
                    // The rewritten product, or the unchanged one when neither test above matched,
                    // takes the combined sign.
                    return product.setNegative(argument.isNegative() ^ args[0].isNegative());
                case QUOTIENT:

                    Quotient quotient = (Quotient) argument;
                    Expression denominator = quotient.getDenominator();
                    Expression numerator = quotient.getNumerator();
                    // The checks below look at the denominator first. Because createRule rejects a
                    // variable on both sides, a denominator without one means the variable is in
                    // the numerator.
                    if (quotient.containsKind(Expression.Kind.VARIABLE)) {
                        if (denominator.containsKind(Expression.Kind.VARIABLE)) {
                            //the variable is in the denominator
                            int denomVariableIndex = findVariableIndex(denominator);
                            if (denominator.getKind() == Expression.Kind.RAISEDEXPRESSION) {

                                // move the power of the denominator across the fraction bar
                                try {
                                    Expression denominatorSqr;
                                    // MoveExponentAcross rewrites the denominator power so it no
                                    // longer sits under a fraction bar. If it throws, control
                                    // falls to the plain-quotient return after the branches.
                                    denominatorSqr = new SimplifyQuotient.MoveExponentAcross(denominator).getResult();
                                    ruleKey = "move_denom_other_sign";
                                    // Any numerator other than the integer 1 is kept as a constant
                                    // factor outside the new derivative. That step adds a second
                                    // rule, so the two translated keys are joined with a newline
                                    // into ruleKey, and messageReady stops describe from
                                    // translating the result again.
                                    if (numerator.getKind() != Expression.Kind.INTEGER || numerator.intValue() != 1) {
                                        messageReady = true;
                                       
                                        ruleKey = Translations.translateWithSpacing(ruleKey, false, true) + "\n" + Translations.translateWithSpacing("pull_const_der", true, true);
                                        hint = new Equation(new Derivative( new Variable("x"),new Variable("c*u")),
                                                new Product(new Variable("c"),new Derivative(new Variable("x"), new Variable("u")))
                                                
                                                , Equation.ComparisonOperator.EQ);

                                        // For example 3/x^2 returns 3 times the derivative of the
                                        // moved power.
                                        return new Product(numerator, new Derivative(variable, denominatorSqr.deepCopy())).setNegative(argument.isNegative() ^ args[0].isNegative());

                                    } else {

                                        // A numerator of exactly 1 needs no factor, so only the
                                        // moved power is differentiated.
                                        return new Derivative(variable, denominatorSqr.deepCopy()).setNegative(argument.isNegative() ^ args[0].isNegative());
                                    }
                                } catch (StepException ex) {
                                    // fall back to the plain quotient below
                                }

                            } else {
                                if (denominator.getKind() != Expression.Kind.VARIABLE) {
                                    //denominator is not a variable
                                    Expression result = new Quotient(new IntegerValue(1), denominator.getChild(denomVariableIndex));
                                    denominator.setChild(denomVariableIndex, new IntegerValue(1));

                                    // A two-factor denominator collapses to its other factor, so
                                    // 2·1 becomes 2. Larger products keep the 1 in place of the
                                    // removed factor.
                                    if (denominator.childCount() == 2) {
                                        if (denomVariableIndex == 0) {
                                            denominator = denominator.getChild(1);
                                        } else if (denomVariableIndex == 1) {
                                            denominator = denominator.getChild(0);
                                        }
                                    }
                                    //multiply it with numerator
                                    Quotient quotient1 = new Quotient(numerator, denominator);

                                    
                                    ruleKey = "pull_const_der";
                                    hint = new Equation(new Derivative( new Variable("x"),new Variable("c*u")),
                                                new Product(new Variable("c"),new Derivative(new Variable("x"), new Variable("u")))
                                                
                                                , Equation.ComparisonOperator.EQ);

                                    // Returns the constant part times the derivative of the
                                    // variable part. For 6/(2x) this is 6/2 · d/dx(1/x).
                                    return new Product(quotient1, new Derivative(variable, result)).setNegative(argument.isNegative() ^ args[0].isNegative());

                                } else {
                                    //the denominator is a lone variable
                                    try {
                                        Expression eqDenominator;
                                        ruleKey = "move_denom_other_sign";
                                        // A lone variable denominator is written as x^1 so
                                        // MoveExponentAcross can treat it as a power. A numerator
                                        // other than 1 is multiplied in, so 4/x becomes
                                        // d/dx(4·(moved x^1)) and the whole product is
                                        // differentiated by a later step.
                                        eqDenominator = new SimplifyQuotient.MoveExponentAcross(new Power(denominator, new IntegerValue(1))).getResult();
                                        if (numerator.getKind() != Expression.Kind.INTEGER || numerator.intValue() != 1) {
                                            eqDenominator = new Product(numerator, eqDenominator.deepCopy());
                                        }
                                        return new Derivative(variable, eqDenominator.deepCopy()).setNegative(argument.isNegative() ^ args[0].isNegative());

                                    } catch (StepException ex) {
                                        // fall back to the plain quotient below
                                    }
                                
                               
                                }

                            }
                            // Reached only after MoveExponentAcross has thrown. The quotient is
                            // reassembled from its current parts and returned inside a new
                            // Derivative.
                            quotient.setChild(0, numerator);
                            quotient.setChild(1, denominator);
                            return new Derivative(variable, quotient).setNegative(argument.isNegative() ^ args[0].isNegative());

                        }
                        // From here on the denominator is constant and the variable is in the
                        // numerator.
                        int numeratorIndex = findVariableIndex(numerator);
                        if (numerator.getKind() == Expression.Kind.RAISEDEXPRESSION) {

                            Expression statsExpression1;
                            ruleKey = "pull_const_der";
                            hint = new Equation(new Derivative( new Variable("x"),new Variable("c*u")),
                                                new Product(new Variable("c"),new Derivative(new Variable("x"), new Variable("u")))
                                                
                                                , Equation.ComparisonOperator.EQ);

                            // A power numerator keeps the denominator as the constant 1/den, so
                            // x^2/3 returns (1/3)·d/dx(x^2).
                            statsExpression1 = new Quotient(new IntegerValue(1), denominator);

                            return new Product(statsExpression1, new Derivative(variable, numerator)).setNegative(argument.isNegative() ^ args[0].isNegative());

                        }
                        if (numerator.getKind() == Expression.Kind.VARIABLE) {
                            // A variable numerator follows the same pattern, so x/3 returns
                            // (1/3)·d/dx(x).
                            Expression sqrt1 = new Quotient(new IntegerValue(1), denominator);
                            
                            ruleKey = "pull_const_der";
                                hint = new Equation(new Derivative( new Variable("x"),new Variable("c*u")),
                                                new Product(new Variable("c"),new Derivative(new Variable("x"), new Variable("u")))
                                                
                                                , Equation.ComparisonOperator.EQ);

                            return new Product(sqrt1, new Derivative(variable, numerator)).setNegative(argument.isNegative() ^ args[0].isNegative());
                        }

                        // The numerator is now a product. Its variable factor is taken out and
                        // replaced by 1, and a two-factor product collapses as in the denominator
                        // case. So 5x/2 returns (1/2·5)·d/dx(x).
                        Expression der = numerator.getChild(numeratorIndex);
                        numerator.setChild(numeratorIndex, new IntegerValue(1));
                        if (numerator.childCount() == 2) {
                            if (numeratorIndex == 0) {
                                numerator = numerator.getChild(1);
                            } else if (numeratorIndex == 1) {
                                numerator = numerator.getChild(0);
                            }
                        }
                        Product prod = new Product(new Quotient(new IntegerValue(1), denominator), numerator);
                        
                            ruleKey = "pull_const_der";
                                hint = new Equation(new Derivative( new Variable("x"),new Variable("c*u")),
                                                new Product(new Variable("c"),new Derivative(new Variable("x"), new Variable("u")))
                                                
                                                , Equation.ComparisonOperator.EQ);

                        return new Product(prod, new Derivative(variable, der)).setNegative(argument.isNegative() ^ args[0].isNegative());

                    }

                    // A quotient with no variable gives 0.
                    ruleKey = "der_const_zero";
                    return new IntegerValue(0);
                case ABSOLUTEVALUE:

                    // d/dx|u| is taken as u/|u|. The operand is reused as the numerator, and a
                    // sign-cleared copy of the absolute value becomes the denominator, so d/dx|x|
                    // returns x/|x|.
                    ruleKey = "der_abs";
                    hint = new Equation(new Derivative( null,new AbsoluteValue(new Variable("x"))),
                            new Quotient(new Variable("x"), new AbsoluteValue(new Variable("x")))
                           
                            , Equation.ComparisonOperator.EQ);

                    return new Quotient(argument.getChild(0), argument.deepCopy().setNegative(false))
                            .setNegative(argument.isNegative() ^ args[0].isNegative());
                case LOGARITHM:

                    // Only a logarithm of a bare variable is differentiated. Any other logarithm
                    // that reaches this point gives 0.
                    if (((Logarithm) argument).getArgument().getKind() == Expression.Kind.VARIABLE) {
                        ruleKey = "der_log";
                        //(log_b x)'=1/(x lnb)
                        hint = new Equation(argument,
                                logDerivative((Logarithm) argument)
                                
                                , Equation.ComparisonOperator.EQ);

                        // logDerivative is called separately for the hint and for the result, so
                        // each gets its own Quotient tree.
                        return logDerivative((Logarithm) argument).setNegative(argument.isNegative() ^ args[0].isNegative());
                    }
                    ruleKey = "der_const_zero";
                    return new IntegerValue(0);
                case E:
                    ruleKey = "der_const_zero";
                    return new IntegerValue(0);
                // createRule allows only a variable or a parenthesized variable as a trig operand,
                // so the trig results below use getChild(0) directly and add no chain factor.
                case COSINUS:
                    //(cosx)'=-sinx
                    ruleKey = "der_cos";
                    hint = new Equation(new Derivative( variable,new Cosine(new Variable("x"))),
                                               new Sine(new Variable("x")).setNegative(true)
                            
                                               , Equation.ComparisonOperator.EQ);
                    // The built-in minus is applied by negating the XOR. d/dx(cos x) gives -sin x,
                    // and d/dx(-cos x) gives sin x.
                    return new Sine(argument.getChild(0)).setNegative(!(argument.isNegative() ^ args[0].isNegative()));
                case COSINUSH:
                    //(coshx)'=sinhx
                    ruleKey = "der_hcos";
                    hint = new Equation(
                            new Derivative(
                                    new Variable("u"), new HyperbolicCosine(new Variable("x"))),
                            new HyperbolicSine(new Variable("x"))
                           
                            , Equation.ComparisonOperator.EQ);
                    return new HyperbolicSine(argument.getChild(0)).setNegative(argument.isNegative() ^ args[0].isNegative());
                case COSECANT:
                    ruleKey = "der_csc";
                    //(cscx)'=-cscxcotx
                    hint = new Equation(new Derivative( variable,new Cosecant(new Variable("x"))),
                            new Product(new Cosecant(new Variable("x")).setNegative(true), new Cotangent(new Variable("x")))
                             
                            , Equation.ComparisonOperator.EQ);

                    // -csc u·cot u is encoded through the product's sign, which is the negated
                    // XOR, not through the Cosecant's own sign.
                    return new Product(new Cosecant(argument.getChild(0)).deepCopy()
                            , new Cotangent(argument.getChild(0))).setNegative(!(argument.isNegative() ^ args[0].isNegative()));
                case COSECANTH:
                    //(cschx)'=-cschxcothx
                    ruleKey = "der_hcos";
                    hint = new Equation(new Derivative(new Variable("u"), new HyperbolicCosecant(new Variable("x"))),
                            new Product(new HyperbolicCosecant(new Variable("x")), new HyperbolicCotangent(new Variable("x"))).setNegative(true)
                           
                            , Equation.ComparisonOperator.EQ);

                    // -csch u·coth u, with the minus again carried by the product's sign.
                    return new Product(new HyperbolicCosecant(argument.getChild(0)), new HyperbolicCotangent(argument.getChild(0))).setNegative(!(argument.isNegative() ^ args[0].isNegative()));
                case TANGENT:
                    //(tanx)'=1/(cosx)^2
                    ruleKey = "der_tan";
                    hint = new Equation(new Derivative( variable,new Tangent(new Variable("x"))),
                            new Quotient(new IntegerValue(1), new Power(new Cosine(new Variable("x")), new IntegerValue(2)))
                           
                            , Equation.ComparisonOperator.EQ);

                    // 1/cos²u, built as 1 over the power 2 of a new Cosine.
                    return new Quotient(new IntegerValue(1), new Power(new Cosine(argument.getChild(0)), new IntegerValue(2))).setNegative(argument.isNegative() ^ args[0].isNegative());
                case TANGENTH:
                    //(tanhx)'=(sechx)^2
                    ruleKey = "der_htan";
                    hint = new Equation(new Derivative(
                            new Variable("u"), new HyperbolicTangent(new Variable("x"))),
                            new Power(new HyperbolicSecant(new Variable("x")), new IntegerValue(2))
                           
                            , Equation.ComparisonOperator.EQ);

                    // sech²u, with sign taken from the XOR like the other rules that have no
                    // built-in minus.
                    return new Power(new HyperbolicSecant(argument.getChild(0)), new IntegerValue(2)).setNegative(argument.isNegative() ^ args[0].isNegative());
                case SINUS:
                    //(sinx)'=cosx
                    ruleKey = "der_sin";
                    hint = new Equation(
                            new Derivative(
                                    variable, new Sine(new Variable("x"))),
                            new Cosine(new Variable("x"))
                            
                            , Equation.ComparisonOperator.EQ);
                    return new Cosine(argument.getChild(0)).setNegative(argument.isNegative() ^ args[0].isNegative());
                case SINUSH:
                    //(sinhx)'=coshx
                    ruleKey = "der_hsin";
                    hint = new Equation(
                            new Derivative(
                                    new Variable("u"), new HyperbolicSine(new Variable("x"))),
                            new HyperbolicCosine(new Variable("x"))
                            
                            , Equation.ComparisonOperator.EQ);

                    return new HyperbolicCosine(argument.getChild(0)).setNegative(argument.isNegative() ^ args[0].isNegative());
                case COTANGENT:
                    //(cotx)'=-1/(sinx)^2
                    ruleKey = "der_cot";
                    hint = new Equation(new Derivative(
                            variable, new Cotangent(new Variable("x"))),
                            new Quotient(new IntegerValue(1), new Power(new Sine(new Variable("x")), new IntegerValue(2))).setNegative(true)
                           
                            , Equation.ComparisonOperator.EQ);

                    // -1/sin²u, with the negated XOR giving the leading minus.
                    return new Quotient(new IntegerValue(1), new Power(new Sine(argument.getChild(0)), new IntegerValue(2))).setNegative(!(argument.isNegative() ^ args[0].isNegative()));
                case COTANGENTH:
                    //(cothx)'=-1/(sinhx)^2
                    ruleKey = "der_hcot";
                    hint = new Equation(new Derivative(
                            new Variable("u"), new HyperbolicCotangent(new Variable("x"))),
                            new Power(new HyperbolicCosecant(new Variable("x")), new IntegerValue(2)).setNegative(true)
                            
                            , Equation.ComparisonOperator.EQ);

                    // -csch²u, built as a power of the hyperbolic cosecant.
                    return new Power(new HyperbolicCosecant(argument.getChild(0)), new IntegerValue(2)).setNegative(!(argument.isNegative() ^ args[0].isNegative()));
                case SECANT:
                    //(secx)'=secxtanx
                    ruleKey = "der_sec";
                    hint = new Equation(new Derivative( variable,new Secant(new Variable("x"))),
                            new Product(new Secant(new Variable("x")), new Tangent(new Variable("x")))
                           
                            , Equation.ComparisonOperator.EQ);
                    // sec u·tan u, without a built-in minus.
                    return new Product(new Secant(argument.getChild(0)), new Tangent(argument.getChild(0))).setNegative(argument.isNegative() ^ args[0].isNegative());
                case SECANTH:
                    //(sechx)'=-sechxtanhx
                    ruleKey = "der_hsec";
                    hint = new Equation(new Derivative(
                            new Variable("u"), new HyperbolicSecant(new Variable("x"))),
                            new Product(new HyperbolicSecant(new Variable("x")), new HyperbolicTangent(new Variable("x"))).setNegative(true)
                            
                            , Equation.ComparisonOperator.EQ);

                    // -sech u·tanh u, with the minus on the product.
                    return new Product(new HyperbolicSecant(argument.getChild(0)), new HyperbolicTangent(argument.getChild(0))).setNegative(!(argument.isNegative() ^ args[0].isNegative()));

                case ARCCOS:
                    //(arccos x)'=-1/sqrt(1-x^2)
                    ruleKey = "der_inv_cos";
                    hint = new Equation(new Derivative( variable,new ArcCosine(new Variable("x"))),
                            new Quotient(new IntegerValue(1), new Root(new Sum(new IntegerValue(1), new Power(new Variable("x"), new IntegerValue(2)).setNegative(true)))).setNegative(true)
                           
                            , Equation.ComparisonOperator.EQ);

                    // The square is built as a sign-flagged power inside the sum, so the root
                    // holds 1 + (-(u^2)). The whole quotient gets the negated XOR, which gives
                    // -1/√(1-u²).
                    return new Quotient(new IntegerValue(1), new Root(new Sum(new IntegerValue(1), new Power(argument.getChild(0), new IntegerValue(2)).deepCopy().setNegative(true))))
                            .setNegative(!(argument.isNegative() ^ args[0].isNegative()));
                case ARCCOT:
                    //(arccot x)'=-1/(x^2+1)
                    ruleKey = "der_inv_cot";
                    hint = new Equation(new Derivative( variable,new ArcCotangent(new Variable("x"))),
                            new Quotient(new IntegerValue(1), new Sum(new Power(new Variable("x"), new IntegerValue(2)), new IntegerValue(1))).setNegative(true)
                            
                            , Equation.ComparisonOperator.EQ);

                    // -1/(u²+1), with a copy of the operand used for the square.
                    return new Quotient(new IntegerValue(1), new Sum(new Power(argument.getChild(0).deepCopy(), new IntegerValue(2)), new IntegerValue(1))
                    ).setNegative(!(argument.isNegative() ^ args[0].isNegative()));
                case ARCCSCH:
                    //(arcsch x)'=-1/(|x|√(x^2+1))
                    ruleKey = "der_ihcos";
                    hint =new Equation(new Derivative( new Variable("u"),new ArcHyperbolicSecant(new Variable("x"))),
                            new Quotient(new IntegerValue(1), 
                                    new Product(new AbsoluteValue(new Variable("x")), new Root(new Sum(new Power(new Variable("x"), 2), new IntegerValue(1))))).setNegative(true)
                            
                            , Equation.ComparisonOperator.EQ);
                    
                    // -1/(|u|·√(u²+1)). The operand node appears twice in this tree without
                    // copying.
                    return new Quotient(new IntegerValue(1), 
                            new Product(new AbsoluteValue(argument.getChild(0)), new Root(new Sum(new Power(argument.getChild(0), 2), new IntegerValue(1))))
                    ).setNegative(!(argument.isNegative() ^ args[0].isNegative()));
                case ARCSINH:
                    //(arsinh x)'=1/sqrt(x^2+1)
                    ruleKey = "der_ihsin";
                    hint = new Equation(new Derivative( new Variable("u"),new ArcHyperbolicSine(new Variable("x"))),
                            new  Quotient(new IntegerValue(1), new Root(new Sum(new Power(new Variable("x"), 2), new IntegerValue(1))))
                            
                            , Equation.ComparisonOperator.EQ);


                    // 1/√(u²+1), using the power constructor that takes the exponent as a number.
                    return new Quotient(new IntegerValue(1), new Root(new Sum(new Power(argument.getChild(0), 2), new IntegerValue(1)))
                    ).setNegative(argument.isNegative() ^ args[0].isNegative());
                case ARCCOSH:
                    //(arcosh x)'=1/sqrt(x^2-1)
                    ruleKey = "der_ihcos";
                    hint = new Equation(new Derivative( new Variable("u"),new ArcHyperbolicCosine(new Variable("x"))),
                            new Quotient(new IntegerValue(1), new Root(new Sum(new Power(new Variable("x"), 2), new IntegerValue(-1))))
                            
                            , Equation.ComparisonOperator.EQ);

                    // 1/√(u²-1), with the minus written as the integer -1 added inside the sum.
                    return new Quotient(new IntegerValue(1), new Root(new Sum(new Power(argument.getChild(0), 2), new IntegerValue(-1)))
                    ).setNegative(argument.isNegative() ^ args[0].isNegative());

                case ARCTAN:
                    //(arctan x)'=1/(x^2+1)
                    ruleKey = "der_inv_tan";
                    hint = new Equation(
                            new Derivative(
                                    variable, new ArcTangent(new Variable("x"))),
                            new Quotient(new IntegerValue(1), new Sum(new Power(new Variable("x"), new IntegerValue(2)), new IntegerValue(1)))
                           
                            , Equation.ComparisonOperator.EQ);
                    // 1/(u²+1), without a built-in minus.
                    return new Quotient(new IntegerValue(1), new Sum(new Power(argument.getChild(0).deepCopy(), new IntegerValue(2)), new IntegerValue(1))).setNegative(argument.isNegative() ^ args[0].isNegative());
                case ARCTANH:
                    //(artanh x)'=1/(1-x^2), the result is built after the switch
                    ruleKey = "der_ihtan";
                    hint = new Equation(new Derivative( new Variable("u"),new ArcHyperbolicTangent(new Variable("x"))),
                            new Quotient(new IntegerValue(1), new Sum(new Power(new Variable("x"), 2).setNegative(true), new IntegerValue(1)))
                           
                            , Equation.ComparisonOperator.EQ);
                    // Only the key and hint are set here. The result is the shared quotient built
                    // after the switch.
                    break;
                case ARCCOTH:
                    // Leaves ruleKey as it was, so the code after the switch supplies the arcoth
                    // key and hint when ruleKey is still empty.
                    break;
                case ARCSIN:
                    //(arcsin x)'=1/sqrt(1-x^2)
                    ruleKey = "der_inv_sin";
                    hint = new Equation(
                            new Derivative(
                                    variable, new ArcSine(new Variable("x"))),
                            new Quotient(new IntegerValue(1),
                                    new Root(
                                            new Sum(
                                                    new IntegerValue(1),
                                                    new Power(
                                                            new Variable("x"), new IntegerValue(2))
                                                    .setNegative(true)
                                            )
                                    ))
                           
                            , Equation.ComparisonOperator.EQ);

                    // 1/√(1-u²), built like the arccos result but without the outer minus.
                    return new Quotient(new IntegerValue(1), new Root(new Sum(new IntegerValue(1), new Power(argument.getChild(0), new IntegerValue(2)).deepCopy().setNegative(true)))).setNegative(argument.isNegative() ^ args[0].isNegative());
                case ARCSECH:
                    //(arsech x)'=-1/(x√(1-x^2))
                    ruleKey = "der_ihsec";
                    hint = new Equation(new Derivative( new Variable("u"),new ArcHyperbolicSecant(new Variable("x"))),
                            new Quotient(new IntegerValue(1), 
                                    new Product(argument.getChild(0), new Root(new Sum(new Power(argument.getChild(0), 2).setNegative(true), new IntegerValue(1))))).setNegative(true)
                           
                            , Equation.ComparisonOperator.EQ);


                    // -1/(u·√(1-u²)), with the minus carried by the negated XOR on the quotient.
                    return new Quotient(new IntegerValue(1), 
                            new Product(argument.getChild(0), new Root(new Sum(new Power(argument.getChild(0), 2).setNegative(true), new IntegerValue(1))))
                    ).setNegative(!(argument.isNegative() ^ args[0].isNegative()));
                
                default:
                    // Any kind not handled above yields null, since statsExpression is still unset
                    // at this point.
                    return statsExpression;

            }
            // Reached only from the artanh and arcoth cases. ruleKey is empty here only for arcoth
            // on a step whose ruleKey was never set, because artanh has just set its own.
            if (ruleKey.isEmpty()) {
                //(arcoth x)'=1/(1-x^2)
                ruleKey = "der_ihcot";
                hint = new Equation(new Derivative(
                        new Variable("u"), new ArcHyperbolicCotangent(new Variable("x"))),
                        new Quotient(new IntegerValue(1), new Sum(new Power(new Variable("x"), 2).setNegative(true), new IntegerValue(1)))
                     
                        , Equation.ComparisonOperator.EQ);
                

            }

            // artanh and arcoth share the formula 1/(1-u²), built as 1/(-(u²)+1) and given the
            // combined sign flag. For example artanh x gives 1/(-(x^2)+1).
            statsExpression = new Quotient(new IntegerValue(1), new Sum(new Power(argument.getChild(0), 2).setNegative(true), new IntegerValue(1))
            ).setNegative(argument.isNegative() ^ args[0].isNegative());
               
        }
        // Returns 0 for an operand with no variable, or the quotient built for artanh and arcoth.
        return statsExpression;
    }

    /**
     * Only nodes of kind DIFFERENTATION are considered. createRule may still return null, a
     * SimplifyStep for roots, or a DerivativeRule.
     */
    @Override
    public BaseStep tryApply(SolveContext context) {
        Expression expression = context.getExpression();
        
        if (expression.getKind() == Expression.Kind.DIFFERENTATION) {
            return DerivativeRule.createRule((Derivative) expression);
            
        } else {
            return null;
        }

    }

    /**
     * Reads the state left by computeResult. Before it runs, ruleKey is empty and hint is null.
     */
    @Override
    public StatementText describe() {

        StatementText encodedTextTest = new StatementText();

        // Text marked ready was already built from translated keys in the quotient branch, so it
        // is appended as is. Every other key is translated here.
        if (messageReady) {
            encodedTextTest.appendText(ruleKey);
        } else {
            encodedTextTest.appendText(Translations.translateWithSpacing(ruleKey, false, true));
        }
        // Only rules that set a hint show a formula. The constant-zero paths that do not set one
        // append only the text.
        if (hint != null) {
            encodedTextTest.appendExpression(hint);
        }
        return encodedTextTest;
    }

}
