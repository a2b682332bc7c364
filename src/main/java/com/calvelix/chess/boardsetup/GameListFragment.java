/*
 * Shows the games that the chess server reports for the category named in the fragment's
 * arguments, and lets the user search them and pick one to observe. Loading starts in onResume, on
 * the refresh item, or when a server of the category's class attaches. requestGames hands a
 * RefreshGamesCallback to the server, and setGames stores the result in allGames and calls
 * filterGames, which rebuilds visibleGames in place. GameAdapter is built over visibleGames
 * itself, so that refilled list is what the ListView draws. The single checked row decides whether
 * the observe item is shown. A long press or the observe item passes the game and serverConnection
 * to gameController.startObserving.
 */
package com.calvelix.chess.boardsetup;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvelix.chess.R;
import com.calvelix.chess.ChessLabels;
import com.calvelix.chess.activities.MainActivity;
import com.calvelix.chess.activities.options.GameSection;
import com.calvelix.chess.game.GameType;
import com.calvelix.chess.game.library.GameSummary;
import com.calvelix.chess.game.library.TimeControl;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.model.ChessServerManager;
import com.calvelix.chess.model.ServerAttachmentEvent;
import com.calvelix.chess.model.ServerStateListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class GameListFragment extends BaseChessFragment implements ServerStateListener, Toolbar.OnMenuItemClickListener {

    private TextView emptyMessageView;
    private ListView gameListView;
    private GameAdapter gameAdapter;
    /**
     * Set in onDestroy and checked by the runnables that onStateChanged posts, which may run after
     * the fragment is gone.
     */
    private boolean destroyed = false;
    /**
     * Every game from the last load, unfiltered; filterGames derives visibleGames from it on each
     * call.
     */
    private List<GameSummary> allGames = new ArrayList<GameSummary>();
    /**
     * The same list object is handed to GameAdapter, so it must be cleared and refilled in place,
     * never reassigned.
     */
    private List<GameSummary> visibleGames = new ArrayList<GameSummary>();
    private Toolbar toolbar;
    /**
     * Null until the server manager has a server of the category's class; it is looked up in
     * onCreate and replaced on SERVER_ATTACHED.
     */
    private ChessServer serverConnection;

    /**
     * Returns the game category for this fragment based on the "category" argument.
     * @return the category
     */
    protected GameSection getCategory() {
        // Enum valueOf needs the argument to be an exact constant name; a missing or unknown name
        // throws instead of returning a default.
        return GameSection.valueOf(getArguments().getString("category"));
    }

    /**
     * Refresh the list of games being displayed.
     */
    private void reloadGames() {
        // The category's time control is what gets passed as the game type to load.
        requestGames(getCategory().getTimeControl());
    }

    private void requestGames(final GameType type) {
        // Reads the field once, so the null check and the call use the same server even if
        // onStateChanged swaps it in between.
        final ChessServer server = serverConnection;
        if (server != null) {
            server.loadGames(type, new RefreshGamesCallback(GameListFragment.this, handler, 30000L));
        }
    }

    /**
     * Causes the list of games to be filtered (client-side).
     *
     * @param filter text to filter games by
     */
    final void filterGames(final String filter) {
        // Results can arrive after the fragment is detached, when getActivity returns null and the
        // views may no longer be shown.
        if (! isAdded()) {
            return;
        }

        final GameSection category = getCategory();

        visibleGames.clear();
        for (final GameSummary game : allGames) {
            // The category decides first which games belong on this screen, so the text filter
            // only narrows within it.
            if (category.matches(serverConnection, game)) {
                // A null filter keeps every category match; otherwise a game stays if either
                // player's name contains the filter, ignoring case, e.g. filter "Ann" keeps a
                // white player "joanna".
                if ((filter == null) ||
                        (game.getWhitePlayer().toLowerCase(Locale.getDefault()).contains(filter.toLowerCase())) ||
                        (game.getBlackPlayer().toLowerCase(Locale.getDefault()).contains(filter.toLowerCase()))) {
                    visibleGames.add(game);
                }
            }
        }
        // Sorted by white player name with String.compareTo, which is case sensitive, so "Zed"
        // sorts before "adam".
        Collections.sort(visibleGames, (lhs, rhs) -> {
            return lhs.getWhitePlayer().compareTo(rhs.getWhitePlayer());
        });

        gameAdapter.notifyDataSetInvalidated();

        // The empty message shows only when no game survives the category and text filters.
        emptyMessageView.setVisibility((visibleGames.size() == 0) ? View.VISIBLE : View.GONE);

        // Rebuilds the menu so the observe item's visibility matches the new rows.
        getActivity().supportInvalidateOptionsMenu();
    }

    void setGames(final Iterable<GameSummary> gameList) {
        // The checked position belongs to the old list, and clearing it keeps observe from
        // pointing at a different game after the reload; the view is null before onCreateView.
        if (gameListView != null) {
            gameListView.clearChoices();
        }

        allGames.clear();
        for (GameSummary game : gameList) {
            allGames.add(game);
        }

        // Passing null drops any search text, so every load shows all games in the category.
        filterGames(null);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        gameAdapter = new GameAdapter(getActivity().getApplicationContext(), visibleGames);
        // Registered here and removed in onDestroy, so the listener spans the fragment's whole
        // lifetime.
        gameController.getServerManager().addStateListener(this);
        // May be null if no such server is attached yet; a later SERVER_ATTACHED event fills it
        // in.
        serverConnection = gameController.getServerManager().getServerByClass(getCategory().getServerClass());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View thisView = inflater.inflate(R.layout.game_list, container, false);

        gameListView = (ListView)thisView.findViewById(R.id.game_list_view);
        emptyMessageView = (TextView)thisView.findViewById(R.id.game_list_empty_message_view);

        toolbar = (Toolbar)thisView.findViewById(R.id.secondary_menu);

        if (toolbar != null) {
            // Clearing before inflating keeps the items from being added twice when the view is
            // created again.
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.game);
            toolbar.setOnMenuItemClickListener(this);
        }

        gameListView.setAdapter(gameAdapter);
        // Single choice mode supplies the getCheckedItemPosition that setupMenu and
        // onOptionsItemSelected rely on.
        gameListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        // A tap only checks the row; rebuilding the menu is what reveals the observe item.
        gameListView.setOnItemClickListener((parent, view, position, id) -> {
            getActivity().supportInvalidateOptionsMenu();
        });

        // A long press observes at once and returns true to consume the press; it returns false
        // when the position is out of range or there is no controller, server or game.
        gameListView.setOnItemLongClickListener((parent, view, position, id) -> {
            if (position >= 0 && position < gameListView.getCount()) {
                final GameSummary game = (GameSummary)gameListView.getItemAtPosition(position);
                if (gameController != null && serverConnection != null && game != null) {
                    gameController.startObserving(serverConnection, game);
                    return true;
                }
            }
            return false;
        });

        // Stays hidden until the first filterGames call decides whether anything matched.
        emptyMessageView.setVisibility(View.GONE);

        return thisView;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Items are added only when the host is MainActivity and its drawer is not yet
        // initialized; otherwise this fragment contributes no menu.
        if ((getActivity() instanceof MainActivity) && (!((MainActivity) getActivity()).isDrawerInitialized())) {
            // With a secondary toolbar the items were already inflated there in onCreateView;
            // without one they are inflated into the activity's menu.
            if (toolbar != null) {
                setupMenu(toolbar.getMenu());
            } else {
                inflater.inflate(R.menu.game, menu);
                setupMenu(menu);
            }
        }
    }

    private void setupMenu(Menu menu) {
        final MenuItem menuItemSearch = menu.findItem(R.id.menu_game_search);
        final MenuItem menuItemObserve = menu.findItem(R.id.menu_game_observe);

        // Hidden by default and shown only for a checked position inside the list;
        // getCheckedItemPosition gives -1 when nothing is checked.
        menuItemObserve.setVisible(false);

        int currentSelection = (gameListView != null) ? gameListView.getCheckedItemPosition() : -1;
        if (currentSelection >= 0 && currentSelection < gameListView.getCount()) {
            menuItemObserve.setVisible(true);
        }

        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItemSearch);
        // Submitted queries go to SearchQueryListener, which gets this fragment and the search
        // item.
        searchView.setOnQueryTextListener(new SearchQueryListener(this, menuItemSearch));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the foreground requests a fresh list.
        reloadGames();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideProgress();
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, and destroyed is set afterwards so runnables
        // already posted return early.
        gameController.getServerManager().removeStateListener(this);
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The checked game is resolved first, though only the observe action uses it.
        int currentSelection = (gameListView != null) ? gameListView.getCheckedItemPosition() : -1;
        GameSummary game = null;
        if (currentSelection >= 0 && currentSelection < gameListView.getCount()) {
            game = (GameSummary) gameListView.getItemAtPosition(currentSelection);
        }

        final int id = item.getItemId();
        if (id == R.id.menu_game_observe) {
            if (gameController!= null && serverConnection != null && game != null) {
                analytics.trackEvent("game_event", "observe");
                gameController.startObserving(serverConnection, game);
            }
            // Returns true even when nothing could be observed, so the item still counts as
            // handled.
            return true;
        } else if (id == R.id.menu_game_refresh) {
            analytics.trackEvent("game_event", "refresh");

            reloadGames();
            return true;
        }

        return false;
    }

    @Override
    public void onStateChanged(final ChessServerManager source, final ServerAttachmentEvent event, final Object oldValue, final Object itemThatChanged) {
            // The switch runs later on the handler's thread, and the destroyed check stops it from
            // touching a destroyed fragment.
            handler.post(() -> {
                if (destroyed) return;

                switch (event) {
                    // Only attach events are acted on; every other event is ignored.
                    case SERVER_ATTACHED:
                        // Exact class equality, so a subclass of the category's server class does
                        // not match.
                        if (itemThatChanged.getClass().equals(getCategory().getServerClass())) {
                            serverConnection = (ChessServer)itemThatChanged;
                            reloadGames();
                        }
                        break;
                }
            });
    }

    public class GameAdapter extends ArrayAdapter<GameSummary> {

        public GameAdapter(final Context context, final List<GameSummary> games) {
            super(context, R.layout.game_row, games);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Reads visibleGames directly; it is the list the adapter wraps, so the positions
            // agree.
            final GameSummary game = visibleGames.get(position);
            final GameHolder holder;

            // Reuses a recycled row only when its tag is a GameHolder; otherwise it inflates a new
            // row and caches its views in the tag.
            if (view != null && view.getTag() != null && view.getTag() instanceof GameHolder) {
                holder = (GameHolder) view.getTag();
            } else {
                view = inflater.inflate(R.layout.game_row, null, false);
                holder = new GameHolder(view);
                view.setTag(holder);
            }

            final TimeControl timeControl = game.getTimeControl();

            holder.whitePlayer.setText(game.getWhitePlayer());
            holder.whiteRating.setText(ChessLabels.describeRating(getContext(), game.getWhiteRating()));
            // The remaining clock in milliseconds is divided by 1000 to give whole seconds,
            // dropping the remainder: 90500 ms gives 90.
            holder.whiteTimer.setText(ChessLabels.formatDuration(getContext(), game.getGameDetails().getWhiteClock().getRemainingMillis() / 1000L));
            holder.blackPlayer.setText(game.getBlackPlayer());
            holder.blackRating.setText(ChessLabels.describeRating(getContext(), game.getBlackRating()));
            holder.blackTimer.setText(ChessLabels.formatDuration(getContext(), game.getGameDetails().getBlackClock().getRemainingMillis() / 1000L));
            holder.rated.setText(ChessLabels.describeRated(getContext(), timeControl.isRated()));
            holder.gameType.setText(ChessLabels.describeGameSideType(getContext(), timeControl.getGameType()));
            holder.timeLimit.setText(ChessLabels.formatTimeControl(getContext(), timeControl.isTimed(), timeControl.getInitialTime(), timeControl.getIncrement()));

            return view;
        }

        /**
         * Caches a row's text views so findViewById runs once per inflated row rather than on
         * every bind.
         */
        public class GameHolder {
            public TextView whitePlayer;
            public TextView blackPlayer;
            public TextView whiteRating;
            public TextView blackRating;
            public TextView whiteTimer;
            public TextView blackTimer;
            public TextView gameType;
            public TextView rated;
            public TextView timeLimit;
            public GameHolder(final View view) {
                whitePlayer = (TextView)view.findViewById(R.id.game_white_player);
                whiteRating = (TextView)view.findViewById(R.id.game_white_rating);
                whiteTimer = (TextView)view.findViewById(R.id.game_white_timer);
                blackPlayer = (TextView)view.findViewById(R.id.game_black_player);
                blackRating = (TextView)view.findViewById(R.id.game_black_rating);
                blackTimer = (TextView)view.findViewById(R.id.game_black_timer);
                rated = (TextView)view.findViewById(R.id.game_rated);
                gameType = (TextView)view.findViewById(R.id.game_type);
                timeLimit = (TextView)view.findViewById(R.id.game_time_limit);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Toolbar clicks take the same path as the options menu, so both menus behave alike.
        return onOptionsItemSelected(menuItem);
    }

    @Override
    protected String getScreenName() {
        return "GAMES";
    }
}
