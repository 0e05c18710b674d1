/*
 * Analyses a one-variable expression for plotting. analyze finds the points where the expression
 * is undefined and builds a domain text from them. It then filters the zero candidates, decides
 * parity, and takes limits at those points and at both infinities. It also looks for a slanted
 * asymptote and differentiates twice, splitting the line into sign intervals for each derivative.
 * Each result is kept in an instance field, and the getters only read what the latest analyze call
 * left there, so they need analyze to have run first. All point evaluation goes through
 * evaluateAt, which puts the point in place of the first variable found and turns any failure into
 * NaN; the domain, filter and sign helpers build on it.
 */
package algebra.solver;

import java.util.ArrayList;
import java.util.Arrays;

import app.base.Logger;
import app.base.Translations;
import app.solver.Evaluator;
import algebra.expr.DecimalNumber;
import algebra.expr.Derivative;
import algebra.expr.Expression;
import algebra.expr.Infinity;
import algebra.expr.IntegerValue;
import algebra.expr.Limit;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Sum;
import algebra.expr.Variable;
import app.steps.StepException;
import app.calc.rules.LimitRule;
import algebra.steps.Substitute;
import app.solver.StepSolver;

/**
 * The state is filled by one analyze call and read afterwards; getIntervalText, filterPoints and
 * the text getters that evaluate points all dereference function, which only analyze sets.
 */
public class FunctionAnalyzer {
    /**
     * Set by analyze from buildIntervalText; computeIntervals checks whether it starts with "(-∞"
     * or ends with "∞)" to decide whether the outer derivative intervals are listed.
     */
    private String intervalText;
    /**
     * After analyze this holds only the candidates whose float evaluation of the function is 0 up
     * to rounding; it stays null when MathExpressions.zeros returns null.
     */
    private Expression[] zeros;

    /**
     * Chosen in analyze: EVEN when f(-x) matches f(x), ODD when f(-x) matches -f(x), NONE
     * otherwise or when no variable is found.
     */
    public enum Parity {
        ODD, EVEN, NONE;
    }

    private Parity parity = Parity.NONE;
    /**
     * roots receives the domain points where one of the two limits built at the point is infinite;
     * extrema receives the finite limits at -∞ and +∞, with an equal second value skipped.
     */
    private final ArrayList<Expression> roots = new ArrayList<>(), extrema = new ArrayList<>();
    /**
     * The line a·x + b found as a slanted asymptote, or null when no finite, nonzero slope with a
     * finite offset exists at either end.
     */
    private Expression integral;
    /**
     * Filtered solutions of f'(x) = 0 and f''(x) = 0; both stay null when the matching equation is
     * not solved, and the text getters then report none.
     */
    private ArrayList<Expression> singularities, secondSingularities;

    /**
     * True yields a square bracket, so the endpoint is shown as included; buildIntervalText passes
     * whether the function is finite at that point.
     */
    public static String openBracket(boolean isOpenInterval) {
        return isOpenInterval ? "[" : "(";
    }

    public static String closeBracket(boolean isOpenInterval) {
        return isOpenInterval ? "]" : ")";
    }
    /**
     * The first* fields describe f' and are written by computeIntervals with isFirst true and by
     * collectFirstPoints; the second* fields mirror them for f''.
     */
    private ArrayList<String> firstIntervals = new ArrayList<String>();
    private final ArrayList<Float> firstDecreasePoints = new ArrayList<>();
    private final ArrayList<Float> firstIncreasePoints = new ArrayList<>();
    private ArrayList<String> secondIntervals = new ArrayList<String>();
    private final ArrayList<Float> secondDecreasePoints = new ArrayList<>();
    private final ArrayList<Float> secondIncreasePoints = new ArrayList<>();
    /**
     * firstSigns has one slot per gap, one more than the breakpoints: slot i covers the gap before
     * breakpoint i. firstValues[i] is the derivative's value at breakpoint i.
     */
    private boolean[] firstSigns;
    private float[] firstValues;
    private boolean[] secondSigns;
    private float[] secondValues;
    /**
     * Starting at 0 gives getFirstDerivative and getSecondDerivative something to copy when
     * analyze finds no variable and skips differentiation.
     */
    private Expression firstDerivative = new IntegerValue(0);
    private Expression secondDerivative = new IntegerValue(0);
    private Expression function;
    /**
     * Points where the function is undefined, from MathExpressions.combinedSolutions; they shape
     * the domain text and are merged into the derivative breakpoints.
     */
    private Expression[] domainPoints;

