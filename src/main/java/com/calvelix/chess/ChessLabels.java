/*
 * Turns game, player and source values into localized display text by reading string resources
 * through the given Context, and turns a colour label back into a Side. Most methods switch on an
 * enum and map each constant to one resource string. Values they do not list fall back to an empty
 * string, "-" or the SD card label. describeGame joins the rated label, the type label and the
 * time control into one line, and describeGameSummary and describeChallengeOffer fill it from a
 * summary's time control or from a challenge. No state is kept and every method is static.
 */
package com.calvelix.chess;

import android.content.Context;

import com.calvelix.chess.game.Side;
import com.calvelix.chess.game.library.Challenge;
import com.calvelix.chess.game.library.GameSummary;
import com.calvelix.chess.game.GameType;
import com.calvelix.chess.game.library.PlayerProfile;
import com.calvelix.chess.engine.PlayerType;
import com.calvelix.chess.library.LibrarySource;
import com.calvelix.chess.openingbook.BookSource;

public abstract class ChessLabels
{
	public static String describeColour(Context context, Side unplayedPlayerColour, boolean offerNone)
	{
		// Switching on a null side throws NullPointerException; any side other than BLACK or WHITE
		// gives the no-preference label only when offerNone is true, otherwise an empty string.
		switch (unplayedPlayerColour) {
		case BLACK:
			return context.getString(R.string.inline_black);
		case WHITE:
			return context.getString(R.string.inline_white);
		default:
			return offerNone ? context.getString(R.string.inline_no_preference) : "";
		}
	}

	public static Side parseColour(Context context, String s)
	{
		// Any text that matches neither the no-preference label nor the white label maps to BLACK,
		// including the empty string describeColour returns when offerNone is false; a null s
		// throws.
		if (s.equals(context.getString(R.string.inline_no_preference))) {
			return Side.NONE;
		} else if (s.equals(context.getString(R.string.inline_white))) {
			return Side.WHITE;
		} else {
			return Side.BLACK;
		}
	}

	public static String describeGameType(Context context, GameType gameType)
	{
		// Unlike describeGameSideType, UNTIMED gets its own label here and a null type throws.
		switch (gameType) {
		case BLITZ:
			return context.getString(R.string.inline_gametype_blitz);
		case LIGHTNING:
			return context.getString(R.string.inline_gametype_lightning);
		case STANDARD:
			return context.getString(R.string.inline_gametype_standard);
		case UNTIMED:
			return context.getString(R.string.inline_untimed);
		default:
			return "";
		}
	}

	public static String describeRated(Context context, boolean rated)
	{
		return context.getString(rated ? R.string.inline_rated : R.string.inline_unrated);
	}

	public static String describeGameSideType(Context context, GameType gameType)
	{
		// A null type and UNTIMED both give an empty string, so in describeGame the untimed label
		// comes only from formatTimeControl.
		if (gameType == null)
			return "";

		switch (gameType) {
		case BLITZ:
			return context.getString(R.string.inline_gametype_blitz);
		case LIGHTNING:
			return context.getString(R.string.inline_gametype_lightning);
		case STANDARD:
			return context.getString(R.string.inline_gametype_standard);
		default:
			return "";
		}
	}

	public static String describeRating(Context context, int rating)
	{
		// A zero or negative rating is shown with the unrated label rather than as a number.
		return rating > 0 ? Integer.toString(rating) : context.getString(R.string.inline_unrated);
	}

	public static String formatDuration(Context context, long durationInSeconds)
	{
		StringBuilder result = new StringBuilder();
		int duration = (int) durationInSeconds;
		final int SEC_PER_DAY = 24 * 60 * 60;
		final int SEC_PER_HOUR = 60 * 60;
		// Example: 93784 s gives days 1, leaving 3784, then hrs 1, leaving 184, then mins 3 and
		// secs 4.
		int days = duration / SEC_PER_DAY;
		duration -= days * SEC_PER_DAY;
		int hrs = duration / SEC_PER_HOUR;
		duration -= hrs * SEC_PER_HOUR;
		int mins = duration / 60;
		duration -= mins * 60;
		int secs = duration;
		// With a day or more, only days and hours appear and minutes and seconds are dropped;
		// 93784 s prints 1, the days label, a space, 1 and the hours label.
		if (days > 0) {
			result.append(days);
			result.append(context.getString(R.string.inline_days));
			result.append(' ');
			result.append(hrs);
			result.append(context.getString(R.string.inline_hrs));
		} else {
			// Hours are not zero-padded and appear only when non-zero: 3725 s gives "1:02:05" and
			// 65 s gives "01:05".
			if (hrs > 0) {
				result.append(hrs);
				result.append(':');
			}
			if (mins < 10)
				result.append('0');
			result.append(mins);
			result.append(':');
			if (secs < 10)
				result.append('0');
			result.append(secs);
		}
		return result.toString();
	}

