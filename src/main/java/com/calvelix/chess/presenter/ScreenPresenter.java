/*
 * Owns one child presenter per screen area, creating all of them in the constructor and handing
 * each the same session whenever its own session is set. It listens to the visibility of eight of
 * the children and re-raises any "visible" change as one "childVisibility" property, so a layout
 * can react to any pane appearing or disappearing. Its own state is the banner-ad flag and render
 * mode. Saving and restoring nest each child's Bundle under a fixed key next to those two values.
 */
package com.calvelix.chess.presenter;

import android.app.Activity;
import android.os.Bundle;

import com.calvelix.chess.GameController;
import com.calvelix.chess.viewmodel.PropertyListener;
import com.calvelix.chess.views.RenderMode;

/****************************************************************************
 * Presenter containing the presenters for every fragment on the screen.
 *
 * A "childVisibility" change is raised when any of the contained
 * presenters indicates a change in visibility.
 ****************************************************************************/
public class ScreenPresenter extends BasePresenter {
    /**
     * Nine children in total; all except boardPresenter get a visibility listener in the
     * constructor.
     */
    private BoardPresenter boardPresenter;
    private AnalysisPresenter analysisPresenter;
    private CommentPresenter commentaryPresenter;
    private EnginePresenter enginePresenter;
    private MoveListPresenter movesPresenter;
    private MoveTextPresenter extMovesPresenter;
    private GameStatusPresenter gameStatusPresenter;
    private OpeningBookViewModel openingMovesPresenter;
    private PlaybackViewModel navigatorPresenter;
    private boolean bannerAdVisible;
    private RenderMode viewType;

    public ScreenPresenter(Activity activity) {
        super(activity);
        boardPresenter = new BoardPresenter(activity);
        analysisPresenter = new AnalysisPresenter(activity);
        commentaryPresenter = new CommentPresenter(activity);
        enginePresenter = new EnginePresenter(activity);
        movesPresenter = new MoveListPresenter(activity);
        extMovesPresenter = new MoveTextPresenter(activity);
        gameStatusPresenter = new GameStatusPresenter(activity);
        openingMovesPresenter = new OpeningBookViewModel(activity);
        navigatorPresenter = new PlaybackViewModel(activity);
        // The listener fields are already set here, because field initialisers run after super()
        // and before the rest of the constructor body. The listeners are attached once and not
        // removed in this class.
        analysisPresenter.addStateListener(analysisVisibilityListener);
        commentaryPresenter.addStateListener(commentaryVisibilityListener);
        enginePresenter.addStateListener(engineVisibilityListener);
        movesPresenter.addStateListener(movesVisibilityListener);
        extMovesPresenter.addStateListener(extMovesVisibilityListener);
        gameStatusPresenter.addStateListener(timerVisibilityListener);
        openingMovesPresenter.addStateListener(openingMovesVisibilityListener);
        navigatorPresenter.addStateListener(navigatorVisibilityListener);
    }

    @Override
    public void setSession(GameController session) {
        // The children are updated even when super found the session equal; for a child that keeps
        // BasePresenter.setSession, passing an equal session does nothing.
        super.setSession(session);
        boardPresenter.setSession(session);
        enginePresenter.setSession(session);
        analysisPresenter.setSession(session);
        movesPresenter.setSession(session);
        extMovesPresenter.setSession(session);
        commentaryPresenter.setSession(session);
        navigatorPresenter.setSession(session);
        openingMovesPresenter.setSession(session);
        gameStatusPresenter.setSession(session);
    }

    public RenderMode getViewType() {return viewType; }
    public boolean isBannerAdVisible() {return bannerAdVisible; }
    public BoardPresenter getBoardPresenter() { return boardPresenter; }
    public AnalysisPresenter getAnalysisPresenter() { return analysisPresenter; }
    public CommentPresenter getCommentaryPresenter() { return commentaryPresenter; }
    public EnginePresenter getEnginePresenter() { return enginePresenter; }
    public MoveListPresenter getMovesPresenter() { return movesPresenter; }
    public MoveTextPresenter getExtMovesPresenter() { return extMovesPresenter; }
    public GameStatusPresenter getGameStatusPresenter() { return gameStatusPresenter; }
    public OpeningBookViewModel getOpeningMovesPresenter() { return openingMovesPresenter; }
    public PlaybackViewModel getNavigatorPresenter() { return navigatorPresenter; }

