/*
 * Supplies the rows of a navigation drawer list, each showing a NavItem's title and icon. Rows are
 * colored by two positions it tracks: the checked row and the row being pressed. Binding attaches
 * a touch listener that sets the pressed position on press and clears it on release or cancel. It
 * also attaches a click listener that forwards the row's position to the registered
 * OnItemClickListener. When either tracked position changes, both the old and the new position are
 * passed to c.
 */
package com.nortario.apps.main;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mathstudio.math.solver.R;

import java.util.List;

public class NavDrawerAdapter extends RecyclerView.Adapter<NavDrawerAdapter.NavItemHolder> {


    /**
     * Defaults to 0, so the first row shows as checked until setCheckedPosition is called.
     */
    private int checkedPosition;
    /**
     * -1 means no row is pressed; setPressedPosition never passes a negative position to c.
     */
    private int pressedPosition = -1;

    private List<NavItem> items;

    public NavDrawerAdapter(List<NavItem> items){
        this.items = items;
    }


    private void setPressedPosition(int position) {
        int oldPosition = pressedPosition;
        pressedPosition = position;
        if (oldPosition >= 0) {
            c(oldPosition);
        }
        if (position >= 0) {
            c(position);
        }
    }

    /**
     * Get the size of the dataset
     *
     * @return size of the dataset
     */
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    public void bindItemView(NavItemHolder viewHolder, final int position) {

        // Set the text of the row to the text in items array
        viewHolder.label.setText(items.get(position).getTitle());
        viewHolder.label.setCompoundDrawablesWithIntrinsicBounds(items.get(position).getIcon(), null, null, null);

        // label starts 56dp from the start of the row
        int dps = 56;
        // The padding makes the label start 56dp from the row start whatever the icon's width. At
        // density 2, 56*2+0.5 truncates to 112 px, and a 48 px icon leaves 64 px of padding.
        final float scale = viewHolder.itemView.getContext().getResources().getDisplayMetrics().density;
        int pixels = (int) (dps * scale + 0.5f);
        int paddingFromStart = pixels - items.get(position).getIcon().getIntrinsicWidth();
        viewHolder.label.setCompoundDrawablePadding(paddingFromStart);

        // Returning false leaves the event unconsumed, so the click listener below still gets the
        // tap. The position used is the one captured at bind time.
        viewHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setPressedPosition(position);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        setPressedPosition(-1);
                        break;
                    case MotionEvent.ACTION_UP:
                        setPressedPosition(-1);
                        break;
                }
                return false;
            }
        });
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are dropped while no listener is set.
                if (listener != null) listener.onItemClick(position);
            }
        });
        // Only the row titled exactly Donate gets a divider and a 16 px top margin. Every other
        // row resets both, since a reused holder may have shown the Donate row before.
        if (viewHolder.label.getText().toString().equals("Donate")) {
            viewHolder.itemView.findViewById(R.id.nav_drawer_divider_line).setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)viewHolder.label.getLayoutParams();
            layoutParams.topMargin = 16;
            viewHolder.label.setLayoutParams(layoutParams);
        } else {
            viewHolder.itemView.findViewById(R.id.nav_drawer_divider_line).setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)viewHolder.label.getLayoutParams();
            layoutParams.topMargin = 0;
            viewHolder.label.setLayoutParams(layoutParams);
        }


        // Default Text color
        viewHolder.label.setTextColor(viewHolder.itemView.getContext().getResources().getColor(R.color.myTextPrimaryColorDark));

        // Colors of the checked and the pressed item
        if (checkedPosition == position) {
            // Checked colors win when a row is both checked and pressed. Every branch sets a
            // background, so a recycled row never keeps its earlier one.
            viewHolder.itemView.setBackgroundColor(viewHolder.itemView.getContext().getResources().getColor(R.color.selected_gray));
            viewHolder.label.setTextColor(viewHolder.itemView.getContext().getResources().getColor(R.color.myPrimaryColor));
        } else if (pressedPosition == position) {
            viewHolder.itemView.setBackgroundColor(viewHolder.itemView.getContext().getResources().getColor(R.color.myAccentColor50));
        } else {
            viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Set through setOnItemClickListener; it may stay null.
     */
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Create new views (invoked by the layout manager)
     */
    @Override
    public NavItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemHolder(viewGroup, viewType);
    }

    /**
     * Replace the contents of a view (invoked by the layout manager)
     */
    @Override
    public void onBindViewHolder(NavItemHolder viewHolder, final int position) {
        bindItemView(viewHolder, position);
    }

    public static class NavItemHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public NavItemHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.item_name);

        }
    }

    public NavItemHolder createItemHolder(ViewGroup parent, int viewType) {

        // Create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(io.monsterx.R.layout.notification_template_big_media, parent, false);

        return new NavItemHolder(v);
    }

    /**
     * Call this method when the position of the checked item changes. The new checked position is
     * redrawn so it can show its checked state.
     */
    public void setCheckedPosition(int position) {
        // Both old and new positions are passed to c, even when they are equal.
        int previouslyChecked = checkedPosition;
        checkedPosition = position;
        c(previouslyChecked);
        c(position);
    }

}
