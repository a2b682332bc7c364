/*
 * Edits the Gaviota endgame tablebase settings held by TablebaseManager. loadSettings copies the
 * current GaviotaConfig into the text fields, check boxes and folder list, then clears
 * settingsChanged. Edits set that flag again, and setupMenu shows the undo and save items while it
 * is set. saveSettings builds a new GaviotaConfig from the screen, clamps the numeric input,
 * passes it to TablebaseManager.setConfig and reloads, so the screen shows what was stored.
 * Folders come back from FileSelectActivity under request code 1 and from
 * EndGameFileDownloadActivity under request code 2.
 */
package com.calvelix.chess.boardsetup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvelix.chess.R;
import com.calvelix.chess.activities.EndGameFileDownloadActivity;
import com.calvelix.chess.activities.FileSelectActivity;
import com.calvelix.chess.activities.MainActivity;
import com.calvelix.chess.tablebase.download.GaviotaConfig;
import com.calvelix.chess.tablebase.download.TablebaseManager;

import java.util.ArrayList;
import java.util.List;

public class GaviotaTablesFragment extends BaseChessFragment implements Toolbar.OnMenuItemClickListener {

    private static final String LOG_TAG = "GaviotaEndGameTablesFragment";

    private Toolbar toolbar;

    private CheckBox threePieceAvailable,
            threePieceComplete,
            fourPieceAvailable,
            fourPieceComplete,
            fivePieceAvailable,
            fivePieceComplete,
            guiMakeMoveBox,
            gaviotaPathBox;
    private EditText cacheSizeField,
            wdlRatioField;
    private ListView folderList;
    private MenuItem undoItem;
    private MenuItem saveItem;
    private MenuItem addFolderItem;
    private MenuItem removeFolderItem;
    private FolderAdapter folderAdapter;
    /**
     * True once the screen differs from the loaded configuration; loadSettings resets it, and
     * setupMenu reads it to show undo and save.
     */
    boolean settingsChanged;
    /**
     * Created once in the constructor and shared with FolderAdapter, so loadSettings and the
     * folder edits change it in place; position 0 is displayed as the built-in folder.
     */
    private List<String> folders;

    private TextWatcher textWatcher;
    private View.OnClickListener clickListener;

    public GaviotaTablesFragment() {
        folders = new ArrayList<String>();

        // One watcher instance is attached to both the cache size and WDL ratio fields.
        textWatcher = new SettingsTextWatcher(this);

        // Check box clicks mark the settings changed and rebuild the menu so undo and save appear;
        // setChecked calls from loadSettings do not fire click listeners.
        clickListener = (view) -> {
            settingsChanged = true;
            getActivity().supportInvalidateOptionsMenu();
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.endgame_tables_gaviota, container, false);

        threePieceAvailable = (CheckBox)view.findViewById(R.id.fragment_endgame_tables_3_piece_available);
        threePieceComplete = (CheckBox)view.findViewById(R.id.fragment_endgame_tables_3_piece_complete);
        fourPieceAvailable = (CheckBox)view.findViewById(R.id.fragment_endgame_tables_4_piece_available);
        fourPieceComplete = (CheckBox)view.findViewById(R.id.fragment_endgame_tables_4_piece_complete);
        fivePieceAvailable = (CheckBox)view.findViewById(R.id.fragment_endgame_tables_5_piece_available);
        fivePieceComplete = (CheckBox)view.findViewById(R.id.fragment_endgame_tables_5_piece_complete);

        cacheSizeField = (EditText)view.findViewById(R.id.fragment_endgame_tables_cache_size);
        cacheSizeField.addTextChangedListener(textWatcher);
        wdlRatioField = (EditText)view.findViewById(R.id.fragment_endgame_tables_wdl_ratio);
        wdlRatioField.addTextChangedListener(textWatcher);
        guiMakeMoveBox = (CheckBox)view.findViewById(R.id.fragment_endgame_tables_gui_make_move);
        guiMakeMoveBox.setOnClickListener(clickListener);
        gaviotaPathBox = (CheckBox)view.findViewById(R.id.fragment_endgame_tables_set_gaviota_tb_path);
        gaviotaPathBox.setOnClickListener(clickListener);

        folderAdapter = new FolderAdapter(getActivity(), folders);
        folderList = (ListView)view.findViewById(R.id.fragment_endgame_tables_folder_list);
        folderList.setAdapter(folderAdapter);
        folderList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // A tap only rebuilds the menu, so the remove-folder item's visibility follows the
        // selection.
        folderList.setOnItemClickListener((AdapterView<?> parent, View view1, int position, long id) -> {
            getActivity().supportInvalidateOptionsMenu();
        });

        toolbar = (Toolbar)view.findViewById(R.id.secondary_menu);
        if (toolbar != null) {
            // Clearing first keeps items from being duplicated when the view is created again.
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.endgame_tables);
            toolbar.setOnMenuItemClickListener(this);
        }

