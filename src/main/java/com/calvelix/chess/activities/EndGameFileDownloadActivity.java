/*
 * Shows the endgame tablebase files with their download state, and lets the user pick files,
 * choose a target folder, then start or cancel downloads. onCreate finds the views, attaches the
 * menu and folder picker, creates the adapter and finally calls initDefaultFolder, which fills
 * tablebaseFiles from TablebaseManager. That one list is shared by the adapter, the selection
 * summary, the selection submenu and the download and cancel filters. Start keeps selected files
 * that are unavailable or failed, checks the folder and opens a confirm dialog. Cancel keeps
 * selected paused, pending or running files and reloads the list once the dialog's callback runs.
 */
package com.calvelix.chess.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ActionProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.R;
import com.calvelix.chess.dialog.EndgameCancelConfirmDialogs;
import com.calvelix.chess.dialog.EndgameDownloadConfirmDialogs;
import com.calvelix.chess.tablebase.download.DownloadStatus;
import com.calvelix.chess.tablebase.download.TablebaseDownload;
import com.calvelix.chess.tablebase.download.TablebaseManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EndGameFileDownloadActivity extends ChessBaseActivity implements Toolbar.OnMenuItemClickListener {

    private static final String TAG = "EndGameFileDownloadActivity";

    private ImageButton                 navigateButton;
    private EditText                    folderField;
    private ListView                    fileListView;
    private TextView                    selectedSummary;
    private CheckBox                    wifiOnlyCheckBox;
    private Toolbar                     toolbar;

    /**
     * Same list instance the adapter is built over, so reloadFiles mutates it in place and only
     * needs notifyDataSetChanged; replacing the reference would detach the list view from it.
     */
    private List<TablebaseDownload>     tablebaseFiles = new ArrayList<>();
    private TablebaseFileAdapter        adapter;

    /**
     * Loads the file states, then sets the folder field to Download/hawk-chess/gaviota under
     * external storage. The mkdirs result is not checked; the folder is validated again by
     * resolveDownloadPath when a download starts.
     */
    private void initDefaultFolder() {
        // Needs adapter and selectedSummary to be set already, which onCreate does before calling
        // initDefaultFolder.
        reloadFiles();
        File      sdCard     = Environment.getExternalStorageDirectory();
        File      gaviotaDir = new File(sdCard.getAbsolutePath() + "/Download/hawk-chess/gaviota");
        if (!gaviotaDir.exists()) {
            gaviotaDir.mkdirs();
        }
        folderField.setText(gaviotaDir.getAbsolutePath());
    }

    /**
     * Rebuilds the list from TablebaseManager. Files that are not available or whose download
     * failed start out selected, so by default the selection matches what Start would download.
     * Other files keep the selected flag they were loaded with.
     */
    private void reloadFiles() {
        tablebaseFiles.clear();
        List<TablebaseDownload>      files = TablebaseManager.loadTablebaseStates(this);
        for (TablebaseDownload download : files) {
            if (download.getStatus() == DownloadStatus.NOT_AVAILABLE || download.getStatus() == DownloadStatus.DOWNLOAD_FAILED) {
                download.setSelected(true);
            }
            tablebaseFiles.add(download);
        }
        // Ascending by byte size, so the smallest files are listed first; sizes 900, 50 and 300
        // end up in the order 50, 300, 900.
        Collections.sort(tablebaseFiles, (left, right) -> Long.compare(left.getSize(), right.getSize()));
        adapter.notifyDataSetChanged();
        updateSelectionSummary();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.endgame_file_download_view);
        setTitle(R.string.endgame_file_download_title);

        folderField      = (EditText)findViewById(R.id.endgame_file_download_folder);
        navigateButton   = (ImageButton)findViewById(R.id.endgame_file_download_navigate_button);
        fileListView     = (ListView)findViewById(R.id.endgame_file_download_list);
        selectedSummary  = (TextView)findViewById(R.id.endgame_file_download_files_selected);
        wifiOnlyCheckBox = (CheckBox)findViewById(R.id.endgame_file_download_wifi_only);
        toolbar          = (Toolbar)findViewById(R.id.secondary_menu);

        // With a toolbar, the menu is inflated into it and its clicks reach onOptionsItemSelected
        // through onMenuItemClick. Without one, onCreateOptionsMenu inflates the same menu into
        // the options menu.
        if (toolbar != null) {
            Menu menuToolbar = toolbar.getMenu();
            // Removes any items already on the toolbar so that only this screen's menu appears.
            menuToolbar.clear();
            toolbar.inflateMenu(R.menu.endgame_file_download);
            toolbar.setOnMenuItemClickListener(this);
        }

        adapter = new TablebaseFileAdapter(this, tablebaseFiles);
        fileListView.setAdapter(adapter);
        // The folder field cannot be edited directly; it only changes through the default in
        // initDefaultFolder or the picker result in onActivityResult.
        folderField.setFocusable(false);
        folderField.setEnabled(false);
        wifiOnlyCheckBox.setChecked(true);

        final EndGameFileDownloadActivity   activity = this;
        // Opens FileSelectActivity in folder-select mode with request code 1 and the current
        // folder as the starting point; onActivityResult only accepts code 1.
        navigateButton.setOnClickListener(view -> {
            Intent      intent = new Intent("com.calvelix.chess.activities.FileSelectActivity.SELECT_FOLDER", null, activity, FileSelectActivity.class);
            intent.putExtra("com.calvelix.chess.activities.FileSelectActivity.TITLE", activity.getString(R.string.message_endgame_file_download_select_path_title));
            if (activity.folderField.getText() != null) {
                intent.putExtra("com.calvelix.chess.activities.FileSelectActivity.INITIAL_FILE", activity.folderField.getText().toString());
            }
            activity.startActivityForResult(intent, 1);
        });

        // Full-screen mode is applied only when the preference is set, and defaults to off.
        if(PrefsHelper.getBoolean2(this, R.string.pref_game_full_screen_mode, false)) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Runs last because it needs both the adapter and the folder field created above.
        initDefaultFolder();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater     inflater = getMenuInflater();

        // Either way, the select item gets its submenu provider: on the toolbar menu if there is
        // one, otherwise on the freshly inflated options menu.
        boolean          result   = super.onCreateOptionsMenu(menu);

        if (toolbar != null) {
            setupSelectMenu(toolbar.getMenu());
        } else {
            inflater.inflate(R.menu.endgame_file_download, menu);
            setupSelectMenu(menu);
        }

        return result;
    }

    /**
     * Attaches SelectFilesActionProvider to the select item, which rebuilds the selection submenu
     * every time it opens.
     */
    private void setupSelectMenu(Menu menu) {
        MenuItem selectMenuItem = menu.findItem(R.id.menu_endgame_file_download_select);
        MenuItemCompat.setActionProvider(selectMenuItem,
                new SelectFilesActionProvider(this));
    }

    /**
     * Start and Cancel return true whether or not a dialog is shown. Refresh reloads the list and
     * falls through to return false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int              id       = item.getItemId();

        if (id == R.id.menu_endgame_file_download_start) {
            List<TablebaseDownload>         filesToDownload = selectedForDownload();
            String                          downloadPath    = resolveDownloadPath();

            // The empty selection is checked before the path, so when both are wrong the user only
            // sees the no-selection message.
            if (filesToDownload.size() == 0) {
                showToast(getString(R.string.message_endgame_file_download_no_download_selection), Toast.LENGTH_LONG);
                return true;
            }

            if (downloadPath == null) {
                showToast(getString(R.string.message_endgame_file_download_invalid_path), Toast.LENGTH_LONG);
                return true;
            }

            // The dialog gets the Wi-Fi checkbox state as it is at the moment Start is pressed;
            // the submit listener receives the resolved absolute path.
            Dialog      confirmDialog = EndgameDownloadConfirmDialogs.createEndgameDownloadDialog(this, filesToDownload, downloadPath, wifiOnlyCheckBox.isChecked(),
                    new EndGameDownloadSubmitListener(this, downloadPath));
            confirmDialog.show();

            return true;
        } else if (id == R.id.menu_endgame_file_download_cancel) {
            List<TablebaseDownload>         filesToCancel = selectedForCancel();

            if (filesToCancel.size() == 0) {
                showToast(getString(R.string.message_endgame_file_download_no_cancel_selection), Toast.LENGTH_LONG);
                return true;
            }

            final EndGameFileDownloadActivity   activity = this;
            // After a cancellation is confirmed, the callback reloads the list so rows show the
            // new states.
            Dialog                              dialog   = EndgameCancelConfirmDialogs.createEndgameCancelDialog(
                    this,
                    filesToCancel,
                    () -> activity.reloadFiles()
            );
            dialog.show();
            return true;
        } else if (id == R.id.menu_endgame_file_download_refresh) {
            reloadFiles();
        }

        return false;
    }

    /**
     * Returns no action view and reports a submenu, so the menu item opens a list of selection
     * presets built in onPrepareSubMenu.
     */
    public class SelectFilesActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {

        public SelectFilesActionProvider(Context context) {
            super(context);
        }

        @Override
        public View onCreateActionView() {
            return null;
        }

        @Override
        public void onPrepareSubMenu(SubMenu subMenu) {
            // Cleared before adding so that opening the submenu again does not duplicate entries.
            subMenu.clear();
            subMenu.add(Menu.NONE, R.id.submenu_endgame_file_download_select_none,          Menu.NONE, R.string.submenu_endgame_file_download_select_none).setOnMenuItemClickListener(this);
            subMenu.add(Menu.NONE, R.id.submenu_endgame_file_download_select_all_unavailable,   Menu.NONE, R.string.submenu_endgame_file_download_select_all_unavailable).setOnMenuItemClickListener(this);
            subMenu.add(Menu.NONE, R.id.submenu_endgame_file_download_select_all_downloading,   Menu.NONE, R.string.submenu_endgame_file_download_select_all_downloading).setOnMenuItemClickListener(this);
            subMenu.add(Menu.NONE, R.id.submenu_endgame_file_download_select_all_3_piece,   Menu.NONE, R.string.submenu_endgame_file_download_select_all_3_piece).setOnMenuItemClickListener(this);
            subMenu.add(Menu.NONE, R.id.submenu_endgame_file_download_select_all_4_piece,   Menu.NONE, R.string.submenu_endgame_file_download_select_all_4_piece).setOnMenuItemClickListener(this);
            subMenu.add(Menu.NONE, R.id.submenu_endgame_file_download_select_all_5_piece,   Menu.NONE, R.string.submenu_endgame_file_download_select_all_5_piece).setOnMenuItemClickListener(this);
            subMenu.add(Menu.NONE, R.id.submenu_endgame_file_download_select_all_6_piece,   Menu.NONE, R.string.submenu_endgame_file_download_select_all_6_piece).setOnMenuItemClickListener(this);
        }

        @Override
        public boolean hasSubMenu() {
            return true;
        }

        /**
         * Each piece-count preset replaces the whole selection: only NOT_AVAILABLE files with
         * exactly that piece count stay selected, and everything else is cleared, failed downloads
         * included. With an unavailable 4-piece file and a failed 4-piece file, choosing 4 pieces
         * selects only the first.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int           id          = item.getItemId();
            if (id == R.id.submenu_endgame_file_download_select_all_3_piece) {
                for (TablebaseDownload download : tablebaseFiles) {
                    if (download.getStatus() == DownloadStatus.NOT_AVAILABLE && download.getPieces() == 3) {
                        download.setSelected(true);
                    } else {
                        download.setSelected(false);
                    }
                }
            } else if (id == R.id.submenu_endgame_file_download_select_all_4_piece) {
                for (TablebaseDownload download : tablebaseFiles) {
                    if (download.getStatus() == DownloadStatus.NOT_AVAILABLE && download.getPieces() == 4) {
                        download.setSelected(true);
                    } else {
                        download.setSelected(false);
                    }
                }
            } else if (id == R.id.submenu_endgame_file_download_select_all_5_piece) {
                for (TablebaseDownload download : tablebaseFiles) {
                    if (download.getStatus() == DownloadStatus.NOT_AVAILABLE && download.getPieces() == 5) {
                        download.setSelected(true);
                    } else {
                        download.setSelected(false);
                    }
                }
            } else if (id == R.id.submenu_endgame_file_download_select_all_6_piece) {
                for (TablebaseDownload download : tablebaseFiles) {
                    if (download.getStatus() == DownloadStatus.NOT_AVAILABLE && download.getPieces() == 6) {
                        download.setSelected(true);
                    } else {
                        download.setSelected(false);
                    }
                }
            } else if (id == R.id.submenu_endgame_file_download_select_all_unavailable) {
                // Acts as a toggle. An unavailable file becomes selected only if it was
                // unselected, and every other file is cleared. Right after reloadFiles, where
                // unavailable files are preselected, this preset deselects them all.
                for (TablebaseDownload download : tablebaseFiles) {
                    if (!download.isSelected() && download.getStatus() == DownloadStatus.NOT_AVAILABLE) {
                        download.setSelected(true);
                    } else {
                        download.setSelected(false);
                    }
                }
            } else if (id == R.id.submenu_endgame_file_download_select_all_downloading) {
                // Same toggle behaviour, but the test is a non-zero download id rather than the
                // download status.
                for (TablebaseDownload download : tablebaseFiles) {
                    if (!download.isSelected() && download.getDownloadId() != 0L) {
                        download.setSelected(true);
                    } else {
                        download.setSelected(false);
                    }
                }
            } else if (id == R.id.submenu_endgame_file_download_select_none) {
                for (TablebaseDownload download : tablebaseFiles) {
                    if (download.isSelected()) {
                        download.setSelected(false);
                    }
                }
            }
            // Runs after every branch, including an unrecognised id, so the rows and summary
            // always match the model.
            adapter.notifyDataSetChanged();
            updateSelectionSummary();
            return true;
        }
    }

    /**
     * Ignored unless the request code is 1 and the result is OK; a result without the folder extra
     * leaves the field unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null && data.hasExtra("com.calvelix.chess.activities.FileSelectActivity.RETURN_FOLDER")) {
                String      resultFolder = data.getStringExtra("com.calvelix.chess.activities.FileSelectActivity.RETURN_FOLDER");
                folderField.setText(resultFolder);
            }
        }
    }

    /**
     * Skips selected files that are already available or still in progress, so the summary count
     * can be larger than the number of files actually sent to the dialog.
     */
    private List<TablebaseDownload> selectedForDownload() {
        List<TablebaseDownload>     result = new ArrayList<>();
        for (TablebaseDownload download : tablebaseFiles) {
            if (download.isSelected() && (download.getStatus() == DownloadStatus.NOT_AVAILABLE || download.getStatus() == DownloadStatus.DOWNLOAD_FAILED)) {
                result.add(download);
            }
        }
        return result;
    }

    /**
     * Only transfers that are still active (paused, pending or running) can be cancelled; other
     * selected files are left out.
     */
    private List<TablebaseDownload> selectedForCancel() {
        List<TablebaseDownload>     result = new ArrayList<>();
        for (TablebaseDownload download : tablebaseFiles) {
            if (download.isSelected() && (download.getStatus() == DownloadStatus.DOWNLOAD_PAUSED || download.getStatus() == DownloadStatus.DOWNLOAD_PENDING || download.getStatus() == DownloadStatus.DOWNLOAD_RUNNING)) {
                result.add(download);
            }
        }
        return result;
    }

    /**
     * Returns the absolute folder path, or null. Null comes back only if the folder is missing, a
     * single-level mkdir fails and the path is still not a directory; mkdir does not create
     * missing parents. A path that already exists is returned as it is, and any exception is
     * logged and gives null.
     */
    private String resolveDownloadPath() {
        try {
            File     file     = new File(folderField.getText().toString());

            if (!file.exists() && !file.mkdir() && !file.isDirectory()) {
                return null;
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.w(TAG, "Unable to resolve download path: "+e.getMessage());
        }
        return null;
    }

    /**
     * Toolbar clicks go through the same handler as options-menu clicks, so both menus behave the
     * same.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return onOptionsItemSelected(item);
    }

    /**
     * Each row shows the file name, its size in KB, a status label and a selection checkbox bound
     * to the TablebaseDownload.
     */
    public class TablebaseFileAdapter extends ArrayAdapter<TablebaseDownload> {

        public class TablebaseFileHolder {
            public TextView             nameView;
            public TextView             sizeView;
            public CheckBox             selectBox;
            public TextView             statusView;

            public TablebaseFileHolder(View rowView) {
                nameView   = (TextView)rowView.findViewById(R.id.dialog_endgame_file_download_filename);
                sizeView   = (TextView)rowView.findViewById(R.id.dialog_endgame_file_download_filesize);
                statusView = (TextView)rowView.findViewById(R.id.dialog_endgame_file_download_status);
                selectBox  = (CheckBox)rowView.findViewById(R.id.dialog_endgame_file_download_select);
            }
        }

        public TablebaseFileAdapter(Context context, List<TablebaseDownload> objects) {
            super(context, R.layout.endgame_file_download_row, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater                  inflater      = LayoutInflater.from(getContext());
            TablebaseDownload               download      = getItem(position);
            TablebaseFileHolder             fileHolder    = null;

            View      rowView = convertView;

            // A recycled row is reused only if its tag is a TablebaseFileHolder; otherwise a new
            // row is inflated and tagged.
            if (rowView != null && rowView.getTag() != null && rowView.getTag() instanceof TablebaseFileHolder) {
                fileHolder = (TablebaseFileHolder)rowView.getTag();
            } else {
                rowView = inflater.inflate(R.layout.endgame_file_download_row, parent, false);
                fileHolder = new TablebaseFileHolder(rowView);
                rowView.setTag(fileHolder);
            }

            fileHolder.nameView.setText(download.getName());
            // Whole kilobytes with grouping, e.g. 1,572,864 bytes / 1024 gives "1,536 KB".
            fileHolder.sizeView.setText(String.format("%,d KB", download.getSize() / 1024L));
            // NOT_AVAILABLE and any status without its own case fall to default and show the
            // unavailable label.
            switch (download.getStatus()) {
                case AVAILABLE:
                    fileHolder.statusView.setText(getString(R.string.endgame_file_download_status_available));
                    break;
                case DOWNLOAD_FAILED:
                    fileHolder.statusView.setText(getString(R.string.endgame_file_download_status_download_failed));
                    break;
                case DOWNLOAD_PAUSED:
                    fileHolder.statusView.setText(getString(R.string.endgame_file_download_status_download_paused));
                    break;
                case DOWNLOAD_PENDING:
                    fileHolder.statusView.setText(getString(R.string.endgame_file_download_status_download_pending));
                    break;
                case DOWNLOAD_RUNNING:
                    fileHolder.statusView.setText(getString(R.string.endgame_file_download_status_download_running));
                    break;
                default:
                    fileHolder.statusView.setText(getString(R.string.endgame_file_download_status_unavailable));
                    break;
            }
            // The tag is reset on every bind because recycled rows would otherwise point at the
            // previous download; the listener reads the tag instead of capturing the item.
            fileHolder.selectBox.setTag(download);
            fileHolder.selectBox.setChecked(download.isSelected());
            // Writes the checkbox state into the model and updates the summary. No
            // notifyDataSetChanged is needed, since the checkbox already shows the new state.
            fileHolder.selectBox.setOnClickListener(view -> {
                ((TablebaseDownload)view.getTag()).setSelected(((CheckBox)view).isChecked());
                updateSelectionSummary();
            });

            return rowView;
        }

    }

    /**
     * Counts every selected file whatever its status and sums the bytes, then converts to whole
     * megabytes by integer division. Files of 3,000,000 and 2,000,000 bytes give 5,000,000 /
     * 1,048,576 = 4.
     */
    private void updateSelectionSummary() {
        int       count     = 0;
        long      totalSize = 0L;
        for (TablebaseDownload download : tablebaseFiles) {
            if (download.isSelected()) {
                count++;
                totalSize += download.getSize();
            }
        }

        totalSize = totalSize / (1024L * 1024L);

        // Three string resources handle zero, one and many selected files. The "one" format takes
        // only the size; the "many" format takes the count, then the size.
        if (count == 0) {
            selectedSummary.setText(getString(R.string.endgame_file_download_files_selected_none));
        } else if (count == 1) {
            selectedSummary.setText(String.format(getString(R.string.endgame_file_download_files_selected_one), totalSize));
        } else {
            selectedSummary.setText(String.format(getString(R.string.endgame_file_download_files_selected_many), count, totalSize));
        }
    }
}
