/*
 * Shows the moves an opening book offers for the board's current position, both as a list and as
 * arrows on a chessboard, and lets the user play them, step back, flip the board, copy or load a
 * FEN, and install new books. Every change of position goes through loadEntries, which refills the
 * shared entries and arrows lists from the current book and then calls updateViews to push them to
 * the move text, the list adapter and the board view. The board is rebuilt in onCreate from saved
 * state or a fenString argument, and saved in onSaveInstanceState under the same keys. File
 * selection and download results come back to onActivityResult under request codes 1 and 2.
 */
package com.calvelix.chess.boardsetup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ActionProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvelix.chess.ClipboardUtils;
import com.calvelix.chess.MenuAction;
import com.calvelix.chess.R;
import com.calvelix.chess.activities.OpeningBookDownloadActivity;
import com.calvelix.chess.activities.FileSelectActivity;
import com.calvelix.chess.activities.MainActivity;
import com.calvelix.chess.adapter.OpeningBookEntryAdapter;
import com.calvelix.chess.bundle.BoardBundler;
import com.calvelix.chess.bundle.BoardBundlerFactory;
import com.calvelix.chess.canvas.CanvasChessBoardView;
import com.calvelix.chess.canvas.highlight.HighlightStyle;
import com.calvelix.chess.dialog.NewLocalGameDialog;
import com.calvelix.chess.dialog.NewOpeningBookDialog;
import com.calvelix.chess.game.Game;
import com.calvelix.chess.game.GameFactory;
import com.calvelix.chess.game.Move;
import com.calvelix.chess.game.MoveNotation;
import com.calvelix.chess.game.MoveText;
import com.calvelix.chess.game.OpeningBookFormat;
import com.calvelix.chess.openingbook.BookEntry;
import com.calvelix.chess.openingbook.BookSource;
import com.calvelix.chess.openingbook.OpeningBook;
import com.calvelix.chess.openingbook.OpeningBooks;
import com.calvelix.chess.preferences.BoardMode;
import com.calvelix.chess.preferences.BoardSizePreferences;
import com.calvelix.chess.views.Arrow;
import com.calvelix.chess.views.BoardListener;
import com.calvelix.chess.views.FromToPair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the board view's listener and as the secondary toolbar's click listener; toolbar
 * clicks go through onOptionsItemSelected, so both menus share one handler.
 */
public class OpeningBookFragment extends BaseChessFragment implements BoardListener, Toolbar.OnMenuItemClickListener {
    private Game board;
    private CanvasChessBoardView boardView;
    private boolean boardFlipped = false;
    private LinearLayout activeView;
    private ListView entryList;
    private TextView appliedMovesView;
    private OpeningBookEntryAdapter adapter;
    private Toolbar secondaryToolbar;
    
	/**
	 * Kept in the same order as arrows, one arrow per entry, and both are rebuilt together in
	 * loadEntries.
	 */
	private List<BookEntry> entries = new ArrayList<>();
	private List<Arrow> arrows = new ArrayList<>();

	private void loadEntries() {
		try {
			// Both lists are cleared first, so a failed lookup or a null result leaves no moves
			// listed or drawn from the previous position.
			entries.clear();
			arrows.clear();

			// Load the current position up in the opening book
			List<BookEntry> bookEntries = OpeningBooks.getBookEntries(OpeningBooks.getCurrentBook(), board.getCurrentNode());

			if (bookEntries != null) {
				// Add the entries to the list
				for (BookEntry entry : bookEntries) {
					entries.add(entry);

					FromToPair possibleMove = new FromToPair(entry.getMove().getFromSquare(), entry.getMove().getToSquare());
					// The alpha channel scales with the entry's weight on a yellow arrow; for
					// example, a weight of 0.5 gives 127.5, which the int cast truncates to 127,
					// while a weight of 1.0 gives a fully opaque 255.
					int color = Color.argb((int) (entry.getWeight() * 255.0), 0xff, 0xff, 0x00);
					Arrow arrow = new Arrow(possibleMove, HighlightStyle.ARROW, color);
					arrows.add(arrow);
				}
			}
		} catch (IOException e) {
			// The views are still updated after an error, so the cleared lists are shown rather
			// than stale ones.
			showError(e);
		}

		updateViews();
	}

