/*
 * Lists the game libraries offered by the built-in chess server and downloads a tapped one into a
 * folder on external storage. onCreate builds the list view and adapter first, then binds the
 * default server and registers a listener. When a BuiltInChessServer attaches, the activity keeps
 * it, rebuilds the name-keyed map of installed server-sourced library definitions, and asks the
 * server for its library list with a refresh task. showLibraries refills and sorts the shared list
 * that the adapter reads. Each row compares the offered version with the installed definition's
 * version to show its status.
 */
package com.calvelix.chess.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvelix.chess.R;
import com.calvelix.chess.game.library.Library;
import com.calvelix.chess.library.GameLibraries;
import com.calvelix.chess.library.GameLibraryDefinition;
import com.calvelix.chess.library.LibrarySource;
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

public class GameLibraryDownloadActivity extends ChessBaseActivity {
    /**
     * Only SERVER_ATTACHED is handled, and its payload is cast to ChessServer; every other event
     * is ignored.
     */
    private final ServerStateListener serverListener = (manager, event, source, payload) -> {
        switch (event) {
            case SERVER_ATTACHED:
                onServerAttached((ChessServer)payload);
                break;

            default:
                break;
        }
    };

    private ChessServerManager serverProvider;
    private ChessServer server;
    private ListView listView;
    private GameLibraryAdapter adapter;
    /**
     * The adapter is constructed with this list, so it must be changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private final List<Library> libraries = new ArrayList<>();
    /**
     * Installed definitions keyed by library name, holding only those whose source is SERVER; the
     * adapter reads it to choose each row's status text.
     */
    private final Map<String,GameLibraryDefinition> installedLibraries = new HashMap<>();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views and the adapter must exist before binding, because a server attach leads to
        // showLibraries, which calls adapter.notifyDataSetChanged.
        setUpFromIntent(getIntent());

