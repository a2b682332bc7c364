/*
 * Lists the games of the current game library in a ListView, lets the user search them by event or
 * player name, sort them by one of six fields, and open one in the game controller. Library
 * loading runs on a worker thread through GameLibraries, and its result comes back through the
 * base-class handler. The handler then copies the current games into allGames and filters them
 * into filteredGames, which is the list the adapter draws from. onResume restores the saved sort
 * field, loads the library and subscribes to library events, and onPause unsubscribes. Menu
 * actions pick a PGN file or download a library, and onActivityResult registers the chosen library
 * and starts loading it.
 */
package com.calvelix.chess.boardsetup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ActionProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.R;
import com.calvelix.chess.activities.GameLibraryDownloadActivity;
import com.calvelix.chess.activities.FileSelectActivity;
import com.calvelix.chess.activities.MainActivity;
import com.calvelix.chess.dialog.NewLibraryDialog;
import com.calvelix.chess.library.GameLibraries;
import com.calvelix.chess.library.GameLibraryDefinition;
import com.calvelix.chess.library.LibraryEvent;
import com.calvelix.chess.library.LibraryListener;
import com.calvelix.chess.library.LibrarySource;
import com.calvelix.chess.pgn.AnnotatedGame;
import com.calvelix.chess.pgn.GameComparator;
import com.calvelix.chess.pgn.PgnGame;
import com.calvelix.chess.pgn.PgnGame.SortField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Shows a list of games in a game library.
 */
