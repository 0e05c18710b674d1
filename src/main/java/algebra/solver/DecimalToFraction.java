/*
 * Turns a double into an exact expression: an integer, a few known roots and fractions, or a
 * numerator/denominator pair read from the decimal digits. The digit path goes convertDouble, then
 * fractionParts, then splitDecimal, then findRepeatingUnit and countOccurrences. As a solver step
 * it is offered only when a DECIMAL node converts to a non-decimal result. computeResult repeats
 * the same conversion from the argument's string form.
 */
package algebra.solver;

import java.math.BigDecimal;

import app.solver.SolveContext;
import app.base.StatementText;
import algebra.expr.DecimalNumber;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
import algebra.expr.IntegerValue;
import algebra.expr.Quotient;
import algebra.expr.Root;
import app.steps.BaseStep;
import app.steps.ExpressionStep;
import app.steps.StepFactory;
import solver.trig.ExactValueFunction;

/**
 * Convert a decimal number to its equivalent fraction
 *
 */
public class DecimalToFraction extends ExpressionStep implements StepFactory {
    /**
     * Global switch read by fromExpression; while true, no DecimalToFraction step is ever created.
     */
    public static boolean disabled = false;

    public DecimalToFraction(DecimalNumber decimal)
    {
        super(decimal);
    }

    /**
     * Each pass removes the first occurrence of unit anywhere in number, so the count is of
     * non-overlapping removals, capped at number.length() / unit.length().
     */
    private static int countOccurrences(String unit, String number)
    {
        int count = 0, numberOfUnits = number.length() / unit.length();
        while (numberOfUnits > 0) {
            if (number.indexOf(unit) != -1) {
                ++count;
                number = number.replaceFirst(unit, "");
            }
            --numberOfUnits;
        }
        return count;
    }

    /**
     * Tries the first 1, 2 and 3 characters as the unit and returns the shortest one accepted, or
     * "-1" when none is. For example, "3333333333" accepts "3", since 10 units fit and 10 are
     * removed. Strings under 10 characters always give "-1".
     */
    private static String findRepeatingUnit(String string)
    {
        String value = "-1";
        //need at least 10 chars
        if (string.length() >= 10) {
            StringBuilder repeatingUnit = new StringBuilder();
            //must start with digits
            //reasonable to expect to see repeat by 3 digits?
            int startingPlace = 0;

    loop:
            for (int offset = startingPlace;
                 offset < 3;
                 ++offset) {
                repeatingUnit.append(string.charAt(offset));
                // The unit is accepted when the number of removals equals the number of whole
                // units that fit, or exceeds it by the unit's length.
                int numberofUnitsFit = (string.length() / repeatingUnit.toString().length());
                int numberofReplacements = countOccurrences(repeatingUnit.toString(), string);

                //1. are they the exact match
                if (numberofUnitsFit == numberofReplacements
                        //3. see if last one is partial match
                        || numberofUnitsFit == (numberofReplacements - repeatingUnit.toString().length())) {
                    //match so break and return
                    value = repeatingUnit.toString();
                    break loop;

                }

            }

        }
        return value;
    }

    /**
     * If no exact value is found, tries the form root(2)/n, so a value near 0.70711 becomes √2/2.
     */
    public static Expression fromDouble(double d) {
        Expression result = convertDouble(d);
        if (result == null)
            result = rootExpression(d, 2, 2);

        return result;
    }

    /**
     * Returns root(coeff, rootIndex)/n, signed like d, when coeff^(1/rootIndex)/|d| rounds to an
     * integer n within ExpressionMatcher.approxEquals; otherwise returns null.
     */
    private static Expression rootExpression(double d, int rootIndex,int coeff) {
        Expression result = null;
        boolean negative = (d < 0);
        d = Math.abs(d);
        double calc = (Math.pow(coeff, (1.0 / rootIndex)) / d);
        if (ExpressionMatcher.approxEquals(calc, Math.round(calc))) {
            result = new Quotient(new Root(new IntegerValue(coeff), new IntegerValue(rootIndex)),
                    new IntegerValue((int) Math.round(calc)));
            result.setNegative(negative);
        }
        return result;
    }

    /**
     * Converts the decimal's string form up front, so a step exists only when computeResult will
     * yield a non-null, non-decimal expression.
     */
    public static DecimalToFraction fromExpression(DecimalNumber decimal)
    {
        DecimalToFraction result = null;
        if (disabled == false) {
            Expression converted = convertDouble(new Double(decimal.toString()).doubleValue());
            if (converted != null && converted.getKind() != Kind.DECIMAL) {
                result = new DecimalToFraction(decimal);
            }
        }
        return result;
    }

