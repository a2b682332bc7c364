/*
 * Shows the installed chess engine definitions in a single-choice list, offers menu actions to
 * refresh, install, open settings for, or delete the checked engine, and lets the user switch
 * engine logging on and off and choose its file. The list is reloaded from
 * EngineManager.listDefinitions on every resume and after each successful install or delete, and
 * copied into the shared engines list that the adapter renders. Install actions start other
 * activities with request codes 1 (file pick), 2 (server download) and 4 (registration), and code
 * 3 picks the log file. onActivityResult turns codes 1 and 2 into a background install whose
 * outcome is posted back through handler. Menu items live in the secondary toolbar when the layout
 * has one, otherwise in the options menu, and one click handler serves both.
 */
package com.calvelix.chess.boardsetup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ActionProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvelix.chess.AnalyticsTracker;
import com.calvelix.chess.R;
import com.calvelix.chess.activities.EnginePropertiesActivity;
import com.calvelix.chess.activities.EngineRegisterActivity;
import com.calvelix.chess.activities.EngineDownloadActivity;
import com.calvelix.chess.activities.FileSelectActivity;
import com.calvelix.chess.activities.MainActivity;
import com.calvelix.chess.engine.EngineLogger;
import com.calvelix.chess.engine.EngineManager;
import com.calvelix.chess.engine.config.EngineConfig;
import com.calvelix.chess.engine.config.EngineSource;

import java.util.ArrayList;
import java.util.List;

public class EnginesFragment extends BaseChessFragment implements Toolbar.OnMenuItemClickListener {

	private static final String TAG = EnginesFragment.class.getSimpleName();
	
	private ListView engineList;
	/**
	 * The single list instance handed to the adapter in onCreate; showEngines refills it in place,
	 * so the adapter keeps rendering the same backing list.
	 */
	private List<EngineConfig> engines;
	private ChessEngineAdapter engineAdapter;
	private TextView loggingStateView;
	private EditText loggingFileNameView;
	private ImageButton loggingToggleButton;
	private ImageButton loggingFileButton;
	/**
	 * Set in onDestroy and read by the tasks the installer thread posts, so an install that
	 * finishes after destruction does not touch views.
	 */
	private boolean destroyed = false;
	/**
	 * Null when the inflated layout has no R.id.secondary_menu; onCreateOptionsMenu then inflates
	 * the engine menu into the options menu instead.
	 */
	private Toolbar secondaryMenu;

	public EnginesFragment() {
		// Required empty public constructor
		engines = new ArrayList<EngineConfig>();
	}

	private void refreshEngines() {
		Iterable<EngineConfig> engineDefs = EngineManager.listDefinitions(getActivity());
		showEngines(engineDefs);
	}
	
	/**
	 * Clears the checked choice before rebuilding, so an old position cannot end up pointing at a
	 * different engine, then invalidates the options menu so settings and delete visibility is
	 * worked out again.
	 */
	private void showEngines(Iterable<EngineConfig> engineDefs) {
		engineList.clearChoices();
		engines.clear();
		for (EngineConfig engine : engineDefs) {
			engines.add(engine);
		}
		engineAdapter.notifyDataSetInvalidated();
		getActivity().supportInvalidateOptionsMenu();
	}
	
	/**
	 * Open file dialog.
	 */
	private void pickEngineFile() {
		// Request code 1; onActivityResult reads RETURN_FILE from the result and installs that
		// file as an SD_CARD source with version 1.
		Intent openDocument = new Intent("com.calvelix.chess.activities.FileSelectActivity.OPEN_FILE", null, getActivity(), FileSelectActivity.class);
		openDocument.putExtra("com.calvelix.chess.activities.FileSelectActivity.TITLE", getString(R.string.message_engine_install_title));
		startActivityForResult(openDocument, 1);
	}
	
