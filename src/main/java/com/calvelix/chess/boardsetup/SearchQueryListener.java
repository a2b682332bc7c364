/*
 * Applies a submitted search to a GameListFragment. On submit it collapses the search action view
 * and filters the fragment's games by the query text; changes made while typing are left to the
 * SearchView.
 */
package com.calvelix.chess.boardsetup;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;

class SearchQueryListener implements SearchView.OnQueryTextListener {

	/**
	 * Fragment hosting the search
	 */
	final GameListFragment fragment;
	
	/**
	 * Menu item
	 */
	final MenuItem menuItem;
	
	SearchQueryListener(GameListFragment fragment, MenuItem menuItem) {
		this.fragment = fragment;
		this.menuItem = menuItem;
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) {
		MenuItemCompat.collapseActionView(menuItem);
		fragment.filterGames(query);
		// Returning true marks the submit as handled here.
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false lets the SearchView take its default action, such as showing
		// suggestions.
		return false;
	}
	
}
