/*
 * Drives a chess engine through calls on a NativeChessEngine object rather than by writing UCI
 * text, while reusing UciChessEngine's option bookkeeping and config handling. prepare acquires
 * the native engine under engineId, copies its name and author, and turns its comma-separated
 * option descriptions into config options. sendOption, doStartThinking, sendPonderHit and
 * abortSearch then call the native engine directly, and destroy releases it. Each native call is
 * made inside synchronized(lock), and all of them except destroy return early once destroy has set
 * nativeEngine to null.
 */
package com.calvelix.chess.engine;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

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
import java.util.List;
import java.util.UUID;

public class HawkChessEngine extends UciChessEngine implements ChessEngine {
    private static final String LOG_TAG = "HawkChessEngineImpl";
    // Unique engine id for this instance
    String engineId;
    private NativeChessEngine nativeEngine;
    /**
     * Monitor supplied by the caller and held around every use of nativeEngine; if instances share
     * it, their native calls are serialized.
     */
    private Object lock;
    /**
     * Built around this engine; it is added to nativeEngine in prepare and removed in destroy.
     */
    private NativeChessEngine.OnReceiveResponseListener responseListener = new EngineResponseListener(this);

    Handler handler;

    /**
     * engineId is a fresh random UUID per instance and is passed with each native call that takes
     * an id.
     */
    public HawkChessEngine(EngineConfig config, NativeChessEngine nativeEngine, Object lock, Handler handler) {
        super(config);
        this.engineId = UUID.randomUUID().toString();

        this.nativeEngine = nativeEngine;
        this.lock = lock;
        this.handler = handler;
    }

    /**
     * Replaces the inherited setoption text command with a body that sends nothing.
     */
    @Override
    public void setOptions(ActionOption option) {
    }

    /**
     * Each line describes one option as comma-separated fields, the first naming its type; for
     * example "check,Ponder,false" splits into three parts and goes to handleCheckOption. options
     * starts as config.getOptions(), and each handler that finds a reported option already in
     * config takes it out of that list. The loop at the end therefore removes from config only the
     * options the engine did not report. Lines of an unknown type are ignored.
     */
    private void processOptionLines(String[] lines) {
        this.options = config.getOptions();
        for (String line : lines) {
            String[] parts = line.split(",");
            // A line made only of commas splits into an empty array, since split drops trailing
            // empty strings.
            if (parts.length == 0)
                continue;

            String optionType = parts[0];
            if (optionType.equals("spin")) {
                handleSpinOption(parts);
            }
            if (optionType.equals("check")) {
                handleCheckOption(parts);
            }
            if (optionType.equals("string")) {
                handleStringOption(parts);
            }
            if (optionType.equals("action")) {
                handleButtonOption(parts);
            }
            if (optionType.equals("combo")) {
                handleComboOption(parts);
            }
        }

        if (this.options != null) {
            for (Option removedOption : this.options) {
                config.removeOption(removedOption);
            }
        }
    }

    /**
     * Needs exactly five fields, type, name and three integers, which are passed to SpinOption in
     * the order they appear; any other count skips the line. A non-numeric field makes parseInt
     * throw out of prepare.
     */
    private void handleSpinOption(String[] parts) {
        if (parts.length != 5)
            return;

        Option configOption = config.getSpinOption(parts[1]);

        // If the option exists, remove it from engine options to prevent it from being removed below.
        // If the value needs to be updated, send it to the engine
        if (configOption != null) {
            removeOption(configOption);

            if (configOption.isSpecified())
                sendOption(configOption);
        }
        else {
            Option option = new SpinOption(parts[1],
                    Integer.parseInt(parts[2]),
                    Integer.parseInt(parts[3]),
                    Integer.parseInt(parts[4]));
            config.addOption(option);
        }
    }

    /**
     * Needs exactly three fields; the default is true only for the exact text "true", so "TRUE" or
     * "1" gives false.
     */
    private void handleCheckOption(String[] parts) {
        if (parts.length != 3)
            return;

        Option configOption = config.getCheckOption(parts[1]);

        // If the option exists, remove it from engine options to prevent it from being removed below.
        // If the value needs to be updated, send it to the engine
        if (configOption != null) {
            removeOption(configOption);

            if (configOption.isSpecified())
            {
                sendOption(configOption);
            }
        }
        else {
            Option option = new CheckOption(parts[1], parts[2].equals("true"));
            config.addOption(option);
        }
    }

    /**
     * Needs exactly three fields, so a default that itself contains a comma splits into more parts
     * and the line is skipped.
     */
    private void handleStringOption(String[] parts) {
        if (parts.length != 3)
            return;

        Option configOption = config.getStringOption(parts[1]);

        // If the option exists, remove it from engine options to prevent it from being removed below.
        // If the value needs to be updated, send it to the engine
        if (configOption != null) {
            removeOption(configOption);

            if (configOption.isSpecified())
            {
                sendOption(configOption);
            }
        }
        else {
            Option option = new StringOption(parts[1], parts[2]);
            config.addOption(option);
        }
    }

