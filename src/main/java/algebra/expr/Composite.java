package algebra.expr;

import app.base.Span;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a superclass for all composite expressions.
 */
public abstract class Composite extends CompositeExpression {
    protected Composite() {
        super();
    }

    protected Composite(Expression[] children) {
        super(children);
    }

    @Override
	public Span getContext() {
		if (context == null) {
			context = Span.merge(children[0].getContext(), children[children.length - 1].getContext());
		}
		return context;
	}

    @Override
	protected void setOnlyChild(Expression newChild) {
        super.setOnlyChild(newChild);
        ((Composite) newChild).originalTerms = ((Composite) newChild).children;
    }

    @Override
    public void setChildren(Expression[] children) {
    	originalTerms = children;
    	super.setChildren(children);
    	normalizeTerms();
    }
    
    private void flatten(Expression[] children, List<Expression> normalChildren) {
        for (Expression c : children) {
            if (c.getKind() == getKind()) {
                flatten(((Composite) c).children, normalChildren);
                negative ^= c.negative;
            } else {
                normalChildren.add(c);
            }
        }
	}
    
    /**
     * Returns the original term <code>children</code> before any normalization
     * occurred.
     * 
     * @return the term before normalization was performed
     */
	public Expression[] getOriginalTerms() {
		if (originalTerms == null) {
			originalTerms = children;
		}
		return originalTerms;
	}

	/**
     * Flatten expressions and keep a record of the original term children.
     */
    protected void normalizeTerms() {
    	originalTerms = children;
        List<Expression> normalChildren = new ArrayList<Expression>();
        flatten(children, normalChildren);
        children = normalChildren.toArray(new Expression[0]);
    }
    
    /** Original term expressions before normalization occurred. */
    protected transient Expression[] originalTerms;
}
