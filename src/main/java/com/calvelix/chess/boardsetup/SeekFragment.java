/*
 * Shows the open game seeks from one chess server, filtered by the SeekerSection named in the
 * fragment arguments, and lets the user accept another player's seek or withdraw their own. Server
 * events reach onEvent and are posted to the list view, where they replace, add or remove entries
 * in the seeks list that backs the adapter. refreshView then updates the empty message and keeps
 * the single selection on the same seek. The server is looked up in onCreate, or taken later when
 * a matching server attaches. Event listening is added in onResume and removed in onPause, and the
 * destroyed flag makes posted work stop after onDestroy.
 */
package com.calvelix.chess.boardsetup;

import android.content.Context;
import android.os.Bundle;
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

import com.calvelix.chess.ChessLabels;
import com.calvelix.chess.R;
import com.calvelix.chess.activities.MainActivity;
import com.calvelix.chess.activities.options.SeekerSection;
import com.calvelix.chess.game.library.SeekRequest;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.model.ServerAttachmentEvent;
import com.calvelix.chess.model.ServerEventListener;
import com.calvelix.chess.model.ServerMessageType;
import com.calvelix.chess.model.ServerStateListener;
import com.calvelix.chess.model.ChessServerManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SeekFragment extends BaseChessFragment implements ServerEventListener, ServerStateListener, Toolbar.OnMenuItemClickListener {

	private TextView        					emptyMessageView;
	private ListView        					listView;
	private SeekAdapter     					adapter;
	private ChessServer     					server;
	private Toolbar         					toolbar;
	/**
	 * Set in onDestroy; runnables posted earlier check it and return without touching the views.
	 */
	private boolean         					destroyed = false;
	/**
	 * True only after startListeningForSeeks has been called, so stopListening never stops a
	 * server it did not start.
	 */
	private boolean         					listening = false;
	/**
	 * The same list instance is handed to the adapter, so changes here change the rows;
	 * notifyDataSetChanged must follow before they show.
	 */
	private List<SeekRequest>         			seeks = new ArrayList<SeekRequest>();
	private SeekRequest                         selectedSeek = null;
	/**
	 * Index of selectedSeek in the list, or -1 when nothing is selected; refreshView keeps the two
	 * in step.
	 */
	private int                                 selectedPosition = -1;
    private View                                contentView;

    /**
     * Seeks older than a day show their date, younger ones their time of day.
     */
    private final static DateFormat             dateFormat = SimpleDateFormat.getDateInstance();
    private final static DateFormat             timeFormat = SimpleDateFormat.getTimeInstance();

	public SeekFragment() {}

	/**
	 * The fragment must be created with a "category" argument naming a SeekerSection constant;
	 * otherwise valueOf throws.
	 */
	private SeekerSection getCategory() {
		return SeekerSection.valueOf(getArguments().getString("category"));
	}
	
	/**
	 * Does nothing while no server is known; onStateChanged calls it again once a matching server
	 * attaches.
	 */
	private void startListening() {
		if (server != null) {
			server.startListeningForSeeks();
			listening = true;
		}
	}
	
	private void stopListening() {
		if (listening && server != null) {
			server.stopListeningForSeeks();
			listening = false;
		}
	}

	/**
	 * Replaces the whole list. Each seek goes through the category filter with update false, so
	 * the adapter is notified once at the end and not once per seek.
	 */
	private void addSeeks(ChessServer server, List<SeekRequest> newGames, boolean update) {
		seeks.clear();
		for (SeekRequest g : newGames) {
			addSeek(server, g, false);
		}
		refreshView(update);
	}
	
	/**
	 * Seeks that the category does not match are dropped, and false is returned.
	 */
	private boolean addSeek(ChessServer server, SeekRequest game, boolean update) {
		SeekerSection category = getCategory();
		boolean accepted = category.matches(server, game);
		if (accepted) {
			seeks.add(game);
			refreshView(update);
		}
		return accepted;
	}
	
	/**
	 * Does nothing unless the fragment is attached to an activity. The selection check compares by
	 * identity: if the row at selectedPosition is no longer the selected object, the object is
	 * looked up again. Example: list [A,B,C] with B selected at 1; A is removed, giving [B,C], row
	 * 1 is now C, indexOf(B) is 0, so the check moves to row 0.
	 */
	private void refreshView(boolean updateAdapter) { 
		if (isAdded() && getActivity() != null) {
			if (updateAdapter) {
				emptyMessageView.setVisibility(seeks.size() == 0 ? View.VISIBLE : View.GONE);
				adapter.notifyDataSetChanged();
			}

			if (selectedPosition != -1) {
				// The list shrank below the selected index, so the selection is dropped.
				if (selectedPosition >= adapter.getCount()) {
					selectedSeek = null;
					selectedPosition = -1;
					listView.clearChoices();
				} else if (adapter.getItem(selectedPosition) != selectedSeek) {

					if(seeks.indexOf(selectedSeek) != -1){
						selectedPosition = seeks.indexOf(selectedSeek);
						listView.clearChoices();
						listView.setItemChecked(selectedPosition, true);
					} else {
						selectedSeek = null;
						selectedPosition = -1;
						listView.clearChoices();
					}
				}
				// Rebuilds the menu so updateMenu can show or hide accept and withdraw for the new
				// selection.
				getActivity().supportInvalidateOptionsMenu();
			}
		}
	}
	
	/**
	 * Matches on getId() instead of object identity. Only the first match is removed, and nothing
	 * refreshes when there is no match.
	 */
	private void removeSeek(ChessServer server, SeekRequest game) {
		SeekRequest match = null;
		for (SeekRequest g : seeks) {
			if (g.getId() == game.getId()) {
				match = g;
				break;
			}
		}
		if (match != null) {
			seeks.remove(match);
			refreshView(true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the fragment takes part in the options menu.
        setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);

		// The host must be a MainActivity, or this cast throws.
		gameController = ((MainActivity) getActivity()).getChessController();
		adapter = new SeekAdapter(getActivity().getApplicationContext(), seeks);
		// Registered for the whole fragment lifetime, up to onDestroy, so a server that attaches
		// while the fragment is paused is still noticed.
		gameController.getServerManager().addStateListener(this);
		// May be null if that server is not attached yet; onStateChanged fills it in later.
		server = gameController.getServerManager().getServerByClass(getCategory().getServerClass());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.seeker_list, container, false);
		listView = (ListView) contentView.findViewById(R.id.seeker_list_view);
		emptyMessageView = (TextView) contentView.findViewById(R.id.seeker_list_empty_message_view);
        toolbar = (Toolbar) contentView.findViewById(R.id.secondary_menu);
        // The toolbar is optional in the layout. When it is present, its menu is rebuilt from the
        // seek menu and its clicks go through onMenuItemClick.
        if (toolbar != null) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.seek);
            toolbar.setOnMenuItemClickListener(this);
        }

        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        final SeekFragment fragment = this;
        // A tap only records the selection and refreshes the menu; the action is taken from the
        // menu.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (position >= 0 && position < listView.getCount()) {
                fragment.selectedSeek = (SeekRequest) fragment.listView.getItemAtPosition(position);
                fragment.selectedPosition = position;
            }
            getActivity().supportInvalidateOptionsMenu();
        });

        // A long press acts at once: the user's own seek (names compared ignoring case) is
        // withdrawn, any other is accepted. The list is not changed here; it waits for the
        // server's event. The press is consumed only when a request was sent.
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            if (position >= 0 && position < listView.getCount()) {
                SeekRequest seek = (SeekRequest) fragment.listView.getItemAtPosition(position);
                if (fragment.server != null && seek != null) {
                    if (seek.getSourcePlayer().equalsIgnoreCase(fragment.server.getUserName())) {
                        fragment.server.removeSeek(seek);
                    } else {
                        fragment.server.acceptSeek(seek);
                    }
                    return true;
                }
            }
            return false;
        });
        listView.setAdapter(adapter);
		// Stays hidden until the first refresh that updates the adapter decides whether the list
		// is empty.
		emptyMessageView.setVisibility(View.GONE);
		return contentView;
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The menu is set only when the host is a MainActivity whose isDrawerInitialized() returns
        // false. With a toolbar, the toolbar's menu is updated and nothing is inflated into the
        // options menu.
        if(getActivity() instanceof MainActivity && !((MainActivity)getActivity()).isDrawerInitialized()) {
            if (toolbar != null) {
                Menu toolbarMenu = toolbar.getMenu();
                updateMenu(toolbarMenu);
            } else {
                inflater.inflate(R.menu.seek, menu);
                updateMenu(menu);
            }
        }
    }

    /**
     * Both items are hidden first, then at most one is shown, depending on whether the selected
     * seek belongs to the logged-in user. The menu must contain both item ids, since findItem
     * results are used without a null check.
     */
    private void updateMenu(Menu menu) {
        MenuItem acceptMenuItem = menu.findItem(R.id.menu_seek_accept);
        MenuItem withdrawMenuItem = menu.findItem(R.id.menu_seek_withdraw);
        acceptMenuItem.setVisible(false);
        withdrawMenuItem.setVisible(false);
        if (selectedSeek != null) {
            if (selectedSeek.getSourcePlayer().equalsIgnoreCase(server.getUserName())) {
                withdrawMenuItem.setVisible(true);
            } else {
                acceptMenuItem.setVisible(true);
            }
        }
    }

    /**
     * Ownership is checked again before acting, so a menu that was not refreshed cannot withdraw
     * someone else's seek or accept the user's own. It returns false on every path.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (selectedSeek != null) {
            int id = item.getItemId();
            if (id == R.id.menu_seek_withdraw) {
                if (server != null && selectedSeek != null && selectedSeek.getSourcePlayer().equalsIgnoreCase(server.getUserName())) {
                    analytics.trackEvent("seeker_event", "withdraw");
                    server.removeSeek(selectedSeek);
                }
            } else if (id == R.id.menu_seek_accept) {
                if (server != null && selectedSeek != null && !selectedSeek.getSourcePlayer().equalsIgnoreCase(server.getUserName())) {
                    analytics.trackEvent("seeker_event", "accept");
                    server.acceptSeek(selectedSeek);
                }
            }
        }
        return false;
    }

    @Override
	public void onEvent(final ChessServer server, final ServerMessageType type, final Object value, final Object value2) {
		
		final SeekFragment fragment = this;
		
		// View.post runs the work on the UI thread, which owns seeks and the adapter. listView
		// exists by then, because this listener is only added in onResume.
		listView.post(() -> {
            if (fragment.destroyed) {
                return;
            }
            switch (type) {
                case SEEK_LIST_RECEIVED:
                    // The type of value depends on the message type: a list for SEEK_LIST_RECEIVED
                    // and a single seek for the others handled here.
                    fragment.addSeeks(server, (List<SeekRequest>) value, true);
                    break;

                case SEEK_RECEIVED:
                    fragment.addSeek(server, (SeekRequest) value, true);
                    break;

                // Accepted, withdrawn and matched seeks all leave the list; other message types
                // are ignored.
                case SEEK_ACCEPTED:
                case SEEK_WITHDRAWN:
                case SEEK_MATCHED:
                    fragment.removeSeek(server, (SeekRequest) value);
                    break;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Paired with onPause, so events and seek listening are added and removed together.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (gameController != null) {
            gameController.addEventListener(this);
            startListening();
        }
    }


	@Override
	public void onPause() {
		super.onPause();
		if (gameController != null) {
			gameController.removeEventListener(this);
			stopListening();
		}
	}

    /**
     * The state listener is removed first, and destroyed is set so runnables already posted do
     * nothing.
     */
    @Override
    public void onDestroy() {
        gameController.getServerManager().removeStateListener(this);
        super.onDestroy();
        destroyed = true;
    }

	@Override
	public void onStateChanged(ChessServerManager state, final ServerAttachmentEvent event, final Object data, final Object type) {
		final SeekFragment fragment = this;
		
		// Only SERVER_ATTACHED is handled, and only while no server is known. The type argument
		// carries the server, and its exact class must equal the category's server class, so
		// subclasses do not match. Listening starts as soon as the server is taken.
		handler.post(() -> {
            if (destroyed) {
                return;
            }
            switch (event) {
                case SERVER_ATTACHED:
                    if (fragment.server == null) {
                        if (type.getClass().equals(fragment.getCategory().getServerClass())) {
                            fragment.server = (ChessServer) type;
                            fragment.startListening();
                        }
                    }
                    break;
            }
        });

	}

    /**
     * Toolbar clicks share the options-menu logic.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return onOptionsItemSelected(menuItem);
    }

    @Override
    protected String getScreenName() {
        return "SEEKERS";
    }

    /**
     * An inner class so getView can read the fragment's seeks list directly.
     */
    public class SeekAdapter extends ArrayAdapter<SeekRequest> {
		
		public SeekAdapter(Context context, List<SeekRequest> items) {
			super(context, R.layout.seeker_row, items);
		}

        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View rowView = convertView;
			SeekRequest seek = seeks.get(position);
			SeekHolder holder;
			// A recycled row is reused only if its tag is a SeekHolder; otherwise a new row is
			// inflated and gets a holder.
			if (rowView == null || rowView.getTag() == null || !(rowView.getTag() instanceof SeekHolder)) {
                rowView = inflater.inflate(R.layout.seeker_row, null, false);
                holder = new SeekHolder(rowView);
                rowView.setTag(holder);
            } else {
                holder = (SeekHolder) rowView.getTag();
            }
            holder.playerName.setText(seek.getSourcePlayer());
            // The rating is shown in parentheses, or left blank when the seek has none.
            String rating = seek.getRating() != null ? "(" + ChessLabels.describeRating(getContext(), seek.getRating()) + ")" : "";
            holder.playerRating.setText(rating);
            holder.playerColor.setText(ChessLabels.describeColour(getContext(), seek.getColorType(), false));
            holder.rated.setText(ChessLabels.describeRated(getContext(), seek.isRated()));
            // The game type is shown only for timed seeks.
            holder.gameType.setText(seek.isTimed() ? ChessLabels.describeGameType(getContext(), seek.getGameType()) : "");
            holder.timeLimit.setText(ChessLabels.formatTimeControl(getContext(), seek.isTimed(), seek.getInitialTimeMin(), seek.getIncrementTimeSec()));
            // 1000*60*60*24 = 86,400,000 ms, one day. A seek created 30 hours ago shows its date;
            // one created 2 hours ago shows its time.
            if (System.currentTimeMillis() - seek.getCreatedTime().getTime() > 1000 * 60 * 60 * 24) {
                holder.time.setText(dateFormat.format(seek.getCreatedTime()));
            } else {
                holder.time.setText(timeFormat.format(seek.getCreatedTime()));
            }
            return rowView;
		}

        /**
         * Looks up the row's views once per inflated row, so recycled rows skip findViewById.
         */
        public class SeekHolder {
            public TextView playerName;
            public TextView playerRating;
            public TextView playerColor;
            public TextView rated;
            public TextView gameType;
            public TextView timeLimit;
            public TextView time;

            public SeekHolder(View view) {
                playerName = (TextView) view.findViewById(R.id.fragment_seek_player_name);
                playerRating = (TextView) view.findViewById(R.id.fragment_seek_player_rating);
                playerColor = (TextView) view.findViewById(R.id.fragment_seek_player_color);
                rated = (TextView) view.findViewById(R.id.fragment_seek_rated);
                gameType = (TextView) view.findViewById(R.id.fragment_seek_game_type);
                timeLimit = (TextView) view.findViewById(R.id.fragment_seek_time_limit);
                time = (TextView) view.findViewById(R.id.fragment_seek_time);
            }
        }
	}
}