	public static String formatTimeControl(Context context, boolean timed, int minutes, int incrementInSeconds)
	{
		// Minutes and increment are ignored for an untimed game.
		if (!timed)
			return context.getString(R.string.inline_untimed);

		// Example: 5 minutes with a 3 second increment prints 5, the short minutes label, then 3
		// and the short seconds label in parentheses.
		return String.format("%d %s (%d %s)",
				minutes, context.getString(R.string.inline_minutes_short),
				incrementInSeconds, context.getString(R.string.inline_seconds_short));
	}

	public static String describeGame(Context context, boolean rated, boolean timed, com.calvelix.chess.game.GameType type, int minutes, int incrementInSeconds) {
		// The three parts are always joined by single spaces, so an empty type label leaves two
		// spaces between the rated label and the time control.
		return String.format("%s %s %s",
				describeRated(context, rated),
				describeGameSideType(context, type),
				formatTimeControl(context, timed, minutes, incrementInSeconds));
	}

	public static String describeGameSummary(Context context, GameSummary t)
	{
		return describeGame(context, t.getTimeControl().isRated(), t.getTimeControl().isTimed(), t.getTimeControl().getGameType(),
				t.getTimeControl().getInitialTime(), t.getTimeControl().getIncrement());
	}

	public static String describeChallengeOffer(Context context, Challenge t)
	{
		return describeGame(context, t.isRated(), t.isTimed(), t.getGameType(), t.getInitialTimeMin(), t.getIncrementTimeSec());
	}

	public static String describePlayerRole(Context context, PlayerType type) {
		// Roles not listed below give an empty string.
		switch (type) {
		case BLACK_PLAYER:
			return context.getString(R.string.inline_role_black_player);
		case WHITE_PLAYER:
			return context.getString(R.string.inline_role_white_player);
		case HINT_PROVIDER:
			return context.getString(R.string.inline_role_hint_provider);
		case QUICK_ANALYSER:
			return context.getString(R.string.inline_role_quick_analyzer);
		case FULL_ANALYSER_1:
			return context.getString(R.string.inline_role_full_game_analyzer_1);
		case FULL_ANALYSER_2:
			return context.getString(R.string.inline_role_full_game_analyzer_2);
		case FULL_ANALYSER_3:
			return context.getString(R.string.inline_role_full_game_analyzer_3);
		case FULL_ANALYSER_4:
			return context.getString(R.string.inline_role_full_game_analyzer_4);
		default:
			return "";
		}
	}

	public static String describePlayerStatus(Context context, PlayerProfile p) {
		// p must be non-null, and any status not listed gives "-".
		switch (p.getStatus()) {
		case AVAILABLE:
			return context.getString(R.string.fragment_player_status_available);
		case EXAMINING:
			return context.getString(R.string.fragment_player_status_examining);
		case INACTIVE:
			return context.getString(R.string.fragment_player_status_inactive);
		case IN_GAME:
			return context.getString(R.string.fragment_player_status_in_game);
		case IN_TOURNAMENT:
			return context.getString(R.string.fragment_player_status_in_tournament);
		case NOT_AVAILABLE:
			return context.getString(R.string.fragment_player_status_not_available);
		case OFFLINE:
			return context.getString(R.string.fragment_player_status_offline);
		default:
			return "-";
		}
	}

	public static String describeLibrarySource(Context context, LibrarySource s) {
		// SD_CARD and any other source share the SD card label.
		switch (s) {
		case BUILT_IN:
			return context.getString(R.string.inline_library_source_builtin);
		case SERVER:
			return context.getString(R.string.inline_library_source_server);
		case SD_CARD:
		default:
			return context.getString(R.string.inline_library_source_sdcard);
		}
	}

	public static String describeBookSource(Context context, BookSource s) {
		// SD_CARD and any other source share the SD card label.
		switch (s) {
		case BUILT_IN:
			return context.getString(R.string.inline_opening_book_source_builtin);
		case SERVER:
			return context.getString(R.string.inline_opening_book_source_server);
		case SD_CARD:
		default:
			return context.getString(R.string.inline_opening_book_source_sdcard);
		}
	}
}
