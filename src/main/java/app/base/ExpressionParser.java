/*
 * Turns a calculator input string into an algebra expression tree. parseInput normalizes the text,
 * splits it at comparison signs into an expression, an equation or a range, and hands each side to
 * parseTerms. parseTerms splits at unnested '+' and '-' into terms, and parseExpression reads each
 * term factor by factor, recursing into parseTerms for brackets, function arguments, bounds and
 * radicands. The inner Span is a half-open window [start, end) over the shared input string, and
 * parsing consumes text by moving span.start forward on the caller's Span object. Fields set
 * mid-parse steer later steps: variable decides whether a letter becomes a Variable or a Constant,
 * and inLimit with limitExpr make parseInput wrap the result in a Limit.
 */
package app.base;

import static algebra.expr.Expression.Kind.INTEGER;
import static algebra.expr.Expression.Kind.PARENTHESES;
import static algebra.expr.Expression.Kind.PRODUCT;
import static algebra.expr.Expression.Kind.SUM;
import static algebra.expr.Expression.Kind.VARIABLE;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import algebra.solver.MathExpressions;
import app.calc.rules.InternalSubstitutionsRule;
import algebra.expr.AbsoluteValue;
import algebra.expr.Constant;
import algebra.expr.DecimalNumber;
import algebra.expr.DegreeAngle;
import algebra.expr.Derivative;
import algebra.expr.Equation;
import algebra.expr.EulerNumber;
import algebra.expr.Expression;
import algebra.expr.Infinity;
import algebra.expr.IntegerValue;
import algebra.expr.Integral;
import algebra.expr.Limit;
import algebra.expr.Logarithm;
import algebra.expr.Parentheses;
import algebra.expr.Pi;
import algebra.expr.Power;
import algebra.expr.Product;
import algebra.expr.Quotient;
import algebra.expr.Range;
import algebra.expr.AbstractLeaf;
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
import math.trig.ArcCosecant;
import math.trig.ArcCosine;
import math.trig.ArcCotangent;
import math.trig.ArcSecant;
import math.trig.ArcSine;
import math.trig.ArcTangent;
import hyperbolic.HyperbolicCosecant;
import hyperbolic.HyperbolicCosine;
import hyperbolic.HyperbolicCotangent;
import hyperbolic.HyperbolicSecant;
import hyperbolic.HyperbolicSine;
import hyperbolic.HyperbolicTangent;
import hyperbolic.ArcHyperbolicCosecant;
import hyperbolic.ArcHyperbolicCosine;
import hyperbolic.ArcHyperbolicCotangent;
import hyperbolic.ArcHyperbolicSecant;
import hyperbolic.ArcHyperbolicSine;
import hyperbolic.ArcHyperbolicTangent;
import app.solver.StepSolver;
import app.solver.Symbols;

public class ExpressionParser {
	/**
	 * Rewritten in place by parseInput's normalization (spaces removed, symbols replaced) before
	 * any Span is built, so every span index and every StatementText(input) context refers to the
	 * normalized text, not to the text the caller passed in.
	 */
	private String input;
	/**
	 * Only ever set to true here; getLargeExponent reports it after parsing.
	 */
	private boolean largeExponent = false;// set when a trig function's argument is an integer above 9

	/**
	 * Turned on by the "lim" keyword, and turned off by parseInput only after it has wrapped the
	 * result in a Limit.
	 */
	private boolean inLimit = false;// create flag for whether in limit
	/**
	 * Target value of the limit being parsed. While it is null, parseTerms and the ',' branch of
	 * parseExpression claim the next term or factor as the target instead of keeping it in the
	 * expression. The root branch swaps in a placeholder so that a radicand is not claimed.
	 */
	private Expression limitExpr;
	/**
	 * The variable named by an integral, derivative, limit arrow or letter root index. Letters
	 * equal to it, or any letter while it is null, become Variables and other letters become
	 * Constants. It is never reset, so it holds for the rest of the input.
	 */
	private Variable variable = null;
	private boolean flag = false;

	/**
	 * The message is built from Translations output, in one case with the offending character
	 * appended.
	 */
	public static class ParseException extends Exception {
		public ParseException(String message) {
			super(message);
		}
	}

	/**
	 * Receives only the first character of a piece after splitting. '=', '>', '<' and '≤' map to
	 * their own operators; every other sign, including '≥' and the last sign in parseInput's split
	 * set, maps to GTE.
	 */
	private Equation.ComparisonOperator parseOperator(String op) {
		return (op.contentEquals("=")) ? Equation.ComparisonOperator.EQ
				: (op.contentEquals(">")) ? Equation.ComparisonOperator.GT
						: (op.contentEquals("<")) ? Equation.ComparisonOperator.LT
								: (op.contentEquals("\u2264")) ? Equation.ComparisonOperator.LTE
										: Equation.ComparisonOperator.GTE;
	}

	/**
	 * A half-open window [start, end) over the enclosing parser's input. The fields are public and
	 * mutable: parseExpression and parseGroup advance start to consume text, and parseInput bumps
	 * start to skip a comparison sign.
	 */
	private class Span {
		public int start;
		public int end;

		public Span(int start, int end) {
			this.start = start;
			this.end = end;
		}

		/**
		 * True for a zero or negative length, and for a window that holds only spaces.
		 */
		private boolean isEmpty() {
			return length2() <= 0 || trimmed().length2() <= 0;
		}

		public int length2() {
			return end - start;
		}

		/**
		 * Returns the absolute index in input of the first character equal to any character of c,
		 * skipping bracketed groups and absolute-value pairs so that separators inside them are
		 * not found. It returns -1 if there is none before end. For input "(a+b)+c" and c "+", the
		 * scan jumps from the '(' at 0 to its ')' at 4 and returns 5.
		 */
		public int indexOfUnnested(String c) throws ParseException {
			for (int i = start; i < end; i++) {
				String nextChar = input.substring(i, i + 1);

				// Recurse to find the matching closer, then resume the scan after it, since the
				// loop's i++ steps past the closer. A closer that is never found makes the
				// recursion return -1, which becomes the unmatched-bracket error.
				if (nextChar.equals("(")) {
					i++;
					i = new Span(i, end).indexOfUnnested(")");
					if (i > end) {
						return -1;
					}
					if (i < 0) {
						throw new ParseException(Translations
								.translateWithSpacing(
										"Unmatched parentheses found", false,
										false));
					}
				}

				if (nextChar.equals("[")) {
					i++;
					i = new Span(i, end).indexOfUnnested("]");
					if (i > end) {
						return -1;
					}
					if (i < 0) {
						throw new ParseException(Translations
								.translateWithSpacing(
										"Unmatched parentheses found", false,
										false));
					}
				}

				if (nextChar.equals("{")) {
					i++;
					i = new Span(i, end).indexOfUnnested("}");
					if (i > end) {
						return -1;
					}
					if (i < 0) {
						throw new ParseException(Translations
								.translateWithSpacing(
										"Unmatched parentheses found", false,
										false));
					}
				}

				else if (nextChar.equals("|")) {
					// A '|' both opens and closes an absolute value. When the caller is looking
					// for the closing '|', the first one reached is the answer; otherwise the pair
					// is skipped like a bracket.
					if (c.contentEquals("|")) {
						return i;
					}
					i++;
					i = new Span(i, end).indexOfUnnested("|");
					if (i > end) {
						return -1;
					}
					if (i < 0) {
						throw new ParseException(Translations
								.translateWithSpacing(
										"Unmatched absolute value found", false,
										false));
					}
				}

				// c is a set of characters, and any one of them ends the search.
				for (int j = 0; j < c.length(); j++) {
					if (nextChar.regionMatches(0, c, j, 1)) {
						return i;
					}
				}
			}
			return -1;
		}