    /**
     * Builds the domain text by probing the function on each gap between the given points and at
     * each point, then joining the finite gaps with the degree sign. A point that is finite and
     * has finite gaps on both sides is removed and the whole text rebuilt without it, so only
     * points that split the domain remain. Example: for 1/x with point 0, both gaps are finite and
     * 0 is not, giving "(-∞, 0) ° (0, ∞)". The result is an empty string when no gap tests finite.
     */
    public static String buildIntervalText(Expression function, Expression[] hiddenPoints) {

        if (hiddenPoints == null || hiddenPoints.length == 0){
            return "(-\u221E, \u221E)";
        }
        // underRoot[i] tells whether the function is finite in the gap before point i; the extra
        // last slot covers the gap after the final point.
        boolean[] underRoot = new boolean[hiddenPoints.length + 1];
        String intervals = "";
        // newPoints[i] tells whether the function is finite at point i itself, which picks square
        // or round brackets around it.
        boolean[] newPoints = new boolean[hiddenPoints.length];

        boolean isInterval;
        for(int i = 0; i < hiddenPoints.length; i++){
        	newPoints[i] = isFiniteAt(function, hiddenPoints[i]);

            isInterval = false;
            if(i==0){
                // The leftmost gap is probed 10 units left of the first point, for example at -10
                // when the first point is 0.
                isInterval = isFiniteAt(function, new Sum(hiddenPoints[i], new IntegerValue(-10)));
            }

            if (i == hiddenPoints.length - 1) {
            	if(i > 0){
            		isInterval = isFiniteBetween(function, hiddenPoints[i],
            				hiddenPoints[i - 1]);
            	}
                // The rightmost gap is probed 10 units right of the last point. With a single
                // point, isInterval keeps the left-probe result because the i > 0 branch is
                // skipped.
                underRoot[i+1] =isFiniteAt(function, new Sum(hiddenPoints[i], new IntegerValue(10)));
            }
            else if(i > 0) {
                // Inner gaps are probed at the midpoint of the two neighbouring points.
                isInterval = isFiniteBetween(function, hiddenPoints[i],
                        hiddenPoints[i - 1]);
            }

            underRoot[i] = isInterval;
        }

        for (int i = 0; i < hiddenPoints.length; i++) {

            // The function is defined at this point and on both sides of it: drop the point
            if (newPoints[i] &&
                    underRoot[i] && underRoot[i+1]) {
                // The array holds every point except i. Example: points [1, 3] with f finite at 1
                // and around it recurse with [3] only, so 1 never appears as an endpoint.
                Expression[] localSolutions =
                        new Expression[hiddenPoints.length - 1];
                for (int j = 0; j < localSolutions.length; j++) {
                    if (j < i) {
                        localSolutions[j] = hiddenPoints[j];
                    } else {
                        localSolutions[j] = hiddenPoints[j + 1];
                    }
                }
                return buildIntervalText(function, localSolutions);
            }
        	
            // The first segment is written only when the leftmost gap is finite; otherwise the
            // text starts at a later segment.
            if (i == 0 && underRoot[0]) {

                intervals += "(-\u221E, ";
                intervals += hiddenPoints[i].toText();
                intervals += closeBracket(newPoints[i]);
            }

            // The last point closes the gap before it and also opens the outer gap to +∞, so it
            // may add two segments.
            if (i == hiddenPoints.length - 1){

                if(i > 0 && underRoot[i]) {

                    if(!intervals.isEmpty()){
                        // Segments after the first are separated by the degree sign; the inner-gap
                        // branch below adds it without spaces.
                        intervals += " \u00B0 ";
                    }
                    intervals += openBracket(newPoints[i-1]);
                    intervals += hiddenPoints[i-1].toText() + ", ";
                    intervals += hiddenPoints[i].toText();
                    intervals += closeBracket(newPoints[i]);
                }
                if(underRoot[i+1]){
                    if(!intervals.isEmpty()){
                        intervals += " \u00B0 ";
                    }
                    intervals += openBracket(newPoints[i]);
                    intervals += hiddenPoints[i].toText() + ",";
                    intervals += " \u221E)";
                }

            }
            else if (i > 0 && underRoot[i]) {

                if(!intervals.isEmpty()){
                    intervals += "\u00B0";
                }
                // The opening bracket depends on whether the function is finite at the previous
                // point, and the closing bracket on whether it is finite at this point.
                intervals += openBracket(newPoints[i-1]);
                intervals += hiddenPoints[i-1].toText() + ",";
                intervals += hiddenPoints[i].toText();
                intervals += closeBracket(newPoints[i]);
            }
        }
        return intervals;
    }

    /**
     * A point counts as finite only when evaluateAt gives a number that is neither infinite nor
     * NaN; a failed substitution yields NaN and so counts as not finite.
     */
    private static boolean isFiniteAt(Expression function, Expression point){

        float y = evaluateAt(function, point);
        return !Float.isInfinite(y) && !Float.isNaN(y);
    }

