/*
 * Rationalizes a quotient by multiplying its numerator and denominator by a factor taken from one
 * numerator term, then records the work as a chain of steps. deRationalize builds that chain in
 * order. First a MultiplyBothSides step. Then a SimplifyStep that expands the numerator with
 * FractionSumRule and tidies the denominator. Then an optional cancellation pass in lenient mode,
 * and last a numerator simplification closed by ReturnQuotientOp. The evaluator's mode is read
 * once at the start and written back after each simplifyTrace call and on failure.
 */
package app.calc.rules;

import java.util.ArrayList;
import java.util.List;

import algebra.solver.MathExpressions;
import app.base.StatementText;
import algebra.expr.Expression;
import algebra.expr.Parentheses;
import algebra.expr.Product;
import algebra.expr.Quotient;
import app.solver.Evaluator;
import app.solver.SolveContext;
import app.steps.BaseStep;
import app.steps.CancelStep;
import app.steps.CarryDownStep;
import app.steps.ChainedCompositeStep;
import app.steps.MultiplyBothSides;
import app.steps.RemoveParenthesesStep;
import app.steps.RootSimplifier;
import app.steps.SimplifyStep;
import app.steps.StepException;
import app.steps.StepFactory;

public class DeRationalizeProductRule extends ChainedCompositeStep implements StepFactory {
	private DeRationalizeProductRule(Quotient expression, BaseStep[] subSteps){
		super(expression, subSteps);
	}

	public DeRationalizeProductRule(){
	}

	/**
	 * Returns null when the numerator is neither a product nor a sum, when no term yields a usable
	 * factor, or when any step throws StepException.
	 */
	public static DeRationalizeProductRule deRationalize(Quotient expression, Evaluator evaluator) {
		int mode = evaluator.getMode();
		List<Expression> factors = new ArrayList<>();
		Quotient quotient;
		Expression numerator, denominator;
		Expression[] productTerms;
		// A sum numerator is treated as a one-term product, so both shapes share the search loop
		// below.
		if(expression.getNumerator().getKind() == Expression.Kind.PRODUCT) {
			productTerms = ((Product) expression.getNumerator()).getChildren();
		} else if(expression.getNumerator().getKind() == Expression.Kind.SUM) {
			productTerms = new Expression[] {expression.getNumerator()};
		} else return null;
		for (Expression productTerm : productTerms) {
			Expression term = productTerm.unwrap();
			// Fractions inside the numerator are skipped, and a factor whose evaluation would
			// extract radicals is also rejected.
			if (term.getKind() == Expression.Kind.QUOTIENT)
				continue;
			Expression factor = RationalizeProductFractionOp.rationalizeTerm(term);
			// stop at the first usable factor
			if (factor != null && !MathExpressions.containsInstanceOf(evaluator.evaluateChecked(factor),
					RootSimplifier.RadicalExtractor.class)) {
				factors.add(factor);
				break;
			}
		}
		if(factors.isEmpty())
			return null;
		try {
			List<BaseStep> resultSteps = new ArrayList<>();
			// The loop breaks after its first add, so exactly one factor is used here, and this
			// step's result is cast to Quotient to reach its parts.
			BaseStep baseStep = new MultiplyBothSides(expression, factors);
			resultSteps.add(baseStep);
			Quotient stepResult = (Quotient) baseStep.getResult();
			numerator = stepResult.getNumerator();
			denominator = stepResult.getDenominator();
			BaseStep[] subSteps = new BaseStep[2];
			subSteps[0] = new FractionSumRule(numerator);
			// A parenthesised denominator is unwrapped, and any other denominator is carried down
			// unchanged.
			subSteps[1] = denominator.getKind() == Expression.Kind.PARENTHESES ?
					new RemoveParenthesesStep((Parentheses) denominator) :
					new CarryDownStep(denominator);
			BaseStep simplifyStep = new SimplifyStep(stepResult, subSteps);
			resultSteps.add(simplifyStep);
			quotient = (Quotient) simplifyStep.getResult();
			numerator = quotient.getNumerator();
			denominator = quotient.getDenominator();
			// In lenient mode a copy of the numerator is simplified first, and its steps are kept
			// only if evaluating it over the denominator involves a CancelStep.
			if(evaluator.isLenient()) {
				Object[] evalObjects = evaluator.simplifyTrace(numerator.deepCopy(), Evaluator.maxSteps);
				evaluator.setMode(mode);
				Expression simplifiedNumerator = evalObjects != null ? (Expression) evalObjects[0] : numerator;
				if(evalObjects != null && MathExpressions.containsInstanceOf(evaluator.evaluateChecked((Expression) new Quotient(simplifiedNumerator, denominator)),
						CancelStep.class)) {
					resultSteps.addAll((ArrayList) evalObjects[1]);
					ReturnQuotientOp returnQuotientOp = new ReturnQuotientOp(simplifiedNumerator, denominator,
							quotient.isNegative());
					resultSteps.add(returnQuotientOp);
					BaseStep evaluateQuotientStep = evaluator.evaluateChecked(returnQuotientOp.getResult());
					resultSteps.add(evaluateQuotientStep);
					Expression evalResult = evaluateQuotientStep.getResult();
					// If cancellation turned the result into something other than a fraction, the
					// chain ends here with that result.
					if(evalResult.getKind() != Expression.Kind.QUOTIENT)
						return new DeRationalizeProductRule(expression, resultSteps.toArray(new BaseStep[resultSteps.size()]));
					quotient = (Quotient) evalResult;
					numerator = quotient.getNumerator();
					denominator = quotient.getDenominator();
				}
			} evaluator.setMode(1);
			Object[] evalObjects = evaluator.simplifyTrace(numerator, Evaluator.maxSteps);
			evaluator.setMode(mode);
			if(evalObjects != null) {
				resultSteps.addAll((ArrayList) evalObjects[1]);
				numerator = (Expression) evalObjects[0];
			} resultSteps.add(new ReturnQuotientOp(numerator, denominator, quotient.isNegative()));
			return new DeRationalizeProductRule(expression, resultSteps.toArray(new BaseStep[resultSteps.size()]));
		} catch (StepException ignored) { }
		// Reached only after a StepException, so a mode changed inside the try is put back before
		// giving up.
		evaluator.setMode(mode);
		return null;
	}

	public DeRationalizeProductRule deRationalize(SolveContext context) {
		Expression expression = context.getExpression();
		if(expression.getKind() != Expression.Kind.QUOTIENT)
			return null;
		return deRationalize((Quotient) expression, context.getSolver());
	}

	@Override
	public BaseStep tryApply(SolveContext context) {
		return deRationalize(context);
	}

	@Override
	public StatementText describe() {
		StatementText statementText = new StatementText();
		statementText.appendTranslated("DeRationalizeProductFractionOp", false, true);
		statementText.appendExpression(expression);
		return statementText;
	}
}
