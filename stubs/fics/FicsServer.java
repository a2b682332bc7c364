// Stand-in for a FICS (Free Internet Chess Server) telnet server, which can't be reached here: a
// small in-memory server on loopback that speaks the plain-text lines FreeChessServer sends and
// parses. Guests and registered users (added with addUser) log in, list players and games, post
// and accept seeks, offer and answer matches and takebacks, play moves checked by the app's own
// rules, resign, draw or abort, observe, and get a style-12 board after each move. Everything is
// relayed between the users connected to it; nothing is canned.
package fics;

import com.calvelix.chess.game.Move;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FicsServer implements Closeable {
    private final ServerSocket serverSocket;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Integer> ratings = new HashMap<>();
    private final List<Session> sessions = new ArrayList<>();
    private final List<Seek> seeks = new ArrayList<>();
    private final List<Offer> offers = new ArrayList<>();
    private final List<FicsGame> games = new ArrayList<>();
    private final Random random = new Random();
    private int nextGame = 1;
    private int nextOffer = 1;
    private int nextSeek = 1;

    /** Listens on a free port of 127.0.0.1 until close(). */
    public FicsServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Session session = new Session(serverSocket.accept());
                    new Thread(session, "fics-session").start();
                }
            } catch (IOException e) {
                // closed
            }
        }, "fics-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public String getHost() {
        return serverSocket.getInetAddress().getHostAddress();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Registers a user who logs in with this password and plays with this rating. */
    public synchronized void addUser(String name, String password, int rating) {
        passwords.put(name.toLowerCase(), password);
        ratings.put(name.toLowerCase(), rating);
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        synchronized (this) {
            for (Session s : new ArrayList<>(sessions)) {
                s.socket.close();
            }
        }
    }

    private static class Seek {
        int id;
        Session owner;
        boolean rated;
        int minutes;
        int increment;
        String color;
    }

    private static class Offer {
        int id;
        Session from;
        Session to;
        // a match offer
        boolean rated;
        int minutes;
        int increment;
        String color;
        // a takeback offer (plies > 0)
        int plies;
    }

    class Session implements Runnable {
        final Socket socket;
        final OutputStream out;
        String name;
        boolean guest;
        boolean online;
        boolean hearSeeks;
        boolean hearGames;
        String pending;
        FicsGame game;
        final List<FicsGame> observing = new ArrayList<>();

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        /** Sends lines the FICS way ("\n\r" after each), in one write. */
        void send(String... lines) {
            StringBuilder sb = new StringBuilder();
            for (String line : lines) {
                sb.append(line).append("\n\r");
            }
            write(sb.toString());
        }

        void write(String text) {
            try {
                synchronized (out) {
                    out.write(text.getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            } catch (IOException e) {
                // the reader notices the closed socket
            }
        }

        int rating() {
            Integer r = guest ? null : ratings.get(name.toLowerCase());
            return r == null ? 0 : r;
        }

        /** The rating as FICS shows it: "++++" for a guest, or "----" where only digits and "----" are read. */
        String rating(boolean dashes) {
            return guest ? (dashes ? "----" : "++++") : String.valueOf(rating());
        }

        @Override
        public void run() {
            synchronized (FicsServer.this) {
                sessions.add(this);
            }
            write("Welcome to the FICS stand-in.\n\rlogin: ");
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    synchronized (FicsServer.this) {
                        handle(line.replace("\r", "").trim());
                    }
                }
            } catch (IOException e) {
                // disconnected
            }
            synchronized (FicsServer.this) {
                disconnect(this);
            }
        }

        private void handle(String line) {
            try {
                if (!online) {
                    login(line);
                } else if (!line.isEmpty()) {
                    // No prompt follows a command's output here, unlike FICS, which ends each
                    // answer with its prompt ("fics% " by default).
                    command(line);
                }
            } catch (RuntimeException e) {
                send(String.format("Could not carry out \"%s\": %s", line, e));
            }
        }

        private void login(String line) {
            if (pending == null) {
                if (line.isEmpty()) {
                    write("login: ");
                } else if (line.equalsIgnoreCase("guest")) {
                    String guestName;
                    do {
                        guestName = "Guest";
                        for (int i = 0; i < 4; i++) {
                            guestName += (char) ('A' + random.nextInt(26));
                        }
                    } while (find(guestName) != null);
                    guest = true;
                    pending = guestName;
                    write(String.format("Logging you in as \"%s\"; you may use this name to play unrated games.\n\r"
                            + "Press return to enter the server as \"%s\": ", guestName, guestName));
                } else if (passwords.containsKey(line.toLowerCase())) {
                    pending = line;
                    write(String.format("\"%s\" is a registered name.\n\rpassword: ", line));
                } else {
                    guest = true;
                    pending = line;
                    write(String.format("\"%s\" is not a registered name.\n\rPress return to enter the server as \"%s\": ", line, line));
                }
            } else if (!guest && !line.equals(passwords.get(pending.toLowerCase()))) {
                pending = null;
                write("\n\r**** Invalid password! ****\n\r\n\rlogin: ");
            } else if (find(pending) != null) {
                send(String.format("%s is already logged in.", pending));
                pending = null;
                guest = false;
                write("login: ");
            } else {
                name = pending;
                online = true;
                send(String.format("**** Starting FICS session as %s%s ****", name, guest ? "(U)" : ""));
            }
        }

        private void command(String line) {
            String[] w = line.split("\\s+");
            // Commands must be written in full here, while FICS also takes any unambiguous
            // abbreviation, such as "obs" for observe.
            String cmd = w[0].toLowerCase();
            // Only coordinate moves ("e2e4", "e2-e4", "e7e8=q") count as moves. FICS also accepts
            // algebraic moves such as "Nf3" and castling as "o-o", which here fall through to
            // "Command not found".
            Matcher move = Pattern.compile("([a-h][1-8])-?([a-h][1-8])(=?[nbrqNBRQ])?").matcher(line);
            if (move.matches()) {
                move(line);
            } else if (cmd.equals("set") || cmd.equals("iset")) {
                set(w);
            } else if (cmd.equals("who")) {
                who();
            } else if (cmd.equals("games")) {
                games();
            } else if (cmd.equals("seek")) {
                seek(w);
            } else if (cmd.equals("unseek")) {
                // unseek takes no index here and removes every seek this player posted, while
                // FICS's unseek can also remove a single seek by its number.
                unseek(this);
                send("Your seeks have been removed.");
            } else if (cmd.equals("play") && w.length > 1) {
                play(w[1]);
            } else if (cmd.equals("match") && w.length > 1) {
                match(w);
            } else if (cmd.equals("pending")) {
                pendingOffers();
            } else if ((cmd.equals("accept") || cmd.equals("decline") || cmd.equals("withdraw")) && w.length > 1) {
                // accept, decline and withdraw need an offer number here. FICS also takes them
                // with no argument, with a player's name or with an offer type such as draw.
                answer(cmd, w[1]);
            } else if (cmd.equals("takeback")) {
                takeback(w.length > 1 ? w[1] : "1");
            } else if (cmd.equals("resign")) {
                if (playing()) {
                    end(game, String.format("%s %s resigns} %s", game.header(), name, this == game.white ? "0-1" : "1-0"));
                }
            } else if (cmd.equals("draw")) {
                draw();
            } else if (cmd.equals("abort")) {
                abort();
            } else if (cmd.equals("observe") && w.length > 1) {
                observe(w[1]);
            } else if (cmd.equals("unobserve") && w.length > 1) {
                unobserve(w[1]);
            } else if (cmd.equals("refresh")) {
                FicsGame g = game != null ? game : observing.isEmpty() ? null : observing.get(0);
                if (g == null) {
                    send("You are neither playing, observing nor examining a game.");
                } else {
                    send(g.style12(this));
                }
            } else {
                send(String.format("%s: Command not found.", w[0]));
            }
        }

        private boolean playing() {
            if (game == null) {
                send("You are not playing a game.");
            }
            return game != null;
        }

        private void set(String[] w) {
            if (w.length < 3) {
                return;
            }
            boolean on = w[2].equals("1");
            if (w[1].equals("seek")) {
                hearSeeks = on;
                send(on ? "You will now hear seeks." : "You will not hear seeks.");
                if (on) {
                    for (Seek s : seeks) {
                        if (s.owner != this) {
                            send(ad(s));
                        }
                    }
                }
            } else if (w[1].equals("gin")) {
                hearGames = on;
                send(on ? "You will now hear game results." : "You will not hear game results.");
            } else {
                // Any other variable is only acknowledged here and changes nothing, while FICS
                // sets it and rejects a name it does not know.
                send(String.format("%s set.", w[1]));
            }
        }

        /**
         * who ignores any words after the command and lists each online player in the order their
         * connections came in. FICS's who takes options that filter and sort the list.
         */
        private void who() {
            List<String> lines = new ArrayList<>();
            int count = 0;
            for (Session s : sessions) {
                if (s.online) {
                    lines.add(String.format("%4s%s%s%s", s.rating(false), s.game != null ? "^" : " ", s.name, s.guest ? "(U)" : ""));
                    count++;
                }
            }
            lines.add("");
            lines.add(String.format(" %d players displayed (of %d). (*) indicates system administrator.", count, count));
            send(lines.toArray(new String[0]));
        }

        private void games() {
            List<String> lines = new ArrayList<>();
            for (FicsGame g : games) {
                lines.add(String.format("%3d %4s %-11s %4s %-11s [ %s%s%3d %3d] %s -%s (%d-%d) %s: %2d", g.id,
                        g.white.rating(false), g.white.name, g.black.rating(false), g.black.name,
                        g.type().substring(0, 1), g.rated ? "r" : "u", g.minutes, g.increment,
                        clock(g.whiteMillis), clock(g.blackMillis), g.strength(true), g.strength(false),
                        g.whiteToMove() ? "W" : "B", g.plies() / 2 + 1));
            }
            lines.add("");
            lines.add(String.format("  %d games displayed (of %d in progress).", games.size(), games.size()));
            send(lines.toArray(new String[0]));
        }

        private String clock(long millis) {
            long s = Math.max(0, millis / 1000);
            return String.format("%2d:%02d", s / 60, s % 60);
        }

        private void seek(String[] w) {
            Seek s = new Seek();
            s.owner = this;
            s.minutes = w.length > 1 ? Integer.parseInt(w[1]) : 5;
            s.increment = w.length > 2 ? Integer.parseInt(w[2]) : 0;
            for (int i = 3; i < w.length; i++) {
                if (w[i].equals("rated") || w[i].equals("unrated")) {
                    // Guests may post rated seeks here, and the same holds for rated matches
                    // below. FICS lets guests play only unrated games.
                    s.rated = w[i].equals("rated");
                } else if (w[i].equals("white") || w[i].equals("black")) {
                    s.color = w[i];
                }
            }
            s.id = nextSeek++;
            seeks.add(s);
            int seen = 0;
            for (Session other : sessions) {
                if (other.online && other != this && other.hearSeeks) {
                    other.send(ad(s));
                    seen++;
                }
            }
            send(String.format("Your seek has been posted with index %d.", s.id),
                    String.format("(%d player(s) saw the seek.)", seen));
        }

        private String ad(Seek s) {
            return String.format("%s (%s) seeking %d %d %s %s%s (\"play %d\" to respond)", s.owner.name, s.owner.rating(false),
                    s.minutes, s.increment, s.rated ? "rated" : "unrated", type(s.minutes, s.increment),
                    s.color != null ? " [" + s.color + "]" : "", s.id);
        }

        private void play(String id) {
            Seek s = null;
            for (Seek candidate : seeks) {
                if (String.valueOf(candidate.id).equals(id)) {
                    s = candidate;
                }
            }
            if (s == null || s.owner == this) {
                send("That seek is not available.");
            } else if (game != null || s.owner.game != null) {
                send("You or your opponent are already playing a game.");
            } else {
                s.owner.send(String.format("%s accepts your seek.", name));
                boolean ownerWhite = !"black".equals(s.color);
                start(ownerWhite ? s.owner : this, ownerWhite ? this : s.owner, s.rated, s.minutes, s.increment);
            }
        }

        private void match(String[] w) {
            Session to = find(w[1]);
            if (to == null) {
                send(String.format("%s is not logged in.", w[1]));
                return;
            }
            if (to == this) {
                send("You can't match yourself.");
                return;
            }
            Offer o = new Offer();
            o.from = this;
            o.to = to;
            o.minutes = 5;
            o.increment = 0;
            int number = 0;
            for (int i = 2; i < w.length; i++) {
                if (w[i].equals("rated") || w[i].equals("unrated")) {
                    o.rated = w[i].equals("rated");
                } else if (w[i].equals("white") || w[i].equals("black")) {
                    o.color = w[i];
                } else if (w[i].matches("\\d+")) {
                    if (number++ == 0) {
                        o.minutes = Integer.parseInt(w[i]);
                    } else {
                        o.increment = Integer.parseInt(w[i]);
                    }
                }
            }
            for (Iterator<Offer> it = offers.iterator(); it.hasNext(); ) {
                Offer old = it.next();
                if (old.plies == 0 && old.from == this && old.to == to) {
                    it.remove();
                }
            }
            o.id = nextOffer++;
            offers.add(o);
            send(String.format("Issuing: %s.", describe(o)));
            to.send(String.format("Challenge: %s.", describe(o)),
                    "You can \"accept\" or \"decline\", or propose different parameters.");
        }

        private String describe(Offer o) {
            String other = o.color == null ? "" : o.color.equals("white") ? " [black]" : " [white]";
            return String.format("%s (%s)%s %s (%s)%s %s %s %d %d", o.from.name, o.from.rating(true),
                    o.color == null ? "" : " [" + o.color + "]", o.to.name, o.to.rating(true), other,
                    o.rated ? "rated" : "unrated", type(o.minutes, o.increment), o.minutes, o.increment);
        }

        private void pendingOffers() {
            List<String> mine = new ArrayList<>();
            List<String> theirs = new ArrayList<>();
            for (Offer o : offers) {
                if (o.from == this) {
                    mine.add(o.plies > 0
                            ? String.format(" %2d: You are offering %s to takeback the last %d half move(s).", o.id, o.to.name, o.plies)
                            : String.format(" %2d: You are offering %s a challenge: %s.", o.id, o.to.name, describe(o)));
                } else if (o.to == this) {
                    theirs.add(o.plies > 0
                            ? String.format(" %2d: %s is offering to takeback the last %d half move(s).", o.id, o.from.name, o.plies)
                            : String.format(" %2d: %s is offering a challenge: %s.", o.id, o.from.name, describe(o)));
                }
            }
            List<String> lines = new ArrayList<>();
            if (mine.isEmpty()) {
                lines.add("There are no offers pending to other players.");
            } else {
                lines.add("Offers to other players:");
                lines.addAll(mine);
                lines.add("If you wish to withdraw any of these offers type \"withdraw number\".");
            }
            if (theirs.isEmpty()) {
                lines.add("There are no offers pending from other players.");
            } else {
                lines.add("Offers from other players:");
                lines.addAll(theirs);
                lines.add("If you wish to accept any of these offers type \"accept number\".");
                lines.add("If you wish to decline any of these offers type \"decline number\".");
            }
            send(lines.toArray(new String[0]));
        }

        private void answer(String cmd, String id) {
            Offer o = null;
            for (Offer candidate : offers) {
                boolean mine = cmd.equals("withdraw") ? candidate.from == this : candidate.to == this;
                if (mine && String.valueOf(candidate.id).equals(id)) {
                    o = candidate;
                }
            }
            if (o == null) {
                send(String.format("There is no offer %s to %s.", id, cmd));
                return;
            }
            offers.remove(o);
            String what = o.plies > 0 ? "takeback request" : "match offer";
            if (cmd.equals("withdraw")) {
                send(String.format("You withdraw the %s to %s.", what, o.to.name));
                o.to.send(String.format("%s withdraws the %s.", name, what));
            } else if (cmd.equals("decline")) {
                send(String.format("You decline the %s from %s.", what, o.from.name));
                o.from.send(String.format("%s declines the %s.", name, what));
            } else if (o.plies > 0) {
                FicsGame g = o.from.game;
                if (g == null || g != game || g.plies() < o.plies) {
                    send("The takeback request no longer applies.");
                    return;
                }
                send(String.format("You accept the takeback request from %s.", o.from.name));
                o.from.send(String.format("%s accepts the takeback request.", name));
                for (int i = 0; i < o.plies; i++) {
                    g.boards.remove(g.boards.size() - 1);
                    g.taken.remove(g.taken.size() - 1);
                }
                g.turnStart = System.currentTimeMillis();
                board(g);
            } else if (game != null || o.from.game != null) {
                send("You or your opponent are already playing a game.");
            } else {
                send(String.format("You accept the match offer from %s.", o.from.name));
                o.from.send(String.format("%s accepts the match offer.", name));
                boolean fromWhite = !"black".equals(o.color);
                start(fromWhite ? o.from : this, fromWhite ? this : o.from, o.rated, o.minutes, o.increment);
            }
        }

        private void takeback(String count) {
            if (!playing()) {
                return;
            }
            int plies = Integer.parseInt(count);
            if (game.plies() == 0) {
                send("There are no moves in your game.");
                return;
            }
            if (game.plies() < plies) {
                send(String.format("There are only %d half moves in your game.", game.plies()));
                return;
            }
            Session opponent = game.opponent(this);
            for (Offer o : offers) {
                if (o.plies > 0 && o.from == this && o.to == opponent) {
                    o.plies = plies;
                    opponent.send(String.format("Game %d: Updating the takeback offer to %d half-moves.", game.id, plies));
                    send("Takeback request sent.");
                    return;
                }
            }
            Offer o = new Offer();
            o.id = nextOffer++;
            o.from = this;
            o.to = opponent;
            o.plies = plies;
            offers.add(o);
            send("Takeback request sent.");
            opponent.send(String.format("%s would like to take back %d half move(s).", name, plies),
                    "You can \"accept\" or \"decline\", or propose different parameters.");
        }

        private void move(String text) {
            if (!playing()) {
                return;
            }
            if (game.toMove() != this) {
                send("It is not your move.");
                return;
            }
            Move m = game.play(text);
            if (m == null) {
                send(String.format("Illegal move (%s).", text));
                return;
            }
            FicsGame g = game;
            for (Iterator<Offer> it = offers.iterator(); it.hasNext(); ) {
                Offer o = it.next();
                if (o.plies > 0 && (o.from == g.white || o.from == g.black)) {
                    it.remove();
                }
            }
            board(g);
            if (g.flagged()) {
                end(g, String.format("%s %s forfeits on time} %s", g.header(), name, this == g.white ? "0-1" : "1-0"));
            } else if (g.naturalEnd() != null) {
                end(g, g.naturalEnd());
            }
        }

        private void draw() {
            if (!playing()) {
                return;
            }
            FicsGame g = game;
            // A draw claim here covers only threefold repetition, while FICS's draw also claims
            // the fifty-move rule. A pending draw offer is kept on the game rather than in offers,
            // so pending does not list it and accept cannot take it, both of which FICS allows.
            if (g.repeated()) {
                end(g, g.header() + " Game drawn by repetition} 1/2-1/2");
            } else if (g.drawOffer == g.opponent(this)) {
                end(g, g.header() + " Game drawn by mutual agreement} 1/2-1/2");
            } else {
                g.drawOffer = this;
                send("Draw request sent.");
                g.opponent(this).send(String.format("%s offers you a draw.", name));
            }
        }

        private void abort() {
            if (!playing()) {
                return;
            }
            FicsGame g = game;
            if (g.plies() < 2) {
                end(g, String.format("%s Game aborted on move %d} *", g.header(), g.plies() / 2 + 1));
            } else if (g.abortOffer == g.opponent(this)) {
                end(g, g.header() + " Game aborted by mutual agreement} *");
            } else {
                // As with draws, the abort request is kept on the game, not among the offers that
                // pending lists and accept answers.
                g.abortOffer = this;
                send("Abort request sent.");
                g.opponent(this).send(String.format("%s would like to abort the game.", name));
            }
        }

        private void observe(String what) {
            FicsGame g = null;
            for (FicsGame candidate : games) {
                if (what.equals(String.valueOf(candidate.id)) || what.equalsIgnoreCase(candidate.white.name)
                        || what.equalsIgnoreCase(candidate.black.name)) {
                    g = candidate;
                }
            }
            if (g == null) {
                send(what.matches("\\d+") ? "There is no such game." : String.format("%s is not playing a game.", what));
                return;
            }
            if (!observing.contains(g)) {
                observing.add(g);
                g.observers.add(this);
            }
            send(String.format("You are now observing game %d.", g.id),
                    String.format("Game %d: %s (%s) %s (%s) %s", g.id, g.white.name, g.white.rating(false),
                            g.black.name, g.black.rating(false), g.describe()),
                    "", g.style12(this));
        }

        private void unobserve(String what) {
            for (FicsGame g : new ArrayList<>(observing)) {
                if (what.equals(String.valueOf(g.id))) {
                    observing.remove(g);
                    g.observers.remove(this);
                    send(String.format("Removing game %d from observation list.", g.id));
                    return;
                }
            }
            send("You are not observing that game.");
        }
    }

    private static String type(int minutes, int increment) {
        int expected = minutes + increment * 2 / 3;
        return expected < 3 ? "lightning" : expected < 15 ? "blitz" : "standard";
    }

    private Session find(String name) {
        for (Session s : sessions) {
            if (s.online && s.name.equalsIgnoreCase(name)) {
                return s;
            }
        }
        return null;
    }

    private void unseek(Session owner) {
        seeks.removeIf(s -> s.owner == owner);
    }

    private void start(Session white, Session black, boolean rated, int minutes, int increment) {
        unseek(white);
        unseek(black);
        offers.removeIf(o -> o.plies == 0 && (o.from == white && o.to == black || o.from == black && o.to == white));
        FicsGame g = new FicsGame(nextGame++, white, black, rated, minutes, increment);
        games.add(g);
        white.game = g;
        black.game = g;
        String creating = String.format("Creating: %s (%s) %s (%s) %s", white.name, white.rating(false),
                black.name, black.rating(false), g.describe());
        String notice = String.format("%s Creating %s %s match.}", g.header(), rated ? "rated" : "unrated", g.type());
        for (Session s : sessions) {
            if (s == white || s == black) {
                s.send(creating, notice, "", g.style12(s));
            } else if (s.online && s.hearGames) {
                s.send(notice);
            }
        }
    }

    /** Sends the game's board to its players and observers. */
    private void board(FicsGame g) {
        g.white.send(g.style12(g.white));
        g.black.send(g.style12(g.black));
        for (Session s : g.observers) {
            s.send(g.style12(s));
        }
    }

    /**
     * Rated games change no rating here: ratings stay as addUser set them, while FICS adjusts both
     * players' ratings after a rated game.
     */
    private void end(FicsGame g, String result) {
        games.remove(g);
        offers.removeIf(o -> o.plies > 0 && (o.from == g.white || o.from == g.black));
        g.white.game = null;
        g.black.game = null;
        for (Session s : sessions) {
            if (s == g.white || s == g.black || g.observers.contains(s) || (s.online && s.hearGames)) {
                s.send(result);
            }
            s.observing.remove(g);
        }
    }

    private void disconnect(Session s) {
        sessions.remove(s);
        unseek(s);
        offers.removeIf(o -> o.from == s || o.to == s);
        if (s.game != null) {
            FicsGame g = s.game;
            boolean adjourn = !g.white.guest && !g.black.guest;
            end(g, adjourn ? g.header() + " Game lost connection; game adjourned} *"
                    : String.format("%s %s forfeits by disconnection} %s", g.header(), s.name, s == g.white ? "0-1" : "1-0"));
        }
        for (FicsGame g : games) {
            g.observers.remove(s);
        }
    }
}