        // Must run after every view and the adapter exist, since loadSettings writes to each of
        // them.
        loadSettings();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if ((getActivity() instanceof MainActivity) && (! ((MainActivity) getActivity()).isDrawerInitialized())) {
            if (toolbar != null) {
                setupMenu(toolbar.getMenu());
            } else {
                inflater.inflate(R.menu.endgame_tables, menu);
                setupMenu(menu);
            }
        }
    }

    private void setupMenu(Menu menu) {
        undoItem = menu.findItem(R.id.menu_endgame_tables_undo);
        saveItem = menu.findItem(R.id.menu_endgame_tables_save);
        addFolderItem = menu.findItem(R.id.menu_endgame_tables_add_folder);
        removeFolderItem = menu.findItem(R.id.menu_endgame_tables_remove_folder);
        // The shared endgame_tables menu has no download item; only this Gaviota screen adds it.
        if (menu.findItem(R.id.menu_endgame_tables_download) == null) {
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.menu_endgame_tables_download, Menu.NONE,
                    R.string.menu_endgame_tables_download).setIcon(R.drawable.ic_action_download), MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        if ((getActivity() instanceof MainActivity) && (! ((MainActivity)getActivity()).isDrawerInitialized())) {
            // Index 0 is the built-in entry, so remove is offered only for a checked position of 1
            // or more; -1 means nothing is checked.
            int currentSelection = (folderList != null) ? folderList.getCheckedItemPosition() : -1;
            if (currentSelection >= 1 && currentSelection < folderList.getCount()) {
                removeFolderItem.setVisible(true);
            } else {
                removeFolderItem.setVisible(false);
            }
        }

        // Undo and save are visible only while there are unsaved changes.
        undoItem.setVisible(settingsChanged);
        saveItem.setVisible(settingsChanged);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_endgame_tables_add_folder) {
            final Intent selectFolder = new Intent("com.calvelix.chess.activities.FileSelectActivity.SELECT_FOLDER",
                    null, getActivity(), FileSelectActivity.class);

            selectFolder.putExtra("com.calvelix.chess.activities.FileSelectActivity.TITLE",
                    getString(R.string.message_endgame_table_folder_add_title));
            // The chosen folder comes back in onActivityResult under request code 1.
            startActivityForResult(selectFolder, 1);
        } else if (id == R.id.menu_endgame_tables_remove_folder) {
            int currentSelection = (folderList != null) ? folderList.getCheckedItemPosition() : -1;
            // The same rule as in setupMenu: the built-in entry at index 0 can never be removed.
            if (currentSelection >= 1 && currentSelection < folderList.getCount()) {
                settingsChanged = true;
                // Removal only changes the in-memory list; the stored configuration stays as it
                // was until save.
                folders.remove(currentSelection);
                folderAdapter.notifyDataSetChanged();
                getActivity().supportInvalidateOptionsMenu();
                showToast(R.string.message_endgame_tables_folders_changed);
            }
        } else if (id == R.id.menu_endgame_tables_undo)
        {
            // Undo discards every edit by reading the stored configuration back onto the screen.
            loadSettings();
            showToast(R.string.message_endgame_tables_config_reverted);
        } else if (id == R.id.menu_endgame_tables_save)
        {
            saveSettings();
            showToast(R.string.message_endgame_tables_config_saved);
        }
        // The download manager returns the folder it downloaded into under request code 2.
        if (id == R.id.menu_endgame_tables_download) {
            startActivityForResult(new Intent(getActivity(), EndGameFileDownloadActivity.class), 2);
        }

        return false;
    }

    /**
     * Appends to the in-memory list and marks the settings changed; the folder reaches the
     * configuration only when saveSettings runs.
     */
    private void addFolder(final String folder) {
        settingsChanged = true;
        folders.add(folder);
        folderAdapter.notifyDataSetChanged();
        getActivity().supportInvalidateOptionsMenu();

        showToast(R.string.message_endgame_tables_folders_changed);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if ( requestCode == 1 ) {
            if ( resultCode == Activity.RESULT_OK ) {
                if (data != null) {
                    final String selectedFolder;
                    if (data.hasExtra("com.calvelix.chess.activities.FileSelectActivity.RETURN_FOLDER")) {
                        selectedFolder = data.getStringExtra("com.calvelix.chess.activities.FileSelectActivity.RETURN_FOLDER");
                        // A picked folder is only added to the list, so the user still has to
                        // save.
                        addFolder(selectedFolder);
                    }
                }
            }
        } else if (requestCode == 2) {
            if ( resultCode == Activity.RESULT_OK ) {
                if (data != null) {
                    final String selectedUrl;
                    if (data.hasExtra("com.calvelix.chess.activities.EndGameFileDownloadActivity.DOWNLOAD_URL_PARAMETER")) {
                        selectedUrl = data.getStringExtra("com.calvelix.chess.activities.EndGameFileDownloadActivity.DOWNLOAD_URL_PARAMETER");
                        // Duplicates are judged against the stored configuration's paths, not the
                        // in-memory list. A new path is added and saved at once, which also stores
                        // any other unsaved edits on the screen.
                        final String[] active = TablebaseManager.getConfig().getPaths();
                        boolean found = false;
                        for (final String a: active) {
                            if (a.equals(selectedUrl)) {
                                found = true;
                            }
                        }
                        if (! found) {
                            addFolder(selectedUrl);
                            saveSettings();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle save) {

        super.onSaveInstanceState(save);
    }

    private void loadSettings() {
        final GaviotaConfig config = TablebaseManager.getConfig();

        // Replaces the whole folder list with the configured paths, and the first of them is shown
        // as the built-in entry.
        folders.clear();
        for (String path: config.getPaths()) {
            folders.add(path);
        }
        folderAdapter.notifyDataSetChanged();

        // The stored size in KB is displayed divided by 1024: 2560 shows as "2.5".
        cacheSizeField.setText(Float.toString(config.getCacheSizeKb() / 1024.0f));
        // The stored fraction, on a 0 to 128 scale, is displayed as a percentage: 64 shows as
        // "50.0".
        wdlRatioField.setText(Float.toString((config.getWdlFraction() * 100.0f) / 128.0f ));
        guiMakeMoveBox.setChecked(config.isGuiMakeMove());
        gaviotaPathBox.setChecked(config.isGaviotaPathSet());

        // bit flags: available / complete for 3, 4 and 5 piece tables
        final int availableTablebases = TablebaseManager.getAvailableTablebaseCount();

        // Each box tests its own bit, e.g. a count of 5 (1 | 4) checks three-piece available and
        // four-piece available only.
        threePieceAvailable.setChecked((availableTablebases & 1) != 0);
        threePieceComplete.setChecked((availableTablebases & 2) != 0);
        fourPieceAvailable.setChecked((availableTablebases & 4) != 0);
        fourPieceComplete.setChecked((availableTablebases & 8) != 0);
        fivePieceAvailable.setChecked((availableTablebases & 16) != 0);
        fivePieceComplete.setChecked((availableTablebases & 32) != 0);

        // Cleared only after every field is written, so anything the listeners set while the text
        // was replaced is overwritten.
        settingsChanged = false;
        getActivity().supportInvalidateOptionsMenu();
    }

    private void saveSettings()
    {
        final GaviotaConfig activeConfig = TablebaseManager.getConfig();
        // Built from scratch; the active configuration is used only as a fallback for numbers that
        // fail to parse.
        final GaviotaConfig newConfig = new GaviotaConfig();

        // Starts from the stored value, so an unparsable field keeps it.
        int cacheSizeKb = activeConfig.getCacheSizeKb();
        try {
            // The field is multiplied by 1024, truncated and clamped to 0 to 16384: "2.5" gives
            // 2560, and "20" gives 20480, clamped to 16384.
            cacheSizeKb = (int)((Float.parseFloat(cacheSizeField.getText().toString())) * 1024);

            if (cacheSizeKb < 0) {
                cacheSizeKb = 0;
            }
            if (cacheSizeKb > 16384) {
                cacheSizeKb = 16384;
            }
        } catch (final Exception x) {
            Log.w(LOG_TAG, "Unable to parse cache-size: " + x.getMessage());
        }
        newConfig.setCacheSizeKb(cacheSizeKb);

        int wdlFraction = activeConfig.getWdlFraction();
        try {
            // The percentage is scaled by 128/100, truncated and clamped to 0 to 128: "50" gives
            // 64, "33.3" gives 42.
            wdlFraction = (int)(Float.parseFloat(wdlRatioField.getText().toString()) * 128.0f / 100.0f);
            if (wdlFraction < 0) {
                wdlFraction = 0;
            }
            if (wdlFraction > 128) {
                wdlFraction = 128;
            }
        } catch (final Exception x) {
            Log.w(LOG_TAG, "Unable to parse wdl-fraction: " + x.getMessage());
        }
        newConfig.setWdlFraction(wdlFraction);

        newConfig.setGuiMakeMove(guiMakeMoveBox.isChecked());
        newConfig.setGaviotaPathSet(gaviotaPathBox.isChecked());
        // Every folder, including the first one shown as built-in, is written as a path.
        newConfig.setPaths(folders.toArray(new String[0]));
        newConfig.setActive(true);

        TablebaseManager.setConfig(getActivity(), newConfig);

        // Reloading shows the stored values in normalized form, e.g. a clamped cache size as
        // "16.0", and clears settingsChanged.
        loadSettings();
    }

    public class FolderAdapter extends ArrayAdapter<String> {

        public FolderAdapter(Context context, List<String> values) {
            super(context, R.layout.endgame_tables_row, values);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            final LayoutInflater inflater = LayoutInflater.from(getContext());
            final String item = this.getItem(position);
            final FolderHolder holder;

            // Reuses a recycled row only when its tag is a FolderHolder; otherwise it inflates a
            // new row and caches its view.
            if (view != null && view.getTag() != null && view.getTag() instanceof FolderHolder) {
                holder = (FolderHolder) view.getTag();
            } else {
                view = inflater.inflate(R.layout.endgame_tables_row,parent, false);
                holder = new FolderHolder(view);
                view.setTag(holder);
            }

            // Row 0 always shows the built-in label, whatever path is stored there.
            if (position == 0) {
                holder.folderName.setText(getString(R.string.fragment_endgame_tables_builtin_folder));
            } else {
                holder.folderName.setText(item);
            }

            return view;
        }

        public class FolderHolder {
            public TextView folderName;

            public FolderHolder(View view) {
                folderName = (TextView)view.findViewById(R.id.fragment_endgame_tables_folder_row);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return onOptionsItemSelected(menuItem);
    }

    @Override
    protected String getScreenName() {
        return "ENDGAME_TABLES_GAVIOTA";
    }
}