        serverProvider = new ChessServerManagerImpl();
        serverProvider.bindDefaultServer(this);
        serverProvider.addStateListener(serverListener);
    }

    @Override
    public void onDestroy() {
        // The listener is removed before unbinding so no attach event reaches an activity that is
        // being destroyed.
        serverProvider.removeStateListener(serverListener);
        serverProvider.unbindAllServers(this);

        super.onDestroy();
    }

    private void onServerAttached(final ChessServer server) {
        // libraries are only loaded from the built-in server
        if (server instanceof BuiltInChessServer) {
            this.server = server;
            refreshLibraries();
        }
    }

    private void loadInstalledLibraries() {
        // Cleared first so definitions removed since the last refresh do not linger; if two
        // definitions share a name, the later one overwrites the earlier.
        installedLibraries.clear();

        for (final GameLibraryDefinition def : GameLibraries.getDefinitions(this)) {
            if (def.getSource().equals(LibrarySource.SERVER)) installedLibraries.put(def.getName(), def);
        }
    }

    private void refreshLibraries() {
        loadInstalledLibraries();

        // The installed map is rebuilt before the request so rows drawn from the response show
        // current status; the task is given a 30000 ms timeout.
        server.loadLibraries(new GameLibraryRefreshTask(this, getHandler(), 30000));
    }

    /**
     * A null iterable leaves the list empty, and the adapter is still notified so the view clears.
     */
    protected void showLibraries(final Iterable<Library> librariesIterable) {
        libraries.clear();
        if (librariesIterable != null) {
            for (final Library library : librariesIterable) {
                libraries.add(library);
            }
        }

        // Null entries sort first; names are compared lower-cased in the default locale, so
        // "alpha" comes before "Beta" even though 'B' sorts before 'a' in plain string order.
        Collections.sort(libraries, (left, right) -> {
            if (left == null && right == null) return 0;
            if (left == null) return -1;
            if (right == null) return 1;

            return left.getName().toLowerCase(Locale.getDefault()).compareTo(right.getName().toLowerCase(Locale.getDefault()));
        });

        adapter.notifyDataSetChanged();
    }

    private void downloadLibrary(final Library library) {
        final File downloadDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/hawk-chess/pgn-game-libraries");
        // The result of mkdirs is not checked; if the directory still cannot be used, opening the
        // stream below throws FileNotFoundException and the same toast is shown.
        if (!downloadDir.exists()) downloadDir.mkdirs();

        final String file = downloadDir.getAbsolutePath() + "/" + library.getFileName();
        // The file name comes from the library entry, so a name such as "../x.pgn" resolves
        // outside the download folder and is refused with a toast.
        if (!isInsideDirectory(downloadDir, new File(file))) {
            showToast(String.format(getString(R.string.message_game_library_download_output_unable_to_open), file), Toast.LENGTH_SHORT);
            return;
        }
        try {
            // The output stream is opened here and handed to the server together with a download
            // task whose timeout is 300000 ms (five minutes).
            server.downloadLibrary(library, new FileOutputStream(file),
                    new GameLibraryDownloadTask(this, getHandler(), 300000L, library, file));
        } catch (FileNotFoundException e) {
            showToast(String.format(getString(R.string.message_game_library_download_output_unable_to_open), file), Toast.LENGTH_SHORT);
        }
    }

    private static boolean isInsideDirectory(final File directory, final File target) {
        try {
            final String base = directory.getCanonicalPath();
            // Appending the separator means a sibling such as ".../pgn-game-libraries2/x" or the
            // directory itself does not pass the prefix test; any IOException while resolving
            // counts as outside.
            return target.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void initViews() {
        setContentView(R.layout.game_library_download_list);

        listView = findViewById(R.id.game_library_download_list_view);

        adapter = new GameLibraryAdapter(this, libraries);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Positions outside the list are ignored, and null items are skipped.
            if (position >= 0 && position < listView.getCount()) {
                final Library library = (Library)listView.getItemAtPosition(position);
                if (library != null) downloadLibrary(library);
            }
        });
    }

    private void setUpFromIntent(final Intent intent) {
        setTitle(getString(R.string.message_game_library_download_title));

        initViews();
    }

    public class GameLibraryAdapter extends ArrayAdapter<Library> {
        public GameLibraryAdapter(Context context, List<Library> items) {
            super(context, R.layout.game_library_download_row, items);
        }

        public class GameLibraryHolder {
            public TextView nameText;
            public TextView fileText;
            public TextView authorText;
            public TextView descriptionText;
            public TextView statusText;

            public GameLibraryHolder(final View root) {
                nameText = root.findViewById(R.id.game_library_download_name);
                fileText = root.findViewById(R.id.game_library_download_file);
                authorText = root.findViewById(R.id.game_library_download_author);
                descriptionText = root.findViewById(R.id.game_library_download_description);
                statusText = root.findViewById(R.id.game_library_download_status);
            }
        }

        @Override
        public View getView(int position, View currentView, ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());

            GameLibraryHolder holder;

            final Library item = libraries.get(position);

            // A recycled row is reused only when its tag holds a GameLibraryHolder; otherwise a
            // new row is inflated and the holder is stored as its tag.
            if (currentView != null && currentView.getTag() != null && currentView.getTag() instanceof GameLibraryHolder) {
                holder = (GameLibraryHolder)currentView.getTag();
            } else {
                currentView = inflater.inflate(R.layout.game_library_download_row, parent, false);
                holder = new GameLibraryHolder(currentView);
                currentView.setTag(holder);
            }

            holder.nameText.setText(item.getName());
            holder.fileText.setText(String.format("(%s)", item.getFileName()));
            // Empty or null author and description fields are hidden with GONE, so they take no
            // space in the row.
            if (item.getAuthor() != null && item.getAuthor().length() > 0) {
                holder.authorText.setText(item.getAuthor());
                holder.authorText.setVisibility(View.VISIBLE);
            } else {
                holder.authorText.setVisibility(View.GONE);
            }
            if (item.getDescription() != null && item.getDescription().length() > 0) {
                holder.descriptionText.setText(item.getDescription());
                holder.descriptionText.setVisibility(View.VISIBLE);
            } else {
                holder.descriptionText.setVisibility(View.GONE);
            }
            // With server version 3 and installed version 2 the row shows update available; equal
            // or lower versions show installed, and names missing from the map show not installed.
            if (installedLibraries.containsKey(item.getName())) {
                final GameLibraryDefinition def = installedLibraries.get(item.getName());
                if (item.getVersion() > def.getVersion()) {
                    holder.statusText.setText(String.format("(%s)",
                            getString(R.string.message_game_library_download_installed_update_available)));
                } else {
                    holder.statusText.setText(String.format("(%s)",
                            getString(R.string.message_game_library_download_installed)));
                }
            } else {
                holder.statusText.setText(String.format("(%s)",
                        getString(R.string.message_game_library_download_not_installed)));
            }

            return currentView;
        }
    }
}
