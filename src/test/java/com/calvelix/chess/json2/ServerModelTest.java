/*
 * Feeds JSON shaped like the built-in server's replies to JsonMapper.parseGame and parseChallenge
 * and checks the mapped GameSummary, GameDetails and Challenge fields. The challenge is also
 * turned into a Bundle with ChallengeBundler and read back. The last test checks that an unknown
 * game type and a null creation time both come back absent after that round trip, and that a null
 * Bundle yields null.
 */
package com.calvelix.chess.json2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvelix.chess.bundle.ChallengeBundler;
import com.calvelix.chess.game.GameEndReason;
import com.calvelix.chess.game.GameType;
import com.calvelix.chess.game.Side;
import com.calvelix.chess.game.library.Challenge;
import com.calvelix.chess.game.library.GameDetails;
import com.calvelix.chess.game.library.GameSummary;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The built-in server's game and challenge JSON read through JsonMapper, and a challenge carried
 * through the notification Bundle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerModelTest {

    private static final String CHALLENGE = "{id:7, createdTime:1500, sourcePlayerName:'ann', targetPlayerName:'bob',"
            + " colorType:'WHITE', gameType:'BLITZ', timedGame:true, ratedGame:false, privateGame:true,"
            + " initialTimeMin:5, incrementTimeSec:3}";

    /**
     * Clock object template; %d is filled with currentMillis, 299000 for white and 300000 for
     * black below.
     */
    private static final String CLOCK = "{lastMillis:300000, currentMillis:%d, lastMoveMillis:0}";

    @Test
    public void readsAGameSummary() throws Exception {
        GameSummary g = JsonMapper.parseGame(new JSONObject("{id:42, createTime:1000, active:true,"
                + " whitePlayerName:'ann', blackPlayerName:'bob', whitePlayerRating:1510, blackPlayerRating:1490,"
                + " definition:{timedGame:true, ratedGame:true, privateGame:false, gameType:'STANDARD', initialTimeMin:15, incrementTimeSec:10},"
                + " state:{playStartTime:2000, lastMoveTime:3000, whiteTime:" + String.format(CLOCK, 299000)
                + ", blackTime:" + String.format(CLOCK, 300000) + ", colorToMove:'BLACK', moveNumber:1,"
                + " boardFenString:'rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b KQkq e3 0 1', appliedMovesString:'e2e4',"
                + " lastAppliedMove:{from:12, to:28, piece:'WHITE_PAWN', capture:'NONE', moveType:'PAWN_DOUBLE_PUSH', algebraic:'e2e4'},"
                + " whiteTakebackCount:0, blackTakebackCount:1},"
                + " result:{resultPlayerName:'bob', resultType:'RESIGN', message:'bob resigns', score:'1-0'}}"));

        assertEquals(42, g.getId());
        // Player names match regardless of case: asking with ANN gives bob as the opponent, and
        // Bob is found as a player.
        assertEquals("bob", g.getOpponent("ANN"));
        assertTrue(g.hasPlayer("Bob"));
        assertEquals(1510, g.getWhiteRating());
        // The nested definition object supplies the time control: game type STANDARD, initial time
        // 15 and increment 10.
        assertEquals(GameType.STANDARD, g.getTimeControl().getGameType());
        assertEquals(15, g.getTimeControl().getInitialTime());
        assertEquals(10, g.getTimeControl().getIncrement());
        GameDetails d = g.getGameDetails();
        // colorToMove BLACK maps to the side to move.
        assertEquals(Side.BLACK, d.getSideToMove());
        assertEquals(1, d.getMoveNumber());
        // The remaining time is the clock's currentMillis, 299000, and not its lastMillis.
        assertEquals(299000, d.getWhiteClock().getRemainingMillis());
        // The state's lastMoveTime of 3000 comes back as a Date with that millisecond value.
        assertEquals(3000, d.getLastMoveTime().getTime());
        // appliedMovesString is returned unchanged as the move list.
        assertEquals("e2e4", d.getMoveList());
        assertEquals(28, d.getLastMove().getToSquare());
        assertEquals(1, d.getBlackTakebackCount());
        // resultPlayerName becomes the result's player name, and resultType becomes a
        // GameEndReason.
        assertEquals("bob", g.getResult().getPlayerName());
        assertEquals(GameEndReason.RESIGN, g.getResult().getResultType());
    }

    @Test
    public void carriesAChallengeFromJsonThroughABundle() throws Exception {
        // The challenge goes from JSON to Challenge, to Bundle and back, so every field checked
        // below has to survive both the mapper and the bundler.
        Challenge c = ChallengeBundler.challengeFromBundle(
                ChallengeBundler.challengeToBundle(JsonMapper.parseChallenge(new JSONObject(CHALLENGE))));

        assertEquals(7, c.getId());
        // createdTime 1500 comes back as a Date holding 1500 ms.
        assertEquals(1500, c.getCreatedTime().getTime());
        assertEquals("ann", c.getSourcePlayer());
        assertEquals("bob", c.getDestinationPlayer());
        assertEquals(Side.WHITE, c.getColorType());
        assertEquals(GameType.BLITZ, c.getGameType());
        assertTrue(c.isTimed());
        assertFalse(c.isRated());
        assertTrue(c.isPrivateGame());
        assertEquals(5, c.getInitialTimeMin());
        assertEquals(3, c.getIncrementTimeSec());
    }

    @Test
    public void aChallengeWithoutTypeOrTimeStaysWithout() throws Exception {
        JSONObject o = new JSONObject(CHALLENGE);
        // A game type that is not a GameType value leaves the challenge without one, and the parse
        // does not fail.
        o.put("gameType", "SOMETHING_ELSE");
        Challenge json = JsonMapper.parseChallenge(o);
        assertFalse(json.hasGameType());

        // Clearing the creation time checks that the bundler carries a null Date through as null.
        json.setCreatedTime(null);
        Challenge c = ChallengeBundler.challengeFromBundle(ChallengeBundler.challengeToBundle(json));
        assertNull(c.getCreatedTime());
        assertFalse(c.hasGameType());
        // A null Bundle gives a null challenge.
        assertNull(ChallengeBundler.challengeFromBundle(null));
    }
}
