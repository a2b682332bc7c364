/*
 * Shows the players of one chess server in a searchable list, where the server is picked by the
 * PlayerFilter named in the fragment's "category" argument. onCreate looks that server up and
 * registers for server-attach events. onCreateView caches the header and list views. onResume sets
 * up the rating columns and asks the server to load players. setPlayers stores a player set in
 * allPlayers, and filterPlayers copies the matching ones into visiblePlayers, which is the list
 * the PlayerAdapter draws. sortColumn picks which value each row's single extra column shows, and
 * the menu items act on the checked row.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvelix.chess.R;
import com.calvelix.chess.ChessLabels;
import com.calvelix.chess.activities.MainActivity;
import com.calvelix.chess.activities.options.PlayerFilter;
import com.calvelix.chess.dialog.ChallengeDialog;
import com.calvelix.chess.game.PlayerStatus;
import com.calvelix.chess.game.GameType;
import com.calvelix.chess.game.library.PlayerListType;
import com.calvelix.chess.game.library.PlayerProfile;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.model.ChessServerManager;
import com.calvelix.chess.model.ServerAttachmentEvent;
import com.calvelix.chess.model.ServerStateListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class PlayerListFragment extends BaseChessFragment implements ServerStateListener, Toolbar.OnMenuItemClickListener {

    /**
     * Values the per-row extra column can show. NONE shows nothing, STATUS shows the player's
     * status text, and each rating value maps to one GameType.
     */
    enum Column {
        NONE,STANDARD_RATING, BLITZ_RATING, LIGHTNING_RATING, UNTIMED_RATING, STATUS
    }

    /**
     * Set in onDestroy so that runnables already posted by onStateChanged do nothing once the
     * fragment is gone.
     */
    private boolean destroyed = false;
    /**
     * Server this list reads from. It may stay null until a matching server attaches, so every use
     * checks it first.
     */
    private ChessServer service;
    /**
     * Full player set from the last setPlayers call. filterPlayers never changes it, so the list
     * can be narrowed and widened again without reloading.
     */
    private List<PlayerProfile> allPlayers = new ArrayList<>();
    /**
     * Filtered and sorted subset that is shown. The adapter is built on this same list instance,
     * so it must be cleared and refilled in place, never replaced.
     */
    private List<PlayerProfile> visiblePlayers = new ArrayList<>();
    private PlayerAdapter adapter;
    private TextView emptyMessageView;
    private TextView standardRatingView;
    private TextView blitzRatingView;
    private TextView lightningRatingView;
    private TextView untimedRatingView;
    private TextView statusView;
    private TextView columnView;
    private Toolbar secondaryMenu;
    private ListView listView;
    /**
     * Chooses what the row column shows. It does not affect the order of visiblePlayers.
     */
    private Column sortColumn = Column.STATUS;
    /**
     * Game types the current server supports. updateColumnViews rebuilds it, and it decides which
     * rating columns and values are shown.
     */
    private Set<GameType> activeTimeControls = new HashSet<>();

    public PlayerListFragment(){}

    /**
     * The argument must hold the exact name of a PlayerFilter constant. Enum valueOf throws if the
     * name is unknown or null.
     */
    private PlayerFilter getCategory() {
        return PlayerFilter.valueOf(getArguments().getString("category"));
    }

    private void reloadPlayers(){
        loadPlayers(getCategory().getStatus());
    }

    /**
     * Each call rebuilds the supported time controls from the server and resets the chosen column
     * to its default. This means a column picked through the list-mode item is replaced on every
     * resume and whenever a server attaches.
     */
    private void updateColumnViews(){
        activeTimeControls.clear();
        if ( service != null ) {
            for ( GameType gameType : service.getSupportedGameTypes() )
            activeTimeControls.add(gameType);
        }
        if ( standardRatingView != null ) standardRatingView.setVisibility(isTimeControlActive(GameType.STANDARD) ? View.VISIBLE : View.GONE);
        if ( blitzRatingView != null ) blitzRatingView.setVisibility(isTimeControlActive(GameType.BLITZ) ? View.VISIBLE : View.GONE);
        if ( lightningRatingView != null ) lightningRatingView.setVisibility(isTimeControlActive(GameType.LIGHTNING) ? View.VISIBLE : View.GONE);
        if ( untimedRatingView != null ) untimedRatingView.setVisibility(isTimeControlActive(GameType.UNTIMED) ? View.VISIBLE : View.GONE);
        // Rows also show or hide their rating cells by activeTimeControls, so they are redrawn
        // here. adapter exists because onCreate runs before onCreateView.
        adapter.notifyDataSetChanged();
        if ( columnView != null ) {
            // Default column: STATUS for the ALL list when there is no dedicated status header.
            // Otherwise it is the standard rating when any time control is supported, or NONE when
            // none is.
            if ( getCategory().getStatus() == PlayerListType.ALL && statusView == null ){
                setSortColumn(Column.STATUS);
            }
            else {
                setSortColumn(activeTimeControls.size() > 0 ? Column.STANDARD_RATING : Column.NONE);
            }
        }
        else {
                setSortColumn(Column.NONE);
        }
    }

    private boolean isTimeControlActive(GameType gameType){
        return activeTimeControls.contains(gameType);
    }

    /**
     * NONE and STATUS count as always visible. A rating column is visible only when its game type
     * is supported.
     */
    private boolean isColumnVisible(Column column){
        switch ( column ) {
            case STANDARD_RATING:
                return isTimeControlActive(GameType.STANDARD);
            case BLITZ_RATING:
                return isTimeControlActive(GameType.BLITZ);
            case LIGHTNING_RATING:
                return isTimeControlActive(GameType.LIGHTNING);
            case UNTIMED_RATING:
                return isTimeControlActive(GameType.UNTIMED);
        }
        return true;
    }

    /**
     * Only acts when the layout has the extra column header. A column whose game type is
     * unsupported is skipped by moving on through cycleSortColumn. For example, with only BLITZ
     * supported, asking for STANDARD_RATING ends with the header reading the blitz label.
     */
    private void setSortColumn(Column col){
        if ( columnView != null ) {
            sortColumn = col;
            if ( isColumnVisible(col) ) {
                switch (sortColumn) {
                    case UNTIMED_RATING:
                        columnView.setText(R.string.fragment_player_column_rating_untimed);
                        break;
                    case LIGHTNING_RATING:
                        columnView.setText(R.string.fragment_player_column_rating_lightning);
                        break;
                    case BLITZ_RATING:
                        columnView.setText(R.string.fragment_player_column_rating_blitz);
                        break;
                    case STANDARD_RATING:
                        columnView.setText(R.string.fragment_player_column_rating_standard);
                        break;
                    case STATUS:
                        columnView.setText(R.string.fragment_player_column_status);
                        break;
                    default:
                        columnView.setText("");
                        break;
                }
                // Invalidated rather than just changed, so every row re-reads sortRatingText for
                // the new column.
                adapter.notifyDataSetInvalidated();
            }
            else {
                cycleSortColumn();
            }
        }
    }

    /**
     * Steps through standard, blitz, lightning and untimed ratings. After untimed it goes to
     * STATUS, unless a separate status header exists, in which case it wraps to standard. STATUS
     * goes to standard, and NONE is left as it is. Each step goes through setSortColumn, which may
     * step again past unsupported types.
     */
    private void cycleSortColumn(){
        if ( sortColumn != Column.NONE ){
            switch ( sortColumn ){
                case STANDARD_RATING:
                    setSortColumn(Column.BLITZ_RATING);
                    break;
                case BLITZ_RATING:
                    setSortColumn(Column.LIGHTNING_RATING);
                    break;
                case LIGHTNING_RATING:
                    setSortColumn(Column.UNTIMED_RATING);
                    break;
                case UNTIMED_RATING:
                    setSortColumn(statusView != null ? Column.STANDARD_RATING : Column.STATUS);
                    break;
                default:
                    setSortColumn(Column.STANDARD_RATING);
                    break;
            }
        }
    }

    /**
     * Does nothing until a server is known. The task gets this fragment, the shared handler and
     * the number 30000L.
     */
    private void loadPlayers(PlayerListType status){
        // Load the players
        if ( service != null ) {
            service.loadPlayers(status, new RefreshPlayersTask(this,handler, 30000L));
        }
    }

    /**
     * A null filter keeps every player. Otherwise a player stays when the lower-cased handle or
     * name contains the lower-cased filter, so "ann" matches the handle "AnnL". Nothing happens
     * while the fragment is not attached.
     */
    void filterPlayers(final String filter) {
        if ( isAdded() ) {
            PlayerFilter cat = getCategory();

            visiblePlayers.clear();
            for (PlayerProfile player : allPlayers) {
                // matchesServer depends only on the category and the server, not on the player.
                // When it is false, the list comes out empty.
                if (cat.matchesServer(service) && (filter == null ||
                        (player.getHandle() != null && player.getHandle().toLowerCase(Locale.getDefault()).contains(filter.toLowerCase())) ||
                        (player.getName() != null && player.getName().toLowerCase(Locale.getDefault()).contains(filter.toLowerCase())
                        ))) {
                    visiblePlayers.add(player);
                }
            }

            // Unavailable players go last, the rest are ordered by name, then by handle
            Collections.sort(visiblePlayers, (p1, p2) -> {
                // The comparator puts NOT_AVAILABLE players after all others.
                if (p1.getStatus() == PlayerStatus.NOT_AVAILABLE &&
                        p2.getStatus() != PlayerStatus.NOT_AVAILABLE) {
                    return 1;
                }
                if (p2.getStatus() == PlayerStatus.NOT_AVAILABLE &&
                        p1.getStatus() != PlayerStatus.NOT_AVAILABLE) {
                    return -1;
                }

                // Names are compared case-sensitively, so "Bob" sorts before "alice". When either
                // name is null, handles are compared instead. When either handle is also null, the
                // result is 0, and the stable sort keeps the original order.
                if (p1.getName() != null && p2.getName() != null) {
                    return p1.getName().compareTo(p2.getName());
                }

                if (p1.getHandle() != null && p2.getHandle() != null) {
                    return p1.getHandle().compareTo(p2.getHandle());
                }

                return 0;
            });

            adapter.notifyDataSetChanged();
            // The empty message appears whenever the filter or server leaves no rows.
            emptyMessageView.setVisibility(visiblePlayers.size() == 0 ? View.VISIBLE : View.GONE);
            // Rebuilds the menu so that the favourite, observe and challenge items reflect the new
            // list.
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    void setPlayers(Iterable<PlayerProfile> ps){
        // Clears the checked row first, because its position would point at a different player
        // once the list is rebuilt.
        listView.clearChoices();

        allPlayers.clear();
        for ( PlayerProfile p : ps ) {
            allPlayers.add(p);
        }

        // Any search text is dropped here, and the full set is shown.
        filterPlayers(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Asks for options-menu callbacks before the base onCreate runs.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

        // Initialize the player list
        adapter = new PlayerAdapter(getActivity().getApplicationContext(),visiblePlayers);
        // Registered here and removed in onDestroy. Attach events that arrive while no view exists
        // are still handled through onStateChanged.
        gameController.getServerManager().addStateListener(this);
        // May be null if no server of the category's class is attached yet.
        service = gameController.getServerManager().getServerByClass(getCategory().getServerClass());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.player_list, container, false);

        // Cache our views
        listView = rootView.findViewById(R.id.player_list_view);
        emptyMessageView = rootView.findViewById(R.id.player_list_empty_message_view);
        // The secondary toolbar is optional in the layout. When it is present, the player menu
        // lives there, and its clicks go through onMenuItemClick to onOptionsItemSelected.
        secondaryMenu = (Toolbar)rootView.findViewById(R.id.secondary_menu);
        if ( secondaryMenu != null ) {
            secondaryMenu.getMenu().clear();
            secondaryMenu.inflateMenu(R.menu.player);
            secondaryMenu.setOnMenuItemClickListener(this);
        }

        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A tap only checks the row (single choice mode) and rebuilds the menu, so the item states
        // follow the checked player.
        listView.setOnItemClickListener((parent, view, position, id) -> {
                    getActivity().supportInvalidateOptionsMenu();
                }
        );
        // A long press opens the challenge dialog only when the server allows challenging that
        // player. It returns true only in that case.
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            if ( position >= 0 && position < listView.getCount() ){
                PlayerProfile selected = (PlayerProfile)listView.getItemAtPosition(position);
                if ( gameController != null && service != null && selected != null && service.canChallenge(selected) ) {
                    new ChallengeDialog(getActivity(),gameController).showFor(service, selected);
                    return true;
                }
            }
            return false;
        });

        emptyMessageView.setVisibility(View.GONE);

        // Any of these header views may be missing, depending on the layout variant.
        // updateColumnViews and getView check each one for null.
        standardRatingView = rootView.findViewById(R.id.fragment_player_column_rating_standard);
        blitzRatingView = rootView.findViewById(R.id.fragment_player_column_rating_blitz);
        lightningRatingView = rootView.findViewById(R.id.fragment_player_column_rating_lightning);
        untimedRatingView = rootView.findViewById(R.id.fragment_player_column_rating_untimed);
        statusView = rootView.findViewById(R.id.fragment_player_column_status);
        columnView = rootView.findViewById(R.id.fragment_player_column);

        updateColumnViews();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The player items are only added when the activity is a MainActivity whose drawer is not
        // yet initialized. With a secondary toolbar, its own menu is updated and nothing goes into
        // the activity menu.
        if ( getActivity() instanceof MainActivity &&
                !((MainActivity) getActivity()).isDrawerInitialized() ) {
            if ( secondaryMenu != null ){
                updateMenuItems(secondaryMenu.getMenu());
            }
            else {
                inflater.inflate(R.menu.player, menu);
                updateMenuItems(menu);
            }
        }
    }

    /**
     * Shows each action only when the server allows it for the checked player. The can* checks
     * receive null when no row is checked.
     */
    private void updateMenuItems(Menu menu){
        MenuItem refreshItem = menu.findItem(R.id.menu_player_refresh);
        MenuItem listModeItem = menu.findItem(R.id.menu_player_list_mode);

        MenuItem addItem = menu.findItem(R.id.menu_player_add_favourite);
        MenuItem removeItem = menu.findItem(R.id.menu_player_remove_favourite);
        MenuItem observeItem = menu.findItem(R.id.menu_player_observe);
        MenuItem challengeItem = menu.findItem(R.id.menu_player_challenge);

        MenuItem searchItem = menu.findItem(R.id.menu_player_search);


        // When listView is null, index is -1, so the bounds check short-circuits before listView
        // is used.
        int index = listView != null ? listView.getCheckedItemPosition() : -1;
        PlayerProfile selected = null;
        if ( index >= 0 && index < listView.getCount() ) {
            selected = (PlayerProfile) listView.getItemAtPosition(index);
        }

        addItem.setVisible(service != null && service.canAddFavourite(selected));
        observeItem.setVisible(service != null && service.canObserve(selected));
        challengeItem.setVisible(service != null && service.canChallenge(selected));
        removeItem.setVisible(service != null && service.canRemoveFavourite(selected));

		// Cycling the column only makes sense when the layout has the extra column.
		listModeItem.setVisible(columnView != null);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // A fresh query listener is attached each time the menu is rebuilt.
        searchView.setOnQueryTextListener(new SearchQueryListener2(this,searchItem));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Columns are refreshed before loading, because the supported game types may have changed
        // while paused.
        updateColumnViews();
        reloadPlayers();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideProgress();
    }

    @Override
    public void onDestroy() {
        // Removed before destroyed is set. Runnables that were already posted still check
        // destroyed.
        gameController.getServerManager().removeStateListener(this);
        super.onDestroy();
        destroyed = true;
    }

    @Override
    protected String getScreenName() {
        return "PLAYERS";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The checked row is resolved the same way as in updateMenuItems, and selected stays null
        // when nothing valid is checked.
        int index = listView != null ? listView.getCheckedItemPosition() : -1;
        PlayerProfile selected = null;
        if ( index >= 0 && index < listView.getCount() ) {
            selected = (PlayerProfile) listView.getItemAtPosition(index);
        }

        if ( item.getItemId() == R.id.menu_player_add_favourite ) {
            // Adds only a player who is not already a favourite, on a server that supports
            // favourites. Removal below needs the opposite flag.
            if ( gameController != null && service != null && selected != null && service.supportsFavourites() && !selected.isFavourite() ) {
                analytics.trackEvent("player_event","add_favourite");
                service.addFavourite(selected.getHandle());
            }
            // Every known item returns true even when its conditions fail and nothing happens.
            // Only unknown ids return false, so other handlers can take them.
            return true;
        }
        else if ( item.getItemId() == R.id.menu_player_remove_favourite ) {
            if ( gameController != null && service != null && selected != null && service.supportsFavourites() && selected.isFavourite() ) {
                analytics.trackEvent("player_event","remove_favourite");
                service.removeFavourite(selected.getHandle());
            }
            return true;
        }
        else if ( item.getItemId() == R.id.menu_player_challenge ) {
            if ( gameController != null && service != null && selected != null ) {
                analytics.trackEvent("player_event","challenge");
                new ChallengeDialog(getActivity(),gameController).showFor(service,selected);
            }
            return true;
        }
        else if ( item.getItemId() == R.id.menu_player_observe ) {
            if ( gameController != null && service != null && selected != null ) {
                analytics.trackEvent("player_event","observe");
                service.observePlayer(selected.getHandle());
            }
            return true;
        }
        else if ( item.getItemId() == R.id.menu_player_list_mode ) {
            analytics.trackEvent("player_event","switch_list_mode");
            cycleSortColumn();
            return true;
        }
        else if ( item.getItemId() == R.id.menu_player_refresh ) {
            analytics.trackEvent("player_event","refresh");
            reloadPlayers();
            return true;
        }
        return false;
    }

    /**
     * The work is posted to handler, so the fields and views are touched on the handler's thread.
     * Only SERVER_ATTACHED is handled, and the server's class must equal the category's server
     * class exactly, so a subclass is ignored.
     */
    @Override
    public void onStateChanged(ChessServerManager manager, ServerAttachmentEvent event, Object password, Object server) {
        handler.post(() -> {
            if ( destroyed )return ;

            switch (event) {
                case SERVER_ATTACHED:
                    if ( server.getClass().equals(getCategory().getServerClass()) ) {
                        service = (ChessServer)server;
                        updateColumnViews();
                        reloadPlayers();
                    }
                    break;
            }
        });
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return onOptionsItemSelected(item);
    }

    /**
     * Draws rows from visiblePlayers and reads the fragment's column state, so it only works as an
     * inner class of this fragment.
     */
    public class PlayerAdapter extends ArrayAdapter<PlayerProfile> {
        public PlayerAdapter(Context context, List<PlayerProfile> gameEntries) {
            super(context, R.layout.player_row, gameEntries);
        }

        /**
         * Caches a row's views in the view tag, so recycled rows skip the lookups. Any field may
         * be null when the row layout lacks that view.
         */
        public class PlayerHolder {
            public TextView nameView;
            public TextView standardRatingView;
            public TextView blitzRatingView;
            public TextView lightningRatingView;
            public TextView untimedRatingView;
            public TextView statusView;
            public TextView columnView;

            public PlayerHolder(View view) {
                nameView = (TextView) view.findViewById(R.id.fragment_player_name);
                standardRatingView = (TextView) view.findViewById(R.id.fragment_player_rating_standard);
                blitzRatingView = (TextView) view.findViewById(R.id.fragment_player_rating_blitz);
                lightningRatingView = (TextView) view.findViewById(R.id.fragment_player_rating_lightning);
                untimedRatingView = (TextView) view.findViewById(R.id.fragment_player_rating_untimed);
                statusView = (TextView) view.findViewById(R.id.fragment_player_status);
                columnView = (TextView) view.findViewById(R.id.fragment_player_column);
            }
        }

        /**
         * A rating of 0 or below shows as "-". For example, 1850 shows as "1850", and 0 shows as
         * "-". The three methods below follow the same rule.
         */
        private String standardRatingText(PlayerProfile p){
            return p.getStandardRating() > 0 ? Integer.toString(p.getStandardRating()) : "-";
        }

        private String blitzRatingText(PlayerProfile p){
            return p.getBlitzRating() > 0 ? Integer.toString(p.getBlitzRating()) : "-";
        }

        private String lightningRatingText(PlayerProfile p){
            return p.getLightningRating() > 0 ? Integer.toString(p.getLightningRating()) : "-";
        }

        private String untimedRatingText(PlayerProfile p){
            return p.getUntimedRating() > 0 ? Integer.toString(p.getUntimedRating()) : "-";
        }

        /**
         * Text for the extra column, chosen by the fragment's sortColumn. NONE gives an empty
         * string.
         */
        private String sortRatingText(PlayerProfile p ){
            switch ( sortColumn ){
                case UNTIMED_RATING:
                    return untimedRatingText(p);
                case LIGHTNING_RATING:
                    return lightningRatingText(p);
                case BLITZ_RATING:
                    return blitzRatingText(p);
                case STANDARD_RATING:
                    return standardRatingText(p);
                case STATUS:
                    return ChessLabels.describePlayerStatus(getContext(),p);
                default:
                    return "";
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            PlayerHolder holder = null;

            PlayerProfile player = visiblePlayers.get(position);

            // Reuses a recycled row only when it carries a PlayerHolder. Otherwise a new row is
            // inflated and tagged.
            if ( convertView != null && convertView.getTag() != null && convertView.getTag() instanceof PlayerHolder) {
                holder = (PlayerHolder)convertView.getTag();
            }
            else {
                convertView = inflater.inflate(R.layout.player_row, null, false);
                holder = new PlayerHolder(convertView);
                convertView.setTag(holder);
            }

            // A non-empty name with a handle gives "Name (handle)", for example "Ann Lee (annl)".
            // A name alone shows as is, and an empty or null name falls back to the handle.
            if (player.getName() != null && !player.getName().equals("")) {
                if (player.getHandle() != null && !player.getHandle().equals("")) {
                    holder.nameView.setText(String.format("%s (%s)",player.getName(),player.getHandle()));
                }
                else {
                    holder.nameView.setText(player.getName());
                }
            } else {
                holder.nameView.setText(player.getHandle());
            }

            boolean standardActive = isTimeControlActive(GameType.STANDARD);
            boolean blitzActive = isTimeControlActive(GameType.BLITZ);
            boolean lightningActive = isTimeControlActive(GameType.LIGHTNING);
            boolean untimedActive = isTimeControlActive(GameType.UNTIMED);

            if ( holder.standardRatingView != null ){
                // Text is only set for supported game types. Unsupported cells are hidden, so
                // stale text in recycled rows is never seen.
                if ( standardActive ) holder.standardRatingView.setText(standardRatingText(player));
                holder.standardRatingView.setVisibility(standardActive ? View.VISIBLE : View.GONE);
            }

            if ( holder.blitzRatingView != null ){
                if ( blitzActive ) holder.blitzRatingView.setText(blitzRatingText(player));
                holder.blitzRatingView.setVisibility(blitzActive ? View.VISIBLE : View.GONE);
            }

            if ( holder.lightningRatingView != null ){
                if ( lightningActive ) holder.lightningRatingView.setText(lightningRatingText(player));
                holder.lightningRatingView.setVisibility(lightningActive ? View.VISIBLE : View.GONE);
            }

            if ( holder.untimedRatingView != null ){
                if ( untimedActive ) holder.untimedRatingView.setText(untimedRatingText(player));
                holder.untimedRatingView.setVisibility(untimedActive ? View.VISIBLE : View.GONE);
            }

            // Row cells are filled only when the matching header exists in the fragment's layout,
            // which keeps rows consistent with the headers.
            if ( columnView != null && holder.columnView != null ){
                holder.columnView.setText(sortRatingText(player));
            }

            if ( statusView != null && holder.statusView != null ){
                    holder.statusView.setText(ChessLabels.describePlayerStatus(getContext(),player));
            }

            return convertView;
        }
    }
}
