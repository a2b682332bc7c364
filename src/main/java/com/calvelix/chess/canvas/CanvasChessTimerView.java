/*
 * Shows each player's name, result, check mark and clock in four text views inflated from a layout
 * resource. Every setter stores its values and then calls refresh, which rebuilds all four texts
 * and colors from the stored fields, so calls may come in any order. Times arrive in milliseconds
 * and are rounded to seconds, and each clock shows the total time followed by the current time in
 * parentheses. getState copies the stored fields into a Bundle, leaving out any that are null.
 */
package com.calvelix.chess.canvas;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvelix.chess.R;
import com.calvelix.chess.ChessLabels;
import com.calvelix.chess.game.GameResult;
import com.calvelix.chess.game.PlayerType;
import com.calvelix.chess.game.Side;

/**
 * <div>Displays player names, results and player times. The side to move, or a
 * side with a result, is drawn in the active color, the other in the inactive
 * color. A side in check gets a "+" after its name.</div>
 */
public class CanvasChessTimerView extends FrameLayout
{
    private TextView     whiteNameView, blackNameView;
    private TextView     whiteTimeView, blackTimeView;

    /**
     * Used only by setTurn and getState; the displayed colors depend on currentColor alone.
     */
    private PlayerType  currentPlayer = PlayerType.HUMAN; // default is Human
    private Side  currentColor  = Side.WHITE; // default is White
    /**
     * A null value means neither side gets the " +" suffix.
     */
    private Side  colorInCheck;

    private final int    activeColor   = Color.rgb(255, 255, 255);
    private final int    inactiveColor = Color.rgb(128, 128, 128);

    private String       whitePlayerName = "";
    private String       blackPlayerName = "";

    /**
     * A null score means no result; a non-null score adds " - " and its symbol to the label and
     * keeps that side in the active color.
     */
    private GameResult whiteScore;
    private GameResult blackScore;

    /** current move time (milliseconds) */
    private long       currentWhiteTime = 0, currentBlackTime = 0;
    /** total time (milliseconds) */
    private long       totalWhiteTime = 0, totalBlackTime = 0;


    public CanvasChessTimerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context)
    {
        // inflate the layout resource for the player times
        int layout = R.layout.player_times;
        // Passing this view as the root attaches the layout's views as children of this
        // FrameLayout.
        inflate(context, layout, this);

        // get references to the child views
        if (!isInEditMode())
        {
            whiteNameView = (TextView)findViewById(R.id.whitePlayerNameTextView);
            whiteTimeView = (TextView)findViewById(R.id.whitePlayerTimeTextView);

            blackNameView = (TextView)findViewById(R.id.blackPlayerNameTextView);
            blackTimeView = (TextView)findViewById(R.id.blackPlayerTimeTextView);
        }
    }

    private String formatTimes(int totalTimeSec, int timeLeftSec)
    {
        String totalTimeStr = ChessLabels.formatDuration(getContext(), totalTimeSec);
        String timeLeftStr = ChessLabels.formatDuration(getContext(), timeLeftSec);

        // return formatted results
        return String.format("%s (%s)", totalTimeStr, timeLeftStr);
    }

    private GameResult scoreFor(Side color) {
        return color == Side.WHITE ? whiteScore : blackScore;
    }

    private String labelFor(String name, Side color) {
        StringBuilder text = new StringBuilder();
        text.append(name);

        GameResult score = scoreFor(color);
        if (score != null)
        {
            text.append(" - ");
            text.append(score.getSymbol());
        }

        // Example: a side with a result that is also in check gets the label "name - symbol +", in
        // that order.
        if (colorInCheck == color)
            text.append(" +");

        return text.toString();
    }

    private void refresh()
    {
        // Rounds milliseconds half up to whole seconds: 1499 ms gives 1 and 1500 ms gives 2.
        int whiteTotalSec = Math.round(totalWhiteTime / 1000f);
        int blackTotalSec = Math.round(totalBlackTime / 1000f);

        int whiteCurSec = Math.round(currentWhiteTime / 1000f);
        int blackCurSec = Math.round(currentBlackTime / 1000f);

        String whiteTime = formatTimes(whiteTotalSec, whiteCurSec);
        String blackTime = formatTimes(blackTotalSec, blackCurSec);

        String whiteText = labelFor(whitePlayerName, Side.WHITE);
        String blackText = labelFor(blackPlayerName, Side.BLACK);

        // A side is bright when it is to move or has a result, so once results are set both sides
        // can show as active.
        int whiteColor = (currentColor == Side.WHITE || whiteScore != null) ? activeColor : inactiveColor;
        int blackColor = (currentColor == Side.BLACK || blackScore != null) ? activeColor : inactiveColor;

        // update the UI
        whiteNameView.setText(whiteText);
        whiteNameView.setTextColor(whiteColor);
        whiteTimeView.setText(whiteTime);
        whiteTimeView.setTextColor(whiteColor);

        blackNameView.setText(blackText);
        blackNameView.setTextColor(blackColor);
        blackTimeView.setText(blackTime);
        blackTimeView.setTextColor(blackColor);
    }

    public void setTurn(PlayerType player, Side color)
    {
        currentPlayer = player;
        currentColor = color;
        // refresh rewrites all four views, so it relies on the child references found in
        // initViews.
        refresh();
    }

    public void setTimes(String whitePlayer, String blackPlayer,
            long currentWhiteTime, long currentBlackTime,
            long totalWhiteTime, long totalBlackTime)
    {
        whitePlayerName = whitePlayer;
        blackPlayerName = blackPlayer;

        this.currentWhiteTime = currentWhiteTime;
        this.currentBlackTime = currentBlackTime;
        this.totalWhiteTime = totalWhiteTime;
        this.totalBlackTime = totalBlackTime;

        refresh();
    }

    public void setColorInCheck(Side color) {
        colorInCheck = color;
        refresh();
    }

    public void setScore(GameResult whiteScore, GameResult blackScore) {
        this.whiteScore = whiteScore;
        this.blackScore = blackScore;
        refresh();
    }

    /**
     * The keys hold strings from getLabel, getName and getNotation plus the raw millisecond longs;
     * colorInCheck and the scores are written only when non-null.
     */
    public Bundle getState() {
        Bundle outState = new Bundle();
        outState.putString("whitePlayer", whitePlayerName);
        outState.putString("blackPlayer", blackPlayerName);
        outState.putString("currentPlayer", currentPlayer.getLabel());
        outState.putString("currentColor", currentColor.getName());
        outState.putLong("currentWhiteTime", currentWhiteTime);
        outState.putLong("currentBlackTime", currentBlackTime);
        outState.putLong("totalWhiteTime", totalWhiteTime);
        outState.putLong("totalBlackTime", totalBlackTime);
        if (colorInCheck != null)
            outState.putString("colorInCheck", colorInCheck.getName());
        if (whiteScore != null)
            outState.putString("whiteScore", whiteScore.getNotation());
        if (blackScore != null)
            outState.putString("blackScore", blackScore.getNotation());
        return outState;
    }
}