    /**
     * Probes the midpoint of the two points as a decimal, for example 2.0 for points 1 and 3.
     */
    private static boolean isFiniteBetween(Expression function, Expression point,
                                             Expression point2) {

        float mean = (point.floatValue() + point2.floatValue()) / 2;
        return isFiniteAt(function, new DecimalNumber(mean));
    }

    /**
     * Builds -f(x) from a copy, so the caller's expression is not marked negative.
     */
    private Expression negateAndSimplify(Expression input, Evaluator evalUtils){
        return evalUtils.simplify(
                input.deepCopy().setNegative(true), 0); // - f(x)
    }

    /**
     * When substitution throws, null is returned, since f(-x) is then unknown.
     */
    private Expression substituteNegated(Expression input, Evaluator evalUtils){
        // Only the first variable subterm found is replaced, by a negated copy of itself.
        Substitute substitution = new Substitute(input, input.findSubterm(
                Expression.Kind.VARIABLE), input.findSubterm(Expression.Kind.VARIABLE).deepCopy().setNegative(true));
        try {
            input = substitution.getResult();
        } catch (StepException e) {
            return null;
        }
        return evalUtils.simplify(input, 0); // f(-x)
    }

    /**
     * Splits the line at the derivative's breakpoints, records the derivative's value at each
     * breakpoint, and records whether it is non-negative on each gap. It stores everything in the
     * first or second fields, chosen by isFirst. localSolutions may be null only when domainPoints
     * is non-empty, as at both calls in analyze, because the domain points then replace it.
     */
    private void computeIntervals(Expression function, Expression[] localSolutions,
                                         boolean isFirst) {

        ArrayList<String> localIntervals = new ArrayList<String>();
        if(localSolutions == null || localSolutions.length ==0){
            // No breakpoints and an empty domain-point array mean a single interval covering the
            // whole line; the loops below then run zero times.
            if(domainPoints != null && domainPoints.length == 0){
                localIntervals.add("(-\u221E, \u221E)");
            }
            else if(domainPoints != null) {
                // With no derivative solutions, the domain points alone split the line.
                localSolutions = domainPoints;
            }
        }else if(domainPoints != null && domainPoints.length != 0){
            // Derivative roots and domain points are joined and sorted by value, since the sign
            // probes below sample between consecutive array entries.
            Expression[] combined = new Expression[localSolutions.length + domainPoints.length];
            for(int i = 0; i < localSolutions.length; i++){
                combined[i] = localSolutions[i];
            }
            for(int i = 0; i < domainPoints.length; i++){
                combined[i + localSolutions.length] = domainPoints[i];
            }
            MathExpressions.sortByValue(combined);
            localSolutions = combined;
        }

        // When domainPoints is null, the solutions are used in their given order without sorting.
        float[] points = new float[localSolutions.length];
        boolean[] underRoot = new boolean[localSolutions.length + 1];

        boolean isPositive;
        for (int i = 0; i < localSolutions.length; i++) {
            points[i] = evaluateAt(function, localSolutions[i]);

            isPositive = false;
            if (i == 0) {
                // The outer gaps are sampled through outerSample; an infinite or NaN value there
                // counts as non-negative.
                isPositive = isNonNegativeAt(function, outerSample(localSolutions[i], -1));
            }
            if (i == localSolutions.length - 1) {
            	if(i > 0){
            		// Inner gaps are sampled at the midpoint; a NaN value there counts as
            		// negative, unlike the outer samples.
            		isPositive = isNonNegativeBetween(function, localSolutions[i],
            				localSolutions[i - 1]);
            	}
                underRoot[i+1] =isNonNegativeAt(function, outerSample(localSolutions[i], 1));
            } else if (i > 0) {
                isPositive =
                        isNonNegativeBetween(function, localSolutions[i],
                        localSolutions[i - 1]);
            }

            underRoot[i] = isPositive;
        }

        // With a function in the expression, the outer intervals end at -π and π instead of the
        // infinities.
        String intervalType = "\u221E";
        if(this.function.containsFunction()){
            intervalType = "\u03C0";
        }
        for (int i = 0; i < localSolutions.length; i++) {

            // The leftmost interval is listed only when the domain text itself starts at -∞, even
            // in π mode.
            if (i == 0 && intervalText.startsWith("(-\u221E")) {

                localIntervals.add("(-" + intervalType + ", " +
                        localSolutions[i].toText() +
                        ")");
            }
            if (i == localSolutions.length-1) {

                if(i > 0) {
                    localIntervals.add(
                            "(" + localSolutions[i - 1].toText() + ", "
                                    + localSolutions[i].toText() + ")");
                }
                // The rightmost interval is listed when the domain text reaches +∞ or when π mode
                // is on.
                if(intervalText.endsWith("\u221E)") || intervalType.equals("\u03C0")) {

                    localIntervals.add(
                            "(" + localSolutions[i].toText() + ", "
                                    + intervalType + ")");
                }
            }
            else if (i > 0) {
                localIntervals.add(
                        "(" + localSolutions[i - 1].toText() + ","
                                + localSolutions[i].toText() + ")");
            }
        }
        // The arrays replace earlier results instead of being merged, so each kind keeps only the
        // latest call's data.
        if(isFirst){
            firstValues = points;
            firstSigns = underRoot;
            firstIntervals = localIntervals;
        }else{
            secondValues = points;
            secondSigns = underRoot;
            secondIntervals = localIntervals;
        }
    }
    /**
     * The sample on an outer stretch: 10 beyond the point, or halfway to -π or π when the analysed
     * function contains a function and the intervals run over (-π, π).
     */
    private Expression outerSample(Expression point, int side) {
        if (this.function.containsFunction())
            return new DecimalNumber((point.floatValue() + side * (float) Math.PI) / 2);
        // Example: point 2 with side 1 gives the sum 2 + 10.
        return new Sum(point, new IntegerValue(10 * side));
    }

