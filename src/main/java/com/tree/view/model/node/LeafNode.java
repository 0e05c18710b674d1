/*
 * A text-only node with no children: each ExpandableNode getter returns null, 0 or false and both
 * setters ignore their argument, so the adapter never hides anything under it.
 */
package com.tree.view.model.node;

import com.tree.view.adapter.ExpandableAdapter.ExpandableNode;

import java.util.List;

public class LeafNode implements ExpandableNode {

    public String text;

    public LeafNode(String text) {
        this.text = text;
    }

    @Override
    public List<? extends ExpandableNode> getChildren() {
        // ExpandableAdapter.removeChildren treats null children as nothing to collapse.
        return null;
    }

    @Override
    public void setHiddenCount(int hiddenCount) {

    }

    @Override
    public void setExpanded(boolean expanded) {

    }

    @Override
    public int getChildCount() {
        return 0;
    }

    @Override
    public boolean isExpanded() {
        return false;
    }

    @Override
    public int getLevel() {
        return 0;
    }
}
