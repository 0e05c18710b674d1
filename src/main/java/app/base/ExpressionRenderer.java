/*
 * Walks an algebra expression tree as a Visitor and turns each node into a series of render
 * actions: plain or styled text pieces, and component views for roots, fractions, limits,
 * logarithms, integrals, derivatives and exponents. Every node passes through renderExpression,
 * which lets a node's BaseStep environment evaluate it or else calls renderNode. renderNode
 * surrounds the visit with a PositionAction and an OffsetAction, so each node's context span
 * records the character range its text covers. The offset and statementCount fields are running
 * counters that advance as actions execute, so spans and pane numbers come out right only when
 * actions run in the order they were scheduled. The deferred flag decides whether an action runs
 * at once or is queued.
 */
package app.base;

import android.content.Context;
import android.text.SpannableString;

import mm.component.DerivativeView;
import mm.component.ExpressionTextView;
import mm.component.ExpressionView;
import mm.component.FractionView;
import mm.component.IntegralView;
import mm.component.LimitView;
import mm.component.LogView;
import mm.component.NaturalLogView;
import mm.component.PowerView;
import mm.component.RootView;
import mm.dispatch.action.Action.DeferredStep;
import app.solver.StepSolver;
import app.solver.Symbols;
import algebra.expr.AbsoluteValue;
import algebra.expr.AbstractLeaf;
import algebra.expr.Conjunction;
import algebra.expr.Constant;
import algebra.expr.DecimalNumber;
import algebra.expr.DegreeAngle;
import algebra.expr.Derivative;
import algebra.expr.Disjunction;
import algebra.expr.Equation;
import algebra.expr.Equation.ComparisonOperator;
import algebra.expr.EulerNumber;
import algebra.expr.Expression;
import algebra.expr.Expression.Kind;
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
import app.steps.BaseStep;
import app.steps.StepException;

/**
 * This visitor can render expressions according to the font scheme specified.
 */
public class ExpressionRenderer implements Visitor {
	/**
	 * Text buffer that TextAction inserts into at offset, and that new spans are built on; while
	 * it is null, no text is inserted and only views are produced.
	 */
	private StatementText builder;
	private Context context;
	private ExpressionView view;
	/**
	 * When true, every action runs the moment it is scheduled; when false, scheduling is handed to
	 * DeferredStep's own schedule.
	 */
	private boolean deferred;
	/**
	 * In statement mode each piece becomes a StatementPane numbered by statementCount, which grows
	 * by one per pane; otherwise each piece becomes an ExpressionTextView tied to a span id.
	 */
	private boolean statementMode = false;
	private int statementCount = 0;
	/**
	 * Running character position of the rendered text; TextAction advances it by each string's
	 * length, and PositionAction and OffsetAction read it for span starts and ends.
	 */
	private int offset = 0;

	public ExpressionRenderer(Context ctx, ExpressionView newView) {
		context = ctx;
		view = newView;
	}

	/**
	 * statementCount is reset after delegating, so pane numbering starts at zero for each renderer
	 * built this way.
	 */
	public ExpressionRenderer(Context ctx, ExpressionView newView,
			boolean defer, boolean mode) {
		this(ctx, newView, defer);
		statementMode = mode;
		statementCount = 0;
	}

	public ExpressionRenderer(Context ctx, ExpressionView newView,
			boolean defer) {
		this(ctx, newView);
		view = newView;
		deferred = defer;
	}

	/**
	 * Maps the five comparison kinds to their symbol with a space on each side, e.g. GTE gives " ≥
	 * "; any other operator value schedules nothing.
	 */
	private void renderOperator(ComparisonOperator op) {
		switch (op) {
		case EQ:
			new TextAction(" = ").schedule();
			break;

		case GT:
			new TextAction(" > ").schedule();
			break;

		case LT:
			new TextAction(" < ").schedule();
			break;

		case GTE:
			new TextAction(" \u2265 ").schedule();
			break;

		case LTE:
			new TextAction(" \u2264 ").schedule();
			break;
		}
	}

