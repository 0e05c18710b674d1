/*
 * Decomposes a rational function into partial fractions. expand writes the numerator as a
 * template: for each denominator factor, one unknown letter (A to I) for a linear factor or two
 * for a quadratic one, times the product of the other factors. A repeated factor f^p gives p such
 * terms. The template's letter coefficients for each power of the variable form a linear system
 * against the numerator, which Gaussian elimination solves, and collectTerms places each solved
 * value over its factor. Both passes walk the factors in the same order and thread a letter index,
 * so each value returns to its factor; −1 marks an unsupported factor.
 */
package integration.rules;

import java.util.ArrayList;

import algebra.solver.DecimalToFraction;
import algebra.solver.ExpressionMatcher;
import algebra.solver.GaussianElimination;
import algebra.solver.MathExpressions;
import app.solver.Evaluator;
import app.base.StatementText;
import app.base.VariableSolver;
import algebra.expr.Constant;
import algebra.expr.Expression;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Sum;
import algebra.expr.Variable;
import app.steps.ExpressionStep;

/*
Converts fractions into partial fractions expansion
 */
public class ExpandFractionOp extends ExpressionStep {
  /**
   * The decomposed sum, returned as the step's result.
   */
  private final Sum expansion;

  public ExpandFractionOp(Quotient quotient, Sum expansion) {
    super(quotient);
    this.expansion = expansion;
  }

  // Builds the expansion terms for one factor from the solved coefficients,
  // returning the index of the next unused coefficient or -1
  public static byte collectTerms(Expression quotient,
                                  double[] matrix,
                                  ArrayList<Expression> expansionTerms,
                                  byte letter,
                                  int factorIndex,
                                  int factorExponent,
                                  Expression factor) {
    // Stays −1 when the solved value has no fraction form or the factor degree is neither 1 nor 2.
    byte nextLetter = -1;
    Expression coefficient = DecimalToFraction.fromDouble(matrix[letter]);
    if (coefficient != null) {
      // A linear factor consumes one value; a zero value still advances the index but adds no
      // term.
      if (factorExponent == 1) {
        if (coefficient.getKind() == Expression.Kind.INTEGER
            && coefficient.intValue() == 0) {
          nextLetter = (byte) (letter + 1);
        } else {
          nextLetter = (byte) (letter + 1);
          expansionTerms.add(
              new Quotient(
                  DecimalToFraction.fromDouble(matrix[letter]),
                  factor
              )
          );
        }
      } else if (factorExponent == 2) {
        if (coefficient.getKind() == Expression.Kind.INTEGER
            && coefficient.intValue() == 0
            && DecimalToFraction
              .fromDouble(matrix[letter + 1])
              .getKind() == Expression.Kind.INTEGER
            && DecimalToFraction
              .fromDouble(matrix[letter + 1])
              .intValue() == 0) {
          nextLetter = (byte) (letter + 2);
        } else {
          byte secondLetter = (byte) (letter + 1);
          nextLetter = (byte) (secondLetter + 1);
          expansionTerms.add(
              new Quotient(
                  new Sum(
                      new Product(
                          DecimalToFraction.fromDouble(matrix[letter]),
                          quotient.findSubterm(Expression.Kind.VARIABLE)
                      ),
                      DecimalToFraction.fromDouble(matrix[secondLetter])
                  ),
                  factor
              )
          );
        }
      }
    }
    return nextLetter;
  }

  // Builds the terms with unknown coefficients for one factor,
  // returning the index of the next unused letter or -1
  public static byte collectLetterTerms(Expression quotient,
                                        Expression[] factors,
                                        ArrayList<Expression> expansionTerms,
                                        char[] greekCapitalLetters,
                                        byte letter,
                                        int factorIndex,
                                        int factorExponent,
                                        Expression factor) {
    // Degree 1 adds letter × factor and advances the index by one; degree 2 adds (letter·x + next
    // letter) × factor and advances by two; any other degree returns −1. Here factor is the
    // product of the other denominator factors, so the terms sum to the numerator once the letters
    // are solved.
    if (factorExponent == 1) {
      expansionTerms.add(
          new Product(
            new Constant(String.valueOf(greekCapitalLetters[letter++])),
              factor
          )
      );
      return letter;
    }
    if (factorExponent == 2) {
      expansionTerms.add(
          new Product(
              new Sum(
                new Product(
                  new Constant(String.valueOf(greekCapitalLetters[letter++])),
                  quotient.findSubterm(Expression.Kind.VARIABLE)
                ),
                new Constant(String.valueOf(greekCapitalLetters[letter++]))
              ),
              factor
          )
      );
      return letter;
    }

    return -1;
  }

