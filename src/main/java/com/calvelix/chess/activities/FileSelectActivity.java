/*
 * Lets the user browse the device's folders and return one path to the calling activity. onCreate
 * reads the mode, extension and starting path from the intent; changeDirectory fills the list for
 * a folder and resets the selection; onItemClick climbs up, descends or selects a file.
 * selectedFileName is the shared state: list clicks set it, bindMenu enables open or save from it,
 * and the open and save handlers build the returned File from currentDirectory and it. The toolbar
 * menu is used when the layout has one; otherwise the activity's options menu is used and
 * invalidated so it binds again.
 */
package com.calvelix.chess.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calvelix.chess.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Picks a file to open, a file to save or a folder. The action of the launching intent selects
 * the mode; the chosen path goes back as RETURN_FILE or RETURN_FOLDER with RESULT_OK.
 */
public class FileSelectActivity extends ChessBaseActivity implements Toolbar.OnMenuItemClickListener {
    /**
     * Prefix of every action and extra key below; callers must use these constants, not the bare
     * suffixes.
     */
    static final String PREFIX = "com.calvelix.chess.activities.FileSelectActivity.";
    public static final String OPEN_FILE = PREFIX + "OPEN_FILE";
    public static final String SAVE_FILE = PREFIX + "SAVE_FILE";
    public static final String SELECT_FOLDER = PREFIX + "SELECT_FOLDER";
    public static final String TITLE = PREFIX + "TITLE";
    public static final String EXTENSION = PREFIX + "EXTENSION";
    public static final String OVERWRITE = PREFIX + "OVERWRITE";
    public static final String INITIAL_FILE = PREFIX + "INITIAL_FILE";
    public static final String RETURN_FILE = PREFIX + "RETURN_FILE";
    public static final String RETURN_FOLDER = PREFIX + "RETURN_FOLDER";

    /**
     * List entry for the parent folder; it has no trailing separator, so onItemClick tells it
     * apart from folder entries.
     */
    private static final String PARENT = "..";

    // read by FileNameWatcher and DirectoryChooseListener
    EditText fileNameText;
    /**
     * Null when no extension was given, in which case every file is listed.
     */
    Pattern extensionPattern;
    String defaultExtension;
    /**
     * Name of the chosen file inside currentDirectory, not a full path; null or empty means
     * nothing is chosen and keeps open and save disabled.
     */
    String selectedFileName;
    ListView fileListView;

    private String action;
    private boolean overwrite;
    private File currentDirectory;
    private TextView folderText;
    private ArrayAdapter<String> fileAdapter;
    /**
     * Backs fileAdapter, so it is cleared and refilled in place rather than replaced.
     */
    private final List<String> fileNames = new ArrayList<>();
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // An intent without an action opens a file.
        action = intent.getAction() == null ? OPEN_FILE : intent.getAction();
        // Defaults to true, so an existing file is replaced without asking.
        overwrite = intent.getBooleanExtra(OVERWRITE, true);
        defaultExtension = intent.getStringExtra(EXTENSION);
        if (defaultExtension != null) {
            // Anchored, quoted and case-insensitive: with extension "txt" it finds "notes.TXT" but
            // not "txt.log" or "a.txtx"; quoting keeps any regex characters in the extension
            // literal.
            extensionPattern = Pattern.compile("\\." + Pattern.quote(defaultExtension) + "$", Pattern.CASE_INSENSITIVE);
        }

        setContentView(R.layout.file_select);
        if (intent.hasExtra(TITLE)) {
            setTitle(intent.getStringExtra(TITLE));
        }

