package com.worksheet;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mathstudio.math.solver.R;
import com.nortario.apps.main.MainActivity;
import com.tree.view.adapter.ExpandableAdapter;
import com.tree.view.model.node.ActionsNode;
import com.tree.view.model.node.LeafNode;
import com.tree.view.model.node.TreeNode;

import app.base.Translations;

/**
 * The worksheet rows: a TreeNode with a container shows that rendered expression (under its text,
 * when a step wrote one into the row), a TreeNode without one shows its text with level and
 * hidden-children badges, a LeafNode shows its text
 * (the prompt), and the ActionsNode shows the rating bar with the rate, share, feedback and
 * yes/no buttons.
 */
public class WorksheetAdapter extends ExpandableAdapter {

    private static final int TYPE_TEXT = 0;
    private static final int TYPE_LAYOUT = 1;
    private static final int TYPE_PROMPT = 2;
    private static final int TYPE_ACTIONS = 3;

    private final Activity activity;
    /** Toggles the group under a row; it looks up the row's position from the view it gets. */
    private final View.OnClickListener rowClickListener;
    private int firstWorkRow;
    private int lastWorkRow;
    private float rating;

    public WorksheetAdapter(Activity activity, View.OnClickListener rowClickListener) {
        this.activity = activity;
        this.rowClickListener = rowClickListener;
    }

    /** Stores the positions of the first and last row of the work. */
    public void setRange(int first, int last) {
        firstWorkRow = first;
        lastWorkRow = last;
    }