	private void updateViews() {
		// Update the move display listing
		List<String> moveStrings = new ArrayList<>();
		List<Move> moves = board.getPastMoves();
		for (Move move : moves) {
			moveStrings.add(move.getSan());
		}

		// The SAN strings of every move played so far are formatted as one move list, and the
		// layout depends on whether the device is in portrait orientation.
		MoveText moveList = MoveNotation.buildMoveList(0,
																									 moveStrings.toArray(
																											 new String[0]),
																									 null,
																									 getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
		// The move list text is HTML, so it is parsed before being shown.
		appliedMovesView.setText(Html.fromHtml(moveList.getText()));

		adapter.updateEntries(entries);
		adapter.notifyDataSetChanged();

		boardView.setOpeningBookArrows(arrows);
		boardView.invalidate();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This is set before super.onCreate so the fragment takes part in options menu creation.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        
        if (savedInstanceState != null && savedInstanceState.containsKey("chessBoard")) {
        	// The bundler is picked by the name stored under chessBoardType, which is the name
        	// onSaveInstanceState records alongside the chessBoard bundle.
        	BoardBundler bundler = BoardBundlerFactory.bundlerForName(savedInstanceState.getString("chessBoardType"));
        	board = GameFactory.createFromSnapshot(bundler.fromBundle(savedInstanceState.getBundle("chessBoard")));
        } else {
        	// Without saved state, the fragment starts with a new game from the factory.
        	board = GameFactory.create(null, null);
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("boardFlipped")) {
        	boardFlipped = savedInstanceState.getBoolean("boardFlipped");
        }

        // When no board was restored and the argument is present, its position is loaded onto the
        // new board.
        if ((savedInstanceState == null || !savedInstanceState.containsKey("chessBoard")) && getArguments() != null && getArguments().containsKey("fenString")) {
        	// The position string is applied only on a fresh start, so a restored board is not
        	// reset to the argument's position after a configuration change.
        	board.loadGame(getArguments().getString("fenString"), null, null);
        }
    }

	private ImageButton firstMoveButton;
	private ImageButton prevMoveButton;

	private TextView emptyMessageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.opening_book, container, false);
        
        activeView = (LinearLayout) view.findViewById(R.id.fragment_opening_book_active_view);
        boardView = (CanvasChessBoardView) view.findViewById(R.id.fragment_opening_book_chessboard);
        // The board is placed with the flip state restored in onCreate and the size stored for the
        // openings board mode.
        boardView.setPosition(board, boardFlipped, true, BoardSizePreferences.getSize(getActivity(), BoardMode.OPENINGS));
		boardView.setCanApplyMove(true);
        boardView.setListener(this);

		// Create the adapter and add it to the ListView
		adapter = new OpeningBookEntryAdapter(getActivity());

		entryList = (ListView)view.findViewById(R.id.fragment_opening_book_entry_list);
		entryList.setAdapter(adapter);
		entryList.setDivider(null);
		entryList.setDividerHeight(0);
		// Tapping a list row plays that book move on the board and then reloads the entries for
		// the new position; the index check ignores positions outside the adapter's range.
		entryList.setOnItemClickListener((av, v, i, l) -> {
			if (i >= 0 && i <adapter.getCount()) {
				BookEntry entry = adapter.getItem(i);

				board.placePiece(entry.getMove(), null, true);
				loadEntries();
			}
		});

        secondaryToolbar = (Toolbar) view.findViewById(R.id.secondary_menu);
        if (secondaryToolbar != null) {
            // The menu is cleared before inflating so recreating the view does not add the opening
            // book items a second time.
            secondaryToolbar.getMenu().clear();
            secondaryToolbar.inflateMenu(R.menu.opening_book);
            secondaryToolbar.setOnMenuItemClickListener(this);
        }

		appliedMovesView = (TextView) view.findViewById(R.id.fragment_opening_book_applied_moves);
		firstMoveButton = (ImageButton) view.findViewById(R.id.fragment_opening_book_first_move_button);
		prevMoveButton = (ImageButton) view.findViewById(R.id.fragment_opening_book_prev_move_button);
		emptyMessageView = (TextView) view.findViewById(R.id.fragment_opening_book_empty_message_view);