    /**
     * Returns null for NaN and whenever the digit split gives the {0, 0} pair.
     */
    public static Expression convertDouble(double d)
    {
        Expression result = null;
        // NaN (e.g. a root from a negative discriminant) has no fraction: conversion fails.
        if (Double.isNaN(d))
            return null;
        // Values within approxEquals tolerance of a whole number become that rounded integer.
        if (ExpressionMatcher.approxEquals(d, StrictMath.round(d))) {
            result = new IntegerValue((int) StrictMath.round(d));
        }
        else {
            // The exact-value lookup takes a float, so d is narrowed before matching; a null or
            // still-decimal answer falls through to the checks below.
            result = ExactValueFunction.exactValue((float) d);
            if (result == null || result.getKind() == Kind.DECIMAL) {
                //known irrational and repeating values
                if (ExpressionMatcher.approxEquals(1.41421, StrictMath.abs(d))) {
                    result = new Root(new IntegerValue(2)).setNegative(d < 0);
                }
                else if (ExpressionMatcher.approxEquals(1.73205, StrictMath.abs(d))) {
                    result = new Root(new IntegerValue(3)).setNegative(d < 0);
                }
                else if (ExpressionMatcher.approxEquals(0.5714285714285714, StrictMath.abs(d))) {
                    result = new Quotient(new IntegerValue(4), new IntegerValue(7)).setNegative(d < 0);
                }
                else {
                    // {0, 0} is the pair splitDecimal returns for digit strings it will not
                    // convert, and it is reported as failure.
                    int[] x = fractionParts(d);
                    if (x[0] == 0 && x[0] == x[1])
                        return null; //:KLUDGE: initialized value
                    // A denominator of 1 is built from d truncated toward zero.
                    if (x[1] == 1)
                        result = new IntegerValue((int) d);
                    else {
                        result = new Quotient(new IntegerValue(x[0]), new IntegerValue(x[1]));
                    }
                }
            }

        }
        return result;
    }

    /**
     * When the first split fails with a zero denominator, d is scaled by 10 up to three times. The
     * denominator found is then multiplied back by 10^(scalings). For example, 0.12345 has too
     * many digits; after two scalings about 12.345 gives {12345, 1000}, and the denominator
     * becomes 100000.
     */
    private static int[] fractionParts(double d)
    {
        int cnt = 0;
        int[] result = splitDecimal(d);
        if (result[1] == 0) {
            while (cnt < 3) {
                d *= 10;
                int[] tempArray = splitDecimal(d);
                if (tempArray.equals("NaN") == false) {
                    if (tempArray[0] != 0 || tempArray[1] != 0) {
                        result = new int[2];
                        result[0] = tempArray[0];
                        ++cnt;
                        result[1] = (int) StrictMath.pow(10, cnt) * tempArray[1];
                        break;
                    }
                }
                ++cnt;
                result = tempArray;
            }
        }
        // Both parts are divided by ExpressionUtils.gcd, and the division is skipped when that is
        // 0.
        int greatestCommonDenominator = ExpressionUtils.gcd(result[0], result[1]);
        if (greatestCommonDenominator != 0) {
            result[0] = result[0] / greatestCommonDenominator;
            result[1] = result[1] / greatestCommonDenominator;
        }
        return result;
    }

    /**
     * Builds {numerator, denominator} from the digits after the point. A repeating unit becomes
     * unit/(10^len − 1); other digits become digits/10^count. The integer part is added as
     * intPart·denominator, and the numerator is negated for negative input.
     */
    private static int[] splitDecimal(double d)
    {
        int result[] = null;
        String temp = new Double(d).toString();
        // Long string forms are cut to 14 characters, so 0.3333333333333333 is read as
        // 0.333333333333.
        if (temp.length() > 13)
            d = new Double(("" + d).substring(0, 14));

        double absValue = d;
        boolean isNegative = false;
        if (d < 0) {
            absValue = StrictMath.abs(d);
            isNegative = true;
        }
        int intPart = (int) absValue;
        if (intPart == d) {
            result = new int[]{intPart, 1};
        }
        else {
            // Takes the fraction digits from the plain form of |d| with trailing zeros stripped,
            // so 1.25 gives "25".
            String decimalPartString = BigDecimal.valueOf(absValue).stripTrailingZeros().toPlainString().replace(intPart + ".", "");
            double decimalPart = new Double(decimalPartString);
            double pow = StrictMath.pow(10, decimalPartString.length());
            // For "333333333333" the unit "3" gives denominator 9 and part 3, so one third becomes
            // {3, 9} before reduction.
            String unit = findRepeatingUnit(decimalPartString);
            int x = new Integer(unit);
            if (x != -1) {
                pow = ((int) StrictMath.pow(10, unit.length()) - 1);
                decimalPart = x;
            }
            else if (x == 0) {
                return new int[]{intPart, 1};
            }
            // Fraction parts above 1000 give {0, 0}, which convertDouble treats as failure and
            // fractionParts answers by scaling d.
            if (decimalPart > 1000) {
                result = new int[2];
            }
            else {
                // For −1.25, the numerator is 25 + 1·100 = 125, negated to −125, over 100.
                double numerator = (decimalPart + intPart * pow);
                if (isNegative)
                    numerator = -1 * numerator;
                result = new int[]{(int) numerator, (int) pow};
            }
        }
        return result;
    }

    @Override
    protected Expression computeResult()
    {
        // Reparses the stored decimal, so the result matches the check made in fromExpression.
        return convertDouble(new Double(args[0].toString()).doubleValue());
    }

    /**
     * Only DECIMAL nodes are considered; any other node kind gives null.
     */
    public DecimalToFraction fromNode(SolveContext node)
    {
        DecimalToFraction result = null;
        Expression eqn = node.getExpression();
        if (eqn.getKind() == Kind.DECIMAL)
            result = fromExpression((DecimalNumber) eqn);
        return result;
    }

    @Override
    public BaseStep tryApply(SolveContext node)
    {
        DecimalToFraction step = fromNode(node);
        return step;
    }

    @Override
    public StatementText describe()
    {
        StatementText text = new StatementText();
        // The description is the translated "DecimalToFraction" text alone, with no operands.
        text.appendTranslated("DecimalToFraction", false, false);
        return text;
    }
}