	@Override
	public Object visit(TrigFunction node) {
		if (node.isSignedNegative()) {
			new TextAction("-").schedule();
		}
		new StyledTextAction(node.getName(), node.getContext()).schedule();

		if (needsParentheses(node.getChild(0))) {
			new TextAction("(").schedule();
		}
		renderExpression(node.getChild(0));
		if (needsParentheses(node.getChild(0))) {
			new TextAction(")").schedule();
		}
		return node;
	}

	@Override
	public Object visit(AbsoluteValue node) {
		if (node.isSignedNegative()) {
			new TextAction("-").schedule();
		}
		// The sign goes outside the bars, so a negative absolute value of x reads -|x|.
		new TextAction("|").schedule();
		renderExpression(node.getChild(0));
		new TextAction("|").schedule();
		return node;
	}

	@Override
	public Object visit(Power node) {
		boolean bracket = false;

		if (node.isSignedNegative()) {
			new TextAction("-").schedule();
		}
		// A non-negative trig base is drawn as name, exponent, argument, so the power reads like
		// sin² x rather than (sin x)². The function's context is replaced by the span of the name.
		// Only the six three-letter names, the ones the parser reads as "sin^(2)x"; cosh² x and
		// arcsin² x are drawn as (cosh x)² and (arcsin x)².
		if (node.getChild(0) instanceof TrigFunction 
				&& ((TrigFunction) node.getChild(0)).getName().length() == 3
				&& !node.getChild(0).isSignedNegative()) {		
			TrigFunction function = (TrigFunction) node.getChild(0);
			Expression trigComp = new Constant(function.getName());
			renderExpression(trigComp);
			function.setContext(trigComp.getContext());
			new BoxAction(node.getChild(1)).schedule();
			/* The exponent follows the function name, then comes the argument. */
			if (needsParentheses(function.getChild(0))) {					
				new TextAction("(").schedule();
			}
			renderExpression(function.getChild(0));
			if (needsParentheses(function.getChild(0))) {					
				new TextAction(")").schedule();
			}
			return node;
		}

		// Bases of these compound kinds are bracketed so the exponent covers the whole base: with
		// base x + 1 and exponent 2 the actions are "(", x + 1, ")" and the exponent box, while a
		// plain x gets no brackets.
		switch (node.getChild(0).getKind()) {		
		case RAISEDEXPRESSION:
		case PRODUCT:
		case SUM:
		case QUOTIENT:
		case ROOT:
		case LIMITEXPRESSION:
		case DIFFERENTATION:
		case INTEGRAL:
		case LOGARITHM:
			bracket = true;
			break;
		default:
			break;
		}
		// A signed base, and any trig base that skipped the branch above, such as cosh or a
		// negative sin, is bracketed too.
		if (node.getChild(0).isSignedNegative() 
				|| node.getChild(0) instanceof TrigFunction) {
			bracket = true;
		}

		if (bracket) {
			new TextAction("(").schedule();
		}
		/* This will put parentheses around the base. */
		renderExpression(node.getChild(0));
		if (bracket) {
			new TextAction(")").schedule();
		}
		// The exponent goes into a PowerView component, scheduled after the base and its closing
		// bracket.
		new BoxAction(node.getChild(1)).schedule();
		return node;
	}

	@Override
	public Object visit(Range node) {
		// Renders a chained comparison such as 1 < x ≤ 5: three children joined by the first
		// operator and then the second.
		renderExpression(node.getChild(0));
		renderOperator(node.getFirstOp());
		renderExpression(node.getChild(1));
		renderOperator(node.getSecondOp());
		renderExpression(node.getChild(2));
		return node;
	}

	/**
	 * Render Root
	 */
	@Override
	public Object visit(Root node) {
		// The whole root, index included, is drawn by one component view; see SymbolAction.
		new SymbolAction(node).schedule();
		return node;
	}

	@Override
	public Object visit(Sum node) {
		Expression[] children = node.getOriginalTerms();
		int stop = children.length;
		// Assumes at least one term, since an empty array throws ArrayIndexOutOfBoundsException
		// here. The first term keeps its own sign, so a leading minus is drawn by the term itself.
		renderExpression(children[0]);
		for (int i = 1; i < stop; i++) {
			Expression child = children[i];
			// A PlusMinus term draws its own ± in visit(PlusMinus), so it only needs a space
			// before it.
			if (child.getKind() == Expression.Kind.PLUSMINUS) {
				new TextAction(" ").schedule();
			} else {
				// A negative later term is joined with " - " and then has its sign flag cleared,
				// so it renders as a magnitude: terms x and -3 give x - 3. This changes the child
				// in the tree, and the child stays unsigned after rendering.
				if (child.isNegative()) {
					new TextAction(" - ").schedule();
					child.setSigned(false);
				} else {
					new TextAction(" + ").schedule();
				}
			}
			renderExpression(child);
		}
		return node;
	}

