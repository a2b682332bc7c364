/*
 * Shows one server's challenges in a single-choice list and acts on the selected one. onCreate
 * registers for server attach events and picks up the category's server if it is already attached.
 * onResume adds the event listener and reloads: reloadChallenges fetches the list, and
 * setChallenges filters it by category, restores the selection and refreshes the menu. Server and
 * state callbacks arrive through handler posts, which check destroyed before touching the views.
 * The menu follows selectedChallenge: updateMenu decides which items show, and
 * onOptionsItemSelected repeats the same issued check before calling the server.
 */
package com.calvelix.chess.boardsetup;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvelix.chess.KeyValue;
import com.calvelix.chess.KeyValuePair;
import com.calvelix.chess.R;
import com.calvelix.chess.activities.MainActivity;
import com.calvelix.chess.activities.options.ServerSection;
import com.calvelix.chess.adapter.ServerChallengeAdapter;
import com.calvelix.chess.game.library.Challenge;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.model.ChessServerManager;
import com.calvelix.chess.model.ServerAttachmentEvent;
import com.calvelix.chess.model.ServerEventListener;
import com.calvelix.chess.model.ServerMessageType;
import com.calvelix.chess.model.ServerResponseHandler;
import com.calvelix.chess.model.ServerStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the challenges of the server named by the "category" argument (a ServerSection name): the
 * ones the user issued can be withdrawn, the ones the user received accepted or declined.
 */
public class ChallengeListFragment extends BaseChessFragment implements ServerEventListener, ServerStateListener, Toolbar.OnMenuItemClickListener {

    private TextView emptyMessageView;
    private ListView listView;
    private ServerChallengeAdapter adapter;
    /**
     * Every call on it is guarded by a null check, so the list stays empty while no server is
     * known.
     */
    private ChessServer server;
    private Toolbar toolbar;
    /**
     * Set at the end of onDestroy; runnables already posted to handler check it and return.
     */
    private boolean destroyed = false;
    /**
     * Backs the adapter, so it is changed in place.
     */
    private List<KeyValue<ChessServer, Challenge>> challenges = new ArrayList<>();
    /**
     * Tracks the clicked row; each reload replaces it with the matching new instance, or with null
     * when that challenge is gone.
     */
    private Challenge selectedChallenge = null;

    private ServerSection getCategory() {
        // valueOf needs the exact constant name; any other value throws IllegalArgumentException.
        return ServerSection.valueOf(getArguments().getString("category"));
    }

    private void reloadChallenges() {
        // Nothing is loaded while no server is known; onStateChanged calls this again once one
        // attaches.
        if (server != null) {
            // 30000 is passed to the handler as its timeout.
            server.loadChallengesList(new ServerResponseHandler<Iterable<Challenge>>(handler, 30000) {
                @Override
                protected void onResponse(ChessServer chessServer, Iterable<Challenge> response) {
                    // The answer can arrive after the fragment is detached, when its views and
                    // activity can no longer be used.
                    if (isAdded()) {
                        setChallenges(chessServer, response);
                    }
                }

                @Override
                protected void onError(ChessServer chessServer, Exception e) {
                    if (isAdded()) {
                        showError(e);
                    }
                }
            });
        }
    }

    private void setChallenges(ChessServer server, Iterable<Challenge> list) {
        // Cleared and refilled in place, because the adapter holds this same list.
        challenges.clear();
        for (Challenge challenge : list) {
            // Keeps only the challenges the category accepts for this server.
            if (getCategory().matches(server, challenge)) {
                challenges.add(new KeyValuePair<ChessServer, Challenge>(server, challenge));
            }
        }
        // The selection is kept by id, since a reload brings new instances.
        Challenge previous = selectedChallenge;
        selectedChallenge = null;
        listView.clearChoices();
        // If the old selection is gone, nothing stays selected; a selected id 42 that moves from
        // row 0 to row 2 leaves row 2 checked and selectedChallenge pointing at the new instance.
        for (int i = 0; previous != null && i < challenges.size(); i++) {
            if (challenges.get(i).getValue().getId() == previous.getId()) {
                selectedChallenge = challenges.get(i).getValue();
                listView.setItemChecked(i, true);
            }
        }
        adapter.notifyDataSetChanged();
        emptyMessageView.setVisibility(challenges.size() == 0 ? View.VISIBLE : View.GONE);
        // The menu depends on the selection, which may have changed or been cleared.
        getActivity().supportInvalidateOptionsMenu();
    }

