/*
 * Runs a UCI engine as a separate executable at config.getPath(), writing commands to its standard
 * input and feeding each line of its standard output to handleLine on a dedicated reader thread.
 * prepare starts the process and the thread, and sendCommand writes only while the process is set.
 * stopProcess interrupts the thread, kills the process and closes the streams; it is called from
 * release, and after a bestmove once ready is set.
 */
package com.calvelix.chess.engine;

import android.content.Context;
import android.util.Log;

import com.calvelix.chess.engine.config.EngineConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class UciProcessChessEngine extends UciChessEngine {
    private static final String LOG_TAG = "UCIProcessChessEngineImpl";

    public UciProcessChessEngine(EngineConfig config) {
        super(config);
    }

    private Process process;
    private BufferedReader inputReader;
    private BufferedWriter outputWriter;
    private BufferedReader errorReader;
    private Thread readerThread;

    /**
     * Never returns false, because an IOException while starting is rethrown unchecked.
     */
    protected boolean startProcess() {
        try {
            Log.i(LOG_TAG, "Starting process: " + config.getPath());
            process = new ProcessBuilder(config.getPath()).start();
            inputReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            outputWriter = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
            errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            Log.i(LOG_TAG, "Process started");

            // Reads stdout until end of stream or a read error, as when stopProcess closes the
            // reader. Only then is stderr drained to the log and the streams closed, and the
            // thread is named after the engine.
            readerThread = new Thread(() -> {
                Log.i(LOG_TAG, "UCI thread started: " + config.getPath());
                String line;
                try {
                    while ((line = inputReader.readLine()) != null) {
                        Log.v(LOG_TAG, line);
                        handleLine(line);
                    }
                } catch (IOException e) {
                    Log.v(LOG_TAG, "Error reading from UCI input stream.", e);
                }

                try {
                    while ((line = errorReader.readLine()) != null) {
                        Log.e(LOG_TAG, line);
                    }
                    inputReader.close();
                    outputWriter.close();
                    errorReader.close();
                    process = null;
                } catch (IOException e) {
                    Log.v(LOG_TAG, "Error finalizing UCI thread.", e);
                }
                Log.i(LOG_TAG, "UCI thread finished: " + config.getPath());
            }, config.getName());
            readerThread.start();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        return true;
    }

    protected void stopProcess()
    {
        // Does nothing if startProcess never ran, since the reader thread is only set there.
        if (readerThread != null) {
            Log.i(LOG_TAG, "Interrupting engine thread...");
            readerThread.interrupt();

            // Copied to a local because the reader thread may set process to null at the same
            // moment.
            Process runningProcess = process;
            if (runningProcess != null) {
                Log.i(LOG_TAG, "Killing process...");
                runningProcess.destroy();
                Log.i(LOG_TAG, "Process killed.");
                process = null;
            }

            try {
                inputReader.close();
                outputWriter.close();
            } catch (IOException e) {
                Log.w(LOG_TAG, "Unable to close streams.");
            }
        }
    }

    @Override
    protected void sendCommand(String command) {
        // Commands sent before prepare or after the process is gone are dropped without error.
        if (process != null && outputWriter != null) {
            try {
                outputWriter.write(command + "\n");
                outputWriter.flush();
            } catch (IOException e) {
                throw new RuntimeException(String.format("Unable to send UCI command: " + command), e);
            }
        }
    }

    @Override
    protected void notifyBestMove(String bestMove, String ponderMove) {
        super.notifyBestMove(bestMove, ponderMove);

        // Once ready is set, a bestmove stops the process right after listeners have been told of
        // the move.
        if (this.ready) {
            stopProcess();
        }
    }

    @Override
    protected boolean prepare(Context context) {
        return startProcess();
    }

    @Override
    protected void release() {
        // The superclass release runs before the process is stopped.
        super.release();

        stopProcess();
    }
}
