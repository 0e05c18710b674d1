/*
 * Marks a start and end index in a StatementText and gives every instance an id from a shared
 * counter. merge builds a span from the start of one span to the end of another.
 */
package app.base;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A position within a String.
 */
public class Span {

    /**
     * Shared by all spans. incrementAndGet is atomic and makes the first id after resetIds equal
     * to 1.
     */
    private static AtomicInteger idCounter = new AtomicInteger();

    public static void resetIds() {
        idCounter.set(0);
    }



    private int start = -1;

    private int end = -1;

    private StatementText text;

    private final int id;

    public Span(StatementText text, int start, int end) {
        this.text = text;
        this.start = start;
        this.end = end;
        id = idCounter.incrementAndGet();
    }

    public StatementText getText() {
        return text;
    }

    public final Span setStart(int start) {
        this.start = start;
        return this;
    }

    public int getStart() {
        return start;
    }

    public Span setEnd(int end) {
        this.end = end;
        return this;
    }

    public int getEnd() {
        return end;
    }

    public int getId() {
        return id;
    }

    /**
     * Takes start's text and gets a fresh id. end's text is not compared with start's.
     */
    public static Span merge(Span start, Span end) {
        StatementText text = start.getText();
        int startIndex = start.getStart();
        int endIndex = end.getEnd();
        return new Span(text, startIndex, endIndex);
    }
}
