/*
 * Receives the position of a tapped drawer row from NavDrawerAdapter.
 */
package com.nortario.apps.main;

public interface OnItemClickListener {
    void onItemClick(int position);
}