	@Override
	public Object visit(UniversalStatement node) {
		
		// The NONUMBERS quantifier shows the translated phrase for no solution; every other
		// quantifier shows the phrase for an identity.
		if (node.getQuantifier() == UniversalStatement.Quantifier.NONUMBERS) {
			String statement = Translations.translateWithSpacing("No solution",
					false, true);
			new TextAction(statement).schedule();
		} else {
			String statement = Translations.translateWithSpacing(
					"Equation identically true", false, false);
			new TextAction(statement).schedule();
		}
		return node;
	}

	@Override
	public Object visit(Variable node) {
		if (node.isSignedNegative()) {
			new TextAction("-").schedule();
		}
		new TextAction(node.getSymbol(), node.getContext()).schedule();
		return node;
	}

	@Override
	public Object visit(Conjunction node) {
		// The translated "and" goes only between neighbouring children, so n children get n - 1
		// separators. Each separator gets a fresh span on an empty StatementText with start and
		// end -1, so it is tied to no node's context.
		int n = node.childCount();
		for (int i = 0; i < n; i++) {
			renderExpression(node.getChild(i));
			if (i + 1 < n) {
				new StyledTextAction(Translations.translateWithSpacing("and",
						true, true), new Span(new StatementText(""), -1, -1))
						.schedule();
			}
		}
		return node;
	}

	@Override
	public Object visit(DecimalNumber node) {
		float value;
		// Unless the node is signed negative, only the magnitude is printed; a value of -2.5 then
		// prints as 2.5, and a parent such as Sum supplies the minus.
		if (!node.isSignedNegative()) {
			value = Math.abs(node.floatValue());
		} else {
			value = node.floatValue();
		}
		DecimalNumber number = new DecimalNumber(value);
		String text = number.toString();
		new TextAction(text, node.getContext()).schedule();
		// When the step solver's flag is on and the number is signed, a superscript plus follows
		// for sign 1 and a superscript minus for any other sign.
		if (node.isSigned() && StepSolver.getUseFlag()) {
			new TextAction((node.getSign() == 1) ? "\u207a" : "\u207b")
					.schedule();
		}
		return node;
	}

	@Override
	public Object visit(DegreeAngle node) {
		float value;
		if (!node.isSignedNegative()) {
			value = Math.abs(node.floatValue());
		} else {
			value = node.floatValue();
		}
		DecimalNumber number = new DecimalNumber(value);
		// Same magnitude rule as for decimals, with a degree sign appended: 45 renders as the
		// DecimalNumber text of 45 followed by °.
		String text = number.toString() + "\u00B0";
		new TextAction(text, node.getContext()).schedule();
		return node;
	}

	@Override
	public Object visit(Derivative node) {
		new VariableAction(node).schedule();
		return node;
	}

	@Override
	public Object visit(Disjunction node) {
		// Same layout as the conjunction, with "or" as the separator.
		int n = node.childCount();
		for (int i = 0; i < n; i++) {
			renderExpression(node.getChild(i));
			if (i + 1 < n) {
				new StyledTextAction(Translations.translateWithSpacing("or",
						true, true), new Span(new StatementText(""), -1, -1))
						.schedule();
			}
		}
		return node;
	}

	@Override
	public Object visit(EulerNumber node) {
		if (node.isSignedNegative()) {
			new TextAction("-").schedule();
		}
		new StyledTextAction("e", node.getContext()).schedule();
		return node;
	}

	@Override
	public Object visit(Equation node) {
		renderExpression(node.getChild(0));
		renderOperator(node.getOp());
		renderExpression(node.getChild(1));
		return node;
	}

	@Override
	public Object visit(Infinity node) {
		if (node.isSignedNegative()) {
			new TextAction("-").schedule();
		}
		new TextAction("\u221e", node.getContext()).schedule();
		return node;
	}

