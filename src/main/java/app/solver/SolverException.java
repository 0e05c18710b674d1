/*
 * Signals that a solving method cannot apply; SolverChain catches it.
 */
package app.solver;

public class SolverException extends Exception {
    public SolverException(String msg) {
        super(msg);
    }
}
