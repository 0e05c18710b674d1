/*
 * Shows the user's saved favorite expressions in a swipeable list and lets them edit, solve, graph
 * or remove each one. On view creation it builds an empty shared list, wraps it in a
 * FavoritesAdapter, wires the action and swipe listeners, shows a blocking progress dialog and
 * starts LoadFavoritesTask. The task reads one stored string from SharedPreferences in the
 * background, splits it into texts, and on the UI thread either refills the shared list or
 * switches to an empty-state layout. Removals, by button in the adapter or by swipe here, mark the
 * adapter modified, and onPause then writes the re-serialized list back under the same preference
 * key.
 */
package com.renreno;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.nortario.apps.main.InputFragment;
import com.nortario.apps.main.MainActivity;
import com.nortario.apps.main.NavigationDrawerFragment;
import com.nortario.apps.main.ProblemGeneratorFragment;
import com.mathstudio.math.solver.R;
import com.shamanland.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import app.base.Translations;
import app.base.WorkViewFragment;
import mm.component.ExpressionView;
import algebra.expr.Expression;

public class FavoritesFragment extends Fragment {

    /**
     * Passed by reference to the adapter; showFavorites refills it in place so the adapter sees
     * the loaded items without being recreated.
     */
    private ArrayList<FavoriteItem> favorites;

    private SwipeListView swipeList;
    private FavoritesAdapter adapter;
    private View rootView;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops whatever the menu holds, inflates the main menu and hides every action the
        // favorites screen does not offer.
        menu.clear();
        inflater.inflate(R.menu.main, menu);
        menu.findItem(R.id.menu_camera).setVisible(false);
        menu.findItem(R.id.menu_ic_chart).setVisible(false);
        menu.findItem(R.id.menu_ic_add_function).setVisible(false);
        menu.findItem(R.id.menu_ic_save).setVisible(false);
        menu.findItem(R.id.menu_share).setVisible(false);

        menu.findItem(R.id.menu_ic_grid).setVisible(false);
        menu.findItem(R.id.menu_ic_add_to_favorites).setVisible(false);

        MainActivity.prepareMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(io.monsterx.R.layout.notification_template_big_media_custom, container, false);

        NavigationDrawerFragment drawerFragment =
                (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.fragment_drawer);
        // Updates the drawer only when its selection differs from entry 4, avoiding a redundant
        // update when it is already selected.
        if(drawerFragment.getCurrentSelectedPosition() != 4)
            drawerFragment.updateSelectedItem(4);

        ((ActionBarActivity) getActivity()).g().a(Translations.translateWithSpacing("Favorites", false, false));

        swipeList = (SwipeListView) rootView.findViewById(R.id.favorites_swipe_list);

        MainActivity.trackScreen(getActivity(), "Favorites");

        // A fresh list and adapter are made on every view creation, so stale rows from an earlier
        // view are not reused.
        favorites = new ArrayList<FavoriteItem>();
        adapter = new FavoritesAdapter(getActivity(), favorites);

        FloatingActionButton addFab = (FloatingActionButton)rootView.findViewById(R.id.favorites_fab);
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.trackEvent(getActivity(), getString(io.monsterx.R.style.RtlOverlay_DialogWindowTitle_AppCompat), "FAB", "fv");