    /**
     * Infinite or NaN values count as non-negative. For example, a derivative that evaluates to -3
     * gives false and one that evaluates to NaN gives true.
     */
    private static boolean isNonNegativeAt(Expression function, Expression point) {
        float y = evaluateAt(function, point);
        return Float.isInfinite(y) || Float.isNaN(y) || !(y < 0);
    }

    /**
     * Compares the derivative at the midpoint with 0; NaN compares false, so an undefined midpoint
     * counts as negative.
     */
    private static boolean isNonNegativeBetween(Expression function, Expression point,
                                                Expression point2) {
        float mean = (point.floatValue() + point2.floatValue()) / 2;
        return evaluateAt(function, new DecimalNumber(mean)) >= 0;
    }

    /**
     * Returns the function's float value at the point, or NaN when substitution throws or
     * floatValue throws. An expression without a variable is evaluated as it is.
     */
    private static float evaluateAt(Expression function, Expression point){
        if(function.containsKind(Expression.Kind.VARIABLE)) {
            Substitute substitution = new Substitute(function, function.
                    findSubterm(Expression.Kind.VARIABLE), point);
            try {
                function = substitution.getResult();
            } catch (StepException e) {
                // The null makes the floatValue call below throw, which the catch turns into NaN.
                function = null;
            }
        }
        float y = Float.NaN;
        try{
            y = function.floatValue();
        }catch (Exception ignored){}
        return y;
    }

    /**
     * Walks neighbouring gaps of f': a change from non-negative to negative adds the breakpoint's
     * stored value to the decrease list, and the reverse adds it to the increase list. Example: f'
     * = 2x with breakpoint 0 has signs [false, true] and value 0, so 0 goes to the increase list.
     * A NaN value is skipped.
     */
    private void collectFirstPoints(){

        if(firstIntervals.size() > 1){
            for(int i = 1; i < firstIntervals.size(); i++){

                if(firstSigns[i-1] && !firstSigns[i] && !Float.isNaN(firstValues[i-1])) { 
                    getFirstDecreasePoints().add(firstValues[i - 1]);
                }
                else if(!firstSigns[i-1] && firstSigns[i] && !Float.isNaN(firstValues[i-1])) {
                    getFirstIncreasePoints().add(firstValues[i - 1]);
                }
            }
        }
    }

    /**
     * Same walk as collectFirstPoints, over the second-derivative signs and values.
     */
    private void collectSecondPoints(){

        if(secondIntervals.size() > 1){
            for(int i = 1; i < secondIntervals.size(); i++){

                if(secondSigns[i-1] && !secondSigns[i] && !Float.isNaN(secondValues[i-1])) {
                    secondDecreasePoints.add(secondValues[i - 1]);
                }
                else if(!secondSigns[i-1] && secondSigns[i] && !Float.isNaN(secondValues[i-1])) {
                    secondIncreasePoints.add(secondValues[i - 1]);
                }
            }
        }
    }

    /**
     * Returns the field itself, so additions go straight into the recorded points.
     */
    private ArrayList<Float> getFirstIncreasePoints(){
        return firstIncreasePoints;
    }

    private ArrayList<Float> getFirstDecreasePoints(){
        return firstDecreasePoints;
    }

