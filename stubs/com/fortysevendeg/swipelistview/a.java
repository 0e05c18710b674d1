// Stand-in for com.fortysevendeg.swipelistview.a, the ProGuard name of the SwipeListView listener base class,
// written for this project from its callers: every callback does nothing until overridden.
package com.fortysevendeg.swipelistview;

public class a {

    /** The list's rows changed (after a dismiss). */
    public void a() {
    }

    /** A row is being dragged; x is its horizontal offset. */
    public void a(int position, float x) {
    }

    /** A row starts to be swiped open; action is the swipe action, right its direction. */
    public void a(int position, int action, boolean right) {
    }

    /** A row was swiped fully open, toward the right or left. */
    public void a(int position, boolean toRight) {
    }

    /** Rows were swiped away; positions from highest to lowest. */
    public void a(int[] reverseSortedPositions) {
    }

    /** The view behind a row was clicked. */
    public void b(int position) {
    }

    /** A row went back into place. */
    public void b(int position, boolean fromRight) {
    }

    /** A row starts to go back into place. */
    public void c(int position, boolean right) {
    }

    /** A row (its front view) was clicked. */
    public void a(int position) {
    }
}