		/**
		 * The second argument is a length, not an end index, and i is relative to start:
		 * substring(0, 3) reads the first three characters of the window.
		 */
		public String substring(int i, int length) {
			return input.substring(start + i, start + i + length);
		}

		/**
		 * Returns a new Span without leading and trailing spaces and leaves the receiver
		 * unchanged.
		 */
		public Span trimmed() {
			int i = start;
			while (i < end
					&& input.substring(i, i + 1).equals(" ")) {
				i++;
			}
			int j = end;
			while (j > i
					&& input.substring(j - 1, j).equals(" ")) {
				j--;
			}
			return new Span(i, j);
		}

		/**
		 * Cuts the window before each unnested separator from c. Each piece after the first begins
		 * with its separator, so signs and comparison signs stay with the text that follows them.
		 * For "x+1=5" with '=' in c, the pieces are "x+1" and "=5".
		 */
		public Span[] split(String c) throws ParseException {
			List<Span> splits = new LinkedList<>();
			int start = this.start;
			int next = new Span(start, end).indexOfUnnested(c);
			while (next >= 0) {
				Span span = new Span(start, next);
				if (!span.isEmpty()) {
					splits.add(span);
				} else {
					next = start;
				}

				start = next;
				next = new Span(next + 1, end).indexOfUnnested(c);
			}
			// The tail after the last separator is always added, so a window with no separator
			// gives one piece covering all of it.
			splits.add(new Span(start, end));
			return splits.toArray(new Span[0]);
		}
	}

	public ExpressionParser(String input) {
		this.input = input;
	}

	/**
	 * Reports whether any trig function parsed so far had an integer argument above 9. Meaningful
	 * only after parseInput has run.
	 */
	public boolean getLargeExponent() {
		return largeExponent;
	}

	/** static method to give alert dialogs
	 */
	public static void showErrorDialog(Context context, String errorMsg,
			int color) {

		// Builds a dialog from the material design library with the translated word Error as title
		// and errorMsg as body, shows it, and applies the given colour to a text view reached
		// through the dialog.
		com.gc.materialdesign.b.a materialDialog = new com.gc.materialdesign.b.a(context,
				Translations.translate("Error"), errorMsg);
		materialDialog.show();
		materialDialog.a();
		materialDialog.b().getTextView().setTextColor(color);// change text color
		materialDialog.a("OK");
	}

	/**
	 * Parse the input into an expression, an equation, an inequality range or
	 * a limit.
	 *
	 * @throws ParseException
	 */
	public Expression parseInput() throws ParseException {

		// remove all spaces
		input = input.replace(" ", "");
		// remove the pasted expressions special symbols
		input = input.replace("\u207A", "+");// pasted positive symbol
		input = input.replace("\u207B", "-");// pasted negative symbol

		// Replace -> by _>, so we can tell it from subtraction.
		input = input.replace("->", "_>");
		// Replace dots by asterisks.
		input = input.replace(Symbols.DOT, "*");
		// Replace keyword INTEGRAL by integral.
		input = input.replace("INTEGRAL", "integral");
		// Replace keyword DIFFERENTATION by dif.
		input = input.replace("DIFFERENTATION", "dif");
		// Replace "_>+" by "_>".
		input = input.replace("_>+", "_>");
		// Remove the last '='.
		if (!input.isEmpty() && input.charAt(input.length() - 1) == '=') {
			// A trailing '=' is dropped, so "2+3=" parses as the expression 2+3 rather than as an
			// equation with an empty right side.
			input = input.substring(0, input.length() - 1);
		}

		// Check contents and convert to one or more subexpressions.

		Span fullSpan = new Span(0, input.length());
		// Checked after normalization, so input made only of spaces, or only of a single '=', also
		// reaches this error.
		if (fullSpan.isEmpty()) {
			throw new ParseException(Translations.translateWithSpacing(
					"Must enter math expression before running", false, false));
		}

		// Split by equation and inequality signs.
		Expression expr;

		// Split at unnested comparison signs. The piece count picks the form: one piece is an
		// expression or a limit, two an equation or inequality, three a chained range.
		Span[] spans = fullSpan.split("=><\u2264\u2265\u24C1");

		if (spans.length == 1) {
			expr = parseTerms(spans[0]);
			if (inLimit) {
				// create a limit expression
				Variable var = variable;
				// The limit variable comes from the '_>' arrow if one was read, else from
				// findSubterm(VARIABLE) on the parsed expression, else it defaults to x.
				if (var == null) {
					var = (Variable) expr.findSubterm(VARIABLE);
				}
				if (var == null) {
					var = new Variable("x");
				}
				// The Limit gets a non-negative copy that keeps the original's context, so a sign
				// on the variable's occurrence in the input does not carry into the limit
				// variable.
				Variable clone = (Variable) var.deepCopy().setNegative(false);
				clone.setContext(var.getContext());
				expr = new Limit(clone, limitExpr, expr);
				expr.setContext(new app.base.Span(new StatementText(""), 0,
						fullSpan.end));
				// Cleared so the limit state does not carry into another parse on this instance.
				inLimit = false;
				limitExpr = null;
			}
		} else if (spans.length == 2) {
			// For "x+1=5" the pieces are "x+1" and "=5". The first character of the second piece
			// gives the operator, and start++ skips it before the right side is parsed.
			Expression left = parseTerms(spans[0]);
			Equation.ComparisonOperator op = parseOperator(spans[1].substring(0,
					1));
			spans[1].start++;
			Expression right = parseTerms(spans[1]);
			expr = new Equation(left, right, op);
			expr.setContext(new app.base.Span(new StatementText(""), 0,
					spans[1].end));
		} else if (spans.length == 3) {
			// For "1<x<5" the three pieces are "1", "<x" and "<5". Each later piece yields its
			// operator from its first character and is then parsed without it.
			Expression left = parseTerms(spans[0]);
			Equation.ComparisonOperator op = parseOperator(spans[1].substring(0,
					1));
			spans[1].start++;
			Expression mid = parseTerms(spans[1]);
			Equation.ComparisonOperator op2 = parseOperator(spans[2].substring(
					0, 1));
			spans[2].start++;
			Expression right = parseTerms(spans[2]);
			expr = new Range(left, op, mid, op2, right);
			expr.setContext(new app.base.Span(new StatementText(""), 0,
					spans[2].end));
		} else {
			throw new ParseException(Translations.translateWithSpacing(
					"Too many equation or inequality signs", false, false));
		}
		return expr;
	}