    /**
     * In π mode the domain text is followed by a translated note that the analysis covers (-π, π).
     */
    public String getIntervalText(){
        if(!function.containsFunction()){
            return intervalText;
        }
        return intervalText + Translations.translateWithSpacing(
                "but we will analyse in", true, true) +
                "(-" + "\u03C0" + ", " + "\u03C0" + ")";
    }

    /**
     * Removes, in place, each point whose own value or the function's value there is NaN. When the
     * function has no inner function, each kept point is replaced by its decimal value. A point
     * whose evaluation throws is kept unchanged.
     */
    public void filterPoints(ArrayList<Expression> points){

        int currentIndex = 0;
        while(currentIndex < points.size()){

            try {
                boolean withFunction = function.containsFunction();

                float x = points.get(currentIndex).floatValue();
                float y = evaluateAt(function.deepCopy(), points.get(currentIndex));

                if (Float.isNaN(x) || Float.isNaN(y)) {
                    points.remove(currentIndex);
                    // This decrement cancels the increment below, so the element that moved into
                    // this index after removal is checked next.
                    currentIndex -= 1;
                } else if (!withFunction) {
                    points.set(currentIndex,
                            new DecimalNumber(x)); // Replace with its decimal value
                }
                currentIndex += 1;
            }catch(Exception ignored){ currentIndex += 1;}
        }
    }

