/*
 * Speaks the UCI text protocol on top of AbstractChessEngine: outgoing actions become command
 * strings passed through send to the abstract sendCommand, and each line the engine prints is fed
 * to handleLine. Startup sends "uci" from initializeEngine, then reads id and option lines while
 * started is true. parseId captures config.getOptions() as the set not yet reported, each option
 * parser takes reported options out of it, and onUciOk removes whatever is left from config and
 * signals the semaphore. After that, info lines become EngineRichInfo events and bestmove lines go
 * to notifyBestMove.
 */
package com.calvelix.chess.engine;

import android.content.Context;

import com.calvelix.chess.AnalyticsTracker;
import com.calvelix.chess.engine.config.ActionOption;
import com.calvelix.chess.engine.config.CheckOption;
import com.calvelix.chess.engine.config.ComboOption;
import com.calvelix.chess.engine.config.EngineConfig;
import com.calvelix.chess.engine.config.Option;
import com.calvelix.chess.engine.config.SpinOption;
import com.calvelix.chess.engine.config.StringOption;
import com.calvelix.chess.game.Move;
import com.calvelix.chess.game.MoveNotation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class UciChessEngine extends AbstractChessEngine {
    private final static String LOG_TAG = "UCIChessEngineImpl";

    /**
     * Every outgoing command passes through here, so the log shows each one with a "<" prefix,
     * matching the ">" that handleLine uses for incoming lines.
     */
    protected void send(String command) {
        if (EngineLogger.isLoggingOrDebug())
            EngineLogger.log(config, "< " + command);
        sendCommand(command);

    }

    protected void sendOption(Option option) {
        sendOptionValue(option, option.getValueString());
    }

    /**
     * Lets a caller send a value other than the option's stored one, as sendIntOption does.
     */
    protected void sendOptionValue(Option option, String value) {
        send(String.format("setoption name %s value %s", option.getName(), value));
    }

    @Override
    public void setOptions(ActionOption option) {
        send(String.format("setoption name %s", option.getName()));
    }

    /**
     * Sends number as the skill-level option's value; an engine whose config has no skill level
     * gets nothing.
     */
    protected void sendIntOption(int number) {
        if (config.hasSkillLevel())
            sendOptionValue(config.getSkillLevelOption(), Integer.toString(number));
    }

    /**
     * Skill level is sent first so it applies to this search, then the position, then go. Returns
     * true whenever the sends do not throw, because text output gives no success signal.
     */
    @Override
    protected boolean doStartThinking(String startPosition, List<Move> moveList, SearchLimits limits, boolean isDeviation, boolean hint) {
        sendIntOption(limits.getSkillLevel());
        send(buildPosition(startPosition, moveList));
        send(buildGoCommand(limits, isDeviation, hint));
        return true;
    }

    @Override
    protected boolean sendPonderHit() {
        send("ponderhit");
        return true;
    }

    @Override
    protected void abortSearch() {
        send("stop");
    }

    protected abstract void sendCommand(String command);

    public UciChessEngine(EngineConfig config) {
        super(config);
    }

    /**
     * Group 1 tells author from name; group 2 is the rest of the line.
     */
    protected final Pattern idPattern = Pattern.compile("id (author|name) (.*)");
    /**
     * Groups are name, default, min and max, each an integer that may be negative.
     */
    protected final Pattern spinPattern = Pattern.compile("option name (.*) type spin default (-?\\d+) min (-?\\d+) max (-?\\d+)");
    /**
     * Only lowercase true or false can match, so comparing group 2 with "true" picks the default
     * directly.
     */
    protected final Pattern checkPattern = Pattern.compile("option name (.*) type check default (true|false)");
    /**
     * Group 2 takes everything after "default ", spaces included.
     */
    protected final Pattern stringPattern = Pattern.compile("option name (.*) type string default (.*)");
    protected final Pattern buttonPattern = Pattern.compile("option name (.*) type button");
    /**
     * The lazy default group stops at the first " var", so for "option name Style type combo
     * default Normal var Solid var Risky" group 2 is Normal.
     */
    protected final Pattern comboPattern = Pattern.compile("option name (.*) type combo default (.*?) var");
    /**
     * Options in config not yet reported by the engine. It stays null until the first id line, or
     * until HawkChessEngine fills it, and while it is null onUciOk removes nothing.
     */
    protected List<Option> options = null;

    /**
     * Option lines are parsed only while started is true, and onUciOk clears that flag, so
     * option-like lines after uciok are ignored. Dispatch goes by line prefix, so other lines such
     * as "readyok" fall through silently.
     */
    protected void handleLine(String line) {
        if(EngineLogger.isLoggingOrDebug())
            EngineLogger.log(config, "> " + line);
        if(started)
            parseOptionLine(line);

        if (line.startsWith("uciok"))
            onUciOk();
        else if (line.startsWith("info"))
            parseInfo(line);
        else if (line.startsWith("bestmove"))
            parseBestMove(line);
    }

    /**
     * Every parser is tried on each line; a line that matches none of the patterns leaves config
     * untouched.
     */
    protected void parseOptionLine(String line) {
        parseId(line);
        parseSpin(line);
        parseButton(line);
        parseCheck(line);
        parseString(line);
        parseCombo(line);
    }

    /**
     * Each id line also resets options to the config's full list, so tracking starts with the
     * engine's first id line.
     */
    private void parseId(String line) {
        Matcher matcher = idPattern.matcher(line);

        if (matcher.find() && matcher.groupCount() == 2) {
            if (matcher.group(1).equals("author")) {
                config.setAuthor(matcher.group(2));
            } else if (matcher.group(1).equals("name")) {
                config.setName(matcher.group(2));
            }
            options = config.getOptions();
        }
    }

    /**
     * Taking an option out of options marks it as reported, so onUciOk or processOptionLines keeps
     * it in config; unknown options and a null list are ignored.
     */
    protected void removeOption(Option option) {
        if (this.options != null && this.options.contains(option))
            this.options.remove(option);
    }

    /**
     * For "option name Hash type spin default 16 min 1 max 1024" the groups are Hash, 16, 1 and
     * 1024, and SpinOption receives groups 3, 4 and 2, that is 1, 1024 and 16. A number outside
     * int range makes parseInt throw out of handleLine.
     */
    private void parseSpin(String line) {
        Matcher matcher = spinPattern.matcher(line);

        if (matcher.find() && matcher.groupCount() == 4) {
            Option configOption = config.getSpinOption(matcher.group(1));

            // If the option exists, remove it from engine options to prevent it from being removed below.
            // If the value needs to be updated, send it to the engine
            if (configOption != null) {
                removeOption(configOption);

                if (configOption.isSpecified())
                    sendOption(configOption);
            } else {
                Option option = new SpinOption(matcher.group(1),
                        Integer.parseInt(matcher.group(3)),
                        Integer.parseInt(matcher.group(4)),
                        Integer.parseInt(matcher.group(2)));
                config.addOption(option);
            }
        }
    }

    private void parseCheck(String line) {
        Matcher matcher = checkPattern.matcher(line);

        if (matcher.find() && matcher.groupCount() == 2) {
            Option configOption = config.getCheckOption(matcher.group(1));

            // If the option exists, remove it from engine options to prevent it from being removed below.
            // If the value needs to be updated, send it to the engine
            if (configOption != null) {
                removeOption(configOption);

                if (configOption.isSpecified())
                {
                    sendOption(configOption);
                }
            } else {
                Option option = new CheckOption(matcher.group(1), matcher.group(2).equals("true"));
                config.addOption(option);
            }
        }
    }

    private void parseString(String line) {
        Matcher matcher = stringPattern.matcher(line);

        if (matcher.find() && matcher.groupCount() == 2) {
            Option configOption = config.getStringOption(matcher.group(1));

            // If the option exists, remove it from engine options to prevent it from being removed below.
            // If the value needs to be updated, send it to the engine
            if (configOption != null) {
                removeOption(configOption);

                if (configOption.isSpecified())
                {
                    sendOption(configOption);
                }
            } else {
                Option option = new StringOption(matcher.group(1), matcher.group(2));
                config.addOption(option);
            }
        }
    }

    /**
     * A known button is only marked as reported; a new one is added with no value.
     */
    private void parseButton(String line) {
        Matcher matcher = buttonPattern.matcher(line);

        if (matcher.find() && matcher.groupCount() == 1) {
            ActionOption option = config.getActionOption(matcher.group(1));

            // If the option exists, remove it from engine options to prevent it from being removed below.
            if (option == null) {
                option = new ActionOption(matcher.group(1));
                config.addOption(option);
            }
            else {
                removeOption(option);
            }
        }
    }

    private void parseCombo(String line) {
        Matcher matcher = comboPattern.matcher(line);

        if (matcher.find() && matcher.groupCount() == 2) {
            Option configOption = config.getComboOption(matcher.group(1));

            // If the option exists, remove it from engine options to prevent it from being removed below.
            // If the value needs to be updated, send it to the engine
            if (configOption != null) {
                removeOption(configOption);

                if (configOption.isSpecified())
                {
                    sendOption(configOption);
                }
            } else {
                List<String> comboChoices = new ArrayList<>();

                // Each choice is the text between one "var" and the next
                int previousVar = -1;
                // For "option name Style type combo default Normal var Solid var Normal var
                // Risky", the first var only sets previousVar. Each later one adds the text from
                // after the previous "var " up to the space before itself, giving Solid and then
                // Normal. The +4 skips "var" and its following space, and the -1 drops the space
                // before the next var.
                while (true) {
                    int comboVarIndex = line.indexOf("var", (previousVar == -1 ? 0 : previousVar + 4));
                    if (comboVarIndex == -1)
                        break;
                    if (previousVar != -1)
                        comboChoices.add(line.substring(previousVar + 4, comboVarIndex - 1));

                    previousVar = comboVarIndex;
                }

                // The last choice has no var after it, so it runs to the end of the line; here
                // that adds Risky.
                if (previousVar != -1) {
                    comboChoices.add(line.substring(previousVar + 4));
                }

                Option option = new ComboOption(matcher.group(1), matcher.group(2), comboChoices.toArray(new String[0]));
                config.addOption(option);
            }
        }
    }

    /**
     * Clearing started ends option parsing, and the semaphore signal marks the handshake as done.
     * The entries still in options are config options the engine never reported.
     */
    protected void onUciOk() {
        started = false;
        semaphore.signal();

        // Remove any options which were not returned by the engine
        if (this.options != null) {
            for (Option removedOption : this.options) {
                config.removeOption(removedOption);
            }
        }
    }

    /**
     * Walks whitespace-separated tokens; each recognised key consumes itself and its value, while
     * unknown tokens are skipped one at a time. For "info depth 12 score cp 35 nodes 1000 pv e2e4
     * e7e5" this gives depth 12, score 35, nodes 1000 and two moves. A listener event is sent even
     * when no key matched.
     */
    protected void parseInfo(String line) {
        String[] parts = line.split("\\s+");
        EngineRichInfo richInfo = new EngineRichInfo();

        int index = 0;
        while (index < parts.length) {
            if (parts[index].equals("depth")) {
                // A bad number is logged and skipped; index still moves past it, so parsing
                // continues with the next key.
                try {
                    richInfo.setDepth(Integer.parseInt(parts[++index]));
                } catch (NumberFormatException e) {
                    AnalyticsTracker.logError(LOG_TAG, "Unable to parse UCI response Depth. Value=" + parts[index], e);
                }
                index++;
            } else if (parts[index].equals("score")) {
                // score consumes the unit and then the value; mate scores use the same score field
                // with the mate flag set. hasScore is set for any score token, and when the unit
                // is neither cp nor mate only the unit is consumed.
                if (parts[++index].equals("cp")) {
                    try {
                        richInfo.setScore(Integer.parseInt(parts[++index]));
                    } catch (NumberFormatException e) {
                        AnalyticsTracker.logError(LOG_TAG, "Unable to parse UCI response CP. Value=" + parts[index], e);
                    }
                } else if (parts[index].equals("mate")) {
                    try {
                        richInfo.setScore(Integer.parseInt(parts[++index]));
                    } catch (NumberFormatException e) {
                        AnalyticsTracker.logError(LOG_TAG, "Unable to parse UCI response Mate. Value=" + parts[index], e);
                    }
                    richInfo.setMate(true);
                }

                richInfo.setHasScore(true);
                index++;
            } else if (parts[index].equals("hashfull")) {
                try {
                    richInfo.setHashFull(Integer.parseInt(parts[++index]));
                } catch (NumberFormatException e) {
                    AnalyticsTracker.logError(LOG_TAG, "Unable to parse UCI response Hashfull. Value=" + parts[index], e);
                }
                index++;
            } else if (parts[index].equals("nodes")) {
                try {
                    richInfo.setNodes(Long.parseLong(parts[++index]));
                } catch (NumberFormatException e) {
                    AnalyticsTracker.logError(LOG_TAG, "Unable to parse UCI response Nodes. Value=" + parts[index], e);
                }
                index++;
            } else if (parts[index].equals("time")) {
                try {
                    richInfo.setTimeMillis(Integer.parseInt(parts[++index]));
                } catch (NumberFormatException e) {
                    AnalyticsTracker.logError(LOG_TAG, "Unable to parse UCI response Time. Value=" + parts[index], e);
                }
                index++;
            } else if (parts[index].equals("nps")) {
                try {
                    richInfo.setNodesPerSecond(Integer.parseInt(parts[++index]));
                } catch (NumberFormatException e) {
                    AnalyticsTracker.logError(LOG_TAG, "Unable to parse UCI response NPS. Value=" + parts[index], e);
                }
                index++;
            } else if (parts[index].equals("pv")) {
                // pv takes every remaining token as a move, so it must come last. Moves stop being
                // collected at the first token that fails to parse.
                try {
                    while (++index < parts.length) {
                        richInfo.getMoves().add(MoveNotation.parseMove(parts[index]));
                    }
                } catch (Exception e) {
                    AnalyticsTracker.logError(LOG_TAG, "Unable to parse UCI response PV. Value=" + line, e);
                }
            }
            else {
                index++;
            }
        }

        notifyListeners(EngineEventType.INFO, richInfo);
    }

    /**
     * "bestmove e2e4 ponder e7e5" gives e2e4 with ponder move e7e5, "bestmove e2e4" gives a null
     * ponder move, and a bare "bestmove" is ignored.
     */
    protected void parseBestMove(String line) {
        String[] parts = line.split(" ");

        if (parts.length >= 2) {
            String bestMove = parts[1];
            String ponderMove = null;

            if (parts.length >= 4 && parts[2].equals("ponder"))
                ponderMove = parts[3];

            notifyBestMove(bestMove, ponderMove);
        }
    }

    /**
     * With a null start and moves e2e4 and e7e5 the result is "position startpos moves e2e4 e7e5".
     * The standard position is detected by exact text, so any other FEN text, even for the same
     * position, is sent after "fen".
     */
    protected String buildPosition(String startPosition, List<Move> deviationMoves) {
        StringBuilder sb = new StringBuilder();

        sb.append("position");

        // If the start position is null or the standard position, send the position command as 'startpos'
        // Otherwise, send the position command with a fen
        if (startPosition == null || startPosition.equals("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1")) {
            sb.append(" startpos");
        } else {
            sb.append(" fen ");
            sb.append(startPosition);
        }

        // Append the moves played from the start position
        if (deviationMoves != null && deviationMoves.size() > 0) {
            sb.append(" moves ");
            int index = 0;
            for (Move move : deviationMoves) {
                if (index > 0)
                    sb.append(" ");

                sb.append(move.getCoordinates());
                index++;
            }
        }

        return sb.toString();
    }

    protected void addGoOptions(Map<String, String> go, SearchLimits limits) {
        UciUtils.addExtraGoOptions(config, go, limits);
    }

    /**
     * isDeviation adds a bare ponder flag, and depth and node limits are added on top of whichever
     * time control was chosen. For example, both clocks at 300000 with increments of 2000 and no
     * depth or node limit give wtime, btime, winc and binc only. Extra options come from UciUtils
     * only when the skill level is not -1.
     */
    protected void putGoOptions(Map<String, String> go, SearchLimits limits, boolean isDeviation, boolean hint) {
        if (isDeviation)
            go.put("ponder", null);

        // At most one of these branches puts a time control. When none applies and there is no
        // depth or node limit either, the search is infinite, so the map is never empty.
        if (limits.isInfinite())
            go.put("infinite", null);
        else if (limits.getMoveTime() > 0)
            go.put("movetime", Long.toString(limits.getMoveTime()));
        else if (limits.getWhiteTime() > 0 || limits.getBlackTime() > 0) {
            go.put("wtime", Long.toString(limits.getWhiteTime()));
            go.put("btime", Long.toString(limits.getBlackTime()));
            go.put("winc", Long.toString(limits.getWhiteIncrement()));
            go.put("binc", Long.toString(limits.getBlackIncrement()));
        }
        else if (limits.getDepth() <= 0 && limits.getNodes() <= 0)
            go.put("infinite", null);

        if (limits.getDepth() > 0)
            go.put("depth", Long.toString(limits.getDepth()));
        if (limits.getNodes() > 0)
            go.put("nodes", Long.toString(limits.getNodes()));

        if (limits.getSkillLevel() != -1)
            addGoOptions(go, limits);
    }

    /**
     * Keys with a null value are written alone and others as key then value. Tokens follow HashMap
     * iteration order, not the order putGoOptions added them, so the result may read "go btime
     * 300000 winc 2000 wtime 300000 binc 2000".
     */
    protected String buildGoCommand(SearchLimits limits, boolean isDeviation, boolean hint) {
        Map<String, String> go = new HashMap<>();
        putGoOptions(go, limits, isDeviation, hint);

        StringBuilder sb = new StringBuilder();
        sb.append("go ");

        int index = 0;
        for (String key : go.keySet()) {
            if (index > 0)
                sb.append(" ");

            String value = go.get(key);

            sb.append(key);
            if (value != null) {
                sb.append(" ");
                sb.append(value);
            }

            index++;
        }

        return sb.toString();
    }

    /**
     * Starts the UCI handshake; the replies go through handleLine until uciok.
     */
    @Override
    protected void initializeEngine(Context context) {
        send("uci");
    }

    /**
     * Sends each specified option of the new config to the engine; unspecified options are not
     * sent.
     */
    @Override
    public void setConfig(EngineConfig config) {
        super.setConfig(config);

        // Resend options
        for (Option option : config.getOptions()) {
            if (option.isSpecified())
                sendOption(option);
        }
    }
}
