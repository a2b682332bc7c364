/*
 * Lists the chess engines offered by a built-in chess server and downloads one when its row is
 * tapped. onCreate builds the list view, binds the default server through ChessServerManagerImpl
 * and listens for attach events. When a BuiltInChessServer attaches, it is stored and its engine
 * list is requested; the result fills engineInfos, sorted by name. Installed engine configs, keyed
 * by file name, decide each row's status. A download writes into
 * Download/hawk-chess/chess-engines, installs the file through EngineManager and refreshes the
 * installed map; onDestroy removes the listener and unbinds.
 */
package com.calvelix.chess.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.R;
import com.calvelix.chess.engine.EngineManager;
import com.calvelix.chess.engine.config.EngineConfig;
import com.calvelix.chess.game.library.Engine;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.model.ChessServerManager;
import com.calvelix.chess.model.ChessServerManagerImpl;
import com.calvelix.chess.model.ServerStateListener;
import com.calvelix.chess.json2.BuiltInChessServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EngineDownloadActivity extends ChessBaseActivity {

    private ChessServerManager                       serviceBinder;
    private ServerStateListener                      serviceListener; // implemented in this class
    /**
     * Stays null until a BuiltInChessServer attaches. Engine rows only appear after the list it
     * returns, so taps cannot reach downloadEngine before it is set.
     */
    private ChessServer                              serverConnection;
    private ListView                                 engineListView;
    private EngineAdapter                            engineAdapter;

    /**
     * Backs the adapter. getView indexes this list directly rather than calling getItem, which
     * works because it is the same list.
     */
    private List<Engine>                          engineInfos        = new ArrayList<>();
    /**
     * Keyed by engine file name, which is also how server entries are matched in getView.
     */
    private Map<String, EngineConfig>                installedEngines   = new HashMap<>();

    public class EngineAdapter extends ArrayAdapter<Engine> {

        public class EngineHolder {

            public TextView nameView;
            public TextView fileView;
            public TextView authorView;
            public TextView statusView;

            public EngineHolder(View rowView) {
                nameView = (TextView) rowView.findViewById(R.id.engine_download_name);
                fileView = (TextView) rowView.findViewById(R.id.engine_download_file);
                authorView = (TextView) rowView.findViewById(R.id.engine_download_author);
                statusView = (TextView) rowView.findViewById(R.id.engine_download_status);
            }
        }

        public EngineAdapter(Context context, List<Engine> objects) {
            super(context, R.layout.engine_download_row, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater  inflater   = LayoutInflater.from(getContext());
            EngineHolder    engineHolder;
            Engine       engineInfo = engineInfos.get(position);
            View            rowView    = convertView;

            if (rowView != null
                    && rowView.getTag() != null
                    && rowView.getTag() instanceof EngineHolder) {
                engineHolder = (EngineHolder) rowView.getTag();
            } else {
                rowView = inflater.inflate(R.layout.engine_download_row, parent, false);
                engineHolder = new EngineHolder(rowView);
                rowView.setTag(engineHolder);
            }

            engineHolder.nameView.setText(engineInfo.getName());
            engineHolder.fileView.setText(String.format("(%s)", engineInfo.getFileName()));
            engineHolder.authorView.setText(engineInfo.getAuthor());

            // Matched by file name. A server version greater than the installed one, e.g. 3
            // against 2, shows "update available"; equal or lower shows "installed".
            if (installedEngines.containsKey(engineInfo.getFileName())) {
                EngineConfig engineConfig = installedEngines.get(engineInfo.getFileName());
                if (engineInfo.getVersion() > engineConfig.getVersion()) {
                    engineHolder.statusView
                            .setText(String.format("(%s)", getString(R.string.message_engine_download_installed_update_available)));
                } else {
                    engineHolder.statusView.setText(String.format("(%s)", getString(R.string.message_engine_download_installed)));
                }

            } else {
                engineHolder.statusView.setText(String.format("(%s)", getString(R.string.message_engine_download_not_installed)));

            }

            return rowView;
        }

    }

    /**
     * Events carrying any other server type are ignored, so serverConnection is only ever a
     * BuiltInChessServer.
     */
    private void handleServerAttached(final ChessServer server) {
        if (server instanceof BuiltInChessServer) {
            serverConnection = server;
            requestEngineList();
        }
    }

    private void loadInstalledEngines() {
        installedEngines.clear();
        List<EngineConfig> configs = EngineManager.listDefinitions(this);
        for (EngineConfig config : configs) {
            installedEngines.put(config.getFileName(), config);
        }
    }

    /**
     * Reloads the installed configs first so that row statuses are current when the list arrives.
     * This callback's third argument is 30,000, against 300,000 for a download.
     */
    private void requestEngineList() {
        loadInstalledEngines();
        serverConnection.loadEngines(new AndroidServerCallback(this, getHandler(), 30L * 1000L)
        {
            @SuppressWarnings("unchecked")
            @Override
            public void handleResult(final Object value)
            {
                // Unchecked cast: the result value is assumed to be an Iterable of Engine.
                showEngineList((Iterable<Engine>) value);
            }
        });
    }

    /**
     * A null result leaves an empty list. The sort puts null entries first and orders the rest by
     * lower-cased name in the default locale.
     */
    void showEngineList(Iterable<Engine> engines) {
        engineInfos.clear();

        if (engines != null) {
            for (Engine engine : engines) {
                engineInfos.add(engine);
            }
        }

        Collections.sort(engineInfos, (lhs, rhs) -> {
            if (lhs == null && rhs == null) {
                return 0;
            } else if (lhs == null) {
                return -1;
            } else if (rhs == null) {
                return 1;
            }
            return lhs.getName().toLowerCase(Locale.getDefault()).compareTo(rhs.getName().toLowerCase(Locale.getDefault()));
        });

        engineAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the output path from the engine's file name. A name such as ../x that resolves
     * outside the engine folder is rejected with the same toast as a file that cannot be opened.
     */
    private void downloadEngine(Engine engine) {
        File      sdCard = Environment.getExternalStorageDirectory();
        File      chessEngineDir = new File(sdCard.getAbsolutePath() + "/Download/hawk-chess/chess-engines");
        if (!chessEngineDir.exists()) {
            chessEngineDir.mkdirs();
        }
        String outputPath = chessEngineDir.getAbsolutePath() + "/" + engine.getFileName();
        if (!isInsideFolder(chessEngineDir, new File(outputPath))) {
            showToast(String.format(getString(R.string.message_engine_download_output_unable_to_open), outputPath), Toast.LENGTH_SHORT);
            return;
        }
        FileOutputStream out        = null;
        final EngineDownloadActivity this_ = this;
        try {
            out = new FileOutputStream(outputPath);
            serverConnection.downloadEngine(engine, out, new AndroidServerCallback(this, getHandler(), 5L * 60L * 1000L) {
                @Override
                public void handleResult(final Object value)
                {
                    // Installation and UI updates are posted to the activity's handler. A null
                    // config skips the completion toast, but the installed map and rows are still
                    // refreshed.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            EngineConfig engineConfig = EngineManager.installEngineFile(this_, outputPath, engine.getSource(), engine.getVersion(), true);

                            if (engineConfig != null) {
                                showToast(String.format(
                                        getString(R.string.message_engine_download_complete),
                                        engineConfig.getName(),
                                        outputPath
                                ), Toast.LENGTH_LONG);
                            }
                            loadInstalledEngines();
                            engineAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        } catch (FileNotFoundException e) {
            showToast(String.format(getString(R.string.message_engine_download_output_unable_to_open), outputPath), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Compares canonical paths with a trailing separator added to the base, so /a/engines2/x is
     * not treated as inside /a/engines. An IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base   = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void initEngineListView() {
        setContentView(R.layout.engine_download_list);

        engineListView = (ListView) findViewById(R.id.engine_download_list_view);
        engineAdapter = new EngineAdapter(this, engineInfos);
        engineListView.setAdapter(engineAdapter);

        // The position is range-checked before the row item is fetched, and null items are
        // skipped.
        engineListView.setOnItemClickListener((parent, clickedView, position, id) -> {
            if ((position >= 0) && (position < engineListView.getCount())) {
                final Engine engineInfo = (Engine) engineListView.getItemAtPosition(position);
                if(engineInfo != null) {
                    downloadEngine(engineInfo);
                }
            }
        });
    }

    /**
     * Sets the title and builds the list view; the intent's contents are not read.
     */
    private void setupFromIntent(final Intent intent){
        this.setTitle(getString(R.string.message_engine_download_title));

        initEngineListView();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setupFromIntent(getIntent());

        if(PrefsHelper.getBoolean2(this, R.string.pref_game_full_screen_mode, false)) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The listener only acts on SERVER_ATTACHED, and takes the fourth lambda argument as the
        // attached server.
        serviceBinder = new ChessServerManagerImpl();
        serviceBinder.bindDefaultServer(this);
        serviceListener = (server, event, server1, server2) -> {
            switch(event) {
                case SERVER_ATTACHED:
                    handleServerAttached((ChessServer) server2);
                    break;
                default:
                    break;
            }
        };
        serviceBinder.addStateListener(serviceListener);
    }

    @Override
    public void onDestroy()
    {
        // The listener is removed before the servers are unbound.
        serviceBinder.removeStateListener(serviceListener);
        serviceBinder.unbindAllServers(this);
        super.onDestroy();
    }
}