    /**
     * The steps run in a fixed order: domain points, zeros, then, only when a variable exists,
     * parity, limits at domain points and infinities, slanted asymptote, and the two derivatives.
     * The interval and filter helpers read the function and domainPoints fields set at the start.
     * Calling it twice on one instance keeps adding to roots and extrema.
     */
    public void analyze(Expression function) {
    	this.function = function;
    	// The StepSolver statics are set before any simplification or limit rewriting starts.
    	StepSolver.root = function.deepCopy();
    	// The deadline is the current time in milliseconds plus defaultLimit multiplied by 1000.
    	StepSolver.lastUpdate = System.currentTimeMillis()+ StepSolver.defaultLimit *1000;
        StepSolver.resetState();
        Evaluator evalUtils = new Evaluator();
        Expression y = function.deepCopy();

        // Get points where the function is not defined
        domainPoints = MathExpressions.combinedSolutions(y, 2.1474836E09F, -2.1474836E09F);
        // The domain text is built right after the domain points so computeIntervals can read it
        // later.
        intervalText = buildIntervalText(y, domainPoints);

        Logger.logDebug("Graph Analysis", "Simplified input: " + y);
        
        // Compute the zeros
        zeros = MathExpressions.zeros(y);
        if (zeros != null) {

            // Keep only the points where the function evaluates to zero
            ArrayList<Expression> actualZeros = new ArrayList<Expression>();
            for (int j = 0; j < zeros.length; j++) {
                // Candidates are kept only when their float evaluation is 0 up to rounding. A
                // candidate whose evaluation is NaN is also dropped.
                if (ExpressionMatcher.approxEquals(evaluateAt(y, zeros[j]), 0)) {
                    actualZeros.add(zeros[j]);
                }
            }
            zeros = actualZeros.toArray(new Expression[] {});
        }

        // Identify symmetry
        Variable var = (Variable) function.findSubterm(Expression.Kind.VARIABLE);
        // Without a variable the rest is skipped: parity stays NONE, roots, extrema and integral
        // stay empty, and both derivatives stay 0.
        if (var != null) {

            Expression negated = function.deepCopy();
            Expression inverseNegated = function.deepCopy();
            negated = substituteNegated(negated, evalUtils); // f(-x)
            inverseNegated = negateAndSimplify(inverseNegated, evalUtils); // -f(x)

            // Example: for x³, f(-x) simplifies to -x³, which is not equivalent to f but matches
            // -f(x), giving ODD.
            if (negated == null) {
                parity = Parity.NONE;
            } else if (ExpressionMatcher.isEquivalent(negated, function)) {
                parity = Parity.EVEN;
            }

            else if(ExpressionMatcher.isEquivalent(negated, inverseNegated)){
                parity = Parity.ODD;
            } else {
                parity = Parity.NONE;
            }

            // Analyze limits of the function at points where it is not defined
            int numPoints = domainPoints == null? 0 : domainPoints.length;
            // Each domain point is tested for an infinite limit, which puts it in the roots list.
            for (int i = 0; i < numPoints; i++) {

            	StepSolver.setUseFlag(true);
                Expression negativePoint = domainPoints[i].deepCopy();
                // One copy of the point serves both limits: its sign is set to -1 for the first
                // and changed to +1 for the second.
                negativePoint.setSign(-1);
            	Limit leftToRight =
                        new Limit(var, negativePoint,
                                function.deepCopy());
                Expression leftLimit =
                        LimitRule.rewriteUntilStable(null, leftToRight,
                                evalUtils, "Graph", false);

                // A domain point is added to the root list when one of the two limits built from
                // it is infinite. The second limit is only computed when the first is not infinite,
                // so a point is never added twice.
                if (leftLimit != null && Float.isInfinite(leftLimit.floatValue())) {
                    getRootList().
                            add(domainPoints[i]); // Our graph approaches
                    // |infinity| at the point
                }else {
                    negativePoint.setSign(1);
                    Limit rightToLeft = new Limit(var, negativePoint,
                            function.deepCopy());
                    Expression rightLimit = LimitRule
                            .rewriteUntilStable(null, rightToLeft, evalUtils, "Graph", false);
                    if (rightLimit != null && Float.isInfinite(rightLimit.floatValue())) {
                        getRootList().
                                add(domainPoints[i]); // Our graph approaches
                        // |infinity| at the point
                    }
                	StepSolver.setUseFlag(true);
                }
            }
            // The flag set before each limit is cleared once the domain-point loop ends.
            StepSolver.setUseFlag(false);

            // Analyze the limits of the function as x->infinity and x->-infinity
            Infinity infinity = new Infinity();
            // The same Infinity object is toggled between signs, so each limit built on it is
            // rewritten before the next toggle.
            infinity.applyNegative(true);

            Limit leftToRight = new Limit(var,
                    infinity, function.deepCopy());
            Expression leftLimit =
                    LimitRule.rewriteUntilStable(null, leftToRight,
                            evalUtils, "Graph", false);
            // A finite limit at -∞ is recorded in extrema.
            if (leftLimit != null) {
                float floatLeftLimit = leftLimit.floatValue();
                if (!Float.isInfinite(floatLeftLimit) &&
                        !Float.isNaN(floatLeftLimit)) {
                    getExtrema().
                            add(leftLimit); // Our graph approaches
                    // a value as x->-infinity
                }
            }
            
            infinity.applyNegative(false);

            Limit rightToLeft = new Limit(var,
                    infinity, function.deepCopy());
            Expression rightLimit =
                    LimitRule.rewriteUntilStable(null, rightToLeft,
                            evalUtils, "Graph", false);
            if (rightLimit != null) {
                float floatRightLimit = rightLimit.floatValue();
                if (!Float.isInfinite(floatRightLimit) &&
                        !Float.isNaN(floatRightLimit)) {
                    // An equal limit at +∞ is not added twice. For 1/x both limits are 0, so
                    // extrema ends with a single 0.
                    if (!(getExtrema().size() == 1 &&
                            getExtrema().get(0).floatValue() ==
                                    floatRightLimit)) {
                        getExtrema().
                                add(rightLimit); // Our graph approaches
                        // a value as x->infinity
                    }
                }
            }

            // The sign is set back to negative so the slope check starts at -∞.
            infinity.applyNegative(true);

            // Check for linear asymptotes as x->-infinity
            Quotient quotient =
                    new Quotient(function.deepCopy(), var);
            leftToRight =
                    new Limit(var, infinity, quotient);
            rightLimit =
                    LimitRule.rewriteUntilStable(null, leftToRight,
                            evalUtils, "Graph", false);
            if (rightLimit != null) {

                Expression productFactor;
                // A slope of integer 1 becomes a plain x instead of the product 1·x.
                if(rightLimit.getKind() == Expression.Kind.INTEGER &&
                        rightLimit.intValue() == 1){
                    productFactor = var.deepCopy();
                }
                else{
                    productFactor = new Product(
                            rightLimit.deepCopy(), var.deepCopy());
                }
                float check = rightLimit.floatValue();

                // A slope of 0 is skipped, so integral never holds a horizontal line.
                if (!Float.isInfinite(check) && !Float.isNaN(check) && check != 0f) {
                    Sum f_minus_ax = new Sum(function.deepCopy(),
                            productFactor.deepCopy().setNegative(true)); // f(x) - ax
                    Expression offset = LimitRule
                            .rewriteUntilStable(null, new Limit(var, infinity,
                                            f_minus_ax), evalUtils,
                                    "Graph", false);
                    if (offset != null) {
                        float offsetValue = offset.floatValue();
                        if (!Float.isInfinite(offsetValue) && !Float.isNaN(offsetValue)) {
                            // Example: for x + 1/x the slope is 1 and the limit of f(x) - x is 0,
                            // giving the sum x + 0.
                            integral = new Sum(productFactor, offset.deepCopy()); // ax + b
                        }
                    }
                }
            }

            // The +∞ end is tried only when -∞ gave no asymptote.
            if(integral == null){
                infinity.applyNegative(false);

                // Check for linear asymptotes as x->infinity
                quotient =
                        new Quotient(function.deepCopy(), var);
                leftToRight =
                        new Limit(var, infinity, quotient);
                rightLimit =
                        LimitRule.rewriteUntilStable(null, leftToRight,
                                evalUtils, "Graph", false);
                if (rightLimit != null) {
                    Expression productFactor;
                    if(rightLimit.getKind() == Expression.Kind.INTEGER &&
                            rightLimit.intValue() == 1){
                        productFactor = var.deepCopy();
                    }
                    else{
                        productFactor = new Product(
                                rightLimit.deepCopy(), var.deepCopy());
                    }
                    float check = rightLimit.floatValue();
                    
                    if(!Float.isInfinite(check) && !Float.isNaN(check) && check != 0.0f){
                        Sum f_minus_ax = new Sum(function.deepCopy(),
                                productFactor.deepCopy().setNegative(true)); // f(x) - ax
                        Expression offset = LimitRule
                                .rewriteUntilStable(null, new Limit(var,
                                        infinity, f_minus_ax), evalUtils,
                                        "Graph", false);
                        if (offset != null) {
                            float offsetValue = offset.floatValue();
                            if (!Float.isInfinite(offsetValue) && !Float.isNaN(offsetValue)) {
                                integral = new Sum(productFactor, offset.deepCopy()); // ax + b
                            }
                        }
                    }
                }
            }
            firstDerivative = new Derivative(var, function.deepCopy());
            firstDerivative = evalUtils.simplify(firstDerivative, 0); // f'(x)
            Logger.logDebug("Graph Analysis", "Simplified derivative1: " + firstDerivative);
            Expression[] solutions = null;
            // Equations are solved only when the derivative was fully resolved and still depends
            // on the variable; a constant derivative leaves the first-derivative interval fields
            // unset.
            if (firstDerivative != null && !firstDerivative.containsKind(Expression.Kind.DIFFERENTATION)
                    && firstDerivative.containsKind(
                    Expression.Kind.VARIABLE)) {

                solutions =
                        MathExpressions.solveEquation(firstDerivative);
                if (solutions != null) {
                    singularities = new ArrayList<Expression>(Arrays.asList(solutions));
                    // Solutions are filtered by the original function, so points where f itself is
                    // undefined are dropped.
                    filterPoints(singularities);
                    solutions = singularities.toArray(new Expression[]{});
                    computeIntervals(firstDerivative, solutions, true);
                    collectFirstPoints();
                } else if (domainPoints != null && domainPoints.length != 0) {
                	computeIntervals(firstDerivative, solutions, true);
                }
            }

            // The second derivative is taken from a copy of the simplified first one; without a
            // first derivative it is null.
            if (firstDerivative != null) {
            secondDerivative = firstDerivative.deepCopy();
            secondDerivative = new Derivative(var, secondDerivative);
            secondDerivative = evalUtils.simplify(secondDerivative, 0); // f''(x)
            Logger.logDebug("Graph Analysis", "Simplified secDerivative1: " + secondDerivative);
            } else {
                secondDerivative = null;
            }

            // A null simplification is retried once with the evaluator in mode 2.
            if(secondDerivative == null && firstDerivative != null){
                evalUtils.setMode(2);
                secondDerivative = evalUtils.simplify(new Derivative(var, firstDerivative.deepCopy()), 0); // f''(x)
                Logger.logDebug("Graph Analysis", "Simplified secDerivative2: " + secondDerivative);
            }

            if (secondDerivative != null && !secondDerivative.containsKind(Expression.Kind.DIFFERENTATION) && secondDerivative.containsKind(
                    Expression.Kind.VARIABLE)) {

                Expression[] secondSolutions =
                        MathExpressions.solveEquation(secondDerivative);
                // When the equation has no solutions, f'' is rebuilt in mode 2 and solved again.
                if (secondSolutions == null) {
                    evalUtils.setMode(2);
                    secondDerivative = new Derivative(var, firstDerivative.deepCopy());
                    secondDerivative = evalUtils.simplify(secondDerivative, 0); // f''(x)
                    secondSolutions =
                            MathExpressions.solveEquation(secondDerivative);
                    Logger.logDebug("Graph Analysis", "Simplified secDerivative3: " + secondDerivative);

                }
                if (secondSolutions != null) {
                    secondSingularities = new ArrayList<Expression>(Arrays.asList(secondSolutions));
                    filterPoints(secondSingularities);
                    secondSolutions = secondSingularities.toArray(new Expression[]{});
                    computeIntervals(secondDerivative, secondSolutions, false);
                    collectSecondPoints();
                }else if (domainPoints != null && domainPoints.length != 0) {
                	computeIntervals(secondDerivative, secondSolutions, false);
                }
            }
        }
    }

