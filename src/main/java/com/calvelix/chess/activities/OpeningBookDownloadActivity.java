/*
 * Lists the opening books offered by the built-in server, marks each one as installed, updatable
 * or not installed, and downloads the book the user taps. onCreate builds the list, binds the
 * default server and waits for a SERVER_ATTACHED event. Only a BuiltInChessServer becomes the
 * downloader; attaching one reloads the installed books and requests the server's list. showBooks
 * refills the shared books list in place, and the adapter reads that list directly. Two
 * OpeningBook types meet here: the server listing from game.library and the installed book from
 * the openingbook package, matched by name.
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
import com.calvelix.chess.game.library.OpeningBook;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.model.ChessServerManager;
import com.calvelix.chess.model.ChessServerManagerImpl;
import com.calvelix.chess.model.ServerStateListener;
import com.calvelix.chess.json2.BuiltInChessServer;
import com.calvelix.chess.openingbook.BookSource;
import com.calvelix.chess.openingbook.OpeningBooks;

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

public class OpeningBookDownloadActivity extends ChessBaseActivity {

    /**
     * Renders one server book per row, taking its install status from the activity's
     * installedBooks map.
     */
    public class OpeningBookAdapter extends ArrayAdapter<OpeningBook> {

        /**
         * Stores a row's text views in the row's tag, so a reused row needs no further
         * findViewById calls.
         */
        public class OpeningBookHolder {
            public TextView nameText;
            public TextView fileText;
            public TextView authorText;
            public TextView descriptionText;
            public TextView statusText;

            public OpeningBookHolder(View v) {
                nameText = (TextView) v.findViewById(R.id.opening_book_download_name);
                fileText = (TextView) v.findViewById(R.id.opening_book_download_file);
                authorText = (TextView) v.findViewById(R.id.opening_book_download_author);
                descriptionText = (TextView) v.findViewById(R.id.opening_book_download_description);
                statusText = (TextView) v.findViewById(R.id.opening_book_download_status);
            }
        }

        public OpeningBookAdapter(Context context, List<OpeningBook> books) {
            super(context, R.layout.opening_book_download_row, books);
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Reads the activity's books list, the same list passed to super, so positions match
            // the adapter's count.
            OpeningBook book = books.get(position);
            OpeningBookHolder holder;

            // A recycled row is reused only when its tag is this holder type; otherwise a fresh
            // row is inflated.
            if (row == null || row.getTag() == null || !(row.getTag() instanceof OpeningBookHolder)) {

                row = inflater.inflate(R.layout.opening_book_download_row, parent, false);
                holder = new OpeningBookHolder(row);

                row.setTag(holder);

            } else {
                holder = (OpeningBookHolder) row.getTag();
            }

            holder.nameText.setText(book.getName());
            holder.fileText.setText(String.format("(%s)", book.getFileName()));

            // The author and description views collapse when null or empty. Each branch sets
            // visibility explicitly, because a recycled row keeps its last state.
            if (book.getAuthor() != null && book.getAuthor().length() > 0) {
                holder.authorText.setText(book.getAuthor());
                holder.authorText.setVisibility(View.VISIBLE);

            } else {
                holder.authorText.setVisibility(View.GONE);
            }

            if (book.getDescription() != null && book.getDescription().length() > 0) {
                holder.descriptionText.setText(book.getDescription());
                holder.descriptionText.setVisibility(View.VISIBLE);

            } else {
                holder.descriptionText.setVisibility(View.GONE);
            }

            // Install status is matched by name only. A server version greater than the installed
            // one, say 3 against 2, shows update available. An equal or lower version shows
            // installed.
            if (installedBooks.containsKey(book.getName())) {
                com.calvelix.chess.openingbook.OpeningBook installed = installedBooks.get(book.getName());

                if (book.getVersion() > installed.getVersion()) {
                    holder.statusText.setText(String.format("(%s)",
                            getString(R.string.message_opening_book_download_installed_update_available)));

                } else {
                    holder.statusText.setText(String.format("(%s)",
                            getString(R.string.message_opening_book_download_installed)));
                }

            } else {
                holder.statusText.setText(String.format("(%s)",
                        getString(R.string.message_opening_book_download_not_installed)));
            }

            return row;
        }

    }

    private ChessServerManager serverConnector;
    /**
     * Only SERVER_ATTACHED is handled, and the attached server arrives in the message argument.
     * Other events are ignored.
     */
    private ServerStateListener serverListener = (manager, event, obj, message) -> {
        switch (event) {
            case SERVER_ATTACHED:
                onServerAttached((ChessServer) message);
                break;
        }
    };

    private ListView openingBookListView;
    private OpeningBookAdapter adapter;

    /**
     * Set only when a built-in server attaches.
     */
    private ChessServer downloader;
    /**
     * Shared by reference with the adapter, so it must be changed in place and followed by
     * notifyDataSetChanged, never replaced.
     */
    private List<OpeningBook> books = new ArrayList<>();
    /**
     * Installed books that came from the server, keyed by book name.
     */
    private Map<String, com.calvelix.chess.openingbook.OpeningBook> installedBooks = new HashMap<>();

    private void onServerAttached(ChessServer server) {

        // Servers of other kinds are ignored, so nothing loads until a built-in server appears.
        if (server instanceof BuiltInChessServer) {
            downloader = server;

            refreshBooks();
        }
    }

    private void loadInstalledBooks() {
        installedBooks.clear();

        for (com.calvelix.chess.openingbook.OpeningBook book : OpeningBooks.getBooks(this)) {
            // Books from other sources are left out, so they never show as installed here. If two
            // books share a name, the later one overwrites the earlier.
            if (book.getSource().equals(BookSource.SERVER)) {
                installedBooks.put(book.getName(), book);
            }
        }
    }

    private void refreshBooks() {
        loadInstalledBooks();

        // The list request is given a 30000 ms timeout.
        downloader.loadOpeningBooks(new OpeningBookRefreshCallback(this,
                getHandler(), 30000L));
    }

    void showBooks(Iterable<OpeningBook> updatedBooks) {
        books.clear();
        if (updatedBooks != null) {

            for (OpeningBook book : updatedBooks) {
                books.add(book);
            }
        }

        // Sorted case-insensitively in the default locale, with null entries first. For example,
        // Alpha, beta and Gamma stay in that order despite their mixed case.
        Collections.sort(books, (o1, o2) -> {
            if (o1 == null && o2 == null) {
                return 0;
            } else if (o1 == null) {
                return -1;
            } else if (o2 == null) {
                return 1;
            }

            return o1.getName().toLowerCase(Locale.getDefault()).
                    compareTo(o2.getName().toLowerCase(Locale.getDefault()));
        });

        adapter.notifyDataSetChanged();
    }

    private void downloadBook(OpeningBook book) {

        // The target folder lies under the Download folder of external storage, and it is created
        // along with its parents on first use.
        File bookDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/Download/hawk-chess/opening-books");

        if (!bookDir.exists()) {
            bookDir.mkdirs();
        }

        String bookPath = bookDir.getAbsolutePath() + "/" + book.getFileName();

        // The file name comes with the book listing. A name such as ../x.bin that resolves outside
        // bookDir is refused with the same toast as a failure to open the file.
        if (!isInsideDirectory(bookDir, bookPath)) {
            showToast(String.format(getString(R.string.message_opening_book_download_output_unable_to_open),
                    bookPath), Toast.LENGTH_SHORT);
            return;
        }

        try {
            FileOutputStream fos = new FileOutputStream(bookPath);

            // The download callback is given a 300000 ms timeout, ten times the timeout of the
            // list refresh.
            downloader.downloadOpeningBook(book, fos,
                    new OpeningBookDownloadCallback(this, getHandler(),
                            300000L, book, bookPath));

        } catch (FileNotFoundException nfe) {
            showToast(String.format(getString(R.string.message_opening_book_download_output_unable_to_open),
                    bookPath), Toast.LENGTH_SHORT);
        }
    }

    private boolean isInsideDirectory(File dir, String path) {
        try {
            // The trailing separator stops a sibling folder such as opening-books2 from passing
            // the prefix test. Any IOException while resolving canonical paths counts as outside.
            String dirPath = dir.getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    //Set up the list used for displaying opening books.
    private void initListView() {

        setContentView(R.layout.opening_book_download_list);
        openingBookListView = (ListView) findViewById(R.id.opening_book_download_list_view);
        adapter = new OpeningBookAdapter(this, books);
        openingBookListView.setAdapter(adapter);

        openingBookListView.setOnItemClickListener((adapterView, view, i, l) -> {

            // Positions outside the list are ignored, and so are null items.
            if (i >= 0 && i < openingBookListView.getCount()) {
                OpeningBook book = (OpeningBook) openingBookListView.getItemAtPosition(i);

                if (book != null) {
                    downloadBook(book);
                }
            }
        });
    }

    private void initContent(Intent intent) {
        setTitle(getString(R.string.message_opening_book_download_title));

        initListView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initContent(getIntent());

        // Each activity creates its own manager. onDestroy removes the listener and unbinds every
        // server the manager bound.
        serverConnector = new ChessServerManagerImpl();
        serverConnector.bindDefaultServer(this);
        serverConnector.addStateListener(serverListener);
    }

    @Override
    public void onDestroy() {
        // Detached before super.onDestroy, so server events stop before the base class marks the
        // activity destroyed.
        serverConnector.removeStateListener(serverListener);
        serverConnector.unbindAllServers(this);

        super.onDestroy();
    }

}