	@Override
	public Object visit(IntegerValue node) {
		String text;
		int value;
		if (!node.isSignedNegative()) {
			value = Math.abs(node.getValue());
		} else {
			value = node.getValue();
		}
		text = new Integer(value).toString();
		new TextAction(text, node.getContext()).schedule();
		if (node.isSigned() && StepSolver.getUseFlag()) {
			new TextAction((node.getSign() == 1) ? "\u207a" : "\u207b")
					.schedule();
		}
		// Unlike the other visits, this returns a new view when the node has a context: in
		// statement mode a StatementPane, which uses up one statementCount number, otherwise an
		// ExpressionTextView keyed by the context id. Without a context the node itself is
		// returned.
		if (!node.hasContext()) {
			return node;
		}
		if (statementMode) {
			return new StatementPane(context, text, statementCount++, -1);
		} else {
			return new ExpressionTextView(context, text, node.getContext()
					.getId());
		}
	}

	@Override
	public Object visit(Integral node) {
		new RootAction(node).schedule();
		return node;
	}

	@Override
	public Object visit(Limit node) {
		new FractionAction(node).schedule();
		return node;
	}

	@Override
	public Object visit(Logarithm node) {
		new PowerAction(node).schedule();
		return node;
	}

	@Override
	public Object visit(Parentheses node) {
		if (node.isSignedNegative()) {
			new TextAction("-").schedule();
		}
		new TextAction("(").schedule();
		renderExpression(node.getChild(0));
		new TextAction(")").schedule();
		return node;
	}

	@Override
	public Object visit(Pi node) {
		if (node.isSignedNegative())
			new TextAction("-").schedule();
		new StyledTextAction("\u03C0", node.getContext()).schedule();
		return node;
	}

	@Override
	public Object visit(PlusMinus node) {
		new TextAction("\u00b1").schedule();
		renderExpression(node.getChild(0));
		return node;
	}

	@Override
	public Object visit(Product node) {
		Expression[] terms = node.getOriginalTerms();
		// The product's own sign is drawn once, before any term.
		if (node.isSignedNegative()) {
			new TextAction("-").schedule();
		}
		Expression first = terms[0];
		// A negative first term is wrapped in Parentheses that reuse its context, so its span
		// still covers the bracketed text.
		if (first.isNegative()) {
			Parentheses p = new Parentheses(first);
			if (first.hasContext()) {
				p.setContext(first.getContext());
			}
			renderExpression(p);
		} else {
			renderExpression(first);
		}
		for (int i = 1; i < terms.length; i++) {
			Expression term = terms[i];
			Expression check = term;
			// For a nested product, the dot test looks at that product's first factor.
			if (term.getKind() == Kind.PRODUCT) {
				check = term.getChild(0);
			}
			// A dot separates the terms when the checked term is a leaf, is signed negative, or is
			// a power or product whose first child is a leaf: terms 2 and x give 2, DOT, x.
			// Otherwise the term follows with no separator.
			if (check instanceof AbstractLeaf || check.isSignedNegative()
					|| (check.getKind() == Kind.RAISEDEXPRESSION && check.getChild(0) instanceof AbstractLeaf) ||
					(check.getKind() == Kind.PRODUCT && check.getChild(0) instanceof AbstractLeaf)) {
				new TextAction(Symbols.DOT).schedule();
			}
			// A negative later term is bracketed as well, so a factor of -2 shows as (-2) rather
			// than a bare minus after the previous factor.
			if (term.isNegative()) {
				Parentheses p = new Parentheses(term);
				if (term.hasContext()) {
					p.setContext(term.getContext());
				}
				renderExpression(p);
			} else {
				renderExpression(term);
			}
		}
		return node;
	}

	@Override
	public Object visit(Quotient node) {
		new SignedAction(node).schedule();
		return node;
	}

	/**
	 * A node with a BaseStep environment is rendered by that step's evaluate with this visitor,
	 * and whatever evaluate returns becomes the return value; other nodes go through renderNode. A
	 * StepException is rethrown unchecked, so callers, the visit methods among them, need not
	 * handle it.
	 */
	public final Expression renderExpression(Expression expr) {
		BaseStep env = expr.getEnvironment();
		if (env != null) {
			try {
				expr = env.evaluate(this);
			} catch (StepException exp) {
				throw new RuntimeException(exp);
			}
		} else {
			renderNode(expr);
		}
		return expr;
	}