  public static ExpandFractionOp expand(Quotient quotient, Evaluator transformer) {
    Expression numerator = quotient.getNumerator().unwrap().deepCopy();
    Expression denominator = quotient.getDenominator().unwrap();

    // A single power is the only factor; anything else is taken as a product whose children are
    // the factors.
    Expression[] factors = denominator.getKind() == Expression.Kind.RAISEDEXPRESSION ?
                           new Expression[] {denominator}
        : ((Product) denominator).getChildren();

    ArrayList<Expression> expansionTerms = new ArrayList<Expression>();
    char[] greekCapitalLetters = new char[] {
        'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I' };
    byte letter = 0;
    for (int i = 0; i < factors.length; i++) {
      if (factors[i].unwrap().getKind() != Expression.Kind.RAISEDEXPRESSION) {
        letter = collectLetterTerms(
            denominator,
            factors,
            expansionTerms,
            greekCapitalLetters,
            letter,
            i,
            MathExpressions.polynomialDegree(factors[i].unwrap()),
            MathExpressions.withoutIndex(factors, i)
        );
      } else {
        if (!((Power) factors[i].unwrap()).getExponent().isNumber()) {
          return null;
        }
        int power = ((Power) factors[i].unwrap()).getExponent().intValue();
        Expression factor = ((Power) factors[i].unwrap()).getBase();
        int exponent = MathExpressions.polynomialDegree(factor);
        // For f^p, term j is multiplied by f^(j−1) and the other factors. Example 1/((x−1)²(x+2)):
        // j = 1 gives A·(x+2), j = 2 gives B·(x−1)·(x+2), and the plain factor gives C·(x−1)².
        // This matches A/(x−1)² + B/(x−1) + C/(x+2).
        for (int j = 1; j <= power; j++) {
          letter = collectLetterTerms(
              denominator,
              factors,
              expansionTerms,
              greekCapitalLetters,
              letter,
              i,
              exponent,
              new Product(
                  new Power(
                      factor,
                      j - 1),
                  MathExpressions.withoutIndex(factors, i)
              )
          );
        }
      }
      if (letter == -1) {
        return null;
      }
    }

    // Simplifying in mode 1 spreads the template into monomials, and a product numerator is
    // simplified the same way before the mode is restored. In the example: x² has B + C, x has A +
    // B − 2C, and the constant is 2A − 2B + C.
    Sum knowns = new Sum(expansionTerms.toArray(new Expression[0]));
    int oldMode = transformer.getMode();
    transformer.setMode(1);
    Object[] stepsKnowns = transformer.simplifyTrace((Expression) knowns, 0);
    if (stepsKnowns != null) {
      knowns = (Sum) ((Sum) stepsKnowns[0]).deepCopy();
    }
    if (numerator.getKind() == Expression.Kind.PRODUCT) {
      Object[] stepsKnown = transformer.simplifyTrace(numerator, 0);
      if (stepsKnown != null) {
        numerator = ((Expression) stepsKnown[0]).deepCopy();
      }
    }
    transformer.setMode(oldMode);
    // One equation per power from 0 to the template's degree.
    Expression[] coeflinealPolzomial = new Expression[MathExpressions.polynomialDegree(knowns)
        + 1];
    if (coeflinealPolzomial.length == 0) {
      return null;
    }
    for (int i = 0; i < coeflinealPolzomial.length; i++) {
      ArrayList<Expression> paramS = new ArrayList<Expression>();
      for (int k = 0; k < knowns.childCount(); k++) {
        if (MathExpressions.polynomialDegree(knowns.getChild(k)) == i) {
          paramS.add(MathExpressions.stripVariable(knowns.getChild(k)));
        }
      }
      // A power with no template term leaves the system incomplete, so the expansion stops.
      if (paramS.size() == 0) {
        return null;
      }
      if (paramS.size() == 1) {
        // Letters are turned into variables so that simplifyTerm below reads each term back as a
        // Variable whose first character names its letter.
        coeflinealPolzomial[i] = VariableSolver.constantToVariableExcept(
            paramS.get(0).deepCopy(),
            "krejt"
        );
      } else {
        coeflinealPolzomial[i] = VariableSolver.constantToVariableExcept(
            new Sum(paramS.toArray(new Expression[0]))
            .deepCopy(),
            "krejt"
        );
      }
    }
    // Rows are powers of the variable and columns are letters. Each cell sums the numeric
    // coefficients of that letter at that power, and a lone letter counts as ±1 by its sign. The
    // example's constant row is [2, −2, 1].
    double[][] Polinomios = new double[coeflinealPolzomial.length][coeflinealPolzomial.length];
    for (int i = 0; i < Polinomios.length; i++) {
      if (coeflinealPolzomial[i].childCount() <= 1) {
        for (int k = 0; k < letter; k++) {
          if (((Variable)ExpressionMatcher
              .simplifyTerm(coeflinealPolzomial[i]))
                .getSymbol()
                .charAt(0) == greekCapitalLetters[k]) {
            Polinomios[i][k] += (coeflinealPolzomial[i].isNegative() ? -1 : 1);
          }
        }
      } else {
        for (int j = 0; j < (coeflinealPolzomial[i].getKind() == Expression.Kind.SUM ?
            coeflinealPolzomial[i].childCount() : 1); j++) {
          for (int k = 0; k < letter; k++) {
            if (coeflinealPolzomial[i].getKind() != Expression.Kind.SUM) {
              if (((Variable)ExpressionMatcher
                  .simplifyTerm(coeflinealPolzomial[i]))
                    .getSymbol()
                    .charAt(0) == greekCapitalLetters[k]) {
                Polinomios[i][k] += MathExpressions
                  .stripVariable(coeflinealPolzomial[i])
                  .floatValue();
              }
            } else if (((Variable)ExpressionMatcher
                .simplifyTerm(coeflinealPolzomial[i]
                    .getChild(j)))
                      .getSymbol()
                      .charAt(0) == greekCapitalLetters[k]) {
              Polinomios[i][k] += MathExpressions
                .stripVariable(coeflinealPolzomial[i]
                    .getChild(j))
                    .floatValue();
            }
          }
        }
      }
    }

    // The right-hand side holds the numeric coefficient of each power in the numerator, zero where
    // absent; for numerator 1 it is [1, 0, 0].
    double[] coeflinealY = new double[coeflinealPolzomial.length];
    if (numerator.getKind() != Expression.Kind.SUM) {
      coeflinealY[MathExpressions.polynomialDegree(numerator)] = MathExpressions
        .stripVariable(numerator).floatValue();
    } else {
      for (int i = 0; i < numerator.childCount(); i++) {
        coeflinealY[MathExpressions.polynomialDegree(numerator.getChild(i))] = MathExpressions
          .stripVariable(numerator.getChild(i)).floatValue();
      }
    }

    // The solution is indexed by letter; the example gives A = 1/3, B = −1/9 and C = 1/9.
    double[] finalResult = GaussianElimination
      .solveLinearSystem(Polinomios.clone(), coeflinealY.clone());
    ArrayList<Expression> results = new ArrayList<Expression>();
    try {
      byte resultLetter = 0;
      // This second pass follows the template's order, with powers running from p down to 1 so the
      // first letter of f^p lands over f^p. The example becomes (1/3)/(x−1)² + (−1/9)/(x−1) +
      // (1/9)/(x+2).
      for (int i = 0; i < factors.length; i++) {
        if (factors[i].unwrap().getKind() != Expression.Kind.RAISEDEXPRESSION) {
          resultLetter = collectTerms(
              denominator,
              finalResult,
              results,
              resultLetter,
              i,
              MathExpressions.polynomialDegree(factors[i].unwrap()),
              factors[i]
          );
          if (resultLetter == -1) {
            return null;
          }
        } else {
          int power = ((Power) factors[i].unwrap()).getExponent().intValue();
          Expression factor = ((Power) factors[i].unwrap()).getBase();
          int exponent = MathExpressions.polynomialDegree(factor);
          for (int j = power; j >= 1; j--) {
            resultLetter = collectTerms(
                denominator,
                finalResult,
                results,
                resultLetter,
                i,
                exponent,
                new Power(
                    factor,
                    j
                )
            );
            if (resultLetter == -1) {
              return null;
            }
          }
        }
      }
    } catch (ArithmeticException e) {
      return null;
    }
    // Fewer than two terms is not a decomposition, so null is returned.
    if (results.size() == 1 || results.size() == 0) {
      return null;
    }
    return new ExpandFractionOp(quotient, new Sum(results.toArray(new Expression[0])));
  }

  @Override
  protected Expression computeResult() {
    return getExpansion();
  }

  @Override
  public StatementText describe() {
    StatementText str = new StatementText();
    str.appendTranslated("ExpandFractionOp", false, true);
    return str;
  }

  protected Sum getExpansion() {
    return expansion;
  }
}
