/*
 * Runs the app's side navigation drawer. onCreateView builds the rows into a RecyclerView through
 * NavDrawerAdapter, and the adapter's clicks come back through onItemClick to selectItem.
 * selectItem records the row, closes the drawer, forwards the click to the host activity and
 * re-checks the shown row. The host must call setUp with its DrawerLayout and Toolbar; this wires
 * an ActionBarDrawerToggle that retitles the toolbar on open and close. On the first open it
 * stores a preference, so later launches stop opening the drawer by themselves. The selected row
 * survives recreation through the saved-instance bundle.
 */
package com.nortario.apps.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.monsterx.R;

import java.util.ArrayList;
import java.util.List;

import app.base.Translations;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment implements OnItemClickListener {

    /**
     * Filled by onCreateView and read by the toggle's onDrawerClosed to title the toolbar.
     */
    private List<NavItem> navigationItems;
    private RecyclerView recyclerView;

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private OnItemClickListener callbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle drawerToggle;

    /**
     * drawerView and drawerLayout are set only by setUp; selectItem and isDrawerOpen check
     * drawerLayout for null, closeDrawer does not.
     */
    private View drawerView;
    private DrawerLayout drawerLayout;

    /**
     * Loaded from the "navigation_drawer_learned" preference in onCreate and set to true on the
     * first drawer open.
     */
    private boolean userLearnedDrawer;
    /**
     * True only when onCreate got a saved bundle; setUp then leaves the drawer as the system
     * restored it.
     */
    private boolean fromSavedInstanceState;
    /**
     * Defaults to 0 (Home) on a fresh start and is restored from the bundle after recreation.
     */
    private int currentSelectedPosition;

    /**
     * Writes through InputFragment's shared preferences; apply stores the value asynchronously, so
     * the call returns before the disk write finishes.
     */
    public static void setPreference(Context context, String key, String value){
        final SharedPreferences sharedPref = InputFragment.getPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns def when the key has never been written.
     */
    public static String getPreference(Context context, String key, String def){
        return InputFragment.getPreferences(context).getString(key, def);
    }

    /**
     * Needs setUp to have run first, since it uses drawerLayout and drawerView without a null
     * check.
     */
    public void closeDrawer(){
        drawerLayout.closeDrawer(drawerView);
    }

    @Override
    public void onItemClick(int position) {
        selectItem(position);
    }

    /**
     * Must run after onCreate, because the auto-open decision below reads userLearnedDrawer and
     * fromSavedInstanceState that onCreate sets.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.style.RtlOverlay_Widget_AppCompat_PopupMenuItem_InternalGroup, R.style.RtlOverlay_Widget_AppCompat_PopupMenuItem){
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                toolbar.setTitle(R.style.TextAppearance_AppCompat_Notification_Title);
                // Once the fragment is detached, getActivity can be null, so the preference write
                // and the menu refresh are skipped.
                if (!isAdded()) {
                    return;
                }

                // Persisted as the string "true", which onCreate turns back into a boolean with
                // Boolean.valueOf.
                if (!userLearnedDrawer) {
                    userLearnedDrawer = true;
                    setPreference(getActivity(), "navigation_drawer_learned", "true");
                }

                // Asks the activity to rebuild its options menu now that the drawer covers the
                // screen.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Needs onCreateView to have filled navigationItems. currentSelectedPosition is a
                // screen's row, 0 to 4; selectItem never stores the Donate row, 5.
                toolbar.setTitle(navigationItems.get(currentSelectedPosition).getTitle());
                // Same detach guard as on open; the title is set before it because the toolbar is
                // held directly, not looked up through the activity.
                if (!isAdded()) {
                    return;
                }

                getActivity().invalidateOptionsMenu();
            }
        };

        // Example: on a fresh install the preference reads "false" and there is no bundle, so the
        // drawer opens. After a rotation, fromSavedInstanceState is true and it stays as it was.
        if (!userLearnedDrawer && !fromSavedInstanceState) {
            drawerLayout.openDrawer(drawerView);
        }

        // Defer code dependent on restoration of previous instance state.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        // Routes the layout's open, close and slide events to the toggle, which drives the
        // toolbar's drawer icon.
        drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * The list order fixes the row positions the rest of the class relies on: 0 Home, 1 Worksheet,
     * 2 Graph, 3 Problem generator, 4 Favorites, 5 the last row. The first five titles pass
     * through Translations.translate; the last is read from a resource string.
     */
    public List<NavItem> getMenuItems() {
        List<NavItem> menuItems = new ArrayList<>();
        menuItems.add(new NavItem(Translations.translate("Home"),
                getResources().getDrawable(R.drawable.notification_template_icon_bg)));
        menuItems.add(new NavItem(Translations.translate("Worksheet"),
                getResources().getDrawable(com.mathstudio.math.solver.R.drawable.ic_worksheet)));
        menuItems.add(new NavItem(Translations.translate("Graph"),
                getResources().getDrawable(com.facebook.R.drawable.messenger_bubble_small_blue)));
        menuItems.add(new NavItem(Translations.translate("Problem generator"),
                getResources().getDrawable(R.drawable.notification_tile_bg)));
        menuItems.add(new NavItem(Translations.translate("Favorites"),
                getResources().getDrawable(com.mathstudio.math.solver.R.drawable.ic_stat_toggle_star_outline)));

        menuItems.add(new NavItem(getResources().getString(R.style.Base_Widget_AppCompat_ProgressBar_Horizontal), getResources().getDrawable(R.drawable.common_google_signin_btn_icon_light)));
        return menuItems;
    }

    /**
     * Needs recyclerView from onCreateView. Example: with row 2 shown, a click on row 5 passes 5
     * to the host, but the adapter re-checks row 2.
     */
    public void selectItem(int position) {
        // The Donate row (5) opens its own window, so the shown screen's row stays selected.
        if (position < 5) {
            currentSelectedPosition = position;
        }
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
        // callbacks is null before onAttach and after onDetach, so clicks in that window only
        // update the drawer.
        if (callbacks != null) {
            callbacks.onItemClick(position);
        }
        ((NavDrawerAdapter) recyclerView.getAdapter()).setCheckedPosition(currentSelectedPosition);
    }

    /**
     * Unlike selectItem, this neither closes the drawer nor notifies the host, and it stores any
     * position, including 5.
     */
    public void updateSelectedItem(int position) {
        currentSelectedPosition = position;
        ((NavDrawerAdapter) recyclerView.getAdapter()).setCheckedPosition(position);
    }

    /**
     * Returns false before setUp has supplied the layout.
     */
    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }

    public int getCurrentSelectedPosition(){
        return currentSelectedPosition;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (OnItemClickListener) activity;
        } catch (ClassCastException e) {
            // The host activity must implement OnItemClickListener; any other activity fails here,
            // at attach time.
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the toggle's icon in step with the new configuration; drawerToggle exists only
        // after setUp.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Boolean.valueOf yields true only for "true" (ignoring case), so a missing key, read as
        // "false", means not learned.
        userLearnedDrawer = Boolean.valueOf(getPreference(getActivity(), "navigation_drawer_learned", "false"));
        if (savedInstanceState != null) {
            currentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            fromSavedInstanceState = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain a RecyclerView with id drawerList; the cast and the calls below
        // depend on it.
        View v = inflater.inflate(R.layout.notification_template_big_media_narrow_custom, container, false);
        recyclerView = (RecyclerView) v.findViewById(com.mathstudio.math.solver.R.id.drawerList);

        LinearLayoutManager layout = new LinearLayoutManager(getActivity());
        layout.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layout);
        // Safe to declare fixed size because the row count never changes after getMenuItems.
        recyclerView.setHasFixedSize(true);

        navigationItems = getMenuItems();
        NavDrawerAdapter adapter = new NavDrawerAdapter(navigationItems);
        adapter.setOnItemClickListener(this);

        recyclerView.setAdapter(adapter);
        // Re-applies the restored or default row: it checks it in the adapter, and forwards it to
        // the host, which onAttach has already set.
        selectItem(currentSelectedPosition);
        return v;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the activity reference stops selectItem from calling into a detached activity.
        callbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, so the same screen row is selected after recreation.
        outState.putInt(STATE_SELECTED_POSITION, currentSelectedPosition);
    }
}
