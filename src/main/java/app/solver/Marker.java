package app.solver;

/**
 * Marker interface.
 *
 */
public interface Marker {
}
