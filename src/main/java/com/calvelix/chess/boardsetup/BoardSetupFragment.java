/*
 * Lets the user build a chess position and start a game from it. A BoardEditor holds the position.
 * The palette buttons and board taps (onMoved) pick up, place and remove pieces. The castling
 * boxes, the side-to-move button, the en-passant button and the half-move field edit the rest of
 * the position. Each control handler writes to the editor first and then calls refreshControls,
 * which rewrites every control from the editor. The editor is built in onCreate, from saved state
 * or an optional FEN argument, before onCreateView binds it to the board view. The menus offer a
 * new game, clearing or resetting the board, and a share submenu that copies the position to the
 * clipboard as FEN or loads it from there.
 */
package com.calvelix.chess.boardsetup;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ActionProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.calvelix.chess.ClipboardUtils;
import com.calvelix.chess.MenuAction;
import com.calvelix.chess.R;
import com.calvelix.chess.activities.MainActivity;
import com.calvelix.chess.bundle.BoardBundler;
import com.calvelix.chess.bundle.BoardBundlerFactory;
import com.calvelix.chess.board.BoardEditor;
import com.calvelix.chess.canvas.CanvasChessBoardView;
import com.calvelix.chess.dialog.NewLocalGameDialog;
import com.calvelix.chess.game.MoveNotation;
import com.calvelix.chess.game.Piece;
import com.calvelix.chess.game.SavedGame;
import com.calvelix.chess.game.Side;
import com.calvelix.chess.preferences.BoardMode;
import com.calvelix.chess.preferences.BoardSizePreferences;
import com.calvelix.chess.views.BoardListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragment for setting up a chess position.
 */
public class BoardSetupFragment extends BaseChessFragment implements BoardListener, Toolbar.OnMenuItemClickListener {

    /**
     * Set by the first tap on the en-passant button and cleared by the next board tap (onMoved) or
     * a second button tap; while it is set, a board tap chooses the en-passant square instead of
     * editing pieces.
     */
    private boolean enPassantPending = false;
    /**
     * The piece the user is holding; Piece.NONE means nothing is held. Placing a piece does not
     * reset it, so each later tap on an empty square drops another copy of the same piece.
     */
    private Piece selectedPiece = Piece.NONE;
    private Toolbar secondaryToolbar;

    /** Chessboard displaying the position. */
    private CanvasChessBoardView chessBoardView;

    /** Piece palette image buttons. */
    private ImageButton whitePawnButton;
    private ImageButton whiteKnightButton;
    private ImageButton whiteBishopButton;
    private ImageButton whiteRookButton;
    private ImageButton whiteQueenButton;
    private ImageButton whiteKingButton;
    private ImageButton blackPawnButton;
    private ImageButton blackKnightButton;
    private ImageButton blackBishopButton;
    private ImageButton blackRookButton;
    private ImageButton blackQueenButton;
    private ImageButton blackKingButton;

    /** Piece to button mapping. */
    private Map<Piece, ImageButton> pieceButtons;

    /** Castling checkboxes. */
    private CheckBox whiteKingCastleBox;
    private CheckBox whiteQueenCastleBox;
    private CheckBox blackKingCastleBox;
    private CheckBox blackQueenCastleBox;

    /** Current half move clock. */
    EditText halfMoveField;

    /** En-passant button. */
    private Button enPassantButton;

    /** Side to move button. */
    private Button colorToMoveButton;

    /**
     * Set in bindShareAction to whichever menu holds the share item.
     */
    private MenuItem shareMenuItem;

