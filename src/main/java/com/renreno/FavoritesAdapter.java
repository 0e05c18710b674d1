/*
 * Binds a caller-owned list of favorites to list rows: each row shows the raw text and, when that
 * text parses, a rendered ExpressionView inside an editor container. The list object is shared,
 * not copied, so removals made here through a row's remove button are seen by the fragment, which
 * also removes swiped rows itself and sets the modified flag. The Edit, Solve and Graph buttons
 * hand the row's editor container to listeners supplied through setActionListeners, which must be
 * set before any of those buttons is clicked. serialize turns the current list back into one
 * separator-joined string for storage.
 */
package com.renreno;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;
import com.nortario.apps.main.InputFragment;

import io.monsterx.R;

import java.util.List;

import app.base.Translations;
import mm.component.ExpressionView;
import algebra.expr.Expression;

public class FavoritesAdapter extends BaseAdapter {

    private Context context;
    /**
     * Same instance the fragment holds; removing from it here changes the fragment's data too.
     */
    private List<FavoriteItem> items;
    /**
     * Set when a row is removed through its remove button or swiped away, and never reset here.
     * The fragment checks it before saving.
     */
    boolean modified = false;

    /**
     * Set only through setActionListeners; a click before that would call a null listener.
     */
    private OnClickListener editListener;
    private OnClickListener solveListener;
    private OnClickListener graphListener;

    public FavoritesAdapter(Context context, List<FavoriteItem> favorites) {
        this.context = context;
        this.items = favorites;
    }

    public FavoriteItem getFavorite(int position) {
        return items.get(position);
    }

    public void setActionListeners(OnClickListener editListener, OnClickListener solveListener, OnClickListener graphListener) {
        this.editListener = editListener;
        this.solveListener = solveListener;
        this.graphListener = graphListener;
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * Joins every item's text with a separator string read from resources, putting the separator
     * only between items. For texts a, b, c the result is a, sep, b, sep, c; for one item it is
     * just its text, and for an empty list it is the empty string.
     */
    public String serialize()
    {
        String res = "";
        // Stops one short of the last item so no separator trails; the last item is appended after
        // the loop.
        for(int i=0; i<items.size() - 1; i++)
            res += items.get(i).getText() + context.getString(R.style.RtlOverlay_Widget_AppCompat_Search_DropDown);
        if(items.size()>0)
            res += items.get(items.size()-1).getText();

        return res;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getFavorite(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        final FavoriteItem item = getFavorite(position);

        // Inflates and caches child views only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(com.mathstudio.math.solver.R.layout.package_row, parent, false);

            holder = new ViewHolder();
            holder.removeButton = (ImageButton) convertView.findViewById(com.mathstudio.math.solver.R.id.example_remove);
            holder.expressionText = (TextView)convertView.findViewById(com.mathstudio.math.solver.R.id.expression_string);
            holder.editorContainer = (LinearLayout)convertView.findViewById(com.mathstudio.math.solver.R.id.favorites_editor);

            holder.editButton = (ButtonFlat) convertView.findViewById(com.mathstudio.math.solver.R.id.example_row_b_action_1);
            holder.solveButton = (ButtonFlat) convertView.findViewById(com.mathstudio.math.solver.R.id.example_row_b_action_2);
            holder.graphButton = (ButtonFlat) convertView.findViewById(com.mathstudio.math.solver.R.id.example_row_b_action_3);

            // Labels are the same for every row, so they are set once per inflated row rather than
            // on each bind.
            holder.editButton.setText(Translations.translateWithSpacing("Edit", false, false));
            holder.solveButton.setText(Translations.translateWithSpacing("Solve", false, false));
            holder.graphButton.setText(Translations.translateWithSpacing("Graph", false, false));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final View rowView = convertView;
        // Resets the grey that the remove click paints, since a recycled row may still carry it.
        rowView.setBackgroundColor(Color.WHITE);



        holder.expressionText.setText(item.getText());

        // Rows whose text does not parse get only the plain text and an empty editor container.
        Expression expr = InputFragment.parseExpression(item.getText());

        // insert the expression in its view
        holder.editorContainer.removeAllViews();
        if (expr != null) {
            ExpressionView view = new ExpressionView(context);
            view.setExpression(expr, true, false);
            view.clearHints(view);
            // Emptied above because a recycled row already holds an ExpressionView. The action
            // listeners read child 0.
            holder.editorContainer.addView(view);
        }

        // Captures this bind's position; notifyDataSetChanged rebinds every visible row, which
        // re-attaches listeners with current positions.
        holder.removeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                rowView.setBackgroundColor(Color.GRAY);
                items.remove(position);
                modified = true;
                notifyDataSetChanged();
            }
        });

        // Holder is not final, so a final copy is needed for the anonymous listeners to capture
        // it.
        final ViewHolder capturedHolder = holder;
        holder.editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the editor container rather than the clicked button, so the listener can
                // read the rendered expression from child 0.
                editListener.onClick(capturedHolder.editorContainer);
            }
        });
        holder.solveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                solveListener.onClick(capturedHolder.editorContainer);
            }
        });

        holder.graphButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                graphListener.onClick(capturedHolder.editorContainer);
            }
        });



        return convertView;
    }

    /**
     * Per-row cache of child views, stored in the row's tag so findViewById runs only on
     * inflation.
     */
    static class ViewHolder {
        ImageButton removeButton;
        TextView expressionText;
        LinearLayout editorContainer;
        ButtonFlat editButton;
        ButtonFlat solveButton;
        ButtonFlat graphButton;
    }
}
