/*
 * Displays and controls the current tournament: its state, round and game counters, the current
 * pairing, the engine rankings and the completed matches. The fragment listens at two levels.
 * TournamentManager reports that the current tournament changed, which leads to setTournament, and
 * the tournament itself reports updates, which lead to updateViews. Every refresh invalidates the
 * options menu, so updateMenu runs again and shows each command according to isCommandAllowed.
 * Menu clicks come from either the embedded toolbar or the activity menu and all pass through
 * onOptionsItemSelected. A new tournament comes back from an activity with request code 1, and a
 * PGN export target comes back from a file picker with request code 2.
 */
package com.calvelix.chess.boardsetup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ActionProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvelix.chess.R;
import com.calvelix.chess.ChessException;
import com.calvelix.chess.ClipboardUtils;
import com.calvelix.chess.MenuAction;
import com.calvelix.chess.activities.FileSelectActivity;
import com.calvelix.chess.activities.MainActivity;
import com.calvelix.chess.activities.NewTournamentActivity;
import com.calvelix.chess.game.GameResult;
import com.calvelix.chess.pgn.AnnotatedGame;
import com.calvelix.chess.pgn.PgnWriter;
import com.calvelix.chess.tournament.ChessTournamentImpl;
import com.calvelix.chess.tournament.EngineResult;
import com.calvelix.chess.tournament.EngineSummary;
import com.calvelix.chess.tournament.TournamentCommand;
import com.calvelix.chess.tournament.TournamentConfigImpl;
import com.calvelix.chess.tournament.TournamentEvent;
import com.calvelix.chess.tournament.TournamentEvent2;
import com.calvelix.chess.tournament.TournamentListener;
import com.calvelix.chess.tournament.TournamentListener2;
import com.calvelix.chess.tournament.TournamentManager;
import com.calvelix.chess.tournament.TournamentMatch;
import com.calvelix.chess.tournament.Tournament;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TournamentFragment extends BaseChessFragment implements Toolbar.OnMenuItemClickListener, TournamentListener2, TournamentListener {
    private TextView newMessage;
    private LinearLayout activeSection;
    private TextView statusText;
    private TextView roundText;
    private TextView gameText;
    private TextView whitePlayerText;
    private TextView blackPlayerText;
    private ListView resultsList;
    private ListView matchList;
    private ChessTournamentEngineResultAdapter engineResultAdapter;
    /**
     * Backing list of matchAdapter; updateViews changes this list in place, then notifies the
     * adapter, so the adapter and the list must stay the same objects.
     */
    private List<TournamentMatch> matches = new ArrayList<>();
    private ChessTournamentMatchAdapter matchAdapter;
    private Toolbar toolbar;
    /**
     * Filled by updateMenu from whichever menu it was handed, either the toolbar's menu or the
     * activity's.
     */
    private MenuItem newItem, playItem, pauseItem, cancelItem, closeItem, openMatchItem, shareItem;

    //region lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // matchAdapter is built here rather than in onCreateView because onCreateView attaches it
        // to the match list.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

        matchAdapter = new ChessTournamentMatchAdapter(getActivity(), matches);

        //Get notified of changes in the current tournament
        TournamentManager.addListener(this);
    }

    /**
     * The tournament shown; this fragment is registered as its listener so its updates refresh the
     * views.
     */
    private Tournament tournament;
    /**
     * Unregisters from the old tournament before replacing it; the new one is registered in
     * updateViews, not here. A null tournament is allowed and switches to the "new tournament"
     * message.
     */
    private void setTournament(Tournament tournament) {
        if (this.tournament != null) {
            this.tournament.removeListener(this);
        }

        this.tournament = tournament;

        updateViews();
    }

    /**
     * Needs the views from onCreateView to exist. It also acts as the refresh for every tournament
     * event, which is why the listener registration and the menu invalidation are done here.
     */
    private void updateViews() {
        if (tournament != null) {
            newMessage.setVisibility(View.GONE);
            activeSection.setVisibility(View.VISIBLE);

            //Get notified of changes in the tournament
            tournament.addListener(this);

            statusText.setText(tournament.getState().getLabel(getActivity()));
            // For example, round index 2 of 5 rounds shows "2/5"; the game counter uses started
            // games over total games in the same way.
            roundText.setText(String.format("%d/%d", tournament.getRoundIndex(), tournament.getRounds()));
            gameText.setText(String.format("%d/%d", tournament.getStartedGames(), tournament.getTotalGames()));

            // With no current match, both name fields fall back to the "none" string rather than keeping
            // stale names.
            if (tournament.getCurrentMatch() != null) {
                TournamentMatch match = tournament.getCurrentMatch();
                whitePlayerText.setText(match.getWhiteEngine().getName());
                blackPlayerText.setText(match.getBlackEngine().getName());
            }
            else {
                whitePlayerText.setText(getActivity().getString(R.string.fragment_tournament_player_name_none));
                blackPlayerText.setText(getActivity().getString(R.string.fragment_tournament_player_name_none));
            }

            // The rankings go to the results adapter, which empties itself before adding the new
            // ones, so results from earlier refreshes do not build up.
            this.engineResultAdapter.setResults(tournament.getRankings());

            // The match list shows the played matches, so one can be checked for "open match".
            matches.clear();
            matches.addAll(tournament.getCompletedMatches());
            matchAdapter.notifyDataSetChanged();
        }
        else {
            newMessage.setVisibility(View.VISIBLE);
            activeSection.setVisibility(View.GONE);
        }

        // Invalidation makes the menu be rebuilt, which calls updateMenu so the command items
        // follow the tournament's new state.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tournament, container, false);

        newMessage = (TextView)view.findViewById(R.id.fragment_tournament_new_message);
        activeSection = (LinearLayout)view.findViewById(R.id.fragment_tournament_active_section);
        statusText = (TextView)view.findViewById(R.id.fragment_tournament_status);
        roundText = (TextView)view.findViewById(R.id.fragment_tournament_round);
        gameText = (TextView)view.findViewById(R.id.fragment_tournament_game);
        whitePlayerText = (TextView)view.findViewById(R.id.fragment_tournament_white_player);
        blackPlayerText = (TextView)view.findViewById(R.id.fragment_tournament_black_player);

        engineResultAdapter = new ChessTournamentEngineResultAdapter(getActivity());
        resultsList = (ListView)view.findViewById(R.id.fragment_tournament_results);
        resultsList.setAdapter(engineResultAdapter);
        matchList = (ListView)view.findViewById(R.id.fragment_tournament_matches);
        matchList.setAdapter(matchAdapter);
        matchList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Selecting a row only rebuilds the menu, so the open-match item appears once a row is
        // checked.
        matchList.setOnItemClickListener((parent, row, position, id) -> getActivity().supportInvalidateOptionsMenu());

        toolbar = (Toolbar)view.findViewById(R.id.secondary_menu);
        // The layout may lack the secondary toolbar; if it has one, its menu is rebuilt from the
        // tournament menu and its clicks go to onMenuItemClick.
        if (toolbar != null) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.tournament);
            toolbar.setOnMenuItemClickListener(this);
        }

        // Called last, because updateViews writes to every view found above.
        setTournament(TournamentManager.getCurrentTournament());
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The menu is set up only when the host is a MainActivity whose isDrawerInitialized
        // returns false. When a toolbar exists its menu is updated and nothing is inflated into
        // the activity menu.
        if (getActivity() instanceof MainActivity && !((MainActivity)getActivity()).isDrawerInitialized()) {
            if (toolbar != null) {
                updateMenu(toolbar.getMenu());
            }
            else {
                inflater.inflate(R.menu.tournament, menu);
                updateMenu(menu);
            }
        }
    }

    /**
     * Hides every item except "new", then shows again only what applies now. Each call attaches a
     * new share provider.
     */
    private void updateMenu(Menu menu) {

        newItem = menu.findItem(R.id.menu_tournament_new);
        playItem = menu.findItem(R.id.menu_tournament_play);
        pauseItem = menu.findItem(R.id.menu_tournament_pause);
        cancelItem = menu.findItem(R.id.menu_tournament_cancel);
        closeItem = menu.findItem(R.id.menu_tournament_close);
        openMatchItem = menu.findItem(R.id.menu_tournament_open_match);
        shareItem = menu.findItem(R.id.menu_tournament_share);

        MenuItemCompat.setActionProvider(shareItem, new ShareActionProvider(getActivity()));

        playItem.setVisible(false);
        pauseItem.setVisible(false);
        cancelItem.setVisible(false);
        closeItem.setVisible(false);
        openMatchItem.setVisible(false);
        shareItem.setVisible(false);

        if (getActivity() instanceof MainActivity && !((MainActivity)getActivity()).isDrawerInitialized()) {

            // getCheckedItemPosition gives -1 when no row is checked, so the bounds test below
            // treats "nothing checked" and a stale position past the end the same way.
            int checkedItem = matchList != null ? matchList.getCheckedItemPosition() : -1;
            if (checkedItem >= 0 && checkedItem < matchList.getCount()) {
                TournamentMatch match = (TournamentMatch)matchList.getItemAtPosition(checkedItem);
                openMatchItem.setVisible(true);
            }
            else {
                openMatchItem.setVisible(false);
            }

            if (this.tournament != null) {
                // Each control's visibility is taken from the boolean that isCommandAllowed returns for
                // its command.
                playItem.setVisible(this.tournament.isCommandAllowed(TournamentCommand.PLAY));
                pauseItem.setVisible(this.tournament.isCommandAllowed(TournamentCommand.PAUSE));
                cancelItem.setVisible(this.tournament.isCommandAllowed(TournamentCommand.CANCEL));
                closeItem.setVisible(this.tournament.isCommandAllowed(TournamentCommand.CLOSE));

                // Sharing is offered whenever a tournament exists, whatever its state.
                shareItem.setVisible(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Both registrations made by this fragment are removed, so neither the manager nor the
        // tournament keeps calling back into a destroyed fragment.
        super.onDestroy();

        //Stop being notified of changes to the current tournament
        TournamentManager.removeListener(this);

        //Stop being notified of changes in the tournament
        if (this.tournament != null) {
            this.tournament.removeListener(this);
        }
    }
    //endregion

    //region activity results
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent returnData) {
        // Request code 1 is the new-tournament activity started from the "new" item; its result
        // bundle holds the tournament definition that builds the config.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Bundle extras = returnData.getExtras();

            TournamentConfigImpl config = new TournamentConfigImpl(getActivity(), extras.getBundle("com.calvelix.chess.activities.NewTournamentActivity.RETURN_TOURNAMENT_DEFINITION"));
            try {
                TournamentManager.registerTournament(getActivity(), new ChessTournamentImpl(getActivity(), gameController, config));
            }
            catch(ChessException ex) {
                // A failure while building or registering goes to the ChessException overload,
                // which shows the exception's own formatted message.
                showError(ex);
            }
        }

        // Request code 2 is the file picker started from the share submenu's PGN export. Every
        // game from getCompletedMatches is written to the chosen file in one call.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            String selectedFile = returnData.getStringExtra("com.calvelix.chess.activities.FileSelectActivity.RETURN_FILE");
            List<AnnotatedGame> games = new ArrayList<>();
            for(TournamentMatch match : tournament.getCompletedMatches()) {
                games.add(match.getPgnGame());
            }

            try {
                PgnWriter.write(getActivity(), games, selectedFile);
                showToast(R.string.message_tournament_share_export_pgn_success);
            }
            catch(IOException ex) {
                // IOException is shown through the generic overload, that is, the unknown-error
                // text with the class name and message.
                showError(ex);
            }
        }
    }
    //endregion

    //region menus
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The checked row is found the same way as in updateMenu: the position must be in range
        // before the row is read.
        int checkedItem = matchList != null ? matchList.getCheckedItemPosition() : - 1;
        TournamentMatch match = checkedItem >= 0 && checkedItem < matchList.getCount() ? (TournamentMatch)matchList.getItemAtPosition(checkedItem) : null;

        int id = item.getItemId();
        // Each command branch returns true even when there is no tournament, so the click counts
        // as handled; only ids not listed here return false.
        if(id == R.id.menu_tournament_new) {
            analytics.trackEvent("tournament_event", "new");
            Intent intent = new Intent("com.calvelix.chess.activities.NewTournamentActivity.NEW_TOURNAMENT", null, getActivity(), NewTournamentActivity.class);
            // The result is handled in onActivityResult under request code 1.
            startActivityForResult(intent, 1);
            return true;
        }

        if(id == R.id.menu_tournament_play) {
            analytics.trackEvent("tournament_event", "play");
            if(tournament != null) {
                tournament.handleCommand(TournamentCommand.PLAY);
            }
            return true;
        }
        if(id == R.id.menu_tournament_pause) {
            analytics.trackEvent("tournament_event", "pause");
            if(tournament != null) {
                tournament.handleCommand(TournamentCommand.PAUSE);
            }
            return true;
        }
        if(id == R.id.menu_tournament_cancel) {
            analytics.trackEvent("tournament_event", "cancel");
            if(tournament != null) {
                tournament.handleCommand(TournamentCommand.CANCEL);
            }
            return true;
        }
        if(id == R.id.menu_tournament_close) {
            analytics.trackEvent("tournament_event", "close");
            if(tournament != null) {
                tournament.handleCommand(TournamentCommand.CLOSE);
            }
            return true;
        }

        if(id == R.id.menu_tournament_open_match) {
            analytics.trackEvent("tournament_event", "open_game");
            return true;
        }

        return false;
    }

    /**
     * Toolbar clicks reuse the options-menu handling, so both menus act the same.
     */
    @Override public boolean onMenuItemClick(MenuItem item) {
        return onOptionsItemSelected(item);
    }
    //endregion

    //region listeners
    @Override
    public void onEvent(TournamentEvent2 event, final Object src, Object data) {
        // Only CURRENT_TOURNAMENT_CHANGED is handled; other manager events leave the view
        // unchanged.
        switch(event) {
            case CURRENT_TOURNAMENT_CHANGED: {
                // The new current tournament is read from the manager rather than from src or
                // data.
                setTournament(TournamentManager.getCurrentTournament());
                break;
            }
        }
    }

    @Override
    public void onEvent(TournamentEvent event, Object src, Object data) {
        // Every tournament event, whatever its kind, triggers a full refresh.
        switch (event) {
            //A tournament is informing listeners that it has been updated
            default: {
                updateViews();
                break;
            }
        }
    }
    //endregion

    public class ChessTournamentMatchAdapter extends ArrayAdapter<TournamentMatch> {

        public ChessTournamentMatchAdapter(Context context, List<TournamentMatch> matches) {
            super(context, R.layout.tournament_match_row, matches);
        }

        /**
         * A recycled row is reused only if its tag holds a match holder; otherwise a new row is
         * inflated and tagged, so findViewById runs once per row view.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            LayoutInflater inflater = LayoutInflater.from(getContext());
            TournamentMatch match = getItem(position);
            ChessTournamentMatchHolder holder = convertView != null && convertView.getTag() != null && convertView.getTag() instanceof  ChessTournamentMatchHolder
                    ? (ChessTournamentMatchHolder)convertView.getTag() :
                    null;

            if (holder == null) {
                convertView = inflater.inflate(R.layout.tournament_match_row, parent, false);
                holder = new ChessTournamentMatchHolder(convertView);
                convertView.setTag(holder);
            }

            // Populate the data into the template view using the data object
            holder.roundText.setText(String.format(getString(R.string.tournament_round), match.getRound()));
            // The status field is always cleared, so a recycled row shows no old text.
            holder.statusText.setText("");
            holder.whiteNameText.setText(match.getWhiteEngine().getName());
            holder.blackNameText.setText(match.getBlackEngine().getName());

            // Return the completed view to render on screen
            return convertView;
        }

        public class ChessTournamentMatchHolder {
            public TextView roundText;
            public TextView statusText;
            public TextView whiteNameText;
            public TextView blackNameText;

            public ChessTournamentMatchHolder(View view) {
                roundText = (TextView)view.findViewById(R.id.tournament_round);
                statusText = (TextView)view.findViewById(R.id.match_status);
                whiteNameText = (TextView)view.findViewById(R.id.white_engine_name);
                blackNameText = (TextView)view.findViewById(R.id.black_engine_name);
            }
        }
    }

    /**
     * Starts with an empty list and is filled only by setResults.
     */
    public class ChessTournamentEngineResultAdapter extends ArrayAdapter<EngineSummary> {

        public ChessTournamentEngineResultAdapter(Context context) {
            super(context, R.layout.tournament_result_row, new ArrayList<>());
        }

        /**
         * Each row is a single text block from formatResult, so the displayed rank is the row
         * position plus one.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            LayoutInflater inflater = LayoutInflater.from(getContext());
            EngineSummary summary = getItem(position);
            ChessTournamentEngineResultHolder holder = convertView != null && convertView.getTag() != null && convertView.getTag() instanceof  ChessTournamentEngineResultHolder
                    ? (ChessTournamentEngineResultHolder)convertView.getTag() :
                    null;

            if (holder == null) {
                convertView = inflater.inflate(R.layout.tournament_result_row, parent, false);
                holder = new ChessTournamentEngineResultHolder(convertView);
                convertView.setTag(holder);
            }

            holder.resultText.setText(formatResult(summary, position));

            // Return the completed view to render on screen
            return convertView;
        }

        /**
         * Replaces the contents completely; an empty iterable leaves the list empty.
         */
        public void setResults(Iterable<EngineSummary> summaries) {
            this.clear();
            for(EngineSummary summary : summaries) {
                add(summary);
            }
            this.notifyDataSetChanged();
        }

        /**
         * This builds one ranking block. The first line is the 1-based rank, the name left-aligned
         * in 26 columns, and total score/game count to one decimal. For example, position 0,
         * "Alpha", 2.5 and 1.5 gives " 1. Alpha" padded to 26 characters, then " 2.5/1.5". Each
         * result then adds a line with the opponent name in 28 columns, score/game count, and a line of
         * the game symbols in parentheses. String.format uses the default locale, so the decimal
         * separator can differ.
         */
        private String formatResult(EngineSummary summary, int position) {
            StringBuilder sb = new StringBuilder();
            sb.append(String.format("%2d. %-26s %.1f/%.1f", position + 1, summary.getEngine().getName(), summary.getTotalScore(), summary.getGameCount()));
            for(EngineResult engineResult : summary.getResults()) {
                sb.append(String.format("\n- %-28s %.1f/%.1f", engineResult.getEngine().getName(), engineResult.getScore(), engineResult.getGameCount()));

                //Add moves
                sb.append("\n  (");
                for(GameResult move : engineResult.getGameResults()) {
                    sb.append(move.getSymbol());
                }
                sb.append(")");
            }
            return sb.toString();
        }

        /**
         * Joins the ranking blocks in adapter order and ends each with a blank line; for example,
         * two engines give "block1\n\nblock2\n\n". With no results it returns an empty string.
         */
        public String formatClipboardText() {
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i < this.getCount(); i++) {
                EngineSummary summary = this.getItem(i);
                sb.append(formatResult(summary, i)).append("\n\n");
            }
            return sb.toString();
        }

        /**
         * Caches the one text view of a result row, so the view is found only once for each
         * inflated row.
         */
        public class ChessTournamentEngineResultHolder {
            public TextView resultText;

            public ChessTournamentEngineResultHolder(View view) {
                resultText = (TextView)view.findViewById(R.id.tournament_result_text);
            }
        }
    }

    /**
     * A share menu entry with no view of its own that opens a submenu with two actions: PGN export
     * and copying the results to the clipboard.
     */
    public class ShareActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {
        public ShareActionProvider(Context context) { super(context); }

        @Override
        public boolean hasSubMenu() {
            // Returning true makes the menu call onPrepareSubMenu each time the submenu is opened.
            return true;
        }

        @Override
        public void onPrepareSubMenu(SubMenu subMenu) {
            // The submenu is rebuilt on every opening, so it is cleared first to stop the items
            // being added twice.
            subMenu.clear();

            //List all available actions to the user

            MenuItem exportItem = subMenu.add(Menu.NONE, R.id.submenu_tournament_share_export_pgn, Menu.NONE, R.string.submenu_tournament_share_export_pgn);
            exportItem.setIcon(R.drawable.ic_action_copy);
            exportItem.setOnMenuItemClickListener(this);

            MenuItem copyItem = subMenu.add(Menu.NONE, R.id.submenu_tournament_share_copy_results_clipboard, Menu.NONE, R.string.submenu_tournament_share_copy_results_clipboard);
            copyItem.setIcon(R.drawable.ic_action_copy);
            copyItem.setOnMenuItemClickListener(this);
        }

        @Override
        public View onCreateActionView() {
            //Return null because any clicks are routed to the sub-menu
            return null;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            //Determine what action the user selected
            int id = item.getItemId();
            if( id == R.id.submenu_tournament_share_export_pgn) {
                // The action goes ahead only when the game controller's handleCommand returns true
                // for it.
                if (gameController.handleCommand(getActivity(), MenuAction.EXPORT_PGN, true)) {
                    //Export to PGN file
                    Intent intent = new Intent("com.calvelix.chess.activities.FileSelectActivity.SAVE_FILE", null, getActivity(), FileSelectActivity.class);
                    intent.putExtra("com.calvelix.chess.activities.FileSelectActivity.TITLE", getString(R.string.message_tournament_share_export_pgn_title));
                    intent.putExtra("com.calvelix.chess.activities.FileSelectActivity.EXTENSION", "pgn");
                    // The picker is asked not to overwrite an existing file; the chosen path
                    // returns to this fragment's onActivityResult under request code 2.
                    intent.putExtra("com.calvelix.chess.activities.FileSelectActivity.OVERWRITE", false);
                    startActivityForResult(intent, 2);
                    analytics.trackEvent("tournament_event", "export_pgn");
                }
            }
            else if(id == R.id.submenu_tournament_share_copy_results_clipboard
            ) {
                if (gameController.handleCommand(getActivity(), MenuAction.COPY_RESULTS_CLIPBOARD, true)) {
                    //Copy results to clipboard
                    analytics.trackEvent("tournament_event", "copy_results_clipboard");
                    // The label is the app name and the text is every ranking block from
                    // formatClipboardText.
                    ClipboardUtils.copyToClipboard(getContext(), getContext().getString(R.string.app_name), engineResultAdapter.formatClipboardText());
                    showToast(getString(R.string.message_tournament_share_copy_results_to_clipboard_success), Toast.LENGTH_SHORT);
                }
            }
            // Returns true for any item, so the submenu click never passes on to other handlers.
            return true;
        }
    }

    @Override
    protected String getScreenName() {
        // The base class sends this name to analytics in onResume.
        return "TOURNAMENT";
    }
}