    /**
     * Takes exactly two fields, type and name; buttons carry no value, so a known one is only kept
     * from removal and nothing is sent.
     */
    private void handleButtonOption(String[] parts) {
        if (parts.length != 2)
            return;

        ActionOption option = config.getActionOption(parts[1]);

        if (option == null) {
            option = new ActionOption(parts[1]);
            config.addOption(option);
        }
        else {
            // If the option exists, remove it from engine options to prevent it from being removed below.
            removeOption(option);
        }
    }

    /**
     * Needs at least five fields: type, name, default and two or more choices, so a combo with a
     * single choice is skipped. For "combo,Style,Normal,Solid,Normal,Risky" the default is Normal
     * and the choices are Solid, Normal and Risky.
     */
    private void handleComboOption(String[] parts) {
        if (parts.length <= 4)
            return;

        Option configOption = config.getComboOption(parts[1]);

        // If the option exists, remove it from engine options to prevent it from being removed below.
        // If the value needs to be updated, send it to the engine
        if (configOption != null) {
            removeOption(configOption);

            if (configOption.isSpecified())
            {
                sendOption(configOption);
            }
        }
        else {
            List<String> comboChoices = new ArrayList<>();

            for (int i = 3; i < parts.length; i++) {
                comboChoices.add(parts[i]);
            }

            Option option = new ComboOption(parts[1], parts[2], comboChoices.toArray(new String[0]));
            config.addOption(option);
        }
    }

    @Override
    protected boolean prepare(Context context) {
        // The listener is added before acquireEngine, and options are requested with engineId only
        // after it. Returns false only when no native engine was supplied or destroy has already
        // run.
        synchronized (lock) {
            if (nativeEngine == null)
                return false;

            nativeEngine.addResponseListener(responseListener);
            nativeEngine.acquireEngine(engineId);
            config.setName(nativeEngine.getName());
            config.setAuthor(nativeEngine.getAuthor());
            processOptionLines(nativeEngine.getOptions(engineId));
            Log.i(LOG_TAG, "Acquired native engine");

            return true;
        }
    }

    /**
     * Returns true at once and clears started, so the option parsing that handleLine gates on
     * started stays off; nothing waits on the native engine.
     */
    @Override
    public boolean waitForIdle(long timeout) {
        started = false;
        return true;
    }

    /**
     * Afterwards nativeEngine is null, so the other native-calling methods return early and
     * prepare returns false.
     */
    @Override
    public void destroy() {
        synchronized (lock) {
            nativeEngine.removeResponseListener(responseListener);
            nativeEngine.releaseEngine(engineId);
            nativeEngine = null;

            Log.i(LOG_TAG, "Released native engine");
        }
    }

    /**
     * Text built by the inherited send ends here and goes nowhere; the actions overridden in this
     * class call nativeEngine instead.
     */
    @Override
    protected void sendCommand(String command) {
    }

    /**
     * Logs the option in UCI setoption form, then passes its name and value string to the native
     * engine. It is also reached from setConfig and from the option handlers above.
     */
    @Override
    protected void sendOption(Option option) {
        synchronized (lock) {
            if (nativeEngine == null)
                return;

            if (EngineLogger.isLoggingOrDebug())
                EngineLogger.log(config, String.format("< setoption name %s value %s",
                        option.getName(),
                        option.getValueString()));

            nativeEngine.setOption(engineId, option.getName(), option.getValueString());
        }
    }

    /**
     * Instead of building position and go text, this hands the native engine the start position,
     * the moves in coordinate notation and each limit as a separate argument. The result is
     * whatever startThinkingUsingMoves reports.
     */
    @Override
    protected boolean doStartThinking(String startPosition, List<Move> moveList, SearchLimits limits, boolean isDeviation, boolean hint) {
        synchronized (lock) {
            if (nativeEngine == null)
                return false;

            String[] movesArray = MoveNotation.toCoordinateStrings(moveList);

            return nativeEngine.startThinkingUsingMoves(
                    engineId,
                    startPosition,
                    movesArray,
                    isDeviation,
                    limits.isInfinite(),
                    limits.getDepth(),
                    limits.getNodes(),
                    limits.getMoveTime(),
                    limits.getWhiteTime(),
                    limits.getBlackTime(),
                    limits.getWhiteIncrement(),
                    limits.getBlackIncrement(),
                    limits.getSkillLevel(),
                    hint);
        }
    }

    @Override
    protected boolean sendPonderHit() {
        synchronized (lock) {
            if (nativeEngine == null)
                return false;

            // Returns the native engine's own success flag instead of the inherited unconditional
            // true.
            return nativeEngine.ponderHit(engineId);
        }
    }

    @Override
    protected void abortSearch() {
        synchronized (lock) {
            if (nativeEngine == null)
                return;

            if (EngineLogger.isLoggingOrDebug())
                EngineLogger.log(config, "< stopthinking");
            // Takes the place of the inherited "stop" command; only the log line keeps a text
            // form.
            nativeEngine.stopThinking(engineId);
        }
    }
}
