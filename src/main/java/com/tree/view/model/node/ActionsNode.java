/*
 * A tree-list row that holds five click listeners and a rating-change listener instead of
 * children. It overrides every ExpandableNode query to report a childless, never-collapsed node at
 * level 0, so ExpandableAdapter shows it as a single row and never walks into it.
 */
package com.tree.view.model.node;

import android.view.View;
import android.widget.RatingBar;

import com.tree.view.adapter.ExpandableAdapter.ExpandableNode;

import java.util.List;

public class ActionsNode extends TreeNode {

    public View.OnClickListener firstClickListener, secondClickListener, thirdClickListener, fifthClickListener,
            fourthClickListener;
    public RatingBar.OnRatingBarChangeListener ratingChangeListener;

    public ActionsNode(View.OnClickListener firstClickListener, View.OnClickListener
            secondClickListener, View.OnClickListener thirdClickListener, View.OnClickListener
            fifthClickListener, View.OnClickListener fourthClickListener, RatingBar
            .OnRatingBarChangeListener ratingChangeListener) {
        super("");
        this.firstClickListener = firstClickListener;
        this.secondClickListener = secondClickListener;
        this.thirdClickListener = thirdClickListener;
        // Fields are assigned by name, but the constructor takes the fifth listener before the
        // fourth, so callers must pass them in that order.
        this.fourthClickListener = fourthClickListener;
        this.fifthClickListener = fifthClickListener;
        this.ratingChangeListener = ratingChangeListener;
    }

    @Override
    public List<? extends ExpandableNode> getChildren() {
        // Null here hides the empty list TreeNode builds, and ExpandableAdapter.removeChildren
        // treats null as nothing to collapse.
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
