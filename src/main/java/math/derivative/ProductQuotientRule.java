/*
 * Applies the product or quotient rule to a derivative whose inner expression is a product or a
 * quotient. create, reached through tryApply and createFromNode, decides whether the rule fits.
 * computeResult builds the differentiated expression. describe shows the rule name and its general
 * u/v form. computeResult stores those two in fields, so describe has them only after the result
 * has been computed.
 */
package math.derivative;

import java.util.ArrayList;
import java.util.List;

import algebra.expr.Derivative;
import algebra.expr.Equation;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.IntegerValue;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Sum;
import algebra.expr.Variable;
import algebra.solver.MathExpressions;
import app.base.StatementText;
import app.base.Translations;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;

/**
 * Differentiate products and quotients.
 */
public class ProductQuotientRule extends ExpressionStep implements StepFactory {

    /**
     * Translated rule name. computeResult sets it and describe reads it.
     */
    private String ruleKey;
    /**
     * The general u/v form of the rule that was applied. describe shows it only when it is set.
     */
    private Expression equivalentRule;

    public ProductQuotientRule() {
    }

    private ProductQuotientRule(final Derivative details, Expression variable, Expression product) {
        super(new Expression[1]);
        args[0] = details;
    }

    /**
     * A product qualifies only with more than one factor and more than one variable, as counted by
     * MathExpressions.countVariables. Any quotient qualifies. Every other kind returns null, so
     * other rules can be tried.
     */
    public static ProductQuotientRule create(final Derivative dr) {
        Expression variable = dr.resolveVariable();
            Expression p = dr.getChild(0).deepCopy().unwrap();
            
            switch (p.getKind()) {
                case PRODUCT: {
                    Product product = (Product) p;
                    if (!(product.childCount() > 1 && MathExpressions.countVariables(product) > 1))
                        return null;
                    break;
                }
                case QUOTIENT:
                    break;
                default: {
                    return null;
                }
            }
            return new ProductQuotientRule(dr, variable, p);
    }

    @Override
    public Expression computeResult() {
        Expression result = null;

        Expression variable = ((Derivative) args[0]).resolveVariable();
        // Works on a deep copy of the inner expression so the result does not share nodes with the
        // input.
        Expression p = args[0].getChild(0).deepCopy().unwrap();
        
        switch (p.getKind()) {
            case PRODUCT: {
                ruleKey = Translations.translateWithSpacing("use_drv_rule_prod", false, true);
                equivalentRule = new Equation(
                        new Derivative(variable, new Product(new Variable("u"), new Variable("v"))),
                        new Sum(
                                new Product(new Derivative(variable, new Variable("u")), new Variable("v")),
                                new Product(new Variable("u"), new Derivative(variable, new Variable("v")))
                        ), Equation.ComparisonOperator.EQ
                );
                Product product = (Product) p;
                MathExpressions.countVariables(product);
                List<Expression> derivatives = new ArrayList<>();
                List<Expression> constants = new ArrayList<>();
                List<Expression> variables = new ArrayList<>();

                // Factors containing any variable go to variables and all others go to constants.
                // The constants are factored out and not differentiated.
                for (int i = 0; i < p.childCount(); i++) {
                    if (product.getChild(i).containsKind(Kind.VARIABLE))
                        variables.add(product.getChild(i).setNegative(product.getChild(i).isNegative()));
                    else
                        constants.add(product.getChild(i).setNegative(product.getChild(i).isNegative()));
                }
                
                // For each variable factor i, a copy of the factor list gets factor i replaced by
                // its derivative. For example, d/dx(3·x·sin x) gives constants [3] and terms
                // d(x)·sin x and x·d(sin x), so the result is 3·(d(x)·sin x + x·d(sin x)).
                for (int i = 0; i < variables.size(); i++) {
                    List<Expression> newArray = (List<Expression>) ((ArrayList) variables).clone();
                    newArray.set(i, new Derivative(variable, variables.get(i)));
                    derivatives.add(new Product(newArray.toArray(new Expression[newArray.size()])));
                }
                // The sign is the XOR of the product's and the derivative's negative flags, so two
                // negatives cancel. When there are no constants, the bare sum is returned.
                result = constants.size() == 0
                        ? new Sum(derivatives.toArray(new Expression[derivatives.size()])).setNegative(product.isNegative() ^ args[0].isNegative())
                        : new Product(
                                new Product(constants.toArray(new Expression[constants.size()])),
                                new Sum(derivatives.toArray(new Expression[derivatives.size()]))

                        ).setNegative(product.isNegative() ^ args[0].isNegative());
                break;
            }
            case QUOTIENT: {
                ruleKey = Translations.translateWithSpacing("use_drv_rule_qut", false, true);
                equivalentRule = new Equation(
                        new Derivative(variable, new Quotient(new Variable("u"), new Variable("v"))),
                        new Quotient(
                                new Sum(
                                        new Product(new Variable("v"), new Derivative(variable, new Variable("u"))),
                                        new Product(new Derivative(variable, new Variable("v")), new Variable("u")).setNegative(true)
                                ),
                                new Power(new Variable("v"), new IntegerValue(2))
                        ), Equation.ComparisonOperator.EQ
                );

                Quotient q = (Quotient) p;
                Expression den = q.getDenominator();

                Expression num = q.getNumerator();

                // Builds (den·d(num) − d(den)·num) / den², the u/v form with u as numerator and v
                // as denominator. For example, d/dx(x/(x+1)) becomes ((x+1)·d(x) −
                // d(x+1)·x)/(x+1)².
                Product product1 = new Product(den, new Derivative(variable, num));
                Product product2 = new Product(new Derivative(variable, den), num);
                // As for products, the negative flags of the quotient and the derivative are XORed
                // into the overall sign.
                result = new Quotient(
                        new Sum(product1, product2.setNegative(true)),
                        new Power(den, new IntegerValue(2))
                ).setNegative(p.isNegative() ^ args[0].isNegative());
                break;
            }
            default:
                break;
        }
        return result;
    }

    /**
     * Returns null unless the node holds a derivative.
     */
    public ProductQuotientRule createFromNode(SolveContext node) {
        Expression ex = node.getExpression();
        if (ex.getKind() != Kind.DIFFERENTATION) return null;
        return ProductQuotientRule.create((Derivative) ex);
    }

    @Override
    public BaseStep tryApply(SolveContext node) {
        return createFromNode(node);
    }

    @Override
    public StatementText describe() {
        StatementText text = new StatementText();
        text.appendText(ruleKey);
        if (equivalentRule != null)
            text.appendExpression(equivalentRule);
        return text;
    }
}