	/**
	 * Only parenthesized expressions and variables go without brackets, giving sin x but sin(x +
	 * 1). A signed one is bracketed too, sin(-x), since "sin-x" reads as sin minus x.
	 */
	public boolean needsParentheses(Expression arg) {
		// Any other kind returns true, signed or not.
		switch (arg.getKind()) {
		case PARENTHESES:
		case VARIABLE:
			return arg.isSignedNegative();
		}
		return true;
	}

	public final Expression renderNode(Expression node) {
		// The PositionAction must be created before the visit so the node already has a context
		// its own actions can use; the OffsetAction scheduled afterwards closes that span at the
		// offset reached once those actions have run.
		new PositionAction(node).schedule();
		node.accept(this);
		/* Set the end position of the expression's context. */
		new OffsetAction(node).schedule();
		return node;
	}

	/**
	 * Emits one literal string: a view for it when a view is attached, the string into builder at
	 * the current offset when a builder is set, and then always advances offset by the string's
	 * length.
	 */
	public class TextAction extends BaseRenderAction {
		String text;
		int anchor;

		public TextAction(String t) {
			text = t;
			anchor = -1;
		}

		/**
		 * The anchor is the span's id, which links this piece to its expression's context.
		 */
		public TextAction(String t, Span s) {
			text = t;
			if (s != null) {
				anchor = s.getId();
			}
		}

		@Override
		public void execute() {
			if (view != null) {
				if (statementMode) {
					view.addView(new StatementPane(context, text,
							statementCount++, view.getNewFontSize()));
				} else {
					view.addView(new ExpressionTextView(context, text, anchor,
							view.getNewFontSize()));
				}
			}
			if (builder != null) {
				builder.insertText(offset, text);
			}
			offset += text.length();
		}
	}

	/* Runs actions immediately when rendering is not deferred to the scheduler. */
	public abstract class BaseRenderAction extends DeferredStep {

		@Override
		public void schedule() {
			if (deferred) {
				execute();
			} else {
				super.schedule();
			}
		}
	}

	/**
	 * Does nothing when run; ComponentAction schedules one after each component.
	 */
	private class NoOpAction extends BaseRenderAction {
		@Override
		public void execute() {
		}
	}

	private class PositionAction extends BaseRenderAction {
		private final Expression node;
		/**
		 * Set only when this action created the context; it stays null when the node already had
		 * one, so execute leaves an existing span's start alone.
		 */
		private Span created;

		PositionAction(Expression n) {
			node = n;
			// An existing context is kept. A new one is made now, so the visit can hand it to its
			// actions, with end -1 until OffsetAction runs.
			if (!n.hasContext()) {
				created = new Span(builder, offset, -1);
				n.setContext(created);
			}
		}

		@Override
		public void execute() {
			// A new context starts at the offset current when this action runs, which for queued
			// actions is later than when it was made.
			if (created != null) {
				created.setStart(offset);
			}
		}
	}

	/**
	 * Unlike TextAction, it neither inserts into builder nor advances offset, so styled pieces
	 * such as function names, e, π, "and" and "or" take up no characters in span positions.
	 */
	private class StyledTextAction extends BaseRenderAction {
		String text;
		private Span style;

		StyledTextAction(String s, Span span) {
			text = s;
			style = span;
		}

		@Override
		public void execute() {
			SpannableString span = new SpannableString(text);

			if (view != null) {
				if (statementMode) {
					view.addView(new StatementPane(context, span.
							toString(), statementCount++, view.getNewFontSize()));
				} else {
					// Outside statement mode the span's id is read here, so style must not be null
					// in that mode.
					view.addView(new ExpressionTextView(context, span,
							style.getId(), view.getNewFontSize()));
				}
			}
		}
	}

	private class SymbolAction extends ComponentAction {

		SymbolAction(Root root) {
			super(root);
			Expression index = root.getIndex();
			// An index whose string form is "2" is passed as two spaces, so a square root shows no
			// index while a cube root shows 3.
			if (!index.toString().equals("2")) {
				componentView = new RootView(context, view, index.toString());
			} else {
				componentView = new RootView(context, view, "  ");
			}
		}