	/**
	 * Parse a span as a sum of terms separated by '+' and '-'.
	 *
	 * @param span
	 *            The span of the input buffer to parse.
	 * @return The parsed expression.
	 * @throws ParseException
	 */
	private Expression parseTerms(Span span) throws ParseException {
		span = span.trimmed();
		// Splits at unnested '-' and '+', so each term keeps its own leading sign for
		// parseExpression to apply; signs inside brackets are not split here.
		Span[] terms = span.split("-+");
		int n = terms.length;
		List<Expression> es = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			Span term = terms[i].trimmed();
			// A term ending in "*" is joined to the next term, which begins with its sign. "3*"
			// and "-2" become "3*-2". A limit's "x_>a," is joined the same way to a function that
			// begins with its sign, as in "lim(h_>∞,-2⋅h)".
			String last = term.substring(term.length2() - 1, 1);
			// A trailing ',' is joined only when another term follows, so only a trailing '*' can
			// reach the empty-term error below; a last term ending in ',' is parsed as it is.
			if (!last.equals("*") && !(last.equals(",") && i + 1 < n)) {
				Expression e = parseExpression(terms[i]);
				// While a limit is open and its target is still unknown, the first term parsed
				// here becomes the target instead of a summand.
				if (inLimit && limitExpr == null) {
					limitExpr = e;
				} else {
					es.add(e);
				}
			} else {
				if (i + 1 >= n) {
					throw new ParseException(Translations.translateWithSpacing(
							"Warning, empty term", false, false));
				}
				// Moving the next term's start back to this term's start makes the next iteration
				// parse both as one span.
				terms[i + 1].start = term.start;
			}
		}