    /**
     * Board editor managing changes to the position.
     */
    BoardEditor editor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the host knows to call onCreateOptionsMenu for this
        // fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The stored bundler name selects the decoder for the saved bundle; the keys must
            // match those written in onSaveInstanceState.
            SavedGame savedGame = BoardBundlerFactory.bundlerForName(savedInstanceState.getString("chessBoardType")).fromBundle(savedInstanceState.getBundle("chessBoard"));
            this.editor = new BoardEditor(savedGame);
        }
        else {
            this.editor = new BoardEditor();
            // A "fenString" argument is optional; without one the editor keeps the position its
            // no-argument constructor gives.
            if (getArguments() != null && getArguments().containsKey("fenString")) {
                this.editor.loadGame(getArguments().getString("fenString"), null, null);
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
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.board_setup, container, false);

        this.chessBoardView = (CanvasChessBoardView) parent.findViewById(R.id.fragment_board_setup_chessboard);
        // Binds the view to the editor, so board taps and drawing use the same position; the size
        // comes from the EDITOR board-mode preference.
        this.chessBoardView.setPosition(editor, false, true, BoardSizePreferences.getSize(getActivity(), BoardMode.EDITOR));
        this.chessBoardView.setCanApplyMove(true);
        this.chessBoardView.setListener(this);

        this.whitePawnButton   = (ImageButton)parent.findViewById(R.id.fragment_board_setup_white_pawn);
        this.whiteKnightButton = (ImageButton)parent.findViewById(R.id.fragment_board_setup_white_knight);
        this.whiteBishopButton = (ImageButton)parent.findViewById(R.id.fragment_board_setup_white_bishop);
        this.whiteRookButton   = (ImageButton)parent.findViewById(R.id.fragment_board_setup_white_rook);
        this.whiteQueenButton  = (ImageButton)parent.findViewById(R.id.fragment_board_setup_white_queen);
        this.whiteKingButton   = (ImageButton)parent.findViewById(R.id.fragment_board_setup_white_king);
        this.blackPawnButton   = (ImageButton)parent.findViewById(R.id.fragment_board_setup_black_pawn);
        this.blackKnightButton = (ImageButton)parent.findViewById(R.id.fragment_board_setup_black_knight);
        this.blackBishopButton = (ImageButton)parent.findViewById(R.id.fragment_board_setup_black_bishop);
        this.blackRookButton   = (ImageButton)parent.findViewById(R.id.fragment_board_setup_black_rook);
        this.blackQueenButton  = (ImageButton)parent.findViewById(R.id.fragment_board_setup_black_queen);
        this.blackKingButton   = (ImageButton)parent.findViewById(R.id.fragment_board_setup_black_king);

        // cellClickListener reads these tags to learn which piece a palette button stands for.
        this.whitePawnButton.setTag(Piece.WHITE_PAWN);
        this.whiteKnightButton.setTag(Piece.WHITE_KNIGHT);
        this.whiteBishopButton.setTag(Piece.WHITE_BISHOP);
        this.whiteRookButton.setTag(Piece.WHITE_ROOK);
        this.whiteQueenButton.setTag(Piece.WHITE_QUEEN);
        this.whiteKingButton.setTag(Piece.WHITE_KING);
        this.blackPawnButton.setTag(Piece.BLACK_PAWN);
        this.blackKnightButton.setTag(Piece.BLACK_KNIGHT);
        this.blackBishopButton.setTag(Piece.BLACK_BISHOP);
        this.blackRookButton.setTag(Piece.BLACK_ROOK);
        this.blackQueenButton.setTag(Piece.BLACK_QUEEN);
        this.blackKingButton.setTag(Piece.BLACK_KING);

        this.pieceButtons = new HashMap<>();
        this.pieceButtons.put(Piece.WHITE_PAWN, this.whitePawnButton);
        this.pieceButtons.put(Piece.WHITE_KNIGHT, this.whiteKnightButton);
        this.pieceButtons.put(Piece.WHITE_BISHOP, this.whiteBishopButton);
        this.pieceButtons.put(Piece.WHITE_ROOK, this.whiteRookButton);
        this.pieceButtons.put(Piece.WHITE_QUEEN, this.whiteQueenButton);
        this.pieceButtons.put(Piece.WHITE_KING, this.whiteKingButton);
        this.pieceButtons.put(Piece.BLACK_PAWN, this.blackPawnButton);
        this.pieceButtons.put(Piece.BLACK_KNIGHT, this.blackKnightButton);
        this.pieceButtons.put(Piece.BLACK_BISHOP, this.blackBishopButton);
        this.pieceButtons.put(Piece.BLACK_ROOK, this.blackRookButton);
        this.pieceButtons.put(Piece.BLACK_QUEEN, this.blackQueenButton);
        this.pieceButtons.put(Piece.BLACK_KING, this.blackKingButton);

        this.whiteKingCastleBox = (CheckBox)parent.findViewById(R.id.fragment_board_setup_white_king_castle);
        this.whiteQueenCastleBox = (CheckBox)parent.findViewById(R.id.fragment_board_setup_white_queen_castle);
        this.blackKingCastleBox = (CheckBox)parent.findViewById(R.id.fragment_board_setup_black_king_castle);
        this.blackQueenCastleBox = (CheckBox)parent.findViewById(R.id.fragment_board_setup_black_queen_castle);
        this.halfMoveField = (EditText)parent.findViewById(R.id.fragment_board_setup_half_move);
        this.enPassantButton = (Button)parent.findViewById(R.id.fragment_board_setup_en_passant);
        this.colorToMoveButton = (Button)parent.findViewById(R.id.fragment_board_setup_color_to_move);

        this.whitePawnButton.setOnClickListener(this.cellClickListener);
        this.whiteKnightButton.setOnClickListener(this.cellClickListener);
        this.whiteBishopButton.setOnClickListener(this.cellClickListener);
        this.whiteRookButton.setOnClickListener(this.cellClickListener);
        this.whiteQueenButton.setOnClickListener(this.cellClickListener);
        this.whiteKingButton.setOnClickListener(this.cellClickListener);
        this.blackPawnButton.setOnClickListener(this.cellClickListener);
        this.blackKnightButton.setOnClickListener(this.cellClickListener);
        this.blackBishopButton.setOnClickListener(this.cellClickListener);
        this.blackRookButton.setOnClickListener(this.cellClickListener);
        this.blackQueenButton.setOnClickListener(this.cellClickListener);
        this.blackKingButton.setOnClickListener(this.cellClickListener);

        // Each castling box writes its flag to the editor, and refreshControls then sets every box
        // to the value the editor reports.
        this.whiteKingCastleBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            this.editor.setWhiteCastleKingside(isChecked);
            this.refreshControls();
        });
        this.whiteQueenCastleBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            this.editor.setWhiteCastleQueenside(isChecked);
            this.refreshControls();
        });
        this.blackKingCastleBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            this.editor.setBlackCastleKingside(isChecked);
            this.refreshControls();
        });
        this.blackQueenCastleBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            this.editor.setBlackCastleQueenside(isChecked);
            this.refreshControls();
        });
        this.colorToMoveButton.setOnClickListener(clickView -> {
            // Each tap flips the side to move between the two sides.
            this.editor.setSideToMove(this.editor.getSideToMove().opposite());
            this.refreshControls();
        });
        this.enPassantButton.setOnClickListener(clickView -> {
            // The first tap arms square selection; a tap while armed clears the en-passant square
            // (-1) and disarms instead.
            if (!this.enPassantPending) {
                this.enPassantPending = true;
            }
            else {
                this.editor.setEnPassantSquare(-1);
                this.enPassantPending = false;
            }
            this.refreshControls();
        });
        this.halfMoveField.addTextChangedListener(new HalfMoveWatcher(this));

        this.secondaryToolbar = (Toolbar) parent.findViewById(R.id.secondary_menu);
        // The layout may lack the secondary toolbar. When it exists, its menu gets the board_setup
        // items, and its clicks go through onMenuItemClick to onOptionsItemSelected.
        if (this.secondaryToolbar != null) {
            this.secondaryToolbar.getMenu().clear();
            this.secondaryToolbar.inflateMenu(R.menu.board_setup);
            this.secondaryToolbar.setOnMenuItemClickListener(this);
        }

        // Initial sync so the controls show the restored or loaded position before the first edit.
        this.refreshControls();

        return parent;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The board view may be null if onCreateView never ran.
        if (chessBoardView != null) {
            chessBoardView.release();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Menu items are added only when the host is a MainActivity whose drawer is not
        // initialized. With a secondary toolbar, its menu was already inflated in onCreateView, so
        // only the share action is bound there; without one, the items go into the activity menu.
        if (getActivity() instanceof MainActivity && !((MainActivity)getActivity()).isDrawerInitialized()) {
            if (secondaryToolbar != null) {
                bindShareAction(secondaryToolbar.getMenu());
            }
            else {
                menuInflater.inflate(R.menu.board_setup, menu);
                bindShareAction(menu);
            }
        }
    }

    private void bindShareAction(Menu menu) {
        this.shareMenuItem = menu.findItem(R.id.menu_board_setup_share);
        // Attaches a provider that fills the share item's submenu each time it opens.
        MenuItemCompat.setActionProvider(this.shareMenuItem, new ShareActionProvider(getActivity()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_board_setup_new_game) {
            // A game starts only from a position the editor accepts; the dialog receives that
            // position as FEN.
            if (this.editor.isValidPosition()) {
                new NewLocalGameDialog(getActivity(), this.gameController, this.editor.getFen()).show();
            }
            else {
                showError(R.string.message_board_setup_invalid_board);
            }
            return true;
        }
        else if (menuItem.getItemId() == R.id.menu_board_setup_clear) {
            // Clear and reset differ: resetBoard empties the board, while startGame(null, null)
            // restarts the editor's game.
            this.editor.resetBoard();
            this.refreshControls();
            return true;
        }
        else if (menuItem.getItemId() == R.id.menu_board_setup_reset) {
            this.editor.startGame(null, null);
            this.refreshControls();
            return true;
        }
        // Returning false leaves unknown items to other handlers.
        return false;
    }

    /**
     * Handles taps on the piece palette buttons.
     */
    private View.OnClickListener cellClickListener = view -> {
        // Views without a Piece tag are ignored.
        if ((view.getTag() != null) && (view.getTag() instanceof Piece)) {
            highlightPiece((Piece)view.getTag());
        }
    };

    /**
     * Selects a piece and highlights its palette button.
     * @param piece Piece to highlight.
     */
    private void highlightPiece(Piece piece) {
        this.selectedPiece = piece;
        for (Piece otherPiece : this.pieceButtons.keySet()) {
            // The selected button gets 4 dp of padding and the others 8 dp, so the selected image
            // draws larger; at a density of 2.0 that is 8 px against 16 px. When piece is
            // Piece.NONE no button matches, so all get 8 dp and every highlight is cleared.
            int paddingPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (otherPiece == this.selectedPiece ? 4 : 8), this.getResources().getDisplayMetrics());
            pieceButtons.get(otherPiece).setPadding(paddingPixels, paddingPixels, paddingPixels, paddingPixels);
            pieceButtons.get(otherPiece).invalidate();
        }
    }

    /**
     * @param index Board index.
     * @return true if square is on a rank valid for en-passant setup.
     */
    private boolean isEnPassantRank(int index) {

        // Get a rank index (0..7) from square index.
        int rankIndex = index / 8;

        // Check if a rank is valid for en-passant.
        return rankIndex == 2 || rankIndex == 5;
    }

    /**
     * Handles a board tap in one of four ways: choosing the en-passant square, picking up the
     * piece under the tap when nothing is held, dropping the held piece on an empty square, or
     * swapping the held piece for the one under the tap.
     */
    @Override
    public void onMoved(Object source, int index) {

        // Check if we are in the process of selecting an en-passant square.
        if (this.enPassantPending) {

            // Set the en-passant square, or clear it if the rank is not valid.
            this.editor.setEnPassantSquare(isEnPassantRank(index) ? index : -1);
            // A tap on any other rank clears the en-passant square rather than keeping the old
            // one, and either way selection mode ends.
            this.enPassantPending = false;
            this.refreshControls();
        }

        // Check if selecting a piece.
        else if (this.selectedPiece == Piece.NONE) {
            // highlightPiece sets selectedPiece, which the next check reads. Tapping an empty
            // square here clears all highlights and removes no piece.
            this.highlightPiece(this.editor.getPiece(index));

            // If we get a piece, select it.
            if (this.selectedPiece != Piece.NONE) {
                // The picked-up piece leaves its square, so it can be moved by tapping an empty
                // square next.
                this.editor.removePiece(index);
            }
        }

        // Placing a piece on the board. No selected piece at destination square.
        else if (this.editor.getPiece(index) == Piece.NONE) {
            this.editor.setPiece(this.selectedPiece, index);
        }

        // Selecting a different piece on the board.
        else {
            // The tapped piece becomes the held piece and is lifted off the board; the previously
            // held piece is not placed anywhere.
            this.highlightPiece(this.editor.getPiece(index));
            this.editor.removePiece(index);
        }
    }

    @Override
    public void onSelected(Object source) {
    }

    @Override
    public void onReleased(Object source, int index) {
    }

    @Override
    protected String getScreenName() {
        return "BOARD_SETUP";
    }

    @Override
    public void onSaveInstanceState(Bundle outlState) {
        super.onSaveInstanceState(outlState);
        // The bundler is chosen from the editor's type, and its name is stored so onCreate can
        // pick the matching bundler when restoring.
        BoardBundler saver = BoardBundlerFactory.bundlerFor(this.editor);
        outlState.putString("chessBoardType", saver.getName());
        outlState.putBundle("chessBoard", saver.toBundle(this.editor.saveState()));
    }

    /**
     * Update UI controls from current position state.
     */
    private void refreshControls() {
        this.whiteKingCastleBox.setChecked(this.editor.canWhiteCastleKingside());
        this.whiteQueenCastleBox.setChecked(this.editor.canWhiteCastleQueenside());
        this.blackKingCastleBox.setChecked(this.editor.canBlackCastleKingside());
        this.blackQueenCastleBox.setChecked(this.editor.canBlackCastleQueenside());
        String sideName = this.editor.getSideToMove() == Side.WHITE ? this.getString(R.string.fragment_board_setup_white) : this.getString(R.string.fragment_board_setup_black);
        this.colorToMoveButton.setText(String.format(this.getString(R.string.fragment_board_setup_color_to_move), sideName));
        // -1 means no en-passant square. While selection is armed, the button shows the
        // select-cell prompt instead of the square.
        String enPassantSquare = ((this.editor.getEnPassantSquare() != -1) ? MoveNotation.formatSquare(this.editor.getEnPassantSquare()) : this.getString(R.string.fragment_board_setup_none));
        enPassantSquare = this.enPassantPending ? this.getString(R.string.fragment_board_setup_select_cell) : enPassantSquare;
        this.enPassantButton.setText(String.format(this.getString(R.string.fragment_board_setup_en_passant), enPassantSquare));
        // setText also notifies the HalfMoveWatcher added in onCreateView.
        this.halfMoveField.setText(Integer.toString(this.editor.getHalfMoveClock()));
    }

    /**
     * An inner class so it can use the fragment's editor, gameController, analytics and dialogs. The
     * submenu is rebuilt each time it is prepared.
     */
    public class ShareActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {
        public ShareActionProvider(Context context) {
            super(context);

        }
        @Override
        public View onCreateActionView() {
            // With no action view, the menu shows the submenu from onPrepareSubMenu.
            return null;
        }

        @Override
        public boolean hasSubMenu() {
            return true;
        }
        @Override
        public void onPrepareSubMenu(SubMenu subMenu) {
            // Cleared first so that preparing the submenu again does not add duplicate items.
            subMenu.clear();
            subMenu.add(0, R.id.submenu_board_setup_share_copy_to_fen_clipboard, 0, R.string.submenu_board_setup_share_copy_to_fen_clipboard)
                    .setIcon(R.drawable.ic_action_copy)
                    .setOnMenuItemClickListener(this);
            subMenu.add(0, R.id.submenu_board_setup_share_copy_from_fen_clipboard, 0, R.string.submenu_board_setup_share_copy_from_fen_clipboard)
                    .setIcon(R.drawable.ic_action_copy)
                    .setOnMenuItemClickListener(this);
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {

            // Copies the position to the clipboard in FEN format.
            if (menuItem.getItemId() == R.id.submenu_board_setup_share_copy_to_fen_clipboard) {
                // Both actions run only when gameController.handleCommand returns true; otherwise
                // the tap does nothing.
                if (gameController.handleCommand(getActivity(), MenuAction.COPY_FEN_CLIPBOARD, true)) {
                    analytics.trackEvent("board_setup_event", "copy_fen_clipboard");
                    ClipboardUtils.copyToClipboard(getContext(), getContext().getString(R.string.app_name), editor.getFen());
                    showToast(getString(R.string.message_board_setup_share_fen_copy_to_clipboard_success), Toast.LENGTH_SHORT);
                }
            }

            // Loads a position from FEN text on the clipboard.
            else if (menuItem.getItemId() == R.id.submenu_board_setup_share_copy_from_fen_clipboard) {
                if (gameController.handleCommand(getActivity(), MenuAction.COPY_FEN_CLIPBOARD, true)) {
                    analytics.trackEvent("board_setup_event", "load_fen_clipboard");
                    String fen = ClipboardUtils.getClipboardText(getContext());
                    if (fen != null) {
                        try {
                            // Any exception from loadGame empties the board and shows a failure
                            // dialog, so a half-loaded position is not left behind.
                            editor.loadGame(fen, null, null);
                            refreshControls();
                            showToast(getString(R.string.message_board_setup_share_fen_copy_from_clipboard_success), Toast.LENGTH_SHORT);
                        }
                        catch (Exception ex) {
                            editor.resetBoard();
                            refreshControls();
                            showDialog(getString(R.string.message_board_setup_share_fen_copy_from_clipboard_failure));
                        }
                    }
                    else {
                        // An empty clipboard (null text) shows the same failure dialog without
                        // touching the board.
                        showDialog(getString(R.string.message_board_setup_share_fen_copy_from_clipboard_failure));
                    }
                }
            }
            // Every submenu click is reported as handled.
            return true;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Toolbar item clicks share the options-menu handler, so both menus behave the same.
        return this.onOptionsItemSelected(menuItem);
    }
}
