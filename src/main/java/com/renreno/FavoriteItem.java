/*
 * Mutable holder for one favorite's expression text, which the adapter displays and serializes.
 */
package com.renreno;

public class FavoriteItem {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
