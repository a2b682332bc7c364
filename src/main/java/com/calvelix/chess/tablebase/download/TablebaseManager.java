/*
 * Manages Gaviota endgame tables on Android. It copies the bundled tables into app storage, loads
 * or creates a config, and starts engine initialization on a background thread. Lookups block on a
 * shared ready flag until the most recent initialization has finished. Extra table files are
 * downloaded through the system DownloadManager, and their ids are kept in a JSON file. That file
 * is refreshed from DownloadManager on each read and merged with the bundled file list and the
 * files found on disk. initialize must run before lookups or state loading, because those read the
 * static config.
 */
package com.calvelix.chess.tablebase.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.calvelix.chess.R;
import com.calvelix.chess.engine.EndGameTableResult;
import com.calvelix.chess.engine.EngineManager;
import com.calvelix.chess.game.Game;
import com.calvelix.chess.game.Move;
import com.calvelix.chess.game.MoveNotation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TablebaseManager {

	private static final String TAG = "GaviotaTablebases";

	/**
	 * Stays null until initialize runs, and findTablebaseFiles and the lookups dereference it
	 * without a check.
	 */
	private static GaviotaConfig config;
	/**
	 * False while an initialization is in flight. It is written under initLock, and awaitReady
	 * waits on that lock until the flag is true.
	 */
	private static volatile boolean ready;
	private static Object initLock = new Object();
	/**
	 * Incremented for each initInBackground call, so that a slower, older background thread cannot
	 * mark a newer configuration ready.
	 */
	private static int initGeneration;

	/**
	 * The steps must stay in this order: tables are copied before initialization so the engine
	 * finds them in the files directory, and a missing or unreadable config is replaced by a
	 * default that is not saved here; only setConfig writes the config file.
	 */
	public static synchronized void initialize(final Context context) {
		// ensure all built in tablebase files are installed
		installBuiltInTablebases(context);

		// load the tablebase configuration file
		config = loadConfig(context);

		// is there previous config?
		if (config == null) {
			// create default config
			config = createDefaultConfig(context);
		}

		// init
		initInBackground(config);
	}

	public static GaviotaConfig getConfig() {
		return config;
	}

	/**
	 * A null config is ignored. Initialization restarts before the save, and saveConfig throws a
	 * RuntimeException if writing fails, after the new config is already in use.
	 */
	public static void setConfig(final Context context, final GaviotaConfig newConfig) {
		if (newConfig != null) {
			// switch to the new config
			config = newConfig;
			// init
			initInBackground(config);
			// save new config
			saveConfig(context, config);
		}
	}

	/**
	 * Blocks the caller until the latest initialization completes, and returns 0 if the wait is
	 * interrupted.
	 */
	public static int getAvailableTablebaseCount() {
		try {
			// wait for the entire initialization to be complete
			awaitReady();
			return EngineManager.getGaviotaAvailability2();
		} catch (InterruptedException e) {
			Log.w(TAG, "Gaviota endgame table initialize interrupted.");
		}
		return 0;
	}

	public static List<EndGameTableResult> findEndgameResults(final Game game) {
		return lookupEndgames(game.getFen());
	}

	/**
	 * Returns an empty list when the tables are disabled in the config or the wait is interrupted;
	 * otherwise it copies every engine result for the position.
	 */
	public static List<EndGameTableResult> lookupEndgames(final String fen) {

		List<EndGameTableResult> results = new ArrayList<EndGameTableResult>();
		try {

			// wait for the entire initialization to be complete
			awaitReady();

			// is it enabled?
			if (config.isActive()) {
				// lookup the endgame results
				for (EndGameTableResult result : EngineManager.getGaviotaResultsByFen("", fen)) {
					results.add(result);
				}
			}

		} catch (InterruptedException e) {
			Log.w(TAG, "Gaviota endgame table initialize interrupted.");
		}

		return results;
	}

	/**
	 * Same as lookupEndgames, but the candidate moves are first turned into coordinate strings so
	 * the engine can report a result per move.
	 */
	public static List<EndGameTableResult> lookupEndgamesWithMoves(final String fen, final List<Move> moves) {

		List<EndGameTableResult> results = new ArrayList<EndGameTableResult>();
		try {

			// wait for the entire initialization to be complete
			awaitReady();

			// is it enabled?
			if (config.isActive()) {
				// lookup the endgame results
				for (EndGameTableResult result : EngineManager.getGaviotaResultsByMoves("", fen,
						MoveNotation.toCoordinateStrings(moves))) {
					results.add(result);
				}
			}

		} catch (InterruptedException e) {
			Log.w(TAG, "Gaviota endgame table initialize interrupted.");
		}

		return results;
	}

	/**
	 * Combines three sources into one entry per line of the bundled file list. Presence on disk
	 * gives AVAILABLE or NOT_AVAILABLE, and a tracked download then overrides that with its own
	 * status when it has one and supplies its id. Completed downloads come back with a null status
	 * and id 0, so they keep the on-disk status.
	 */
	public static List<TablebaseDownload> loadTablebaseStates(final Context context) {

		List<TablebaseDownload> tablebases = new ArrayList<>();

		try {
			// Uses config paths, so initialize must have run first.
			List<File> tablebaseFiles = findTablebaseFiles();
			List<TablebaseDownload> tablebaseDownloads = loadTablebaseDownloads(context);

			Map<String, File> fileMap = new HashMap<String, File>();
			for (File file : tablebaseFiles) {
				fileMap.put(file.getName(), file);
			}

			Map<String, TablebaseDownload> downloadMap = new HashMap<>();
			for (TablebaseDownload task : tablebaseDownloads) {
				downloadMap.put(task.getName(), task);
			}

			InputStream is = context.getResources().openRawResource(R.raw.gaviota_files);

			try {
				String file;
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				while ((file = reader.readLine()) != null) {

					String[] fileDetails = file.split(",");

					// Each line must be "name,size"; any line with a different number of
					// comma-separated fields is skipped.
					if (fileDetails.length == 2) {

						String name = fileDetails[0];
						// the part before the first dot names one letter per piece, e.g. "kpk"
						int piecesIndex = name.indexOf('.');
						// For a line "kpk.gtb.cp4,1024" this gives pieces 3 and size 1024; a name
						// without a dot would give -1.
						int pieces = piecesIndex;
						long size = Long.parseLong(fileDetails[1]);

						TablebaseDownload tablebase = new TablebaseDownload(name, size, pieces);

						if (fileMap.containsKey(name)) {
							tablebase.setStatus(DownloadStatus.AVAILABLE);
						} else {
							tablebase.setStatus(DownloadStatus.NOT_AVAILABLE);
						}

						if (downloadMap.containsKey(name)) {
							// update status
							if (downloadMap.get(name).getStatus() != null) {
								tablebase.setStatus(downloadMap.get(name).getStatus());
							}
							// set download id
							tablebase.setDownloadId(downloadMap.get(name).getDownloadId());
						}

						tablebases.add(tablebase);

					}
				}
			} finally {
				is.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "Unable to read gaviota file state.", e);
		}
		return tablebases;
	}

	/**
	 * Only entries that are selected and either NOT_AVAILABLE or DOWNLOAD_FAILED are enqueued.
	 * Their new ids replace any stored entry of the same name, and the merged set is written back.
	 * Returns false only when the download service is unavailable; the entries' statuses are left
	 * unchanged.
	 */
	public static boolean enqueueDownloads(final Context context, final Collection<TablebaseDownload> tablebaseDownloads,
			final String hashTableFolder, final boolean wiFiOnly) {

		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		if (dm != null) {

			List<TablebaseDownload> allTablebaseDownloads = TablebaseManager.loadTablebaseDownloads(context);
			Map<String, TablebaseDownload> tablebaseDownloadMap = new HashMap<>();
			for (TablebaseDownload tablebaseDownload : allTablebaseDownloads) {
				tablebaseDownloadMap.put(tablebaseDownload.getName(), tablebaseDownload);
			}

			for (TablebaseDownload tablebaseDownload : tablebaseDownloads) {

				if ((tablebaseDownload.getStatus() == DownloadStatus.NOT_AVAILABLE || tablebaseDownload.getStatus() == DownloadStatus.DOWNLOAD_FAILED)
						&& tablebaseDownload.isSelected()) {

					// The URL is a fixed base followed by the file name, so the name must match
					// the server's file name exactly.
					String url = "http://tablebases.example/egtb/gaviota/" + tablebaseDownload.getName();

					DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

					// only allow download when connected to wifi
					if (wiFiOnly) {
						request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
					}

					request.setTitle(tablebaseDownload.getName());
					request.setDescription("Hawk Chess - Downloading gaviota file: " + tablebaseDownload.getName());
					// The file is written straight into hashTableFolder under its own name, which
					// is where findTablebaseFiles looks for it, as long as that folder is one of
					// the config paths.
					request.setDestinationUri(Uri.fromFile(new File(hashTableFolder + '/' + tablebaseDownload.getName())));
					Log.i(TAG, "Enqueue gaviota file download: " + url);
					long id = dm.enqueue(request);
					tablebaseDownload.setDownloadId(id);
					tablebaseDownloadMap.put(tablebaseDownload.getName(), tablebaseDownload);

				}
			}
			// save to json file
			saveDownloadDefinitions(context, tablebaseDownloadMap.values());
			return true;
		}
		return false;
	}

	/**
	 * The stored list is rewritten before DownloadManager is asked to remove the ids. It returns
	 * true only if the number removed equals the number requested, for example 2 of 2.
	 */
	public static boolean removeDownloads(final Context context, Collection<TablebaseDownload> tablebaseDownloads) {

		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		if (dm != null) {

			List<TablebaseDownload> allTablebaseDownloads = TablebaseManager.loadTablebaseDownloads(context);

			long ids[] = new long[tablebaseDownloads.size()];
			int index = 0;
			for (TablebaseDownload tablebaseDownload : tablebaseDownloads) {
				ids[index++] = tablebaseDownload.getDownloadId();
				// remove from list
				allTablebaseDownloads.remove(tablebaseDownload);
			}

			// remove from json file
			saveDownloadDefinitions(context, allTablebaseDownloads);

			if (dm.remove(ids) == ids.length) {
				return true;
			}
		}
		return false;
	}

	private static void awaitReady() throws InterruptedException {
		synchronized (initLock) {
			// A loop rather than a single wait, so spurious wakeups and notifications from older
			// generations keep the caller waiting until ready is really true.
			while (!ready) {
				initLock.wait();
			}
		}
	}

	/**
	 * Clears ready and takes a new generation number under the lock before the thread starts, so
	 * callers arriving right after this block until this run ends.
	 */
	private static void initInBackground(GaviotaConfig config) {
		final int generation;
		synchronized (initLock) {
			ready = false;
			generation = ++initGeneration;
		}
		new Thread(() -> {
			try {
				long start = System.currentTimeMillis();
				// Cache kilobytes become bytes here; the default 512 KB gives 524288.
				EngineManager.initGaviotaTable(config.getPaths(), config.getCacheSizeKb() * 1024,
						config.getWdlFraction());
				Log.i(TAG, String.format("Initialized gaviota tables in %d ms", (System.currentTimeMillis() - start)));
			} finally {
				// Runs in finally, so an exception during initialization still wakes the waiting
				// threads instead of leaving them blocked forever.
				synchronized (initLock) {
					// only the most recent initialization marks the tables as ready
					if (generation == initGeneration) {
						ready = true;
						initLock.notifyAll();
					}
				}
			}
		}).start();
	}

	private static GaviotaConfig createDefaultConfig(final Context context) {
		// create default config
		int cacheSizeKb = 512;
		int wldFraction = 96;
		// Active, searching only the app files directory where the bundled tables are copied, with
		// cache 512 KB, wdlFraction 96 and both path flags set to true.
		return new GaviotaConfig(true, new String[] { context.getFilesDir().getAbsolutePath() }, cacheSizeKb, wldFraction, true, true);
	}

	private static void installBuiltInTablebases(final Context context) {
		copyBuiltInTablebase(context, R.raw.kpk_gtb, "kpk.gtb.cp4");
		copyBuiltInTablebase(context, R.raw.knk_gtb, "knk.gtb.cp4");
		copyBuiltInTablebase(context, R.raw.kbk_gtb, "kbk.gtb.cp4");
		copyBuiltInTablebase(context, R.raw.krk_gtb, "krk.gtb.cp4");
		copyBuiltInTablebase(context, R.raw.kqk_gtb, "kqk.gtb.cp4");
	}

	/**
	 * Skips files that already exist. Otherwise it copies the resource to a ".tmp" file and
	 * renames it into place, so an interrupted copy never leaves a partial file under the final
	 * name that a later existence check would accept. Returns the path, or null after deleting the
	 * temporary file on any failure.
	 */
	private static synchronized String copyBuiltInTablebase(final Context context, final int resourceId, final String filename) {
		File gaviotaTablebaseFile = context.getFileStreamPath(filename);
		File tmp = context.getFileStreamPath(filename + ".tmp");
		try {
			if (!gaviotaTablebaseFile.exists()) {
				Log.i(TAG, "Installing built-in gaviota tablebase: " + filename);
				// open the tablebase file in raw resources
				InputStream tablebaseInput = context.getResources().openRawResource(resourceId);
				try {
					// output stream for the application tablebase file
					FileOutputStream tablebaseOutput = context.openFileOutput(tmp.getName(), Context.MODE_PRIVATE);
					// copy the file to the app
					try {
						byte[] buffer = new byte[1024];
						int length;
						while ((length = tablebaseInput.read(buffer)) != -1) {
							tablebaseOutput.write(buffer, 0, length);
						}
					} finally {
						tablebaseOutput.flush();
						tablebaseOutput.close();
					}
				} finally {
					tablebaseInput.close();
				}
				if (!tmp.renameTo(gaviotaTablebaseFile)) {
					throw new IOException("Unable to rename " + tmp.getPath());
				}
			} else {
				Log.i(TAG, "Gaviota tablebase exists: " + gaviotaTablebaseFile.getPath());
			}
			return gaviotaTablebaseFile.getPath();
		} catch (Exception e) {
			Log.w(TAG, "Unable to copy built-in gaviota tablebase to internal storage. Filename: " + filename
					+ " Path: " + gaviotaTablebaseFile.getPath(), e);
			tmp.delete();
			return null;
		}
	}

	/**
	 * Returns null when the file is missing or unreadable, when the JSON is malformed, or when a
	 * required key is absent; initialize treats each of these as having no config.
	 */
	private static GaviotaConfig loadConfig(final Context context) {
		GaviotaConfig config = null;
		try {
			File configFile = context.getFileStreamPath("gaviota_tablebases_config.json");
			if (configFile.exists() && configFile.canRead()) {
				Log.i(TAG, "Loading gaviota tablebases config...");
				Log.i(TAG, String.format("Path: %s", configFile.getPath()));
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						context.openFileInput("gaviota_tablebases_config.json")));
				try {
					StringBuilder jsonText = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						jsonText.append(line).append("\n");
					}
					JSONObject json = new JSONObject(jsonText.toString());
					try {
						config = new GaviotaConfig(json);
					} catch (Exception e) {
						Log.e(TAG, "Unable to load gaviota tablebases config", e);
					}
					Log.i(TAG, String.format("Loaded gaviota tablebases config"));
				} finally {
					reader.close();
				}
			} else {
				Log.w(TAG, "No gaviota tablebases config file found.");
			}
		} catch (Exception e) {
			Log.e(TAG, "Unable to load gaviota tablebases config file.", e);
		}
		return config;
	}

	private static void saveConfig(final Context context, final GaviotaConfig config) {
		try {
			File file = context.getFileStreamPath("gaviota_tablebases_config.json");
			Log.i(TAG, "Saving gaviota tablebases config...");
			Log.i(TAG, String.format("Path: %s", file.getPath()));
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
					context.openFileOutput("gaviota_tablebases_config.json", Context.MODE_PRIVATE)));
			try {
				// Overwrites the whole file with indented JSON, since MODE_PRIVATE replaces rather
				// than appends.
				writer.write(config.toJson().toString(2));
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			throw new RuntimeException("Unable to save gaviota tablebases config.", e);
		}
	}

	/**
	 * Collects files ending in ".gtb.cp4" from every configured path that exists and is a
	 * directory; other paths are skipped silently.
	 */
	private static List<File> findTablebaseFiles() {
		List<File> files = new ArrayList<File>();
		for (String path : config.getPaths()) {
			File directory = new File(path);
			if (directory.exists() && directory.isDirectory()) {
				File[] tablebases = directory.listFiles((dir, name) -> name.endsWith(".gtb.cp4"));
				for (File file : tablebases) {
					files.add(file);
				}
			}
		}
		return files;
	}

	/**
	 * Reads the stored downloads and refreshes their status from DownloadManager. Entries whose
	 * download succeeded, now with id 0, are dropped from the file, yet they are still returned so
	 * that callers see the full list for this call.
	 */
	private static List<TablebaseDownload> loadTablebaseDownloads(final Context context) {
		List<TablebaseDownload> tablebaseDownloads = readDownloadDefinitions(context);
		refreshDownloadStatus(context, tablebaseDownloads);
		List<TablebaseDownload> toKeep = new ArrayList<>();
		boolean canRemove = false;
		for (TablebaseDownload download : tablebaseDownloads) {
			// a download id of 0 marks a completed download
			if (download.getDownloadId() != 0) {
				toKeep.add(download);
			} else {
				canRemove = true;
			}
		}
		if (canRemove) {
			// remove all completed downloads
			saveDownloadDefinitions(context, toKeep);
		}
		return tablebaseDownloads;
	}

	/**
	 * A missing file yields an empty list, and a malformed entry is logged and skipped without
	 * losing the others.
	 */
	private static List<TablebaseDownload> readDownloadDefinitions(final Context context) {
		List<TablebaseDownload> tablebaseDownloads = new ArrayList<>();
		try {
			File configFile = context.getFileStreamPath("gaviota_tablebases_downloads.json");
			if (configFile.exists() && configFile.canRead()) {
				Log.i(TAG, "Loading gaviota tablebase file download definitions...");
				Log.i(TAG, String.format("Path: %s", configFile.getPath()));
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						context.openFileInput("gaviota_tablebases_downloads.json")));
				try {
					StringBuilder jsonText = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						jsonText.append(line).append("\n");
					}
					JSONArray jsonArray = new JSONArray(jsonText.toString());
					for (int i = 0; i < jsonArray.length(); i++) {
						try {
							tablebaseDownloads.add(new TablebaseDownload(jsonArray.getJSONObject(i)));
						} catch (Exception e) {
							Log.e(TAG, "Unable to load gaviota tablebase file download definitions", e);
						}
					}
					Log.i(TAG, String.format("Loaded %d gaviota tablebase file download definitions",
							tablebaseDownloads.size()));
				} finally {
					reader.close();
				}
			} else {
				Log.w(TAG, "No gaviota tablebase file download definitions found.");
			}
		} catch (Exception e) {
			Log.e(TAG, "Unable to load gaviota tablebase file download definitions.", e);
		}
		return tablebaseDownloads;
	}

	/**
	 * Queries DownloadManager for every stored id and maps each row's system status onto
	 * DownloadStatus. A success is recorded by setting the id to 0 and leaves the status
	 * untouched. Ids the query does not return keep whatever status they had, which is null after
	 * loading from JSON.
	 */
	private static void refreshDownloadStatus(final Context context, Collection<TablebaseDownload> tablebaseDownloads) {
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		if (dm != null) {
			if(tablebaseDownloads.size() > 0) {
				DownloadManager.Query query = new DownloadManager.Query();
				long ids[] = new long[tablebaseDownloads.size()];
				// Keyed by download id, so two entries sharing an id leave only the last one
				// updated.
				Map<Long, TablebaseDownload> tablebaseDownloadMap = new HashMap<>();
				int index = 0;
				for (TablebaseDownload tablebaseDownload : tablebaseDownloads) {
					ids[index++] = tablebaseDownload.getDownloadId();
					tablebaseDownloadMap.put(tablebaseDownload.getDownloadId(), tablebaseDownload);
				}
				query.setFilterById(ids);

				Cursor c = dm.query(query);
				try {
				if (c.moveToFirst()) {
					do {
						long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
						int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

						if (tablebaseDownloadMap.containsKey(id)) {
							TablebaseDownload tablebaseDownload = tablebaseDownloadMap.get(id);
							switch (status) {
								case DownloadManager.STATUS_PAUSED:
									tablebaseDownload.setStatus(DownloadStatus.DOWNLOAD_PAUSED);
									break;
								case DownloadManager.STATUS_PENDING:
									tablebaseDownload.setStatus(DownloadStatus.DOWNLOAD_PENDING);
									break;
								case DownloadManager.STATUS_RUNNING:
									tablebaseDownload.setStatus(DownloadStatus.DOWNLOAD_RUNNING);
									break;
								case DownloadManager.STATUS_SUCCESSFUL:
									// indicates that this is finished
									tablebaseDownload.setDownloadId(0);
									break;
								case DownloadManager.STATUS_FAILED:
									tablebaseDownload.setStatus(DownloadStatus.DOWNLOAD_FAILED);
									break;
							}
						}
					} while (c.moveToNext());
				}
				} finally {
					c.close();
				}
			}
		}
	}

	/**
	 * Writes the four JSON fields of each entry as one indented array, replacing the file; a
	 * failure is rethrown as a RuntimeException.
	 */
	private static void saveDownloadDefinitions(final Context context, final Collection<TablebaseDownload> tablebaseDownloads) {
		try {
			File file = context.getFileStreamPath("gaviota_tablebases_downloads.json");
			Log.i(TAG, String.format("Saving %d gaviota tablebase file download definitions...",
					tablebaseDownloads.size()));
			Log.i(TAG, String.format("Path: %s", file.getPath()));
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
					context.openFileOutput("gaviota_tablebases_downloads.json", Context.MODE_PRIVATE)));
			try {
				JSONArray jsonArray = new JSONArray();
				int index = 0;
				for (TablebaseDownload tablebaseDownload : tablebaseDownloads) {
					jsonArray.put(index++, tablebaseDownload.toJson());
				}
				writer.write(jsonArray.toString(2));
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			throw new RuntimeException("Unable to save engine definitions.", e);
		}
	}

}