		// Rewinds to the start of the game: the loop steps back until stepBack reports that no
		// earlier move remains, then the board is invalidated once and the entries are reloaded.
		firstMoveButton.setOnClickListener((v) -> {
			synchronized (board) {
				while (board.stepBack(false)) {
				}

				board.invalidate();
				loadEntries();
			}
		});

		prevMoveButton.setOnClickListener((v) -> {

			synchronized (board) {
				// Steps back a single move, then refreshes the book moves for the earlier
				// position.
				board.stepBack(true);
				loadEntries();
			}
		});

		// Exactly one of the two views is visible, depending on whether a current book exists;
		// this is only checked when the view is created.
		activeView.setVisibility(OpeningBooks.getCurrentBook() != null ? View.VISIBLE : View.GONE);
		emptyMessageView.setVisibility(OpeningBooks.getCurrentBook() != null ? View.GONE : View.VISIBLE);

		return view;
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater); 
        
        // The menu is set up only while the host MainActivity's drawer is not initialized. When
        // the secondary toolbar exists, its own inflated menu is used; otherwise the items go into
        // the options menu.
        if ((getActivity() instanceof MainActivity) && !((MainActivity) getActivity()).isDrawerInitialized()) {
            if (secondaryToolbar != null) {
                setupOptionsMenu(secondaryToolbar.getMenu());
            } else {
                inflater.inflate(R.menu.opening_book, menu);
                setupOptionsMenu(menu);
            }
        }
    }
    
    private MenuItem shareMenuItem;

    private void setupOptionsMenu(Menu menu) {
        MenuItem newGameItem = menu.findItem(R.id.menu_opening_book_new_game);
        MenuItem refreshListItem = menu.findItem(R.id.menu_opening_book_refresh);
        menu.findItem(R.id.menu_opening_book_load);
        // The refresh item stays hidden, and sharing is offered only when a book is selected.
        refreshListItem.setVisible(false);
        shareMenuItem = menu.findItem(R.id.menu_opening_book_share);
        shareMenuItem.setVisible(OpeningBooks.getCurrentBook() != null);

    	// Both the new game and share items get providers that replace a plain click with a
    	// submenu.
    	NewGameActionProvider provider = new NewGameActionProvider(getActivity());
        MenuItemCompat.setActionProvider(newGameItem, provider);
    	ShareActionProvider shareProvider = new ShareActionProvider(getActivity());
        MenuItemCompat.setActionProvider(shareMenuItem, shareProvider);
    }

    @Override
    protected String getScreenName() {
        return "OPENING_BOOK";
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Entries are reloaded every time the fragment resumes, so the list and arrows match the
    	// current book and position.
    	loadEntries();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any progress display is hidden while the fragment is paused.
        hideProgress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the file selector started by openFileSelector.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String filename = data.getStringExtra("com.calvelix.chess.activities.FileSelectActivity.RETURN_FILE");
            String name = filename;
            // The display name is the part after the last slash; for example, a file at
            // books/main.bin is shown as main.bin.
            if (filename.contains("/")) {
                name = filename.substring(filename.lastIndexOf("/") + 1);
            }
            final OpeningBook book = new OpeningBook(BookSource.SD_CARD, filename, name);
            // Books chosen from storage are always treated as Polyglot files.
            book.setType(OpeningBookFormat.POLYGLOT);
            Dialog dialog = new NewOpeningBookDialog(getActivity(), gameController, book);

            dialog.setOnDismissListener((d) -> {
                // The book is registered only if the user confirmed the dialog, not when it was
                // cancelled.
                if (!((NewOpeningBookDialog) d).isCancelled()) {
                    OpeningBooks.registerBook(getActivity(), book);
                }
            });

            dialog.show();
        }

        // Request code 2 is the download activity; the downloaded book is described by the
        // result's extras and registered without a confirmation dialog.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            String filename = data.getStringExtra("com.calvelix.chess.activities.OpeningBookDownloadActivity.DOWNLOADED_FILE");
            String bookName = data.getStringExtra("com.calvelix.chess.activities.OpeningBookDownloadActivity.OPENING_BOOK_NAME_PARAMETER");

            final OpeningBook book = new OpeningBook(BookSource.SERVER, filename, bookName);

            OpeningBookFormat type = OpeningBookFormat.valueOf(data.getStringExtra("com.calvelix.chess.activities.OpeningBookDownloadActivity.OPENING_BOOK_TYPE_PARAMETER"));

            book.setType(type);
            // The version falls back to 1 when the result does not carry one.
            book.setVersion(data.getIntExtra("com.calvelix.chess.activities.OpeningBookDownloadActivity.OPENING_BOOK_VERSION_PARAMETER", 1));
            book.setAuthor(data.getStringExtra("com.calvelix.chess.activities.OpeningBookDownloadActivity.OPENING_BOOK_AUTHOR_PARAMETER"));
            book.setDescription(data.getStringExtra("com.calvelix.chess.activities.OpeningBookDownloadActivity.OPENING_BOOK_DESCRIPTION_PARAMETER"));
            OpeningBooks.registerBook(getActivity(), book);
        }
    }

    /**
     * With no action view and hasSubMenu returning true, tapping the share item opens the submenu
     * built in onPrepareSubMenu.
     */
    public class ShareActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {
    	public ShareActionProvider(Context context) {
    		super(context);
    	}
    
    	@Override
    	public View onCreateActionView() {
    		return null;
    	}

		@Override
		public void onPrepareSubMenu(SubMenu subMenu) {
			// The submenu is rebuilt each time it is prepared, so it is cleared first to avoid
			// duplicate items.
			subMenu.clear();

			subMenu.add(Menu.NONE, R.id.submenu_opening_book_share_copy_to_fen_clipboard, 0, R.string.submenu_opening_book_share_copy_to_fen_clipboard)
					.setIcon(R.drawable.ic_action_copy)
					.setOnMenuItemClickListener(this);
			subMenu.add(Menu.NONE, R.id.submenu_opening_book_share_copy_from_fen_clipboard, 0, R.string.submenu_opening_book_share_copy_from_fen_clipboard)
					.setIcon(R.drawable.ic_action_copy)
					.setOnMenuItemClickListener(this);
		}

    	@Override
    	public boolean onMenuItemClick(MenuItem item) {
    		switch (item.getItemId()) {
    			case R.id.submenu_opening_book_share_copy_to_fen_clipboard:
                    // Copies the board's current FEN to the clipboard, labelled with the app name,
                    // but only if the game controller allows the command.
                    if (gameController.handleCommand(getActivity(), MenuAction.COPY_FEN_CLIPBOARD, true)) {
						analytics.trackEvent("opening_book_event", "copy_fen_clipboard");
						ClipboardUtils.copyToClipboard(getContext(), getContext().getString(R.string.app_name), board.getFen());
						showToast(getString(R.string.message_board_setup_share_fen_copy_to_clipboard_success), Toast.LENGTH_SHORT);
					}
    				break;
    			case R.id.submenu_opening_book_share_copy_from_fen_clipboard:
					if (gameController.handleCommand(getActivity(), MenuAction.COPY_FEN_CLIPBOARD, true)) {
						analytics.trackEvent("opening_book_event", "load_fen_clipboard");
						// Loading from the clipboard replaces the board position and reloads the
						// book moves. Any exception from loadGame shows the load failure dialog,
						// and empty clipboard text shows a separate failure message.
						String fenNotation = ClipboardUtils.getClipboardText(getContext());
						if (fenNotation != null) {
							try {
								board.loadGame(fenNotation, null, null);
								loadEntries();
								showToast(getString(R.string.message_opening_book_share_fen_copy_from_clipboard_success), Toast.LENGTH_SHORT);
							} catch (Exception e) {
								showDialog(getString(R.string.message_opening_book_share_fen_copy_from_clipboard_failure));
							}
						} else {
							showDialog(getString(R.string.message_board_setup_share_fen_copy_from_clipboard_failure));
						}
					}
    				break;
			}

    		// Every click is reported as handled, including item ids this switch does not match.
    		return true;
    	}
    
    	@Override
    	public boolean hasSubMenu() {
    		return true;
    	}
    }

    /**
     * Same submenu pattern as the share provider, with a single item that starts a local game from
     * the current position.
     */
    public class NewGameActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {

        public NewGameActionProvider(Context context) {
            super(context);
        }

        @Override
        public void onPrepareSubMenu(SubMenu subMenu) {
            subMenu.clear();
            subMenu.add(0, R.id.submenu_board_new_local_game_position, 0, R.string.submenu_board_new_local_game_position)
                    .setIcon(R.drawable.ic_action_edit)
                    .setOnMenuItemClickListener(this);
        }

        @Override
        public View onCreateActionView() {
            return null;
        }

        @Override
        public boolean hasSubMenu() {
            return true;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int id = item.getItemId();
            if (id == R.id.submenu_board_new_local_game_position) {
                if (gameController.handleCommand(getActivity(), MenuAction.START_GAME_FROM_POSITION, true)) {
                    // The dialog receives the board's FEN, so the new game starts from the
                    // position being viewed.
                    new NewLocalGameDialog(getActivity(), gameController, board.getFen()).show();
                }
            }
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_opening_book_refresh) {
			// Refresh is only tracked and reported as handled; nothing is reloaded here.
			analytics.trackEvent("opening_book_event", "refresh");
			return true;
		} else {
			if (id == R.id.menu_opening_book_load) {
				analytics.trackEvent("opening_book_event", "load");
				openFileSelector();
				return true;
			} else if (id == R.id.menu_opening_book_download) {
				// Request code 2: the downloaded book is installed in onActivityResult.
				analytics.trackEvent("opening_book_event", "download");
				startActivityForResult(new Intent(getActivity(), OpeningBookDownloadActivity.class), 2);
				return true;
			} else if (id == R.id.menu_opening_book_flip_board) {
				analytics.trackEvent("opening_book_event", "flip_board");
				boardFlipped = !boardFlipped;
				boardView.setBoardFlipped(boardFlipped);
				// After flipping, the entries are reloaded so the arrows are redrawn for the new
				// orientation.
				loadEntries();
			}
		}

        return false;
    }

    private void openFileSelector() {
        // The selector's result comes back to onActivityResult under request code 1, with the
        // chosen path in the RETURN_FILE extra.
        Intent fileSelectIntent = new Intent("com.calvelix.chess.activities.FileSelectActivity.OPEN_FILE", null, getActivity(), FileSelectActivity.class);
        fileSelectIntent.putExtra("com.calvelix.chess.activities.FileSelectActivity.TITLE", getString(R.string.message_opening_book_open_title));
        startActivityForResult(fileSelectIntent, 1);
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (boardView != null) {
			// The board view is released when the fragment's view is torn down, since a new one is
			// created in onCreateView.
			boardView.release();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		BoardBundler bundler = BoardBundlerFactory.bundlerFor(board);

		// The keys written here are the ones onCreate reads back to rebuild the board and restore
		// the flip state.
		outState.putBundle("chessBoard", bundler.toBundle(board.saveState()));
		outState.putString("chessBoardType", bundler.getName());
		outState.putBoolean("boardFlipped", boardFlipped);
	}

	// BoardListener
    @Override
	public void onSelected(Object key) {
    	// Selecting a square only redraws the board; a move is played only from onMoved.
    	boardView.invalidate();
    }
    
	@Override
	public void onReleased(Object source, int slot) {}
	
	@Override
	public void onMoved(Object source, int slot) {
		// Collects every book move that starts or ends on the touched square. For example, if two
		// book moves leave that square, nothing is played.
		List<BookEntry> moves = new ArrayList<BookEntry>();

		for (BookEntry entry : entries) {
			if (entry.getMove().getFromSquare() == slot || entry.getMove().getToSquare() == slot)
				moves.add(entry);
		}


		// A move is played only when exactly one book move matches, so an ambiguous or unmatched
		// touch leaves the board unchanged.
		if (moves.size() == 1) {
			board.placePiece(moves.get(0).getMove(), null, true);
			loadEntries();
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return onOptionsItemSelected(item);
	}
}