		@Override
		public void execute() {
			// The minus is written with execute, not schedule, so it lands directly before the
			// component in the same step in either mode; the other component actions below do the
			// same.
			if (expression.isSignedNegative()) {
				new TextAction("-").execute();
			}
			super.execute();
		}
	}

	private class SignedAction extends ComponentAction {

		SignedAction(Quotient expr) {
			super(expr);
			componentView = new FractionView(context, view);
		}

		@Override
		public void execute() {
			if (expression.isSignedNegative()) {
				// The minus carries a trailing space here, before the fraction view.
				new TextAction("- ").execute();
			}
			super.execute();
		}
	}

	private class FractionAction extends ComponentAction {
		FractionAction(Limit expr) {
			super(expr);
			componentView = new LimitView(context, view);
		}

		@Override
		public void execute() {
			if (expression.isSignedNegative()) {
				new TextAction("-").execute();
			}
			super.execute();
		}
	}

	private class PowerAction extends ComponentAction {
		PowerAction(Logarithm expr) {
			super(expr);
			// A base of kind E selects the natural-log view; any other base gets the general log
			// view.
			if (expr.getBase().getKind() == Expression.Kind.E) {
				componentView = new NaturalLogView(context, view);
			} else {
				componentView = new LogView(context, view);
			}
		}

		@Override
		public void execute() {
			if (expression.isSignedNegative()) {
				new TextAction("-").execute();
			}
			super.execute();
		}
	}

	private class RootAction extends ComponentAction {
		RootAction(Integral expr) {
			super(expr);
			componentView = new IntegralView(context, view, expr, false);
		}

		@Override
		public void execute() {
			if (expression.isSignedNegative()) {
				new TextAction("-").execute();
			}
			// An integrand that is a Sum puts brackets around the whole integral component, and
			// these are also written directly through execute.
			if (((Integral) expression).getIntegrand().getKind() == Expression.Kind.SUM) {
				new TextAction("(").execute();
			}
			super.execute();
			if (((Integral) expression).getIntegrand().getKind() == Expression.Kind.SUM) {
				new TextAction(")").execute();
			}
		}
	}

	private class OffsetAction extends BaseRenderAction {
		private final Expression expression;

		OffsetAction(Expression expr) {
			super();
			expression = expr;
		}

		@Override
		public void execute() {
			// Relies on the context that PositionAction set or found when this node entered
			// renderNode.
			expression.getContext().setEnd(offset);
		}
	}

	/**
	 * Base for actions that place one prebuilt ExpressionView; each subclass picks componentView
	 * in its constructor, and execute adds it to the parent view when one is attached.
	 */
	private class ComponentAction extends BaseRenderAction {
		protected ExpressionView componentView;
		Expression expression;

		ComponentAction(Expression expr) {
			expression = expr;
		}

		@Override
		public void execute() {
			if (view != null) {
				view.addView(componentView);
			}
		}

		@Override
		public void schedule() {
			// The view is scheduled first and only then gets its id and expression, so in deferred
			// mode it is already added to the parent when setExpression is called on it. A
			// NoOpAction is then scheduled the same way after each component.
			super.schedule();
			if (expression.hasContext()) {
				componentView.setId(expression.getContext().getId());
			}
			componentView.setExpression(expression, deferred, statementMode);
			new NoOpAction().schedule();
		}
	}

	private class BoxAction extends ComponentAction {

		/**
		 * Holds an exponent in a PowerView; visit(Power) schedules it right after the base.
		 */
		BoxAction(Expression expr) {
			super(expr);
			componentView = new PowerView(context, view);
		}

		@Override
		public void execute() {
			super.execute();
		}
	}

	private class VariableAction extends ComponentAction {
		VariableAction(Derivative expr) {
			super(expr);
			// resolveVariable must yield a Variable; any other expression makes the cast throw
			// ClassCastException.
			componentView = new DerivativeView(context, view, expr.getOrder2());
			((DerivativeView) componentView).setVariable((Variable) expr
					.resolveVariable());
		}

		@Override
		public void execute() {
			if (expression.isSignedNegative()) {
				new TextAction("-").execute();
			}
			super.execute();
		}
	}

}
