/*
 * A node of a text tree shown through ExpandableAdapter. addChild links parent and child and fixes
 * the child's level one deeper than the parent's. The adapter then sets expanded and hiddenCount
 * on the node when it hides or restores its descendants.
 */
package com.tree.view.model.node;

import android.view.View;
import android.widget.LinearLayout;

import com.tree.view.adapter.ExpandableAdapter.ExpandableNode;

import java.util.ArrayList;
import java.util.List;

public class TreeNode implements ExpandableNode {

    public String text;
    public LinearLayout container;
    public View.OnClickListener clickListener;

    private List<TreeNode> children;
    /**
     * True while the adapter holds this node's descendants out of its list (set by removeChildren,
     * cleared by restoreChildren).
     */
    private boolean expanded;
    /**
     * Count of direct children hidden; set to the child list size on collapse and back to 0 on
     * restore.
     */
    private int hiddenCount;
    private int level;
    private TreeNode parent;
    private TreeNode lastChild;

    public TreeNode(String text) {
        this.text = text;
        this.children = new ArrayList<>();
        setLevel(0);
    }

    public TreeNode(String text, LinearLayout container) {
        this(text);
        this.container = container;
    }

    private void setLevel(int level) {
        this.level = level;
    }

    private void setLastChild(TreeNode child) {
        this.lastChild = child;
    }

    private void setParent(TreeNode parent) {
        this.parent = parent;
    }

    @Override
    public List<? extends ExpandableNode> getChildren() {
        // Returns the live list, so changes made through it change this node's children.
        return children;
    }

    @Override
    public void setHiddenCount(int count) {
        hiddenCount = count;
    }

    /**
     * Add a child to the TreeNode.
     */
    public void addChild(TreeNode child) {
        child.setParent(this);
        setLastChild(child);
        this.children.add(child);

        // Level is copied at this call, so a subtree built before being attached keeps levels
        // counted from its own root.
        child.setLevel(getLevel() + 1);
    }

    public void appendText(String suffix, View.OnClickListener onClickListener) {
        text += suffix;
        // A null listener keeps the current one, so appending text never clears an existing click
        // handler.
        if (onClickListener != null) clickListener = onClickListener;
    }

    @Override
    public void setExpanded(boolean e) {
        expanded = e;
    }

    @Override
    public int getChildCount() {
        return children.size();
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public int getLevel() {
        return level;
    }

    public int getHiddenCount() {
        return hiddenCount;
    }

    public TreeNode getParent() {
        return parent;
    }
}
