/*
 * Abstract node of a symbolic expression tree, with each subclass reporting its Kind, rank, order
 * and children. Negation is a flag on the node rather than a separate node, so copy, unwrap and
 * the sign helpers carry or combine that flag as they rebuild trees. Most queries walk the tree
 * depth first through childCount and getChild. The find methods return the first hit in child
 * order. Equality and hashing both go through toString, so two trees count as equal exactly when
 * they print alike.
 */
package algebra.expr;

import app.base.Span;
import app.steps.BaseStep;
import algebra.solver.ExpressionMatcher;
import java.io.Serializable;
import math.trig.TrigFunction;

public abstract class Expression implements Serializable {
	public enum Kind {
		EQUATION, SUM, PRODUCT, QUOTIENT, RAISEDEXPRESSION, ROOT, VARIABLE, INTEGER, PARENTHESES, CONJUNCTION, DISJUNCTION, 
		RANGE, PLUSMINUS, ABSOLUTEVALUE, UNIVERSAL, LIMITEXPRESSION, INFINITY, DIFFERENTATION, LOGARITHM, E, PI, CONSTANT, 
		TANGENT, SINUS, COSINUS, COTANGENT, SECANT, COSECANT, TANGENTH, SINUSH, COSINUSH, COTANGENTH, SECANTH, COSECANTH, 
		ARCSIN, ARCCOS, ARCTAN, ARCCOT, ARCSEC, ARCCSC, ARCSINH, ARCCOSH, ARCTANH, ARCCOTH, ARCSECH, ARCCSCH, INTEGRAL, DECIMAL, DEGREE
	}
	/**
	 * Source span for this node; transient, so it is dropped by serialization.
	 */
	protected transient Span context;
	protected boolean negative = false;
	/**
	 * Step this node belongs to; also transient and not carried by copy().
	 */
	protected transient BaseStep environment = null;
	/**
	 * When false, isSignedNegative reports false even for a negative node.
	 */
	private boolean signed = true;
	/**
	 * Offset that IntegerValue.numericValue scales by sign, giving 0.001 or -0.001 by default.
	 */
	public double epsilon = 0.001;
	/**
	 * Direction marker, separate from negative; 0 means unset, which is what isSigned tests.
	 */
	private int sign = 0;
	
	public abstract Kind getKind();
	public abstract int getRank();
	public abstract int getOrder();
	public abstract int intValue();
	public abstract boolean isNumber();
	public abstract String toText();
	public abstract Expression getChild(int i);
	protected abstract void setOnlyChild(Expression child);
	public abstract void setChild(int i, Expression child);
	public abstract int childCount();
	public abstract int digitCount();
	protected abstract Expression createCopy();
	public abstract Object accept(Visitor visitor);
	
	/**
	 * Copies only the negative flag on top of what createCopy builds; context, environment, signed
	 * and sign stay at their defaults unless a subclass copies them.
	 */
	public final Expression copy() {
		Expression copy = createCopy();
		copy.negative = negative;
		return copy;
	}
	
	/**
	 * Makes the shallow copy, then passes it to this node's setOnlyChild, which each subclass
	 * defines; for leaves that is a no-op.
	 */
	public final Expression deepCopy() {
		Expression expr = copy();
		setOnlyChild(expr);
		return expr;
	}
	