    /**
     * Each of these eight listeners ignores every property except "visible" and re-raises it as
     * "childVisibility"; the event does not say which child changed, so a listener has to re-read
     * the visibility of all children.
     */
    private PropertyListener analysisVisibilityListener = property -> {
        switch(property) {
            case "visible":
                notifyPropertyChanged("childVisibility");
                break;
        }
    };
    private PropertyListener commentaryVisibilityListener = property -> {
        switch(property) {
            case "visible":
                notifyPropertyChanged("childVisibility");
                break;
        }
    };
    private PropertyListener engineVisibilityListener = property -> {
        switch(property) {
            case "visible":
                notifyPropertyChanged("childVisibility");
                break;
        }
    };
    private PropertyListener movesVisibilityListener = property -> {
        switch(property) {
            case "visible":
                notifyPropertyChanged("childVisibility");
                break;
        }
    };
    private PropertyListener extMovesVisibilityListener = property -> {
        switch(property) {
            case "visible":
                notifyPropertyChanged("childVisibility");
                break;
        }
    };
    private PropertyListener navigatorVisibilityListener = property -> {
        switch(property) {
            case "visible":
                notifyPropertyChanged("childVisibility");
                break;
        }
    };
    private PropertyListener openingMovesVisibilityListener = property -> {
        switch(property) {
            case "visible":
                notifyPropertyChanged("childVisibility");
                break;
        }
    };
    private PropertyListener timerVisibilityListener = property -> {
        switch(property) {
            case "visible":
                notifyPropertyChanged("childVisibility");
                break;
        }
    };

    /**
     * Notifies even when the value is unchanged.
     */
    public void setBannerAdVisible(boolean bannerAdVisible) {
        this.bannerAdVisible = bannerAdVisible;
        notifyPropertyChanged("bannerAdVisible");
    }

    /**
     * Notifies even when the value is unchanged; null is allowed and is skipped by saveState.
     */
    public void setViewType(RenderMode viewType) {
        this.viewType = viewType;
        notifyPropertyChanged("viewType");
    }

    /**
     * Order matters: a general "themeChanged" notice goes out first, then the status presenter
     * re-announces its preference-backed flags, and only then "childVisibility", so the layout
     * re-reads children whose visibility has already been refreshed.
     */
    public void onThemeChanged() {
        notifyChanged("themeChanged");
        gameStatusPresenter.onThemeChanged();
        notifyPropertyChanged("childVisibility");
    }


    @Override
    protected void onGameChanged() {
        // Only "analysisMode" is announced for a game change; the children track the game through
        // their own sessions.
        notifyPropertyChanged("analysisMode");
    }

    @Override
    public Bundle saveState() {
        // Each child's Bundle is nested under its own key, and restoreState reads the same keys,
        // so the two lists must stay in step; for example the status presenter's state lives under
        // "timer".
        Bundle b = super.saveState();
        b.putBoolean("bannerAdVisible", bannerAdVisible);
        if(viewType != null) b.putString("viewType", viewType.name());
        b.putBundle("board", boardPresenter.saveState());
        b.putBundle("analysis", analysisPresenter.saveState());
        b.putBundle("commentary", commentaryPresenter.saveState());
        b.putBundle("engine", enginePresenter.saveState());
        b.putBundle("moves", movesPresenter.saveState());
        b.putBundle("extMoves", extMovesPresenter.saveState());
        b.putBundle("timer", gameStatusPresenter.saveState());
        b.putBundle("openingMoves", openingMovesPresenter.saveState());
        b.putBundle("navigator", navigatorPresenter.saveState());
        return b;
    }

    @Override
    public void restoreState(Bundle b) {
        super.restoreState(b);
        bannerAdVisible = b.getBoolean("bannerAdVisible");
        // viewType is optional, so its key is checked first; the child bundles are passed on
        // without checks because saveState always writes every one of them.
        viewType = b.containsKey("viewType") ? RenderMode.valueOf(b.getString("viewType")) : null;
        boardPresenter.restoreState(b.getBundle("board"));
        analysisPresenter.restoreState(b.getBundle("analysis"));
        commentaryPresenter.restoreState(b.getBundle("commentary"));
        enginePresenter.restoreState(b.getBundle("engine"));
        movesPresenter.restoreState(b.getBundle("moves"));
        extMovesPresenter.restoreState(b.getBundle("extMoves"));
        gameStatusPresenter.restoreState(b.getBundle("timer"));
        openingMovesPresenter.restoreState(b.getBundle("openingMoves"));
        navigatorPresenter.restoreState(b.getBundle("navigator"));
    }
}
