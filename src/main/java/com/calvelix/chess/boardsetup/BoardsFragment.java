/*
 * Hosts the chess board screen. It embeds a GameBoardFragment in board_content, builds the board
 * action menu and sends menu choices to the active game held by the inherited gameController. The
 * menu goes on a secondary toolbar when the layout has one and into the activity's options menu
 * otherwise. Each action's visibility follows the active game's can... queries, and
 * supportInvalidateOptionsMenu rebuilds the menu when the controller reports that the game or its
 * actions changed. Three inner action providers fill the New game, Share and Configure submenus
 * each time they open. Changes to the board quality and scale preferences recreate the board
 * fragment.
 */
package com.calvelix.chess.boardsetup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import android.widget.Toast;

import com.calvelix.chess.AnalyticsTracker;
import com.calvelix.chess.ChessEvent;
import com.calvelix.chess.ControllerListener;
import com.calvelix.chess.GameController;
import com.calvelix.chess.KeyValue;
import com.calvelix.chess.KeyValuePair;
import com.calvelix.chess.MenuAction;
import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.R;
import com.calvelix.chess.activities.FileSelectActivity;
import com.calvelix.chess.activities.MainActivity;
import com.calvelix.chess.activities.options.NavigationItem;
import com.calvelix.chess.dialog.AbortConfirmDialogs;
import com.calvelix.chess.dialog.AnalysisGameDialog;
import com.calvelix.chess.dialog.BoardEnginesDialog;
import com.calvelix.chess.dialog.BoardSizeDialog;
import com.calvelix.chess.dialog.CanvasLayoutDialog;
import com.calvelix.chess.dialog.CanvasThemeDialog;
import com.calvelix.chess.dialog.ChallengeDialog;
import com.calvelix.chess.dialog.NewLocalGameDialog;
import com.calvelix.chess.dialog.NewRemoteGameDialog;
import com.calvelix.chess.dialog.PromotionDialogs;
import com.calvelix.chess.dialog.ResignConfirmDialogs;
import com.calvelix.chess.dialog.ServerUnavailableDialog;
import com.calvelix.chess.dialog.TakebackDialog;
import com.calvelix.chess.fragments.game.GameBoardFragment;
import com.calvelix.chess.game.GameStatus;
import com.calvelix.chess.game.Side;
import com.calvelix.chess.game.library.PlayerProfile;
import com.calvelix.chess.game2.AbstractChessGame;
import com.calvelix.chess.game2.AnalysisChessGame;
import com.calvelix.chess.game2.LibraryGame;
import com.calvelix.chess.game2.LocalChessGame;
import com.calvelix.chess.game2.RemoteChessGame;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.pgn.PgnWriter;
import com.calvelix.chess.presenter.ScreenPresenter;

import java.io.IOException;

/**
 * Holds three listener registrations. The controller listener lives from onResume to onPause, the
 * preference listener from onCreate to onDestroy, and the toolbar click listener is attached in
 * replaceBoardFragment each time the toolbar menu is re-inflated.
 */
