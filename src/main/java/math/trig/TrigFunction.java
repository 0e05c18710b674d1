/*
 * Abstract base for trig-like expression nodes that hold one child angle. Subclasses supply
 * floatValue and getKind. This class supplies the shared quadrant test isDivisionByZero, the rank
 * used as a sign multiplier, ordering keys and text output. The two-argument constructor unwraps
 * the argument once and copies children[0] into the public operand field. The no-argument
 * constructor sets neither name nor operand, so subclasses call setName.
 */
package math.trig;

import algebra.solver.ExpressionMatcher;
import algebra.expr.CompositeExpression;
import algebra.expr.Expression;
import algebra.expr.Visitor;

public abstract class TrigFunction extends CompositeExpression {
    private String name;
    /**
     * Assigned from children[0] in the two-argument constructor; nothing in this class refreshes
     * it afterwards.
     */
    public Expression operand;

    public TrigFunction() {}

    public TrigFunction(Expression value, String name) {
        super(new Expression[]{value.unwrapOnce()});
        this.name = name;
        operand = children[0];
    }

    /**
     * Converts only when the angle's kind is DEGREE, so 180 gives about 3.1416. Any other kind is
     * returned as its float value unchanged.
     */
    public static float angleInRadians(Expression angle) {
        return (angle.getKind() == Kind.DEGREE) ? (float)Math.toRadians(angle.floatValue()) : angle.floatValue();
    }


    @Override
    public int intValue() {
        // floatValue already carries the sign. The int cast truncates toward zero.
        return (int) floatValue();
    }

    @Override
    public final Object accept(Visitor visitor) { return visitor.visit(this); }

    public void setName(String name) { this.name = name; }

    @Override
    public abstract float floatValue();

    /**
     * Returns 1, 2, 3 or 4 when the angle (reduced to one turn) equals 0, pi/2, pi or 3pi/2,
     * and 0 otherwise or when the angle contains a variable.
     */
    protected int isDivisionByZero(Expression angle) {
        // An angle that contains a variable cannot be evaluated, so it falls through to 0.
        if(!angle.containsKind(Kind.VARIABLE)) {
            float value = Math.abs(angle.floatValue());

            if (angle.getKind() == Kind.DEGREE) {
                value = (float) Math.toRadians(value);
            }
            // The magnitude is reduced into [0, 2pi). For example, 450 degrees gives 7.854 rad,
            // minus one turn leaves pi/2, so TOP_RIGHT. An infinite angle gives NaN and matches none.
            value = (float) (value % (2 * Math.PI));

            // A negative angle is mirrored as pi minus its reduced magnitude. So -pi/2 gives pi -
            // pi/2 = pi/2, TOP_RIGHT, and a negative zero maps to pi, BOTTOM_LEFT. A result below
            // zero is wrapped by one turn, so -3pi/2 gives 3pi/2, BOTTOM_RIGHT.
            if (angle.isNegative()) {
                value = (float) (Math.PI - value);
                if (value < 0 && !ExpressionMatcher.approxEquals(value, 0.0)) {
                    value = (float) (value + 2 * Math.PI);
                }
            }

            // Each test uses approxEquals, so float rounding left over after the reduction still
            // matches a quadrant angle.
            if (ExpressionMatcher.approxEquals(value, 0.0)) {
                return TOP_LEFT;
            }
            if (ExpressionMatcher.approxEquals(value, Math.PI/2)) {
                return TOP_RIGHT;
            }
            if (ExpressionMatcher.approxEquals(value, Math.PI)) {
                return BOTTOM_LEFT;
            }
            if (ExpressionMatcher.approxEquals(value, 3 * Math.PI / 2)) {
                return BOTTOM_RIGHT;
            }
        }

        return 0;
    }

    /**
     * A ±1 factor that subclasses multiply into their computed values, so a negated node flips the
     * sign of its result.
     */
    @Override
    public int getRank() { return negative ? -1 : 1; }

    /**
     * Quadrant codes returned by isDivisionByZero, where 0 means no quadrant angle: TOP_LEFT is 0,
     * TOP_RIGHT is pi/2, BOTTOM_LEFT is pi and BOTTOM_RIGHT is 3pi/2.
     */
    static final int TOP_LEFT = 1, TOP_RIGHT = 2, BOTTOM_LEFT = 3, BOTTOM_RIGHT = 4;

    @Override
    public final int getOrder() {
        int order = getChild(0).getOrder();
        // A child order above 100 in magnitude is divided by 100 and truncated toward zero before
        // the per-kind offset is added, so -250 becomes -2.
        if(Math.abs(order) > 100) {
            order = (int) (order / 100.0);
        }
        // Each kind gets a distinct negative offset from -109 to -131, and any other kind gets
        // -132. For example, a sine over a child of order 5 gets 5 - 109 = -104.
        switch(this.getKind()) {
            case TANGENT:
                order += -111;
                break;
            case SINUS:
                order += -109;
                break;
            case COSINUS:
                order += -110;
                break;
            case COTANGENT:
                order += -112;
                break;
            case SECANT:
                order += -113;
                break;
            case COSECANT:
                order += -114;
                break;
            case TANGENTH:
                order += -123;
                break;
            case SINUSH:
                order += -121;
                break;
            case COSINUSH:
                order += -122;
                break;
            case COTANGENTH:
                order += -124;
                break;
            case SECANTH:
                order += -125;
                break;
            case COSECANTH:
                order += -126;
                break;
            case ARCSIN:
                order += -115;
                break;
            case ARCCOS:
                order += -116;
                break;
            case ARCTAN:
                order += -117;
                break;
            case ARCCOT:
                order += -118;
                break;
            case ARCSEC:
                order += -119;
                break;
            case ARCCSC:
                order += -120;
                break;
            case ARCSINH:
                order += -127;
                break;
            case ARCCOSH:
                order += -128;
                break;
            case ARCTANH:
                order += -129;
                break;
            case ARCCOTH:
                order += -130;
                break;
            case ARCSECH:
                order += -131;
                break;
            default:
                order += -132;
                break;
        }
        return order;
    }

    @Override
    public abstract Kind getKind();

    @Override
    public String toText() {
        String base = name;
        // A variable argument is written as the name followed directly by the variable's text.
        // Anything else is wrapped in parentheses, and a negated node gets a leading minus.
        if (children[0].getKind() != Kind.VARIABLE)
            base += "(" + children[0].toText() + ")";
        else
            base += children[0].toText();
        if(isNegative()) {
            base = "-" + base;
        }
        return base;
    }

    /**
     * Adds the length of the kind's string form to the inherited digit count.
     */
    @Override
    public int digitCount() { return (getKind() + "").length() + super.digitCount(); }

    public String getName() { return name; }

    @Override
    public String toString() {
        // Uses getKindName as the label, whereas the subclasses shown override toString with their
        // own fixed prefix.
        String result = getKindName() + "(" + children[0].toString() + ")";
        if(isNegative()) {
            result = "-" + result;
        }
        return result;
    }
}
