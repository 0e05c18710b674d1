package com.tree.view.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Expandable nodes {@link RecyclerView} adapter.
 */
public abstract class ExpandableAdapter extends RecyclerView.a {
    protected List<ExpandableNode> nodes = new ArrayList<>();
    /**
     * Holds the descendants hidden under each collapsed parent, in the order they were shown, so
     * they can be reinserted as one block.
     */
    private HashMap<ExpandableNode, List<? extends ExpandableNode>> collapsedChildren = new HashMap<>();

    private boolean notifyChanges = true;

    @Override
    public int a() {
        return this.nodes.size();
    }

    /**
     * Insert a collection of {@link com.tree.view.adapter.ExpandableAdapter.ExpandableNode} objects from the position.
     */
    public void insertNodes(int fromPos, Collection<? extends ExpandableNode> newNodes) {
        // A null or empty collection changes nothing. fromPos must be within 0 and the list size.
        if (newNodes != null && newNodes.size() > 0) {
            this.nodes.addAll(fromPos, newNodes);
            if (notifyChanges) this.a(fromPos, newNodes.size());
        }
    }

    /**
     * Add a {@link com.tree.view.adapter.ExpandableAdapter.ExpandableNode} object to the end of {@link
     * #nodes} list.
     */
    public void addNode(ExpandableNode node) {
        if (node != null) {
            this.nodes.add(node);
            if (notifyChanges) this.c(this.nodes.size() - 1);
        }
    }

    /**
     * Add a collection of {@link com.tree.view.adapter.ExpandableAdapter.ExpandableNode} object to the end of
     * {@link #nodes} list.
     */
    public void addNodes(Collection<? extends ExpandableNode> nodes) {
        this.insertNodes(this.nodes.size(), nodes);
    }

    /**
     * Remove {@link com.tree.view.adapter.ExpandableAdapter.ExpandableNode} children nodes at given positions.
     */
    public void removeChildrenAt(List<Integer> positions) {
        if (positions != null) {
            boolean previousValue = notifyChanges;
            notifyChanges = false;
            // Works from last to first so that removing rows never shifts the positions still to
            // be handled. This needs positions in ascending order, as restoreAllChildren returns
            // them.
            for (int i = positions.size() - 1; i >= 0; i--)
                removeChildren(positions.get(i));
            notifyChanges = previousValue;
        }
    }

    /**
     * Get the node at the given position of the {@link #nodes} list.
     */
    public ExpandableNode getNode(int position) {
        return this.nodes.get(position);
    }

    /**
     * Restore the children nodes of the parent {@link com.tree.view.adapter.ExpandableAdapter.ExpandableNode} at
     * the given position.
     */
    public void restoreChildren(int position) {
        ExpandableNode node = this.getNode(position);
        // Here "expanded" true means the children are hidden and stored in collapsedChildren.
        if (node.isExpanded()) {
            List<? extends ExpandableNode> removedNodes = collapsedChildren.remove(node);

            node.setExpanded(false);
            node.setHiddenCount(0);

            this.c(position);
            // The hidden block goes back directly below its parent.
            this.insertNodes(position + 1, removedNodes);
        }
    }

    /**
     * Remove the children nodes of the parent {@link com.tree.view.adapter.ExpandableAdapter.ExpandableNode} at the
     * given position.
     */
    public void removeChildren(int position) {
        ExpandableNode node = this.getNode(position);
        // Nodes with no children, such as leaves whose getChildren returns null, are left
        // unchanged.
        if (node.getChildren() != null && !node.getChildren().isEmpty()) {
            List<ExpandableNode> removedNodes = new ArrayList<>();

            // Build queue to start with
            List<ExpandableNode> queue = new ArrayList<>();
            // Children are pushed in reverse and popped from the end, so nodes are removed in
            // display order (depth first, parent before its children).
            for (int i = node.getChildren().size() - 1; i >= 0; i--)
                queue.add(node.getChildren().get(i));
            // For each child in the queue, add all of its children to the end of the queue.
            // Then, add the node to removedNodes.
            int count = 0;
            while (queue.size() > 0) {
                // Pop the next item from the end of the queue
                ExpandableNode child = queue.remove(queue.size() - 1);
                removedNodes.add(child);
                count++;
                // The descendants of a child that is already collapsed are not in nodes. They stay
                // stored under that child's own entry.
                if (child.getChildren() != null && !child.getChildren().isEmpty() &&
                        !child.isExpanded()) {
                    // Add all of its children to the queue
                    for (int i = child.getChildren().size() - 1; i >= 0; i--)
                        queue.add(child.getChildren().get(i));
                }
                // Remove node from nodes
                nodes.remove(child);
            }

            // count includes every removed descendant, but the hidden count records only the
            // direct children.
            collapsedChildren.put(node, removedNodes);
            node.setExpanded(true);
            node.setHiddenCount(node.getChildren().size());

            this.c(position);
            this.b(position + 1, count);
        }
    }

    /**
     * Clear {@link #nodes} list and notify the changes if {@link #notifyChanges} is true.
     */
    public void clear() {
        if (this.nodes.size() > 0) {
            int count = this.nodes.size();
            this.nodes.clear();
            // Stored hidden children are dropped along with the rows.
            collapsedChildren.clear();
            if (notifyChanges) this.b(0, count);
        }
    }

    /**
     * Remove children from node if it isn't expanded, otherwise restore the children.
     */
    public void toggleChildren(int position) {
        if (this.getNode(position).isExpanded())
            restoreChildren(position);
        else
            removeChildren(position);
    }

    /**
     * Restore all collapsed children nodes of the list.
     *
     * @return An ArrayList containing the positions of the restored nodes.
     */
    public ArrayList<Integer> restoreAllChildren() {
        boolean previousValue = notifyChanges;
        notifyChanges = false;
        ArrayList<Integer> expandedNodes = new ArrayList<>();
        // Restored children are inserted after i, so the loop reaches them too and also restores
        // any collapsed ones among them. Recorded positions therefore come out ascending.
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i).isExpanded()) {
                restoreChildren(i);
                expandedNodes.add(i);
            }
        }
        notifyChanges = previousValue;
        return expandedNodes;
    }

    public interface ExpandableNode {

        int getChildCount();

        /**
         * Get the children nodes.
         */
        List<? extends ExpandableNode> getChildren();

        /**
         * Get the level of this node in the tree.
         */
        int getLevel();

        /**
         * Return true if this node is expanded, false otherwise.
         */
        boolean isExpanded();

        /**
         * Set whether the node is expanded.
         */
        void setExpanded(boolean expanded);

        /**
         * Set the number of hidden children.
         */
        void setHiddenCount(int count);
    }
}
