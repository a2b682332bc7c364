// Stand-in for the app's own HTTP/JSON chess server (the one json2.ChessServerClient talks to): a
// small in-memory server on loopback. It holds the players, challenges, seeks and games that the
// clients create, checks moves with the app's own rules (game.Board), pushes messages through the
// long-poll channel that json2.ChannelSession reads, and serves the engine, library and opening-book
// catalogues with whatever files the test or start command adds. It grants no trial.
package chessserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChessHttpServer {

    /** A request the server refuses: the error envelope {errorCode, message} with a status. */
    static class Refusal extends RuntimeException {
        final String code;
        final int status;

        Refusal(String code, String message) {
            this(400, code, message);
        }

        Refusal(int status, String code, String message) {
            super(message);
            this.code = code;
            this.status = status;
        }
    }

    static class Player {
        long id;
        String account;
        String name;
        String status = "OFFLINE";
        final Map<String, Integer> ratings = new HashMap<>();
        final List<String> favourites = new ArrayList<>();
        boolean seeking;
        /** Channel messages waiting for this player's next poll. */
        final List<String> queue = new ArrayList<>();
        String channelToken;
    }

    static class Challenge {
        long id;
        long created = System.currentTimeMillis();
        Player source;
        Player target;
        String color;
        boolean timed;
        boolean rated;
        boolean priv;
        int minutes;
        int increment;
    }

    static class Seek {
        long id;
        long created = System.currentTimeMillis();
        Player source;
        String color;
        boolean timed;
        boolean rated;
        boolean priv;
        int minutes;
        int increment;
        int minRating;
        int maxRating;
    }

    static class Download {
        long id;
        String kind;
        JSONObject entry;
        byte[] data;
    }

    private final Map<String, Player> sessions = new HashMap<>();
    private final Map<String, Player> accounts = new HashMap<>();
    private final Map<Long, Challenge> challenges = new LinkedHashMap<>();
    private final Map<Long, Seek> seeks = new LinkedHashMap<>();
    final Map<Long, ServerGame> games = new LinkedHashMap<>();
    private final List<Download> downloads = new ArrayList<>();
    private long nextId = 1;
    private long pollMillis = 10000;
    private HttpServer http;
    private ExecutorService executor;

    /** Starts on 127.0.0.1 at the given port (0 picks a free one). */
    public ChessHttpServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "chess-http-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        synchronized (this) {
            pollMillis = 0;
            notifyAll();
        }
        http.stop(0);
        executor.shutdownNow();
    }

    /** The base URL the app's setting takes, ending in "/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** How long a channel poll waits for a message before answering with none. */
    public synchronized void setPollMillis(long millis) {
        pollMillis = millis;
    }

    public synchronized long addEngine(String architecture, String name, String author, String fileName, int version, byte[] data) {
        return addDownload("engine", entry(name, author, null, fileName, version, data), data, "architecture", architecture);
    }

    public synchronized long addLibrary(String name, String author, String description, String fileName, int version, byte[] data) {
        return addDownload("library", entry(name, author, description, fileName, version, data), data, null, null);
    }

    public synchronized long addBook(String name, String author, String description, String fileName, int version, byte[] data) {
        return addDownload("book", entry(name, author, description, fileName, version, data), data, "type", "POLYGLOT");
    }

    private JSONObject entry(String name, String author, String description, String fileName, int version, byte[] data) {
        try {
            JSONObject o = new JSONObject().put("version", version).put("name", name).put("author", author)
                    .put("fileName", fileName).put("fileSize", (long) data.length).put("uploadUrl", "");
            return description != null ? o.put("description", description) : o;
        } catch (JSONException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    private long addDownload(String kind, JSONObject entry, byte[] data, String key, String value) {
        Download d = new Download();
        d.id = nextId++;
        d.kind = kind;
        d.data = data;
        try {
            d.entry = entry.put("id", d.id).put("blobKey", kind + "-" + d.id);
            if (key != null) {
                d.entry.put(key, value);
            }
        } catch (JSONException ex) {
            throw new IllegalArgumentException(ex);
        }
        downloads.add(d);
        return d.id;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        readPairs(exchange.getRequestURI().getRawQuery(), params);
        if (exchange.getRequestMethod().equals("POST")) {
            readPairs(read(exchange.getRequestBody()), params);
        }
        int status = 200;
        byte[] body;
        String type = "application/json; charset=UTF-8";
        try {
            if (path.equals("/_ah/channel/jsapi")) {
                body = poll(params.get("token")).getBytes("UTF-8");
                type = "text/plain; charset=UTF-8";
            } else if (path.equals("/_ah/login")) {
                String cookie = login(params.get("auth"));
                exchange.getResponseHeaders().add("Set-Cookie", "SACSID=" + cookie + "; Path=/");
                exchange.getResponseHeaders().add("Location", params.containsKey("continue") ? params.get("continue") : "/");
                status = 302;
                body = new byte[0];
            } else if (path.startsWith("/chessEngine/download") || path.startsWith("/chessGameLibrary/download")
                    || path.startsWith("/chessOpeningBook/download")) {
                player(exchange);
                body = file(path.startsWith("/chessEngine") ? "engine" : path.startsWith("/chessGameLibrary") ? "library" : "book",
                        Long.parseLong(params.get("id")));
                type = "application/octet-stream";
            } else {
                Object result;
                synchronized (this) {
                    result = call(path, player(exchange), params);
                }
                body = (result == null ? "null" : result instanceof String ? JSONObject.quote((String) result) : result.toString()).getBytes("UTF-8");
            }
        } catch (Refusal r) {
            status = r.status;
            body = error(r.code, r.getMessage());
        } catch (JSONException | RuntimeException ex) {
            status = 400;
            body = error("CONCURRENCY_VIOLATION", String.valueOf(ex.getMessage()));
        }
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private static byte[] error(String code, String message) throws IOException {
        try {
            return new JSONObject().put("errorCode", code).put("message", message).toString().getBytes("UTF-8");
        } catch (JSONException ex) {
            throw new IOException(ex);
        }
    }

    /** Any account token signs in as the account it names; the session cookie identifies it from then on. */
    private synchronized String login(String token) {
        if (token == null || token.isEmpty()) {
            throw new Refusal(401, "INVALID_USER", "No account token.");
        }
        String cookie = UUID.randomUUID().toString();
        Player p = accounts.get(token);
        if (p == null) {
            p = new Player();
            p.account = token;
            accounts.put(token, p);
        }
        sessions.put(cookie, p);
        return cookie;
    }

    private synchronized Player player(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String part : header.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("SACSID") && sessions.containsKey(kv[1])) {
                        return sessions.get(kv[1]);
                    }
                }
            }
        }
        throw new Refusal(401, "INVALID_USER", "Not signed in.");
    }

    private synchronized byte[] file(String kind, long id) {
        for (Download d : downloads) {
            if (d.id == id && d.kind.equals(kind)) {
                return d.data;
            }
        }
        String code = kind.equals("engine") ? "ENGINE_DOES_NOT_EXIST" : kind.equals("library") ? "LIBRARY_DOES_NOT_EXIST" : "OPENING_BOOK_DOES_NOT_EXIST";
        throw new Refusal(404, code, "No " + kind + " " + id + ".");
    }

    /** One channel poll: the waiting messages, one per line, or none once the wait ends. */
    private synchronized String poll(String token) {
        Player p = null;
        for (Player each : accounts.values()) {
            if (token != null && token.equals(each.channelToken)) {
                p = each;
            }
        }
        if (p == null) {
            throw new Refusal(404, "CHANNEL_NOT_OPEN", "No channel " + token + ".");
        }
        long end = System.currentTimeMillis() + pollMillis;
        while (p.queue.isEmpty() && token.equals(p.channelToken) && System.currentTimeMillis() < end) {
            try {
                wait(Math.max(1, end - System.currentTimeMillis()));
            } catch (InterruptedException ex) {
                break;
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String line : p.queue) {
            sb.append(line).append('\n');
        }
        p.queue.clear();
        return sb.toString();
    }

    void push(Player to, String type, JSONObject payload) {
        if (to == null) {
            return;
        }
        try {
            to.queue.add(new JSONObject().put("messageType", type).put("payload", payload).toString());
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
        notifyAll();
    }

    private Object call(String path, Player me, Map<String, String> in) throws JSONException {
        if (path.equals("/chessPlayer/register")) {
            return register(me, in.get("nickname"));
        }
        if (me.name == null) {
            throw new Refusal("PLAYER_NOT_FOUND", "This account has no player; register first.");
        }
        switch (path) {
            case "/chessPlayer/login":
                me.status = "AVAILABLE";
                return profile(me, me);
            case "/chessPlayer/changeNickname":
                checkNickname(in.get("nickname"));
                me.name = in.get("nickname");
                return profile(me, me);
            case "/chessPlayer/getDetails":
                return profile(me, me);
            case "/chessPlayer/ping":
                // A ping tells whether the app is in use: an idle player shows as inactive.
                if (Boolean.parseBoolean(in.get("active")) && me.status.equals("INACTIVE")) {
                    me.status = "AVAILABLE";
                } else if (!Boolean.parseBoolean(in.get("active")) && me.status.equals("AVAILABLE")) {
                    me.status = "INACTIVE";
                }
                return System.currentTimeMillis();
            case "/chessPlayer/logout":
                me.status = "OFFLINE";
                me.seeking = false;
                me.channelToken = null;
                notifyAll();
                return true;
            case "/chessPlayer/getPlayers":
                return players(me, in.get("category"));
            case "/chessPlayer/addFavourite": {
                Player f = named(in.get("favouriteName"));
                if (me.favourites.contains(f.name)) {
                    throw new Refusal("FAVOURITE_ALREADY_EXISTS", f.name + " is already a favourite.");
                }
                me.favourites.add(f.name);
                return true;
            }
            case "/chessPlayer/removeFavourite":
                if (!me.favourites.remove(in.get("favouriteName"))) {
                    throw new Refusal("FAVOURITE_NOT_FOUND", in.get("favouriteName") + " is not a favourite.");
                }
                return true;
            case "/chessPlayer/openChannel":
                me.channelToken = UUID.randomUUID().toString();
                notifyAll();
                return me.channelToken;
            case "/chessPlayer/closeChannel":
                if (in.get("channelToken") == null || !in.get("channelToken").equals(me.channelToken)) {
                    throw new Refusal("CHANNEL_NOT_OPEN", "No such channel.");
                }
                me.channelToken = null;
                notifyAll();
                return true;
            case "/chessPlayer/claimTrial":
                throw new Refusal("TRIAL_ALREADY_CLAIMED", "This server offers no trial.");
            case "/chessPlayer/startSeeking": {
                me.seeking = true;
                return seekList(me);
            }
            case "/chessPlayer/stopSeeking":
                me.seeking = false;
                return true;
            case "/chessGameChallenge/getChallenges": {
                JSONArray a = new JSONArray();
                for (Challenge c : challenges.values()) {
                    if (c.source == me || c.target == me) {
                        a.put(json(c));
                    }
                }
                return a;
            }
            case "/chessGameChallenge/sendChallenge":
                return sendChallenge(me, in);
            case "/chessGameChallenge/cancelChallenge": {
                Challenge c = challenge(in, me, true);
                challenges.remove(c.id);
                push(c.target, "CHALLENGE_WITHDRAWN", json(c));
                return true;
            }
            case "/chessGameChallenge/declineChallenge": {
                Challenge c = challenge(in, me, false);
                challenges.remove(c.id);
                push(c.source, "CHALLENGE_DECLINED", json(c));
                return true;
            }
            case "/chessGameChallenge/acceptChallenge": {
                Challenge c = challenge(in, me, false);
                challenges.remove(c.id);
                Player white = c.color.equals("WHITE") ? c.source : c.color.equals("BLACK") ? c.target
                        : (c.id % 2 == 0 ? c.source : c.target);
                ServerGame g = newGame(white, white == c.source ? c.target : c.source, c.timed, c.rated, c.priv, c.minutes, c.increment);
                push(c.source, "CHALLENGE_ACCEPTED", json(c));
                push(c.source, "GAME", g.json());
                return g.json();
            }
            case "/chessGameSeek/createSeek":
                return createSeek(me, in);
            case "/chessGameSeek/withdrawSeek": {
                Seek s = seek(in);
                if (s.source != me) {
                    throw new Refusal("SEEK_NOT_FOUND", "Seek " + s.id + " is not yours.");
                }
                seeks.remove(s.id);
                for (Player p : accounts.values()) {
                    if (p.seeking && p != me) {
                        push(p, "SEEK_WITHDRAWN", json(s));
                    }
                }
                return true;
            }
            case "/chessGameSeek/acceptSeek": {
                Seek s = seek(in);
                int rating = rating(me, type(s.timed, s.minutes, s.increment));
                if (s.source == me || rating < s.minRating || rating > s.maxRating) {
                    throw new Refusal("SEEK_NOT_MATCHED", "Seek " + s.id + " does not match you.");
                }
                seeks.remove(s.id);
                Player white = s.color.equals("WHITE") ? s.source : s.color.equals("BLACK") ? me : (s.id % 2 == 0 ? s.source : me);
                ServerGame g = newGame(white, white == me ? s.source : me, s.timed, s.rated, s.priv, s.minutes, s.increment);
                push(s.source, "SEEK_ACCEPTED", json(s));
                push(s.source, "GAME", g.json());
                for (Player p : accounts.values()) {
                    if (p.seeking && p != me && p != s.source) {
                        push(p, "SEEK_MATCHED", json(s));
                    }
                }
                return g.json();
            }
            case "/chessGameSeek/getSeeks":
                return seekList(me);
            case "/chessGame/getAllActiveAndPublicGames": {
                JSONArray a = new JSONArray();
                for (ServerGame g : games.values()) {
                    if (g.result == null && !g.priv && (in.get("gameType") == null || in.get("gameType").equals(g.type()))) {
                        a.put(g.json());
                    }
                }
                return a;
            }
            case "/chessGame/getGamesForPlayer": {
                boolean activeOnly = Boolean.parseBoolean(in.get("active"));
                JSONArray a = new JSONArray();
                for (ServerGame g : games.values()) {
                    if ((g.white == me && !g.whiteClosed || g.black == me && !g.blackClosed || g.observers.contains(me))
                            && (!activeOnly || g.result == null)) {
                        a.put(g.json());
                    }
                }
                return a;
            }
            case "/chessGame/getGame":
                return game(in).json();
            case "/chessGame/applyMove":
                return game(in).move(me, in.get("move"));
            case "/chessGame/resign":
                return game(in).resign(me);
            case "/chessGame/startObserving": {
                ServerGame g = game(in);
                if (g.priv && !g.isPlayer(me)) {
                    throw new Refusal("GAME_OBSERVER_CREATE_FAILURE", "Game " + g.id + " is private.");
                }
                if (!g.observers.add(me)) {
                    throw new Refusal("GAME_OBSERVER_ALREADY_EXISTS", "Already observing game " + g.id + ".");
                }
                return g.json();
            }
            case "/chessGame/stopObserving":
                if (!game(in).observers.remove(me)) {
                    throw new Refusal("GAME_OBSERVER_NOT_FOUND", "Not observing this game.");
                }
                return true;
            case "/chessGame/requestTakeback":
                return game(in).requestTakeback(me, Integer.parseInt(in.get("takebackCount")));
            case "/chessGame/acceptTakeback":
                return game(in).answerTakeback(me, true);
            case "/chessGame/declineTakeback":
                return game(in).answerTakeback(me, false);
            case "/chessGame/close":
                return game(in).close(me);
            case "/chessEngine/getEngines":
                return catalogue("engine", in.get("architecture"));
            case "/chessGameLibrary/getLibraries":
                return catalogue("library", null);
            case "/chessOpeningBook/getBooks":
                return catalogue("book", null);
            default:
                throw new Refusal(404, "CONCURRENCY_VIOLATION", "Unknown request " + path + ".");
        }
    }

    private JSONObject register(Player me, String nickname) throws JSONException {
        if (me.name != null) {
            throw new Refusal("PLAYER_ALREADY_EXISTS", "This account is already registered as " + me.name + ".");
        }
        checkNickname(nickname);
        me.id = nextId++;
        me.name = nickname;
        for (String type : new String[]{"UNTIMED", "LIGHTNING", "BLITZ", "STANDARD"}) {
            me.ratings.put(type, 1500);
        }
        return profile(me, me);
    }

    private void checkNickname(String nickname) {
        if (nickname == null || !nickname.matches("[A-Za-z][A-Za-z0-9_]{2,19}")) {
            throw new Refusal("PLAYER_NICKNAME_INVALID", "A name has 3 to 20 letters, digits or _ and starts with a letter.");
        }
        for (Player p : accounts.values()) {
            if (nickname.equalsIgnoreCase(p.name)) {
                throw new Refusal("PLAYER_ALREADY_EXISTS", "The name " + nickname + " is taken.");
            }
        }
    }

    Player named(String name) {
        for (Player p : accounts.values()) {
            if (p.name != null && p.name.equalsIgnoreCase(name)) {
                return p;
            }
        }
        throw new Refusal("PLAYER_NOT_FOUND", "No player " + name + ".");
    }

    static int rating(Player p, String type) {
        return p.ratings.get(type);
    }

    JSONObject profile(Player p, Player viewer) throws JSONException {
        return new JSONObject().put("id", p.id).put("name", p.name)
                .put("untimedRating", rating(p, "UNTIMED")).put("lightningRating", rating(p, "LIGHTNING"))
                .put("blitzRating", rating(p, "BLITZ")).put("standardRating", rating(p, "STANDARD"))
                .put("status", p.status).put("playerType", "HUMAN").put("favourite", viewer.favourites.contains(p.name));
    }

    private JSONArray players(Player me, String category) throws JSONException {
        JSONArray a = new JSONArray();
        for (Player p : accounts.values()) {
            boolean in;
            switch (category == null ? "ALL" : category) {
                case "AVAILABLE": in = p.status.equals("AVAILABLE"); break;
                case "BUSY": in = p.status.equals("IN_GAME") || p.status.equals("NOT_AVAILABLE"); break;
                case "INACTIVE": in = p.status.equals("INACTIVE") || p.status.equals("OFFLINE"); break;
                case "FAVOURITES": in = me.favourites.contains(p.name); break;
                case "FACEBOOK": case "COMPUTER": in = false; break;
                default: in = true;
            }
            if (in && p.name != null) {
                a.put(profile(p, me));
            }
        }
        return a;
    }

    static String type(boolean timed, int minutes, int increment) {
        int expected = minutes + increment * 2 / 3;
        return !timed ? "UNTIMED" : expected < 3 ? "LIGHTNING" : expected < 15 ? "BLITZ" : "STANDARD";
    }

    private JSONObject sendChallenge(Player me, Map<String, String> in) throws JSONException {
        Player target;
        try {
            target = named(in.get("opponentNickname"));
        } catch (Refusal r) {
            throw new Refusal("CHALLENGE_OPPONENT_NOT_FOUND", r.getMessage());
        }
        Challenge c = new Challenge();
        c.source = me;
        c.target = target;
        c.color = in.get("colorType");
        c.timed = Boolean.parseBoolean(in.get("timedGame"));
        c.rated = Boolean.parseBoolean(in.get("ratedGame"));
        c.priv = Boolean.parseBoolean(in.get("privateGame"));
        c.minutes = Integer.parseInt(in.get("initialTimeMin"));
        c.increment = Integer.parseInt(in.get("incrementTimeSec"));
        if (target == me || (c.timed && c.minutes <= 0 && c.increment <= 0) || c.minutes < 0 || c.increment < 0) {
            throw new Refusal(target == me ? "CHALLENGE_OPPONENT_NOT_FOUND" : "CHALLENGE_TIMES_INVALID", "The challenge cannot be made.");
        }
        c.id = nextId++;
        challenges.put(c.id, c);
        push(me, "CHALLENGE", json(c));
        push(target, "CHALLENGE", json(c));
        return json(c);
    }

    private Challenge challenge(Map<String, String> in, Player me, boolean own) {
        Challenge c = challenges.get(Long.parseLong(in.get("id")));
        if (c == null || (own ? c.source : c.target) != me) {
            throw new Refusal("CHALLENGE_NOT_FOUND", "No challenge " + in.get("id") + ".");
        }
        return c;
    }

    private JSONObject json(Challenge c) throws JSONException {
        return new JSONObject().put("id", c.id).put("createdTime", c.created).put("sourcePlayerName", c.source.name)
                .put("targetPlayerName", c.target.name).put("colorType", c.color)
                .put("gameType", type(c.timed, c.minutes, c.increment)).put("timedGame", c.timed).put("ratedGame", c.rated)
                .put("privateGame", c.priv).put("initialTimeMin", c.minutes).put("incrementTimeSec", c.increment);
    }

    private JSONObject createSeek(Player me, Map<String, String> in) throws JSONException {
        Seek s = new Seek();
        s.source = me;
        s.color = in.get("colorType");
        s.timed = Boolean.parseBoolean(in.get("timedGame"));
        s.rated = Boolean.parseBoolean(in.get("ratedGame"));
        s.priv = Boolean.parseBoolean(in.get("privateGame"));
        s.minutes = Integer.parseInt(in.get("initialTimeMin"));
        s.increment = Integer.parseInt(in.get("incrementTimeSec"));
        s.minRating = Integer.parseInt(in.get("minOpponentRating"));
        s.maxRating = Integer.parseInt(in.get("maxOpponentRating"));
        if (s.timed && s.minutes <= 0 && s.increment <= 0) {
            throw new Refusal("CHALLENGE_TIMES_INVALID", "A timed seek needs time.");
        }
        s.id = nextId++;
        seeks.put(s.id, s);
        for (Player p : accounts.values()) {
            if (p.seeking && p != me) {
                push(p, "SEEK", json(s));
            }
        }
        return json(s);
    }

    private Seek seek(Map<String, String> in) {
        Seek s = seeks.get(Long.parseLong(in.get("id")));
        if (s == null) {
            throw new Refusal("SEEK_NOT_FOUND", "No seek " + in.get("id") + ".");
        }
        return s;
    }

    private JSONArray seekList(Player me) throws JSONException {
        JSONArray a = new JSONArray();
        for (Seek s : seeks.values()) {
            a.put(json(s));
        }
        return a;
    }

    private JSONObject json(Seek s) throws JSONException {
        String type = type(s.timed, s.minutes, s.increment);
        return new JSONObject().put("id", s.id).put("sourcePlayerName", s.source.name)
                .put("sourcePlayerRating", rating(s.source, type)).put("createdTime", s.created).put("gameType", type)
                .put("colorType", s.color).put("timedGame", s.timed).put("ratedGame", s.rated).put("privateGame", s.priv)
                .put("initialTimeMin", s.minutes).put("incrementTimeSec", s.increment)
                .put("minOpponentRating", s.minRating).put("maxOpponentRating", s.maxRating);
    }

    private ServerGame newGame(Player white, Player black, boolean timed, boolean rated, boolean priv, int minutes, int increment) {
        ServerGame g = new ServerGame(this, nextId++, white, black, timed, rated, priv, minutes, increment);
        games.put(g.id, g);
        white.status = "IN_GAME";
        black.status = "IN_GAME";
        return g;
    }

    private ServerGame game(Map<String, String> in) {
        ServerGame g = games.get(Long.parseLong(in.get("gameId")));
        if (g == null) {
            throw new Refusal("GAME_NOT_FOUND", "No game " + in.get("gameId") + ".");
        }
        return g;
    }

    private JSONArray catalogue(String kind, String architecture) {
        JSONArray a = new JSONArray();
        for (Download d : downloads) {
            if (d.kind.equals(kind) && (architecture == null || architecture.equals(d.entry.optString("architecture")))) {
                a.put(d.entry);
            }
        }
        return a;
    }

    private static void readPairs(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