public class BoardsFragment extends BaseChessFragment implements
		ControllerListener,
		SharedPreferences.OnSharedPreferenceChangeListener,
		Toolbar.OnMenuItemClickListener {

    private static final String TAG = "BoardsFragment";

    /**
     * Request code for the file picker that ShareActionProvider starts; onActivityResult acts only
     * on results that carry this code.
     */
    private static final int REQUEST_CODE_SAVE_PGN = 0x1;

    /**
     * Set from outside through setBoardView. Its view type becomes the GameBoardFragment argument
     * and the analytics path. replaceBoardFragment reads it inside a try block, so a null there is
     * only logged, while trackScreen and onSharedPreferenceChanged read it directly.
     */
    private ScreenPresenter boardView;

    /**
     * Null when the inflated layout lacks board_secondary_menu; in that case onCreateOptionsMenu
     * inflates the board menu into the activity menu instead.
     */
    private Toolbar secondaryToolbar;
	/**
	 * These item fields are looked up again by bindMenuItems on every options menu rebuild and
	 * cleared in onDestroy.
	 */
	private MenuItem newGameItem;
	private MenuItem requestHintItem;
	private MenuItem stopHintItem;
	private MenuItem startAnalysisItem;
	private MenuItem stopAnalysisItem;
	private MenuItem engineThinkingItem;
	private MenuItem takebackItem;
	private MenuItem resignItem;
	private MenuItem abortItem;
	private MenuItem stopObservingItem;
	private MenuItem closeGameItem;
	private MenuItem shareItem;
	private MenuItem configureItem;
	
	/**
	 * Set in onDestroy and checked by the runnables that onControllerEvent posts, because a
	 * runnable already queued on the handler can run after the fragment is gone.
	 */
	private boolean destroyed = false;

	/**
	 * Only acts while the fragment is attached, since getActivity() is null otherwise. The
	 * invalidation makes the activity call onCreateOptionsMenu again, and bindMenuItems then
	 * recomputes each item's visibility from the current game.
	 */
	private void refreshActivity() {
		if (isAdded()) {
			getActivity().supportInvalidateOptionsMenu();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before super so that the fragment takes part in onCreateOptionsMenu. The
		// preference listener registered below is removed in onDestroy.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		PrefsHelper.registerListener(getActivity(), this);
	}

	@Override
	protected void trackScreen() {
		// Records the screen name together with the board's view type, so switching between the 2D
		// and 3D views logs a different path.
		analytics.trackScreenPath(getScreenName(), boardView.getViewType().toString());
	}

	@Override
	public void onResume() {
		super.onResume();
		// This is paired with removeListener in onPause. Both calls are skipped while gameController is
		// null.
		if (gameController != null) {
			gameController.addListener(this);
		}
		refreshActivity();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (gameController != null) {
			gameController.removeListener(this);
		}
	}

	public void setBoardView(ScreenPresenter boardView) {
		this.boardView = boardView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the presenter, toolbar and menu references and marks the fragment destroyed before
		// unregistering the preference listener.
		boardView = null;
		secondaryToolbar = null;
		newGameItem = null;
		requestHintItem = null;
		stopHintItem = null;
		startAnalysisItem = null;
		stopAnalysisItem = null;
		engineThinkingItem = null;
		takebackItem = null;
		resignItem = null;
		abortItem = null;
		stopObservingItem = null;
		closeGameItem = null;
		shareItem = null;
		configureItem = null;
        destroyed = true;
		PrefsHelper.unregisterListener(getActivity(), this);
	}

	/**
	 * Builds a new GameBoardFragment for the current view type and swaps it into board_content.
	 * commitAllowingStateLoss lets this run even after the instance state has been saved, for
	 * example from a preference callback. Any exception is logged and not rethrown, so the old
	 * board simply stays in place.
	 */
	private void replaceBoardFragment() {
		try {
			FragmentManager manager = getFragmentManager();
			Bundle args = new Bundle();
            // Stores the enum constant's name(), while trackScreen uses toString().
            args.putString("view_type", boardView.getViewType().name());
			Fragment fragment = new GameBoardFragment();
			fragment.setArguments(args);
			manager.beginTransaction().
				replace(R.id.board_content, fragment).
				commitAllowingStateLoss();
            // The menu is cleared first because inflating into a menu that is not empty would add
            // a second copy of every board item.
            if (secondaryToolbar != null) {
                secondaryToolbar.getMenu().clear();
                secondaryToolbar.inflateMenu(R.menu.board);
                secondaryToolbar.setOnMenuItemClickListener(this);
            }
		} catch (Exception e) {
			AnalyticsTracker.logError(TAG, "Unable to refresh board fragment", e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The toolbar must be looked up before replaceBoardFragment runs, because that method
		// inflates the board menu into this toolbar.
		View boardViews = inflater.inflate(R.layout.board, container, false);
        secondaryToolbar = (Toolbar) boardViews.findViewById(R.id.board_secondary_menu);
		replaceBoardFragment();
		return boardViews;
	}

    @Override
    public void onActivityResult(
            int requestCode,
            int resultCode,
            Intent intent) {

        // Only a successful save result is handled. If the active game has closed while the picker
        // was open, nothing is written and no toast appears. An IOException shows a long toast
        // that includes the exception message.
        if ((requestCode == REQUEST_CODE_SAVE_PGN) && (resultCode == Activity.RESULT_OK)) {
            String filepath = intent.getStringExtra("com.calvelix.chess.activities.FileSelectActivity.RETURN_FILE");
            if (gameController.hasActiveGame()) {
                try {
                    PgnWriter.write(
                        getActivity(),
                        gameController.getActiveGame(),
                        filepath);
                    showToast(R.string.message_board_share_export_pgn_success);
                } catch (IOException e) {
                    showToast(
                            String.format(getString(R.string.message_board_share_export_pgn_error), e.getMessage()),
                            Toast.LENGTH_LONG);
                }
            }
        }
    }

    @Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Each field is bound to its item, but visibility is set only when there is an active game;
	 * otherwise items keep the visibility given in the menu resource. New game, share and
	 * configure are always shown with an active game and get new action providers on each rebind.
	 */
	private void bindMenuItems(Menu menu) {
		newGameItem = menu.findItem(R.id.menu_board_new_game);
		requestHintItem = menu.findItem(R.id.menu_board_request_hint);
		stopHintItem = menu.findItem(R.id.menu_board_stop_hint);
		startAnalysisItem = menu.findItem(R.id.menu_board_start_game_analysis);
		stopAnalysisItem = menu.findItem(R.id.menu_board_stop_game_analysis);
		engineThinkingItem = menu.findItem(R.id.menu_board_engine_thinking);
		takebackItem = menu.findItem(R.id.menu_board_takeback_move);
		resignItem = menu.findItem(R.id.menu_board_resign_game);
		abortItem = menu.findItem(R.id.menu_board_abort_game);
		stopObservingItem = menu.findItem(R.id.menu_board_stop_observing);
		closeGameItem = menu.findItem(R.id.menu_board_close_game);
		shareItem = menu.findItem(R.id.menu_board_share_game);
		configureItem = menu.findItem(R.id.menu_board_configure);
		
		if (gameController != null && gameController.hasActiveGame()) {
			AbstractChessGame game = gameController.getActiveGame();
			newGameItem.setVisible(true);
			MenuItemCompat.setActionProvider(newGameItem, new NewGameActionProvider(getActivity()));
			requestHintItem.setVisible(game.canRequestHint());
			stopHintItem.setVisible(game.canCancelHint());
			startAnalysisItem.setVisible(game.canStartQuickAnalysis());
			stopAnalysisItem.setVisible(game.canStopQuickAnalysis());
			// The thinking indicator appears only when none of the four hint and analysis actions
			// is offered. If canRequestHint is true, the hint item is shown and this one is
			// hidden; if all four queries are false, only this item shows.
			engineThinkingItem.setVisible(
					!game.canRequestHint()
					&& !game.canCancelHint()
					&& !game.canStartQuickAnalysis()
					&& !game.canStopQuickAnalysis());
			takebackItem.setVisible(game.canOfferDraw());
			resignItem.setVisible(game.canResign());
			abortItem.setVisible(game.canAbort());
			stopObservingItem.setVisible(game.canToggleAnalysis());
			closeGameItem.setVisible(game.canFinishGame());
			shareItem.setVisible(true);	
			MenuItemCompat.setActionProvider(shareItem, new ShareActionProvider(getActivity()));
			configureItem.setVisible(true);
			MenuItemCompat.setActionProvider(configureItem, new ConfigureActionProvider(getActivity()));
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
		// Board items are added only when the host is MainActivity and its drawer is not
		// initialized; any other host gets no board items. With a toolbar the items are already
		// inflated there by replaceBoardFragment, so only binding is needed.
		if (getActivity() instanceof MainActivity && ! ((MainActivity) getActivity()).isDrawerInitialized()) {
            if (secondaryToolbar != null) {
                bindMenuItems(secondaryToolbar.getMenu());
            } else {
                inflater.inflate(R.menu.board, menu);
                bindMenuItems(menu);
            }
		}
	}

    /**
     * Sends toolbar clicks through the same handler as options menu clicks.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return onOptionsItemSelected(item);
    }

	/**
	 * Each branch checks again that a game is active and that the matching can... query holds at
	 * click time, because the menu may be stale. Only the hint request and the analysis start
	 * first pass through handleCommand, which can refuse them. Returns true for the eight board
	 * items even when nothing happens and false for any other id, leaving those to other handlers.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_board_request_hint) {
			if (gameController.handleCommand(getActivity(), MenuAction.REQUEST_HINT, true)) {
				if (gameController.hasActiveGame()) {
					if (gameController.getActiveGame().canRequestHint()) {
                        analytics.trackEvent("board_event", "request_hint");
				        gameController.getActiveGame().requestHint();
					}
				}
			}
			return true;
			
		} else if (itemId == R.id.menu_board_stop_hint) {
			if (gameController.hasActiveGame()) {
				if (gameController.getActiveGame().canCancelHint()) {
                    analytics.trackEvent("board_event", "stop_hint");
					gameController.getActiveGame().cancelHint();
				}
			}
			return true;
			
		} else if (itemId == R.id.menu_board_start_game_analysis) {
			if (gameController.handleCommand(getActivity(), MenuAction.START_ANALYSIS, true)) {
				if (gameController.hasActiveGame()) {
					if (gameController.getActiveGame().canStartQuickAnalysis()) {
                        analytics.trackEvent("board_event", "start_quick_analysis");
						gameController.getActiveGame().startAnalysis();
					}
				}
			}
			return true;
			
		} else if (itemId == R.id.menu_board_stop_game_analysis) {
			if (gameController.hasActiveGame()) {
				if (gameController.getActiveGame().canStopQuickAnalysis()) {
                    analytics.trackEvent("board_event", "stop_quick_analysis");
					gameController.getActiveGame().stopAnalysis();
				}
			}
			return true;
			
		} else if (itemId == R.id.menu_board_takeback_move) {
			if (gameController.hasActiveGame()) {
				if (gameController.getActiveGame().canOfferDraw()) {
                    analytics.trackEvent("board_event", "request_takeback");
					gameController.getActiveGame().requestDraw();
				}
			}
			return true;
			
		} else if (itemId == R.id.menu_board_resign_game) {
			if (gameController.hasActiveGame()) {
				if (gameController.getActiveGame().canResign()) {
					// Resignation and abort do not act here; they open confirmation dialogs bound
					// to the current game.
					ResignConfirmDialogs.createResignDialog(
							getActivity(), 
							gameController.getActiveGame()).show();
				}
			}
			return true;
			
		} else if (itemId == R.id.menu_board_abort_game) {
			if (gameController.hasActiveGame()) {
				if (gameController.getActiveGame().canAbort()) {
					AbortConfirmDialogs.createAbortDialog(
							getActivity(), 
							gameController.getActiveGame()).show();
				}
			}
			return true;
					
		} else if (itemId == R.id.menu_board_stop_observing) {
			if (gameController.hasActiveGame()) {
				if (gameController.getActiveGame().canToggleAnalysis()) {
                    analytics.trackEvent("board_event", "stop_observing");
					gameController.getActiveGame().toggleAnalysis();
				}
			}
			return true;
			
		} else if (itemId == R.id.menu_board_close_game) {
			if (gameController != null && gameController.hasActiveGame()) {
				if (gameController.getActiveGame().canFinishGame()) {
                    analytics.trackEvent("board_event", "close");
					gameController.closeActiveGame();
				}
			}
			return true;
			
		} else {
			return false;
		}
	}

    @Override
    public void onControllerEvent(GameController manager,
			final ChessEvent event,
			final Object arg1,
			final Object arg2) {

		// Events are dropped when there is no handler. Otherwise the work is posted to the handler
		// so that the menu and dialogs are touched from the handler's thread.
		if (handler != null) {
			handler.post(() -> {
                if (destroyed) {
                    return;
                }
				switch (event) {
					// A change of game and a change of available actions both only need the menu
					// visibility to be recomputed.
					case ACTIVE_GAME_CHANGED:
						refreshActivity();
						break;
					case ACTIVE_GAME_ACTIONS_CHANGED:
						refreshActivity();
						break;
					case ACTIVE_GAME_TAKEBACK_REQUESTED:
						TakebackDialog.create2(getActivity(), 
								gameController.getActiveGame()).show();
						break;
					case ACTIVE_GAME_CONFIRM_PROMOTION:
						// arg1 is cast to Integer and passed to the promotion dialog. MoveAdapter
						// receives this fragment to carry the chosen promotion back.
						AbstractChessGame game = gameController.getActiveGame();
						PromotionDialogs.createPromotionDialog(
							getActivity(),
							game,
							(Integer) arg1,
							new MoveAdapter(BoardsFragment.this)
						).show();
						break;
					default:
						break;
				}
			});
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,	String key) {
		// Only these eight board quality, light source and scale keys trigger a rebuild; any other
		// key is ignored. The new board fragment picks up the changed values, and the selection is
		// reset on the presenter.
		if (key.equals(getString(R.string.pref_board_3d_quality))
				|| key.equals(getString(R.string.pref_board_3d_light_source_mode))
				|| key.equals(getString(R.string.pref_board_scale_active_port))
				|| key.equals(getString(R.string.pref_board_scale_active_land))
				|| key.equals(getString(R.string.pref_board_scale_complete_port))
				|| key.equals(getString(R.string.pref_board_scale_complete_land))
				|| key.equals(getString(R.string.pref_board_scale_analysis_port))
				|| key.equals(getString(R.string.pref_board_scale_analysis_land))
			) {
			replaceBoardFragment();
			boardView.getBoardPresenter().resetSelection();			
		}
	}

    @Override
    protected String getScreenName() {
        return "BOARDS";
    }

	/**
	 * Supplies the New game submenu. onCreateActionView returns null and hasSubMenu returns true,
	 * so the item opens a submenu filled by onPrepareSubMenu.
	 */
	public class NewGameActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {
		public NewGameActionProvider(Context context) {
			super(context);
		}

		@Override
		public View onCreateActionView() {
			return null; //Keep null to render menu items
		}

		/**
		 * True only for a completed game that is not already an AnalysisChessGame; false when no
		 * game is active.
		 */
		private boolean canAnalyze() {
			if (gameController.hasActiveGame()) {
				AbstractChessGame game = gameController.getActiveGame();
				
				if (game instanceof AnalysisChessGame) {
					return false;
				}
				return game.isComplete();
			}
			return false;
		}

        /**
         * Local, library and analysis games qualify at any point, remote games only once complete,
         * and in every case the current position must not be checkmate or stalemate. For example,
         * a finished remote game that ended in checkmate returns false.
         */
        private boolean canSetupPosition() {
            if (gameController.hasActiveGame()) {
                AbstractChessGame game = gameController.getActiveGame();
                GameStatus checkState = game.getCurrentCheckState();

                if (game instanceof LocalChessGame ||
                    (game instanceof RemoteChessGame && game.isComplete()) ||
                    game instanceof LibraryGame ||
                    game instanceof AnalysisChessGame) {

                    if (checkState != GameStatus.CHECKMATE &&
                        checkState != GameStatus.STALEMATE) {

                        return true;
                    }
                }
            }

            return false;
        }

		/**
		 * Returns hasActiveServer(); a true result opens the remote game dialog and a false one
		 * opens ServerUnavailableDialog.
		 */
		private boolean isBoardBusy() {
		    return gameController.hasActiveServer();
		}

		// Opponent of the human player in a finished interactive remote game, offered for a new challenge
		private KeyValue<ChessServer, PlayerProfile> getChallengeEntry() {
			// Returns null when there is no game, the game is not a completed RemoteChessGame, it
			// has no server, it is not interactive, or the human colour is neither WHITE nor
			// BLACK. The profile it returns carries only the other player's name.
			if (gameController.hasActiveGame()) {
                AbstractChessGame game = gameController.getActiveGame();

				if (game.isComplete() && game instanceof RemoteChessGame) {
					RemoteChessGame remoteGame = (RemoteChessGame) game;
					if (remoteGame.getServer() != null && remoteGame.isInteractive()) {
						if (remoteGame.getHumanColor() == Side.WHITE) {
							PlayerProfile player = new PlayerProfile();
							player.setName(remoteGame.getBlackPlayerName());
							return new KeyValuePair<ChessServer, PlayerProfile>(remoteGame.getServer(), player);
						} else if (remoteGame.getHumanColor() == Side.BLACK) {
							PlayerProfile player = new PlayerProfile();
							player.setName(remoteGame.getWhitePlayerName());
							return new KeyValuePair<ChessServer, PlayerProfile>(remoteGame.getServer(), player);
						}
					}
				}
			}
			return null;
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// The analysis and position items check their conditions again before acting. The
			// local game item always opens its dialog, and the challenge item uses its own
			// listener, so it never reaches this method. Any other id still returns true.
			int itemId = item.getItemId();				
			if (itemId == R.id.submenu_board_new_analysis_game) {
				if (canAnalyze()) {
					if (gameController.handleCommand(getActivity(), MenuAction.START_ANALYSIS_GAME, true)) {
						new AnalysisGameDialog(
								getActivity(), 
								gameController, 
								gameController.getActiveGame()).show();
					}
				}
				return true;
			} else if (itemId == R.id.submenu_board_new_local_game) {
				new NewLocalGameDialog(getActivity(), gameController).show();
				return true;
			} else if (itemId == R.id.submenu_board_new_local_game_position) {
                if (canSetupPosition()) {
                    // The new local game dialog is seeded with the active game's FEN so that play
                    // continues from the current position.
                    if (gameController.handleCommand(getActivity(), MenuAction.START_GAME_FROM_POSITION, true)) {
                        new NewLocalGameDialog(
                            getActivity(),
                            gameController,
                            gameController.getActiveGame().getFen()).show();
                    }
                }
                return true;
			} else if (itemId == R.id.submenu_board_new_remote_game) {
				if (isBoardBusy()) {
					new NewRemoteGameDialog(getActivity(), gameController).show();	
				} else {
					// Casts the host to MainActivity, so this branch assumes that host.
					new ServerUnavailableDialog(getActivity(), gameController, (MainActivity) getActivity(), null).show();
				}
				return true;
			} else {
				return true;
			}
		}

		@Override
		public void onPrepareSubMenu (SubMenu subMenu) {
			// The submenu is cleared and rebuilt every time it opens, so each entry matches the
			// game at that moment. The order is challenge, analysis, local game, game from
			// position, remote game.
			subMenu.clear();
			final KeyValue<ChessServer, PlayerProfile> entry = getChallengeEntry();
			if (entry != null) {
				subMenu.add(
						Menu.NONE,
                        R.id.submenu_board_new_challenge,
						Menu.NONE,
						String.format(getString(R.string.submenu_board_new_challenge), entry.getValue().getName())
					).setIcon(R.drawable.ic_action_labels)
					.setOnMenuItemClickListener((MenuItem it) -> {
                        ChallengeDialog step = new ChallengeDialog(getContext(), gameController);
                        step.showFor(entry.getKey(), entry.getValue());
                        return true;
                    });
			}
			if (canAnalyze()) {
				subMenu.add(
						Menu.NONE,
                        R.id.submenu_board_new_analysis_game,
						Menu.NONE,
                        R.string.submenu_board_new_analysis_game
					).setIcon(R.drawable.ic_action_computer)
					.setOnMenuItemClickListener(this);
			}
			subMenu.add(
					Menu.NONE,
                    R.id.submenu_board_new_local_game,
					Menu.NONE,
                    R.string.submenu_board_new_local_game
				).setIcon(R.drawable.ic_think)
				.setOnMenuItemClickListener(this);
            if (canSetupPosition()) {
                subMenu.add(
                        Menu.NONE,
                        R.id.submenu_board_new_local_game_position,
                        Menu.NONE,
                        R.string.submenu_board_new_local_game_position
                ).setIcon(R.drawable.ic_action_edit)
                .setOnMenuItemClickListener(this);
            }
			subMenu.add(
					Menu.NONE,
                    R.id.submenu_board_new_remote_game,
					Menu.NONE,
                    R.string.submenu_board_new_remote_game
				).setIcon(R.drawable.ic_location_web_site)
				.setOnMenuItemClickListener(this);
		}

		@Override
		public boolean hasSubMenu() {
			return true;
		}
	}
	
	/**
	 * Supplies the Share submenu, whose four entries are always listed. Each click handler acts
	 * only when a game is active, and every click returns true.
	 */
	public class ShareActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {
		public ShareActionProvider(Context context) {
			super(context);
		}

		@Override
		public View onCreateActionView() {
			return null; //Keep null to render menu items
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			int itemId = item.getItemId();				
			if (itemId == R.id.submenu_board_share_copy_fen_clipboard) {
				if (gameController.hasActiveGame()) {
					// handleCommand can refuse the copy; the success toast appears only after
					// shareFen has been called.
					if (gameController.handleCommand(getActivity(), MenuAction.COPY_FEN_CLIPBOARD, true)) {
                        analytics.trackEvent("board_event", "copy_fen_clipboard");
					    gameController.getActiveGame().shareFen();
						showToast(getString(R.string.message_board_share_fen_copy_clipboard_success), Toast.LENGTH_SHORT);
					}
				}
			} else if (itemId == R.id.submenu_board_share_copy_pgn_clipboard) {
				if (gameController.hasActiveGame()) {
					if (gameController.handleCommand(getActivity(), MenuAction.COPY_PGN_CLIPBOARD, true)) {
                        try {
                            PgnWriter.share(getActivity(), gameController.getActiveGame());
                            showToast(getString(R.string.message_board_share_pgn_copy_clipboard_success), Toast.LENGTH_SHORT);
                        } catch (IOException e) {
                            showToast(
                                    String.format(getString(R.string.message_board_share_export_pgn_error), e.getMessage()),
                                    Toast.LENGTH_LONG);
                        }
                    }
				}				
			} else if (itemId == R.id.submenu_board_share_export_pgn) {
				if (gameController.hasActiveGame()) {
					if (gameController.handleCommand(getActivity(), MenuAction.EXPORT_PGN, true)) {
                        // Starts FileSelectActivity in save mode for a .pgn file with overwriting
                        // disabled. Since this is the fragment's startActivityForResult, the
                        // chosen path comes back to the fragment's onActivityResult under
                        // REQUEST_CODE_SAVE_PGN.
                        Intent intent = new Intent(
                                "com.calvelix.chess.activities.FileSelectActivity.SAVE_FILE",
                                null,
                                getActivity(),
                                FileSelectActivity.class);
                        intent.putExtra("com.calvelix.chess.activities.FileSelectActivity.TITLE", getString(R.string.message_board_share_export_pgn_title));
                        intent.putExtra("com.calvelix.chess.activities.FileSelectActivity.EXTENSION", "pgn");
                        intent.putExtra("com.calvelix.chess.activities.FileSelectActivity.OVERWRITE", false);
                        startActivityForResult(intent, REQUEST_CODE_SAVE_PGN);
					}
				}
            } else if (itemId == R.id.submenu_board_share_edit_position) {
                if (gameController.hasActiveGame()) {
                    // Casts the host to MainActivity and opens the board setup section, passing
                    // the current position's FEN under the key "fenString".
                    MainActivity mainActivity = ((MainActivity)getActivity());
                    Bundle bundle = new Bundle();
                    bundle.putString(
                            "fenString",
                            gameController.getActiveGame().getPosition().getFen());
                    mainActivity.showSectionWithBundle(NavigationItem.BOARD_SETUP, bundle);
                }
            }
			return true;
		}

		@Override
		public void onPrepareSubMenu (SubMenu subMenu) {
			subMenu.clear();
			subMenu.add(
					Menu.NONE,
                    R.id.submenu_board_share_export_pgn,
					Menu.NONE,
                    R.string.submenu_board_share_export_pgn
				).setIcon(R.drawable.ic_content_save)
				.setOnMenuItemClickListener(this);
			subMenu.add(
					Menu.NONE,
                    R.id.submenu_board_share_copy_pgn_clipboard,
					Menu.NONE,
                    R.string.submenu_board_share_copy_pgn_clipboard
				).setIcon(R.drawable.ic_action_copy)
				.setOnMenuItemClickListener(this);
			subMenu.add(
					Menu.NONE,
                    R.id.submenu_board_share_copy_fen_clipboard,
					Menu.NONE,
                    R.string.submenu_board_share_copy_fen_clipboard
				).setIcon(R.drawable.ic_action_copy)
				.setOnMenuItemClickListener(this);
            subMenu.add(
                    Menu.NONE,
                    R.id.submenu_board_share_edit_position,
                    Menu.NONE,
                    R.string.submenu_board_share_edit_position
            ).setIcon(R.drawable.ic_action_edit)
            .setOnMenuItemClickListener(this);
		}

		@Override
		public boolean hasSubMenu() {
			return true;
		}
	}
	
	/**
	 * Supplies the Configure submenu. Only the engines dialog checks for an active game; the
	 * layout dialog receives getActiveGame() as it stands.
	 */
	public class ConfigureActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {
		public ConfigureActionProvider(Context context) {
			super(context);
		}

		@Override
		public View onCreateActionView() {
			return null; //Keep null to render menu items
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			int itemId = item.getItemId();	
			if (itemId == R.id.submenu_board_configure_engines) {
				if (gameController.hasActiveGame()) {
					new BoardEnginesDialog(
							getActivity(), 
							gameController, 
							gameController.getActiveGame()).show();
				}
			} else if (itemId == R.id.submenu_board_configure_layout) {
				new CanvasLayoutDialog(
						getActivity(), 
						gameController, 
						gameController.getActiveGame()).show();
				
			} else if (itemId == R.id.submenu_board_configure_board_sizes) {
				new BoardSizeDialog(getActivity(), gameController).show();

			} else if (itemId == R.id.submenu_board_configure_theme) {
				new CanvasThemeDialog(getActivity(), gameController).show();

			} else if (itemId == R.id.submenu_board_configure_view_mode_2d 
					|| itemId == R.id.submenu_board_configure_view_mode_3d) {
				// isCanvasViewActive leads to switchToGlView and isGlViewActive leads to switchToCanvasView. onPrepareSubMenu
				// offers the 3D item and the 2D item under these same two conditions.
				if (gameController.isCanvasViewActive()) {
                    gameController.switchToGlView();
                    analytics.trackEvent("board_event", "switch_gl_view");
				} else if (gameController.isGlViewActive()) {
                    gameController.switchToCanvasView();
                    analytics.trackEvent("board_event", "switch_canvas_view");
                }
				// The board fragment is rebuilt whichever branch ran, so the new view type takes
				// effect. The screen is tracked again under that type and the menu is refreshed.
				replaceBoardFragment();
                trackScreen();
                refreshActivity();

			} else if (itemId == R.id.submenu_board_configure_flip_board) {
                analytics.trackEvent("board_event", "flip_board");
				gameController.getActiveGame().flipBoard();
			}
			return true;
		}

		@Override
		public void onPrepareSubMenu (SubMenu subMenu) {
			subMenu.clear();
			subMenu.add(
					Menu.NONE,
                    R.id.submenu_board_configure_engines,
					Menu.NONE,
                    R.string.submenu_board_configure_engines
				).setIcon(R.drawable.ic_engines)
				.setOnMenuItemClickListener(this);
			subMenu.add(
					Menu.NONE,
                    R.id.submenu_board_configure_layout,
					Menu.NONE,
                    R.string.submenu_board_configure_layout
				).setIcon(R.drawable.ic_action_view_as_grid)
				.setOnMenuItemClickListener(this);
			subMenu.add(
					Menu.NONE,
                    R.id.submenu_board_configure_board_sizes,
					Menu.NONE,
                    R.string.submenu_board_configure_board_sizes
				).setIcon(R.drawable.ic_action_sort_by_size)
				.setOnMenuItemClickListener(this);
			subMenu.add(
					Menu.NONE,
                    R.id.submenu_board_configure_theme,
					Menu.NONE,
                    R.string.submenu_board_configure_theme
				).setIcon(R.drawable.ic_action_picture)
				.setOnMenuItemClickListener(this);
			// The view mode item is offered only from API level GINGERBREAD upward. At most one of
			// the two items is shown, chosen by which view is active, and neither is shown when
			// neither view is active.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {				
				if(gameController.isCanvasViewActive()) {
					subMenu.add(
							Menu.NONE,
                            R.id.submenu_board_configure_view_mode_3d,
							Menu.NONE,
                            R.string.submenu_board_configure_view_mode_3d
						).setIcon(R.drawable.ic_view_mode_3d)
						.setOnMenuItemClickListener(this);				
				} else if (gameController.isGlViewActive()) {
					subMenu.add(
							Menu.NONE,
							R.id.submenu_board_configure_view_mode_2d,
							Menu.NONE,
                            R.string.submenu_board_configure_view_mode_2d
						).setIcon(R.drawable.ic_view_mode_2d)
						.setOnMenuItemClickListener(this);
				}
			}
			subMenu.add(
					Menu.NONE,
                    R.id.submenu_board_configure_flip_board,
					Menu.NONE,
                    R.string.submenu_board_configure_flip_board
				).setIcon(R.drawable.ic_action_shuffle)
				.setOnMenuItemClickListener(this);
		}

		@Override
		public boolean hasSubMenu() {
			return true;
		}
	}
}
