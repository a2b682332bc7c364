/*
 * Hosts the board view, a pager of optional side panels, a full-screen toggle and a banner ad, and
 * keeps them in step with a ScreenPresenter and its BoardPresenter. The presenter must be set with
 * setGame before the view is created. onCreateView picks a GL or canvas board from the "view_type"
 * argument and pushes the whole board state once, and between onResume and onPause three listeners
 * route presenter keys to narrow update methods. updateFragments rebuilds, from each
 * sub-presenter's visibility, the fragment list the pager adapter reads. After creation and after
 * panel changes, a posted size check adjusts the stored portrait board scale so the pager keeps a
 * minimum height.
 */
package com.calvelix.chess.fragments.game;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.calvelix.chess.R;
import com.calvelix.chess.preferences.BoardMode;
import com.calvelix.chess.preferences.BoardScalePreferences;
import com.calvelix.chess.preferences.Orientation;
import com.calvelix.chess.support.viewpagerindicator.PageIndicator;
import com.calvelix.chess.viewmodel.PropertyListener;
import com.calvelix.chess.viewmodel.ValueListener;
import com.calvelix.chess.presenter.BoardPresenter;
import com.calvelix.chess.presenter.ScreenPresenter;
import com.calvelix.chess.views.BoardListener;
import com.calvelix.chess.views.BoardView;
import com.calvelix.chess.views.RenderMode;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class GameBoardFragment extends Fragment {
    private static final String TAG = "GameBoardFragment";

    /**
     * Needed before onCreateView: updateBannerAd, reached through updateAll there, reads it
     * without a null check, and so do the panel builders and updateBoardSize.
     */
    private ScreenPresenter game;
    private ViewPager pager;
    private ImageButton fullScreenToggle;
    private LinearLayout sideLayout;
    private FrameLayout bannerAdFrame;
    private AdView bannerAdView;
    /**
     * Passed to the pager adapter's constructor; updateFragments clears and refills it and
     * onDestroyView clears it, each time followed by notifyDataSetChanged when an adapter exists.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private PagerAdapter pagerAdapter;
    private PageIndicator pageIndicator;
    private BoardView boardView;
    /**
     * Screen-level keys: "bannerAdVisible" shows or hides the ad and "childVisibility" rebuilds
     * the side panels; other keys are ignored.
     */
    private PropertyListener gameListener = (propertyName) -> {
        switch (propertyName) {
            case "bannerAdVisible":
                updateBannerAd();
                break;
            case "childVisibility":
                updateFragments();
                break;
        }
    };

    /**
     * Any "themeChanged" event makes the board view reload its preferences; the old and new values
     * are not used.
     */
    private ValueListener themeListener = (key, oldValue, newValue) -> {
        switch (key) {
            case "themeChanged":
                refreshBoard();
        }
    };
    /**
     * Each board property maps to one narrow update, so a change repaints only that part of the
     * board view; "flipped" also redoes the overlays that are built with the flip state.
     */
    private PropertyListener boardListener = (propertyName) -> {
        switch (propertyName) {
            case "board":
                updateBoard();
                break;
            case "flipped":
                updateBoardFlipped();
                updateLastMoveCells();
                updateNextMoveCells();
                updateHintCells();
                updateAnalysisArrows();
                updateThinkingArrows();
                updateOpeningBookArrows();
                updateSelectedCell();
                break;
            case "scalingFactor":
                updateScalingFactor();
                break;
            case "targets":
                updateTargets();
                break;
            case "lastMoveCells":
                updateLastMoveCells();
                break;
            case "nextMoveCells":
                updateNextMoveCells();
                break;
            case "hintCells":
                updateHintCells();
                break;
            case "threatenedCells":
                updateThreatenedCells();
                break;
            case "analysisArrows":
                updateAnalysisArrows();
                break;
            case "thinkingArrows":
                updateThinkingArrows();
                break;
            case "openingBookArrows":
                updateOpeningBookArrows();
                break;
            case "canApplyMove":
                updateCanApplyMove();
                break;
            case "selectedCell":
                updateSelectedCell();
                break;
        }
    };

    /**
     * Board view callbacks go to a BoardCallbackAdapter built with this fragment; it is attached
     * in onCreateView and detached in onDestroyView.
     */
    private BoardListener boardViewListener = new BoardCallbackAdapter(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        // Canvas is the default. Arguments must be supplied, and a "view_type" value must be the
        // exact name of a RenderMode constant, because Enum.valueOf throws for any other string.
        RenderMode mode = RenderMode.CANVAS;
        Bundle bundle = getArguments();
        if (bundle.containsKey("view_type")) {
            mode = Enum.valueOf(RenderMode.class, bundle.getString("view_type"));
        }
        switch (mode) {
            case GL:
                v = inflater.inflate(R.layout.gl_view, container, false);
                boardView = (BoardView) v.findViewById(R.id.game_board_gl_view);
                break;
            case CANVAS:
            default:
                v = inflater.inflate(R.layout.canvas_view, container, false);
                boardView = (BoardView) v.findViewById(R.id.game_board_canvas_view);
                break;
        }
        // These views are null-checked where used, so a layout may omit them; the board view and
        // the banner views are used directly.
        fullScreenToggle = (ImageButton) v.findViewById(R.id.game_board_full_screen_toggle);
        sideLayout = (LinearLayout) v.findViewById(R.id.game_side_layout);
        pager = (ViewPager) v.findViewById(R.id.game_pager);
        pageIndicator = (PageIndicator) v.findViewById(R.id.game_page_indicator);
        bannerAdFrame = (FrameLayout) v.findViewById(R.id.game_banner_ad_frame);
        bannerAdView = (AdView) v.findViewById(R.id.game_banner_ad_view);
        // Without a pager no adapter is made; updateFragments still fills the list but skips the
        // notify.
        if (pager != null) {
            pagerAdapter = new GamePagerAdapter( getChildFragmentManager(), fragments );
            pager.setAdapter( pagerAdapter );
        }
        if (pageIndicator != null) {
            pageIndicator.setViewPager( pager );
        }
        if ((fullScreenToggle != null) && (sideLayout != null)) {
            // Hiding the side layout switches the icon to return-from-full-screen, and showing it
            // again restores the full-screen icon.
            fullScreenToggle.setOnClickListener( (view) -> {
                if (sideLayout.getVisibility() == View.VISIBLE) {
                    sideLayout.setVisibility( View.GONE );
                    fullScreenToggle.setImageResource( R.drawable.ic_action_return_from_full_screen);
                } else {
                    sideLayout.setVisibility( View.VISIBLE );
                    fullScreenToggle.setImageResource( R.drawable.ic_action_full_screen);
                }
            } );
        }

        boardView.setListener( boardViewListener );
        // Pushes the presenter's current state into the new board view before it is returned.
        updateAll();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (game != null) {
            game.addStateListener( gameListener );
            game.addListener( themeListener );
            // The board listener goes on the board presenter, while the other two go on the screen
            // presenter; onPause removes all three.
            game.getBoardPresenter().addStateListener( boardListener );
            // Panels are rebuilt before updateAll so the pager reflects any visibility change made
            // while paused.
            updateFragments();
            updateAll();
        }
    }

    @Override
    public void onPause() {
        if (game != null) {
            game.removeStateListener( gameListener );
            game.removeListener( themeListener );
            game.getBoardPresenter().removeStateListener( boardListener );
        }
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        postSizeUpdate();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is detached and the ad destroyed before the board view is released and
        // every reference is dropped.
        boardView.setListener( null );
        bannerAdView.destroy();
        boardView.release();
        boardView = null;
        bannerAdFrame = null;
        bannerAdView = null;
        // The list is emptied and the adapter notified before it is detached, so the pager sees
        // zero pages before it loses its adapter.
        fragments.clear();
        if (pager != null) {
            pagerAdapter.notifyDataSetChanged();
            pager.setAdapter( null );
        }
        pager = null;
        pagerAdapter = null;
        pageIndicator = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void updateFragments() {
        if (isAdded()) {
            // Every rebuild makes new panel instances; pages from the last rebuild are not reused.
            // Page order follows the calls: GameTimerFragment, AnalysisFragment,
            // GameMovesFragment, ExtMovesFragment, EngineFragment, OpeningsFragment,
            // CommentaryFragment, GameNavigatorFragment, each only when its presenter is visible.
            fragments.clear();
            updateTimer();
            updateAnalysis();
            updateThinking();
            updateOpeningBook();
            updateEngine();
            updateExtMoves();
            updateCommentary();
            updateNavigator();

            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
            // Panel changes alter the pager's height, so the board size is checked again after the
            // next layout.
            postSizeUpdate();
        }
    }

    private void updateNavigator() {
        // A navigator already registered under this id is only given its controller and is not
        // added to the pager list; a new one is created as a page only when none exists and its
        // presenter is visible.
        GameNavigatorFragment fragment = (GameNavigatorFragment) getChildFragmentManager().findFragmentById(R.id.game_navigator);
        if ((fragment == null) && game.getNavigatorPresenter().isVisible()) {
            fragment = new GameNavigatorFragment();
            fragments.add( fragment );
        }
        if (fragment != null) {
            fragment.setController( game.getNavigatorPresenter() );
        }
    }

    private void updateCommentary() {
        CommentaryFragment fragment = null;
        if (game.getCommentaryPresenter().isVisible()) {
            fragment = new CommentaryFragment();
            fragments.add( fragment );
        }
        if (fragment != null) {
            fragment.setModel( game.getCommentaryPresenter() );
        }
    }

    private void updateExtMoves() {
        OpeningsFragment fragment = null;
        if (game.getOpeningMovesPresenter().isVisible()) {
            fragment = new OpeningsFragment();
            fragments.add( fragment );
        }
        if (fragment != null) {
            fragment.setSource( game.getOpeningMovesPresenter() );
        }
    }

    private void updateThinking() {
        GameMovesFragment fragment = null;
        if (game.getMovesPresenter().isVisible()) {
            fragment = new GameMovesFragment();
            fragments.add( fragment );
        }
        if (fragment != null) {
            fragment.setModel( game.getMovesPresenter() );
        }
    }

    private void updateOpeningBook() {
        ExtMovesFragment fragment = null;
        if (game.getExtMovesPresenter().isVisible()) {
            fragment = new ExtMovesFragment();
            fragments.add( fragment );
        }
        if (fragment != null) {
            fragment.setModel( game.getExtMovesPresenter() );
        }
    }

    private void updateEngine() {
        EngineFragment fragment = null;
        if (game.getEnginePresenter().isVisible()) {
            fragment = new EngineFragment();
            fragments.add( fragment );
        }
        if (fragment != null) {
            fragment.setModel( game.getEnginePresenter() );
        }
    }

    private void updateAnalysis() {
        AnalysisFragment fragment = null;
        if (game.getAnalysisPresenter().isVisible()) {
            fragment = new AnalysisFragment();
            fragments.add( fragment );
        }
        if (fragment != null) {
            fragment.setAnalysisModel( game.getAnalysisPresenter() );
        }
    }

    private void updateTimer() {
        // Same rule as the navigator: an existing timer under this id is reused and kept out of
        // the pager list, even if its presenter is hidden.
        GameTimerFragment fragment = (GameTimerFragment) getChildFragmentManager().findFragmentById(R.id.game_timer);
        if ((fragment == null) && game.getGameStatusPresenter().isVisible()) {
            fragment = new GameTimerFragment();
            fragments.add( fragment );
        }
        if (fragment != null) {
            fragment.setTimerModel( game.getGameStatusPresenter() );
        }
    }

    public void setGame(ScreenPresenter game) {
        this.game = game;
    }

    /**
     * Fetches the board presenter from the screen presenter on each call, so game must already be
     * set.
     */
    final BoardPresenter getBoardState() {
        return game.getBoardPresenter();
    }

    private void updateAll() {
        updateBannerAd();
        updateBoardFlipped();
        updateBoard();
        updateScalingFactor();
        updateTargets();
        updateLastMoveCells();
        updateNextMoveCells();
        updateHintCells();
        updateThreatenedCells();
        updateAnalysisArrows();
        updateThinkingArrows();
        updateOpeningBookArrows();
        updateSelectedCell();
        updateCanApplyMove();
        // updateAll ends by reloading board preferences and posting a size check, after every
        // board property has been pushed.
        refreshBoard();

        postSizeUpdate();
    }

    private void postSizeUpdate() {
        if (!isAdded()) return;
        View v = getView();
        if (v == null) return;
        // The size check needs measured heights, which exist only after layout, so it is posted to
        // the view's queue rather than run at once.
        v.post( () -> updateBoardSize() );
    }

    // In portrait, adjusts the stored board scale so the pager below the board keeps about 90dp of height
    private void updateBoardSize() {
        if (!isAdded()) return;
        if (pager == null) return;
        // The scale is stored per board mode: ACTIVE when the navigator is hidden, COMPLETE when
        // it is shown, ANALYSIS when the analysis panel is shown as well.
        BoardMode mode = BoardMode.ACTIVE;
        if (game.getNavigatorPresenter().isVisible()) {
            mode = BoardMode.COMPLETE;
            if (game.getAnalysisPresenter().isVisible()) {
                mode = BoardMode.ANALYSIS;
            }
        }
        View v = getView();
        if (v == null) return;
        // Only portrait is adjusted; in landscape nothing is stored.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            float w = v.getWidth();
            float vpH = pager.getHeight();
            // 90dp in pixels for the current density, for example 270 px at density 3.
            float minH = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP,90,getResources().getDisplayMetrics() );
            float bH = boardView.getHeight();
            // The current stored scale. It is only lowered in the first branch and only raised in
            // the second.
            float factor = BoardScalePreferences.getScaleForOrientation( getContext(),mode,Orientation.PORTRAIT );
            if (vpH < minH) {
                // The pager is too short, so the missing height comes off the board and the new
                // board height is taken as a fraction of the view width. Example: width 1000,
                // board 900, pager 50, minimum 90 gives (900 - 40) / 1000 = 0.86, stored only if
                // the current scale is above 0.86.
                float f = (bH - (minH - vpH)) / w;
                if ((f > 0) && (f <= 1) && (factor > f)) {
                    BoardScalePreferences.setScale( getContext(),mode,Orientation.PORTRAIT,f );
                }
            }
            else {
                // The pager has spare height, which goes to the board, capped at 1. Example: width
                // 1000, board 800, pager 150, minimum 90 gives (800 + 60) / 1000 = 0.86, stored
                // only if it is above the current scale.
                float f = (bH + (vpH - minH)) / w;
                if (f > 1) f = 1;
                if ((f > 0) && (f <= 1) && (f > factor)) {
                    BoardScalePreferences.setScale( getContext(),mode,Orientation.PORTRAIT,f );
                }
            }
        }
    }

    private void updateBannerAd() {
        try {
            if (game.isBannerAdVisible()) {
                showBannerAd();
            } else {
                hideBannerAd();
            }
        } catch (NoClassDefFoundError e) {
            Log.w( TAG, "Unable to activate banner advert", e );
        }
    }

    private void updateBoardFlipped() {
        if (!isAdded()) return;
        if (game == null) return;
        if (boardView == null) return;

        BoardPresenter state = getBoardState();
        boardView.setBoardFlipped( state.isFlipped() );
    }

    private void updateBoard() {
        if (!isAdded()) return;
        if (game == null) return;
        if (boardView == null) return;

        BoardPresenter state = getBoardState();
        // Unlike the single-property updates, this sends the flip state and scaling factor
        // together with the position.
        boardView.setPosition( state.getBoard(), state.isFlipped(), true, state.getScalingFactor() );
    }

    private void updateScalingFactor() {
        if (!isAdded()) return;
        if (game == null) return;
        if (boardView == null) return;

        BoardPresenter state = getBoardState();
        boardView.setFactor( state.getScalingFactor() );
    }

    private void updateTargets() {
        if (!isAdded()) return;
        if (game == null) return;
        if (boardView == null) return;

        BoardPresenter state = getBoardState();
        boardView.setTargets( state.getTargets() );
    }

    private void updateLastMoveCells() {
        if (!isAdded()) return;
        if (game == null) return;
        if (boardView == null) return;

        BoardPresenter state = getBoardState();
        boardView.setLastMove( state.getLastMoveCells(), state.getLastMoveCellsType() );
    }

    private void updateNextMoveCells() {
        if (!isAdded()) return;
        if (game == null) return;
        if (boardView == null) return;

        BoardPresenter state = getBoardState();
        boardView.setNextMove( state.getNextMoveCells(), state.getNextMoveCellsType() );
    }

    private void updateHintCells() {
        if (!isAdded()) return;
        if (game == null) return;
        if (boardView == null) return;

        BoardPresenter state = getBoardState();
        // A hint needs the highlighted cells, the hint move and the cell type together.
        boardView.setHint( state.getHintCells(), state.getHintMove(), state.getHintCellsType() );
    }

    private void updateThreatenedCells() {
        if (!isAdded()) return;
        if (game == null) return;
        if (boardView == null) return;

        BoardPresenter state = getBoardState();
        boardView.setThreatenedCells( state.getThreatenedCells() );
    }

    private void updateAnalysisArrows() {
        if (!isAdded()) return;
        if (game == null) return;
        if (boardView == null) return;

        BoardPresenter state = getBoardState();
        boardView.setAnalysisArrows( state.getAnalysisArrows() );
    }

    private void updateThinkingArrows() {
        if (!isAdded()) return;
        if (game == null) return;
        if (boardView == null) return;

        BoardPresenter state = getBoardState();
        boardView.setThinkingArrows( state.getThinkingArrows() );
    }

    private void updateOpeningBookArrows() {
        if (!isAdded()) return;
        if (game == null) return;
        if (boardView == null) return;

        BoardPresenter state = getBoardState();
        boardView.setOpeningBookArrows( state.getOpeningBookArrows() );
    }

    private void updateSelectedCell() {
        if (!isAdded()) return;
        if (game == null) return;
        if (boardView == null) return;

        BoardPresenter state = getBoardState();
        boardView.setSelectedCell( state.getSelectedCell() );
    }

    private void updateCanApplyMove() {
        if (!isAdded()) return;
        if (game == null) return;
        if (boardView == null) return;

        BoardPresenter state = getBoardState();
        boardView.setCanApplyMove( state.isCanApplyMove() );
    }

    private void refreshBoard() {
        if (!isAdded()) return;

        // Runs on a theme change and at the end of updateAll; no null check on the board view
        // here.
        boardView.reloadPreferences();
    }

    private void showBannerAd() {
        if (!isAdded()) return;

        // The frame is shown first; each call builds and loads a new ad request.
        bannerAdFrame.setVisibility( View.VISIBLE );
        AdRequest request = new AdRequest.Builder()
                .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
                .build();
        bannerAdView.setVisibility( View.VISIBLE );
        bannerAdView.loadAd( request );
    }

    private void hideBannerAd() {
        if (!isAdded()) return;

        // The frame becomes INVISIBLE and keeps its space in the layout, while the ad view itself
        // is set to GONE.
        bannerAdFrame.setVisibility( View.INVISIBLE );
        bannerAdView.setVisibility( View.GONE );
    }
}
