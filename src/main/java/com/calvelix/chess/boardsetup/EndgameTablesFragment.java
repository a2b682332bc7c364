/*
 * Edits the endgame tablebase settings: a list of table folders and a checkbox that lets the GUI
 * make the move. loadConfig copies the current settings from TablebaseManager into the shared
 * folders list and the checkbox, then clears the modified flag. Adding a folder from the file
 * picker, removing the selected folder, or clicking the checkbox sets modified and invalidates the
 * menu, so undo and save appear. Save builds a fresh TablebaseConfig from the screen and reloads
 * it, while undo reloads and discards the edits. Menu actions arrive either from a secondary
 * toolbar in the layout or from the activity options menu, and onOptionsItemSelected handles both.
 */
package com.calvelix.chess.boardsetup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.calvelix.chess.R;
import com.calvelix.chess.activities.FileSelectActivity;
import com.calvelix.chess.activities.MainActivity;
import com.calvelix.chess.openingbook.EndgameTable;
import com.calvelix.chess.tablebase.TablebaseConfig;
import com.calvelix.chess.tablebase.TablebaseManager;

import java.util.ArrayList;
import java.util.List;

public class EndgameTablesFragment extends BaseChessFragment implements Toolbar.OnMenuItemClickListener {
  private TextView loadedCountView;
  private CheckBox makeMoveCheckBox;
  private FolderAdapter folderAdapter;
  /**
   * The adapter is built on this exact list, so it is changed in place and followed by
   * notifyDataSetChanged. Row 0 stands for the built-in folder.
   */
  private List<String> folders;
  private ListView folderList;
  private MenuItem undoItem;
  private MenuItem saveItem;
  private MenuItem addFolderItem;
  private MenuItem removeFolderItem;
  private View.OnClickListener clickListener;
  /**
   * Package-private so EndgameTablesClickListener can set it. It is true only between an edit and
   * the next loadConfig, and it drives whether undo and save are visible.
   */
  boolean modified;
  private Toolbar secondaryMenu;

