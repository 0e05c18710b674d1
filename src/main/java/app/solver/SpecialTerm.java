package app.solver;

/**
 * Marker interface for steps that count as special.
 *
 */
public interface SpecialTerm {
}
