/*
 * Checked exception that a step throws when it cannot compute its result.
 */
package app.steps;

public class StepException extends Exception {

	public StepException(String message) {
		super(message);
	}

}