    /**
     * Example: zeros -1 and 1 give the translated "zero at" phrase followed by "x = -1, x = 1",
     * using toString for each zero.
     */
    public String getZeroText(){
        String result = "";
        if(zeros != null && zeros.length != 0){
            result = Translations.translateWithSpacing("zero at", true, true);
            for(int i = 0; i < zeros.length; i++){
                result += "x = ";
                result += zeros[i].toString();
                if(i < zeros.length-1){
                    result += ", ";
                }
            }
        }
        return result;
    }
    /**
     * The enum name in lower case is the translation key, for example "odd".
     */
    public String getParityText(){
        return Translations.translate(parity.toString().toLowerCase());
    }

    /**
     * Returns the field itself, which analyze also adds to through this method.
     */
    public ArrayList<Expression> getRootList() {
        return roots;
    }
    public ArrayList<Expression> getExtrema() {
        return extrema;
    }
    /**
     * When the variable itself is named y, the line is written as "z = …" so its left side does
     * not reuse the variable's name.
     */
    public String getIntegralText(){
        String text;
        if(integral == null){
            text = Translations.translate("none");
        }else{
            String startingText = "y = ";
            if(function.findSubterm(Expression.Kind.VARIABLE) != null &&
                    function.findSubterm(Expression.Kind.VARIABLE).toString().
                            equals("y")){
                startingText = "z = ";
            }
            text = startingText + integral.toText();
        }
        return text;
    }
    /**
     * Each root is written as "x = value" followed by two spaces, including after the last.
     */
    public String getRootsText(){

        String rootsText;
        if(roots.size() == 0){
            rootsText = Translations.translate(
                    "none");
        }else {

            rootsText = "";
            for(int i=0; i < roots.size(); i++){
                rootsText += "x = " + String.valueOf(roots.get(i)) + "  ";
            }
        }
        return rootsText;
    }
    /**
     * Each value is written as "y = value" followed by two spaces; an empty list gives the
     * translated "none".
     */
    public String getExtremaText(){

        String extremaText;
        if(extrema.size() == 0){
            extremaText = Translations.translate(
                    "none");
        }else {
            extremaText = "";
            for(int i = 0; i < extrema.size(); i++){
                extremaText += "y = " + String.valueOf(extrema.get(i)) + "  ";
            }
        }
        return extremaText;
    }