                // Opens a new input screen with a cleared editor so the user can enter a problem
                // from scratch.
                final InputFragment inputFragment = new InputFragment();
                inputFragment.setActivity(getActivity());
                inputFragment.clearEditor();
                MainActivity.showFragment(inputFragment, getActivity(), -1);
            }
        });
        // v is the row's editor container from the adapter; its child 0 is the rendered
        // ExpressionView, whose string form is parsed back into an Expression. The input fragment
        // is shown first and then given that expression.
        View.OnClickListener editListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.trackEvent(getActivity(), getString(io.monsterx.R.style.RtlOverlay_DialogWindowTitle_AppCompat), "Favorites", "Edit");

                final InputFragment inputFragment = new InputFragment();
                MainActivity.showFragment(inputFragment, getActivity(), -1);
                View view = ((ViewGroup)v).getChildAt(0);
                Expression expr = InputFragment.parseExpression(view.toString());
                inputFragment.setExpression(expr);
            }
        };
        // Same re-parse of the row's rendered expression, then opens its solution directly.
        View.OnClickListener solveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.trackEvent(getActivity(), getString(io.monsterx.R.style.RtlOverlay_DialogWindowTitle_AppCompat), "Favorites", "Solve");

                View view = ((ViewGroup)v).getChildAt(0);
                Expression expr = InputFragment.parseExpression(view.toString());
                ProblemGeneratorFragment.openSolution(getActivity(), expr);
            }
        };
        // Same re-parse, then opens the expression in the main work view for graphing.
        View.OnClickListener graphListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.trackEvent(getActivity(), getString(io.monsterx.R.style.RtlOverlay_DialogWindowTitle_AppCompat), "Favorites", "Graph");

                View view = ((ViewGroup)v).getChildAt(0);
                Expression expr = InputFragment.parseExpression(view.toString());
                WorkViewFragment.openProblemInMain(expr, getActivity());
            }
        };
        adapter.setActionListeners(editListener, solveListener, graphListener);

        // Of these callbacks only the dismiss one, taking an array of positions, changes data; the
        // rest only log or do nothing.
        swipeList.setSwipeListViewListener(new com.fortysevendeg.swipelistview.a() {
            @Override
            public void a() {
            }

            @Override
            public void a(int position, float x) {
            }

            @Override
            public void a(int position, int toRight, boolean selected) {
                Log.d("swipe", String.format("onStartOpen %d - action %d", position, toRight));
            }

            @Override
            public void a(int position, boolean selected) {
            }

            @Override
            public void a(int[] reverseSortedPositions) {
                // Positions arrive in descending order, so each removal leaves the lower indices
                // valid. For positions 3 and 1, removing 3 first keeps item 1 in place; removing 1
                // first would shift the old item 3 to index 2.
                for (int position : reverseSortedPositions) {
                    favorites.remove(position);
                }
                // Written directly since the field is package-visible; this makes onPause persist
                // the swipe removals.
                adapter.modified = true;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void b(int position) {
                Log.d("swipe", String.format("onClickBackView %d", position));
            }


            @Override
            public void b(int position, boolean selected) {
            }

            @Override
            public void c(int position, boolean selected) {
                Log.d("swipe", String.format("onStartClose %d", position));
            }

            @Override
            public void a(int position) {
                Log.d("swipe", String.format("onClickFrontView %d", position));
            }

        });


        swipeList.setAdapter(adapter);

        // Not cancelable, so the list cannot be used until showFavorites dismisses it after
        // loading.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("loading");
        progressDialog.setCancelable(false);
        progressDialog.show();

        new LoadFavoritesTask().execute();
        return rootView;
    }


    @Override
    public void onPause() {
        super.onPause();
        if(adapter.isModified())
        {
            String newFav = adapter.serialize();
            SharedPreferences mPrefs = InputFragment.getPreferences(getActivity());
            SharedPreferences.Editor editor = mPrefs.edit();

            editor.putString(getActivity().getString(io.monsterx.R.style.RtlOverlay_Widget_AppCompat_PopupMenuItem_Text), newFav);
            editor.apply();
        }
    }

    /**
     * The fields are written in doInBackground and read in onPostExecute, which the AsyncTask
     * contract runs after the background step has finished.
     */
    public class LoadFavoritesTask extends AsyncTask<Void, String, List<FavoriteItem>> {

        SharedPreferences mPrefs;
        String history;
        String[] historyItems;

        @Override
        protected List<FavoriteItem> doInBackground(Void... params) {
            return loadFavorites(params);
        }

        /**
         * Returns the shared favorites list unchanged; the parsed texts are kept in historyItems,
         * which showFavorites reads instead of the result.
         */
        protected List<FavoriteItem> loadFavorites(Void... params) {

            mPrefs = InputFragment.getPreferences(getActivity());

            // A missing key yields the empty default, which takes the empty branch below.
            history = mPrefs.getString(getActivity().getString(io.monsterx.R.style.RtlOverlay_Widget_AppCompat_PopupMenuItem_Text), "");

            if(history != null && !history.isEmpty())
            {
                // Strips a single leading '#' only when more text follows, so "#a" becomes "a"
                // while a lone "#" stays as one item.
                if(history.length() > 1 && history.charAt(0) == '#')
                    history = history.substring(1);
                // String.split treats the separator as a regular expression and drops trailing
                // empty pieces.
                historyItems = history.split(getActivity().getString(io.monsterx.R.style.RtlOverlay_Widget_AppCompat_Search_DropDown));
            }
            else
            {
                // An empty array makes showFavorites take the empty-state branch.
                historyItems = new String[0];
                history = "";
            }
            return favorites;
        }

        @Override
        protected void onPostExecute(List<FavoriteItem> result) {
            showFavorites(result);
        }


        protected void showFavorites(List<FavoriteItem> result) {
            List<FavoriteItem> items = new ArrayList<FavoriteItem>();

            FavoriteItem item;

            ExpressionView expressionView = new ExpressionView(getActivity());

            // Wraps every split text as a FavoriteItem, including empty pieces between adjacent
            // separators.
            for (int i = 0; i < historyItems.length; i++ ) {
                item = new FavoriteItem();
                item.setText(historyItems[i]);
                items.add(item);
            }

            // A single empty text also counts as empty; in either empty case the shared list is
            // left untouched rather than cleared.
            if(historyItems.length == 0 || (historyItems.length == 1 && historyItems[0].equals("")))
                showEmptyState();
            else
            {
                // Clears then adds into the same instance the adapter holds, followed by a notify
                // so the rows redraw.
                favorites.clear();
                favorites.addAll(items);

                adapter.notifyDataSetChanged();

            }

            // Nulled after dismissal so the dialog is dismissed at most once.
            if(progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }


        }

        @Override
        protected void onProgressUpdate(String... values) {
            reportProgress(values);
        }

        protected void reportProgress(String... values)
        {

        }
    }

    /**
     * Hides the list and the add button and shows a placeholder view whose two text views get
     * translated messages.
     */
    private void showEmptyState()
    {
        swipeList.setVisibility(View.GONE);
        rootView.findViewById(R.id.no_favorites).setVisibility(View.VISIBLE);
        ((TextView)rootView.findViewById(R.id.fv_you_havent)).setText(Translations.translateWithSpacing("You_haven\\t_added_any_favorites_yet!", false, false));
        ((TextView)rootView.findViewById(R.id.favorites_hint)).setText(Translations.translateWithSpacing("Use_the_following_buttons_to_add_a_problem_to_your_history", false, false));
        rootView.findViewById(R.id.favorites_fab).setVisibility(View.GONE);
    }
}