    private boolean isIssued(Challenge challenge) {
        // Case-insensitive match on the user name; with no server or no source player, the
        // challenge counts as received.
        return server != null && challenge.getSourcePlayer() != null && challenge.getSourcePlayer().equalsIgnoreCase(server.getUserName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super so the fragment takes part in the options menu.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        adapter = new ServerChallengeAdapter(getActivity(), challenges);
        // The state listener spans the fragment's whole life, from here to onDestroy, while the
        // event listener only spans resume to pause.
        gameController.getServerManager().addStateListener(this);
        // Null until a server of the category's class is attached; onStateChanged sets it then.
        server = gameController.getServerManager().getServerByClass(getCategory().getServerClass());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.challenge_list, container, false);
        listView = (ListView) view.findViewById(R.id.challenge_list_view);
        emptyMessageView = (TextView) view.findViewById(R.id.challenge_list_empty_message_view);
        toolbar = (Toolbar) view.findViewById(R.id.secondary_menu);
        if (toolbar != null) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.challenge);
            toolbar.setOnMenuItemClickListener(this);
        }
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        // Stores the clicked challenge and rebuilds the menu; the bounds check ignores positions
        // outside the current list.
        listView.setOnItemClickListener((parent, row, position, id) -> {
            if (position >= 0 && position < challenges.size()) {
                selectedChallenge = challenges.get(position).getValue();
            }
            getActivity().supportInvalidateOptionsMenu();
        });
        // Hidden until the first load has shown whether the list is empty.
        emptyMessageView.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Menu items are set up only inside MainActivity while its drawer is not initialized; in
        // any other case this fragment adds nothing.
        if (getActivity() instanceof MainActivity && !((MainActivity) getActivity()).isDrawerInitialized()) {
            if (toolbar != null) {
                updateMenu(toolbar.getMenu());
            } else {
                inflater.inflate(R.menu.challenge, menu);
                updateMenu(menu);
            }
        }
    }

    /**
     * Withdraw shows for a challenge the user issued, accept and decline for one the user received.
     */
    private void updateMenu(Menu menu) {
        // A challenge the user issued shows only withdraw, a received one shows accept and
        // decline, and with no selection all three are hidden.
        boolean issued = selectedChallenge != null && isIssued(selectedChallenge);
        menu.findItem(R.id.menu_challenge_accept).setVisible(selectedChallenge != null && !issued);
        menu.findItem(R.id.menu_challenge_decline).setVisible(selectedChallenge != null && !issued);
        menu.findItem(R.id.menu_challenge_withdraw).setVisible(issued);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_challenge_refresh) {
            analytics.trackEvent("challenge_event", "refresh");
            reloadChallenges();
        } else if (server != null && selectedChallenge != null) {
            if (id == R.id.menu_challenge_accept && !isIssued(selectedChallenge)) {
                analytics.trackEvent("challenge_event", "accept");
                server.acceptChallenge(selectedChallenge);
            } else if (id == R.id.menu_challenge_decline && !isIssued(selectedChallenge)) {
                analytics.trackEvent("challenge_event", "decline");
                server.declineChallenge(selectedChallenge);
            } else if (id == R.id.menu_challenge_withdraw && isIssued(selectedChallenge)) {
                analytics.trackEvent("challenge_event", "withdraw");
                server.withdrawChallenge(selectedChallenge);
            }
        }
        // Always returns false, even after handling an item.
        return false;
    }

    @Override
    public void onEvent(final ChessServer eventServer, final ServerMessageType type, Object value, Object value2) {
        // Any change to the challenges of this fragment's server reloads the whole list.
        handler.post(() -> {
            // Compared by identity, so events from other servers, or events that arrive before
            // this server is known, are ignored.
            if (destroyed || eventServer != server) {
                return;
            }
            switch (type) {
                case CHALLENGE_ISSUED:
                case CHALLENGE_RECEIVED:
                case ISSUED_CHALLENGE_WITHDRAWN:
                case ISSUED_CHALLENGE_ACCEPTED:
                case ISSUED_CHALLENGE_DECLINED:
                case RECEIVED_CHALLENGE_ACCEPTED:
                case RECEIVED_CHALLENGE_DECLINED:
                case RECEIVED_CHALLENGE_WITHDRAWN:
                    reloadChallenges();
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    public void onStateChanged(ChessServerManager manager, final ServerAttachmentEvent event, Object className, final Object attached) {
        // The manager passes the server's class name first and the server itself second.
        handler.post(() -> {
            if (destroyed) {
                return;
            }
            // Only the first attached server of exactly the category's class is taken; a subclass
            // doesn't match, and a later attach doesn't replace it.
            if (event == ServerAttachmentEvent.SERVER_ATTACHED && server == null
                    && attached != null && attached.getClass().equals(getCategory().getServerClass())) {
                server = (ChessServer) attached;
                reloadChallenges();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume, because events that arrive while paused aren't received.
        gameController.addEventListener(this);
        reloadChallenges();
    }

    @Override
    public void onPause() {
        super.onPause();
        gameController.removeEventListener(this);
        hideProgress();
    }

    @Override
    public void onDestroy() {
        // The listener is removed before super, and destroyed is set last so that runnables
        // already queued return.
        gameController.getServerManager().removeStateListener(this);
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Toolbar items go through the same handler as the options menu.
        return onOptionsItemSelected(menuItem);
    }

    @Override
    protected String getScreenName() {
        return "CHALLENGES";
    }
}
