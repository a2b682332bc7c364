/*
 * On submit, collapses the search menu item and filters the fragment's player list by the query;
 * text changes return false and filter nothing.
 */
package com.calvelix.chess.boardsetup;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;

class SearchQueryListener2 implements SearchView.OnQueryTextListener {
    final PlayerListFragment fragment;
    final MenuItem menuItem;

    SearchQueryListener2(PlayerListFragment fragment, MenuItem menuItem) {
        this.fragment = fragment;
        this.menuItem = menuItem;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        MenuItemCompat.collapseActionView(menuItem);
        fragment.filterPlayers(query);
        return true;
    }

}
