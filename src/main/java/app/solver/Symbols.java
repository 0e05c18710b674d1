/*
 * Holds the Unicode dot operator character as a shared constant.
 */
package app.solver;

public class Symbols {
    public static String DOT = "\u22C5";
}