public class LibraryGamesFragment extends BaseChessFragment implements Toolbar.OnMenuItemClickListener,
		LibraryListener {
	private static final String LOG_TAG = LibraryGamesFragment.class.getSimpleName();
	private ListView gameListView;
	private Toolbar secondaryMenu;
	private TextView emptyMessageView;
	private LibraryGameAdapter adapter;
	/**
	 * Set in onDestroy; runnables posted from the loading thread check it so they do not touch
	 * views after the fragment is gone.
	 */
	private boolean destroyed = false;
	/**
	 * Snapshot of the current library's games, rebuilt by reloadGameList; filtering and sorting
	 * never change it.
	 */
	private List<PgnGame> allGames = new ArrayList<PgnGame>();
	/**
	 * The same list object is handed to the adapter in onCreate, so filterGames changes what the
	 * list view shows by mutating it in place rather than replacing it.
	 */
	private List<PgnGame> filteredGames = new ArrayList<PgnGame>();
	/**
	 * Null keeps library order; otherwise filterGames sorts by this field. Restored from
	 * preferences in onResume and saved when the sort submenu changes it.
	 */
	private SortField sortField = null;

	public LibraryGamesFragment() {
		Log.i(LOG_TAG, "Created LibraryGamesFragment");
	}

	/**
	 * Runs on resume, on a library change event and after a sort choice. A filePath argument
	 * registers that SD card file as a library each time this runs. If a current library exists,
	 * already loaded games are shown at once; otherwise they are loaded on a worker thread.
	 */
	private void loadFromArguments() {
		Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey("filePath")) {
				String filePath = args.getString("filePath");
				GameLibraryDefinition library = new GameLibraryDefinition(
						LibrarySource.SD_CARD, filePath);
				GameLibraries.register(getActivity(), library);
			}
		}
		if (GameLibraries.getCurrentLibrary() != null) {
			if (GameLibraries.isCurrentGamesLoaded()) {
				reloadGameList();
			} else {
				loadLibraryAsync(false);
			}
		}
	}

	/**
	 * Called from the loading thread: the handler moves the list rebuild back to its own thread,
	 * and the destroyed check skips it when the fragment has been torn down in the meantime.
	 */
	private void scheduleRefresh() {
		handler.post(() -> {
            if (destroyed) {
                return;
            }
            reloadGameList();
        });
	}

	/**
	 * Loads the current library in a worker thread while showing progress,
	 * such that when the file has been loaded it displays the list of
	 * games.
	 */
	private void loadLibraryAsync(final boolean forceRefresh) {
		GameLibraryDefinition part = GameLibraries.getCurrentLibrary();
		if (part != null) {
			showProgress(String.format(
					getString(R.string.message_game_library_loading),
					part.getFileName()));
			// forceRefresh is true only from the refresh menu item; the other callers pass false.
			// Success schedules a list rebuild, failure posts a toast with the exception message,
			// and the progress is hidden in both cases.
			new Thread(() -> {
                try {
                    GameLibraries.refreshCurrentGames(forceRefresh);
                    scheduleRefresh();
                } catch (Exception e) {
                    // The error toast is skipped when the fragment is destroyed or detached,
                    // because getString needs an attached fragment.
                    handler.post(() -> {
                        if (destroyed || !isAdded()) {
                            return;
                        }
                        showToast(String.format(
                                getString(R.string.message_game_library_load_error),
                                e.getMessage()));
                    });
                } finally {
                    hideProgress();
                }
            }, "game-library-load").start();
		}
	}

	/**
	 * Filters the list of games for display in the list view.
	 * 
	 * @param pattern search text, or null for all games
	 */
	final void filterGames(String pattern) {
		// Returns without touching the adapter when the fragment is not attached, since the last
		// step needs getActivity.
		if (!isAdded()) {
			return;
		}
		filteredGames.clear();
		if (pattern != null)
			pattern = pattern.toLowerCase(Locale.getDefault());
		for (PgnGame next : allGames) {
			if (pattern == null
					|| next.getEvent().toLowerCase(Locale.getDefault())
							.contains(pattern)
					|| next.getWhite().toLowerCase(Locale.getDefault())
							.contains(pattern)
					|| next.getBlack().toLowerCase(Locale.getDefault())
							.contains(pattern)) {
				filteredGames.add(next);
			}
		}
		// The sort is applied after filtering, so each new search result is sorted again by the
		// same field.
		if (sortField != null) {
			Collections.sort(filteredGames, new GameComparator(sortField));
		}
		adapter.notifyDataSetInvalidated();
		emptyMessageView.setVisibility(filteredGames.size() == 0 ? View.VISIBLE
				: View.GONE);
		// Rebuilding the menu lets updateMenuItems hide the open item when the checked row is no
		// longer valid.
		getActivity().supportInvalidateOptionsMenu();
	}

	private void reloadGameList() {
		// Clearing the check first means a stale row position cannot point at a different game
		// after the list changes.
		gameListView.clearChoices();
		allGames.clear();
		if (GameLibraries.isCurrentGamesLoaded()) {
			for (PgnGame next : GameLibraries.getCurrentGames()) {
				allGames.add(next);
			}
		}
		// Passing null shows every game, so any search text in effect before the reload is
		// dropped.
		filterGames(null);
		int selectedRow = -1;
		// The current game is found by identity, not equality, so it is reselected only when the
		// library still holds the same PgnGame object; otherwise the current game is cleared.
		for (int i = 0; i < filteredGames.size(); i++) {
			if (filteredGames.get(i) == GameLibraries.getCurrentGame())
				selectedRow = i;
		}
		if (selectedRow != -1) {
			gameListView.setItemChecked(selectedRow, true);
			gameListView.setSelection(selectedRow);
		} else {
			GameLibraries.setCurrentGame(null);
		}
	}

	/**
	 * Does nothing when no game is given or no library is current. Any load failure, including a
	 * null result, ends in a dialog showing the exception message.
	 */
	private void openGame(PgnGame game) {
		if (game != null && GameLibraries.getCurrentLibrary() != null) {
			GameLibraryDefinition part = GameLibraries.getCurrentLibrary();
			analytics.trackEvent("library_event", "open_game");
			try {
				AnnotatedGame loaded = GameLibraries.loadGame(
						part.getFileName(), game);
				if (loaded == null) {
					// A null result is turned into an exception carrying the file name, so it
					// reaches the same error dialog.
					throw new Exception(part.getFileName());
				}
				gameController.openLibraryGame(loaded);
			} catch (Exception e) {
				showDialog(String
						.format(getString(R.string.message_game_library_unable_to_load_pgn_game),
								e.getMessage()));
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Options menu participation is requested before the base onCreate runs.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		// The adapter wraps filteredGames itself, so that field must not be reassigned to a new
		// list.
		adapter = new LibraryGameAdapter(getActivity(), filteredGames);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.game_library_list, container,
				false);
		gameListView = (ListView) layout
				.findViewById(R.id.game_library_list_view);
		emptyMessageView = (TextView) layout
				.findViewById(R.id.game_library_empty_message_view);
		secondaryMenu = (Toolbar) layout.findViewById(R.id.secondary_menu);
        // The secondary toolbar is optional in the layout. When present, its menu is cleared
        // before inflating so recreating the view does not duplicate items, and its clicks reach
        // onOptionsItemSelected through onMenuItemClick.
        if (secondaryMenu != null) {
            secondaryMenu.getMenu().clear();
            secondaryMenu.inflateMenu(R.menu.game_library);
            secondaryMenu.setOnMenuItemClickListener(this);
        }
		gameListView.setAdapter(adapter);
		// Single choice mode is what getCheckedItemPosition relies on in updateMenuItems and
		// onOptionsItemSelected.
		gameListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		gameListView
				.setOnItemClickListener((AdapterView<?> adapterView,
						View row, final int p1, long p2) -> {
                    // A tap only makes the game current; the menu is rebuilt so the open item
                    // appears.
                    if (p1 >= 0 && p1 < gameListView.getCount()) {
                        PgnGame selectedGame = (PgnGame) gameListView
                                .getItemAtPosition(p1);
                        GameLibraries.setCurrentGame(selectedGame);
                    }
                    getActivity().supportInvalidateOptionsMenu();
                });
		gameListView
				.setOnItemLongClickListener((AdapterView<?> adapterView,
						View row, int p1, long p2) -> {
                    // A long press opens the game directly; returning false for an invalid
                    // position leaves the press unconsumed.
                    PgnGame selectedGame = null;
                    if (p1 >= 0 && p1 < gameListView.getCount()) {
                        selectedGame = (PgnGame) gameListView
                                .getItemAtPosition(p1);
                    }
                    if (selectedGame != null) {
                        openGame(selectedGame);
                        return true;
                    }
                    return false;
                });
		return layout;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Items are added only when the host is a MainActivity whose drawer is not yet
		// initialized; in every other case this fragment adds nothing. With a secondary toolbar
		// the items go there instead of into the options menu.
		if ((getActivity() instanceof MainActivity)
				&& (!((MainActivity) getActivity()).isDrawerInitialized())) {
			if (secondaryMenu != null)
				updateMenuItems(secondaryMenu.getMenu());
			else {
				inflater.inflate(R.menu.game_library, menu);
				updateMenuItems(menu);
			}
		}
	}

	/**
	 * Recomputes menu state each time the menu is built: refresh needs a current library, open
	 * needs a valid checked row, and the sort provider and search listener are attached anew.
	 */
	private void updateMenuItems(Menu menu) {
		MenuItem m_sort = menu.findItem(R.id.menu_game_library_sort);
		MenuItem m_refresh = menu.findItem(R.id.menu_game_library_refresh);
		menu.findItem(R.id.menu_game_library_load);
		MenuItem m_open = menu.findItem(R.id.menu_game_library_open);
		MenuItem m_search = menu.findItem(R.id.menu_game_library_search);
		MenuItemCompat.setActionProvider(m_sort, new SortProvider(getActivity()));
		m_refresh.setVisible(GameLibraries.getCurrentLibrary() != null);
		int row = -1;
		if (gameListView != null)
			row = gameListView.getCheckedItemPosition();
		if (row >= 0 && row < gameListView.getCount()) {
			m_open.setVisible(true);
		} else {
			m_open.setVisible(false);
		}
		SearchView search = (SearchView) MenuItemCompat.getActionView(m_search);
		search.setOnQueryTextListener(new GameSearchListener(this, m_search));
	}

	/**
	 * Action provider that fills the sort submenu and updates sortField when an entry is picked.
	 */
	public class SortProvider extends ActionProvider
			implements
				MenuItem.OnMenuItemClickListener {
		public SortProvider(Context context) {
			super(context);
		}

		@Override
        public void onPrepareSubMenu(SubMenu subMenu) {
			// The submenu is rebuilt each time it is prepared, so only the item for the active
			// field carries an ascending or descending icon.
			subMenu.clear();
			MenuItem m_event = subMenu
					.add(0, R.id.submenu_gamelibrary_sort_event, 0,
							R.string.submenu_gamelibrary_sort_event)
					.setOnMenuItemClickListener(this);
			MenuItem m_site = subMenu
					.add(0, R.id.submenu_gamelibrary_sort_site, 0,
							R.string.submenu_gamelibrary_sort_site)
					.setOnMenuItemClickListener(this);
			MenuItem m_date = subMenu
					.add(0, R.id.submenu_gamelibrary_sort_date, 0,
							R.string.submenu_gamelibrary_sort_date)
					.setOnMenuItemClickListener(this);
			MenuItem m_whiteplayer = subMenu
					.add(0, R.id.submenu_gamelibrary_sort_white_player, 0,
							R.string.submenu_gamelibrary_sort_white_player)
					.setOnMenuItemClickListener(this);
			MenuItem m_blackplayer = subMenu
					.add(0, R.id.submenu_gamelibrary_sort_black_player, 0,
							R.string.submenu_gamelibrary_sort_black_player)
					.setOnMenuItemClickListener(this);
			MenuItem m_elo = subMenu
					.add(0, R.id.submenu_gamelibrary_sort_elo, 0,
							R.string.submenu_gamelibrary_sort_elo)
					.setOnMenuItemClickListener(this);
			if (sortField != null) {
				switch (sortField) {
					case BLACK_PLAYER_ASC :
						m_blackplayer.setIcon(R.drawable.ic_action_sort_asc);
						break;
					case BLACK_PLAYER_DESC :
						m_blackplayer.setIcon(R.drawable.ic_action_sort_desc);
						break;
					case DATE_ASC :
						m_date.setIcon(R.drawable.ic_action_sort_asc);
						break;
					case DATE_DESC :
						m_date.setIcon(R.drawable.ic_action_sort_desc);
						break;
					case ELO_ASC :
						m_elo.setIcon(R.drawable.ic_action_sort_asc);
						break;
					case ELO_DESC :
						m_elo.setIcon(R.drawable.ic_action_sort_desc);
						break;
					case EVENT_ASC :
						m_event.setIcon(R.drawable.ic_action_sort_asc);
						break;
					case EVENT_DESC :
						m_event.setIcon(R.drawable.ic_action_sort_desc);
						break;
					case SITE_ASC :
						m_site.setIcon(R.drawable.ic_action_sort_asc);
						break;
					case SITE_DESC :
						m_site.setIcon(R.drawable.ic_action_sort_desc);
						break;
					case WHITE_PLAYER_ASC :
						m_whiteplayer.setIcon(R.drawable.ic_action_sort_asc);
						break;
					case WHITE_PLAYER_DESC :
						m_whiteplayer.setIcon(R.drawable.ic_action_sort_desc);
						break;
					default :
						break;
				}
			}
		}

		@Override
        public View onCreateActionView() {
			return null;
		}

		@Override
        public boolean hasSubMenu() {
			// Returning true makes the menu item open the submenu prepared above.
			return true;
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Picking the active field again flips its direction; any other state selects that
			// field's default direction. Date and Elo start descending and the other four start
			// ascending, so a first tap on Elo gives ELO_DESC and a second gives ELO_ASC.
			int id = item.getItemId();
			if (id == R.id.submenu_gamelibrary_sort_event) {
				if (sortField == SortField.EVENT_ASC) {
					sortField = SortField.EVENT_DESC;
				} else {
					sortField = SortField.EVENT_ASC;
				}
			} else if (id == R.id.submenu_gamelibrary_sort_site) {
				if (sortField == SortField.SITE_ASC) {
					sortField = SortField.SITE_DESC;
				} else {
					sortField = SortField.SITE_ASC;
				}
			} else if (id == R.id.submenu_gamelibrary_sort_date) {
				if (sortField == SortField.DATE_DESC) {
					sortField = SortField.DATE_ASC;
				} else {
					sortField = SortField.DATE_DESC;
				}
			} else if (id == R.id.submenu_gamelibrary_sort_white_player) {
				if (sortField == SortField.WHITE_PLAYER_ASC) {
					sortField = SortField.WHITE_PLAYER_DESC;
				} else {
					sortField = SortField.WHITE_PLAYER_ASC;
				}
			} else if (id == R.id.submenu_gamelibrary_sort_black_player) {
				if (sortField == SortField.BLACK_PLAYER_ASC) {
					sortField = SortField.BLACK_PLAYER_DESC;
				} else {
					sortField = SortField.BLACK_PLAYER_ASC;
				}
			} else if (id == R.id.submenu_gamelibrary_sort_elo) {
				if (sortField == SortField.ELO_DESC) {
					sortField = SortField.ELO_ASC;
				} else {
					sortField = SortField.ELO_DESC;
				}
			}
			// The choice is persisted under the same preference key that onResume reads back.
			if (sortField != null) {
				PrefsHelper.putString(getActivity(),
						R.string.pref_screens_gamelibrary_sort,
						sortField.name());
			}
			// The new order takes effect through the normal load path, which rebuilds the list and
			// sorts it in filterGames.
			loadFromArguments();
			return true;
		}
	}

	/**
	 * Adapter whose rows show the event, date and site, both players with their Elo, and the
	 * result.
	 */
	public class LibraryGameAdapter extends ArrayAdapter<PgnGame> {
		public LibraryGameAdapter(Context context, List<PgnGame> games) {
			super(context, R.layout.game_library_row, games);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// Reads from filteredGames, the same list given to the constructor.
			PgnGame game = filteredGames.get(position);
			GameHolder holder;
			// A recycled row is reused only when its tag holds a GameHolder; otherwise a fresh row
			// is inflated and its holder is stored in the tag.
			if ((convertView != null) && (convertView.getTag() != null)
					&& (convertView.getTag() instanceof GameHolder)) {
				holder = (GameHolder) convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.game_library_row,
						parent, false);
				holder = new GameHolder(convertView);
				convertView.setTag(holder);
			}
			holder.eventView.setText(game.getEvent());
			holder.dateView.setText(game.getDate());
			holder.siteView.setText(game.getSite());
			holder.whitePlayerView.setText(game.getWhite());
			holder.blackPlayerView.setText(game.getBlack());
			holder.whiteEloView.setText(whiteEloText(game));
			holder.blackEloView.setText(blackEloText(game));
			holder.scoreView.setText(resultText(game));
			return convertView;
		}

		/**
		 * Caches the row's text views so they are looked up once per inflated row, not on every
		 * bind.
		 */
		public class GameHolder {
			public TextView eventView;
			public TextView dateView;
			public TextView siteView;
			public TextView whitePlayerView;
			public TextView blackPlayerView;
			public TextView whiteEloView;
			public TextView blackEloView;
			public TextView scoreView;

			public GameHolder(View view) {
				eventView = (TextView) view
						.findViewById(R.id.game_library_event);
				dateView = (TextView) view.findViewById(R.id.game_library_date);
				siteView = (TextView) view.findViewById(R.id.game_library_site);
				whitePlayerView = (TextView) view
						.findViewById(R.id.game_library_white_player);
				blackPlayerView = (TextView) view
						.findViewById(R.id.game_library_black_player);
				whiteEloView = (TextView) view
						.findViewById(R.id.game_library_white_elo);
				blackEloView = (TextView) view
						.findViewById(R.id.game_library_black_elo);
				scoreView = (TextView) view
						.findViewById(R.id.game_library_score);
			}
		}

		/**
		 * An empty rating or "0" shows nothing; "2750" shows as "(2750)".
		 */
		private String whiteEloText(PgnGame game) {
			return game.getWhiteElo().length() > 0
					&& !game.getWhiteElo().equals("0")
					? "(" + game.getWhiteElo() + ")"
					: "";
		}

		private String blackEloText(PgnGame game) {
			return game.getBlackElo().length() > 0
					&& !game.getBlackElo().equals("0")
					? "(" + game.getBlackElo() + ")"
					: "";
		}

		/**
		 * A null result shows nothing. Both "1/2-1/2" and "1/2" display as "(½-½)", and "1-0"
		 * displays as "(1-0)".
		 */
		private String resultText(PgnGame game) {
			String result = "";
			if (game.getFinalResult() != null)
				result = game.getFinalResult();
			if (result.equals("1/2-1/2") || result.equals("1/2")) {
				result = "½-½";
			}
			return result.length() > 0 ? "(" + result + ")" : result;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The sort preference is read before loading, so the first list built after resuming is
		// already sorted.
		String sortPref = PrefsHelper.getString2(getActivity(), R.string.pref_screens_gamelibrary_sort, null);
		sortField = SortField.fromName(sortPref);
		loadFromArguments();
		// Registered here and removed in onPause, so library events are handled only while the
		// fragment is resumed.
		GameLibraries.addListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Progress started by a loading thread is dismissed when leaving the screen.
		hideProgress();
		GameLibraries.removeListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent iData) {
		// the SD card file select
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// Request code 1 comes from pickPgnFile. The picked file is registered and loaded only
			// if the NewLibraryDialog is dismissed without being cancelled.
			String selectedFile = iData
					.getStringExtra("com.calvelix.chess.activities.FileSelectActivity.RETURN_FILE");
			final GameLibraryDefinition part = new GameLibraryDefinition(
					LibrarySource.SD_CARD, selectedFile);
			Dialog m_dlg = new NewLibraryDialog(getActivity(), gameController, part);
			m_dlg.setOnDismissListener((DialogInterface di) -> {
                if (!((NewLibraryDialog) di).isCancelled()) {
                    GameLibraries.register(getActivity(), part);
                    loadLibraryAsync(false);
                }
            });
			m_dlg.show();
		}
		// results from the game library download
		if (requestCode == 2) {
			// Request code 2 comes from the download menu item. The library is built from the
			// result extras, with the version defaulting to 1 when absent, then registered and
			// loaded.
			if (resultCode == Activity.RESULT_OK) {
				final String DOWNLOADED_FILE = "com.calvelix.chess.activities.GameLibraryDownloadActivity.DOWNLOADED_FILE";
				final String GAME_LIBRARY_NAME_PARAMETER = "com.calvelix.chess.activities.GameLibraryDownloadActivity.GAME_LIBRARY_NAME_PARAMETER";
				final String GAME_LIBRARY_VERSION_PARAMETER = "com.calvelix.chess.activities.GameLibraryDownloadActivity.GAME_LIBRARY_VERSION_PARAMETER";
				final String GAME_LIBRARY_AUTHOR_PARAMETER = "com.calvelix.chess.activities.GameLibraryDownloadActivity.GAME_LIBRARY_AUTHOR_PARAMETER";
				final String GAME_LIBRARY_DESCRIPTION_PARAMETER = "com.calvelix.chess.activities.GameLibraryDownloadActivity.GAME_LIBRARY_DESCRIPTION_PARAMETER";
				String downloadedFile = iData.getStringExtra(DOWNLOADED_FILE);
				String partName = iData
						.getStringExtra(GAME_LIBRARY_NAME_PARAMETER);
				GameLibraryDefinition part = new GameLibraryDefinition(
						LibrarySource.SERVER, downloadedFile, partName);
				part.setVersion(iData.getIntExtra(GAME_LIBRARY_VERSION_PARAMETER, 1));
				part.setAuthor(iData
						.getStringExtra(GAME_LIBRARY_AUTHOR_PARAMETER));
				part.setDescription(iData
						.getStringExtra(GAME_LIBRARY_DESCRIPTION_PARAMETER));
				GameLibraries.register(getActivity(), part);
				loadLibraryAsync(false);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The checked row is resolved before dispatching, so the open item acts on the highlighted
		// game, or on null when none is checked.
		int row = -1;
		if (gameListView != null)
			row = gameListView.getCheckedItemPosition();
		PgnGame selectedGame = null;
		if (row >= 0 && row < gameListView.getCount()) {
			selectedGame = (PgnGame) gameListView.getItemAtPosition(row);
		}
		int id = item.getItemId();
		if (id == R.id.menu_game_library_refresh) {
			analytics.trackEvent("library_event", "refresh");
			loadLibraryAsync(true);
		} else if (id == R.id.menu_game_library_load) {
			analytics.trackEvent("library_event", "load");
			pickPgnFile();
		} else if (id == R.id.menu_game_library_download) {
			// Request code 2: the downloaded library is registered in onActivityResult.
			analytics.trackEvent("library_event", "download");
			startActivityForResult(new Intent(getActivity(), GameLibraryDownloadActivity.class), 2);
		} else if (id == R.id.menu_game_library_open) {
			try {
				openGame(selectedGame);
			} catch (Exception e) {
				showError(e);
			}
		} else {
			// Unhandled ids return false so other menu handlers may process them.
			return false;
		}
		return true;
	}

	/**
	 * Shows the file selector to pick a PGN file.
	 */
	private void pickPgnFile() {
		// The result comes back to onActivityResult with request code 1; pgn is passed as the
		// extension extra.
		Intent i = new Intent("com.calvelix.chess.activities.FileSelectActivity.OPEN_FILE", null,
				getActivity(), FileSelectActivity.class);
		i.putExtra("com.calvelix.chess.activities.FileSelectActivity.TITLE",
				getString(R.string.message_game_library_open_title));
		i.putExtra("com.calvelix.chess.activities.FileSelectActivity.EXTENSION", "pgn");
		startActivityForResult(i, 1);
	}

	/**
	 * OnMenuItemClickListener implementation.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Toolbar clicks share the options-menu handling.
		return onOptionsItemSelected(item);
	}

	/**
	 * LibraryListener implementation.
	 */
	@Override
	public void onEvent(LibraryEvent event, Object arg1, Object arg2) {
		// Only a current-library change is handled, and it reloads through loadFromArguments;
		// other events are ignored.
		switch (event) {
			case CURRENT_LIBRARY_CHANGED :
				loadFromArguments();
				break;
			default :
				break;
		}
	}

	@Override
	protected String getScreenName() {
		// Fixed identifier returned for this screen.
		return "PGN_LIBRARY";
	}
}
