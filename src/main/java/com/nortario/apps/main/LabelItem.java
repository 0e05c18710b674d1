/*
 * A label item built from text, whose toString returns the inherited field a.
 */
package com.nortario.apps.main;

public class LabelItem extends com.f.a.b.a.a {
    public LabelItem(String text) {
        super(text);
    }

    @Override
    public String toString() {
        return a;
    }
}