    /**
     * Each entry shows the x value and the point (x, f(x)), with f evaluated through evaluateAt.
     * Entries are separated by commas.
     */
    public String getSingularitiesText(){

        String text;
        if(singularities == null || singularities.size() == 0){
            text = Translations.translate(
                    "none");
        }else {
            text = "";
            for(int i=0; i < singularities.size(); i++){
                text += "x = " + String.valueOf(singularities.get(i)) + "  ";
                // A failed evaluation prints as NaN in the point.
                float y = evaluateAt(function.deepCopy(), singularities.get(i));
                text += "(" + singularities.get(i) + ", " + y + ")";

                if(i < singularities.size() -1){
                    text += ", ";
                }
            }

        }
        return text;
    }
    /**
     * Same format as getSingularitiesText, for the filtered solutions of f''(x) = 0.
     */
    public String getSecondSingularitiesText(){

        String text;
        if(secondSingularities == null || secondSingularities.size() == 0){
            text = Translations.translate(
                    "none");
        }else {
            text = "";
            for(int i=0; i < secondSingularities.size(); i++){
                text += "x = " + String.valueOf(secondSingularities.get(i)) + "  ";
                float y = evaluateAt(function.deepCopy(), secondSingularities.get(i));
                text += "(" + secondSingularities.get(i) + ", " + y + ")";
                if(i < secondSingularities.size() -1){
                    text += ", ";
                }
            }
        }
        return text;
    }

    /**
     * Returns the stored list itself; it is empty until computeIntervals runs for f'.
     */
    public ArrayList<String> getFirstIntervals(){
        return firstIntervals;
    }

    public boolean[] getFirstSigns(){
        return firstSigns;
    }
    
    public boolean[] getSecondSigns(){
        return secondSigns;
    }

    public ArrayList<String> getSecondIntervals(){
        return secondIntervals;
    }

    /**
     * Returns a deep copy, so changes by the caller leave the stored derivative as it is.
     */
    public Expression getFirstDerivative(){
        return firstDerivative.deepCopy();
    }
    /**
     * Also a deep copy; this requires secondDerivative to be non-null, which analyze leaves null
     * when no first derivative exists.
     */
    public Expression getSecondDerivative(){
        return secondDerivative.deepCopy();
    }
}