		Expression expr;
		// If every term went into the limit target, the target itself is returned. A single term
		// is returned as is; otherwise the terms form a Sum whose context covers the trimmed span.
		if (es.size() == 0 && limitExpr != null) {
			expr = limitExpr;
		} else if (n == 1 || es.size() == 1) {
			expr = es.get(0);
		} else {
			expr = new Sum(es.toArray(new Expression[0]));
			expr.setContext(new app.base.Span(new StatementText(input),
					span.start, span.end));
		}
		return expr;
	}

	/**
	 * Parse a single term: numbers, variables, constants, functions, groups,
	 * products, quotients and powers, with an optional leading sign.
	 *
	 * @param span
	 *            The span of the input buffer to parse.
	 * @return The parsed term.
	 * @throws ParseException
	 */
	private Expression parseExpression(Span span) throws ParseException {
		span = span.trimmed();
		// spanStart is taken before any sign is skipped, so a single-factor result's context is
		// widened back to include its sign at the end.
		int spanStart = span.start;

		// A leading '+' is dropped. When it is followed by ',' inside a limit, the sign belongs to
		// the target read before the comma: it is applied to limitExpr, StepSolver.setUseFlag is
		// called, and InternalSubstitutionsRule's static fields are written, which reaches beyond
		// this parser instance.
		if (span.substring(0, 1).equals("+")) {
			if (inLimit && span.end - span.start > 2
					&& span.substring(1, 1).equals(","))// add ","
			{
				limitExpr.setSign(1);
				StepSolver.setUseFlag(true);
				InternalSubstitutionsRule.applied = true;
				InternalSubstitutionsRule.sign = +1;
			}
			span.start++;
			span = span.trimmed();
		}
		// spanEnd is fixed after the sign is skipped. Branches that read to the end of the term,
		// such as dif and log, search up to it while span.start keeps moving.
		int spanEnd = span.end;

		boolean negative = span.substring(0, 1).equals("-");
		if (negative) {// there are two ways to put `-` in a limit:`x->-a` ,
			// `x_>-a`
			if (inLimit && span.end - span.start > 2
					&& span.substring(1, 1).equals(","))// add ","
			{
				// In the '-' followed by ',' case, the minus goes to the limit target through
				// setSign(-1) and negative is cleared, so it does not also negate this term.
				negative = false;
				StepSolver.setUseFlag(true);
				limitExpr.setSign(-1);
				InternalSubstitutionsRule.applied = true;
				InternalSubstitutionsRule.sign = -1;
			}
			span.start++;
			span = span.trimmed();
		}

		// es collects the term's factors in order. Adjacent factors with no operator between them
		// are multiplied in the final Product.
		List<Expression> es = new ArrayList<>();

		// operator holds a numerator waiting for its denominator and base holds a base waiting for
		// its exponent. b and e record that the waiting operand is armed, so the next parsed
		// factor completes the quotient or power in the blocks after the branch chain.
		Expression operator = null;
		Expression base = null;
		boolean b = false;
		boolean e = false;
		// Each branch consumes its token by moving span.start. Branch order matters: longer names
		// come before their prefixes, as "sinh" before "sin", "pi" and "inf" come before single
		// letters, and "e" comes before the letter branch, so e is always Euler's number.
		while (!span.isEmpty()) {
			String currentSymbol = span.substring(0, 1);

			// The base is only the last factor read, so in "2x^3" only x is raised and the Product
			// 2·x^3 forms at the end.
			if (currentSymbol.equals("^")) {
				int j = es.size();
				if (j < 1) {
					throw new ParseException(
							Translations
									.translateWithSpacing(
											"Exponent has no base", false,
											false));
				}
				base = es.remove(j - 1);
				span.start++;
			} else if ((span.end - span.start >= 8)
					&& span.substring(0, 8).equals("integral")) {
				// Expected form: integral(f,x) or integral(f,x,a,b). start + 9 skips "integral(",
				// and the variable is the single character right after the first comma.
				int i = (span.start + 9);

				int commaIndex1 = new Span(i, spanEnd).indexOfUnnested(",");
				Expression var = parseTerms(new Span(commaIndex1 + 1,
						commaIndex1 + 2));

				if (var.getKind() != VARIABLE) {
					throw new ParseException(Translations.translate("Variable_expected"));
				}
				// The variable is set before the integrand is parsed, so letters in the integrand
				// are classified against it: in integral(a*x,x) the a becomes a Constant.
				variable = (Variable) var;

				Expression expr = parseTerms(new Span(span.start + 9,
						commaIndex1));
				// comma + 3 skips the variable and the character after it. For integral(x^2,x) the
				// first comma is at 12, and i becomes 15, just past the closing ')'.
				i = commaIndex1 + 3;
				int commaIndex2 = new Span(i, spanEnd).indexOfUnnested(",");
				if (commaIndex2 != -1) {
					Expression lower;
					Expression upper;
					int closedParenthesesIndex;

					// The bounds run from after the variable to the second comma, and from there
					// to the closing ')' or ']'.
					lower = parseTerms(new Span(commaIndex1 + 3, commaIndex2));
					closedParenthesesIndex = new Span(commaIndex2 + 1, spanEnd)
							.indexOfUnnested(")");

					if (closedParenthesesIndex == -1) {
						closedParenthesesIndex = new Span(commaIndex2 + 1,
								spanEnd).indexOfUnnested("]");
					}
					upper = parseTerms(new Span(commaIndex2 + 1,
							closedParenthesesIndex));
					// Arguments are passed as variable, integrand, upper bound, lower bound.
					expr = new Integral(variable, expr, upper, lower);
					i = closedParenthesesIndex + 1;
				} else {
					expr = new Integral(variable, expr);
					// i is commaIndex1+1+2
				}
				expr.setContext(new app.base.Span(new StatementText(input),
						span.start, i));

				es.add(expr);
				span.start = i;
			} else if (span.end - span.start >= 3
					&& span.substring(0, 3).equals("dif")) {

				// Expected form: dif(x,f), with an optional order digit 2, 3 or 4 right after
				// "dif" as in dif2(x,f). i is the offset of the '('.
				int i = 3;
				int order = 1;
				if (span.substring(3, 1).equals("2")) {
					order = 2;
					i = 4;
				} else if (span.substring(3, 1).equals("3")) {
					order = 3;
					i = 4;
				} else if (span.substring(3, 1).equals("4")) {
					order = 4;
					i = 4;
				}

				int commaIndex = new Span(span.start + i + 1, spanEnd)
						.indexOfUnnested(",");
				if (commaIndex != -1) {
					// The variable is the single character just before the comma.
					Expression var = parseTerms(new Span(commaIndex - 1,
							commaIndex));
					if (var.getKind() != VARIABLE) {
						throw new ParseException(Translations.translate("Variable_expected"));
					}
					variable = (Variable) var;
					i = commaIndex + 1;
					span.start = i;
				} else {
					// Without a comma no variable is named here, so the one already in the field,
					// possibly null, is used, and the function starts just past the '('.
					i = span.start + i + 1;
				}

				int closedParenthesesIndex = new Span(i, spanEnd)
						.indexOfUnnested(")");

				if (closedParenthesesIndex == -1) {
					closedParenthesesIndex = new Span(i, spanEnd)
							.indexOfUnnested("]");
				}

				// For dif(x,x^2) the function span runs from just past the comma to the ')',
				// giving x^2.
				Expression expr = parseTerms(new Span(i,
						closedParenthesesIndex));
				Derivative _derivative = new Derivative(variable, expr);
				_derivative.setContext(new app.base.Span(new StatementText(
						input), span.start, spanEnd));
				_derivative.setOrder(order);
				es.add(_derivative);
				// The derivative consumes the rest of the term, since parsing resumes at spanEnd.
				span.start = spanEnd;

			} else if (span.end - span.start >= 3
					&& span.substring(0, 3).equals("inf")) {
				Expression infini = new Infinity();
				es.add(infini);
				infini.setContext(new app.base.Span(
						new StatementText(input), span.start, span.start + 3));
				span.start += 3;
			} else if ((span.end - span.start > 3)
					&& span.substring(0, 3).equals("lim")) {
				// lim only switches on limit mode. The following bracket is parsed as an ordinary
				// group, and the arrow and comma inside it pick out the variable and the target:
				// for lim(x_>2,x^2) the target is 2 and parseInput builds Limit(x, 2, (x^2)).
				inLimit = true;
				span.start += 3;
			} else if ((span.end - span.start > 2)
					&& span.substring(0, 2).equals("_>")) {
				// The factor just before the arrow is taken back out of es and must be a variable.
				// A '_' right after the arrow, as in x_>_3, sets negative, and the comma then
				// applies it to the target.
				Expression var = es.remove(es.size() - 1);
				if (var.getKind() != VARIABLE) {
					throw new ParseException(Translations.translate("Variable_expected"));
				}
				variable = (Variable) var;
				if (span.substring(2, 1).equals("_")) {
					negative = true;
					span.start++;
				}
				span.start += 2;
			} else if (currentSymbol.equals(",") && inLimit) {
				// The comma closes the target: the last factor becomes limitExpr and takes the
				// sign collected so far. negative is then cleared so it does not fall on the
				// function after the comma.
				if (inLimit && limitExpr == null) {
					limitExpr = es.remove(es.size() - 1);
					limitExpr.setNegative(negative);
					negative = false;
				}
				span.start += 1;
			} else if ((span.end - span.start > 4 && span.substring(0, 4).equals(
					"root"))
					|| (span.end - span.start > 4 && span.substring(0, 4)
							.equals("sqrt"))) {
				// Expected forms: sqrt(f) with index 2, and root(n,f) where n is a single digit or
				// letter and may be left empty to mean 2.
				Expression m;
				int commaIndex = 7;
				if (span.substring(0, 4).equals("sqrt")) {
					m = new IntegerValue(2);
				} else {
					commaIndex = new Span(span.start + 5, spanEnd - 1)
							.indexOfUnnested(",");
					if (commaIndex < 0) {
						throw new ParseException(
								Translations
										.translateWithSpacing(
												"Please input a number or a variable, for the power of a root",
												false, false));
					}
					// The index text runs from just past "root(" to the comma; Span.substring
					// takes a length as its second argument.
					String powerSymbol = span.substring(5, commaIndex - 5
							- span.start);

					if (powerSymbol.isEmpty()) {
						powerSymbol = "2";
					}
					// Indexes longer than one character are refused, and two digits get the
					// message asking for 1 to 9.
					if (powerSymbol.length() > 1) {
						if (powerSymbol.length() == 2
								&& powerSymbol.matches("[0-9]+[0-9]")) {
							throw new ParseException(
									Translations
											.translateWithSpacing(
													"Please input a number 1 to 9 or a variable, for the power of a root",
													false, false));
						} else {
							throw new ParseException(
									Translations
											.translateWithSpacing(
													"Please input a number or a variable, for the power of a root",
													false, false));
						}
					}

					// A letter index becomes the parse variable when none is set yet, and a
					// Constant otherwise.
					if (powerSymbol.charAt(0) < '0'
							|| powerSymbol.charAt(0) > '9') {
						if (variable == null) {
							variable = new Variable(powerSymbol);
							m = variable;
						} else {
							m = new Constant(powerSymbol);
						}
					} else {
						m = new IntegerValue(powerSymbol);
					}
				}
				m.setContext(new app.base.Span(new StatementText("p"), 0, 1));
				int openParenthesesIndex = commaIndex + 1;
				// The radicand starts after the comma for root and just past "sqrt(" for sqrt.
				if (span.substring(0, 4).equals("sqrt")) {
					openParenthesesIndex = 5 + span.start;
				}

				int closedParenthesesIndex = new Span(openParenthesesIndex,
						spanEnd).indexOfUnnested(")");
				if (closedParenthesesIndex < 0) {
					throw new ParseException(Translations
							.translateWithSpacing(
									"Unmatched parentheses found", false, false));
				}

				Span span2 = new Span(openParenthesesIndex,
						closedParenthesesIndex);
				// limitExpr gets a non-null placeholder while the radicand is parsed, so
				// parseTerms and the comma branch do not take a radicand term as the limit target.
				// The earlier value is restored afterwards from the copy, or null if there was
				// none.
				Expression limitExprCopy = null;
				if (limitExpr != null) {
					limitExprCopy = limitExpr.deepCopy();
				}
				limitExpr = new IntegerValue(0);
				Expression expr = parseTerms(span2);
				limitExpr = limitExprCopy;
				Root radical2 = new Root(expr, m);
				radical2.setContext(new app.base.Span(
						new StatementText(input), span.start,
						openParenthesesIndex));
				es.add(radical2);
				span.start = closedParenthesesIndex + 1;
			} else if (currentSymbol.matches("[0-9]")) {
				// i gathers the integer digits and k the fractional part with its dot: "12.5"
				// gives i = "12" and k = ".5".
				String k = "";
				String i = "";
				int start = span.start;
				// A number that starts with 0 takes only that digit, so "05" reads as 0 followed
				// by 5.
				do {
					i = i + span.substring(0, 1);
					span.start++;
				} while (!currentSymbol.equals("0") && !span.isEmpty()
						&& span.substring(0, 1).matches("[0-9]"));
				// A fraction is read only when a '.' is directly followed by a digit.
				if (span.isEmpty()
						|| !(span.length2() > 1
								&& span.substring(0, 1).equals(".") && span
									.substring(1, 1).matches("[0-9]"))) {
					// non-fraction decimal number result
				} else {
					do {
						k = k + span.substring(0, 1);
						span.start++;
					} while (!span.isEmpty()
							&& span.substring(0, 1).matches("[0-9]"));
				}
				AbstractLeaf op = DecimalNumber.parse(i, k);
				if (!span.isEmpty()
						&& span.substring(0, 1).toString().equals("°")) {
					// a trailing degree sign makes the number an angle in degrees
					span.start += 1;
					// The degree form replaces the number with a DegreeAngle built from its float
					// value.
					op = new DegreeAngle(op.floatValue());
				}
				op.setContext(new app.base.Span(new StatementText(input),
						start, span.start));
				es.add(op);
			}

			// Hyperbolic functions
			else if (span.end - span.start > 4
					&& (span.substring(0, 4).equals("sinh")
							|| span.substring(0, 4).equals("cosh")
							|| span.substring(0, 4).equals("tanh")
							|| span.substring(0, 4).equals("coth")
							|| span.substring(0, 4).equals("sech") || span
							.substring(0, 4).equals("csch"))) {

				// Tested before the plain trig names, so "sinh" is not read as "sin" applied to
				// "h". The name is read with or without a bracket, as the renderer draws "sinh x".
				int argEnd = span.substring(4, 1).equals("(") ? new Span(span.start + 5, span.end).indexOfUnnested(")") + 1 : span.end;
				int commaIndex = argEnd - span.start;
				// A bracket right after the name is parsed as the whole argument; without one, the
				// rest of the term is. If it comes back as a sum or product, only its first child is
				// kept and commaIndex shrinks to cover just that part. For "sinhxy", x is the
				// argument and "y" is parsed next.
				Expression arg = parseTerms(new Span(span.start + 4, argEnd));
				if (arg.getKind() == SUM || arg.getKind() == PRODUCT) {
					arg = arg.getChild(0);
					commaIndex = 5;
					if (span.substring(4, 1).equals("(")) {
						int closedParenthesesIndex = new Span(span.start + 6,
								spanEnd - 1).indexOfUnnested(")");
						commaIndex = closedParenthesesIndex + 1 - span.start;
					}
				}
				TrigFunction _trigFunction = null;

				if (span.substring(0, 4).equals("sinh")) {
					_trigFunction = new HyperbolicSine(arg);
				}
				else if (span.substring(0, 4).equals("cosh")) {
					_trigFunction = new HyperbolicCosine(arg);
				} else if (span.substring(0, 4).equals("tanh")) {
					_trigFunction = new HyperbolicTangent(arg);
				} else if (span.substring(0, 4).equals("coth")) {
					_trigFunction = new HyperbolicCotangent(arg);
				} else if (span.substring(0, 4).equals("sech")) {
					_trigFunction = new HyperbolicSecant(arg);
				} else if (span.substring(0, 4).equals("csch")) {
					_trigFunction = new HyperbolicCosecant(arg);
				}
				_trigFunction.setContext(new app.base.Span(new StatementText(
						input), span.start, span.start + commaIndex));
				es.add(_trigFunction);
				span.start = span.start + commaIndex;
			}

			// Trig functions
			else if (span.end - span.start > 3
					&& (span.substring(0, 3).equals("sin")
							|| span.substring(0, 3).equals("cos")
							|| span.substring(0, 3).equals("tan")
							|| span.substring(0, 3).equals("cot")
							|| span.substring(0, 3).equals("sec") || span
							.substring(0, 3).equals("csc"))) {
				// The name is read before the powered form below moves span.start.
				String trigFunName = span.substring(0, 3);
				boolean powered = false;
				if (span.end - span.start > 4
						&& span.substring(3, 1).equals("^")) {
					// a power such as sin^(2)(x): parse the exponent first,
					// the function then becomes the base
					powered = true;
					// For sin^(2)(x), start moves two places and the exponent in the first
					// brackets is parsed and pushed onto es with e already set. start is then
					// placed three before the argument's bracket, so the shared code below reads
					// the argument at offset 3 as if there were no exponent. The function becomes
					// base, and the pending-power block in this same iteration pops the 2 and
					// builds Power(sin(x), 2).
					e = true;
					span.start += 2;
					int closedParenthesesIndex = new Span(span.start + 3,
							span.end).indexOfUnnested(")");
					Expression index = parseTerms(new Span(span.start + 3,
							closedParenthesesIndex));
					app.base.Span context = new app.base.Span(
							new StatementText(input), span.start + 3,
							closedParenthesesIndex);
					span.start = closedParenthesesIndex - 3 + 1;
					index.setContext(context);
					es.add(index);
				}

				// A bracket right after the name holds the whole argument, so "sin(x)/x" and "sin(x)^2"
				// are read as the printed form means them: sin(x) divided by x, and sin(x) squared.
				int argEnd = span.substring(3, 1).equals("(") ? new Span(span.start + 4, span.end).indexOfUnnested(")") + 1 : span.end;
				Expression arg = parseTerms(new Span(span.start + 3, argEnd));
				// This is checked on the full parsed argument, before it is narrowed to the first
				// child.
				if (arg != null && arg.getKind() == INTEGER
						&& arg.intValue() > 9) {// set large exponent flag
												// for an integer argument
												// above 9
					largeExponent = true;
				}
				// commaIndex is the number of characters consumed, counted from span.start.
				int commaIndex = argEnd - span.start;

				// An unbracketed argument that parses to a sum or product keeps only its first
				// child and consumes four characters. For "cosxy" the argument is x and y is read
				// next as another factor, giving cos(x)·y.
				if (arg.getKind() == SUM || arg.getKind() == PRODUCT) {
					arg = arg.getChild(0);
					commaIndex = 4;
					if (span.substring(3, 1).equals("(")) {
						int closedParenthesesIndex = new Span(span.start + 4,
								spanEnd - 1).indexOfUnnested(")");
						commaIndex = closedParenthesesIndex + 1 - span.start;
					}
				}
				TrigFunction _trigFunction = null;
				Expression triFunExpr = null;
				if (trigFunName.equals("sin")) {
					_trigFunction = new Sine(arg);
					triFunExpr = _trigFunction;
				} else if (trigFunName.equals("cos")) {
					_trigFunction = new Cosine(arg);
					triFunExpr = _trigFunction;
				} else if (trigFunName.equals("tan")) {
					_trigFunction = new Tangent(arg);
					triFunExpr = _trigFunction;
				} else if (trigFunName.equals("cot")) {
					_trigFunction = new Cotangent(arg);
					triFunExpr = _trigFunction;
				} else if (trigFunName.equals("sec")) {
					_trigFunction = new Secant(arg);
					triFunExpr = _trigFunction;
				} else if (trigFunName.equals("csc")) {
					_trigFunction = new Cosecant(arg);
					triFunExpr = _trigFunction;
				}
				_trigFunction.setContext(new app.base.Span(new StatementText(
						input), span.start, span.start + commaIndex));
				span.start = span.start + commaIndex;
				// A powered function is held as the pending base instead of going into es.
				if (powered) {
					base = triFunExpr;
				} else {
					es.add(triFunExpr);
				}
			}

			// inverse Hyperbolic functions
			else if (span.end - span.start > 7
					&& (span.substring(0, 7).equals("arcsinh")
							|| span.substring(0, 7).equals("arccosh")
							|| span.substring(0, 7).equals("arctanh")
							|| span.substring(0, 7).equals("arccoth")
							|| span.substring(0, 7).equals("arcsech") || span
							.substring(0, 7).equals("arccsch"))) {
				// Tested before the inverse trig names, so "arcsinh" keeps its h, bracket or not.
				int argEnd = span.substring(7, 1).equals("(") ? new Span(span.start + 8, span.end).indexOfUnnested(")") + 1 : span.end;
				// Inverse hyperbolic names are seven characters long, so the argument starts at
				// offset 7 and a narrowed sum or product consumes eight characters; the rules are
				// otherwise those of the hyperbolic branch.
				Expression arg = parseTerms(new Span(span.start + 7, argEnd));
				int commaIndex = argEnd - span.start;
				if (arg.getKind() == SUM || arg.getKind() == PRODUCT) {
					arg = arg.getChild(0);
					commaIndex = 8;
					if (span.substring(7, 1).equals("(")) {
						int closedParenthesesIndex = new Span(span.start + 8,
								spanEnd - 1).indexOfUnnested(")");
						commaIndex = closedParenthesesIndex + 1 - span.start;
					}
				}
				TrigFunction _trigFunction = null;

				if (span.substring(0, 7).equals("arcsinh")) {
					_trigFunction = new ArcHyperbolicSine(arg);
				} else if (span.substring(0, 7).equals("arccosh")) {
					_trigFunction = new ArcHyperbolicCosine(arg);
				} else if (span.substring(0, 7).equals("arctanh")) {
					_trigFunction = new ArcHyperbolicTangent(arg);
				} else if (span.substring(0, 7).equals("arccoth")) {
					_trigFunction = new ArcHyperbolicCotangent(arg);
				} else if (span.substring(0, 7).equals("arcsech")) {
					_trigFunction = new ArcHyperbolicSecant(arg);
				} else if (span.substring(0, 7).equals("arccsch")) {
					_trigFunction = new ArcHyperbolicCosecant(arg);
				}
				_trigFunction.setContext(new app.base.Span(new StatementText(
						input), span.start, span.start + commaIndex));
				es.add(_trigFunction);
				span.start = span.start + commaIndex;
			}

			// inverse Trig functions
			else if (span.end - span.start > 6
					&& (span.substring(0, 6).equals("arcsin")
							|| span.substring(0, 6).equals("arccos")
							|| span.substring(0, 6).equals("arctan")
							|| span.substring(0, 6).equals("arccot")
							|| span.substring(0, 6).equals("arcsec") || span
							.substring(0, 6).equals("arccsc"))) {
				// Same scheme with six-character names: the argument starts at offset 6, and a
				// narrowed sum or product consumes seven characters.
				int argEnd = span.substring(6, 1).equals("(") ? new Span(span.start + 7, span.end).indexOfUnnested(")") + 1 : span.end;
				Expression arg = parseTerms(new Span(span.start + 6, argEnd));
				int commaIndex = argEnd - span.start;
				if (arg.getKind() == SUM || arg.getKind() == PRODUCT) {
					arg = arg.getChild(0);
					commaIndex = 7;
					if (span.substring(6, 1).equals("(")) {
						int closedParenthesesIndex = new Span(span.start + 7,
								spanEnd - 1).indexOfUnnested(")");
						commaIndex = closedParenthesesIndex + 1 - span.start;
					}
				}
				TrigFunction _trigFunction = null;

				if (span.substring(0, 6).equals("arcsin")) {
					_trigFunction = new ArcSine(arg);
				} else if (span.substring(0, 6).equals("arccos")) {
					_trigFunction = new ArcCosine(arg);
				} else if (span.substring(0, 6).equals("arctan")) {
					_trigFunction = new ArcTangent(arg);
				} else if (span.substring(0, 6).equals("arccot")) {
					_trigFunction = new ArcCotangent(arg);
				} else if (span.substring(0, 6).equals("arcsec")) {
					_trigFunction = new ArcSecant(arg);
				} else if (span.substring(0, 6).equals("arccsc")) {
					_trigFunction = new ArcCosecant(arg);
				}
				_trigFunction.setContext(new app.base.Span(new StatementText(
						input), span.start, span.start + commaIndex));
				es.add(_trigFunction);
				span.start = span.start + commaIndex;
			}
			// Logarithm `ln(...)` functions
			else if (span.end - span.start > 2
					&& span.substring(0, 2).equals("ln")) {
				// By default ln takes the rest of the term. For a sum or product, only the first
				// child is its argument. A bracket right after "ln" holds the whole argument.
				int argEnd = span.substring(2, 1).equals("(") ? new Span(span.start + 3, span.end).indexOfUnnested(")") + 1 : span.end;
				// commaIndex is the number of characters the logarithm consumes.
				int commaIndex = argEnd - span.start;
				Expression arg = parseTerms(new Span(span.start + 2, argEnd));

				if (arg.getKind() == SUM || arg.getKind() == PRODUCT) {
					arg = arg.getChild(0);
					if (span.substring(2, 1).equals("(")) {
						int closedParenthesesIndex = new Span(span.start + 3,
								spanEnd - 1).indexOfUnnested(")");
						commaIndex = closedParenthesesIndex + 1 - span.start;
					} else {
						// Without a bracket the consumed length is 2 plus the length of the first
						// child's toString: for "lnxy" that is 2 + 1, so y is read next.
						commaIndex = 2
								+ arg.toString().length();
					}
				}
				Expression exp = null;
				if (span.substring(0, 2).equals("ln")) {
					exp = new Logarithm(new EulerNumber(), arg);
				}
				exp.setContext(new app.base.Span(new StatementText(input),
						span.start, span.start + commaIndex));
				es.add(exp);
				span.start += commaIndex;
			}
			// Logarithm functions
			else if (span.end - span.start > 3
					&& span.substring(0, 3).equals("log")) {
				// Expected forms: log(x) with base 10 and log(b,x) with base b. locComma is an
				// absolute index, the first unnested comma after "log(", and -1 when there is
				// none.
				int locComma = new Span(span.start + 4, spanEnd)
						.indexOfUnnested(",");

				Expression m;

				// Without a comma the base is 10, and locComma is set to the '(' so the argument
				// starts right after it.
				if (locComma == -1 || locComma == 4) {
					m = new IntegerValue(10);
					if (locComma == 4) {
						locComma = span.start + 4 - 1 + 1;
					} else {
						locComma = span.start + 4 - 1;
					}

				} else {

					// The base text between "log(" and the comma is parsed by a separate parser
					// instance, whose variable starts null, so a letter base comes back as a
					// Variable whatever this instance's variable is.
					m = (new ExpressionParser(span.substring(4, locComma - 4
							- span.start))).parseInput();
				}
				int openParenthesesIndex = locComma + 1;
				// The closing ')' is looked for only before the term's last character. When none
				// is found the last character is taken as the ')' and the logarithm consumes the
				// whole term; in "log(100)x" the ')' at offset 7 is found, 8 characters are
				// consumed and x is read next.
				int closedParenthesesIndex = new Span(locComma + 1, span.end - 1)
						.indexOfUnnested(")");
				int closedParenthesesIndex0 = span.end - span.start;

				if (closedParenthesesIndex == -1) {
					closedParenthesesIndex = span.end - 1;
				} else {
					closedParenthesesIndex0 = closedParenthesesIndex + 1 - span.start;
				}

				Expression secondArg = parseTerms(new Span(
						openParenthesesIndex, closedParenthesesIndex));
				Expression secondContent = null;

				// For an unbracketed sum or product, only the first child stays in the log and the
				// other children go into a Sum added beside it. An integer times a single variable
				// or power, such as "2x", is kept whole. "log(b,x-5)" is bracketed by its own "log(".
				if (secondArg.getKind() == SUM || secondArg.getKind() == PRODUCT) {
					if (span.substring(3, 1).equals("(")) {
						closedParenthesesIndex0 = new Span(locComma + 1, spanEnd)
								.indexOfUnnested(")") + 1 - span.start;
					}
					else {
						if (secondArg.childCount() > 2) {
							Expression[] _secondContent = null;
							if (secondArg.getKind() == SUM) {
								_secondContent = ((Sum) secondArg).getChildren();
							} else {
								_secondContent = ((Product) secondArg).getChildren();
							}
							List<Expression> secondContent1 = new ArrayList<Expression>();
							for (int i = 1; i != _secondContent.length; i++)
								secondContent1.add(_secondContent[i]);
							// With more than two children, all but the first are gathered into a
							// Sum, for a Product as well as for a Sum.
							secondContent = new Sum(
									secondContent1.toArray(new Expression[0]));
						} else {
							secondContent = secondArg.getChild(1);
						}
						if (secondArg.getChild(0).getKind() == INTEGER
								&& secondArg.childCount() == 2
								&& MathExpressions.isVariableOrPower(secondArg
										.getChild(1))) {
							secondContent = null;
						} else
							secondArg = secondArg.getChild(0);
						// The unbracketed case consumes the whole rest of the term.
						closedParenthesesIndex0 = spanEnd - span.start;
					}
				}

				Expression logarithm;

				logarithm = new Logarithm(m, secondArg);
				logarithm.setContext(new app.base.Span(new StatementText(input),
						span.start, span.start + closedParenthesesIndex0));
				// The leftover children go into a Sum with the logarithm, which is added to es as
				// one factor.
				if (secondContent != null) {
					Sum sum = new Sum(logarithm, secondContent);
					sum.setContext(new app.base.Span(new StatementText(input),
							span.start + 6, span.start + closedParenthesesIndex0));
					es.add(sum);
				} else
					es.add(logarithm);
				// closedParenthesesIndex0 is a length from span.start, so this moves the window
				// past everything consumed.
				span.start += closedParenthesesIndex0;
			}

			else if (span.end - span.start >= 2
					&& span.substring(0, 2).equals("pi")) {
				Expression pi = new Pi();
				pi.setContext(new app.base.Span(new StatementText(input),
						span.start, span.start + 2));
				es.add(pi);
				span.start += 2;
			} else if (currentSymbol.equals("e")) {
				Expression euler = new EulerNumber();
				euler.setContext(new app.base.Span(new StatementText(input),
						span.start, ++span.start));
				es.add(euler);
			}

			else if (currentSymbol.equals("π")) {
				Expression pi = new Pi();
				pi.setContext(new app.base.Span(new StatementText(input),
						span.start, ++span.start));
				es.add(pi);
			} else if (currentSymbol.equals("∞")) {
				Expression infinity = new Infinity();
				infinity.setContext(new app.base.Span(new StatementText(
						input), span.start, ++span.start));
				es.add(infinity);
			} else if (currentSymbol.equals("Θ") || currentSymbol.equals("θ")) {
				// Both cases of theta become one Variable named with the capital letter.
				Expression theta = new Variable("\u0398");
				theta.setContext(new app.base.Span(new StatementText(input),
						span.start, ++span.start));
				es.add(theta);
			} else if (currentSymbol.matches("[a-zA-Z]")) {
				Expression var = null;
				// Each letter is one factor, so "ab" is a·b. With variable x set by an integral,
				// derivative or limit, "a" becomes a Constant and "x" a Variable; before any
				// variable is set, every letter is a Variable.
				if ((variable == null)
						|| (variable.toString().equals(currentSymbol))) {
					var = new Variable(span.substring(0, 1));
				} else {
					var = new Constant(span.substring(0, 1));
				}
				var.setContext(new app.base.Span(new StatementText(input),
						span.start, ++span.start));

				es.add(var);
			} else if (currentSymbol.equals("∞")) {
				es.add(new Infinity());
			} else if (currentSymbol.equals("(")) {

				// All three bracket kinds produce a Parentheses node, and parseGroup moves span
				// past the closer.
				parseGroup(")", span, spanEnd, es);
			} else if (currentSymbol.equals("[")) {
				parseGroup("]", span, spanEnd, es);
			} else if (currentSymbol.equals("{")) {
				parseGroup("}", span, spanEnd, es);
			} else if (currentSymbol.equals("|")) {

				// The closer is the first '|' reached, since the search for '|' returns there.
				int i = new Span(span.start + 1, spanEnd)
						.indexOfUnnested("|");
				if (i < 0) {
					throw new ParseException(Translations
							.translateWithSpacing(
									"Unmatched absolute value found", false,
									false));
				}
				Expression arg = parseTerms(new Span(span.start + 1, i));
				Expression arg2 = new AbsoluteValue(arg);
				arg2.setContext(new app.base.Span(new StatementText(input),
						span.start, i + 1));
				es.add(arg2);
				span.start = i + 1;
			} else if (currentSymbol.equals("*")) {
				// '*' is only skipped, because neighbouring factors are multiplied anyway when es
				// becomes a Product.
				span.start++;
			} else if (currentSymbol.equals("/") || currentSymbol.equals(":")) {
				// Both '/' and ':' divide. The numerator is only the last factor, so "2x/y" gives
				// the quotient x/y inside the product 2·(x/y).
				if (es.isEmpty()) {
					throw new ParseException(Translations
							.translateWithSpacing(
									"Attempt to divide without a numerator",
									false, false));
				}
				operator = es.remove(es.size() - 1);
				span.start++;
			} else if (currentSymbol.equals("-")) {
				// A '-' inside the term flips the sign of the whole term: after parseTerms joins
				// "3*" with "-2", "3*-2" yields the Product 3·2 with negative set.
				negative = !negative;
				span.start++;
			}

			else if (span.substring(0, 1).equals(")")) {
				// A ')' that reaches here has no opener in this term.
				throw new ParseException(Translations
						.translateWithSpacing("Warning, empty term", false,
								false));
			} else {
				throw new ParseException(Translations.translateWithSpacing(
						"Unknown character", false, true)
						+ span.substring(0, 1));
			}

			// a pending division takes the next parsed term as denominator
			if (operator != null) {
				// In "6/3" the '/' iteration stores 6 and only sets b; the next iteration parses 3
				// and builds Quotient(6, 3) from both operands unwrapped once. Division completes
				// before a following '^' is seen, so "a/b^2" raises the quotient a/b to the power
				// 2.
				if (b) {
					Expression operation = es.remove(es.size() - 1);

					Expression base1 = operation.unwrapOnce();
					Expression operator1 = operator.unwrapOnce();
					Quotient divide1 = new Quotient(operator1, base1);
					es.add(divide1);
					divide1.setContext(app.base.Span.merge(
							(operator1).getContext(),
							(base1).getContext()));
					b = false;
					// If the numerator was the limit target, the quotient takes its place as
					// target and leaves the term list. It takes the sign collected so far, as the
					// comma does for a target, so "x_>_(1)/(3)" goes to -1/3.
					if (limitExpr == operator1) {
						limitExpr = es.remove(es.size() - 1);
						limitExpr.setNegative(negative);
						negative = false;
					}
					operator = null;
				} else {
					b = true;
				}
			}
			// a pending power takes the next parsed term as exponent
			if (base != null) {
				// Same two-step hand-off as division: in "x^2" the '^' iteration sets base to x
				// and e, and the next iteration takes 2 as the exponent. Brackets around base or
				// exponent are dropped, so "(x+1)^(2)" gives Power(x+1, 2).
				if (e) {
					Expression exp = es.remove(es.size() - 1);

					if (base.getKind() == PARENTHESES) {
						base = base.getChild(0);
					}
					if (exp.getKind() == PARENTHESES) {
						exp = exp.getChild(0);
					}
					Expression operation = new Power((base), (exp));
					es.add(operation);
					operator = null;
					e = false;
					operation.setContext(new app.base.Span(new StatementText(
							input), base.getContext().getStart(), span.start + 1));
					base = null;
				} else {
					e = true;
				}
			}
			if (limitExpr != null) {
			}
		}

		// A '/' or '^' with no operand after it in the term is still armed here.
		if (b) {
			throw new ParseException(Translations.translateWithSpacing(
					"Missing denominator for division", false, false));
		}
		if (e) {
			throw new ParseException(Translations.translateWithSpacing(
					"Missing Exponent for raisedExpression", false, false));
		}
		Expression expr;
		Expression[] exprs = es.toArray(new Expression[0]);
		// With one factor, its context start moves back to spanStart so the sign is included;
		// several factors become a Product over the whole term span.
		switch (exprs.length) {
		case 0:
			throw new ParseException(Translations.translateWithSpacing(
					"Warning, empty term", false, false));
		case 1:
			expr = exprs[0];
			expr.getContext().setStart(spanStart);
			break;
		default:
			expr = new Product(exprs);
			expr.setContext(new app.base.Span(new StatementText(input),
					spanStart, spanEnd));
			break;
		}
		// The sign is set last, on the finished factor or Product, so a leading '-' negates the
		// whole term.
		expr.setNegative(negative);
		return expr;
	}

	/**
	 * Parses the bracketed group that starts at span.start and closes with groupChar, then appends
	 * it to es. It moves start on the caller's Span past the closer, which is how the calling loop
	 * continues after the group; end bounds the closer search to the current term.
	 */
	private void parseGroup(String groupChar, Span span, int end,
			List<Expression> es) throws ParseException {
		int closedParenthesesIndex;
		Expression expr;

		closedParenthesesIndex = new Span(span.start + 1, end)
				.indexOfUnnested(groupChar);
		if (closedParenthesesIndex < 0) {
			throw new ParseException(Translations.translateWithSpacing(
					"Unmatched parentheses found", false, false));
		}

		expr = parseTerms(new Span(span.start + 1, closedParenthesesIndex));

		// Power strips this wrapper from its base and exponent, and Quotient calls unwrapOnce on
		// its operands.
		Expression expr2 = new Parentheses(expr);
		expr2.setContext(new app.base.Span(new StatementText(input),
				span.start, closedParenthesesIndex + 1));
		es.add(expr2);

		span.start = closedParenthesesIndex + 1;
	}
}