    /** Shows the given rating on the action row, for a rating restored with the view. */
    public void setRating(float rating) {
        this.rating = rating;
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i) instanceof ActionsNode) {
                c(i);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        ExpandableNode node = getNode(position);
        if (node instanceof ActionsNode) {
            return TYPE_ACTIONS;
        } else if (node instanceof TreeNode) {
            return ((TreeNode) node).container != null ? TYPE_LAYOUT : TYPE_TEXT;
        }
        return TYPE_PROMPT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_LAYOUT:
                LinearLayout row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.VERTICAL);
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                return new LayoutViewHolder(row, new WorksheetViewHolder(LayoutInflater.from(activity)
                        .inflate(R.layout.recyclerview_item, row, false)));
            case TYPE_ACTIONS:
                return new ActionsViewHolder(activity);
            default:
                return new WorksheetViewHolder(LayoutInflater.from(activity)
                        .inflate(R.layout.recyclerview_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExpandableNode node = getNode(position);
        int indent = MainActivity.dpToPx(5, activity) * Math.max(node.getLevel() - 1, 0);
        if (holder instanceof ActionsViewHolder) {
            ((ActionsViewHolder) holder).bind((ActionsNode) node);
        } else if (holder instanceof LayoutViewHolder) {
            LinearLayout row = (LinearLayout) holder.itemView;
            TreeNode treeNode = (TreeNode) node;
            LinearLayout container = treeNode.container;
            WorksheetViewHolder h = ((LayoutViewHolder) holder).header;
            row.removeAllViews();
            // The step's text (e.g. "Subtract -3 from both sides") and the badges head the row
            // when there is text or a collapsed group to show.
            if (!treeNode.text.isEmpty() || treeNode.isExpanded()) {
                row.addView(h.itemView);
                // The row itself is indented below.
                bindText(h, treeNode, 0);
            }
            // A container is moved here from whatever row showed it before.
            if (container.getParent() != null) {
                ((ViewGroup) container.getParent()).removeView(container);
            }
            row.addView(container);
            row.setPadding(indent, 0, 0, 0);
            row.setOnClickListener(stepClick(treeNode));
        } else if (node instanceof TreeNode) {
            final TreeNode treeNode = (TreeNode) node;
            WorksheetViewHolder h = (WorksheetViewHolder) holder;
            bindText(h, treeNode, indent);
            h.itemView.setOnClickListener(stepClick(treeNode));
        } else {
            WorksheetViewHolder h = (WorksheetViewHolder) holder;
            h.textView.setText(((LeafNode) node).text);
            h.levelView.setVisibility(View.GONE);
            h.countView.setVisibility(View.GONE);
            h.setIndent(0);
            h.itemView.setOnClickListener(null);
        }
    }

    /** A step's row first replays its step, then toggles its group. */
    private View.OnClickListener stepClick(final TreeNode treeNode) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (treeNode.clickListener != null) {
                    treeNode.clickListener.onClick(v);
                }
                rowClickListener.onClick(v);
            }
        };
    }

    private void bindText(WorksheetViewHolder h, TreeNode treeNode, int indent) {
        h.textView.setText(treeNode.text);
        if (treeNode.getLevel() == 0) {
            h.levelView.setVisibility(View.GONE);
            h.setIndent(0);
        } else {
            h.levelView.setVisibility(View.VISIBLE);
            h.setLevel(treeNode.getLevel());
            h.setIndent(indent);
        }
        // "Expanded" means the children are hidden; the badge shows how many.
        if (treeNode.isExpanded()) {
            h.countView.setVisibility(View.VISIBLE);
            h.countView.setText(Integer.toString(treeNode.getHiddenCount()));
        } else {
            h.countView.setVisibility(View.GONE);
        }
    }

    /**
     * A text row of layout recyclerview_item: the text, a level badge and a badge with the number
     * of hidden children.
     */
    public static class WorksheetViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public TextView levelView;
        public TextView countView;
        private final int baseIndent;

        public WorksheetViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.worksheet_item_text);
            levelView = (TextView) itemView.findViewById(R.id.worksheet_item_level);
            countView = (TextView) itemView.findViewById(R.id.worksheet_item_count);
            baseIndent = itemView.getPaddingLeft();
        }

        /** Indents the row by px pixels beyond its own padding. */
        public void setIndent(int px) {
            itemView.setPadding(baseIndent + px, itemView.getPaddingTop(), itemView.getPaddingRight(),
                    itemView.getPaddingBottom());
        }

        public void setLevel(int level) {
            levelView.setText(Integer.toString(level));
        }
    }

    /** A row showing a rendered expression, headed by its text row when it has one. */
    private static class LayoutViewHolder extends RecyclerView.ViewHolder {
        final WorksheetViewHolder header;

        LayoutViewHolder(View itemView, WorksheetViewHolder header) {
            super(itemView);
            this.header = header;
        }
    }

    /** The row shown when the work is finished. */
    private class ActionsViewHolder extends RecyclerView.ViewHolder {
        final RatingBar ratingBar;
        final Button rate, share, feedback, yes, no;

        ActionsViewHolder(Activity context) {
            super(new LinearLayout(context));
            LinearLayout root = (LinearLayout) itemView;
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER_HORIZONTAL);
            root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            int padding = MainActivity.dpToPx(8, context);
            root.setPadding(padding, padding, padding, padding);

            ratingBar = new RatingBar(context);
            ratingBar.setNumStars(5);
            ratingBar.setStepSize(1);
            root.addView(ratingBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            LinearLayout buttons = new LinearLayout(context);
            rate = addButton(buttons, Translations.translate("Rate"));
            share = addButton(buttons, Translations.translate("m_Share"));
            feedback = addButton(buttons, Translations.translate("m_Send_feedback"));
            root.addView(buttons);

            LinearLayout helpful = new LinearLayout(context);
            helpful.setGravity(Gravity.CENTER_VERTICAL);
            TextView question = new TextView(context);
            question.setText(Translations.translate("Was this helpful?"));
            helpful.addView(question);
            yes = addButton(helpful, Translations.translate("Yes"));
            no = addButton(helpful, Translations.translate("No"));
            root.addView(helpful);
        }

        private Button addButton(LinearLayout parent, String label) {
            Button button = new Button(parent.getContext());
            button.setText(label);
            parent.addView(button);
            return button;
        }

        void bind(final ActionsNode node) {
            rate.setOnClickListener(node.firstClickListener);
            share.setOnClickListener(node.secondClickListener);
            feedback.setOnClickListener(node.thirdClickListener);
            yes.setOnClickListener(node.fourthClickListener);
            no.setOnClickListener(node.fifthClickListener);
            // The stored rating is put back without reporting it as a change.
            ratingBar.setOnRatingBarChangeListener(null);
            ratingBar.setRating(rating);
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar bar, float value, boolean fromUser) {
                    rating = value;
                    if (node.ratingChangeListener != null) {
                        node.ratingChangeListener.onRatingChanged(bar, value, fromUser);
                    }
                }
            });
        }
    }
}