        folderText = findViewById(R.id.file_list_selected_text);
        fileNameText = findViewById(R.id.file_list_filename);
        fileListView = findViewById(R.id.file_list_view);
        fileAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, fileNames);
        fileListView.setAdapter(fileAdapter);
        fileListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        fileListView.setOnItemClickListener(this::onItemClick);

        ImageButton navigateButton = findViewById(R.id.file_list_navigate_button);
        navigateButton.setOnClickListener(v -> showNavigateDialog());

        // only a file to save is typed in; open and folder modes choose from the list
        fileNameText.setVisibility(SAVE_FILE.equals(action) ? View.VISIBLE : View.GONE);
        fileNameText.addTextChangedListener(new FileNameWatcher(this));

        toolbar = findViewById(R.id.secondary_menu);
        // Layouts without a secondary toolbar fall back to the activity's options menu in
        // onCreateOptionsMenu.
        if (toolbar != null) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.file_select);
            toolbar.setOnMenuItemClickListener(this);
        }

        // Starts at external storage unless INITIAL_FILE names a folder, or a file whose parent
        // folder exists.
        File start = Environment.getExternalStorageDirectory();
        String initial = intent.getStringExtra(INITIAL_FILE);
        if (initial != null && initial.length() > 0) {
            File file = new File(initial);
            if (file.isDirectory()) {
                start = file;
            } else {
                if (file.getParentFile() != null && file.getParentFile().isDirectory()) {
                    start = file.getParentFile();
                }
                // changeDirectory below clears this again unless the mode is save, so only save
                // mode keeps the initial name, shown in the name field.
                selectedFileName = file.getName();
            }
        }
        changeDirectory(start);
        if (selectedFileName != null) {
            fileNameText.setText(selectedFileName);
        }
    }

    /**
     * Shows the content of the given folder: the parent entry, then folders, then the files that
     * match the extension (folder mode lists folders only).
     */
    void changeDirectory(File directory) {
        currentDirectory = directory;
        fileNames.clear();
        // A root folder has no parent, so it gets no ".." entry.
        if (directory.getParentFile() != null) {
            fileNames.add(PARENT);
        }
        // listFiles gives null for a folder that can't be read; the list then holds at most the
        // parent entry.
        File[] files = directory.listFiles();
        if (files != null) {
            // Sorted once, case-insensitively; the two passes then put all folders before the
            // files, each group in that order. Folder entries end with the separator, which
            // onItemClick uses to recognise them.
            Arrays.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
            for (File f : files) {
                if (f.isDirectory()) {
                    fileNames.add(f.getName() + File.separator);
                }
            }
            if (!SELECT_FOLDER.equals(action)) {
                for (File f : files) {
                    if (f.isFile() && (extensionPattern == null || extensionPattern.matcher(f.getName()).find())) {
                        fileNames.add(f.getName());
                    }
                }
            }
        }
        // Checked positions belong to the old list, so they are dropped before the adapter
        // redraws.
        fileListView.clearChoices();
        fileAdapter.notifyDataSetChanged();
        // In save mode a typed name survives moving to another folder; in the other modes the
        // selection belonged to the old folder.
        if (!SAVE_FILE.equals(action)) {
            selectedFileName = null;
        }
        refreshControls();
    }

    /**
     * Shows the current path and rebinds the menu: directly on the toolbar, or by invalidating the
     * options menu so that onCreateOptionsMenu calls bindMenu again.
     */
    void refreshControls() {
        folderText.setText(currentDirectory.getAbsolutePath());
        Menu menu = toolbar != null ? toolbar.getMenu() : null;
        if (menu != null) {
            bindMenu(menu);
        } else {
            supportInvalidateOptionsMenu();
        }
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String name = fileNames.get(position);
        if (PARENT.equals(name)) {
            // The parent entry only exists when getParentFile is non-null, so this never passes
            // null.
            changeDirectory(currentDirectory.getParentFile());
        } else if (name.endsWith(File.separator)) {
            // Strips the trailing separator added by changeDirectory; "Music/" opens
            // currentDirectory/Music.
            changeDirectory(new File(currentDirectory, name.substring(0, name.length() - 1)));
        } else {
            selectedFileName = name;
            // Only save mode shows the name field, so only that mode mirrors the click into it.
            if (SAVE_FILE.equals(action)) {
                fileNameText.setText(name);
            }
            fileListView.setItemChecked(position, true);
            refreshControls();
        }
    }

    /**
     * The path field starts at the current folder; DirectoryChooseListener receives the field
     * itself, so it sees whatever the user typed by the time OK is pressed.
     */
    private void showNavigateDialog() {
        EditText text = new EditText(this);
        text.setText(currentDirectory.getAbsolutePath());
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_file_select_navigate_to_folder)
                .setView(text)
                .setPositiveButton(android.R.string.ok, new DirectoryChooseListener(this, text))
                .setNegativeButton(android.R.string.cancel, new DismissListener(this))
                .create().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // When there is a toolbar, it already carries the menu, so items are inflated here only
        // when there is none.
        boolean handled = super.onCreateOptionsMenu(menu);
        if (toolbar == null) {
            getMenuInflater().inflate(R.menu.file_select, menu);
            bindMenu(menu);
        }
        return handled;
    }

    private void bindMenu(Menu menu) {
        // An empty typed name counts as no name.
        boolean hasName = selectedFileName != null && selectedFileName.length() > 0;
        MenuItem open = menu.findItem(R.id.menu_file_select_open);
        MenuItem save = menu.findItem(R.id.menu_file_select_save);
        // Open is for the open and folder modes, save only for save mode; folder mode can always
        // confirm because it returns the current folder, while the others need a chosen name.
        open.setVisible(!SAVE_FILE.equals(action));
        open.setEnabled(SELECT_FOLDER.equals(action) || hasName);
        save.setVisible(SAVE_FILE.equals(action));
        save.setEnabled(hasName);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Toolbar clicks take the same path as options-menu clicks.
        return onOptionsItemSelected(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_file_select_cancel) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        } else if (id == R.id.menu_file_select_open) {
            // In open mode without a name, the click is consumed but nothing is returned and the
            // activity stays open.
            if (SELECT_FOLDER.equals(action)) {
                returnResult(RETURN_FOLDER, currentDirectory);
            } else if (selectedFileName != null && selectedFileName.length() > 0) {
                returnResult(RETURN_FILE, new File(currentDirectory, selectedFileName));
            }
            return true;
        } else if (id == R.id.menu_file_select_save) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void save() {
        if (selectedFileName == null || selectedFileName.length() == 0) {
            return;
        }
        File file = new File(currentDirectory, selectedFileName);
        // Writability is checked first, so an unwritable folder is reported even when the file
        // already exists.
        if (!currentDirectory.canWrite()) {
            showErrorDialog(String.format(getString(R.string.message_select_file_directory_cannot_write), currentDirectory.getAbsolutePath()));
        } else if (file.exists() && !overwrite) {
            new AlertDialog.Builder(this)
                    .setMessage(String.format(getString(R.string.message_select_file_confirm_overwrite), file.getName()))
                    .setPositiveButton(R.string.inline_yes, (dialog, which) -> returnResult(RETURN_FILE, file))
                    .setNegativeButton(R.string.inline_no, new DismissListener(this))
                    .create().show();
        } else {
            returnResult(RETURN_FILE, file);
        }
    }

    /**
     * The caller reads the absolute path from the extra named by extra; here RESULT_OK and finish
     * always go together.
     */
    private void returnResult(String extra, File file) {
        Intent data = new Intent();
        data.putExtra(extra, file.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }
}