	private void registerEngine() {
		Intent registerEngine = new Intent("com.calvelix.chess.activities.EngineRegisterActivity.REGISTER_ENGINE", null, getActivity(), EngineRegisterActivity.class);
		// Request code 4; onActivityResult only acts on codes 1 to 3.
		startActivityForResult(registerEngine, 4);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		// The adapter must exist before onCreateView attaches it to the list, and it wraps the
		// engines field, so later refills show once notifyDataSetInvalidated is called.
		engineAdapter = new ChessEngineAdapter(getActivity().getApplicationContext(), engines);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Only populate the menu when hosted by the main activity
		// and its drawer is not initialized.
		if (!(getActivity() instanceof MainActivity)
				|| ((MainActivity)getActivity()).isDrawerInitialized())
			return;
		
		// If there is a secondary toolbar, use its menu instead.
		if (secondaryMenu != null) {
			// The toolbar menu was already inflated in onCreateView, so here it is only updated
			// and the options menu is left empty.
			Menu useMenu = secondaryMenu.getMenu();
			updateMenu(useMenu);
		} else {
			inflater.inflate(R.menu.engine, menu);
			updateMenu(menu);
		}
	}
	
	private void updateMenu(Menu menu) {
		MenuItem menuRefresh = menu.findItem(R.id.menu_engine_refresh);
		MenuItem menuInstall = menu.findItem(R.id.menu_engine_install);
		MenuItem menuSettings = menu.findItem(R.id.menu_engine_settings);
		MenuItem menuDelete = menu.findItem(R.id.menu_engine_delete);
		// A fresh action provider is attached on every update, before the hosting check below, so
		// the install item always offers its three install sub-items.
		MenuItemCompat.setActionProvider(menuInstall, new InstallEngineActionProvider(getActivity()));
		// Only enable/disable items when hosted by the main activity
		// and its drawer is not initialized.
		if (!(getActivity() instanceof MainActivity)
				|| ((MainActivity)getActivity()).isDrawerInitialized())
			return;
		
		// -1 stands for no checked row, both when nothing is checked and before the list view
		// exists; the range check then hides settings and delete. Example: with three engines and
		// row 1 checked, settings shows and delete shows unless that engine is built in.
		int engineItem = engineList != null ? engineList.getCheckedItemPosition() : -1;
		if (engineItem >= 0 && engineItem < engineList.getCount()) {
			// Get selected engine
			EngineConfig selectedEngine = (EngineConfig)engineList.getItemAtPosition(engineItem);
			menuSettings.setVisible(true);
			// An engine whose path is the built-in marker can be opened in settings but is never
			// offered for deletion.
			if (!selectedEngine.getPath().equals("__K_CHESS_ENGINE_BUILT_IN__"))
				menuDelete.setVisible(true);
			else
				menuDelete.setVisible(false);
		} else {
			menuSettings.setVisible(false);
			menuDelete.setVisible(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on resume picks up engines that were changed while another activity, such as
		// engine properties, was in front.
		refreshEngines();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides any install progress while paused; the installer thread keeps running, and its
		// posted result calls hideProgress again.
		hideProgress();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}

	/** Engine install success. */
	private void onEngineInstalled(EngineConfig engine) {
		hideProgress();
		// The success message is formatted with the engine's name as its only argument.
		String message = String.format(getString(R.string.message_engine_install_success), engine.getName());
		showToast(message, Toast.LENGTH_SHORT);
		refreshEngines();
	}
	
	private void onInstallFailed(Exception ex) {
		hideProgress();
		showDialog(ex.getMessage());
	}

	/**
	 * Runs on the installer thread. Result handling is posted to handler because it touches
	 * views, and each posted task returns early once the fragment is destroyed. Failures are
	 * logged and shown as a dialog with the exception message.
	 */
	private void installEngine(final String fromFileName, final EngineSource source, final int version) {
		try {
			final EngineConfig config = EngineManager.installEngineFile(getActivity(), fromFileName, source, version, true);
			// When installEngineFile returns null nothing is posted, so neither result callback
			// runs.
			if (config != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (destroyed)
							return;
						onEngineInstalled(config);
					}
				});
			}
		} catch (final Exception ex) {
			// Logged on the installer thread before the failure is posted to the UI thread.
			AnalyticsTracker.logError(TAG, "Unable to install engine", ex);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (destroyed)
						return;
					onInstallFailed(ex);
				}
			});
		}
	}

	private void installEngineAsync(final String fromFileName, final EngineSource source, final int version) {
		// Progress is shown on the UI thread before the thread starts, so the posted result can
		// always hide it.
		showProgress(getString(R.string.message_engine_installing_please_wait));
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				installEngine(fromFileName, source, version);
			}
		}, "engine-installer");
		t.start();
	}
	
	private void updateLoggingUi() {
		// Reads the logger's current state each time, so the button shows stop while logging and
		// play otherwise, and the file field shows the current log path.
		if (EngineLogger.isLogging()) {
			loggingStateView.setText(R.string.engine_list_logging_enabled);
			loggingToggleButton.setImageResource(R.drawable.ic_action_stop);
		} else {
			loggingStateView.setText(R.string.engine_list_logging_disabled);
			loggingToggleButton.setImageResource(R.drawable.ic_action_play);
		}
		loggingFileNameView.setText(EngineLogger.getLogPath());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.engine_list, container, false);
        engineList = (ListView)view.findViewById(R.id.engine_list_view);
        engineList.setAdapter(engineAdapter);
        // Single choice mode is what makes getCheckedItemPosition meaningful for the menu and
        // selection logic.
        engineList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        engineList.setOnItemClickListener(new ChallengeClickListener(EnginesFragment.this));
		this.loggingStateView = (TextView)view.findViewById(R.id.engine_list_logging_state);
		this.loggingFileNameView = (EditText)view.findViewById(R.id.engine_list_logging_filename);
		this.loggingToggleButton = (ImageButton)view.findViewById(R.id.engine_list_logging_toggle_button);
		loggingToggleButton.setOnClickListener(lambda -> {
			// Flips the logger's state, then redraws the labels and icon to match it.
			if (!EngineLogger.isLogging())
				EngineLogger.startLogging(getActivity());
			else
				EngineLogger.stopLogging(getActivity());
			updateLoggingUi();
		});
		this.loggingFileButton = (ImageButton)view.findViewById(R.id.engine_list_logging_filename_button);
		loggingFileButton.setOnClickListener(lambda -> {
			// Request code 3, pre-filled with the current log path; onActivityResult stores the
			// chosen file as the new log path.
			Intent saveFileIntent = new Intent("com.calvelix.chess.activities.FileSelectActivity.SAVE_FILE", null, getActivity(), FileSelectActivity.class);
			saveFileIntent.putExtra("com.calvelix.chess.activities.FileSelectActivity.TITLE", getString(R.string.message_engine_logging_filename_title));
			saveFileIntent.putExtra("com.calvelix.chess.activities.FileSelectActivity.INITIAL_FILE", EngineLogger.getLogPath());
			startActivityForResult(saveFileIntent, 3);
		});
		secondaryMenu = (Toolbar)view.findViewById(R.id.secondary_menu);
		if (secondaryMenu != null) {
			// Cleared before inflating, so creating the view again does not add the engine items a
			// second time.
			secondaryMenu.getMenu().clear();
			secondaryMenu.inflateMenu(R.menu.engine);
			secondaryMenu.setOnMenuItemClickListener(EnginesFragment.this);
		}
		updateLoggingUi();
        return view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// We handle results from the file / install dialog here
		if (requestCode == 1
				&& resultCode == Activity.RESULT_OK) {
			String fileName = data.getStringExtra("com.calvelix.chess.activities.FileSelectActivity.RETURN_FILE");
			installEngineAsync(fileName, EngineSource.SD_CARD, 1);
		}
		
		if (requestCode == 2
				&& resultCode == Activity.RESULT_OK) {
			String fileName = data.getStringExtra("com.calvelix.chess.activities.EngineDownloadActivity.DOWNLOADED_FILE");
			// The engine version defaults to 1 when the download result carries none.
			int engineVersion = data.getIntExtra("com.calvelix.chess.activities.EngineDownloadActivity.ENGINE_VERSION_PARAMETER", 1);
			installEngineAsync(fileName, EngineSource.SERVER, engineVersion);
		}

		if (requestCode == 3
				&& resultCode == Activity.RESULT_OK) {
			String fileName = data.getStringExtra("com.calvelix.chess.activities.FileSelectActivity.RETURN_FILE");
			// The chosen name goes into the text field first, and the field's text is what gets
			// saved as the log path.
			loggingFileNameView.setText(fileName);
			if (loggingFileNameView.getText() != null)
				EngineLogger.setLogPath(getActivity(), loggingFileNameView.getText().toString());
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Same checked-row check as updateMenu; selectedEngine stays null when no row in range is
		// checked.
		int engineItem = engineList != null ? engineList.getCheckedItemPosition() : -1;
		final EngineConfig selectedEngine;
		if (engineItem >= 0 && engineItem < engineList.getCount()) {
			// Get selected engine
			selectedEngine = (EngineConfig)engineList.getItemAtPosition(engineItem);
		} else {
			selectedEngine = null;
		}
		switch (item.getItemId()) {
			case R.id.menu_engine_refresh:
				analytics.trackEvent("engine_event", "refresh");
				refreshEngines();
				return true;
			// Opens engine properties for the checked engine, identified by its executable path.
			case R.id.menu_engine_settings: // Selected an engine
				if (selectedEngine != null) {
					analytics.trackEvent("engine_event", "settings");
					Intent enginePropertiesIntent = new Intent("com.calvelix.chess.activities.EnginePropertiesActivity.ENGINE_PROPERTIES", null, getActivity(), EnginePropertiesActivity.class);
					enginePropertiesIntent.putExtra("com.calvelix.chess.activities.EnginePropertiesActivity.EXECUTABLE_FILE_PATH", selectedEngine.getPath());
					startActivity(enginePropertiesIntent);
				}
				return false;
			case R.id.menu_engine_delete:
				// The confirmation cannot be dismissed by back or outside taps; only Yes or No
				// closes it.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(String.format(getString(R.string.message_engine_delete_are_you_sure), selectedEngine.getFriendlyName()))
				       .setCancelable(false)
				       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				               analytics.trackEvent("engine_event", "delete");
				               // The toast and list reload happen only when deleteEngine reports
				               // success.
				               if (EngineManager.deleteEngine(getActivity(), selectedEngine)) {
					               showToast(String.format(getString(R.string.message_engine_deleted), selectedEngine.getFriendlyName()), Toast.LENGTH_SHORT);
					               refreshEngines();
				               }
				           }
				       })
				       .setNegativeButton("No", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				           }
				       });
				AlertDialog alert = builder.create();
				alert.show();
				return false;
			default:
				return false;
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Toolbar clicks go through the same handler as options-menu clicks.
		return onOptionsItemSelected(item);	
	}
	
	/**
	 * Turns the install menu item into a submenu: onCreateActionView returns no view and
	 * hasSubMenu returns true, so the item opens the three entries built in onPrepareSubMenu, and
	 * each entry reports clicks back here.
	 */
	public class InstallEngineActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {

		public InstallEngineActionProvider(Context context) {
			super(context);
		}

		@Override
		public View onCreateActionView() {
			return null;
		}

		@Override
		public boolean hasSubMenu() {
			return true;
		}

		@Override
		public void onPrepareSubMenu(SubMenu subMenu) {
			// Cleared each time it is prepared, so opening the submenu again does not duplicate
			// entries.
			subMenu.clear();
			subMenu.add(android.view.Menu.NONE, R.id.submenu_engine_install_sdcard, android.view.Menu.NONE, R.string.submenu_engine_install_sdcard)
				.setIcon(R.drawable.ic_action_sd_storage)
				.setOnMenuItemClickListener(InstallEngineActionProvider.this);
			subMenu.add(android.view.Menu.NONE, R.id.submenu_engine_install_open_exchange, android.view.Menu.NONE, R.string.submenu_engine_install_open_exchange)
				.setIcon(R.drawable.ic_action_search)
				.setOnMenuItemClickListener(InstallEngineActionProvider.this);
			subMenu.add(android.view.Menu.NONE, R.id.submenu_engine_install_server, android.view.Menu.NONE, R.string.submenu_engine_install_server)
				.setIcon(R.drawable.ic_action_download)
				.setOnMenuItemClickListener(InstallEngineActionProvider.this);
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Maps the SD card entry to pickEngineFile (code 1), the open exchange entry to
			// registerEngine (code 4), and the server entry to the download activity (code 2);
			// every click is reported as handled.
			switch (item.getItemId()) {
				case R.id.submenu_engine_install_sdcard: // Install from SD card
					analytics.trackEvent("engine_event", "install_sd_card");
					pickEngineFile();
					break;
				case R.id.submenu_engine_install_open_exchange:
					analytics.trackEvent("engine_event", "register_open_exchange");
					registerEngine();
					break;
				case R.id.submenu_engine_install_server:
					// Request code 2: the downloaded engine is installed in onActivityResult.
					analytics.trackEvent("engine_event", "install_server");
					startActivityForResult(new Intent(getActivity(), EngineDownloadActivity.class), 2);
					break;
			}
			return true;
		}
		
	}

	/**
	 * ChessEngineAdapter
	 */
	public class ChessEngineAdapter extends ArrayAdapter<EngineConfig>  {

		public ChessEngineAdapter(Context context, List<EngineConfig> engines) {
			// The list passed here becomes the adapter's backing data, the same list showEngines
			// refills.
			super(context, R.layout.engine_row, engines);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			// Reads the fragment's engines list directly, which is the same list given to the
			// constructor.
			EngineConfig engine = engines.get(position);
			ChessEngineHolder holder;
			// A recycled row is reused only if its tag is a holder; otherwise a new row is
			// inflated and tagged.
			if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ChessEngineHolder)) {
				convertView = inflater.inflate(R.layout.engine_row, parent, false);
				holder = new ChessEngineHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ChessEngineHolder)convertView.getTag();
			}
			holder.nameView.setText(engine.getFriendlyName());
			holder.authorView.setText(String.format(getString(R.string.message_engine_by), engine.getAuthor()));
			String filePath = engine.getFileName();
			// The built-in marker shows as the localized built-in label in parentheses; any other
			// file name shows as is, e.g. "(engine.bin)".
			if (filePath.equals("__K_CHESS_ENGINE_BUILT_IN__"))
				holder.fileView.setText(String.format("(%s)", getString(R.string.message_engine_built_in)));
			else
				holder.fileView.setText(String.format("(%s)", filePath));
			return convertView;
		}
		
		/**
		 * Caches the row's three text views, so findViewById runs once per inflated row rather
		 * than on every bind.
		 */
		public class ChessEngineHolder {
			public TextView nameView;
			public TextView authorView;
			public TextView fileView;
			public ChessEngineHolder(View view) {
				nameView = (TextView)view.findViewById(R.id.engine_name);
				authorView = (TextView)view.findViewById(R.id.engine_author);
				fileView = (TextView)view.findViewById(R.id.engine_file);
			}
		}

	}

	@Override
	protected String getScreenName() {
		return "ENGINES";
	}

}
