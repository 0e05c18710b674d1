/*
 * Stand-in for the Android support library's RecyclerView, written for this project from its
 * callers. The rows the adapter creates and binds are the direct children of this view, stacked
 * by the LinearLayout it extends (the code only uses LinearLayoutManager.VERTICAL), and the list
 * scrolls vertically (drag, fling, scrollBy, scroll to a row). Rows are kept rather than
 * recycled; the adapter's notifications create, rebind or remove them. Members carry the names
 * the code calls, ProGuard names included: RecyclerView.a is the Adapter under its other name,
 * RecyclerView.k the scroll listener.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {

    /** The adapter under its obfuscated name: a() is the row count. */
    public static abstract class a<VH extends ViewHolder> {
        final List<RecyclerView> views = new ArrayList<>();

        /** getItemCount(). */
        public abstract int a();

        public int getItemCount() {
            return a();
        }

        public int getItemViewType(int position) {
            return 0;
        }

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public final void notifyDataSetChanged() {
            for (RecyclerView view : views) view.onChanged();
        }

        public final void notifyItemChanged(int position) {
            for (RecyclerView view : views) view.onItemRangeChanged(position, 1);
        }

        public final void notifyItemRangeInserted(int from, int count) {
            for (RecyclerView view : views) view.onItemRangeInserted(from, count);
        }

        public final void notifyItemRangeRemoved(int from, int count) {
            for (RecyclerView view : views) view.onItemRangeRemoved(from, count);
        }

        /** notifyDataSetChanged(). */
        public final void d() {
            notifyDataSetChanged();
        }

        /** notifyItemChanged(int). */
        public final void c(int position) {
            notifyItemChanged(position);
        }

        /** notifyItemChanged(int): the row at position is shown again (or shown, when new). */
        public final void d(int position) {
            notifyItemChanged(position);
        }

        /** notifyItemRangeInserted(int, int). */
        public final void a(int from, int count) {
            notifyItemRangeInserted(from, count);
        }

        /** notifyItemRangeRemoved(int, int). */
        public final void b(int from, int count) {
            notifyItemRangeRemoved(from, count);
        }

        /** hasObservers(): whether a RecyclerView shows this adapter. */
        public final boolean e() {
            return !views.isEmpty();
        }
    }

    /** The adapter under its real name: getItemCount() is the row count. */
    public static abstract class Adapter<VH extends ViewHolder> extends a<VH> {
        @Override
        public abstract int getItemCount();

        @Override
        public int a() {
            return getItemCount();
        }
    }

    public static abstract class ViewHolder {
        public final View itemView;
        int itemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    /** OnScrollListener: a(recyclerView, dx, dy) is onScrolled. */
    public static abstract class k {
        public void a(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    private a adapter;
    private k scrollListener;
    private final List<ViewHolder> holders = new ArrayList<>();
    private int contentHeight;
    private int pendingPosition = -1;

    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downY;
    private float lastY;
    private boolean dragging;

    /** After a run of notifications, rows still out of step with the adapter are all rebuilt. */
    private final Runnable countCheck = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && holders.size() != adapter.a()) onChanged();
        }
    };

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        scroller = new OverScroller(context);
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        setOrientation(layoutManager.orientation);
    }

    /** The rows decide the content height; the view's own size comes from its layout params. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setOnScrollListener(k listener) {
        scrollListener = listener;
    }

    public void setAdapter(a adapter) {
        if (this.adapter != null) this.adapter.views.remove(this);
        this.adapter = adapter;
        holders.clear();
        removeAllViews();
        if (adapter != null) {
            adapter.views.add(this);
            onChanged();
        }
    }

    public a getAdapter() {
        return adapter;
    }

    /** getChildPosition(View): the position of the row that holds view, or -1. */
    public int c(View view) {
        View row = view;
        while (row != null && row.getParent() != this) {
            ViewParent parent = row.getParent();
            row = parent instanceof View ? (View) parent : null;
        }
        return row == null ? -1 : indexOfChild(row);
    }

    /** scrollToPosition(int): scrolls the least that shows the row, once the rows are laid out. */
    public void b(int position) {
        if (isLayoutRequested()) {
            pendingPosition = position;
            return;
        }
        scrollToRow(position);
    }

    private void scrollToRow(int position) {
        if (position < 0 || position >= getChildCount()) return;
        View row = getChildAt(position);
        if (row.getTop() < getScrollY()) {
            scrollTo(0, row.getTop());
        } else if (row.getBottom() > getScrollY() + getHeight()) {
            scrollTo(0, row.getBottom() - getHeight());
        }
    }

    /** scrollToPosition(int) under the name the decompiler gave the obfuscated a(int). */
    public void a_5(int position) {
        b(position);
    }

    // Rows: child i is the row of adapter position i and holders.get(i) its holder.

    @SuppressWarnings("unchecked")
    private void addRow(int position) {
        int type = adapter.getItemViewType(position);
        ViewHolder holder = adapter.onCreateViewHolder(this, type);
        holder.itemViewType = type;
        adapter.onBindViewHolder(holder, position);
        holders.add(position, holder);
        addView(holder.itemView, position);
    }

    @SuppressWarnings("unchecked")
    private void bindRow(int position) {
        ViewHolder holder = holders.get(position);
        if (adapter.getItemViewType(position) != holder.itemViewType) {
            removeRow(position);
            addRow(position);
        } else {
            adapter.onBindViewHolder(holder, position);
        }
    }

    private void removeRow(int position) {
        holders.remove(position);
        removeViewAt(position);
    }

    private void onChanged() {
        int count = adapter.a();
        while (holders.size() > count) removeRow(holders.size() - 1);
        for (int i = 0; i < holders.size(); i++) bindRow(i);
        while (holders.size() < count) addRow(holders.size());
    }

    private void onItemRangeChanged(int from, int count) {
        int itemCount = adapter.a();
        for (int i = Math.max(from, 0); i < from + count && i < itemCount; i++) {
            if (i < holders.size()) {
                bindRow(i);
            } else if (i == holders.size()) {
                // A position just past the shown rows is a row to show now.
                addRow(i);
            }
        }
        checkCountLater();
    }

    private void onItemRangeInserted(int from, int count) {
        if (from < 0 || from > holders.size()) {
            onChanged();
            return;
        }
        int itemCount = adapter.a();
        for (int i = from; i < from + count && i < itemCount; i++) addRow(i);
        checkCountLater();
    }

    private void onItemRangeRemoved(int from, int count) {
        for (int i = Math.min(from + count, holders.size()) - 1; i >= Math.max(from, 0); i--) {
            removeRow(i);
        }
        checkCountLater();
    }

    private void checkCountLater() {
        removeCallbacks(countCheck);
        post(countCheck);
    }

    // Scrolling

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The rows take their natural heights; the list shows as much of them as it is given.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        contentHeight = getMeasuredHeight();
        setMeasuredDimension(getMeasuredWidth(), resolveSize(contentHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pendingPosition >= 0) {
            int position = pendingPosition;
            pendingPosition = -1;
            scrollToRow(position);
        } else {
            scrollTo(0, getScrollY());
        }
    }

    private int maxScroll() {
        return Math.max(0, contentHeight - getHeight());
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(0, Math.max(0, Math.min(y, maxScroll())));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) scrollListener.a(this, l - oldl, t - oldt);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    private void track(MotionEvent ev) {
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
    }

    private void endDrag() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void startDragIfMoved(float y) {
        if (!dragging && maxScroll() > 0 && Math.abs(y - downY) > touchSlop) {
            dragging = true;
            lastY = y;
            ViewParent parent = getParent();
            if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                // A touch that stops a fling belongs to the list.
                dragging = !scroller.isFinished();
                scroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                scroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(ev.getY());
                if (dragging) {
                    int dy = (int) (lastY - ev.getY());
                    if (dy != 0) {
                        scrollBy(0, dy);
                        lastY -= dy;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        scroller.fling(0, getScrollY(), 0, -velocity, 0, 0, 0, maxScroll());
                        postInvalidateOnAnimation();
                    }
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
        }
        return true;
    }
}
