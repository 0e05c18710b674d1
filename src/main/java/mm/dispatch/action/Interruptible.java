package mm.dispatch.action;

/**
 * Marks a chained step that is run without its own description
 * or indent, with a fresh renderer for its last step.
 */
public interface Interruptible { }
