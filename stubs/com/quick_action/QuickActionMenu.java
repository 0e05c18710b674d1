// Stand-in for com.quick_action.QuickActionMenu (a QuickAction popup library), written for this project from
// its callers: a framework PopupWindow next to an anchor view, listing its items in a row (orientation 0) or a
// column (1); picking an item closes it and tells the listener the item's position and action id.
package com.quick_action;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QuickActionMenu {

    public interface ActionItemListener {
        void onItemSelected(QuickActionMenu source, int pos, int actionId);
    }

    private final Context context;
    private final int orientation;
    private final List<QuickActionItem> items = new ArrayList<QuickActionItem>();
    private final PopupWindow window;
    private ActionItemListener listener;
    private int animStyle;

    public QuickActionMenu(Context context, int orientation) {
        this.context = context;
        this.orientation = orientation;
        window = new PopupWindow(context);
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setTouchable(true);
        window.setFocusable(false);
        window.setOutsideTouchable(true);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xEE303030);
        background.setCornerRadius(4 * context.getResources().getDisplayMetrics().density);
        window.setBackgroundDrawable(background);
    }

    public void addItem(QuickActionItem item) {
        items.add(item);
    }

    public void setOnActionItemListener(ActionItemListener listener) {
        this.listener = listener;
    }

    /** Any style but 0 (none) opens and closes the popup with the framework's dialog animation. */
    public void setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
    }

    public void show(View anchor) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int pad = (int) (12 * metrics.density);
        LinearLayout track = new LinearLayout(context);
        track.setOrientation(orientation == 1 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        TypedValue selectable = new TypedValue();
        boolean hasSelectable = context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectable, true);
        for (int i = 0; i < items.size(); i++) {
            final QuickActionItem item = items.get(i);
            final int pos = i;
            TextView view = new TextView(context);
            view.setPadding(pad, pad, pad, pad);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(0xFFFFFFFF);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            if (item.getTitle() != null) view.setText(item.getTitle());
            if (item.getIcon() != null) view.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
            if (hasSelectable && selectable.resourceId != 0) view.setBackgroundResource(selectable.resourceId);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) listener.onItemSelected(QuickActionMenu.this, pos, item.getActionId());
                }
            });
            track.addView(view);
        }
        FrameLayout scroller = orientation == 1 ? new ScrollView(context) : new HorizontalScrollView(context);
        scroller.addView(track);
        window.setContentView(scroller);

        scroller.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));
        int width = scroller.getMeasuredWidth();
        int height = scroller.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = location[0] + anchor.getWidth() / 2 - width / 2;
        x = Math.max(0, Math.min(x, metrics.widthPixels - width));
        // Above the anchor where there is room, else below it.
        int y = location[1] > height ? location[1] - height : location[1] + anchor.getHeight();
        window.setAnimationStyle(animStyle == 0 ? 0 : android.R.style.Animation_Dialog);
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    public void dismiss() {
        window.dismiss();
    }
}
