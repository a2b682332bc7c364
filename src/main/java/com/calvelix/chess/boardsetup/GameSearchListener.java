/*
 * Collapses the search action view and hands a submitted query to the host fragment's filterGames;
 * typing without submitting filters nothing.
 */
package com.calvelix.chess.boardsetup;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;

class GameSearchListener implements SearchView.OnQueryTextListener {

    final LibraryGamesFragment host;
    final MenuItem searchItem;

    GameSearchListener(final LibraryGamesFragment host, final MenuItem searchItem) {
        this.host = host;
        this.searchItem = searchItem;
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        MenuItemCompat.collapseActionView(searchItem);
        host.filterGames(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(final String updatedText) {
        // Returning false leaves text changes to the SearchView's default handling.
        return false;
    }
}
