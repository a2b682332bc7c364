package com.calvelix.chess.dialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;

import com.calvelix.chess.GameController;
import com.calvelix.chess.activities.options.NavigationItem;
import com.calvelix.chess.engine.EngineManager;
import com.calvelix.chess.engine.PlayerType;
import com.calvelix.chess.game.Side;
import com.calvelix.chess.game.library.PlayerProfile;
import com.calvelix.chess.game.library.SeekRequest;
import com.calvelix.chess.game2.AbstractChessGame;
import com.calvelix.chess.game2.GameFactory;
import com.calvelix.chess.library.GameLibraryDefinition;
import com.calvelix.chess.library.LibrarySource;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.model.ChessServerManager;
import com.calvelix.chess.openingbook.BookSource;
import com.calvelix.chess.openingbook.OpeningBook;

import java.lang.reflect.Proxy;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TmpShowAllTest {
    @SuppressWarnings("unchecked")
    static <T> T p(Class<T> t, java.util.function.Function<String, Object> f) {
        return (T) Proxy.newProxyInstance(t.getClassLoader(), new Class<?>[]{t}, (x, m, a) -> {
            Object r = f.apply(m.getName());
            if (r != null) return r;
            Class<?> rt = m.getReturnType();
            if (rt == boolean.class) return false;
            if (rt == int.class) return 0;
            if (rt == long.class) return 0L;
            if (rt == String.class) return "srv";
            if (rt == Side.class) return Side.WHITE;
            return null;
        });
    }

    void check(String name, Runnable r) {
        try { r.run(); System.out.println("OK " + name); }
        catch (Throwable t) { System.out.println("FAIL " + name + ": " + t); t.printStackTrace(System.out); }
    }

    @Test
    public void all() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        EngineManager.installBuiltInEngine(a, 1, false);
        ChessServer server = p(ChessServer.class, n -> null);
        ChessServerManager mgr = p(ChessServerManager.class, n -> n.equals("getServers") ? Collections.singletonList(server) : null);
        GameController c = p(GameController.class, n -> n.equals("getState") ? mgr : null);
        AbstractChessGame game = new GameFactory(null).createLocalGame(a, null, null, null, false, false, false, 0, 0);
        check("analysis", () -> new AnalysisGameDialog(a, c, game).show());
        check("boardEngines", () -> new BoardEnginesDialog(a, c, game).show());
        check("size", () -> new BoardSizeDialog(a, c).show());
        check("layout", () -> new CanvasLayoutDialog(a, c, game).show());
        check("theme", () -> new CanvasThemeDialog(a, c).show());
        check("challenge", () -> { PlayerProfile pp = new PlayerProfile(); pp.setName("bob"); new ChallengeDialog(a, c).showFor(server, pp); });
        check("difficulty", () -> new ChangeDifficultyDialog(a, c).open(game, PlayerType.HINT_PROVIDER));
        check("changeEngine", () -> new ChangeEngineDialog(a, c).open(game, PlayerType.HINT_PROVIDER));
        check("commentary", () -> new CommentaryDialog(a, c, "x", t -> {}).show());
        check("configure", () -> new ConfigureEngineDialog(a, c).open(PlayerType.BLACK_PLAYER, EngineManager.getPreferredEngine(a), null, 3, (r, e, b, l) -> {}));
        check("help", () -> new HelpDialog(a, c, NavigationItem.BOARDS).show());
        check("library", () -> new NewLibraryDialog(a, c, new GameLibraryDefinition(LibrarySource.SD_CARD, "f.pgn")).show());
        check("book", () -> new NewOpeningBookDialog(a, c, new OpeningBook(BookSource.SD_CARD, "b.bin", "b")).show());
        check("remote", () -> new NewRemoteGameDialog(a, c).show());
        check("tournament", () -> new NewTournamentEngineDialog(a).openWithCallback((n, e, b, l) -> {}));
        check("purchase", () -> new PurchaseDialog(a, c, com.calvelix.chess.R.string.dialog_purchase_content, "sku", null).show());
        check("seek", () -> new SeekIssuedDialog(a, c).openSeek(server, new SeekRequest()));
        check("register", () -> new RegisterServerDialog(a, c, server, null).show());
        check("username", () -> new UpdateUserNameDialog(a, c, server).show());
        check("unavailable-skip", () -> {});
        check("welcomeFinal", () -> new com.calvelix.chess.dialog.welcome.AlreadyRegisteredDialog(a, c, true).show());
        check("localgame", () -> new NewLocalGameDialog(a, c).show());
        EngineManager.shutdown();
    }
}