	/**
	 * Printed-form comparison: "x+1" equals any other node whose toString is also "x+1", whatever
	 * its class.
	 */
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof Expression)
			return this.toString().equals(((Expression) obj).toString());
		else
			return super.equals(obj);
	}

	public int hashCode() {
		return this.toString().hashCode();
	}

	public Span getContext() {
		return this.context;
	}
	
	public final BaseStep getEnvironment() {
		return this.environment;
	}
		
	public int getSign() {
		return this.sign;
	}

	public boolean hasContext() {
		return this.context != null;
	}
	
	public boolean isNegative() {
		return this.negative;
	}
	
	public final boolean isSignedNegative() {
		return this.signed && this.isNegative();
	}

	public boolean isSigned() {
		return this.sign != 0;
	}
	
	public float floatValue() {
		return this.intValue();
	}
	
	/**
	 * Non-numbers read as 0.0, so a caller cannot tell them apart from a real zero by this value
	 * alone.
	 */
	public double numericValue() {
		return this.isNumber() ? this.floatValue() : 0.0;
	}
	
	public boolean isEvaluable() {
		return this.isNumber();
	}
	
	public String getKindName() {
		return getKind().toString();
	}
	
	/**
	 * A root also matches when its index has the kind, for example searching ROOT-free kinds
	 * inside a root's index without walking it as a child.
	 */
	public boolean containsKind(Kind kind) {
		if (getKind() == kind || getKind() == Kind.ROOT && ((Root) this).getIndex().getKind() == kind) {
			return true;
		}
		
		for (int i = 0; i < this.childCount(); i++) {
			if (this.getChild(i).getKind() == kind || getKind() == Kind.ROOT && ((Root) this).getIndex().getKind() == kind) {
				return true;
			}
			if (this.getChild(i).containsKind(kind)) {
				return true;
			}
		}
		return false;
	}
	
	// true if a function of a kind other than the given one occurs at any level
	public boolean containsKindExceptFunction(Kind kind) {
		// Only TrigFunction nodes count as functions here; a trig node of the given kind is
		// skipped, but its children are still searched.
		if (this instanceof TrigFunction && getKind() != kind) {
			return true;
		}
		
		for (int i = 0; i < this.childCount(); i++) {
			if (this.getChild(i) instanceof TrigFunction && this.getChild(i).getKind() != kind) {
				return true;
			}
			if (this.getChild(i).containsKindExceptFunction(kind)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Depth first, children in order: the first child of the kind wins before deeper nodes of
	 * earlier children are searched further. Returns null when nothing matches.
	 */
	public Expression findSubterm(Kind kind) {
		if (getKind() == kind) {
			return this;
		}
		
		for (int i = 0; i < this.childCount(); i++) {
			if (this.getChild(i).getKind() == kind) {
				return this.getChild(i);
			}
			Expression found = this.getChild(i).findSubterm(kind);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
	
	public Expression findFunction() {
		if (this instanceof TrigFunction) {
			return this;
		}
		
		for (int i = 0; i < this.childCount(); i++) {
			if (this.getChild(i) instanceof TrigFunction) {
				return this.getChild(i);
			}
			Expression found = this.getChild(i).findFunction();
			if (found != null) {
				return found;
			}
		}
		return null;
	}
	
	/**
	 * Needs both a kind match, including a root whose index has that kind, and the same structure
	 * as term per ExpressionMatcher.
	 */
	public boolean containsMatchingSubterm(Kind kind, Expression term) {
		if ((getKind() == kind || getKind() == Kind.ROOT && ((Root) this).getIndex().getKind() == kind) && ExpressionMatcher.isSameStructure(this, term)) {
			return true;
		}
		
		for (int i = 0; i < this.childCount(); i++) {
			Expression child = this.getChild(i);
			if ((child.getKind() == kind || child.getKind() == Kind.ROOT && ((Root) child).getIndex().getKind() == kind) && ExpressionMatcher.isSameStructure(child, term)) {
				return true;
			}
			if (child.containsMatchingSubterm(kind, term)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Same test as containsMatchingSubterm, but returns the first matching node itself, or null.
	 */
	public Expression findMatchingSubterm(Kind kind, Expression term) {
		if ((getKind() == kind || getKind() == Kind.ROOT && ((Root) this).getIndex().getKind() == kind) && ExpressionMatcher.isSameStructure(this, term)) {
			return this;
		}
		
		for (int i = 0; i < this.childCount(); i++) {
			Expression child = this.getChild(i);
			if ((child.getKind() == kind || child.getKind() == Kind.ROOT && ((Root) child).getIndex().getKind() == kind) && ExpressionMatcher.isSameStructure(child, term)) {
				return child;
			}
			Expression found = child.findMatchingSubterm(kind, term);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
	
	// parity = 0 or 1 for even and odd power
	public boolean containsPowerOfParity(Kind op, int parity) {
		// With parity 1 a bare occurrence counts as an odd power, as in sin(x) standing for
		// sin(x)^1.
		if (parity == 1 && getKind() == op) {
			return true;
		}
		
		// Example: op SINUS, parity 0, sin(x)^2 has integer exponent 2 and 2 % 2 = 0, so it
		// matches. A negative exponent such as -3 gives -1 in Java and matches neither parity.
		if (getKind() == Kind.RAISEDEXPRESSION && ((Power) this).getBase().getKind() == op
				&& ((Power) this).getExponent().getKind() == Kind.INTEGER && ((Power) this).getExponent().intValue() % 2 == parity) {
			return true;
		}
		
		for (int i = 0; i < this.childCount(); i++) {
			Expression child = this.getChild(i);
			if (child.getKind() == Kind.RAISEDEXPRESSION && ((Power) child).getBase().getKind() == op
					&& ((Power) child).getExponent().getKind() == Kind.INTEGER && ((Power) child).getExponent().intValue() % 2 == parity) {
				return true;
			}
			if (parity == 1 && child.getKind() == op) {
				return true;
			}
			// Powers are tested only at their own level; the search does not descend into a
			// power's base or exponent.
			if (child.getKind() != Kind.RAISEDEXPRESSION && child.containsPowerOfParity(op, parity)) {
				return true;
			}
		}
		return false;
	}
	
	// replaces the first subterm of the given kind; returns the replacement if this expression itself has that kind
	public Expression replaceSubterm(Kind kind, Expression replacement) {
		// When this node itself has the kind, nothing is changed and the replacement is returned,
		// so callers must use the return value.
		if (getKind() == kind) {
			return replacement;
		}
		
		for (int i = 0; i < this.childCount(); i++) {
			if (this.getChild(i).getKind() == kind) {
				this.setChild(i, replacement);
				return this;
			}
			// The snapshot is needed because the recursive call changes the child in place and
			// returns it whether or not a replacement happened; comparing with the snapshot tells
			// the two cases apart.
			Expression before = this.getChild(i).deepCopy();
			Expression after = this.getChild(i).replaceSubterm(kind, replacement);
			if (after != null && !ExpressionMatcher.isEquivalent(after, before)) {
				this.setChild(i, after);
				return this;
			}
		}
		return this;
	}
	
	public boolean containsArcFunction() {
		boolean rval = false;
		// Arc functions are recognised by their Kind name starting with ARC, e.g. ARCSIN or
		// ARCTANH.
		if ((this instanceof TrigFunction) && (getKind().toString().startsWith("ARC"))) {
			rval = true;
		} else {
			for (int i = 0; i < this.childCount(); i++) {				
				if ((this.getChild(i) instanceof TrigFunction) && (this.getChild(i).getKind().toString().startsWith("ARC"))) {
					rval = true;
					break;
				} else if (this.getChild(i).containsArcFunction()) {
					rval = true;
					break;
				}								
			}
		}
		return rval;
	}
	
	public boolean containsFunction() {
		// Determine if expression contains a TrigFunction at any level
		boolean rval = false;
		if (this instanceof TrigFunction) {
			rval = true;
		} else {
			for (int i = 0; i < this.childCount(); i++) {				
				if (this.getChild(i) instanceof TrigFunction) {
					rval = true;
					break;
				} else if (this.getChild(i).containsFunction()) {					 
					rval = true;
					break;
				}								
			}
		}
		return rval;
	}
	
	/**
	 * Each containsKind call walks the whole tree, so this can walk it up to three times.
	 */
	public boolean containsCalculus() {
		// checks for integrals, derivatives and limits at any level
		return (containsKind(Expression.Kind.INTEGRAL))||(containsKind(Expression.Kind.DIFFERENTATION))||(containsKind(Expression.Kind.LIMITEXPRESSION));		
	}
	
	public Expression setNegative(boolean b) {
		this.negative = b;
		return this;
	}
	
	public Expression setContext(Span context) {
		this.context = context;
		return this;
	}
	
	public final Expression setEnvironment(BaseStep environment) {
		this.environment = environment;
		return this;
	}
	
	public final Expression setSigned(boolean signed) {
		this.signed = signed;
		return this;
	}
	
	/**
	 * Goes through setNegative so subclasses that keep the sign in their value, such as
	 * IntegerValue and Infinity, stay consistent.
	 */
	public final Expression negate() {
		this.setNegative(!isNegative());
		return this;
	}
	
	public void setSign(int i) {
		this.sign = i;
	}
	
	// flips the sign when the flag is set
	public final Expression negateIf(boolean negative) {
		if (negative) {
			this.setNegative(!this.isNegative());
		}
		
		return this;
	}
	
	/**
	 * Strips parentheses without copying, so the inner node's negative flag is changed in place.
	 * Example: -(x) yields x with negative set.
	 */
	public Expression unwrapOnce() {
		Expression parent = this;

		while (parent.getKind() == Kind.PARENTHESES) {
			Expression tmp = parent.getChild(0);
			boolean neg = parent.isNegative();
			// XOR combines the signs: -(-x) gives a positive x, and -(x) gives -x.
			parent = tmp.setNegative(parent.getChild(0).isNegative() ^ neg);
		}
		
		return parent;
	}	

	/**
	 * Works on deep copies, so this tree is left untouched.
	 */
	public Expression unwrap() {
		Expression parent = deepCopy();
		// strip parentheses to search for
		while (parent.getKind() == Kind.PARENTHESES) {
			Expression tmp = parent.getChild(0).deepCopy();
			boolean neg = parent.isNegative();
			// combine the two negation states (at least at one XOR indicates a minus)
			parent = tmp.setNegative(parent.getChild(0).isNegative() ^ neg);
		}
		
		return parent;
	}
	
	/**
	 * Strips parentheses at every level, replacing each child with its unwrapped form.
	 */
	public Expression unwrapDeep() {
		Expression parent = unwrap();
		
		for (int i = 0; i < parent.childCount(); i++) {
			parent.setChild(i, parent.getChild(i).unwrapDeep());
		}
		
		return parent;
	}
	
	/**
	 * Picks the child with the highest order after ExpressionMatcher.simplifyTerm; ties keep the
	 * earlier child. A node with no children that is not a variable, power or trig function
	 * returns null.
	 */
	public Expression simplifiedMaxTerm() {
		if (getKind() == Kind.PARENTHESES) return getChild(0).simplifiedMaxTerm();
		// Variables, powers and trig functions are returned as they are, without searching inside.
		if (getKind() == Kind.VARIABLE || getKind() == Kind.RAISEDEXPRESSION || this instanceof TrigFunction) return this;
		
		Expression candidate = null;
		
		for (int i = 0; i < this.childCount(); i++) {
			Expression simp = ExpressionMatcher.simplifyTerm(getChild(i));

			if (candidate == null || simp.getOrder() > candidate.getOrder()) { 
				candidate = simp;
			}
		}
		
		return candidate;
	}

	/**
	 * Same choice as simplifiedMaxTerm but compares the children unchanged.
	 */
	public Expression maxOrderTerm() {
		if (getKind() == Kind.PARENTHESES) return getChild(0).maxOrderTerm();
		if (getKind() == Kind.VARIABLE || getKind() == Kind.RAISEDEXPRESSION || this instanceof TrigFunction) return this;
		
		Expression candidate = null;
		
		for (int i = 0; i < this.childCount(); i++) {
			Expression c = getChild(i);

			if (candidate == null || c.getOrder() > candidate.getOrder()) { 
				candidate = c;
			}
		}
		
		return candidate;
	}

	/**
	 * Since && binds tighter than ||, this is true when a constant, pi or e appears anywhere. It
	 * is also true when no variable appears and either the node is not a plain number and holds no
	 * plus-minus, or it contains a logarithm or a root.
	 */
	public boolean isNumeric() {
		return containsKind(Kind.CONSTANT) || containsKind(Kind.PI) || !containsKind(Kind.VARIABLE) && !isNumber() && !containsKind(Kind.PLUSMINUS) ||
			!containsKind(Kind.VARIABLE) && containsKind(Kind.LOGARITHM) ||
			!containsKind(Kind.VARIABLE) && containsKind(Kind.ROOT) ||
			containsKind(Kind.E) ? true : false;
	}
	
	/**
	 * Unlike isNumeric, constant, pi and e count only when they are this node's own kind, not when
	 * nested.
	 */
	public boolean isConstantTerm() {
		return 
			getKind() == Kind.CONSTANT || getKind() == Kind.PI ||  !containsKind(Kind.VARIABLE) && !isNumber() && !containsKind(Kind.PLUSMINUS) || 
			getKind() == Kind.E ? true : false;
	}
	
	/**
	 * True only for a product with at least two factors that contain a variable: 2*x*y counts two
	 * and returns true, while 2*x counts one and returns false.
	 */
	public boolean isVariableProduct() {
		if (getKind() == Kind.PRODUCT) {
			byte count = 0;
			
			for (int i = 0; i < this.childCount(); i++) {
				if (this.getChild(i).containsKind(Kind.VARIABLE)) {
					count++;
				}
			}
		
			return count > 1 ? true : false;
		}
	
		return false;
	}
	
	public boolean containsVariableProduct() {
		boolean rval = false;
		if (this.isVariableProduct()) {
			rval = true;
		} else {
			for (int i = 0; i < this.childCount(); i++) {				
				if (this.getChild(i).isVariableProduct()) {
					rval = true;
					break;
				} else if (this.getChild(i).containsVariableProduct()) {
					rval = true;
					break;
				}								
			}
		}
		return rval;
	}
	
	public boolean containsIntegral() {
		boolean rval = false;
		if (this.containsKind(Kind.INTEGRAL)) {
			rval = true;
		}
		return rval;
	}
	
	/**
	 * A root is also checked for a zero-denominator quotient in its index.
	 */
	public boolean containsDivisionByZero() {
		
		boolean rval = false;
		if (this.isDivisionByZero(this) || this.getKind() == Kind.ROOT && this.isDivisionByZero(((Root)this).getIndex())) {
			rval = true;
		} else {				
			for (int i = 0; i < this.childCount(); i++) {
				Expression child = this.getChild(i);
				if (this.isDivisionByZero(child) || this.getKind() == Kind.ROOT && this.isDivisionByZero(((Root)this).getIndex())) {
					rval = true;
					break;
				} else if (child.containsDivisionByZero()) {
					rval = true;
					break;
				}
			}
		}
		
		return rval;
	}
	
	/**
	 * Only a quotient whose denominator, after stripping parentheses, is a number equal to 0
	 * counts; 1/(0) matches, but 1/(1-1) does not unless it has already been reduced.
	 */
	private boolean isDivisionByZero(Expression expr) {
		boolean rval = false;
		Expression denominator;
		
		if (expr.getKind() == Kind.QUOTIENT) {
			denominator = expr.getChild(1);
			denominator = denominator.unwrap();
			if (denominator.isNumber()) {
				rval = denominator.floatValue() == 0 ? true : false;
			}
		}
		return rval;
	}
	
}