  /**
   * The list and listener are created here so they already exist when onCreateView binds them to
   * the adapter and the checkbox.
   */
  public EndgameTablesFragment() {
    super();
    folders = new ArrayList<String>();
    clickListener = new EndgameTablesClickListener(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Without this flag the framework never calls onCreateOptionsMenu, so the menu item fields
    // would not be looked up.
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
    // Inflate the layout
    View view = inflater.inflate(R.layout.endgame_tables_syzygy, container, false);
    loadedCountView = view.findViewById(R.id.fragment_endgame_tables_loaded);
    makeMoveCheckBox = view.findViewById(R.id.fragment_endgame_tables_gui_make_move);
    makeMoveCheckBox.setOnClickListener(clickListener);
    folderAdapter = new FolderAdapter(getActivity(), folders);
    folderList = view.findViewById(R.id.fragment_endgame_tables_folder_list);
    folderList.setAdapter(folderAdapter);
    // Single choice lets getCheckedItemPosition report the selected row, and the remove action
    // acts on that row.
    folderList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    // A row click only invalidates the menu, so the remove item's visibility follows the new
    // selection.
    folderList.setOnItemClickListener(
      (AdapterView<?> parent, View view1, int position, long id) -> {
        getActivity().supportInvalidateOptionsMenu();
      }
    );
    secondaryMenu = (Toolbar) view.findViewById(R.id.secondary_menu);
    // With a toolbar in the layout, the menu is inflated there and its clicks go through
    // onMenuItemClick. Without one, onCreateOptionsMenu inflates into the activity menu instead.
    if (secondaryMenu != null) {
      secondaryMenu.getMenu().clear();
      secondaryMenu.inflateMenu(R.menu.endgame_tables);
      secondaryMenu.setOnMenuItemClickListener(this);
    }
    // Must run after the adapter, checkbox and count view are assigned, because loadConfig writes
    // to all three.
    loadConfig();
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // Menu items are looked up only when the host is a MainActivity whose drawer is not
    // initialized. Otherwise the item fields keep their earlier values.
    if (getActivity() instanceof MainActivity && !((MainActivity) getActivity()).isDrawerInitialized()) {
      if (secondaryMenu != null) {
        findMenuItems(secondaryMenu.getMenu());
      } else {
        inflater.inflate(R.menu.endgame_tables, menu);
        findMenuItems(menu);
      }
    }
  }

  private void findMenuItems(Menu menu) {
    undoItem = menu.findItem(R.id.menu_endgame_tables_undo);
    saveItem = menu.findItem(R.id.menu_endgame_tables_save);
    addFolderItem = menu.findItem(R.id.menu_endgame_tables_add_folder);
    removeFolderItem = menu.findItem(R.id.menu_endgame_tables_remove_folder);
    if (getActivity() instanceof MainActivity && !((MainActivity) getActivity()).isDrawerInitialized()) {
      int checkedPosition = folderList != null ? folderList.getCheckedItemPosition() : -1;
      // -1 means nothing is selected and 0 is the built-in folder, so both hide remove. Example:
      // with 3 rows, position 2 shows remove and position 0 hides it.
      if (checkedPosition < 1 || checkedPosition >= folderList.getCount()) {
        removeFolderItem.setVisible(false);
      } else {
        removeFolderItem.setVisible(true);
      }
    }
    // Undo and save show only while there are unsaved edits.
    undoItem.setVisible(modified);
    saveItem.setVisible(modified);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.menu_endgame_tables_add_folder) {
      // Opens the folder picker. Request code 1 is matched again in onActivityResult.
      Intent intent = new Intent(
        "com.calvelix.chess.activities.FileSelectActivity.SELECT_FOLDER",
        null,
        getActivity(),
        FileSelectActivity.class
      );
      intent.putExtra("com.calvelix.chess.activities.FileSelectActivity.TITLE", getString(R.string.message_endgame_table_folder_add_title));
      startActivityForResult(intent, 1);
    } else if (id == R.id.menu_endgame_tables_remove_folder) {
      int checkedPosition = folderList != null ? folderList.getCheckedItemPosition() : -1;
      // Uses the same bounds as the menu visibility check, so the built-in row 0 can never be
      // removed.
      if (checkedPosition >= 1 && checkedPosition < folderList.getCount()) {
        modified = true;
        folders.remove(checkedPosition);
        folderAdapter.notifyDataSetChanged();
        getActivity().supportInvalidateOptionsMenu();
        showToast(R.string.message_endgame_tables_folders_changed);
      }
    } else if (id == R.id.menu_endgame_tables_undo) {
      // Reloads from TablebaseManager, which discards list and checkbox edits and resets modified.
      loadConfig();
      showToast(R.string.message_endgame_tables_config_reverted);
    } else if (id == R.id.menu_endgame_tables_save) {
      saveConfig();
      showToast(R.string.message_endgame_tables_config_saved);
    }
    // Returns false for every item, including the ones handled above.
    return false;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only an OK result from request 1 adds a folder, so a cancelled picker leaves the list
    // unchanged. The path is appended at the end with no duplicate check.
    if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
      String path = data.getStringExtra("com.calvelix.chess.activities.FileSelectActivity.RETURN_FOLDER");
      modified = true;
      folders.add(path);
      folderAdapter.notifyDataSetChanged();
      getActivity().supportInvalidateOptionsMenu();
      showToast(R.string.message_endgame_tables_folders_changed);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  /**
   * Rebuilds the list with clear-then-add instead of replacing it, so the adapter keeps pointing
   * at the same backing list.
   */
  private void loadConfig() {
    EndgameTable config = TablebaseManager.getTablebases();
    folders.clear();
    for (String path : config.getPaths()) {
      folders.add(path);
    }
    folderAdapter.notifyDataSetChanged();
    makeMoveCheckBox.setChecked(config.isGuiMakeMove());
    int tables = TablebaseManager.getMaxPieces();
    // The maximum piece count becomes the label. For example, 6 gives "6 piece".
    loadedCountView.setText(Integer.valueOf(tables).toString() + " piece");
    modified = false;
    getActivity().supportInvalidateOptionsMenu();
  }

  /**
   * Replaces the whole configuration from the screen: checkbox state, the folder list as an array,
   * and active forced to true. loadConfig then rereads what the manager now holds and resets
   * modified.
   */
  private void saveConfig() {
    TablebaseManager.getTablebases();
    TablebaseConfig newConfig = new TablebaseConfig();
    newConfig.setGuiMakeMove(makeMoveCheckBox.isChecked());
    newConfig.setPaths(folders.toArray(new String[0]));
    newConfig.setActive(true);
    TablebaseManager.setTablebases(getActivity(), newConfig);
    loadConfig();
  }

  public class FolderAdapter extends ArrayAdapter<String> {
    public FolderAdapter(Context context, List<String> objects) {
      super(context, R.layout.endgame_tables_row, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      LayoutInflater inflater = LayoutInflater.from(getContext());
      String folder = getItem(position);
      FolderHolder holder;
      // A recycled row is reused only if its tag is a FolderHolder. Any other view is inflated
      // fresh and tagged.
      if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof FolderHolder)) {
        convertView = inflater.inflate(R.layout.endgame_tables_row, parent, false);
        holder = new FolderHolder(convertView);
        convertView.setTag(holder);
      } else {
        holder = (FolderHolder) convertView.getTag();
      }
      // Row 0 shows the built-in folder label instead of its stored path.
      if (position == 0) {
        holder.label.setText(getString(R.string.fragment_endgame_tables_builtin_folder));
      } else {
        holder.label.setText(folder);
      }
      return convertView;
    }

    /**
     * Holds the label view so recycled rows skip findViewById.
     */
    public class FolderHolder {
      public TextView label;

      public FolderHolder(View view) {
        label = view.findViewById(R.id.fragment_endgame_tables_folder_row);
      }
    }
  }

  /**
   * Toolbar clicks go through the same handler as options menu selections.
   */
  @Override
  public boolean onMenuItemClick(MenuItem item) {
    return onOptionsItemSelected(item);
  }

  @Override
  protected String getScreenName() {
    return "ENDGAME_TABLES_SYZYGY";
  }
}
