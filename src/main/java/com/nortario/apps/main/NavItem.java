/*
 * Holds a drawer row's title and icon, fixed at construction and read by NavDrawerAdapter when
 * binding each row.
 */
package com.nortario.apps.main;

import android.graphics.drawable.Drawable;

public class NavItem {
    private String title;
    private Drawable icon;

    public NavItem(String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }


    public Drawable getIcon() {
        return icon;
    }

}
